/*
 * Stores one synched glucose reading for a member in Asia/Singapore and asks
 * BGMDataDAO.getBGMDatabyEndDate about three day windows, expecting a match only on the day the
 * reading ends.
 */
package ixsanex.app.base.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.tracker.BGMData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The blood-glucose check the Spur dashboard makes on a day change: whether the phone holds a
 * reading that ends on the page day (from its local start to its last second), in which case it
 * does not ask the server for that day's readings again.
 */
@RunWith(RobolectricTestRunner.class)
public class BGMDataDAOTest extends StoredDataTestBase {

    @Test
    public void aStoredReadingIsFoundOnTheDayItEndsOnly() {
        member("F", "1985-06-01", "Asia/Singapore");
        BGMData reading = new BGMData();
        reading.setStartDate("2019-01-26T09:05:11+0800");
        reading.setEndDate("2019-01-26T09:09:11+0800");
        reading.setFasting(true);
        reading.setBgmStatus(BgmStatus.NORMAL);
        reading.setSynched(1);
        BGMDataDAO dao = new BGMDataDAO();
        dao.insertBGMData(reading);

        // The reading ends at 09:09:11 +0800 on 26 January, inside that day's local window; the
        // windows for the 25th and the 27th hold no end time.
        assertTrue(dao.getBGMDatabyEndDate("2019-01-26T00:00:00", "2019-01-26T23:59:59"));
        assertFalse(dao.getBGMDatabyEndDate("2019-01-25T00:00:00", "2019-01-25T23:59:59"));
        assertFalse(dao.getBGMDatabyEndDate("2019-01-27T00:00:00", "2019-01-27T23:59:59"));
    }
}
