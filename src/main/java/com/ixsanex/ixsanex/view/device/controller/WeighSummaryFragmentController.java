/*
 * Thin controller that creates its own WeightDAO and passes weight-history lookups by account ID
 * and date straight to it.
 */
package com.ixsanex.ixsanex.view.device.controller;

import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;

public class WeighSummaryFragmentController {

  private WeightDAO weightDAO;

  public WeighSummaryFragmentController(){
    weightDAO = new WeightDAO();
  }

  public WeightData getWeightHistoryDataByAccountIDLimit(int accountID, String date) {
    return weightDAO.getWeightHistoryDataByAccountIDLimit(accountID, date);
  }

}
