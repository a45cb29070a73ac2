/*
 * Robolectric tests of what the app does against the server without user input: version alerts,
 * resending pending records on reconnect, and token refresh. Every test starts signed in. Server
 * answers come from StubServer's "core" JSON, which tests edit under its lock and restore in
 * finally, so later tests see the usual values. Asynchronous results are awaited with
 * Host.waitFor, while activity starts, broadcasts and network state go through Robolectric
 * shadows.
 */
package uk.co.zenvevio.dpsmobile.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.app;
import static uk.co.zenvevio.dpsmobile.testutil.Host.host;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.helper.SystemAlertDialogActivity;
import uk.co.zenvevio.dpsmobile.network.NetworkStateReceiver;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequestManager;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;
import uk.co.zenvevio.dpsmobile.version.GooglePlayStoreAppVersionChecker;
import uk.co.zenvevio.dpsmobile.version.ServerApiVersionChecker;

/** What the app checks and re-does against the server on its own: versions, reconnecting, the token. */
@RunWith(RobolectricTestRunner.class)
public class ServerChecksTest {

    @Before
    public void signIn() throws Exception {
        StartTesting.fresh();
        SignedInUser.signIn(app());
    }

    @Test
    public void oldServerApiAndNewerStoreVersionRaiseAlerts() throws Exception {
        JsonObject core = StubServer.start().data("core");
        // Edits hold the data object's lock. The finally block puts back 2.1.0 and 5.4 even when
        // an assertion fails.
        synchronized (core) {
            // 1.9.5 is below the usual 2.1.0 and 5.5 is above the usual 5.4, so each check is
            // expected to raise its own alert.
            core.addProperty("mobileApiVersion", "1.9.5");
            core.addProperty("storeVersion", "5.5");
        }
        try {
            Robolectric.buildActivity(MatterListActivity.class).setup();
            List<Integer> types = new ArrayList<>();
            // Each poll drains every started activity and keeps the type extra only from alert
            // dialogs, using 0 when the extra is missing. The wait ends at two alerts, in either
            // order.
            waitFor("both alerts", () -> {
                Intent intent;
                while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (intent.getComponent().getClassName().equals(SystemAlertDialogActivity.class.getName())) {
                        types.add(intent.getIntExtra(SystemAlertDialogActivity.TYPE_TAG, 0));
                    }
                }
                return types.size() == 2;
            });
            assertTrue(types.contains(SystemAlertDialogActivity.type.API_VERSION_CHECK));
            assertTrue(types.contains(SystemAlertDialogActivity.type.PLAY_STORE_VERSION_CHECK));
        } finally {
            synchronized (core) {
                core.addProperty("mobileApiVersion", "2.1.0");
                core.addProperty("storeVersion", "5.4");
            }
        }
    }

    @Test
    public void storeVersionThatIsNoDecimalNumberIsIgnored() throws Exception {
        JsonObject core = StubServer.start().data("core");
        synchronized (core) {
            // "5.5.1" has two dots, so it is no decimal number and must start no alert.
            core.addProperty("storeVersion", "5.5.1");
        }
        try {
            // get waits up to 20 seconds for the check to finish. Idling the main looper then
            // delivers anything it posted before the assertion that nothing was started.
            new GooglePlayStoreAppVersionChecker(app()).execute().get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app()).getNextStartedActivity());
        } finally {
            synchronized (core) {
                core.addProperty("storeVersion", "5.4");
            }
        }
    }

    @Test
    public void reconnectingSendsPendingRecords() throws Exception {
        String id = SettingsTest.pendingTimeRecord();
        // SyncRecordsService is hosted so that it can run when the reconnect starts it.
        host(SyncRecordsService.class);
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so that the same object can be restored after the drop.
        NetworkInfo connected = network.getActiveNetworkInfo();
        // The host's part: the connection drops and comes back, and the system says so.
        shadowOf(network).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Idling delivers the no-connectivity broadcast, after which the receiver's static offline
        // flag must be set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkStateReceiver.offline);
        shadowOf(network).setActiveNetworkInfo(connected);
        // The reconnect broadcast is not idled by hand. waitFor polls until the record's pending
        // column reads "0", meaning it was sent.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
        waitFor("the record to be sent", () -> "0".equals(SettingsTest.value("select pending from time_records where _id = ?", id)));
        assertFalse(NetworkStateReceiver.offline);
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheRequest() throws Exception {
        User user = UserInfoManager.getInstance(app()).getUser();
        TokenInfo old = user.getTokenInfo();
        long now = System.currentTimeMillis();
        // The token was issued 7200000 ms (two hours) before now and expired 3600000 ms (one hour)
        // before now. An "x" is appended to the token string so the refreshed token can be told
        // apart from it.
        UserInfoManager.getInstance(app()).save(user.newUserWithTokenInfo(new TokenInfo(new Date(now - 7200000), new Date(now - 3600000),
                old.getToken() + "x", old.getResource(), old.getScope(), old.getGraphResource()), true));

        // The version check serves as an authenticated request that has to renew the expired token
        // first. The wait ends once the stored token is no longer expired.
        ServerApiVersionChecker.getInstance(app()).checkServerApiVersion();
        waitFor("a new token", () -> !UserInfoManager.getInstance(app()).getUser().getTokenInfo().isExpired());
        TokenInfo renewed = UserInfoManager.getInstance(app()).getUser().getTokenInfo();
        assertNotEquals(old.getToken() + "x", renewed.getToken());
        assertEquals(old.getScope(), renewed.getScope());
        assertTrue(renewed.getExpiredTime().getTime() > now);
    }

    @Test
    public void failedRefreshLetsLaterRequestsTryAgain() throws Exception {
        User user = UserInfoManager.getInstance(app()).getUser();
        TokenInfo old = user.getTokenInfo();
        long now = System.currentTimeMillis();
        TokenInfo expired = new TokenInfo(new Date(now - 7200000), new Date(now - 3600000), old.getToken(),
                old.getResource(), old.getScope(), old.getGraphResource());
        // The last User argument, the Azure user id, is set to "no-such-account", for which the
        // refresh is expected to fail.
        UserInfoManager.getInstance(app()).save(new User(user.getUsername(), user.getEnvironmentInfo(), expired, true,
                user.getDpsUsername(), user.getDpsUserGrade(), user.getPasscode(), "no-such-account"));
        // A one-element array lets the anonymous runnable count its runs, because locals it
        // captures must be effectively final.
        int[] runs = {0};
        WebAPIRunnable counted = new WebAPIRunnable() {
            @Override
            public void run() {
                runs[0]++;
            }

            @Override
            public int compareTo(Object o) {
                return 0;
            }
        };
        new WebAPIRequest(app(), counted).start();
        WebAPIRequestManager requests = WebAPIRequestManager.getInstance(app());
        // The manager's private running flag is read by reflection. Once it turns false, the
        // failed refresh has ended, and the runnable must not have run.
        waitFor("the refresh to fail", () -> !(Boolean) ReflectionHelpers.getField(requests, "running"));
        assertEquals(0, runs[0]);

        // With the real id saved again, a second request has to bring the counter to 2. The failed
        // refresh therefore must not keep the first request from running later.
        UserInfoManager.getInstance(app()).save(new User(user.getUsername(), user.getEnvironmentInfo(), expired, true,
                user.getDpsUsername(), user.getDpsUserGrade(), user.getPasscode(), user.getAzureUserId()));
        new WebAPIRequest(app(), counted).start();
        waitFor("both requests", () -> runs[0] == 2);
    }
}
