/*
 * Builds the ascending integer weight lists, in kilograms and pounds, that the signup weight
 * screen scrolls through, each padded by a fixed extra count at both ends. It maps a list index
 * back to a value using the visible child count from the activity, and stores or queries local
 * weight rows for the cached user through WeightDAO. The bounds are fixed constants that the
 * getters return unchanged.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;

import com.ixsanex.ixsanex.IxsanexCache;
import com.reactlibrary.WeightItemKg;
import com.reactlibrary.WeightItemLb;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.signup.CreateAccountWeightActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountWeightController {

    private CreateAccountWeightActivity createAccountWeightActivity;

    /**
     * The padding count added at each end of both lists.
     */
    private final int extraWeight = 30;

    private final int maxWeightKg = 2200;

    private final int minWeightKg = 50;

    private final int maxWeightLb = 4850;

    private final int minWeightLb = 110;

    public AccountWeightController(CreateAccountWeightActivity createAccountWeightActivity){
        this.createAccountWeightActivity = createAccountWeightActivity;
    }

    public List<WeightItemKg> getPopulatedWeightItemKgList() {
        List<WeightItemKg> weightItemKgList = new ArrayList<WeightItemKg>();

        // This gives 2150 + 60 = 2210 items; index 0 holds 20 and the last index holds 2229.
        int totalWeight = (maxWeightKg - minWeightKg) + (extraWeight * 2);

        for (int i = 0; i < totalWeight; i++) {
            int weightKg = (i + minWeightKg) - extraWeight;

            WeightItemKg weightItemKg = new WeightItemKg();
            weightItemKg.setWeightKg(weightKg);
            weightItemKgList.add(weightItemKg);
        }

        return weightItemKgList;
    }

    public List<WeightItemLb> getPopulatedWeightItemLbList() {
        List<WeightItemLb> weightItemLbList = new ArrayList<WeightItemLb>();

        // This gives 4740 + 60 = 4800 items; index 0 holds 80 and the last index holds 4879.
        int totalWeight = (maxWeightLb - minWeightLb) + (extraWeight * 2);

        for (int i = 0; i < totalWeight; i++) {
            int weightLb = (i + minWeightLb) - extraWeight;

            WeightItemLb weightItemLb = new WeightItemLb();
            weightItemLb.setWeightLb(weightLb);
            weightItemLbList.add(weightItemLb);
        }

        return weightItemLbList;
    }

    /**
     * The user ID comes from the cached user, so a user must be cached first. The stored unit is
     * always kg, while the display unit is whatever the caller passes.
     */
    public void insertWeightData(float weight, String weightUnit) {
        Calendar calendar = Calendar.getInstance();
        long currentMillisec = calendar.getTimeInMillis();

        String timeStamp = GeneralUtil.getDateFromMillis(currentMillisec, "yyyy-MM-dd HH:mm:ss");

        WeightDAO weightDAO = new WeightDAO();

        WeightData weightData = new WeightData();
        weightData.setDate(timeStamp);
        weightData.setUserID(IxsanexCache.getInstance().getIxsanexUser().getUserID());
        weightData.setWeight(weight);
        weightData.setWeightUnit("kg");
        weightData.setDisplayUnit(weightUnit);
        weightData.setProductCode("");
        weightData.setSynched(0);
        weightDAO.doInsertWeightData(weightData);
    }

    /**
     * Queries with a timestamp built to the same second as an insert, in the same pattern, so the
     * date strings compare in one format.
     */
    public void getWeightData() {
        Calendar calendar = Calendar.getInstance();
        long currentMillisec = calendar.getTimeInMillis();

        String timeStamp = GeneralUtil.getDateFromMillis(currentMillisec, "yyyy-MM-dd HH:mm:ss");

        WeightDAO weightDAO = new WeightDAO();
        weightDAO.getWeightDataByDate(IxsanexCache.getInstance().getIxsanexUser().getUserID(), timeStamp);

    }

    /**
     * Subtracts 20 and then a centring offset from the activity's child count. With 5 children and
     * index 100, the result is 100−20−2=78; with 6 children it is 100−20−2=78 as well, because an
     * even count subtracts half minus one.
     */
    public int calculateListKgPosition(int index) {
        return (index - (20)) - (createAccountWeightActivity.getmNumberListChild() % 2 == 0 ? createAccountWeightActivity.getmNumberListChild() / 2 - 1 : createAccountWeightActivity.getmNumberListChild() / 2);
    }

    /**
     * Same centring rule as the kg version but subtracts 80; with 5 children and index 100 the
     * result is 100−80−2=18.
     */
    public int calculateListLbPosition(int index) {
        return (index - (80)) - (createAccountWeightActivity.getmNumberListChild() % 2 == 0 ? createAccountWeightActivity.getmNumberListChild() / 2 - 1 : createAccountWeightActivity.getmNumberListChild() / 2);
    }

    public int getExtraWeight() {
        return extraWeight;
    }

    public int getMaxWeightKg() {
        return maxWeightKg;
    }

    public int getMaxWeightLb() {
        return maxWeightLb;
    }

    public int getMinWeightKg() {
        return minWeightKg;
    }

    public int getMinWeightLb() {
        return minWeightLb;
    }
}
