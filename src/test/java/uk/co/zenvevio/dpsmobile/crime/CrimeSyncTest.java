/*
 * Runs three crime jobs that need no screen under Robolectric, against a stub server and a
 * signed-in user: the rate download with its once-a-day guard, the upload of queued jobs after a
 * connectivity change, and the look-up sync into the content providers. Before each test, earlier
 * rate downloads are left to finish before a RateEvents collector is registered on the default
 * EventBus, so events from those downloads do not reach this test's collector. After each test the
 * collector is unregistered. download() clears the collector and then blocks until the next event
 * arrives, so each check sees the outcome of that call only.
 */
package uk.co.zenvevio.dpsmobile.crime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.testutil.Host.await;
import static uk.co.zenvevio.dpsmobile.testutil.Host.host;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.data.manager.DataSyncManager;
import uk.co.zenvevio.dpsmobile.data.providers.CrimeFeeEarnerProvider;
import uk.co.zenvevio.dpsmobile.data.providers.CrimePoliceStationProvider;
import uk.co.zenvevio.dpsmobile.data.providers.MatterCodeProvider;
import uk.co.zenvevio.dpsmobile.network.NetworkStateReceiver;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;

/** The crime jobs that run without a screen: rate download, queued uploads, look-up sync. */
@RunWith(RobolectricTestRunner.class)
public class CrimeSyncTest {

    /**
     * Set in signIn from the Robolectric application, so every helper below reads and writes that
     * application's files, preferences and providers.
     */
    private Context context;
    /**
     * Registered only between signIn and unregister; the default EventBus is process-wide, so a
     * collector left registered would keep receiving events in later tests.
     */
    private final CrimeTestSupport.RateEvents rateEvents = new CrimeTestSupport.RateEvents();

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context);
        // Runs before register so that replies still pending from an earlier test post their
        // events before this collector is listening.
        CrimeTestSupport.finishEarlierRateDownloads();
        EventBus.getDefault().register(rateEvents);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(rateEvents);
    }

    private File ratesFile() {
        // The file a successful download writes; the first test compares its parsed JSON with the
        // stub server's "crime-rates-3" data.
        return new File(context.getFilesDir(), "RatesNew/3_RatesNew.json");
    }

    private void download() throws InterruptedException {
        // Without the clear, the await below would return at once on an event left over from the
        // previous call.
        rateEvents.events.clear();
        new CrimeRateDownloadManager(context).execute("ignored");
        // Returns on the first event of any kind, whether success or up to date, so the caller
        // checks which event type arrived.
        await(() -> !rateEvents.events.isEmpty());
    }

    @Test
    public void ratesDownloadAtMostOnceADayUnlessForced() throws Exception {
        download();
        assertTrue(rateEvents.got(CrimeRateDownloadManager.RateSyncSuccessEvent.class));
        assertEquals(StubServer.start().data("crime-rates-3"),
                JsonParser.parseString(CrimeTimeUtil.textFileToString(ratesFile())));

        // The file is removed but the stored sync time is not, so the next call shows that the
        // guard rests on the sync time and not on the file being present.
        assertTrue(ratesFile().delete());
        download();
        assertTrue(rateEvents.got(CrimeRateDownloadManager.RateUpToDateEvent.class));
        assertFalse(ratesFile().exists());

        // A sync time that does not parse counts as out of date.
        context.getSharedPreferences("crime_details", Context.MODE_PRIVATE).edit().putString("RatesSyncTime", "never").commit();
        // With the unparsable time the download fetches again, so the deleted file comes back.
        download();
        assertTrue(ratesFile().exists());

        assertTrue(ratesFile().delete());
        // The download just above succeeded, so without the static flag this call would report up
        // to date and leave the file missing.
        CrimeRateDownloadManager.forceDownload = true;
        download();
        assertTrue(ratesFile().exists());
    }

    @Test
    public void queuedJobsUploadWhenTheNetworkReturns() throws Exception {
        // Only the SEND job is queued; the PENDING draft stays local, which the last assertion
        // checks on the server.
        CrimeModel queued = CrimeTestSupport.storeJob(context, CrimeTimeEnum.JobStatus.SEND.getValue(), "PS002 - Brixton", 84.5);
        CrimeModel draft = CrimeTestSupport.storeJob(context, CrimeTimeEnum.JobStatus.PENDING.getValue(), "PS001 - Charing Cross", 12.0);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real connected state can be restored after the simulated drop.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // The same broadcast is delivered for the drop and for the return; only the active network
        // the shadow reports differs between the two deliveries.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);

        // The host binds the records sync service that the receiver also asks for.
        host(SyncRecordsService.class);
        // A disconnected Wi-Fi network is reported first, so the receiver sees the network go down
        // before it comes back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        new NetworkStateReceiver().onReceive(context, change);
        shadowOf(cm).setActiveNetworkInfo(connected);
        new NetworkStateReceiver().onReceive(context, change);

        // Polls the local row until its status becomes UPLOADED; only after that is the server
        // copy read.
        await(() -> CrimeTimeDataManager.getInstance(context).getCrimeJobByJobId(queued.getCrimeJobId()).getType()
                == CrimeTimeEnum.JobStatus.UPLOADED.getValue());
        JsonObject stored = CrimeTestSupport.serverJob(queued.getCrimeJobId());
        assertEquals("PS002 - Brixton", stored.get("policeSt").getAsString());
        // 2001 is the file id that crimeMatter gives every stored job, and "10:00" and 84.5 are
        // the arrival time and total given to the queued job.
        assertEquals(2001, stored.get("fileId").getAsInt());
        assertEquals("10:00", stored.get("arrTime").getAsString());
        assertEquals(84.5, stored.get("totVal").getAsDouble(), 0.001);
        assertEquals(null, CrimeTestSupport.serverJob(draft.getCrimeJobId()));
    }

    @Test
    public void lookUpsSyncForAUserWithTheCrimeMatterCode() throws Exception {
        // All three tables are emptied so the counts awaited below can only reach the server sizes
        // through the sync.
        context.getContentResolver().delete(CrimePoliceStationProvider.CONTENT_URI, null, null);
        context.getContentResolver().delete(CrimeFeeEarnerProvider.CONTENT_URI, null, null);
        context.getContentResolver().delete(MatterCodeProvider.CONTENT_URI, null, null);
        DataSyncManager.getInstance(context).syncAll();
        // Police stations come from the server's "crime" data and fee earners from its "core"
        // data; both tables must be full before the rows are read.
        await(() -> count(CrimePoliceStationProvider.CONTENT_URI) == CrimeTestSupport.serverArray("crime", "policeStations").size()
                && count(CrimeFeeEarnerProvider.CONTENT_URI) == CrimeTestSupport.serverArray("core", "feeEarners").size());
        // The matter code table was emptied above, so this result depends on what the sync stored.
        assertTrue(CrimeTimeUtil.isCrimeMatter(context));
        try (Cursor c = context.getContentResolver().query(CrimeFeeEarnerProvider.CONTENT_URI, null, null, null, null)) {
            assertNotNull(c);
            // Reads only the first row; the expected fee earner is JSMITH, the same name storeJob
            // puts on crime jobs.
            c.moveToFirst();
            assertEquals("JSMITH", c.getString(c.getColumnIndex("userId")));
            assertEquals(180.0, c.getDouble(c.getColumnIndex("userRate")), 0.001);
        }
    }

    private int count(android.net.Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor counts as zero rows, so the await keeps polling instead of failing.
            return c == null ? 0 : c.getCount();
        }
    }
}
