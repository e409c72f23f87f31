package com.ixsanex.ixsanex.view.history;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.user.IxsanexUser;

/**
 * Shared set-up of the history tests: the app's static cache and preference manager reset, the
 * default zone chosen so that the local time is about noon (no test runs across midnight), a
 * member logged in with the devices of the given product codes, and the member home started as
 * login starts it. Screens are opened the way the app opens them (the History menu, or a
 * dashboard putting HistoryFragment or a detail page in frame_home_member_content).
 */
public abstract class HistoryTestBase {

    /** Product codes of the trackers (IxsanexDeviceBuilder). */
    public static final String GLO = "AX-B100-00";
    public static final String SPARK_PLUS = "AX-H200-02";
    public static final String SPUR_PLUS = "AX-H100-02";
    public static final String SCALE = "AW-S100";

    private TimeZone savedZone;
    protected String zoneId;
    protected HomeMemberActivity home;

    @Before
    public void resetAppState() throws Exception {
        IxsanexCache.getInstance().clearCache();
        Field prefs = IxsanexPreferenceManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);

        savedZone = TimeZone.getDefault();
        long utcHour = (System.currentTimeMillis() / 3600000L) % 24;
        long offset = 12 - utcHour;
        zoneId = String.format("GMT%s%02d:00", offset < 0 ? "-" : "+", Math.abs(offset));
        TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** A member logged in the way login leaves the app: goals of 10000 steps, 300 kcal, 6 km, 90
     * active and 150 intensity minutes, 8 h sleep, 65 kg; kg and cm; 12-hour clock. */
    protected IxsanexUser login(String... productCodes) {
        IxsanexUser user = new IxsanexUser();
        user.setUserID(1001);
        user.setEmail("member@example.com");
        user.setUserName("Mia");
        user.setTimeZone(zoneId);
        user.setWeightUnit("kg");
        user.setHeightUnit("cm");
        user.setWeight(70f);
        user.setHeight(170);
        user.setGender("F");
        user.setBirthDate("1990-01-01");
        user.setStepsGoal(10000f);
        user.setBurntCaloriesGoal(300f);
        user.setDistanceGoal(6f);
        user.setActiveMinutesGoal(90f);
        user.setSleepTimeGoal(480f);
        user.setIntensityMinutesGoal(150);
        user.setTimeFormat(0);
        user.setWeightGoal(65f);
        List<IxsanexDevice> devices = new ArrayList<>();
        for (String code : productCodes) {
            devices.add(new IxsanexDeviceBuilder().productCode(code).name(code)
                    .firmwareVersion("1.0.0").trackerToken("token-" + code).macAddress("C8:0F:10:00:00:01")
                    .usersList(new ArrayList<User>())
                    .createDevice());
        }
        user.setIxsanexDevices(devices);

        IxsanexCache.getInstance().setSessionToken("session-1001");
        IxsanexPreferenceManager.getInstance().setLastUserLogged(user.getEmail());
        IxsanexCache.getInstance().setIxsanexUser(user);
        IxsanexCache.getInstance().initCurrentDevices();
        return IxsanexCache.getInstance().getIxsanexUser();
    }

    protected HomeMemberActivity startHome() {
        home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        idle();
        return home;
    }

    /** Opens the history on a metric and day, as the dashboards do. */
    protected HistoryFragment openHistory(int historyType, String date) {
        home.activateMenu(HomeMemberActivity.MenuType.History);
        Bundle bundle = new Bundle();
        bundle.putInt(HistoryFragment.HISTORY_TYPE_KEY, historyType);
        bundle.putString(HistoryFragment.HISTORY_DATE, date);
        HistoryFragment fragment = new HistoryFragment();
        ViewUtils.replaceFragment(home, R.id.frame_home_member_content, fragment, "HISTORY_FRAGMENT", bundle);
        waitFor(() -> fragment.getChildFragmentManager().findFragmentById(R.id.viewDataContainer) != null
                || home.getSupportFragmentManager().findFragmentById(R.id.viewDataContainer) != null);
        return fragment;
    }

    /** Opens a detail page over the home content with the given arguments, as the app does. */
    protected <T extends Fragment> T open(T fragment, String tag, Bundle args) {
        ViewUtils.addFragment(home, R.id.frame_home_member_content, fragment, tag, false, args);
        idle();
        return fragment;
    }

    /** The page shown in the history's data container. */
    protected Fragment historyPage() {
        return home.getSupportFragmentManager().findFragmentById(R.id.viewDataContainer);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (AsyncTask, app threads, HTTP) finish: up to 10 s, idling the main looper. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        idle();
    }

    /** A horizontal fling over the view: to the right shows the previous page, to the left the next. */
    protected static void swipe(View view, boolean toRight) {
        long down = SystemClock.uptimeMillis();
        float from = toRight ? 10 : 400;
        float to = toRight ? 400 : 10;
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        listener.onTouch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, to, 50, 0));
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every visible text under view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
