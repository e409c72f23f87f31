/*
 * Drives the history page of the HLS goal through Robolectric, with accounts and tokens served by
 * the StandInRule backend. Each test logs in, starts the member home and opens history, then reads
 * the shadow WebView's last loaded URL or feeds the WebView's download listener a data URL and
 * reads the prompt that follows. Connectivity is switched through the shadowed
 * ConnectivityManager. The helpers read the page's views on each call, so after the activity is
 * recreated they still find the current page.
 */
package com.ixsanex.ixsanex.view.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.standin.StandInRule;

/**
 * The Healthy Living Score page of a member of an HLS institution (email domain hls.example at
 * the backend stand-in): online, the app logs in to the HLS portal with the activation key the
 * backend gave it and opens the portal's score page for the token; offline, the no-network view
 * shows, and "try again" opens the page once the phone is back online.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryHLSFragmentTest extends HistoryTestBase {

    /**
     * storeJson() exposes the backend's stored state, which the token checks read.
     */
    @Rule
    public final StandInRule backend = new StandInRule();

    /**
     * The '@' appears as %40 in the expected score page query.
     */
    private static final String EMAIL = "mia@hls.example";

    /**
     * Replaces the active network the shadowed ConnectivityManager reports: a connected Wi-Fi
     * NetworkInfo when online, null when offline, so any getActiveNetworkInfo call made afterwards
     * sees that state.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Looked up afresh on each call rather than kept in a field, so it follows the page currently
     * shown.
     */
    private WebView webView() {
        return historyPage().getView().findViewById(R.id.activity_main_webview);
    }

    /** The score page URL the app opens, once it has one. */
    private String loadedUrl() {
        // The URL is set only after the app has finished its login step, so this polls until the
        // shadow records a load.
        waitFor(() -> shadowOf(webView()).getLastLoadedUrl() != null);
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private void assertScorePageOfAValidToken(String url) {
        // Reads the token the app kept after the page loaded, so the URL is compared with the
        // token actually used.
        String token = IxsanexCache.getInstance().getHLSProfile().getTokenID();
        assertNotNull(token);
        // Example: the email is percent-encoded to mia%40hls.example, followed by the token and a
        // fixed en locale.
        assertEquals("https://portal.healthylivingscore.com/?u=mia%40hls.example&t=" + token + "&locale=en", url);
        // The backend stores tokens as keys of "hlsTokens"; on failure the message prints the
        // whole object.
        JsonObject tokens = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("hlsTokens");
        assertTrue(tokens.toString(), tokens.has(token));
    }

    /** The page offers that data URL for download; the prompt the app then shows. */
    private String promptAfterDownloading(String dataUrl) {
        // The permission is granted first, so the download goes straight to saving and no request
        // is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView web = webView();
        // The shadow WebView loads nothing, so the client's page-finished callback is invoked by
        // hand with the loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, loadedUrl());
        // Empty content disposition, a fixed image/png mime type, and the URL's length passed as
        // the content length.
        shadowOf(web).getDownloadListener().onDownloadStart(dataUrl, "Mozilla/5.0", "", "image/png", dataUrl.length());
        View prompt = historyPage().getView().findViewById(R.id.errorPrompt);
        // The prompt is shown asynchronously; the helper waits until it is visible and then
        // returns its title text.
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        return text(prompt, R.id.lblErrorTitle);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageOfferedAsAPlainDataUrlIsSaved() throws Exception {
        loginAtStandIn(EMAIL);
        startHome();
        openHistory(UserGoalsType.HLS.ordinal(), "2024-03-13");
        // a 1x1 PNG, its bytes percent-encoded rather than in base64
        StringBuilder url = new StringBuilder("data:image/png,");
        // Each decoded byte is written as %XX. %X on a Byte adds 256 to negative values, so -1
        // becomes %FF and not %FFFFFFFF.
        for (byte b : java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")) {
            // "%%" produces a literal percent sign, and "%02X" pads to two uppercase hex digits.
            url.append(String.format("%%%02X", b));
        }

        assertEquals("Image saved.", promptAfterDownloading(url.toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anSvgOfferedForDownloadIsReportedNotSaved() throws Exception {
        loginAtStandIn(EMAIL);
        startHome();
        openHistory(UserGoalsType.HLS.ordinal(), "2024-03-13");
        // The SVG markup is base64-encoded from its UTF-8 bytes, giving a data URL with the
        // ";base64" marker and an svg mime type.
        String svg = java.util.Base64.getEncoder().encodeToString(
                "<svg xmlns='http://www.w3.org/2000/svg' width='10' height='10'/>".getBytes("UTF-8"));

        assertEquals("The image could not be saved.", promptAfterDownloading("data:image/svg+xml;base64," + svg));
    }

    @Test
    public void onlineTheScorePageOpensWithAPortalToken() throws Exception {
        loginAtStandIn(EMAIL);
        // The activation key is already cached by login, before any screen opens.
        assertNotNull(IxsanexCache.getInstance().getHLSProfile().getActivationKey());
        startHome();

        openHistory(UserGoalsType.HLS.ordinal(), "2024-03-13");

        // Opening history for the HLS goal must select this fragment type.
        assertTrue(historyPage() instanceof HistoryHLSFragment);
        assertScorePageOfAValidToken(loadedUrl());
    }

    @Test
    public void offlineTheNoNetworkViewShowsUntilTryAgainFindsTheNetwork() throws Exception {
        loginAtStandIn(EMAIL);
        startHome();
        // Network is switched off after home starts and before history opens, so the page's first
        // check finds it offline.
        setOnline(false);

        openHistory(UserGoalsType.HLS.ordinal(), "2024-03-13");
        View page = historyPage().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.noNetworkView).getVisibility());
        // The WebView stays hidden while the no-network view is shown.
        assertEquals(View.GONE, webView().getVisibility());

        page.findViewById(R.id.noNetworkBtn).performClick();
        // Runs the pending main-looper work so the dialog is created before it is read.
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No internet connection"));
        // A tap while still offline leaves the no-network view in place.
        assertEquals(View.VISIBLE, page.findViewById(R.id.noNetworkView).getVisibility());

        setOnline(true);
        page.findViewById(R.id.noNetworkBtn).performClick();
        // Checked without waiting: once online, the tap hides the view at once, and the URL load
        // follows.
        assertEquals(View.GONE, page.findViewById(R.id.noNetworkView).getVisibility());
        assertScorePageOfAValidToken(loadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turningThePhoneWhileTheSavedPromptWaitsKeepsTheAppRunning() throws Exception {
        loginAtStandIn(EMAIL);
        startHome();
        openHistory(UserGoalsType.HLS.ordinal(), "2024-03-13");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView web = webView();
        shadowOf(web).getWebViewClient().onPageFinished(web, loadedUrl());
        // the image is saved at once (its task runs in place); its prompt waits a second, in which
        // the phone is turned
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(web).getDownloadListener().onDownloadStart("data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=",
                "Mozilla/5.0", "", "image/png", 100);
        // Restores the default executor so later tasks are not run inline.
        ShadowPausedAsyncTask.reset();
        idle();

        home.recreate();
        // Advances the clock by a second, so the delayed prompt runs against the recreated
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // recreate() makes a new activity instance; the test's home field is pointed at the one
        // now resumed.
        home = (HomeMemberActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next();
        // The history page survived the recreation as the HLS fragment.
        assertTrue(historyPage() instanceof HistoryHLSFragment);
    }
}
