/*
 * Gives each test an empty store and a logged-in member, and restores the JVM's default zone
 * afterwards. JUnit runs this @Before ahead of a subclass's own @Before, so member() calls made
 * there or in a test land on the cleared store.
 */
package ixsanex.app.base.dao;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;

import ixsanex.app.base.model.user.IxsanexUser;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.TimeZone;

/**
 * Shared set-up of the base layer's tests on stored data: a phone that kept nothing (the app's own
 * clearAllData, as a new member's login does) with a member in the given time zone logged in, and
 * the phone's own zone put back afterwards.
 */
public abstract class StoredDataTestBase {

    private TimeZone phoneZone;

    @Before
    public void startFromAnEmptyPhone() throws Exception {
        // Saved before any member() call changes it, so that later tests in the same JVM do not
        // inherit a test's zone.
        phoneZone = TimeZone.getDefault();
        // The preferences singleton of an earlier test holds that test's application.
        Field preferences = IxsanexPreferenceManager.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        // The field is static, so the receiver is null. The next getInstance() call builds a
        // manager for the current test's application.
        preferences.set(null, null);
        GeneralUtil.getInstance().clearAllData();
    }

    @After
    public void putThePhoneZoneBack() {
        TimeZone.setDefault(phoneZone);
    }

    /** A member logged in on a phone set to the same zone, as after a login. */
    protected static IxsanexUser member(String gender, String birthDate, String timeZone) {
        // The phone's default zone and the cached user's zone are set to the same value, as after
        // a login. A test may then move the default away to mimic a zone change.
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        IxsanexUser user = new IxsanexUser();
        user.setUserID(7);
        user.setGender(gender);
        user.setBirthDate(birthDate);
        user.setTimeZone(timeZone);
        IxsanexCache.getInstance().setIxsanexUser(user);
        return user;
    }
}
