/*
 * Robolectric tests of the path from launch through sign-in, the initial sync and passcode set-up,
 * plus the environment picker and a returning user. Start.launch starts the server and the
 * manifest's launcher activity. Each next screen is fetched with open or checked with started, and
 * results are read from UserInfoManager's stored user and from the local database through count
 * and column. The @Before here only resets the app, so each test signs in through the screens or
 * calls SignedInUser.signIn itself.
 */
package uk.co.zenvevio.dpsmobile.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.app;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.click;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.open;
import static uk.co.zenvevio.dpsmobile.testutil.Host.host;
import static uk.co.zenvevio.dpsmobile.testutil.Host.runStartedService;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.services.SyncMatterService;
import uk.co.zenvevio.dpsmobile.services.SyncOfflineDataService;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;
import uk.co.zenvevio.dpsmobile.v2.passcode.PasscodeActivity;
import uk.co.zenvevio.dpsmobile.v2.sync.InitialSyncActivity;

/** From the launcher through sign-in, the first sync and the passcode set-up to the matter list. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void fresh() {
        StartTesting.fresh();
    }

    @Test
    public void signInSyncsAndSetsUpThePasscode() throws Exception {
        Activity welcome = Start.launch().get();
        click(welcome, R.id.btnContinue);

        // Sign-in: the stand-in's token, IsAuthorized and GetUserInfo give the stored user.
        Activity sync = open(InitialSyncActivity.class).get();
        // Each field of the stored user is checked against the server's sign-in data, including
        // the base API URL under localhost and the tenant id carried in the token.
        User user = UserInfoManager.getInstance(app()).getUser();
        assertEquals("jane.smith@firm.example", user.getUsername());
        assertEquals("JSMITH", user.getDpsUsername());
        assertEquals("A", user.getDpsUserGrade());
        assertEquals("Test", user.getEnvironmentInfo().getName());
        assertEquals("https://localhost/api/", user.getWebAPIBaseURL());
        assertEquals("firm-tenant-0001", user.getTokenInfo().getTid());

        // Initial sync: activities and the user's recent open matters are stored.
        host(SyncOfflineDataService.class);
        click(sync, R.id.btn_continue);
        runStartedService(SyncMatterService.class);
        Activity passcode = open(PasscodeActivity.class).get();
        // Eight activities and four matters are expected, ordered by sort_order with CR-2001
        // first, and MA-1003 stores rate type C.
        assertEquals(8, count("select * from activities"));
        assertEquals(List.of("CR-2001", "MA-1001", "MA-1002", "MA-1003"), column("select _id from matters order by sort_order"));
        assertEquals(List.of("C"), column("select rate_type from matters where _id = 'MA-1003'"));

        // Passcode set-up: the same four digits twice, then the matter list.
        for (String digit : "12341234".split("")) {
            click(passcode, passcode.getResources().getIdentifier("button_" + digit, "id", passcode.getPackageName()));
        }
        started(MatterListActivity.class);
        User loggedIn = UserInfoManager.getInstance(app()).getUser();
        assertEquals("1234", loggedIn.getPasscode().getPasscodeStr());
        assertTrue(loggedIn.isLoggedIn());
        // With no hidden module, crime time is stored as TRUE.
        assertEquals(Boolean.TRUE, loggedIn.getCrimeTimeEnabled());
    }

    @Test
    public void hiddenCrimeModuleKeepsPrivateTimeOn() throws Exception {
        // The user's JSON from ErrorsTest is edited under the core data's lock, and the hidden
        // list is reset to an empty array in finally.
        JsonObject jane = ErrorsTest.user(SignedInUser.USERNAME);
        synchronized (StubServer.start().data("core")) {
            // A later entry for a module the app does not know hides nothing more.
            jane.add("hiddenModule", JsonParser.parseString("[\"Crime\", \"Dictation\"]"));
        }
        try {
            SignedInUser.signIn(app());
            Activity sync = Robolectric.buildActivity(InitialSyncActivity.class).setup().get();
            host(SyncOfflineDataService.class);
            click(sync, R.id.btn_continue);
            runStartedService(SyncMatterService.class);
            started(PasscodeActivity.class);
        } finally {
            synchronized (StubServer.start().data("core")) {
                jane.add("hiddenModule", new JsonArray());
            }
        }
        // As read back by the next process.
        ReflectionHelpers.setStaticField(UserInfoManager.class, "instance", null);
        User stored = UserInfoManager.getInstance(app()).getUser();
        assertTrue(stored.getPrivateTimeEnabled());
        assertEquals(Boolean.FALSE, stored.getCrimeTimeEnabled());
    }

    @Test
    public void longPressPicksAnEnvironment() throws Exception {
        Activity welcome = Start.launch().get();
        // A long press on continue opens an environment list whose item 1 is "UAT". Picking it
        // starts the initial sync with that environment stored.
        welcome.findViewById(R.id.btnContinue).performLongClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = picker.getListView();
        assertEquals("UAT", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        started(InitialSyncActivity.class);
        assertEquals("UAT", UserInfoManager.getInstance(app()).getUser().getEnvironmentInfo().getName());
    }

    @Test
    public void returningUserGoesStraightToTheMatterList() throws Exception {
        // With a user already stored, launching skips welcome and sign-in and lands on the matter
        // list.
        SignedInUser.signIn(app());
        Start.launch();
        started(MatterListActivity.class);
    }

    /**
     * Returns the number of rows the query yields, and try-with-resources closes the cursor.
     */
    private static int count(String sql) {
        try (Cursor c = DbHelper.getInstance(app()).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /**
     * Collects the first column of every row in query order. An empty result gives an empty list.
     */
    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor c = DbHelper.getInstance(app()).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }
}
