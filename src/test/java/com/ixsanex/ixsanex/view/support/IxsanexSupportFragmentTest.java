/*
 * Drives the diagnostic report screen through the account screens of a running home activity and
 * checks what the backend has stored as JSON. openReport walks from the account screen through the
 * about group to the report link and returns the form's view. reports reads the stored reports
 * back, and topicPicker finds the open topic dialog. The tests cover sending a filled form, the
 * rules that hold back an incomplete one, and a topic picker that outlives a recreate of the
 * activity.
 */
package com.ixsanex.ixsanex.view.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.account.AccountTestBase;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileAboutFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.DialogDiagnosticTopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The diagnostic report form (Account -> About -> Send diagnostic report). */
@RunWith(RobolectricTestRunner.class)
public class IxsanexSupportFragmentTest extends AccountTestBase {

    /**
     * Longer than 20 characters, so it passes the description rule that the shorter sample in
     * incompleteReportIsNotSent fails.
     */
    private static final String ISSUE = "The app does not sync my steps since yesterday.";

    /**
     * After each click the main looper is idled so the fragment transaction has run before shown()
     * looks the next screen up; the returned view belongs to the current activity and goes stale
     * after a recreate.
     */
    private View openReport() throws Exception {
        ProfileFragment profile = openAccount();
        tapGroup(profile, 3);
        ProfileAboutFragment about = shown(ProfileAboutFragment.class);
        assertNotNull(about);
        about.getView().findViewById(R.id.lblSendDiagnosticReport).performClick();
        ShadowLooper.idleMainLooper();
        IxsanexSupportFragment report = shown(IxsanexSupportFragment.class);
        assertNotNull(report);
        return report.getView();
    }

    /**
     * Parses the whole store on every call, so each read reflects every report sent so far; the
     * tests expect the array to be present with size 0 when nothing was sent.
     */
    private JsonArray reports() {
        return JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonArray("reports");
    }

    /** The topic picker shown last and still open. */
    private static Dialog topicPicker() {
        // Walks from the newest shown dialog back to the oldest and returns the first one still
        // showing that holds the topic number picker, skipping older dialogs that are no longer
        // showing; the loop has no exit other than the return, so callers open a picker first.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; ; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.numberPickerTopic) != null) {
                return dialogs.get(i);
            }
        }
    }

    /** Job: the form comes filled in; description -> Send: the backend gets the report. */
    @Test
    public void reportIsSentToTheBackend() throws Exception {
        // final because the anonymous Callable below reads it.
        final View form = openReport();
        assertEquals("Ann Lee", text(form, R.id.txtName));
        assertEquals(EMAIL, text(form, R.id.txtEmail));
        ((EditText) form.findViewById(R.id.txtDescriptionOfIssue)).setText(ISSUE);
        form.findViewById(R.id.lblSend).performClick();
        // Sending finishes asynchronously, so the test polls until both the stored report and the
        // success screen are there.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // sent, and the app has shown its success note
                return reports().size() == 1 && form.findViewById(R.id.successScreen).isShown();
            }
        });

        JsonObject report = reports().get(0).getAsJsonObject();
        assertEquals("Ann Lee", report.get("name").getAsString());
        assertEquals(EMAIL, report.get("email").getAsString());
        // No topic was picked, so the report carries the first entry of the topic array, the
        // form's default.
        assertEquals(application.getResources().getStringArray(R.array.diagnostic_topics)[0], report.get("topic").getAsString());
        assertEquals(ISSUE, report.get("description").getAsString());
        // the success note closes the form after 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shown(IxsanexSupportFragment.class));
    }

    /** Rules: Send waits for a 20-letter description; a blank name is refused; nothing is sent. */
    @Test
    public void incompleteReportIsNotSent() throws Exception {
        View form = openReport();
        EditText description = form.findViewById(R.id.txtDescriptionOfIssue);
        // Exactly 19 characters, one short of the minimum, so Send stays disabled until ISSUE
        // replaces it.
        description.setText("Nineteen characters");
        assertFalse(form.findViewById(R.id.lblSend).isEnabled());
        description.setText(ISSUE);
        assertTrue(form.findViewById(R.id.lblSend).isEnabled());

        ((EditText) form.findViewById(R.id.txtName)).setText(" ");
        form.findViewById(R.id.lblSend).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(application.getString(R.string.dialog_sign_up_name_too_short_title), dialogTitle());
        assertEquals(0, reports().size());
    }

    /** Rule: the topic picker still open when the screen is turned closes on Done; a topic is picked again. */
    @Test
    public void topicPickerRecreatedByTheSystemClosesOnDone() throws Exception {
        openReport().findViewById(R.id.viewGroupContainer).performClick();
        ShadowLooper.idleMainLooper();
        // The system restores the open topic dialog in the new activity; the old activity
        // reference is stale after this, so it is replaced with the picker's owner activity.
        activity.recreate();
        ShadowLooper.idleMainLooper();
        Dialog picker = topicPicker();
        activity = (HomeMemberActivity) picker.getOwnerActivity();
        picker.findViewById(R.id.btnCloseBtn).performClick();
        ShadowLooper.idleMainLooper();
        // Done on the restored picker must remove the dialog fragment itself, found by its tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DialogDiagnosticTopicFragment.LOG_TAG));

        // Looked up again because the view from openReport belonged to the destroyed activity.
        View form = shown(IxsanexSupportFragment.class).getView();
        form.findViewById(R.id.viewGroupContainer).performClick();
        ShadowLooper.idleMainLooper();
        topicPicker().findViewById(R.id.btnCloseBtn).performClick();
        ShadowLooper.idleMainLooper();
        // Opening the picker afresh and closing it with Done picks the first topic and leaves the
        // topic row clickable again.
        assertEquals(application.getResources().getStringArray(R.array.diagnostic_topics)[0], text(form, R.id.lblTopicSelected));
        assertTrue(form.findViewById(R.id.viewGroupContainer).isEnabled());
    }
}
