/*
 * Collects helpers used across the app. Most methods are static and read shared state only through
 * IxsanexCache (the signed-in user, current tracker and in-memory sync markers) and
 * IxsanexPreferenceManager (the stored copies). Every date passes through the private format and
 * parse helpers, which build a new SimpleDateFormat per call with an explicit locale and time
 * zone. The zone is the user's, the device's or UTC depending on the method, and mixing them
 * shifts results by the difference in offsets. Sync markers are read from the cache first, then
 * from preferences, then fall back to a value for now.
 */
package com.ixsanex.ixsanex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.facebook.login.LoginManager;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.home.HomeGuestActivity;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.dao.BaseDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.enummodel.DeviceCapability;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.NotificationType;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.SwiftPlusTracker;
import ixsanex.app.base.model.tracker.SwiftTracker;
import ixsanex.app.base.model.tracker.TiTracker;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;

/**
 * Shared helpers of the app: dates and time zones, unit conversions, text styling, resources,
 * keyboard, network and permission checks, the sync markers the tracker managers start from, and
 * log-out. Static members need no state; the instance members (getInstance()) are the ones that
 * work on the signed-in user or the device.
 */
public class GeneralUtil {

    /**
     * Created eagerly when the class loads; with the private constructor, it is the only instance.
     */
    private static final GeneralUtil instance = new GeneralUtil();

    /**
     * Dates the app stores and sends are built with English month names, whatever the device
     * language; screens that show Chinese text pass Locale.CHINESE themselves.
     */
    private static final Locale DATA_LOCALE = Locale.ENGLISH;

    /**
     * Layout of the last-sync text kept on a tracker or scale, for example "05 Mar 2020, 09:15 PM"
     * (HomeMemberController parses it back with the same pattern).
     */
    private static final String LAST_SYNC_PATTERN = "dd MMM yyyy, hh:mm aaa";

    /**
     * Workout times from the Spur trackers count seconds from day 0 of January 2000 (which the
     * Calendar rolls back to 31 December 1999, 00:00) in the user's time zone.
     */
    private static final int TRACKER_EPOCH_YEAR = 2000;

    /**
     * The trackers keep about a month of daily records, so a day index is never larger than this;
     * an older or unparsable marker reads everything the tracker still holds.
     */
    private static final int MAX_SYNC_DAYS = 29;

    /**
     * Syncing is refused this many minutes either side of midnight by the tracker's clock, since
     * a read across midnight mixes two days.
     */
    private static final int MIDNIGHT_BLOCK_MINUTES = 5;

    private static final int MIN_NAME_LENGTH = 2;
    private static final int MIN_PASSWORD_LENGTH = 6;

    /** The pounds in a kilogram, as the weight pickers use it. */
    private static final double LB_PER_KG = 2.2046;
    /**
     * Both factors match the defined inch and mile, unlike LB_PER_KG, which is cut to four
     * decimals.
     */
    private static final float CM_PER_INCH = 2.54f;
    private static final float KM_PER_MILE = 1.609344f;

    /**
     * Guarded by synchronizing on the map itself in getFontTypeFace, because HashMap has no
     * locking of its own. No entry is ever removed, so each font stays loaded for the life of the
     * process.
     */
    private static final Map<String, Typeface> typefaceCache = new HashMap<>();
    private static final Random random = new Random();

    public static GeneralUtil getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance is the only way to reach the instance methods.
     */
    private GeneralUtil() {
    }

    //region Logging

    public static void log(Class<?> cls, String tag, String message) {
        Logger.debug(cls, tag + ": " + message);
    }

    public static void logw(String tag, String message) {
        Logger.warn(GeneralUtil.class, tag + ": " + message);
    }

    /**
     * Removes the log file and its backup generation (see Logger).
     */
    public void DeleteLogFile() {
        File dir = MainApplication.getInstance().getExternalFilesDir(null);
        File logFile = new File(dir, "actxalog.txt");
        File bakFile = new File(dir, "actxalog.bak");
        if (logFile.exists()) {
            // Both generations are removed. An absent file is skipped, and the result of delete is
            // not checked.
            logFile.delete();
        }
        if (bakFile.exists()) {
            bakFile.delete();
        }
    }
    //endregion

    //region Resources

    public static int getColor(int colorRes, Context context) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(int drawableRes, Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static void setImageDrawable(Context context, int drawableRes, ImageView imageView) {
        imageView.setImageDrawable(getDrawable(drawableRes, context));
    }

    public static void setBackgroundDrawable(Context context, int drawableRes, View view) {
        view.setBackground(getDrawable(drawableRes, context));
    }

    public static void setBackgroundColor(Context context, int colorRes, View view) {
        view.setBackgroundColor(getColor(colorRes, context));
    }

    /**
     * Loads assets/fonts/&lt;name&gt;.ttf once and keeps it. A font that is not packed falls back to
     * the default typeface so a missing asset does not stop the screen.
     */
    public static Typeface getFontTypeFace(Context context, String fontName) {
        // The whole lookup-and-load runs under the lock, so two threads asking for the same
        // missing font load it only once.
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(fontName);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
                } catch (RuntimeException e) {
                    Logger.warn(GeneralUtil.class, "font not found: " + fontName);
                    typeface = Typeface.DEFAULT;
                }
                typefaceCache.put(fontName, typeface);
            }
            return typeface;
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Null becomes empty text, so callers always get a Spanned back.
        if (html == null) {
            html = "";
        }
        // FROM_HTML_MODE_LEGACY on Android 7.0 and later parses the same way as the one-argument
        // call used on older versions, which is deprecated from 7.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
    //endregion

    //region Screen and views

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so on a 480 dpi screen 16 dp becomes 16 × 3 = 48 px. The float
        // cast keeps a ratio such as 420/160 = 2.625 from truncating to 2.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int getWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics are read anew on each call, so the width follows the current rotation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Left edge of the view measured from the root of its view tree.
     */
    public static int getRelativeLeft(View view) {
        int left = view.getLeft();
        ViewParent parent = view.getParent();
        // The walk stops at the first parent that is not a View, the root of the window, or at the
        // last ancestor of a detached view. Scroll offsets and translations are not added, so a
        // view inside a scrolled container gets its unscrolled position.
        while (parent instanceof View) {
            View parentView = (View) parent;
            left += parentView.getLeft();
            parent = parentView.getParent();
        }
        return left;
    }

    /**
     * Top edge of the view measured from the root of its view tree.
     */
    public static int getRelativeTop(View view) {
        int top = view.getTop();
        ViewParent parent = view.getParent();
        // Summed the same way as getRelativeLeft, so scrolling and translation are ignored here
        // too.
        while (parent instanceof View) {
            View parentView = (View) parent;
            top += parentView.getTop();
            parent = parentView.getParent();
        }
        return top;
    }

    /**
     * Height taken by the status bar: the top of the window's visible frame.
     */
    public static int getTopStatusBar(Window window) {
        Rect rect = new Rect();
        // Only meaningful once the window has been laid out. In a window with no status bar
        // showing, the top is 0.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Length of a progress bar for value out of max on a track of totalLength pixels, kept within
     * 0..totalLength. A max of 0 or less gives an empty bar.
     */
    public static int calculateViewProgressLength(int totalLength, float value, float max) {
        // A value of 0 or below also returns 0. Example: a 300 px track with value 45 and max 60
        // gives (int)(300 × 0.75) = 225; value 90 gives 450, which is clamped to 300.
        if (max <= 0 || value <= 0) {
            return 0;
        }
        int length = (int) (totalLength * (value / max));
        return Math.min(length, totalLength);
    }

    /**
     * Shows text as at most maxLength characters, the rest replaced by "...".
     */
    public static void limitTextView(String text, TextView textView, int maxLength) {
        if (text == null) {
            textView.setText("");
        } else if (text.length() > maxLength) {
            textView.setText(text.substring(0, maxLength) + "...");
        } else {
            textView.setText(text);
        }
    }

    /**
     * Sets a text such as "1,234 steps" or "7 hr 30 min": the numbers keep the view's size and
     * every run of letters (the units) is drawn at ratio of it.
     */
    public static void remakeItemValueAndTypeTextView(Context context, TextView textView, String text, float ratio) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        int start = -1;
        // The loop runs one index past the end, where isUnit is false, so a unit that ends the
        // text still has its span closed. Example: "7 hr 30 min" gets spans on "hr" and "min",
        // while digits, spaces and commas keep full size.
        for (int i = 0; i <= text.length(); i++) {
            boolean isUnit = i < text.length() && isUnitCharacter(text.charAt(i));
            if (isUnit && start < 0) {
                start = i;
            } else if (!isUnit && start >= 0) {
                spannable.setSpan(new RelativeSizeSpan(ratio), start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            }
        }
        textView.setText(spannable);
    }

    /**
     * Sets value followed by type, the type drawn at ratio of the view's size.
     */
    public static void remakeItemValueAndTypeTextView(Context context, TextView textView, String value, String type, float ratio) {
        String safeValue = value == null ? "" : value;
        String safeType = type == null ? "" : type;
        String text = safeValue + " " + safeType;
        SpannableString spannable = new SpannableString(text);
        // The span starts right after the value, so the separating space is scaled along with the
        // type: "72" and "bpm" give "72 bpm" with " bpm" drawn at ratio.
        spannable.setSpan(new RelativeSizeSpan(ratio), safeValue.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Sets the weight ticker text: the weight value inside it keeps the view's size and the rest
     * of the sentence is drawn at ratio of it.
     */
    public static void remakeWeightTickerItemValueAndTypeTextView(Context context, TextView textView, String text, String value, float ratio) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        // indexOf finds the first occurrence, so a value that also appears earlier in the sentence
        // marks that earlier place. When the value is missing or null, the whole text is drawn at
        // ratio.
        int valueStart = value == null ? -1 : text.indexOf(value);
        if (valueStart < 0) {
            spannable.setSpan(new RelativeSizeSpan(ratio), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            int valueEnd = valueStart + value.length();
            // The two guards skip empty spans when the value sits at the very start or the very
            // end of the text.
            if (valueStart > 0) {
                spannable.setSpan(new RelativeSizeSpan(ratio), 0, valueStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (valueEnd < text.length()) {
                spannable.setSpan(new RelativeSizeSpan(ratio), valueEnd, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
    }

    /**
     * Sets a reading such as "72 bpm" in two colours: the number in the value colour, the unit
     * after it smaller (ratio) and in the unit colour.
     */
    public static void remakeDualColorTextView(Context context, TextView textView, String text, float ratio) {
        setDualColorText(context, textView, text, ratio, R.color.dual_color_value, R.color.dual_color_unit);
    }

    /**
     * The blood-glucose variant of remakeDualColorTextView, for the measuring percentage ("45%"),
     * with the number in the glucose colour.
     */
    public static void remakeDualColorBGMTextView(Context context, TextView textView, String text, float ratio) {
        setDualColorText(context, textView, text, ratio, R.color.dual_color_bgm_value, R.color.dual_color_unit);
    }

    private static void setDualColorText(Context context, TextView textView, String text, float ratio, int valueColor, int unitColor) {
        if (text == null) {
            text = "";
        }
        int split = 0;
        // The split is at the first letter or '%', and everything before it, spaces included,
        // counts as the value. "72 bpm" splits at 3, so "72 " takes the value colour while "bpm"
        // takes the unit colour and ratio; "45%" splits at 2.
        while (split < text.length() && !isUnitCharacter(text.charAt(split))) {
            split++;
        }
        SpannableString spannable = new SpannableString(text);
        if (split > 0) {
            spannable.setSpan(new ForegroundColorSpan(getColor(valueColor, context)), 0, split, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (split < text.length()) {
            spannable.setSpan(new ForegroundColorSpan(getColor(unitColor, context)), split, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(ratio), split, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    private static boolean isUnitCharacter(char c) {
        // Character.isLetter also accepts non-Latin letters, so unit text in Chinese counts as a
        // unit as well.
        return Character.isLetter(c) || c == '%';
    }

    /**
     * Colours the numbers of a NumberPicker: the edit field and the wheel paint the picker draws
     * its other rows with.
     */
    public void setNumberpickerTextColour(NumberPicker numberPicker, int color) {
        for (int i = 0; i < numberPicker.getChildCount(); i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            }
        }
        try {
            // mSelectorWheelPaint is a private field of the framework NumberPicker, reached by
            // reflection. When a platform version lacks it, the exception is logged and only the
            // edit field is coloured.
            Field paintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            paintField.setAccessible(true);
            ((Paint) paintField.get(numberPicker)).setColor(color);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Logger.warn(GeneralUtil.class, "setNumberpickerTextColour: " + e.getMessage());
        }
        // invalidate makes the picker redraw its wheel with the changed paint.
        numberPicker.invalidate();
    }

    /**
     * The topic picker of the diagnostic report dialog: coloured like the other pickers and drawn
     * in the app's light font.
     */
    public void setTopicpickerTextColour(NumberPicker numberPicker, int color, Context context) {
        // The font comes from getFontTypeFace's cache, so repeated calls do not reload it. The
        // colour is applied last through setNumberpickerTextColour, which also invalidates the
        // picker.
        Typeface typeface = getFontTypeFace(context, "helvetica_light");
        for (int i = 0; i < numberPicker.getChildCount(); i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTypeface(typeface);
            }
        }
        try {
            Field paintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            paintField.setAccessible(true);
            ((Paint) paintField.get(numberPicker)).setTypeface(typeface);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            Logger.warn(GeneralUtil.class, "setTopicpickerTextColour: " + e.getMessage());
        }
        setNumberpickerTextColour(numberPicker, color);
    }
    //endregion

    //region Keyboard

    public void closeSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            // Without a focused view, the decor view's window token is used, which still lets the
            // keyboard be hidden for this window.
            focused = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput needs a focused view, and with none nothing happens; forceShowSoftKeyboard
        // does not need one.
        if (imm != null && focused != null) {
            imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Opens the keyboard even when no field has asked for it yet (a field about to get focus).
     */
    public void forceShowSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the state, so calling it while the keyboard is already up
            // hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
    //endregion

    //region Device state and permissions

    @SuppressWarnings("deprecation")
    public boolean isOnline(Context context) {
        // A null context is treated as offline rather than as an error.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network. isConnected then requires
        // a link that can carry data now, not one still being set up.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Runtime permissions exist from Android 6.0 on; below it everything was granted at install.
     */
    public boolean shouldAskPermission() {
        // LOLLIPOP_MR1 is API 22, so the check is true from API 23.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // Either provider being on counts, so a network-only location mode also returns true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when any of the given packages is installed, or when there is no package list (the
     * phone's own calls and SMS).
     */
    public static boolean isAppInstalled(Context context, List<String> packageNames) {
        if (packageNames == null) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, and the first
                // package found ends the loop. An empty list returns false, unlike null.
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next package
            }
        }
        return false;
    }

    /**
     * 1 when the app may forward the given NotificationType (by ordinal), 0 otherwise. Calls need
     * phone-state and contacts (and the call log from Android 9), SMS needs read/receive SMS and
     * contacts, and app notifications need notification-listener access; the same rules
     * NotificationController asks the user for.
     */
    public int checkNotifyPermitted(Context context, int notificationType) {
        // An index outside the enum returns 0 before values()[...] could throw.
        if (notificationType < 0 || notificationType >= NotificationType.values().length) {
            return 0;
        }
        switch (NotificationType.values()[notificationType]) {
            case Phone:
                if (!isGranted(context, Manifest.permission.READ_PHONE_STATE)
                        || !isGranted(context, Manifest.permission.READ_CONTACTS)) {
                    return 0;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && !isGranted(context, Manifest.permission.READ_CALL_LOG)) {
                    return 0;
                }
                return 1;
            case SMS:
                return isGranted(context, Manifest.permission.READ_SMS)
                        && isGranted(context, Manifest.permission.RECEIVE_SMS)
                        && isGranted(context, Manifest.permission.READ_CONTACTS) ? 1 : 0;
            default:
                // The secure setting lists the enabled listener components as colon-separated
                // names. A substring test on the package name matches any listener service of this
                // app.
                String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
                return listeners != null && listeners.contains(context.getPackageName()) ? 1 : 0;
        }
    }

    private static boolean isGranted(Context context, String permission) {
        // checkSelfPermission works on every API level; below 23, permissions granted at install
        // report as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(GeneralUtil.class, "getAppVersion: " + e.getMessage());
            return "";
        }
    }

    /**
     * Compares dotted version numbers part by part as numbers ("2.10.4" is newer than "2.9"):
     * negative when version1 is older, 0 when equal, positive when newer. Missing parts count
     * as 0.
     */
    public static int compareVersion(String version1, String version2) {
        // Null compares as an empty version, so compareVersion(null, "0") is 0 and
        // compareVersion(null, "1.2") is negative. trim allows surrounding spaces.
        String[] parts1 = version1 == null ? new String[0] : version1.trim().split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.trim().split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int p1 = i < parts1.length ? parseVersionPart(parts1[i]) : 0;
            int p2 = i < parts2.length ? parseVersionPart(parts2[i]) : 0;
            if (p1 != p2) {
                // Only the sign carries meaning, and the result is always -1, 0 or 1. Example:
                // "2.10.4" against "2.9" compares 2 = 2, then 10 > 9, and returns 1 without
                // reading the third part.
                return p1 < p2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        StringBuilder digits = new StringBuilder();
        // Only the leading digits count: "3-beta" reads as 3, "rc1" as 0, and the empty part in
        // "1..2" as 0. A part with more digits than fit in an int makes parseInt throw
        // NumberFormatException.
        for (char c : part.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            } else {
                break;
            }
        }
        return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
    }
    //endregion

    //region Devices

    /**
     * Whether the tracker with this product code can take a firmware update over the air, from the
     * capabilities of its device type.
     */
    public boolean supportsOTA(String productCode) {
        return hasCapability(productCode, DeviceCapability.FirmwareUpdate);
    }

    /**
     * Whether a newly paired tracker of this product code is verified by scanning the licence QR
     * code instead of reading its serial number over Bluetooth: the Swift line served by
     * SwiftTrackerBluetoothManager (Swift and the Ti tracker).
     */
    public boolean isUseQRVerification(String productCode) {
        if (productCode == null) {
            return false;
        }
        IxsanexDevice device = createDevice(productCode);
        // instanceof also accepts subclasses of these two tracker types.
        return device instanceof SwiftTracker || device instanceof TiTracker;
    }

    private static boolean hasCapability(String productCode, DeviceCapability capability) {
        IxsanexDevice device = createDevice(productCode);
        // A null device or capability list counts as unsupported, so an unrecognised product code
        // answers false.
        if (device == null || device.getSupportedDeviceCapabilities() == null) {
            return false;
        }
        for (DeviceCapability deviceCapability : device.getSupportedDeviceCapabilities()) {
            if (deviceCapability == capability) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new builder is used on every call; no device is cached, so each query constructs the model
     * again.
     */
    private static IxsanexDevice createDevice(String productCode) {
        if (productCode == null) {
            return null;
        }
        return new IxsanexDeviceBuilder().productCode(productCode).createDevice();
    }

    /**
     * The SELECTED_DEVICE_TYPE ordinal the tutorial screen expects (STRIDE_TYPE): the scale, or
     * the type of the current tracker (the device picked at sign-up when none is paired).
     */
    public static int getStrideType(boolean isScale) {
        if (isScale) {
            return Config.SELECTED_DEVICE_TYPE.SCALE.ordinal();
        }
        Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
        // The plus types are tested before the base types. Because instanceof also matches a
        // subclass, the more specific check must come first for a plus class that extends its
        // base.
        if (tracker instanceof SpurPlusTracker) {
            return Config.SELECTED_DEVICE_TYPE.SPUR_PLUS.ordinal();
        } else if (tracker instanceof SpurTracker) {
            return Config.SELECTED_DEVICE_TYPE.SPUR.ordinal();
        } else if (tracker instanceof GloTracker) {
            return Config.SELECTED_DEVICE_TYPE.GLO.ordinal();
        } else if (tracker instanceof SparkPlusTracker) {
            return Config.SELECTED_DEVICE_TYPE.SPARK_PLUS.ordinal();
        } else if (tracker instanceof SparkTracker) {
            return Config.SELECTED_DEVICE_TYPE.SPARK.ordinal();
        } else if (tracker instanceof SwiftPlusTracker) {
            return Config.SELECTED_DEVICE_TYPE.SWIFT_PLUS.ordinal();
        } else if (tracker instanceof SwiftTracker || tracker instanceof TiTracker) {
            return Config.SELECTED_DEVICE_TYPE.SWIFT.ordinal();
        }
        // With no paired tracker or an unknown type, the stored sign-up choice is returned, which
        // is already a SELECTED_DEVICE_TYPE ordinal. A null user throws NullPointerException here.
        return IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice();
    }

    /**
     * Whether the tracker's clock (read into bluetoothData by getDeviceTime) is within
     * MIDNIGHT_BLOCK_MINUTES of midnight.
     */
    public static boolean isMidNightTimeBlock(BluetoothData bluetoothData) {
        // Without clock data the block does not apply, so syncing is allowed.
        if (bluetoothData == null) {
            return false;
        }
        // minuteOfDay runs from 0 to 1439. With a 5-minute block, 23:55 is 1435, which is at least
        // 1435, and 00:04 is 4, below 5, so both are blocked, while 00:05 is allowed.
        int minuteOfDay = bluetoothData.getHour() * 60 + bluetoothData.getMinute();
        return minuteOfDay < MIDNIGHT_BLOCK_MINUTES || minuteOfDay >= 24 * 60 - MIDNIGHT_BLOCK_MINUTES;
    }

    public static int randInt(int min, int max) {
        // Both bounds are inclusive: randInt(1, 6) is nextInt(6) + 1, giving 1 to 6. If max is
        // below min, nextInt gets a bound of 0 or less and throws IllegalArgumentException.
        return random.nextInt((max - min) + 1) + min;
    }
    //endregion

    //region Sync markers

    /**
     * The fitness marker (yyMMdd of the last synced day): the value in memory, else the stored one,
     * else today.
     */
    public static String getFitnessLastSync() {
        // An empty string in the cache counts as missing, so the stored value is used instead. The
        // fallback of today means a first sync reads only today (index 1).
        return firstNonEmpty(IxsanexCache.getInstance().getmFitnessLastSyncDate(),
                IxsanexPreferenceManager.getInstance().getFitnessLastSyncDate(),
                formatNow("yyMMdd"));
    }

    /**
     * The sleep marker: yyMMdd followed by the two-digit slot index of the last synced sleep
     * record.
     */
    public static String getLastSleepSyncDate() {
        // The fallback appends slot "00", keeping the eight-character layout that the
        // six-character date substring in the sync checks relies on.
        return firstNonEmpty(IxsanexCache.getInstance().getmSleepLastSyncDate(),
                IxsanexPreferenceManager.getInstance().getSleepLastSyncDate(),
                formatNow("yyMMdd") + "00");
    }

    /**
     * The all-day heart-rate marker (yyMMdd).
     */
    public static String getAllDayLastSync() {
        return firstNonEmpty(IxsanexCache.getInstance().getmAllDayHRLastSyncDate(),
                IxsanexPreferenceManager.getInstance().getAllDayHRLastSyncDate(),
                formatNow("yyMMdd"));
    }

    /**
     * The activity marker (yyMMddHHmm).
     */
    public static String getActivityLastSyncTime() {
        return firstNonEmpty(IxsanexCache.getInstance().getmActivityLastSyncDate(),
                IxsanexPreferenceManager.getInstance().getActivityLastSyncDate(),
                formatNow("yyMMddHHmm"));
    }

    /**
     * The Glo sleep marker (yyMMddHHmmss).
     */
    public static String getSleepGloLastSync() {
        return firstNonEmpty(IxsanexCache.getInstance().getmSleepGloLastSyncDate(),
                IxsanexPreferenceManager.getInstance().getSleepGloLastSyncDate(),
                formatNow("yyMMddHHmmss"));
    }

    /**
     * The Glo heart-rate marker (yyMMddHHmmss).
     */
    public static String getHeartRateGloLastSync() {
        return firstNonEmpty(IxsanexCache.getInstance().getmHeartRateGloLastSyncDate(),
                IxsanexPreferenceManager.getInstance().getHeartRateGloLastSyncDate(),
                formatNow("yyMMddHHmmss"));
    }

    /**
     * The workout marker in tracker seconds (see reduceTimeStamp). Without a stored value it is
     * the present moment, as set when a tracker is paired.
     */
    public static long getWorkoutLastSyncTime() {
        // Passing null as the fallback lets the code below tell "no marker" apart and work out now
        // in tracker seconds instead.
        String value = firstNonEmpty(IxsanexCache.getInstance().getmWorkoutLastSyncDate(),
                IxsanexPreferenceManager.getInstance().getWorkoutLastSyncDate(), null);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                Logger.warn(GeneralUtil.class, "getWorkoutLastSyncTime: not a number: " + value);
            }
        }
        Calendar now = Calendar.getInstance(getUserTimeZone());
        // Example: with the epoch at 31 December 1999 00:00 in the user's zone, 1 January 2000
        // 00:00 gives 86,400 seconds.
        return (now.getTimeInMillis() - getTrackerEpoch().getTimeInMillis()) / 1000;
    }

    /**
     * The heart-rate marker (yyMMddHHmm in the user's time zone) as epoch milliseconds; 0 when no
     * heart rate has been synced.
     */
    public static long getHeartRateLastRecordTime() {
        String value = firstNonEmpty(IxsanexCache.getInstance().getmHeartRateLastSyncDate(),
                IxsanexPreferenceManager.getInstance().getHeartRateLastSyncDate(), null);
        if (value == null) {
            return 0;
        }
        // Parsed in the user's time zone, the same zone in which formatNow writes this marker. An
        // unreadable marker counts as none and returns 0.
        Date date = parse(value, "yyMMddHHmm", DATA_LOCALE, getUserTimeZone());
        return date == null ? 0 : date.getTime();
    }

    /**
     * How many days of steps to read, today first: back to and with the fitness marker's own day.
     */
    public static String getFitnessIndexForSync() {
        // The +1 counts the marker's own day: a marker of yesterday gives 2 (today and yesterday),
        // and a marker of today gives 1. The sleep and all-day indexes below have no +1.
        return Integer.toString(daysSinceMarker(getFitnessLastSync()) + 1);
    }

    /**
     * Days from the sleep marker to today: how many past days of sleep to read.
     */
    public static String getSleepIndexForSync() {
        // Example: sleep marker 24030503 on day 240305 gives 0 past days; only its six-character
        // date part is read.
        return Integer.toString(daysSinceMarker(getLastSleepSyncDate()));
    }

    /**
     * Days from the all-day heart-rate marker to today.
     */
    public static String getAllDayIndexForSync() {
        return Integer.toString(daysSinceMarker(getAllDayLastSync()));
    }

    /**
     * Whole days between the yyMMdd at the start of marker and today in the user's time zone,
     * within 0..MAX_SYNC_DAYS.
     */
    private static int daysSinceMarker(String marker) {
        // Fewer than six characters cannot hold a yyMMdd date, so everything the tracker still
        // holds is read.
        if (marker == null || marker.length() < 6) {
            return MAX_SYNC_DAYS;
        }
        TimeZone timeZone = getUserTimeZone();
        Date markerDate = parse(marker.substring(0, 6), "yyMMdd", DATA_LOCALE, timeZone);
        if (markerDate == null) {
            return MAX_SYNC_DAYS;
        }
        Calendar today = Calendar.getInstance(timeZone);
        // Today is formatted and parsed back to get midnight of the user's day, so both dates sit
        // at 00:00 and their difference is whole days.
        Date todayDate = parse(format(today.getTime(), "yyMMdd", DATA_LOCALE, timeZone), "yyMMdd", DATA_LOCALE, timeZone);
        // The extra hour absorbs a day shortened by a daylight-saving change: 23 h between
        // midnights would truncate to 0 days, while 24 h gives 1. Example: marker 240301 on day
        // 240305 gives 97 h, which is 4 days.
        long days = TimeUnit.MILLISECONDS.toDays(todayDate.getTime() - markerDate.getTime() + TimeUnit.HOURS.toMillis(1));
        // A marker after today gives a negative count, read as 0, and anything above MAX_SYNC_DAYS
        // is capped at 29.
        if (days < 0) {
            return 0;
        }
        return (int) Math.min(days, MAX_SYNC_DAYS);
    }

    /**
     * Moves any sync marker that lies in the future back to now (markers written by an older
     * version with a wrong clock). Returns whether one was moved.
     */
    public static boolean isLastSyncFutureDate() {
        // Each marker is read through its getter, so the value checked is the same
        // cache-then-preference-then-now value that a sync would use. Corrections are written only
        // into the cache; the stored preferences are not changed here.
        IxsanexCache cache = IxsanexCache.getInstance();
        TimeZone timeZone = getUserTimeZone();
        Date now = new Date();
        boolean changed = false;

        String fitness = getFitnessLastSync();
        if (isFuture(fitness, "yyMMdd", timeZone, now)) {
            cache.setmFitnessLastSyncDate(formatNow("yyMMdd"));
            changed = true;
        }
        String sleep = getLastSleepSyncDate();
        // The sleep marker carries a slot index after its date, so only the first six characters
        // are compared; the length guard keeps substring from throwing on a short value.
        if (sleep.length() >= 6 && isFuture(sleep.substring(0, 6), "yyMMdd", timeZone, now)) {
            cache.setmSleepLastSyncDate(formatNow("yyMMdd") + "00");
            changed = true;
        }
        String allDay = getAllDayLastSync();
        if (isFuture(allDay, "yyMMdd", timeZone, now)) {
            cache.setmAllDayHRLastSyncDate(formatNow("yyMMdd"));
            changed = true;
        }
        String activity = getActivityLastSyncTime();
        if (isFuture(activity, "yyMMddHHmm", timeZone, now)) {
            cache.setmActivityLastSyncDate(formatNow("yyMMddHHmm"));
            changed = true;
        }
        // getHeartRateLastRecordTime already returns milliseconds, so it is compared directly; its
        // 0 for "no marker" never counts as the future.
        if (getHeartRateLastRecordTime() > now.getTime()) {
            cache.setmHeartRateLastSyncDate(formatNow("yyMMddHHmm"));
            changed = true;
        }
        String sleepGlo = getSleepGloLastSync();
        if (isFuture(sleepGlo, "yyMMddHHmmss", timeZone, now)) {
            cache.setmSleepGloLastSyncDate(formatNow("yyMMddHHmmss"));
            changed = true;
        }
        String heartRateGlo = getHeartRateGloLastSync();
        if (isFuture(heartRateGlo, "yyMMddHHmmss", timeZone, now)) {
            cache.setmHeartRateGloLastSyncDate(formatNow("yyMMddHHmmss"));
            changed = true;
        }
        // Workout markers count seconds from the tracker epoch, so now is converted to the same
        // unit before comparing.
        long nowTrackerSeconds = (now.getTime() - getTrackerEpoch().getTimeInMillis()) / 1000;
        if (getWorkoutLastSyncTime() > nowTrackerSeconds) {
            cache.setmWorkoutLastSyncDate(Long.toString(nowTrackerSeconds));
            changed = true;
        }
        Logger.info(GeneralUtil.class, "isLastSyncFutureDate: markers moved: " + changed);
        return changed;
    }

    private static boolean isFuture(String value, String pattern, TimeZone timeZone, Date now) {
        Date date = parse(value, pattern, DATA_LOCALE, timeZone);
        if (date == null) {
            return false;
        }
        // Example: at 10:00 on 5 March, marker 240306 parses to 6 March 00:00, which is later than
        // now and a different day, so the marker is moved back.
        if (pattern.equals("yyMMdd")) {
            // A day marker is in the future only from the next day on.
            return date.getTime() > now.getTime() && !format(date, pattern, DATA_LOCALE, timeZone)
                    .equals(format(now, pattern, DATA_LOCALE, timeZone));
        }
        // Patterns with minutes or seconds compare instants directly, so a minute marker even one
        // minute ahead already counts.
        return date.getTime() > now.getTime();
    }

    /**
     * Seconds from the tracker epoch to the given "yyyy-MM-dd'T'HH:mm:ssZ" time, the unit of the
     * Spur workout marker.
     */
    public static long reduceTimeStamp(String dateTime) {
        // The offset written in the text, such as +0800, fixes the instant; the user's zone only
        // places the epoch. Unreadable text gives 0, the epoch itself.
        Date date = parse(dateTime, "yyyy-MM-dd'T'HH:mm:ssZ", DATA_LOCALE, getUserTimeZone());
        if (date == null) {
            return 0;
        }
        return (date.getTime() - getTrackerEpoch().getTimeInMillis()) / 1000;
    }

    /**
     * Whether a Spur workout start (tracker seconds) lies after the present moment.
     */
    public static boolean futureSpurWorkout(int rawStartTime) {
        Calendar start = getTrackerEpoch();
        // A fresh epoch Calendar is made on each call, so the addition never accumulates. An int
        // count of seconds covers about 68 years from the epoch.
        start.add(Calendar.SECOND, rawStartTime);
        return start.getTimeInMillis() > Calendar.getInstance(getUserTimeZone()).getTimeInMillis();
    }

    private static Calendar getTrackerEpoch() {
        Calendar epoch = Calendar.getInstance(getUserTimeZone());
        // set(year, month, day, hour, minute, second) leaves MILLISECOND at the instance's current
        // value. It is cleared separately so the epoch does not jitter by up to 999 ms.
        epoch.set(TRACKER_EPOCH_YEAR, 0, 0, 0, 0, 0);
        epoch.set(Calendar.MILLISECOND, 0);
        return epoch;
    }

    /**
     * The last-sync text stored on a device when it has just synced.
     */
    public static String getStringSyncRightNowTime() {
        // Written in the device's zone. getLastSyncFilterDate and validateDashboardLastSyncDate
        // parse it back in the device's zone too, so the round trip keeps the instant.
        return format(new Date(), LAST_SYNC_PATTERN, DATA_LOCALE, TimeZone.getDefault());
    }

    /**
     * The current tracker's last sync time in epoch milliseconds; now when it never synced.
     */
    public Long getLastSyncFilterDate() {
        Tracker tracker = IxsanexCache.getInstance().getCurrentTracker();
        if (tracker != null && tracker.getLastSyncDate() != null) {
            // Unreadable text falls through to now, the same as a tracker without a date.
            Date date = getParsedDate(tracker.getLastSyncDate(), LAST_SYNC_PATTERN);
            if (date != null) {
                return date.getTime();
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * The sync dates kept from the last login, sent again when the same account logs in; a
     * different account starts without them.
     */
    public static String getLastSyncDate(String email) {
        String lastUser = IxsanexPreferenceManager.getInstance().getLastUserLogged();
        // The comparison ignores case, so the same address typed with different capitals counts as
        // the same account. A null email, or no last user, gives null.
        if (email != null && lastUser != null && email.equalsIgnoreCase(lastUser)) {
            return IxsanexPreferenceManager.getInstance().getLastSyncDate();
        }
        return null;
    }

    private static String firstNonEmpty(String first, String second, String fallback) {
        // Only null and the empty string are skipped; a string of spaces is returned as a real
        // value.
        if (first != null && !first.equals("")) {
            return first;
        }
        if (second != null && !second.equals("")) {
            return second;
        }
        return fallback;
    }

    private static String formatNow(String pattern) {
        // Written in the user's zone, like every marker that the sync code parses back in that
        // zone.
        return format(new Date(), pattern, DATA_LOCALE, getUserTimeZone());
    }
    //endregion

    //region Time zones

    /**
     * The time zone of the signed-in user, or the device's when none is known.
     */
    private static TimeZone getUserTimeZone() {
        // Any RuntimeException from the lookup is logged, and the device zone is used instead.
        // TimeZone.getTimeZone returns GMT for an unknown ID rather than failing, so a misspelt
        // zone becomes UTC+0.
        try {
            IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
            if (user != null && user.getTimeZone() != null && !user.getTimeZone().equals("")) {
                return TimeZone.getTimeZone(user.getTimeZone());
            }
        } catch (RuntimeException e) {
            Logger.warn(GeneralUtil.class, "getUserTimeZone: " + e.getMessage());
        }
        return TimeZone.getDefault();
    }

    /**
     * The user's current UTC offset as text, for example "+0800", the zone suffix of the stored
     * "yyyy-MM-dd'T'HH:mm:ssZ" dates.
     */
    public static String getUserCurrentTimezone() {
        // Z yields RFC 822 offsets such as "+0800" or "-0530". The offset is taken at the current
        // instant, so it changes across daylight-saving transitions.
        return format(new Date(), "Z", DATA_LOCALE, getUserTimeZone());
    }

    /**
     * The user's current UTC offset in milliseconds.
     */
    public static int getCurrentOffsetFromTimezone() {
        // getOffset at the current instant includes daylight saving; a +08:00 zone gives
        // 28,800,000.
        return getUserTimeZone().getOffset(System.currentTimeMillis());
    }

    /**
     * The current offset of a time zone as "GMT+08:00".
     */
    public static String getCurrentTimezoneOffset(TimeZone timeZone) {
        // Taking abs before splitting keeps the sign in one place: -210 minutes gives "GMT-03:30"
        // rather than "-3:-30".
        int offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / 60000;
        String sign = offsetMinutes < 0 ? "-" : "+";
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.ENGLISH, "GMT%s%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
    //endregion

    //region Date formatting and parsing

    private static String format(Date date, String pattern, Locale locale, TimeZone timeZone) {
        // A new SimpleDateFormat is made per call, because the class keeps parsing state and is
        // not synchronized. The explicit zone and locale make the output independent of device
        // settings, except where a caller passes them in.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    private static Date parse(String value, String pattern, Locale locale, TimeZone timeZone) {
        if (value == null) {
            return null;
        }
        // parse reads from the start and ignores trailing text after a match, so "240305extra"
        // parses with yyMMdd. Leniency is on by default, so out-of-range fields roll over; month
        // 13 becomes January of the next year.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        sdf.setTimeZone(timeZone);
        try {
            return sdf.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Bad or null input is logged and becomes the current time, so the formatters below never fail
     * but show now for unreadable input.
     */
    private static long parseMillis(String millis) {
        try {
            return Long.parseLong(millis.trim());
        } catch (NumberFormatException | NullPointerException e) {
            Logger.warn(GeneralUtil.class, "not a time in milliseconds: " + millis);
            return System.currentTimeMillis();
        }
    }

    /**
     * Formats a time given as epoch milliseconds in text, in the device's time zone.
     */
    public static String getFormattedDateStringFromServer(String millis, String pattern) {
        return getFormattedDateStringFromServer(millis, pattern, DATA_LOCALE);
    }

    public static String getFormattedDateStringFromServer(String millis, String pattern, Locale locale) {
        // Uses the device zone, unlike getCurrentTimeZoneDate, which formats the same input in the
        // user's zone.
        return format(new Date(parseMillis(millis)), pattern, locale, TimeZone.getDefault());
    }

    /**
     * Re-formats a server date "yyyy-MM-dd'T'HH:mm:ss.SSSZ" in the user's time zone.
     */
    public static String getFormattedDateStringFromServerDate(String serverDate, String pattern) {
        // Tries with milliseconds first, then without; if neither matches, the input is returned
        // as it came. The offset in the text fixes the instant and the output uses the user's
        // zone, so "2020-03-05T13:15:00.000+0000" shown with "HH:mm" for a +0800 user gives
        // "21:15".
        Date date = parse(serverDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", DATA_LOCALE, TimeZone.getDefault());
        if (date == null) {
            date = parse(serverDate, "yyyy-MM-dd'T'HH:mm:ssZ", DATA_LOCALE, TimeZone.getDefault());
        }
        if (date == null) {
            return serverDate;
        }
        return format(date, pattern, DATA_LOCALE, getUserTimeZone());
    }

    /**
     * Re-formats a local "yyyy-MM-dd'T'HH:mm:ss" date (no zone).
     */
    public static String getFormattedDateStringFromISODate(String isoDate, String pattern) {
        return convertDateFormat(isoDate, "yyyy-MM-dd'T'HH:mm:ss", pattern);
    }

    /**
     * Formats epoch milliseconds (in text) in the user's time zone.
     */
    public static String getCurrentTimeZoneDate(String millis, String pattern) {
        return getCurrentTimeZoneDate(millis, pattern, DATA_LOCALE);
    }

    public static String getCurrentTimeZoneDate(String millis, String pattern, Locale locale) {
        return format(new Date(parseMillis(millis)), pattern, locale, getUserTimeZone());
    }

    /**
     * The user's wall-clock time at millis, cut to pattern, as a Date of the device's time zone:
     * with "yyyy-MM-dd" that is the start of the user's current day.
     */
    public static Date getCurrentTimeZoneDate(long millis, String pattern) {
        // Formats in the user's zone and parses the same text in the device's zone, moving the
        // wall-clock time across zones. Example: with the device in UTC and the user at +08:00,
        // 2020-03-05 20:00 UTC is already 6 March for the user, so the result is 6 March 00:00
        // UTC.
        String text = format(new Date(millis), pattern, DATA_LOCALE, getUserTimeZone());
        Date date = parse(text, pattern, DATA_LOCALE, TimeZone.getDefault());
        return date != null ? date : new Date(millis);
    }

    public static String getUTCTimeZoneDate(String millis, String pattern) {
        // Always UTC, whatever the user's or the device's zone.
        return format(new Date(parseMillis(millis)), pattern, DATA_LOCALE, TimeZone.getTimeZone("UTC"));
    }

    public static String getDateFromMillis(long millis, String pattern) {
        return format(new Date(millis), pattern, DATA_LOCALE, TimeZone.getDefault());
    }

    public static String getFormattedDate(Date date, String pattern) {
        // Null in gives null out; the text uses the device zone.
        if (date == null) {
            return null;
        }
        return format(date, pattern, DATA_LOCALE, TimeZone.getDefault());
    }

    /**
     * Parses in the device's time zone; null when the text does not match the pattern.
     */
    public static Date getParsedDate(String value, String pattern) {
        return parse(value, pattern, DATA_LOCALE, TimeZone.getDefault());
    }

    /**
     * Parses a local date of the user's time zone; null when the text does not match.
     */
    public static Date getParsedDateWithTimeZone(String value, String pattern) {
        return parse(value, pattern, DATA_LOCALE, getUserTimeZone());
    }

    /**
     * Epoch milliseconds of a date in the device's time zone; 0 when it cannot be read.
     */
    public static long dateToMilliSecond(String value, String pattern) {
        Date date = getParsedDate(value, pattern);
        // The 0 for unreadable text is also the epoch, so the two cannot be told apart by value.
        return date == null ? 0 : date.getTime();
    }

    /**
     * A "HH:mm" time as a Calendar of today.
     */
    public static Calendar getTimeFromString(String time) {
        Calendar calendar = Calendar.getInstance();
        Date date = parse(time, "HH:mm", DATA_LOCALE, TimeZone.getDefault());
        // Only hour and minute are copied onto today's date, and seconds and milliseconds are
        // cleared, so two calls with the same text compare equal. For text that does not match
        // HH:mm, the Calendar is simply now, seconds included.
        if (date != null) {
            Calendar parsed = Calendar.getInstance();
            parsed.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }

    /**
     * Re-formats a date from one pattern to another; the text is returned unchanged when it does
     * not match the input pattern.
     */
    public static String convertDateFormat(String value, String inputPattern, String outputPattern) {
        return convertDateFormat(value, inputPattern, outputPattern, DATA_LOCALE);
    }

    /**
     * As above, with the output (month and day names) in locale.
     */
    public static String convertDateFormat(String value, String inputPattern, String outputPattern, Locale locale) {
        // The text is tried in English first, then in locale, and the output always uses locale.
        // Parsing and formatting share the device zone, so the time of day does not shift.
        Date date = parse(value, inputPattern, DATA_LOCALE, TimeZone.getDefault());
        if (date == null) {
            date = parse(value, inputPattern, locale, TimeZone.getDefault());
        }
        if (date == null) {
            return value;
        }
        return format(date, outputPattern, locale, TimeZone.getDefault());
    }

    /**
     * For text that may already be written in locale (for example "上午09:30" for "ahh:mm"):
     * read in locale first, then in English.
     */
    public static String convertDateFormatChinese(String value, String inputPattern, String outputPattern, Locale locale) {
        // Parsing and formatting share the device zone, so the time of day stays unchanged.
        Date date = parse(value, inputPattern, locale, TimeZone.getDefault());
        if (date == null) {
            date = parse(value, inputPattern, DATA_LOCALE, TimeZone.getDefault());
        }
        if (date == null) {
            return value;
        }
        return format(date, outputPattern, locale, TimeZone.getDefault());
    }

    /**
     * convertDateFormat with the AM/PM marker in lower case ("09:30 pm").
     */
    public static String convertDateFormatLowerCase(String value, String inputPattern, String outputPattern) {
        String converted = convertDateFormat(value, inputPattern, outputPattern);
        // A null value comes back from convertDateFormat as null, which this check passes through.
        return converted == null ? null : converted.replace("AM", "am").replace("PM", "pm");
    }

    /**
     * The date days away from date (both in pattern).
     */
    public static String getDateRangeFromSpecificDate(String pattern, String date, int days) {
        // The day is moved in the device's calendar, so adding days across a daylight-saving
        // change still lands on the intended day. Example: "2020-03-05" with "yyyy-MM-dd" and -7
        // gives "2020-02-27".
        Date parsed = getParsedDate(date, pattern);
        if (parsed == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        calendar.add(Calendar.DATE, days);
        return getFormattedDate(calendar.getTime(), pattern);
    }

    /**
     * The Sunday that starts the week of a "yyyy-MM-dd" date, the date weekly aggregates are kept
     * under.
     */
    public static Calendar getWeekStartCalender(String date) {
        Calendar calendar = Calendar.getInstance();
        // The first day of the week is forced to Sunday, so the result does not depend on the
        // device locale's week start.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        Date parsed = getParsedDate(date, "yyyy-MM-dd");
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        // Setting DAY_OF_WEEK moves within the same week: Wednesday 2020-03-04 gives Sunday
        // 2020-03-01. The time stays as parsed (00:00), or the current week is used when the date
        // was unreadable.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar;
    }

    /**
     * Whether a day given as year ("2024"), month and day text lies after today in the user's
     * time zone; an unreadable date counts as invalid too.
     */
    public static boolean isInvalidFuture(String year, String month, String day) {
        // A field that is null or not a number makes the date invalid through the caught
        // exception.
        try {
            int y = Integer.parseInt(year.trim());
            int m = Integer.parseInt(month.trim());
            int d = Integer.parseInt(day.trim());
            if (m < 1 || m > 12 || d < 1 || d > 31) {
                return true;
            }
            Calendar today = Calendar.getInstance(getUserTimeZone());
            // Packing the date as y × 10000 + m × 100 + d orders dates with one numeric compare: 5
            // March 2024 becomes 20240305, below 20240306 for the next day.
            int dayValue = y * 10000 + m * 100 + d;
            int todayValue = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100
                    + today.get(Calendar.DAY_OF_MONTH);
            return dayValue > todayValue;
        } catch (NumberFormatException | NullPointerException e) {
            return true;
        }
    }

    /**
     * Whether date is on a day before today.
     */
    public static boolean isLessThanToday(Date date) {
        Calendar startOfToday = Calendar.getInstance();
        // Midnight today in the device zone; any instant before it belongs to an earlier day.
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        return date.before(startOfToday.getTime());
    }

    /**
     * Whether calendar is on a day after today.
     */
    public static boolean isGreaterToday(Calendar calendar) {
        Calendar today = Calendar.getInstance();
        // Comparing the year first lets DAY_OF_YEAR work across a year end: 1 January next year
        // counts as greater even though its day number is 1.
        if (calendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            return calendar.get(Calendar.YEAR) > today.get(Calendar.YEAR);
        }
        return calendar.get(Calendar.DAY_OF_YEAR) > today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whether the year now is later than the year of date ("yyyy-..."), the yearly point at
     * which an age-based maximum heart rate changes.
     */
    public static boolean isNewYear(String date) {
        // Only the first four characters are read as the year; the rest of the text is not
        // checked.
        if (date == null || date.length() < 4) {
            return false;
        }
        try {
            int year = Integer.parseInt(date.substring(0, 4));
            return Calendar.getInstance().get(Calendar.YEAR) > year;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    //endregion

    //region Dates for display

    private static String chineseDatePattern(Context context) {
        // The year and day markers come from string resources, so one pattern serves both writing
        // and matching in validateDashboardDateChinese. With Locale.CHINESE, MMM gives month names
        // such as 3月.
        return "yyyy" + context.getString(R.string.year) + "MMMdd" + context.getString(R.string.day);
    }

    /**
     * The day of calendar as shown in headers: "05 Mar 2020", or "2020年3月05日" in Chinese.
     */
    public static String getTodayDateString(Calendar calendar, Context context) {
        if (isChineseLocale()) {
            // Formatted in the calendar's own zone, so the text matches the day that the calendar
            // holds.
            return format(calendar.getTime(), chineseDatePattern(context), Locale.CHINESE, calendar.getTimeZone());
        }
        return format(calendar.getTime(), "dd MMM yyyy", DATA_LOCALE, calendar.getTimeZone());
    }

    /**
     * Moves calendar back one day and returns that day as getTodayDateString shows it.
     */
    public static String getYesterdayDateString(Calendar calendar, Context context) {
        // The caller's calendar changes in place, so repeated calls step one day each.
        calendar.add(Calendar.DATE, -1);
        return getTodayDateString(calendar, context);
    }

    /**
     * Moves calendar on one day and returns that day as getTodayDateString shows it.
     */
    public static String getTomorrowDateString(Calendar calendar, Context context) {
        calendar.add(Calendar.DATE, 1);
        return getTodayDateString(calendar, context);
    }

    /**
     * The month of calendar: "Mar 2020", or "2020年3月" in Chinese.
     */
    public static String getCurrentMonth(Calendar calendar, Context context) {
        if (isChineseLocale()) {
            return format(calendar.getTime(), "yyyy" + context.getString(R.string.year) + "MMM", Locale.CHINESE, calendar.getTimeZone());
        }
        return format(calendar.getTime(), "MMM yyyy", DATA_LOCALE, calendar.getTimeZone());
    }

    public static String getCurrentYear(Calendar calendar, Context context) {
        if (isChineseLocale()) {
            return format(calendar.getTime(), "yyyy", Locale.CHINESE, calendar.getTimeZone()) + context.getString(R.string.year);
        }
        return format(calendar.getTime(), "yyyy", DATA_LOCALE, calendar.getTimeZone());
    }

    /**
     * The month of calendar with its full name: "March 2020".
     */
    public static String getMonthYearString(Calendar calendar, Context context) {
        if (isChineseLocale()) {
            return format(calendar.getTime(), "yyyy" + context.getString(R.string.year) + "MMMM", Locale.CHINESE, calendar.getTimeZone());
        }
        return format(calendar.getTime(), "MMMM yyyy", DATA_LOCALE, calendar.getTimeZone());
    }

    /**
     * Moves calendar on one month and returns it as getCurrentMonth shows it.
     */
    public static String getNextMonth(Calendar calendar, Context context) {
        // add clamps the day to the month's length where needed: 31 January 2020 plus one month
        // gives 29 February 2020.
        calendar.add(Calendar.MONTH, 1);
        return getCurrentMonth(calendar, context);
    }

    /**
     * Moves calendar back one month and returns it as getCurrentMonth shows it.
     */
    public static String getPreviousMonth(Calendar calendar, Context context) {
        calendar.add(Calendar.MONTH, -1);
        return getCurrentMonth(calendar, context);
    }

    /**
     * Replaces a leading "dd MMM yyyy" that is today or yesterday with "Today" or "Yesterday",
     * keeping the rest (", 09:15 PM"). Chinese dates are matched as well.
     */
    public static String validateDashboardDate(String date, Context context) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // Both day strings come from the same clock reading, so today and yesterday stay one day
        // apart around midnight.
        String today = format(calendar.getTime(), "dd MMM yyyy", DATA_LOCALE, TimeZone.getDefault());
        calendar.add(Calendar.DATE, -1);
        String yesterday = format(calendar.getTime(), "dd MMM yyyy", DATA_LOCALE, TimeZone.getDefault());
        // Only the leading date is replaced: "05 Mar 2020, 09:15 PM" on that day becomes the Today
        // text followed by ", 09:15 PM".
        if (date.startsWith(today)) {
            return context.getString(R.string.today) + date.substring(today.length());
        } else if (date.startsWith(yesterday)) {
            return context.getString(R.string.yesterday) + date.substring(yesterday.length());
        }
        // A date that matches neither English day is tried in the Chinese form only under a
        // Chinese locale.
        return isChineseLocale() ? validateDashboardDateChinese(date, context) : date;
    }

    /**
     * validateDashboardDate for dates written "yyyy年MMMdd日".
     */
    public static String validateDashboardDateChinese(String date, Context context) {
        // Works the same way as validateDashboardDate, with the Chinese pattern and locale.
        if (date == null) {
            return null;
        }
        String pattern = chineseDatePattern(context);
        Calendar calendar = Calendar.getInstance();
        String today = format(calendar.getTime(), pattern, Locale.CHINESE, TimeZone.getDefault());
        calendar.add(Calendar.DATE, -1);
        String yesterday = format(calendar.getTime(), pattern, Locale.CHINESE, TimeZone.getDefault());
        if (date.startsWith(today)) {
            return context.getString(R.string.today) + date.substring(today.length());
        } else if (date.startsWith(yesterday)) {
            return context.getString(R.string.yesterday) + date.substring(yesterday.length());
        }
        return date;
    }

    /**
     * Shows a device's last-sync text ("05 Mar 2020, 09:15 PM") as "Today, 21:15" or
     * "Yesterday, 09:15 PM" (24-hour when the user chose it), or with the date in the display
     * language otherwise.
     */
    public static String validateDashboardLastSyncDate(String lastSyncDate, Context context) {
        Date date = getParsedDate(lastSyncDate, LAST_SYNC_PATTERN);
        // Text that does not match the pattern is shown unchanged.
        if (date == null) {
            return lastSyncDate;
        }
        boolean is24Hour = false;
        try {
            // Any failure while reading the user, such as there being no user yet, leaves the
            // 12-hour layout in place.
            is24Hour = IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1;
        } catch (RuntimeException e) {
            Logger.warn(GeneralUtil.class, "validateDashboardLastSyncDate: " + e.getMessage());
        }
        boolean chinese = isChineseLocale();
        Locale locale = chinese ? Locale.CHINESE : DATA_LOCALE;
        // Chinese 12-hour text puts the marker first ("ahh:mm", as in 上午09:15); English puts it
        // after ("09:15 PM").
        String time = format(date, is24Hour ? "HH:mm" : (chinese ? "ahh:mm" : "hh:mm a"), locale, TimeZone.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Days are compared as yyyyMMdd strings in the device zone, the zone in which
        // getStringSyncRightNowTime writes the text.
        String day = format(date, "yyyyMMdd", DATA_LOCALE, TimeZone.getDefault());
        if (day.equals(format(calendar.getTime(), "yyyyMMdd", DATA_LOCALE, TimeZone.getDefault()))) {
            return context.getString(R.string.today) + ", " + time;
        }
        calendar.add(Calendar.DATE, -1);
        if (day.equals(format(calendar.getTime(), "yyyyMMdd", DATA_LOCALE, TimeZone.getDefault()))) {
            return context.getString(R.string.yesterday) + ", " + time;
        }
        // Only today and yesterday are replaced; an older date keeps its own day text in the
        // display language.
        String datePart = chinese ? format(date, chineseDatePattern(context), Locale.CHINESE, TimeZone.getDefault())
                : format(date, "dd MMM yyyy", DATA_LOCALE, TimeZone.getDefault());
        return datePart + ", " + time;
    }

    /**
     * Shows a stored "yyyy-MM-dd'T'HH:mm:ss..." date as the dashboard header does.
     */
    public static String convertDashboardDateBasedOnLocale(String date, Context context) {
        // formatRecordDate keeps only the first ten characters, so the time part of the stored
        // date is dropped before the today and yesterday check.
        return validateDashboardDate(formatRecordDate(date, context), context);
    }

    /**
     * The date of a weight record for the weight ticker ("05 Mar 2020"); null without a date.
     */
    public String formatWeightTickerDate(String date, Context context) {
        if (date == null) {
            return null;
        }
        return formatRecordDate(date, context);
    }

    /**
     * The wallet's last backup date ("yyyy-MM-dd") for display.
     */
    public static String formatLastBackupDate(String date, Context context) {
        // Null and empty both give empty text rather than null.
        if (date == null || date.equals("")) {
            return "";
        }
        return formatRecordDate(date, context);
    }

    private static String formatRecordDate(String date, Context context) {
        // The first ten characters hold "yyyy-MM-dd", and shorter text is used whole. Text that
        // does not parse is returned as given by convertDateFormat.
        String datePart = date.length() >= 10 ? date.substring(0, 10) : date;
        if (isChineseLocale()) {
            return convertDateFormat(datePart, "yyyy-MM-dd", chineseDatePattern(context), Locale.CHINESE);
        }
        return convertDateFormat(datePart, "yyyy-MM-dd", "dd MMM yyyy");
    }

    /**
     * Whether the device language is Chinese.
     */
    public static boolean isChineseLocale() {
        // Only the language is compared and the region is ignored, so zh_CN and zh_TW settings
        // both count.
        return Locale.getDefault().getLanguage().equals(new Locale("zh").getLanguage());
    }
    //endregion

    //region Durations

    /**
     * Minutes of activity as "1 hr 30 min" (or "45 min").
     */
    public String formatActiveTime(Context context, int minutes) {
        return formatHoursMinutes(context, minutes);
    }

    /**
     * Minutes of sleep as "7 hr 30 min".
     */
    public String formatSleepTime(Context context, int minutes) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        // Unlike formatActiveTime, zero parts are kept: 45 minutes gives "0 hr 45 min" and 420
        // gives "7 hr 0 min".
        return hours + " " + context.getString(R.string.unit_hr) + " " + rest + " " + context.getString(R.string.unit_min);
    }

    /**
     * The sleep counter of the sleep circle ("0 hr 0 min" when starting).
     */
    public String convertDurationLbl(Context context, int minutes) {
        // Negative counts are shown as 0 hr 0 min.
        return formatSleepTime(context, Math.max(minutes, 0));
    }

    /**
     * A workout's length in seconds as "1 hr 5 min", or "5 min 3 sec" under an hour.
     */
    public String convertDurationTime(Context context, Integer seconds) {
        // A null count shows as 0 sec.
        int total = seconds == null ? 0 : seconds;
        return formatSeconds(context, total);
    }

    /**
     * Time spent in a heart-rate zone, in seconds, as convertDurationTime shows it.
     */
    public String formatActiveTypeBySeconds(Context context, int seconds) {
        return formatSeconds(context, seconds);
    }

    private static String formatSeconds(Context context, int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        // Once there is an hour, seconds are dropped and minutes stay even when zero. 3,903 s
        // gives 1 hr 5 min, 303 s gives 5 min 3 sec, and 45 s gives 45 sec.
        if (hours > 0) {
            return hours + " " + context.getString(R.string.unit_hr) + " " + minutes + " " + context.getString(R.string.unit_min);
        } else if (minutes > 0) {
            return minutes + " " + context.getString(R.string.unit_min) + " " + seconds + " " + context.getString(R.string.unit_sec);
        }
        return seconds + " " + context.getString(R.string.unit_sec);
    }

    private static String formatHoursMinutes(Context context, int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        // Zero parts are left out: 90 gives "1 hr 30 min", 120 gives "2 hr", 45 gives "45 min",
        // and 0 gives "0 min".
        if (hours > 0 && minutes > 0) {
            return hours + " " + context.getString(R.string.unit_hr) + " " + minutes + " " + context.getString(R.string.unit_min);
        } else if (hours > 0) {
            return hours + " " + context.getString(R.string.unit_hr);
        }
        return minutes + " " + context.getString(R.string.unit_min);
    }

    /**
     * A distance in kilometres in the user's length unit: "6.00 km" or "3.73 mi".
     */
    public String formatDistanceTime(Context context, float km) {
        if (isMetricLength()) {
            // English formatting keeps "." as the decimal point and "," for thousands whatever the
            // device language. In miles, 10 km shows as 10 / 1.609344 = 6.21.
            return String.format(Locale.ENGLISH, "%,.2f", km) + " " + context.getString(R.string.unit_km);
        }
        return String.format(Locale.ENGLISH, "%,.2f", convertKmToMile(km)) + " " + context.getString(R.string.unit_mile);
    }
    //endregion

    //region Numbers and units

    public static String formatString(Locale locale, String format, Object... args) {
        return String.format(locale, format, args);
    }

    /**
     * A number with thousands separators and at most two decimals ("12,345", "1,234.5").
     */
    public static String getFormatedNumber(double number) {
        // English symbols fix the separators, and the default HALF_EVEN rounding applies, so 1.125
        // gives "1.12".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.##", new java.text.DecimalFormatSymbols(Locale.ENGLISH));
        return decimalFormat.format(number);
    }

    public static float convertKgToLb(float kg) {
        // Example: 70 kg gives 154.322 lb as a float, unrounded.
        return (float) (kg * LB_PER_KG);
    }

    /**
     * Whole-number version for the weight pickers, rounded to the nearest step.
     */
    public static int convertKgToLb(int kg) {
        // Example: 70 kg × 2.2046 = 154.322, rounded to 154 lb; 154 lb converted back gives 154 /
        // 2.2046 = 69.85, rounded to 70.
        return (int) Math.round(kg * LB_PER_KG);
    }

    public static float convertLbToKg(float lb) {
        return (float) (lb / LB_PER_KG);
    }

    /**
     * Whole-number version for the weight pickers, rounded to the nearest step.
     */
    public static int convertLbToKg(int lb) {
        return (int) Math.round(lb / LB_PER_KG);
    }

    public static int convertCmToIn(int cm) {
        // Math.round on a float returns an int. 170 cm / 2.54 = 66.93 gives 67 in, and 67 in ×
        // 2.54 = 170.18 gives 170 cm.
        return Math.round(cm / CM_PER_INCH);
    }

    public static int convertInToCm(int inches) {
        return Math.round(inches * CM_PER_INCH);
    }

    public static float convertKmToMile(float km) {
        return km / KM_PER_MILE;
    }

    public static float convertMileToKm(float miles) {
        return miles * KM_PER_MILE;
    }

    /**
     * Whether the user shows lengths in centimetres and kilometres (height unit "cm"; metric
     * until a user says otherwise).
     */
    public static boolean isMetricLength() {
        try {
            IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
            if (user != null && user.getHeightUnit() != null) {
                // The user's height unit decides, and "CM" in any case counts as metric. Without a
                // user or a unit, the app-wide setting decides, and any value but "IMPERIAL"
                // counts as metric.
                return user.getHeightUnit().equalsIgnoreCase("cm");
            }
        } catch (RuntimeException e) {
            Logger.warn(GeneralUtil.class, "isMetricLength: " + e.getMessage());
        }
        return !"IMPERIAL".equals(Config.APP_UNIT_MEASUREMENT);
    }

    /**
     * Body-mass index from kilograms and centimetres, to one decimal when rounded.
     */
    public static float getBMI(Float weightKg, Integer heightCm, boolean rounded) {
        // Missing values or a height of 0 or less give 0 instead of dividing by zero.
        if (weightKg == null || heightCm == null || heightCm <= 0) {
            return 0f;
        }
        float heightM = heightCm / 100f;
        // Example: 70 kg at 175 cm gives 70 / 1.75² = 22.857, rounded to 22.9.
        float bmi = weightKg / (heightM * heightM);
        if (rounded) {
            return new BigDecimal(bmi).setScale(1, RoundingMode.HALF_UP).floatValue();
        }
        return bmi;
    }
    //endregion

    //region The signed-in user

    /**
     * The user's age today from the birth date.
     */
    public int getAge() {
        // A user must be cached here; with none, this throws NullPointerException.
        return getAge(IxsanexCache.getInstance().getIxsanexUser().getBirthDate());
    }

    /**
     * Age in whole years today for a "yyyy-MM-dd" birth date; 0 when it cannot be read.
     */
    public int getAge(String birthDate) {
        // Today is taken in the device zone.
        return ageOn(birthDate, Calendar.getInstance());
    }

    /**
     * The user's age on the day of a record ("yyyy-MM-dd"), so values are judged with the age the
     * user had then.
     */
    public int getAgeFromRecord(String recordDate) {
        Calendar on = Calendar.getInstance();
        // An unreadable record date falls back to today.
        Date date = getParsedDate(recordDate, "yyyy-MM-dd");
        if (date != null) {
            on.setTime(date);
        }
        return ageOn(IxsanexCache.getInstance().getIxsanexUser().getBirthDate(), on);
    }

    private static int ageOn(String birthDate, Calendar on) {
        if (birthDate == null || birthDate.length() < 10) {
            return 0;
        }
        // Only the first ten characters ("yyyy-MM-dd") are read, so a full timestamp works too.
        Date birth = getParsedDate(birthDate.substring(0, 10), "yyyy-MM-dd");
        if (birth == null) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        int age = on.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // A year is taken off until the birthday has come. Born 2000-06-15, the age on 2020-06-14
        // is 20 - 1 = 19 and on 2020-06-15 it is 20; a birth date after the day gives a negative
        // age, returned as 0.
        if (on.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (on.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && on.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * The default maximum heart rate as of a "yyyy-MM-dd" date: 220 minus the user's age then,
     * at least 100 (as IxsanexUser.getDefaultMaxHR does for today).
     */
    public Integer calcMaxHR(String date) {
        int maxHR = 220 - getAgeFromRecord(date);
        // Example: age 45 on the record date gives 175. Any age over 120 gives less than 100,
        // which is raised to 100.
        return maxHR >= 100 ? maxHR : 100;
    }

    /**
     * Basal metabolic rate in kcal a day (Mifflin-St Jeor) from the user's weight, height, age and
     * gender.
     */
    public int getBMR() {
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        float weight = user.getWeight() == null ? 0f : user.getWeight();
        int height = user.getHeight() == null ? 0 : user.getHeight();
        int age = getAge(user.getBirthDate());
        // Weight is in kg and height in cm, as the formula expects. Example: 70 kg, 175 cm, 30
        // years, male gives 700 + 1093.75 - 150 + 5 = 1648.75, returned as 1649.
        double bmr = 10 * weight + 6.25 * height - 5 * age;
        bmr += "F".equalsIgnoreCase(user.getGender()) ? -161 : 5;
        // A missing weight or height counts as 0, and a negative sum is clamped to 0.
        return (int) Math.round(Math.max(bmr, 0));
    }

    /**
     * Whether the user has a first weigh-in from the scale.
     */
    public boolean hasInitWeight() {
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        if (user == null || user.getUserID() == null) {
            return false;
        }
        // The member's own weigh-ins are stored under the user ID (with an empty AccountID); only
        // the scale's carry a product code.
        List<WeightData> weighIns = new WeightDAO().doSelectDB("SELECT * FROM WeightHistory WHERE Weight > 0.0 AND UserID = ? AND ProductCode != '' LIMIT 1",
                new String[]{Integer.toString(user.getUserID())});
        return weighIns != null && !weighIns.isEmpty();
    }

    /**
     * Records the user's current weight for today when today has no weight entry yet, so the
     * weight history has one value a day.
     */
    public void insertDailyWeight() {
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        // No entry is written without a positive weight.
        if (user == null || user.getUserID() == null || user.getWeight() == null || user.getWeight() <= 0) {
            return;
        }
        WeightDAO weightDAO = new WeightDAO();
        // Today is taken in the device zone; checkWeightDataByDate decides whether that day
        // already has an entry.
        String today = getDateFromMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        if (weightDAO.checkWeightDataByDate(user.getUserID(), today)) {
            return;
        }
        WeightData weightData = new WeightData();
        weightData.setDate(getDateFromMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ssZ"));
        weightData.setUserID(user.getUserID());
        weightData.setWeight(user.getWeight());
        // The weight is stored in kg, while displayUnit keeps the user's chosen unit. The empty
        // product code is what makes hasInitWeight skip this row.
        weightData.setWeightUnit("kg");
        weightData.setDisplayUnit(user.getWeightUnit());
        weightData.setProductCode("");
        weightData.setSynched(0);
        weightDAO.doInsertWeightData(weightData);
    }

    /**
     * Ends the session on this device: drops the Bluetooth link, the Facebook login and the
     * session token, and opens the guest home screen in a new task. The user's data stay, so the
     * same account logging in again continues from them (BaseAuthenController).
     */
    public void doLogOut(Activity activity) {
        IxsanexCache cache = IxsanexCache.getInstance();
        cache.setManager(null);
        // The Facebook session is closed only for accounts that signed in with it.
        if (cache.isFbUser()) {
            LoginManager.getInstance().logOut();
        }
        cache.setSessionToken(null);
        IxsanexPreferenceManager.getInstance().setLoggedInState(0);
        Logger.info(GeneralUtil.class, "doLogOut");

        // With a null activity, the session is still cleared but no screen is opened.
        if (activity != null) {
            Intent intent = new Intent(activity, HomeGuestActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the old session from the back
            // stack, so Back cannot return to the member screens; finish then ends the calling
            // activity too.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Forgets everything kept for the previous user: preferences, the local database and the
     * in-memory cache.
     */
    public void clearAllData() {
        IxsanexCache.getInstance().setManager(null);
        IxsanexPreferenceManager.getInstance().clearPreferences();
        BaseDAO baseDAO = new BaseDAO();
        // The database is closed before it is deleted, so no open connection still holds the file.
        baseDAO.closeDatabase();
        baseDAO.deleteDatabase();
        IxsanexCache.getInstance().clearCache();
        Logger.info(GeneralUtil.class, "clearAllData");
    }
    //endregion

    //region Validation and passwords

    public static boolean isValidEmail(String email) {
        // The address is trimmed before matching, so surrounding spaces are accepted.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidName(String name) {
        // Names are trimmed before counting, so " a " is too short. Passwords are not trimmed, so
        // spaces count toward the six.
        return name != null && name.trim().length() >= MIN_NAME_LENGTH;
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * SHA-256 of the password as lower-case hex: the app never sends or keeps the password itself.
     */
    public static String hashPassword(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps leading zeros, so every byte gives two characters and the result
                // always has 64; a null password hashes the same as an empty one.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException("SHA-256 not available", e);
        }
    }
    //endregion

    //region Images

    /**
     * The largest power of two by which the image can be shrunk and still cover reqWidth x
     * reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 4000 × 3000 image for 1000 × 750 has halves of 2000 × 1500. Divided by 1 and
        // then 2 these still cover the target, so the loop doubles to 4 and stops; decoding at 4
        // gives exactly 1000 × 750.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the image file at path, shrunk to about width x height.
     */
    public Bitmap getBitmapFromURI(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode, with inJustDecodeBounds, only fills outWidth and outHeight without
        // allocating pixels; the second decode uses the computed sample size. Both passes read the
        // file, and an unreadable file gives null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap as a round picture (profile photos).
     */
    public RoundedBitmapDrawable getRoundedBitmap(Bitmap bitmap, Context context) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // Circular crops to a circle on the shorter side, and anti-aliasing smooths its edge.
        drawable.setCircular(true);
        drawable.setAntiAlias(true);
        return drawable;
    }

    public Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.equals("")) {
            // Null or empty input gives null without decoding anything.
            return null;
        }
        String data = base64;
        int comma = data.indexOf(',');
        // A data URL prefix such as "data:image/png;base64," is cut at its first comma; plain
        // base64 passes through unchanged.
        if (data.startsWith("data:") && comma > 0) {
            data = data.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // decode throws IllegalArgumentException for bad padding, which is caught below. Bytes
            // that decode but are not an image make decodeByteArray return null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Logger.warn(GeneralUtil.class, "base64ToBitmap: " + e.getMessage());
            return null;
        }
    }

    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored. NO_WRAP keeps the string on one line,
        // without a newline every 76 characters.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
    //endregion
}
