/*
 * Robolectric tests that follow an error from its first popup to the error-details screen and then
 * to the send step. Each test signs a user in first. One test raises an error from an activity and
 * clicks the dialog's positive button. The other raises the error from the application context and
 * drives the alert activity that this starts. The open helper checks a started intent's target
 * class before building that activity from it, and text reads a TextView, so each step checks both
 * where control went and what the user sees.
 */
package uk.co.zenvevio.dpsmobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.zenvevio.dpsmobile.ErrorDetailsActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.SystemAlertDialogActivity;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.settings.NetworkSettingActivity;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;

/** An error's "More info" leads to the error report, from a screen's dialog or from a service's alert. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    /**
     * Set before each test and used as the context for errors raised outside any activity.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        // A signed-in user is needed because the report is checked for the DPS username that
        // signIn stores.
        app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app);
    }

    @Test
    public void moreInfoOnAScreensErrorShowsTheReport() {
        NetworkSettingActivity screen = Robolectric.buildActivity(NetworkSettingActivity.class).setup().get();
        ErrorHandler.showErrorPopupFromActivity(screen, "General/GetUserInfo", "Getting user info failed", "HTTP 500");
        // The dialog is posted through the main looper, so the looper is drained before the latest
        // dialog is read; otherwise getLatestDialog could miss it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the "More info" path, and its click starts the details activity
        // on the screen's shadow.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The heading shows the message passed in, while the report body carries both the username
        // and the detail text "HTTP 500".
        ErrorDetailsActivity details = open(shadowOf(screen).getNextStartedActivity(), ErrorDetailsActivity.class);
        assertEquals("Getting user info failed", text(details, R.id.text_view_detail_error));
        String report = text(details, R.id.edit_text_detail_error);
        assertTrue(report, report.contains("DPS Username: " + SignedInUser.DPS_USERNAME));
        assertTrue(report, report.contains("HTTP 500"));
        assertEquals(details.getString(R.string.title_activity_error_details), text(details, R.id.page_title));
        assertEquals(View.VISIBLE, details.findViewById(R.id.dps_logo).getVisibility());

        // Sending wraps an ACTION_SEND intent in a chooser, so the email intent is taken from the
        // chooser's EXTRA_INTENT, and its text must equal the shown report exactly.
        details.findViewById(R.id.send_details).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(report, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aServicesErrorAlertLeadsToTheReportAndOkOnlyCloses() {
        // With no activity to host a dialog, the error starts SystemAlertDialogActivity from the
        // application; the intent is kept so the same alert can be built again below.
        ErrorHandler.showErrorPopupFromService(app, "TimeRecord/Save", "Saving time records failed", "HTTP 500");
        Intent alertIntent = shadowOf(app).getNextStartedActivity();
        SystemAlertDialogActivity alert = open(alertIntent, SystemAlertDialogActivity.class);
        assertEquals(app.getString(R.string.error), text(alert, R.id.popupTitle));
        assertEquals("Saving time records failed", text(alert, R.id.popupMessage));

        // Yes finishes the alert and opens the details, whose report gives the location passed in
        // after "Location:" and a newline.
        alert.findViewById(R.id.yesButton).performClick();
        assertTrue(alert.isFinishing());
        ErrorDetailsActivity details = open(shadowOf(alert).getNextStartedActivity(), ErrorDetailsActivity.class);
        assertTrue(text(details, R.id.edit_text_detail_error).contains("Location:\nTimeRecord/Save"));

        // A fresh alert from the same intent lets the No path be checked on its own: No only
        // finishes, and nothing is started.
        SystemAlertDialogActivity again = open(alertIntent, SystemAlertDialogActivity.class);
        again.findViewById(R.id.noButton).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    /**
     * Fails with "nothing started" on a null intent and fails on a different target class, then
     * builds the activity with that intent and takes it through setup.
     */
    private static <T extends android.app.Activity> T open(Intent intent, Class<T> type) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Casts without checking, so the id must name a TextView (or subclass) on the activity's own
     * layout.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
