/*
 * Robolectric tests drive the file history screen of matter MA-1001 against a stub server. Each
 * test starts from the eight-row history list prepared in setUp, then taps a row or one of its
 * option controls. It builds whichever activity that tap started from its recorded intent and
 * checks the views, dialogs, toasts or JSON the server stored under "fh". A document only reaches
 * its viewer after completeDownloads delivers the files the screen enqueued. Sends land in the
 * server's "mailsSent" and "mlsSent" lists, which tests count from their size at the start of the
 * test.
 */
package uk.co.zenvevio.dpsmobile.filehistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.filehistory.FhTestSupport.completeDownloads;
import static uk.co.zenvevio.dpsmobile.filehistory.FhTestSupport.server;
import static uk.co.zenvevio.dpsmobile.testutil.Host.await;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.testutil.Host;
import uk.co.zenvevio.dpsmobile.v2.filehistory.EmailForwardActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.FHEmailPreviewActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.FHMLSSafeChatActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.FHReportActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.MatFileHistoryActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.helper.FHConstants;

@RunWith(RobolectricTestRunner.class)
public class FileHistoryTest {

    /**
     * The Robolectric application, handed to the download helpers so they can see and complete the
     * downloads the screen enqueued.
     */
    private Application app;
    /**
     * A fresh history screen per test; every row tap goes through its recyclerFH list.
     */
    private MatFileHistoryActivity history;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The helper is given the screen class, the matter reference and the matter-list control
        // to tap, and get() returns the running history activity.
        history = FhTestSupport.openFromMatterList(MatFileHistoryActivity.class, "MA-1001", R.id.fileHis).get();
        // The list fills from the server asynchronously, so the wait runs until all eight entries
        // are bound: the seven documents in position() order, then the diary entry at position 7.
        await(() -> list(history, R.id.recyclerFH).getAdapter().getItemCount() == 8);
    }

    /**
     * The second tab loads a balance fragment whose list does not exist at first, so the wait
     * checks for balanceRecycler before counting its twelve rows.
     */
    @Test
    public void listsTheHistoryNewestFirstAndTheBalances() throws Exception {
        // Row 0 is the newest entry; its date is split into a day "10", a month "Dec" and a
        // two-digit year with an apostrophe, "'26".
        View first = row(history, R.id.recyclerFH, 0);
        assertEquals("E-mail from client with claim papers", text(first, R.id.fhDesc));
        assertEquals("Correspondence", text(first, R.id.fhFolderName));
        assertEquals("10", text(first, R.id.fhDDate));
        assertEquals("Dec", text(first, R.id.fhDMonth));
        assertEquals("'26", text(first, R.id.fhDYear));
        // A diary entry without a document offers neither MLS nor e-mail.
        View diary = row(history, R.id.recyclerFH, 7);
        assertEquals(View.GONE, diary.findViewById(R.id.layoutFHMLSOption).getVisibility());

        TabLayout tabs = history.findViewById(R.id.tabFH);
        tabs.getTabAt(1).select();
        await(() -> history.findViewById(R.id.balanceRecycler) != null
                && list(history, R.id.balanceRecycler).getAdapter().getItemCount() == 12);
        assertEquals(View.VISIBLE, history.findViewById(R.id.fragment_container).getVisibility());
        assertEquals("Office Balance", text(row(history, R.id.balanceRecycler, 0), R.id.txtFHBalTypeNames));
        // Balances are shown as formatted strings with a thousands separator and two decimals, and
        // a minus sign for negatives, as in 1,049.50 and -75.00.
        assertEquals("1,049.50", text(row(history, R.id.balanceRecycler, 0), R.id.txtFHBalTypeValues));
        assertEquals("3,500.00", text(row(history, R.id.balanceRecycler, 4), R.id.txtFHBalTypeValues));
        assertEquals("-75.00", text(row(history, R.id.balanceRecycler, 5), R.id.txtFHBalTypeValues));
        assertEquals("0.00", text(row(history, R.id.balanceRecycler, 11), R.id.txtFHBalTypeValues));
    }

    @Test
    public void showsDocumentInfoWithTheMailAddressesOfAStoredMail() {
        click(row(history, R.id.recyclerFH, 0), R.id.layoutFHInfoOption);
        // getLatestDialog returns the most recently shown dialog, so after the second click below
        // it holds the new dialog and not the first.
        Dialog info = ShadowDialog.getLatestDialog();
        // For the stored .msg mail, the optional block is shown and carries the sender's address.
        assertEquals("claim-email.msg", ((TextView) info.findViewById(R.id.txtCross)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.dialogOptionalInfo).getVisibility());
        assertEquals("accounts@hartley.example", ((TextView) info.findViewById(R.id.txtFHFromEmail)).getText().toString());

        click(row(history, R.id.recyclerFH, 1), R.id.layoutFHInfoOption);
        info = ShadowDialog.getLatestDialog();
        assertEquals("Court listing notice", ((TextView) info.findViewById(R.id.txtFHNoteMoreInfo)).getText().toString());
        // For the HTML notice only the note appears and the mail block is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.dialogOptionalInfo).getVisibility());
    }

    @Test
    public void anEntryWithNoDocumentShowsItsNoteAndOpensNoFile() throws Exception {
        click(row(history, R.id.recyclerFH, 7), R.id.layoutFHInfoOption);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Matter opened", ((TextView) info.findViewById(R.id.txtFHNoteMoreInfo)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.dialogOptionalInfo).getVisibility());

        // Tapping the body of a row without a document still starts FHReportActivity; that
        // activity toasts and finishes during its own setup.
        click(row(history, R.id.recyclerFH, 7), R.id.fhRecylerTouch);
        FHReportActivity report = Robolectric.buildActivity(FHReportActivity.class,
                started(FHReportActivity.class)).setup().get();
        assertEquals("No file to preview", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }

    @Test
    public void opensPdfImageTextRtfWebPageAndOfficeDocuments() throws Exception {
        FHReportActivity pdf = openDocument("letter-of-claim.pdf");
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.pdfView).getVisibility());
        // It opens on its first page.
        Canvas shown = new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888));
        pdf.findViewById(R.id.pdfView).draw(shown);
        assertEquals("letter-of-claim.pdf (1)", shadowOf(shown).getDrawnTextEvent(0).text);
        // The file is read back from the FHConstants download folder; the "%PDF" header shows the
        // served PDF bytes were written to disk under their own name.
        assertTrue(new String(Files.readAllBytes(new File(FHConstants.getDownloadDirPath() + "letter-of-claim.pdf").toPath())).startsWith("%PDF"));

        FHReportActivity image = openDocument("site-photo.png");
        assertEquals(View.VISIBLE, image.findViewById(R.id.imageViewFH).getVisibility());
        assertNotNull(((ImageView) image.findViewById(R.id.imageViewFH)).getDrawable());

        FHReportActivity text = openDocument("attendance-note.txt");
        assertTrue(text(text, R.id.txtDisplay).contains("Agreed to send the schedule by Friday."));

        FHReportActivity rtf = openDocument("witness-statement.rtf");
        assertTrue(text(rtf, R.id.txtDisplay).contains("Witness statement of Mary Dobson."));
        // The absence of "\par" shows that the RTF control words were stripped rather than
        // displayed.
        assertTrue(!text(rtf, R.id.txtDisplay).contains("\\par"));

        FHReportActivity web = openDocument("court-listing.html");
        assertEquals(View.VISIBLE, web.findViewById(R.id.webView).getVisibility());
        // The web page is checked by the last URL the WebView loaded, not by its content.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/court-listing.html"));

        // An office document comes as its PDF rendition.
        FHReportActivity docx = openDocument("supply-contract.docx");
        assertEquals(View.VISIBLE, docx.findViewById(R.id.pdfView).getVisibility());
        // The saved file keeps the .docx name, and only a phrase of its content is checked.
        assertTrue(new String(Files.readAllBytes(new File(FHConstants.getDownloadDirPath() + "supply-contract.docx").toPath())).contains("Supply contract, signed"));
    }

    @Test
    public void previewsAStoredMailAndOpensItsAttachments() throws Exception {
        FHEmailPreviewActivity preview = openStoredMail();
        // Recipients are joined with semicolons, including a trailing one after the last address.
        assertEquals("accounts@hartley.example", text(preview, R.id.txtMFrom));
        assertEquals("jane.smith@firm.example;tom.brown@firm.example;", text(preview, R.id.txtMTo));
        assertEquals("Letter of claim and schedule", text(preview, R.id.txtMSubject));
        // Four attachments, matching the four downloads openStoredMail waits for and completes.
        assertEquals(4, list(preview, R.id.recycler_attachments).getAdapter().getItemCount());

        // A downloaded attachment opens from the download folder.
        click(row(preview, R.id.recycler_attachments, 1), R.id.email_attachment_item);
        // The MailAttName extra names the attachment in row 1, which the report screen then reads
        // from the download folder.
        Intent open = started(FHReportActivity.class);
        assertEquals("schedule.txt", open.getStringExtra("MailAttName"));
        FHReportActivity attachment = Robolectric.buildActivity(FHReportActivity.class, open).setup().get();
        assertTrue(text(attachment, R.id.txtDisplay).contains("Client called about the delivery dates."));

        // An attached mail opens as a nested preview, without the forward option.
        click(row(preview, R.id.recycler_attachments, 3), R.id.email_attachment_item);
        Intent nested = started(FHEmailPreviewActivity.class);
        FHEmailPreviewActivity inner = Robolectric.buildActivity(FHEmailPreviewActivity.class, nested).setup().get();
        assertEquals("RE: Delivery dates", text(inner, R.id.txtMSubject));
        // The forward control is INVISIBLE, not GONE, so it still takes its space in the layout.
        assertEquals(View.INVISIBLE, inner.findViewById(R.id.emailPrevReply).getVisibility());
    }

    @Test
    public void forwardsAStoredMail() throws Exception {
        FHEmailPreviewActivity preview = openStoredMail();
        // emailPrevReply serves as the forward button and starts EmailForwardActivity.
        preview.findViewById(R.id.emailPrevReply).performClick();
        EmailForwardActivity forward = Robolectric.buildActivity(EmailForwardActivity.class,
                started(EmailForwardActivity.class)).setup().get();
        assertEquals("FW: Letter of claim and schedule", text(forward, R.id.txtEmlSubject));
        ((EditText) forward.findViewById(R.id.txtToRec)).setText("alan@hartley.example");
        ((EditText) forward.findViewById(R.id.txtEmlMessage)).setText("Forwarded for your records.\nCosts & fees <draft>");

        // While the server refuses the send, the screen says so and stays open for another try.
        try (AutoCloseable refused = Host.answering("POST", "/api/MailBox/DPSDocumentAsMailAttachment",
                req -> StubServer.Reply.fail("No such document."))) {
            // While the try block is open, the stub answers the attachment-mail endpoint with a
            // failure. Closing it restores the normal answer, so the second send below goes
            // through.
            forward.findViewById(R.id.emailReplySend).performClick();
            await(() -> dialogMessage().equals("Mail sending error"));
        }
        // The failure dialog shows "Mail Error" as its topic and the sending error as its message.
        assertEquals("Mail Error", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTopic)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertFalse(forward.isFinishing());
        // The refused send left no entry in mailsSent, so the count stays at zero.
        assertEquals(0, server("fh", "mailsSent").size());

        forward.findViewById(R.id.emailReplySend).performClick();
        await(() -> server("fh", "mailsSent").size() == 1);
        JsonObject mail = server("fh", "mailsSent").get(0).getAsJsonObject();
        assertEquals("alan@hartley.example", mail.getAsJsonArray("toRecipients").get(0).getAsString());
        // The server records the forwarded stored mail by its file name as the first attachment.
        assertEquals("claim-email.msg", mail.getAsJsonArray("attachments").get(0).getAsString());
        // The typed message reads the same inside the HTML, line break included.
        assertTrue(mail.get("htmlBody").getAsString().startsWith("Forwarded for your records.<br>Costs &amp; fees &lt;draft&gt;<html>"));
        // After the escaped typed text comes the stored mail's own HTML, which contains this
        // phrase.
        assertTrue(mail.get("htmlBody").getAsString().contains("Please find the letter of claim"));
        await(() -> dialogMessage().equals("Mail sent successfully"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // Confirming the success dialog, unlike the error one, finishes the form.
        assertTrue(forward.isFinishing());
    }

    @Test
    public void sendsADocumentToMlsAndReportsARefusal() throws Exception {
        // Baseline count, so earlier MLS sends in the stub do not affect the checks below.
        int sent = server("fh", "mlsSent").size();
        FHMLSSafeChatActivity mls = openShare("letter-of-claim.pdf", R.id.layoutFHMLSOption);
        assertEquals("MLS and Safe chat", text(mls, R.id.txtMatName));
        assertEquals("Please review the attached document", text(mls, R.id.txtMLSRecRevNote));
        // Ticks the recipient whose row name matches exactly; the other two rows stay unticked.
        tick(mls, "Mary Dobson");
        ((EditText) mls.findViewById(R.id.txtMLSMessage)).setText("Please check the dates");
        mls.findViewById(R.id.imgFHSend).performClick();

        await(() -> server("fh", "mlsSent").size() == sent + 1);
        JsonObject message = server("fh", "mlsSent").get(sent).getAsJsonObject();
        // Comparing the serialized array checks that exactly one address was sent, not just that
        // it is present.
        assertEquals("[\"mary.dobson@dobson.example\"]", message.getAsJsonArray("emailAddresses").toString());
        // The document is identified to the server by its diary id 5101 inside dpsFileCredentials.
        assertEquals("5101", message.getAsJsonArray("dpsFileCredentials").get(0).getAsJsonObject().get("diaryId").getAsString());
        assertEquals("Please check the dates", message.get("message").getAsString());
        // The review date shown, as the server proposed it: 14 days from today.
        assertEquals(LocalDate.now().plusDays(14) + "T00:00:00", message.get("reviewDate").getAsString());
        // The confirmation message shows in the same txtMessageMLS view that dialogMessage reads.
        await(() -> dialogMessage().equals("Document was sent"));

        // The other side's solicitors have no MLS inbox: the server refuses and the screen says so.
        FHMLSSafeChatActivity refused = openShare("letter-of-claim.pdf", R.id.layoutFHMLSOption);
        // Only this recipient is ticked, so the whole send depends on the server's answer for it.
        tick(refused, "Carter & Webb Solicitors");
        refused.findViewById(R.id.imgFHSend).performClick();
        // startsWith is used because the message carries more text after "Submission Failed".
        await(() -> dialogMessage().startsWith("Submission Failed"));
        // The refused send added no record, so the count is still one above the baseline.
        assertEquals(sent + 1, server("fh", "mlsSent").size());
    }

    @Test
    public void emailsADocumentAsPdf() throws Exception {
        int sent = server("fh", "mailsSent").size();
        // The e-mail option opens the same share activity, titled for e-mail instead of MLS.
        FHMLSSafeChatActivity share = openShare("supply-contract.docx", R.id.layoutFHEmailOption);
        assertEquals("Share Using Email", text(share, R.id.txtMatName));
        tick(share, "Alan Hartley");
        ((EditText) share.findViewById(R.id.txtMLSMessage)).setText("<p>The signed contract.</p>");
        share.findViewById(R.id.txtFHSelDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: month 0 is January, so this picks 5 January 2027.
        picker.updateDate(2027, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the OK button posted, so the picked date is on screen before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The date is shown as day/month/year without padding: 5/1/2027.
        assertEquals("5/1/2027", text(share, R.id.txtFHSelDate));
        share.findViewById(R.id.imgFHSend).performClick();

        await(() -> server("fh", "mailsSent").size() == sent + 1);
        JsonObject mail = server("fh", "mailsSent").get(sent).getAsJsonObject();
        assertEquals("[\"alan@hartley.example\"]", mail.getAsJsonArray("toRecipients").toString());
        // The attachment is named .pdf: the .docx document is mailed as its PDF rendition.
        assertEquals("[\"supply-contract.pdf\"]", mail.getAsJsonArray("attachments").toString());
        // The typed HTML is sent as typed, unlike the forward screen, which escapes the typed
        // text.
        assertEquals("<p>The signed contract.</p>", mail.get("htmlBody").getAsString());
        assertEquals("Please review the attached document", mail.get("reviewNote").getAsString());
        assertEquals("2027-01-05T00:00:00", mail.get("reviewDate").getAsString());
        // No cc recipients were chosen, so the array is sent empty rather than left out.
        assertEquals(0, mail.getAsJsonArray("ccRecipients").size());
        await(() -> dialogMessage().equals("Mail sent successfully"));
    }

    // ---- steps

    /** Taps a document row and lets the download host deliver the file. */
    private FHReportActivity openDocument(String name) throws Exception {
        // position(name) turns the file name into its row index in the newest-first list.
        click(row(history, R.id.recyclerFH, position(name)), R.id.fhRecylerTouch);
        FHReportActivity report = Robolectric.buildActivity(FHReportActivity.class,
                started(FHReportActivity.class)).setup().get();
        // Exactly one download must be pending; completing it gives the report screen its file.
        assertEquals(1, completeDownloads(app));
        return report;
    }

    /** Taps the stored mail, delivers its attachments and waits out the preview's delay. */
    private FHEmailPreviewActivity openStoredMail() throws Exception {
        click(row(history, R.id.recyclerFH, position("claim-email.msg")), R.id.fhRecylerTouch);
        // The stored mail enqueues one download per attachment. The wait ends at four, and all
        // four are then completed.
        await(() -> FhTestSupport.downloadsEnqueued(app) == 4);
        assertEquals(4, completeDownloads(app));
        // Advances the main-looper clock by seven seconds so the delayed start of the preview runs
        // and its intent can be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent intent = started(FHEmailPreviewActivity.class);
        return Robolectric.buildActivity(FHEmailPreviewActivity.class, intent).setup().get();
    }

    /**
     * Taps the given option control of a document row, which may be MLS or e-mail. It builds the
     * share screen that started and waits until its recipient list holds three rows.
     */
    private FHMLSSafeChatActivity openShare(String name, int option) throws Exception {
        click(row(history, R.id.recyclerFH, position(name)), option);
        FHMLSSafeChatActivity share = Robolectric.buildActivity(FHMLSSafeChatActivity.class,
                started(FHMLSSafeChatActivity.class)).setup().get();
        await(() -> list(share, R.id.recRecyclerView).getAdapter().getItemCount() == 3);
        return share;
    }

    /**
     * Ticks every row whose name matches exactly. With no match nothing is ticked and no error is
     * raised.
     */
    private static void tick(Activity activity, String name) {
        RecyclerView recipients = list(activity, R.id.recRecyclerView);
        for (int i = 0; i < recipients.getAdapter().getItemCount(); i++) {
            View r = row(activity, R.id.recRecyclerView, i);
            if (text(r, R.id.txtRecName).equals(name)) ((CheckBox) r.findViewById(R.id.checkBoxRec)).setChecked(true);
        }
    }

    /** Rows are newest first; these are MA-1001's documents in that order. */
    private static int position(String letterName) {
        // indexOf gives -1 for a name not in the list, and row() then finds no view holder for it.
        return java.util.Arrays.asList("claim-email.msg", "court-listing.html", "witness-statement.rtf", "attendance-note.txt",
                "site-photo.png", "letter-of-claim.pdf", "supply-contract.docx").indexOf(letterName);
    }

    /**
     * Returns "" when there is no dialog or it lacks txtMessageMLS. Await conditions can then call
     * equals or startsWith safely while waiting.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.txtMessageMLS);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Every list lookup goes through Host.laidOut; row() depends on it because
     * findViewHolderForAdapterPosition only returns holders of laid-out rows.
     */
    static RecyclerView list(Activity activity, int id) {
        return Host.laidOut(activity.findViewById(id));
    }

    static View row(Activity activity, int listId, int position) {
        // A position that is out of range or not laid out gives a null holder, and reading
        // itemView then throws.
        return list(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The click's posted work, such as showing a dialog or starting an activity, runs in the idle
     * that follows, so callers can assert right away.
     */
    static void click(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts to TextView, so the id must name a TextView or subclass inside the given view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Same as the view overload, but looks the id up in the activity's whole layout.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
