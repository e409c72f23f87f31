/*
 * Checks the failure path of two server managers, UserDataManager for a profile save and
 * HLSServerManager for a GET. Each request blocks the test thread on a CountDownLatch that
 * whichever hook the manager calls releases. The test then checks that the failure hook got the
 * request-failed title, message and OK button text. Two smaller tests check that the gzip request
 * interceptor marks outgoing POST bodies and that a NextRecord keeps its data type through the
 * shared Gson helper.
 */
package ixsanex.app.base.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GsonHelper;

import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request that gets no usable answer (the server cannot be reached, or answers with an HTTP
 * error) ends in the caller's failure hook with the request-failed notice the screens show, and
 * not in a reply hook that would read a missing reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

    /**
     * As a JUnit rule it is applied around each test.
     */
    @Rule
    public final StandInRule backend = new StandInRule();

    /** A profile save as the profile screens make it, noting which hook ends it. */
    private static class ProfileSave extends UserDataManager {
        /**
         * Counted down once by either hook, so send returns after the first answer, success or
         * failure. The fields are volatile so values written by the hook's thread are seen by the
         * test thread.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile ErrorInfo failure;
        volatile String button;
        volatile boolean replied;

        ProfileSave(String url) {
            super(url);
        }

        @Override
        public void onUpdateProfileSuccess(GeneralResponse response) {
            replied = true;
            done.countDown();
        }

        @Override
        public void onServerRequestFailed(ErrorInfo errorInfo, String failButtonTitle) {
            failure = errorInfo;
            button = failButtonTitle;
            done.countDown();
        }

        ProfileSave send() throws InterruptedException {
            IxsanexUser user = new IxsanexUser();
            user.setUserID(7);
            // Sends a fixed session token and a user holding only id 7; the outcome arrives
            // through a hook, so the latch waits up to 35 s and fails the test if neither hook
            // ran.
            doUpdateProfile("a-session", user);
            assertTrue("no answer within 35 s", done.await(35, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void aRequestWithoutAnAnswerEndsInTheRequestFailedNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A .invalid host never resolves, which gives a connection failure; the second URL answers
        // with an HTTP error.
        ProfileSave unreachable = new ProfileSave("https://unreachable.invalid/api").send();
        ProfileSave httpError = new ProfileSave("https://live.service.example/no-such-endpoint").send();

        // Both kinds of failure must end in the same notice text and OK button.
        for (ProfileSave save : new ProfileSave[]{unreachable, httpError}) {
            assertNotNull(save.failure);
            assertEquals(app.getString(R.string.dialog_server_request_failed_title), save.failure.getStatus());
            assertEquals(app.getString(R.string.dialog_server_request_failed_content), save.failure.getMessage());
            assertEquals(app.getString(R.string.ok), save.button);
        }
    }

    @Test
    public void aGetAnsweredWithAnHttpErrorEndsInTheRequestFailedNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final CountDownLatch done = new CountDownLatch(1);
        // One-element arrays so the anonymous callback can record what it was given.
        final String[] replied = new String[1];
        final ErrorInfo[] failure = new ErrorInfo[1];
        // a host that has no HLS portal answers the token check with 404
        new HLSServerManager("live.service.example").retrieveHLSWebview(new HLSCallback() {
            @Override
            public void onSuccess(String response) {
                replied[0] = response;
                done.countDown();
            }

            @Override
            public void onFailed(ErrorInfo error) {
                failure[0] = error;
                done.countDown();
            }
        });
        assertTrue("no answer within 35 s", done.await(35, TimeUnit.SECONDS));

        // onSuccess was never called, and the failure carries the same request-failed title.
        assertNull(replied[0]);
        assertNotNull(failure[0]);
        assertEquals(app.getString(R.string.dialog_server_request_failed_title), failure[0].getStatus());
    }

    @Test
    public void aPostBodyGoesOutGzippedUnderTheGzipCoding() throws Exception {
        final String[] coding = new String[1];
        // The gzip interceptor is an inner class of the manager, so it is built from a ProfileSave
        // instance. It runs as an application interceptor, before the network interceptor, which
        // records the header on the request as it is sent.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ProfileSave("https://live.service.example/api").new GzipRequestInterceptor())
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        coding[0] = chain.request().header("Content-Encoding");
                        return chain.proceed(chain.request());
                    }
                })
                .build();
        client.newCall(new Request.Builder().url("https://live.service.example/api")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build()).execute().close();

        assertEquals("gzip", coding[0]);
    }

    @Test
    public void aGlucoseNextRecordIsLoggedWithItsDataType() {
        NextRecord next = new NextRecord();
        next.setDataType(RequiredDataType.BgmData);
        next.setNextRecord("2019-01-25");
        // Round trip through the app's Gson helper: the BgmData type must survive serialisation
        // and parsing.
        String logged = GsonHelper.getInstance().toJson(next);

        assertEquals(RequiredDataType.BgmData, GsonHelper.getInstance().parseJSONString(logged, NextRecord.class).getDataType());
    }
}
