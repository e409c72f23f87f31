/*
 * Read-only helper for a challenge's about view. It looks up an organisation by service ID through
 * CompanyDAO and formats challenge dates through ChallengeDataManager, and each DAO and manager is
 * created once in the constructor.
 */
package com.ixsanex.ixsanex.view.challenges.controller;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.dao.CompanyDAO;
import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Organisation;

import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager;

import java.util.List;

public class ViewAboutController
{
    private ChallengeDataManager challengeDataManager;
    private ChallengeDAO challengeDAO;
    private CompanyDAO companyDAO;
    private IndividualDAO individualDAO;
    private IndividualChallengeProgressDAO individualChallengeProgressDAO;

    public ViewAboutController()
    {
        challengeDataManager = new ChallengeDataManager();
        challengeDAO = new ChallengeDAO();
        companyDAO = new CompanyDAO();
        individualDAO = new IndividualDAO();
        individualChallengeProgressDAO = new IndividualChallengeProgressDAO();
    }

    public Organisation getOrganisation(int serviceID)
    {
        return companyDAO.getOrganisationbyServiceID(serviceID);
    }

    /**
     * Passes the list through unchanged to ChallengeDataManager and returns its strings as is.
     */
    public List<String> finalizeDate(List<Challenge> challengeList)
    {
        return challengeDataManager.finalizeDate(challengeList);
    }

}
