/*
 * Robolectric tests of the contacts screen for matter MA-1001, run against a stub server. Each
 * test checks one of the screen's actions: the contact list, the detail dialog, an MLS message, an
 * e-mail that is filed to the matter, or a phone call recorded as time. setUp opens the screen
 * from the matter list and waits for all four contacts. Tests read what the server has recorded
 * through server(...) and take a count before acting, so they await exactly one new entry whatever
 * earlier tests left behind. tearDown puts back the Retrofit platform and drops the cached V3
 * instance.
 */
package uk.co.zenvevio.dpsmobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.filehistory.FhTestSupport.server;
import static uk.co.zenvevio.dpsmobile.testutil.Host.await;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.WebAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.filehistory.FhTestSupport;
import uk.co.zenvevio.dpsmobile.testutil.Host;
import uk.co.zenvevio.dpsmobile.v2.contact.AllContactFragment;
import uk.co.zenvevio.dpsmobile.v2.contact.ContactActivity;
import uk.co.zenvevio.dpsmobile.v2.contact.ContactEmailActivity;
import uk.co.zenvevio.dpsmobile.v2.contact.data.ContactDataManager;
import uk.co.zenvevio.dpsmobile.v2.contact.models.TimePreData;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private Application app;
    private ActivityController<ContactActivity> controller;
    private ContactActivity contacts;

    /**
     * Holds what retrofitOnDevice returned so tearDown can hand it back to retrofitPlatform.
     */
    private Object hostPlatform;

    @Before
    public void setUp() throws Exception {
        hostPlatform = FhTestSupport.retrofitOnDevice();
        app = RuntimeEnvironment.getApplication();
        controller = FhTestSupport.openFromMatterList(ContactActivity.class, "MA-1001", R.id.contactLL);
        contacts = controller.get();
        // The list loads asynchronously; tests index rows 0 to 3, so they must not start before
        // all four are bound.
        await(() -> list().getAdapter().getItemCount() == 4);
    }

    @Test
    public void listsTheMattersContacts() {
        // The header shows the matter reference the screen was opened with.
        assertEquals("MA-1001", text(contacts.findViewById(R.id.txtMatName)));
        View first = row(0);
        assertEquals("Mary Dobson", text(first.findViewById(R.id.txtContName)));
        assertEquals("Dobson Logistics", text(first.findViewById(R.id.txtContCompany)));
        assertEquals("Witness", text(first.findViewById(R.id.txtContGrp)));
        assertEquals("Court", text(row(3).findViewById(R.id.txtContGrp)));
        // The shared contact manager, first asked by this screen, keeps no screen (nor a dialog on it).
        assertSame(app, ((ContextWrapper) ContactDataManager.getInstance(app).progressDialog.getContext()).getBaseContext());
    }

    @Test
    public void aListAnsweredAfterTheUserLeftIsStillCounted() throws Exception {
        // These counts are taken first, so the assertions check increments and not totals left in
        // the log by other tests.
        int loaded = tracked("Contacts : List Loaded");
        String answered = "Web API Call - SUCCESS : https://localhost/api/Contacts/GetContacts";
        int answers = tracked(answered);
        // The user opens the contacts again and goes back before the list comes: the replacement
        // server answers only once the test lets go of its contacts. The late answer is still
        // taken, up to the list's telemetry.
        synchronized (StubServer.start().data("contacts")) {
            Robolectric.buildActivity(ContactActivity.class, contacts.getIntent()).setup().pause().stop().destroy();
        }
        // The success log entry shows that the late answer arrived; only then is the list-loaded
        // event compared.
        await(() -> tracked(answered) == answers + 1);
        assertEquals(loaded + 1, tracked("Contacts : List Loaded"));
    }

    @Test
    public void showsContactDetails() {
        // Row 1 is the client contact; its info option opens the detail dialog that is read next.
        click(row(1), R.id.layoutCInfoOption);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Alan Hartley", text(info.findViewById(R.id.txtCIName)));
        assertEquals("Client", text(info.findViewById(R.id.txtCIType)));
        assertEquals("Hartley Engineering Ltd", text(info.findViewById(R.id.txtCICompany)));
        assertEquals("01134960000", text(info.findViewById(R.id.txtCIPhone)));
        assertEquals("alan@hartley.example", text(info.findViewById(R.id.txtCIEmail)));
        // Address and post code are shown on two lines, joined by a newline.
        assertEquals("Unit 9, Mill Lane, Leeds\nLS2 7EY", text(info.findViewById(R.id.txtCIAddress)));

        // The court office has neither address nor post code.
        click(row(3), R.id.layoutCInfoOption);
        assertEquals("", text(ShadowDialog.getLatestDialog().findViewById(R.id.txtCIAddress)));
    }

    @Test
    public void sendsAnMlsMessage() throws Exception {
        // Counted before the send so the await below looks for exactly one new MLS message.
        int sent = server("fh", "mlsSent").size();
        click(row(0), R.id.layoutCMLSOption);
        Dialog compose = ShadowDialog.getLatestDialog();
        assertEquals("Mary Dobson", text(compose.findViewById(R.id.txtCMLSUName)));
        // Sending with an empty message sets an error on the field instead of posting anything.
        compose.findViewById(R.id.btnCMLSSendBtn).performClick();
        assertNotNull(((EditText) compose.findViewById(R.id.txtContactMLSMsg)).getError());

        ((EditText) compose.findViewById(R.id.txtContactMLSMsg)).setText("Can you confirm the delivery date?");
        compose.findViewById(R.id.btnCMLSSendBtn).performClick();
        await(() -> server("fh", "mlsSent").size() == sent + 1);
        JsonObject message = server("fh", "mlsSent").get(sent).getAsJsonObject();
        assertEquals("MA-1001", message.get("matterRef").getAsString());
        // The addresses go as a JSON array holding only the chosen contact's e-mail.
        assertEquals("[\"mary.dobson@dobson.example\"]", message.getAsJsonArray("emailAddresses").toString());
        assertEquals("Can you confirm the delivery date?", message.get("message").getAsString());
        // The result dialog is polled because it appears only after the server has answered.
        await(() -> "Message was sent".equals(dialogText(R.id.txtMessageMLS)));
    }

    @Test
    public void emailsAContactAndFilesItToTheMatter() throws Exception {
        int records = server("contacts", "diaryRecords").size();
        click(row(0), R.id.layoutCEmailOption);
        // Robolectric records the launch intent without starting the activity, so the test builds
        // the activity from that intent.
        Intent intent = started(ContactEmailActivity.class);
        ContactEmailActivity email = Robolectric.buildActivity(ContactEmailActivity.class, intent).setup().get();
        assertEquals("mary.dobson@dobson.example", text(email.findViewById(R.id.txtCTo)));
        assertEquals("jane.smith@firm.example", text(email.findViewById(R.id.txtCFrom)));
        // The V3 token and the Graph token are fetched silently when the screen opens.
        await(() -> app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).contains("v3AppToken")
                && app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).contains("GraphTokenSPref"));

        ((EditText) email.findViewById(R.id.txtCSubject)).setText("Delivery dates");
        ((EditText) email.findViewById(R.id.txtCEmlMessage)).setText("Please confirm the delivery dates.");
        email.findViewById(R.id.emailCSend).performClick();

        // Waits for the diary record that files the sent mail to the matter; the fields below are
        // the values the screen is expected to send.
        await(() -> server("contacts", "diaryRecords").size() == records + 1);
        JsonObject record = server("contacts", "diaryRecords").get(records).getAsJsonObject();
        assertEquals(11, record.get("recType").getAsInt());
        assertEquals(315, record.get("columnFolderId").getAsInt());
        // The note is the matter tag followed by a trailing space, and the filed letter is named
        // after the subject with ".msg" added.
        assertEquals("[DPS:MA-1001] ", record.get("note").getAsString());
        assertEquals("Delivery dates.msg", record.getAsJsonArray("fileInfo").get(0).getAsJsonObject().get("letterName").getAsString());
        // The mail must also appear in the sender's "sent" box on the stub server, addressed to
        // the contact.
        JsonObject sentMail = sentMail("Delivery dates");
        assertEquals("mary.dobson@dobson.example", sentMail.getAsJsonArray("toRecipients").get(0).getAsJsonObject()
                .getAsJsonObject("emailAddress").get("address").getAsString());
        await(() -> "Email out has been generated".equals(dialogText(R.id.txtdmMessage)));

        // Opened again while the Graph token is still good, the screen comes up at once: its token
        // check finds no queued request to wait for. A watch ends a wait on the main thread.
        AtomicBoolean waited = new AtomicBoolean();
        Thread main = Thread.currentThread();
        Thread watch = new Thread(() -> {
            try {
                Thread.sleep(10000);
                waited.set(true);
                // Interrupting the main thread ends a blocking wait there, so a hang fails this
                // assertion instead of stalling the whole run.
                main.interrupt();
            } catch (InterruptedException stopped) {
            }
        });
        watch.start();
        ContactEmailActivity again = Robolectric.buildActivity(ContactEmailActivity.class, intent).setup().get();
        // Stopping the watch early raises InterruptedException in its sleep, so waited stays false
        // when setup finished in time.
        watch.interrupt();
        assertFalse(waited.get());
        assertEquals("mary.dobson@dobson.example", text(again.findViewById(R.id.txtCTo)));
    }

    @Test
    public void callsAContactAndRecordsTheTime() throws Exception {
        int records = server("contacts", "diaryRecords").size();
        // With CALL_PHONE granted, the screen places the call with ACTION_CALL instead of asking
        // for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(row(0), R.id.layoutCCallOption);
        Intent[] call = new Intent[1];
        // Drains the started activities until a call intent appears; any other intents started
        // along the way are skipped.
        await(() -> {
            Intent next;
            while (call[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_CALL.equals(next.getAction())) call[0] = next;
            }
            return call[0] != null;
        });
        assertEquals("tel:07700900123", call[0].getDataString());

        // The device's part: the dialler takes over, the call is answered and lasts two seconds,
        // and the user comes back to the app a quarter of a minute after dialling.
        controller.pause().stop();
        // The off-hook broadcast marks the call as answered, and the sleep gives it about two
        // seconds before it goes idle.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        Thread.sleep(2200);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        AllContactFragment fragment = (AllContactFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Moves the dial time back 15 s, so the return looks a quarter of a minute late without
        // the test waiting that long.
        fragment.callInitializeTime = new Date(fragment.callInitializeTime.getTime() - 15_000L);
        controller.restart().resume();

        await(() -> server("contacts", "diaryRecords").size() == records + 1);
        JsonObject record = server("contacts", "diaryRecords").get(records).getAsJsonObject();
        // A recorded call is filed as a type 5 diary record with a fixed note.
        assertEquals(5, record.get("recType").getAsInt());
        assertEquals("Call Out from DPS Mobile", record.get("note").getAsString());
        // MA-1001: 6 minutes per unit at 180.0 an hour, so a 2 s call is 1 unit worth 18.00.
        assertEquals(1, record.get("itemUnits").getAsInt());
        assertEquals(180.0, record.get("itemRate").getAsDouble(), 0.001);
        assertEquals(18.0, record.get("itemValue").getAsDouble(), 0.001);
        // The time is filed for the signed-in user's code.
        assertEquals("JSMITH", record.get("taskFor").getAsString());
    }

    @Test
    public void countsCallUnitsInMinutesPerUnit() throws Exception {
        int records = server("contacts", "diaryRecords").size();
        TimePreData time = new TimePreData();
        time.setMpu("6");
        time.setRate("180.0");
        // 400 s at 6 minutes per unit: one full unit and a part, so 2 units worth 2 * 180 * 6 / 60.
        ContactDataManager.getInstance(app).addCallOutTimeRecordV3(contacts, 400, time, done -> { });
        await(() -> server("contacts", "diaryRecords").size() == records + 1);
        JsonObject record = server("contacts", "diaryRecords").get(records).getAsJsonObject();
        // 400 s is 6.67 minutes, which is 1.11 units of 6 minutes, rounded up to 2; 2 units of 6
        // minutes at 180.0 an hour is 36.0.
        assertEquals(2, record.get("itemUnits").getAsInt());
        assertEquals(36.0, record.get("itemValue").getAsDouble(), 0.001);
    }

    @After
    public void tearDown() throws Exception {
        FhTestSupport.retrofitPlatform(hostPlatform);
        // The V3 Retrofit instance is cached in a static field; clearing it makes the next test
        // build a new one under its own platform.
        java.lang.reflect.Field cached = WebAPIV3RetrofitInstance.class.getDeclaredField("retrofit");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    // ---- steps

    private void phoneState(String state) {
        // Sends the phone-state change as a broadcast, then idles the main looper so the receivers
        // have run before the test goes on.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How often the app has tracked that telemetry event. */
    private static int tracked(String event) {
        int count = 0;
        // Only log entries under the telemetry tag whose message equals the event exactly are
        // counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppCenterHelper TrackEvent- ")) {
            if (event.equals(item.msg)) count++;
        }
        return count;
    }

    private static JsonObject sentMail(String subject) {
        JsonObject boxes = StubServer.start().data("contacts").getAsJsonObject("mailboxes");
        // Reads under the same lock the stub server's data is held with, so the sent box is not
        // read while it is being written.
        synchronized (StubServer.start().data("contacts")) {
            JsonArray sent = boxes.getAsJsonObject("jane.smith@firm.example").getAsJsonArray("sent");
            for (JsonElement e : sent) {
                if (e.getAsJsonObject().get("subject").getAsString().equals(subject)) return e.getAsJsonObject();
            }
        }
        // Reached only when no sent mail has that exact subject.
        throw new AssertionError("not sent: " + subject);
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while there is no dialog or the view is missing, so awaits keep polling
        // until the text appears.
        View view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : text(view);
    }

    private RecyclerView list() {
        return Host.laidOut(contacts.findViewById(R.id.recycler_all_contacts));
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so row()
        // only works on rows the list has bound.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idles the main looper so the dialogs and activity starts posted by the click have
        // happened before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        // The view must be a TextView (EditText included), or the cast throws ClassCastException.
        return ((TextView) view).getText().toString();
    }
}
