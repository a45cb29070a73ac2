/*
 * Robolectric tests that drive the crime time screens as a user would, against a local stub server
 * reached through the Host test helpers. Setup signs a user in, clears the selected matter, and
 * calls CrimeTestSupport.finishEarlierRateDownloads. The view, text, type and click helpers find
 * widgets inside whichever fragment CrimeAddActivity is showing, and click drains the main looper
 * after each click. answer returns a result to the screen's oldest pending request, and
 * openTimeScreen pages a stored job through to the time screen. The tests cover the job list,
 * pricing and saving, sending a draft after the process is killed, cleared optional amounts, and
 * both pickers.
 */
package uk.co.zenvevio.dpsmobile.crime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.testutil.Host.await;
import static uk.co.zenvevio.dpsmobile.testutil.Host.laidOutRow;
import static uk.co.zenvevio.dpsmobile.testutil.Host.runStartedService;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.AddDiaryNoteActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.providers.CrimeTimeJobProvider;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.services.SyncMatterService;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;
import uk.co.zenvevio.dpsmobile.testutil.Host;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/** The crime screens as a user drives them, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CrimeScreensTest {

    private Context context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context);
        // A matter left selected by an earlier test would otherwise carry over into this one.
        SelectedMatter.getInstance(context).eraseAll();
        CrimeTestSupport.finishEarlierRateDownloads();
    }

    /** A view of the screen on show: the add screens swap fragments in one container. */
    private static View view(Activity activity, int id) {
        // Returns null while no fragment or no fragment view exists yet, which the await
        // conditions read as "not ready".
        if (activity instanceof CrimeAddActivity) {
            Fragment shown = ((CrimeAddActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return shown == null || shown.getView() == null ? null : shown.getView().findViewById(id);
        }
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /**
     * Clicks can post work to the main looper, so the looper is drained before the next check.
     */
    private static void click(Activity activity, int id) {
        view(activity, id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens a stored job with its diary note and goes through Next twice to the time screen. */
    private ActivityController<CrimeAddActivity> openTimeScreen(Intent start) throws Exception {
        // setup creates, starts and resumes the activity, so the first page is showing before Next
        // is clicked.
        ActivityController<CrimeAddActivity> controller = Robolectric.buildActivity(CrimeAddActivity.class, start).setup();
        CrimeAddActivity activity = controller.get();
        click(activity, R.id.nextView);
        click(activity, R.id.nextView);
        // The arrival field may not exist right after the clicks, so the test waits for it.
        await(() -> view(activity, R.id.arrivalTimeTime) != null);
        return controller;
    }

    private static String nextComponent(Activity activity) {
        // peek leaves the request queued so answer can still take it, and this returns null when
        // nothing was started for a result.
        Intent next = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).peekNextStartedActivityForResult().intent;
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void answer(Activity activity, Class<?> picker, Intent result) {
        // Takes the oldest pending request, checks that it went to the expected picker, and
        // delivers RESULT_OK with the given data as if that picker had finished.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void jobListShowsJobsOpensThemForEditAndSwipeDeletes() throws Exception {
        // Starting from an empty job table means the list holds exactly the two jobs stored here.
        context.getContentResolver().delete(CrimeTimeJobProvider.CONTENT_URI, null, null);
        CrimeModel pending = CrimeTestSupport.storeJob(context, CrimeTimeEnum.JobStatus.PENDING.getValue(), "PS002 - Brixton", 84.5);
        CrimeTestSupport.storeJob(context, CrimeTimeEnum.JobStatus.UPLOADED.getValue(), "PS001 - Charing Cross", 40);

        CrimeTimeListActivity activity = Robolectric.buildActivity(CrimeTimeListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.crime_list_recycler_view);
        // A header above the pending jobs and one above the uploaded ones.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Pending", ((TextView) laidOutRow(list, 0).findViewById(R.id.titleView)).getText().toString());
        assertEquals("Uploaded", ((TextView) laidOutRow(list, 2).findViewById(R.id.titleView)).getText().toString());
        View job = laidOutRow(list, 1);
        assertEquals("PS002 - Brixton", ((TextView) job.findViewById(R.id.policeStationTextView)).getText().toString());
        assertEquals("PS001 - Charing Cross",
                ((TextView) laidOutRow(list, 3).findViewById(R.id.policeStationTextView)).getText().toString());

        // Tapping a job starts CrimeAddActivity for editing, passing the job's id and matter
        // reference.
        job.findViewById(R.id.recycle_cell).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrimeAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(pending.getCrimeJobId(), edit.getStringExtra("CrimeJobId"));
        assertEquals("CR-2001", edit.getStringExtra("MatterRef"));

        ((ViewPager) job.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Each row is a ViewPager, and page 1 shows the delete button; confirming the dialog
        // removes the row.
        job.findViewById(R.id.deleteJobBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The row goes at once, leaving three; the stored job is removed later, so the test waits
        // until the lookup by id gives an empty job.
        assertEquals(3, list.getAdapter().getItemCount());
        await(() -> CrimeTimeDataManager.getInstance(context).getCrimeJobByJobId(pending.getCrimeJobId()).getCrimeJobId() == null);
        // Only the uploaded job remains.
        assertEquals(1, CrimeTimeDataManager.getInstance(context).getAllCrimeJobs().size());
    }

    @Test
    public void recordedJobIsPricedThroughQuavaRelAndSavedAsDraft() throws Exception {
        // From the app's start: the matter list's background sync fills the list; a crime matter's row opens crime time.
        ActivityController<MatterListActivity> start = Robolectric.buildActivity(MatterListActivity.class).setup();
        MatterListActivity home = start.get();
        // The matter list starts SyncMatterService, which Robolectric only records, so the helper
        // runs the service and the test waits for rows in the matters table.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedService(SyncMatterService.class);
        await(() -> {
            try (android.database.Cursor c = DbHelper.getInstance(context).getReadableDatabase()
                    .rawQuery("SELECT _id FROM matters", null)) {
                return c.getCount() > 0;
            }
        });
        // Pausing and resuming the list gives it a chance to show the rows the sync has stored.
        start.pause().resume();
        RecyclerView matters = home.findViewById(R.id.list_view_matters);
        // A one-slot array, because the lambda cannot assign to a local variable.
        int[] crimeRow = {-1};
        await(() -> {
            for (int i = 0; matters.getAdapter() != null && i < matters.getAdapter().getItemCount(); i++) {
                if ("CR-2001".equals(((TextView) laidOutRow(matters, i).findViewById(R.id.text_view_matter_ref)).getText().toString())) {
                    crimeRow[0] = i;
                }
            }
            return crimeRow[0] >= 0;
        });
        // The crime-time link on the matter's row starts the job list, and the list's next started
        // intent builds the add screen.
        laidOutRow(matters, crimeRow[0]).findViewById(R.id.crimeTimeLL).performClick();
        CrimeTimeListActivity list = Robolectric.buildActivity(CrimeTimeListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        CrimeAddActivity activity = Robolectric.buildActivity(CrimeAddActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        assertEquals("CR-2001", text(activity, R.id.crime_matter_text));
        // The fee earner starts as JSMITH and changes only when the picker answers ACLARK.
        assertEquals("JSMITH", text(activity, R.id.select_fee_earner_text));
        click(activity, R.id.selectFeeEarnerView);
        answer(activity, CrimeFeeEarnerActivity.class, new Intent().putExtra("UserId", "ACLARK"));
        assertEquals("ACLARK", text(activity, R.id.select_fee_earner_text));

        click(activity, R.id.nextView);
        click(activity, R.id.policeStationView);
        answer(activity, CrimePoliceStationActivity.class,
                new Intent().putExtra("PoliceStationCode", "PS002").putExtra("PoliceStationName", "Brixton"));
        assertEquals("PS002 - Brixton", text(activity, R.id.policeStation));
        click(activity, R.id.nextView);
        // The rates are fetched first; a job on a matter then asks for its diary note.
        await(() -> AddDiaryNoteActivity.class.getName().equals(nextComponent(activity)));
        answer(activity, AddDiaryNoteActivity.class, new Intent().putExtra(Constants.NOTE_TITLE, "Police station attendance")
                .putExtra(Constants.NOTE_DESCRIPTION, "Interview under caution"));

        // Duty solicitor on a weekday, non-London rates of 01.10.2022 (the UFN dates the case 01.12.2026).
        type(activity, R.id.arrivalTimeTime, "16:30");
        type(activity, R.id.departureTimeTime, "18:30");
        type(activity, R.id.waitingTime, "00:30");
        type(activity, R.id.travelToTime, "00:45");
        type(activity, R.id.travelFromTime, "00:20");
        type(activity, R.id.mileageTime, "12");
        type(activity, R.id.vatFareTime, "10");
        type(activity, R.id.nonVatFareTime, "2.5");
        type(activity, R.id.parkingTime, "3");
        // Waiting takes 16:30 to 17:00, leaving 90 minutes of advice across two rates, so the rate
        // column shows Split.
        assertEquals("01:30", text(activity, R.id.adviceAssistTime));
        assertEquals("Split", text(activity, R.id.adviceAssistRateAmount));
        // Travel to 15:45 to 16:30 is 45 social minutes at 30/h (22.50), and travel from is 20
        // unsocial minutes at 45/h (15.00).
        assertEquals("120.00", text(activity, R.id.adviceAssistValueAmount));
        assertEquals("22.50", text(activity, R.id.travelToValueAmount));
        assertEquals("15.00", text(activity, R.id.travelFromValueAmount));
        assertEquals("12.00", text(activity, R.id.waitingValueAmount));
        assertEquals("5.40", text(activity, R.id.mileageValueAmount));
        // 120 + 22.50 + 15 + 12 + 5.40 + 10 + 2.50 + 3 = 190.40.
        assertEquals("190.40", text(activity, R.id.totalTopValue));

        // Draft stores the job locally as pending and closes the screen.
        click(activity, R.id.draftView);
        assertTrue(activity.isFinishing());
        CrimeModel saved = CrimeTimeDataManager.getInstance(context).getCrimeJobByJobId(activity.crimeModel.getCrimeJobId());
        assertEquals(CrimeTimeEnum.JobStatus.PENDING.getValue(), saved.getType());
        assertEquals("ACLARK", saved.getFeeEarnerName());
        assertEquals("PS002", saved.getPoliceStationCode());
        assertEquals(190.40, saved.getTotal(), 0.001);
        assertEquals(12, saved.getMileage());
        // Times of day are stored as seconds after midnight UTC.
        assertEquals(16 * 3600 + 30 * 60, saved.getArrivalTime().getTime() / 1000);
        assertEquals(120.0, saved.getAdvAssiVal(), 0.001);
        // The matter list hands on the matter's UFN, which dates the case.
        assertEquals("011226/001", saved.getMatter().getUfnValue());
    }

    @Test
    public void draftIsSentToTheServerFromTheTimeScreen() throws Exception {
        // A pending job whose stored arrival, departure and fee earner are what the reopened
        // screen shows and sends.
        CrimeModel draft = CrimeTestSupport.storeJob(context, CrimeTimeEnum.JobStatus.PENDING.getValue(), "PS002 - Brixton", 0);
        Intent edit = new Intent(context, CrimeAddActivity.class).putExtra("CrimeJobId", draft.getCrimeJobId())
                .putExtra("MatterRef", "CR-2001").putExtra("ClientName", "Peter Quinn").putExtra("AppID", 5)
                .putExtra("FileID", 2001).putExtra("BranchID", 1).putExtra("UFNValue", "011226/001");
        // The process is killed in the background and the screen comes back from its parcelled state.
        Bundle state = new Bundle();
        // State is saved on the way to stopping, as it would be before the process is killed, then
        // passed through a Parcel so that only parcelable contents survive.
        openTimeScreen(edit).pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without this class loader, the CrimeModel values in the bundle could not be unparcelled.
        restored.setClassLoader(CrimeModel.class.getClassLoader());
        // A new activity is built from the same intent plus the restored state.
        CrimeAddActivity activity = Robolectric.buildActivity(CrimeAddActivity.class, edit).setup(restored).get();
        await(() -> view(activity, R.id.arrivalTimeTime) != null);
        // The stored arrival and departure times reopen in their fields and are priced again.
        assertEquals("10:00", text(activity, R.id.arrivalTimeTime));
        // 10:00 to 11:00 is one hour at 60/h.
        assertEquals("60.00", text(activity, R.id.totalTopValue));

        // Saving first shows a dialog, and its positive button goes on with the send.
        click(activity, R.id.saveView);
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send runs in the background, so the test waits until the stub server holds the job,
        // then checks the total, departure and fee earner it received.
        await(() -> CrimeTestSupport.serverJob(draft.getCrimeJobId()) != null);
        JsonObject sent = CrimeTestSupport.serverJob(draft.getCrimeJobId());
        assertEquals("60.0", sent.get("totVal").getAsString());
        assertEquals("11:00", sent.get("depTime").getAsString());
        assertEquals("JSMITH", sent.get("feeEarner").getAsString());
        // The local job is marked uploaded only after the server answers, so this is also awaited.
        await(() -> CrimeTimeDataManager.getInstance(context).getCrimeJobByJobId(draft.getCrimeJobId()).getType()
                == CrimeTimeEnum.JobStatus.UPLOADED.getValue());
    }

    @Test
    public void clearedMileageFaresAndParkingLeaveTheTotalAndTheJob() throws Exception {
        CrimeModel draft = CrimeTestSupport.storeJob(context, CrimeTimeEnum.JobStatus.PENDING.getValue(), "PS002 - Brixton", 0);
        CrimeAddActivity activity = openTimeScreen(new Intent(context, CrimeAddActivity.class)
                .putExtra("CrimeJobId", draft.getCrimeJobId()).putExtra("MatterRef", "CR-2001")
                .putExtra("FileID", 2001).putExtra("BranchID", 1).putExtra("UFNValue", "011226/001")).get();
        type(activity, R.id.mileageTime, "10");
        type(activity, R.id.vatFareTime, "4");
        type(activity, R.id.nonVatFareTime, "5");
        type(activity, R.id.parkingTime, "6");
        // 60.00 of time plus 10 miles at 0.45 (4.50) plus 4 + 5 + 6 gives 79.50.
        assertEquals("79.50", text(activity, R.id.totalTopValue));

        // Emptying each field must drop its amount to nothing, with no stale value and no parse
        // failure.
        for (int id : new int[]{R.id.mileageTime, R.id.vatFareTime, R.id.nonVatFareTime, R.id.parkingTime}) {
            type(activity, id, "");
        }
        // A lone decimal point, the start of an amount such as ".50", counts as nothing.
        for (int id : new int[]{R.id.vatFareTime, R.id.nonVatFareTime, R.id.parkingTime}) {
            type(activity, id, ".");
        }
        // Back to the 60.00 of time alone, and the saved job keeps zeros.
        assertEquals("0.00", text(activity, R.id.mileageValueAmount));
        assertEquals("60.00", text(activity, R.id.totalTopValue));
        click(activity, R.id.draftView);
        CrimeModel saved = CrimeTimeDataManager.getInstance(context).getCrimeJobByJobId(draft.getCrimeJobId());
        assertEquals(60.0, saved.getTotal(), 0.001);
        assertEquals(0, saved.getMileage());
        assertEquals(0.0, saved.getVatableFare() + saved.getNonVatableFare() + saved.getParking(), 0.001);
    }

    @Test
    public void feeEarnerPickerShowsTheServerListAndReturnsTheChosenOne() throws Exception {
        CrimeFeeEarnerActivity activity = Robolectric.buildActivity(CrimeFeeEarnerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.crime_fee_earner_recycler_view);
        // The expected row count comes from the stub server's own feeEarners data.
        int size = CrimeTestSupport.serverArray("core", "feeEarners").size();
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);
        // Row 2 is ACLARK; tapping it returns that code under CrimeConstants.USER_ID and finishes
        // the picker.
        View third = laidOutRow(list, 2);
        assertEquals("ACLARK", ((TextView) third.findViewById(R.id.descView)).getText().toString());
        third.findViewById(R.id.recycle_cell).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ACLARK", shadowOf(activity).getResultIntent().getStringExtra(CrimeConstants.USER_ID));
        assertTrue(activity.isFinishing());

        // Opened again while the server refuses the lookup: the fee earners kept from the last
        // answer stay on show.
        try (AutoCloseable refused = Host.answering("GET", "/api/CrimeTime/GetFeeEarnerLookupData",
                req -> StubServer.Reply.fail("Fee earners cannot be listed now."))) {
            // Host.answering makes the lookup fail until the block closes, and the reopened picker
            // must still show the count kept from the earlier answer.
            CrimeFeeEarnerActivity again = Robolectric.buildActivity(CrimeFeeEarnerActivity.class).setup().get();
            // The loading wheel turning invisible marks the end of the failed request.
            await(() -> view(again, R.id.loadingWheel).getVisibility() == View.INVISIBLE);
            assertEquals(size, ((RecyclerView) view(again, R.id.crime_fee_earner_recycler_view)).getAdapter().getItemCount());
        }
    }

    @Test
    public void feeEarnerPickerLeftBeforeTheServerAnswersDropsTheAnswer() throws Exception {
        // A firm with no fee earners yet. The user backs out while the server is still working
        // (it reads its data under its own lock, held here); the empty answer then lands on the
        // left picker and is dropped.
        JsonObject core = StubServer.start().data("core");
        // The real list is kept so the finally block can put it back for later tests.
        JsonArray feeEarners = core.getAsJsonArray("feeEarners");
        List<String> requests = Host.requestLog();
        try {
            synchronized (StubServer.start()) {
                // The empty list is swapped in while the lock is held, so it is what the server
                // reads once the lock is released.
                core.add("feeEarners", new JsonArray());
                ActivityController<CrimeFeeEarnerActivity> picker = Robolectric.buildActivity(CrimeFeeEarnerActivity.class).setup();
                // Back is pressed only after the request is queued, so the answer is sure to come
                // after the picker is gone.
                await(() -> requests.contains("queued CrimeTime/GetFeeEarnerLookupData"));
                click(picker.get(), R.id.back_button);
                assertTrue(picker.get().isFinishing());
                // The picker is taken all the way to destroyed while the server is still held.
                picker.pause().stop().destroy();
            }
            // Once the lock is released the server answers, and the test ends when that late
            // answer is logged as finished without an error.
            await(() -> requests.contains("finished CrimeTime/GetFeeEarnerLookupData"));
        } finally {
            synchronized (core) {
                // The original list is restored under a lock on the data object, so later tests
                // see it again.
                core.add("feeEarners", feeEarners);
            }
        }
    }

    @Test
    public void policeStationPickerSearchesAndReturnsTheChosenStation() throws Exception {
        CrimePoliceStationActivity activity = Robolectric.buildActivity(CrimePoliceStationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.crime_police_station_recycler_view);
        int size = CrimeTestSupport.serverArray("crime", "policeStations").size();
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);

        // "brix" narrows the list to one station, PS002, and tapping it returns the name Brixton.
        type(activity, R.id.searchPoliceStation, "brix");
        assertEquals(1, list.getAdapter().getItemCount());
        View brixton = laidOutRow(list, 0);
        assertEquals("PS002", ((TextView) brixton.findViewById(R.id.codeView)).getText().toString());
        brixton.findViewById(R.id.recycle_cell).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Brixton", shadowOf(activity).getResultIntent().getStringExtra(CrimeConstants.POLICE_STATION_NAME));
    }
}
