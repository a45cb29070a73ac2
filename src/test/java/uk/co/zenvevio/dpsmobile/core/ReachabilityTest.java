/*
 * Robolectric tests of how the app decides whether it may go online. Reachability reports the
 * connection type, whether the device is online, and whether the settings allow the current kind
 * of connection; NetworkStateReceiver keeps a static offline flag. Setup signs a user in and drops
 * the FileUploadManager and DictationJobDataManager singletons, first unregistering the old upload
 * manager from the default EventBus, so that each test gets fresh instances. The connect helper
 * fakes the active network through the ConnectivityManager shadow.
 */
package uk.co.zenvevio.dpsmobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.FileUploadManager;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.network.NetworkStateReceiver;
import uk.co.zenvevio.dpsmobile.settings.GeneralSettingsActivity;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.userinfo.User;

/** Reachability: the device's connection, and the app settings' say on which kinds it may use. */
@RunWith(RobolectricTestRunner.class)
public class ReachabilityTest {

    private Application app;
    /**
     * The signed-in user whose id and environment name mark the stored dictation job as belonging
     * to this user.
     */
    private User user;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = SignedInUser.signIn(app);
        // An upload manager from an earlier test may still be registered on the process-wide
        // EventBus, and left there it would go on receiving this test's events.
        Object uploads = ReflectionHelpers.getStaticField(FileUploadManager.class, "instance");
        if (uploads != null && EventBus.getDefault().isRegistered(uploads)) {
            EventBus.getDefault().unregister(uploads);
        }
        ReflectionHelpers.setStaticField(FileUploadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DictationJobDataManager.class, "instance", null);
    }

    @Test
    public void withWiFiUseSwitchedOffADictationUploadWaitsOnWiFi() throws Exception {
        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        // The click switches Wi-Fi use off, and the device is then put on Wi-Fi, the one kind of
        // connection now disallowed.
        settings.findViewById(R.id.wifiView).performClick();
        connect(ConnectivityManager.TYPE_WIFI);

        ContentValues job = new ContentValues();
        job.put("_id", "job-1");
        job.put("name", "Letter to client");
        job.put("jobStage", 3);
        job.put("jobStageSuccessful", 1);
        // isWaiting starts at 0, so the loop below can see the upload set it to waiting.
        job.put("isWaiting", 0);
        job.put("userId", user.getAzureUserId());
        job.put("userEnvironment", user.getEnvironmentInfo().getName());
        // Stored through the content provider under this user's id and environment, so that the
        // data manager returns it for this user.
        app.getContentResolver().insert(DictationJobContract.getInstance().CONTENT_URI, job);

        FileUploadManager.getInstance(app).uploadFile("job-1");
        // The upload runs off the test thread, so the job is polled every 20 ms for up to 10
        // seconds, and the assertion fails the test once that deadline has passed.
        long end = System.currentTimeMillis() + 10000;
        while (!DictationJobDataManager.getInstance(app).getJobFor("job-1").isWaiting()) {
            assertTrue("the upload waits", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }

        // Connection type and isReachable ignore the setting: Wi-Fi is reported and the device
        // counts as online even though the upload waited.
        assertEquals(Reachability.ConnectionType.WIFI, Reachability.getConnectionType(app));
        assertTrue("the device itself is online", Reachability.isReachable(app));
        // On mobile data, isConnectible is true, so the setting blocks only Wi-Fi.
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(Reachability.ConnectionType.MOBILE, Reachability.getConnectionType(app));
        assertTrue("mobile data is still allowed", Reachability.isConnectible(app));
    }

    @Test
    public void withNoConnectionNothingIsConnectibleAndTheReceiverGoesOffline() {
        // offline is static and shared by all tests, so it is cleared first and reset at the end.
        NetworkStateReceiver.offline = false;
        // A null active network is the no-connection case.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Reachability.ConnectionType.NO_CONNECTION, Reachability.getConnectionType(app));
        assertFalse(Reachability.isConnectible(app));

        // The receiver is called directly with a connectivity broadcast that marks no
        // connectivity.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        new NetworkStateReceiver().onReceive(app, change);
        assertTrue(NetworkStateReceiver.offline);
        NetworkStateReceiver.offline = false;
    }

    /**
     * Builds a connected NetworkInfo of the given ConnectivityManager type, with subtype 0, marked
     * available, and makes it the active network.
     */
    private void connect(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }
}
