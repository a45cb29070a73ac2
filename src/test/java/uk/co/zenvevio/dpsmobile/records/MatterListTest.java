/*
 * Robolectric tests of the matter list screen, run against a stub server. Before each test, static
 * singletons are reset, a user is signed in, and startApp launches the app, runs the matter sync
 * and waits for four stored matters before resuming the list. The tests check results in three
 * ways: through refs() and row(), which read the laid-out list rows; through SQL on the local
 * database; and through the rates preferences file. The stub server's data, the database,
 * SelectedMatter and the rates file are shared across the screens each test visits.
 */
package uk.co.zenvevio.dpsmobile.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.records.RecordsTesting.app;
import static uk.co.zenvevio.dpsmobile.testutil.Host.laidOutRow;
import static uk.co.zenvevio.dpsmobile.testutil.LocalDb.rows;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.co.zenvevio.dpsmobile.AddRecordActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.services.SyncMatterCodeService;
import uk.co.zenvevio.dpsmobile.settings.CrimeTimeSettingActivity;
import uk.co.zenvevio.dpsmobile.settings.SettingsListViewActivity;
import uk.co.zenvevio.dpsmobile.testutil.Host;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;
import uk.co.zenvevio.dpsmobile.v2.pending.PendingRecordsActivity;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

import stubserver.StubServer;

/**
 * The home screen: the background refresh fills the matter list, the drawer opens the records
 * lists, a row's second page records time on its matter, and the toolbar search pages through the
 * server's matters.
 */
@RunWith(RobolectricTestRunner.class)
public class MatterListTest {

    /**
     * Kept so tests can drive the lifecycle: one test pauses and resumes to reapply a setting,
     * another destroys the activity mid-search.
     */
    private ActivityController<MatterListActivity> controller;
    private MatterListActivity activity;

    @Before
    public void start() throws Exception {
        // Another area's test may have left its database and managers behind.
        RecordsTesting.reset();
        // Signing in must come before startApp, which launches the app as a signed-in user.
        SignedInUser.signIn(app());
        // The resume's DataSyncManager.syncAll starts SyncMatterService and refreshes the codes.
        controller = RecordsTesting.startApp();
        // The activity resumed by startApp, after the four recent matters are stored.
        activity = controller.get();
    }

    /**
     * Resetting again after each test nulls the static instances, so the next test class does not
     * inherit this database.
     */
    @After
    public void reset() {
        RecordsTesting.reset();
    }

    @Test
    public void backgroundRefreshStoresRecentMattersRatesAndCodes() throws Exception {
        // The codes are written by the background refresh, so the test polls; three distinct
        // codes, of which "CR" sorts first.
        waitFor("the matter codes", () -> rows("SELECT code FROM MatterCode ORDER BY code").size() == 3);
        assertEquals("CR", rows("SELECT code FROM MatterCode ORDER BY code").get(0)[0]);
        // Sorted because only the set of the four stored recent matters is checked, not the list's
        // display order.
        assertEquals("[CR-2001, MA-1001, MA-1002, MA-1003]", sorted(refs()).toString());
        // The rate info of every recent matter is kept for the record screen.
        String rates = app().getSharedPreferences(app().getString(R.string.preference_file_rates_key), Context.MODE_PRIVATE)
                .getString("MA-1001", "");
        // The stored value is the assertion message, so a failure shows what was kept; the ""
        // default fails both checks.
        assertTrue(rates, rates.contains("\"mpu\":6") && rates.contains("Telephone"));

        // The bound matter code service refreshes the same codes.
        DbHelper.getInstance(app()).getWritableDatabase().delete("MatterCode", null, null);
        // A one-element array lets the anonymous listener set a flag that the lambda at the wait
        // can read.
        boolean[] done = {false};
        // The service is created but not bound; its method is called directly.
        SyncMatterCodeService codes = Robolectric.buildService(SyncMatterCodeService.class).create().get();
        codes.syncMatterCode(new SyncMatterCodeService.Listener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            // Left empty, so a failed refresh shows up as a timeout at the wait below.
            @Override
            public void onError(ErrorParser.ErrorMessage errorMessage) {
            }
        });
        waitFor("the code service", () -> done[0]);
        // The table was emptied above, so these three codes come from this service call alone.
        assertEquals(3, rows("SELECT DISTINCT code FROM MatterCode").size());
    }

    @Test
    public void drawerOpensRecordListsAndRowRecordsTime() throws Exception {
        assertEquals(SignedInUser.DPS_USERNAME, ((TextView) activity.findViewById(R.id.username)).getText().toString());
        // Clicking the Time title expands that section, which is what makes the private time item
        // visible.
        activity.findViewById(R.id.nav_time_title_LL).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_private_time_LL).getVisibility());
        activity.findViewById(R.id.nav_private_time_LL).performClick();
        // getNextStartedActivity removes the intent from the queue, so later checks see only newer
        // starts.
        assertEquals(PendingRecordsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A crime matter offers crime time, a private one private time, on the row's second page.
        assertEquals(View.GONE, row("CR-2001").findViewById(R.id.privateTimeLL).getVisibility());
        assertEquals(View.VISIBLE, row("CR-2001").findViewById(R.id.crimeTimeLL).getVisibility());
        // The row view is itself a ViewPager; item 1 is its second page, holding the time buttons.
        View row = row("MA-1002");
        ((ViewPager) row).setCurrentItem(1);
        row.findViewById(R.id.privateTimeLL).performClick();
        // The selected matter is set during the click, but the record screen starts later, hence
        // the wait below.
        assertEquals("MA-1002", SelectedMatter.getInstance(app()).getMatterRef());
        Intent[] started = new Intent[1];
        // The intent is saved inside the lambda because each poll removes it from the started
        // queue.
        waitFor("the record screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AddRecordActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Northgate Estates plc", started[0].getStringExtra("ClientName"));

        // The drawer's record item keeps the selected matter for the record screen.
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer item opens the record screen with whatever SelectedMatter holds, here MA-1002
        // from the row click.
        nav.getMenu().performIdentifierAction(R.id.nav_private_time, 0);
        Intent fromDrawer = shadowOf(activity).getNextStartedActivity();
        Activity record = Robolectric.buildActivity(AddRecordActivity.class, fromDrawer).setup().get();
        assertEquals("MA-1002", ((TextView) record.findViewById(R.id.matter_ref_text_view)).getText().toString());
    }

    @Test
    public void crimeTimeSettingHidesTheCrimeTimeButton() throws Exception {
        // The settings screen is built on its own, not reached through the drawer.
        Activity settings = Robolectric.buildActivity(SettingsListViewActivity.class).setup().get();
        settings.findViewById(R.id.crimeTimeView).performClick();
        Activity crimeSetting = Robolectric.buildActivity(CrimeTimeSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        crimeSetting.findViewById(R.id.hideCrimeView).performClick();
        assertTrue(((Switch) crimeSetting.findViewById(R.id.hideCrimeTimeSwitch)).isChecked());

        // Pausing and resuming the list makes it read the changed setting again when it shows its
        // rows.
        controller.pause().resume();
        assertEquals(View.GONE, row("CR-2001").findViewById(R.id.crimeTimeLL).getVisibility());
    }

    @Test
    public void searchOfThreeCharactersPagesThroughAllMatters() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing false changes the query text without submitting it; the text change alone starts
        // the search.
        search.setQuery("nor", false);
        // Every open matter whose reference, details or client has "nor", from all fee earners.
        waitFor("the search results", () -> refs().contains("MA-1004"));
        assertEquals("[MA-1002, MA-1004]", sorted(refs()).toString());
        // The batch info, asked once the empty page ends the paging, caches the found matters' rates.
        waitFor("the found matters' rates", () -> app().getSharedPreferences(
                app().getString(R.string.preference_file_rates_key), Context.MODE_PRIVATE).contains("MA-1004"));
        // Two characters are below the search threshold, so the list goes back to the four stored
        // matters.
        search.setQuery("no", false);
        waitFor("the stored list again", () -> refs().size() == 4);
    }

    @Test
    public void searchAnsweredWithoutMattersOrAfterTheUserLeftEndsQuietly() throws Exception {
        // Waiting first keeps the startup list from being mistaken for a search answer.
        waitFor("the stored matters", () -> refs().size() == 4);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // A success that carries no matters takes the searching dialog down.
        List<String> log = Host.requestLog();
        // The try-with-resources block limits the reply without matters to the one search inside
        // it.
        try (AutoCloseable noData = Host.answering("POST", "/api/Matters/GetMatters",
                req -> StubServer.Reply.json(JsonParser.parseString("{\"status\":\"Success\"}")))) {
            search.setQuery("nor", false);
            waitFor("the search's answer", () -> log.contains("finished Matters/GetMatters"));
        }
        // The latest dialog is the searching dialog, which must be closed even though no matters
        // came back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The user leaves while the server is still searching (it reads its matters under the
        // lock held here); the late page then lands on the left screen and is dropped.
        List<String> late = Host.requestLog();
        // The server reads its matters under this object's lock, so holding it here delays the
        // reply.
        JsonObject core = StubServer.start().data("core");
        synchronized (core) {
            search.setQuery("north", false);
            waitFor("the search sent", () -> late.contains("queued Matters/GetMatters"));
            // The activity is destroyed while the reply is still held back, so the page arrives
            // after the user has left.
            controller.pause().stop().destroy();
        }
        waitFor("the late answer", () -> late.contains("finished Matters/GetMatters"));
        // Unlike a normal search, no batch info request follows, which shows the late page was
        // dropped.
        assertFalse(late.toString(), late.contains("queued Batch/GetBatchData"));
    }

    /**
     * Reads every adapter position, laying each row out first, so off-screen matters are counted
     * too.
     */
    private List<String> refs() {
        RecyclerView list = activity.findViewById(R.id.list_view_matters);
        List<String> refs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            refs.add(((TextView) laidOutRow(list, i).findViewById(R.id.text_view_matter_ref)).getText().toString());
        }
        return refs;
    }

    /**
     * Copies first so the caller's list keeps its order; sort(null) uses natural string order.
     */
    private static List<String> sorted(List<String> in) {
        List<String> out = new ArrayList<>(in);
        out.sort(null);
        return out;
    }

    /**
     * Throws AssertionError through matterRow when no row shows that reference.
     */
    private View row(String ref) {
        return RecordsTesting.matterRow(activity, ref);
    }
}
