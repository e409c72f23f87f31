package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.dao.AggBGMDataDAO;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.model.tracker.BGMData;

import android.content.Context;

/**
 * Controller for measure BGM result
 */

public class MeasureBGMResultController {

    private Context context;
    //DAO object
    private AggBGMDataDAO aggBGMDataDAO;
    private BGMDataDAO bgmDataDAO;

    public MeasureBGMResultController(Context context) {
        this.context = context;
        aggBGMDataDAO = new AggBGMDataDAO();
        bgmDataDAO = new BGMDataDAO();
    }

    //get the last BGM reading for the given date from db
    public BGMData getLastBgmData(String currentDate) {

        return bgmDataDAO.getLastBGMData(currentDate);
    }
}
