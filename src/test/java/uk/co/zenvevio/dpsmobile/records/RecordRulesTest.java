/*
 * Robolectric tests of the rules behind recording time and expenses. One test checks how minutes
 * become units and a pound value on AddRecordViewModel, using rate info stored in the rates
 * preferences. The other uploads stored records through SyncRecordsService and checks the listener
 * outcome, the server's stored entries, the pending flags, and the EventBus events for each
 * record.
 */
package uk.co.zenvevio.dpsmobile.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.records.RecordsTesting.app;
import static uk.co.zenvevio.dpsmobile.testutil.LocalDb.rows;
import static uk.co.zenvevio.dpsmobile.records.RecordsTesting.serverRecord;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.ExpenseRecord;
import uk.co.zenvevio.dpsmobile.data.models.TimeRecord;
import uk.co.zenvevio.dpsmobile.data.viewmodels.AddRecordViewModel;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;

/** The rules the record jobs rest on: units and value from minutes, and what an upload sends. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    @Before
    public void signIn() throws Exception {
        // Each test starts signed in; reset afterwards clears the database and singletons.
        SignedInUser.signIn(app());
    }

    @After
    public void reset() {
        RecordsTesting.reset();
    }

    @Test
    public void unitsRoundMinutesUpToWholeUnitsOfTheMatter() throws Exception {
        // Rate 150 an hour with 6 minutes a unit; the value comes from the rate, not from feRate.
        app().getSharedPreferences(app().getString(R.string.preference_file_rates_key), Context.MODE_PRIVATE).edit()
                .putString("MA-1001", "{\"rate\":150,\"feRate\":180,\"mpu\":6,\"rateCategoryId\":1}").commit();
        AddRecordViewModel model = new AddRecordViewModel(app(), "MA-1001", "JSMITH");
        model.setRecordType(AddRecordViewModel.RecordType.TIME);
        // 18 minutes is 3 units, and 18 × 150 / 60 gives 45.00. 20 minutes rounds up to 4 units,
        // and 24 × 150 / 60 gives 60.00. One hour is 10 units, which gives 150.00.
        String[][] cases = {{"0", "18", "3", "45.00"}, {"0", "20", "4", "60.00"}, {"1", "00", "10", "150.00"}};
        for (String[] c : cases) {
            model.setTotalDuration(c[0], c[1]);
            assertEquals(c[2], String.valueOf(model.getUnits(app())));
            // The value is shown as a pound sign, a space and two decimals.
            assertEquals("\u00a3 " + c[3], model.getAmountString(app()));
        }
        // An uncharged diary type keeps the units but not the value.
        model.setUncharged(true);
        assertEquals("\u00a3 0.00", model.getAmountString(app()));
        // Offline there is no rate info: one minute a unit, and no value.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The duration is still the last case's 1:00, so at one minute a unit it gives 60 units.
        assertEquals(60, model.getUnits(app()));
        assertEquals(app().getString(R.string.not_available), model.getAmountString(app()));
    }

    @Test
    public void uploadSendsOnlyPendingRecordsAndAReplyOtherThanSucceededIsAnError() throws Exception {
        time("T-PENDING", "MA-1001", true);
        time("T-UPLOADED", "MA-1001", false);
        // NO-SUCH is a matter the stub server refuses, so this upload fails.
        new ExpenseRecord("E-REFUSED", "NO-SUCH", 10, 10, true, "JSMITH", "", 10, 5, false, 20).save(app());
        Events events = new Events();
        // Registered before the upload starts, so no event is missed.
        EventBus.getDefault().register(events);
        SyncRecordsService service = Robolectric.buildService(SyncRecordsService.class).create().get();
        List<String> outcome = new ArrayList<>();
        service.syncRecords(new SyncRecordsService.Listener() {
            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onError() {
                outcome.add("error");
            }
        });
        // The listener is called once, after all uploads; the test waits for that call.
        waitFor("the uploads", () -> !outcome.isEmpty());
        // One failed record makes the whole run an error, even though the time record succeeded.
        assertEquals("[error]", outcome.toString());
        assertNotNull(serverRecord("timeRecords", "T-PENDING"));
        // Already uploaded records are not sent again.
        assertNull(serverRecord("timeRecords", "T-UPLOADED"));
        assertEquals("0", rows("SELECT pending FROM time_records WHERE _id = 'T-PENDING'").get(0)[0]);
        // The expense the server refuses stays pending, and its failure goes to the expense list.
        assertEquals("1", rows("SELECT pending FROM expense_records WHERE _id = 'E-REFUSED'").get(0)[0]);
        // Only the two pending records raise events; T-UPLOADED raises none.
        waitFor("the events", () -> events.seen.size() == 2);
        // Sorted, so the check does not depend on the order in which events arrive.
        events.seen.sort(null);
        assertEquals("[ExpenseRecordFailureEvent E-REFUSED, TimeRecordSuccessEvent T-PENDING]", events.seen.toString());
        EventBus.getDefault().unregister(events);
    }

    private static void time(String id, String matter, boolean pending) throws Exception {
        // Helper that saves a time record for JSMITH with a fixed created value of 10 and the
        // given pending flag.
        new TimeRecord(id, matter, 10, 10, pending, "JSMITH", "", 10, "Preparation", 2, 18, 6, 180, "", null, "FN", 0).save(app());
    }

    /**
     * Collects each record event as its class name and record id.
     */
    public static class Events {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(SyncRecordsService.RecordEvent event) {
            // Events may be posted from a thread other than the test's, so additions are
            // synchronized.
            synchronized (seen) {
                seen.add(event.getClass().getSimpleName() + " " + event.getRecordId());
            }
        }
    }
}
