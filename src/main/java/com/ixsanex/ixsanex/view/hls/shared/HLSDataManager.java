/*
 * Builds one fixed HLSData record with a day time unit, a score of 55 and the Good category, and
 * stores it through HLSDataDAO. Nothing is read back here.
 */
package com.ixsanex.ixsanex.view.hls.shared;

import ixsanex.app.base.dao.HLSDataDAO;
import ixsanex.app.base.model.enummodel.Category;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.hls.HLSData;
import ixsanex.app.base.server.HLSServerManager;

import java.util.ArrayList;
import java.util.List;

public class HLSDataManager {

    private HLSData hlsData;
    private List<HLSData> hlsDataList = new ArrayList<>();
    private HLSServerManager hlsServerManager;
    private HLSDataDAO hlsDataDAO = new HLSDataDAO();

    public HLSDataManager () {

    }

    public void mockData() {
        hlsData = new HLSData();
        hlsData.setID(1);
        hlsData.setStartDate("2019-11-15T16:10:10+0700");
        hlsData.setTimeUnit(TimeUnit.Day);
        hlsData.setScore(55);
        hlsData.setCategory(Category.Good);

        // Each call inserts another record with ID 1 through the DAO.
        hlsDataDAO.insertHLSData(hlsData);
    }
}
