/*
 * Checks how errors reach the user: the error popup from the initial sync screen and from
 * ErrorHandler, its details screen, and the system alert a refused sign-in starts. Each test
 * begins from StartTesting.fresh(). The sign-in test renames a user in the stub server's shared
 * data under its lock and restores the name in a finally block, so later tests see the original.
 * user() finds that entry by username under the same lock.
 */
package uk.co.zenvevio.dpsmobile.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.app;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.click;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.ErrorDetailsActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.SystemAlertDialogActivity;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.v2.sync.InitialSyncActivity;

/** The error popup with its details screen, and the alert that a service-side error raises. */
@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {

    @Before
    public void fresh() {
        // Resets the start-up state before each test so one test's sign-in or screens do not leak
        // into the next.
        StartTesting.fresh();
    }

    @Test
    public void errorPopupLeadsToTheErrorDetails() throws Exception {
        SignedInUser.signIn(app());
        Activity sync = Robolectric.buildActivity(InitialSyncActivity.class).setup().get();
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, continuing the sync fails and raises the error popup.
        shadowOf(network).setActiveNetworkInfo(null);
        click(sync, R.id.btn_continue);

        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button leads to the details screen.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent details = started(ErrorDetailsActivity.class);
        // The summary is the sync screen's progress message, not the error text itself.
        assertEquals(sync.getString(R.string.initail_sync_progress_message), details.getStringExtra("error_summary"));
        String report = details.getStringExtra("error_details");
        assertTrue(report, report.contains(sync.getString(R.string.no_connection)));
        // The details also name the signed-in user, which is why this test signs in first.
        assertTrue(report, report.contains("DPS Username: " + SignedInUser.DPS_USERNAME));
    }

    @Test
    public void errorDetailsListTheServersDetailMessages() throws Exception {
        Activity sync = Robolectric.buildActivity(InitialSyncActivity.class).setup().get();
        // ErrorHandler is called directly with a failed reply whose detailStatus holds one message
        // entry and one code-only entry.
        ErrorHandler.showErrorPopupFromActivity(sync, "Matters/GetMatters", "Fetching matters failed",
                new JSONObject("{\"status\":\"Fail\",\"detailStatus\":[{\"message\":\"Matter MA-1005 is closed\"},{\"code\":7}]}"));
        // Idling lets the popup be shown before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each detail message appears on its own line, ending in a newline; only the message entry
        // is checked.
        assertTrue(started(ErrorDetailsActivity.class).getStringExtra("error_details").contains("Matter MA-1005 is closed\n"));
    }

    @Test
    public void refusedSignInRaisesTheSystemAlert() throws Exception {
        // Renaming this user in the server data makes the server refuse the app's sign-in.
        JsonObject jane = user(SignedInUser.USERNAME);
        synchronized (StubServer.start().data("core")) {
            jane.addProperty("username", "jane.smith@former.example");
        }
        // The finally block restores the username even if an assertion fails, since the data is
        // shared across tests.
        try {
            Activity welcome = Start.launch().get();
            click(welcome, R.id.btnContinue);
            Intent alert = started(SystemAlertDialogActivity.class);
            // A refused sign-in starts the system alert as a global error.
            assertEquals(SystemAlertDialogActivity.type.GLOBAL_ERROR, alert.getIntExtra(SystemAlertDialogActivity.TYPE_TAG, 0));
            assertEquals(welcome.getString(R.string.authentication_failed), alert.getStringExtra(SystemAlertDialogActivity.MESSAGE_TAG));
            // The extra detail carries the server's refusal text.
            assertTrue(alert.getStringExtra(SystemAlertDialogActivity.MORE_INFO_TAG).contains("not authorized"));
        } finally {
            synchronized (StubServer.start().data("core")) {
                jane.addProperty("username", SignedInUser.USERNAME);
            }
        }
    }

    /** The server's entry for that user. */
    static JsonObject user(String username) {
        // Reads and searches the shared data under the same lock that the sign-in test holds while
        // editing it.
        JsonObject core = StubServer.start().data("core");
        synchronized (core) {
            for (JsonElement u : core.getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("username").getAsString().equals(username)) return u.getAsJsonObject();
            }
        }
        // A missing user fails loudly, instead of returning null for the caller to trip over.
        throw new IllegalStateException("no user " + username);
    }
}
