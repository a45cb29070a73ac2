/*
 * Robolectric tests of the passcode lock and its settings screens; every test begins from a reset,
 * signed-in app set up in signIn. Screens are driven through StartTesting's click and open
 * helpers, and digits are entered with type, which clicks keypad buttons found by resource name.
 * The foreground helper replaces the ActivityManager's process list so the app appears to leave
 * the front and come back. Results are checked against the AppLockManager and UserInfoManager
 * singletons.
 */
package uk.co.zenvevio.dpsmobile.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.app;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.click;
import static uk.co.zenvevio.dpsmobile.start.StartTesting.open;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.applock.AppLockManager;
import uk.co.zenvevio.dpsmobile.settings.PasscodeSettingActivity;
import uk.co.zenvevio.dpsmobile.settings.SettingsListViewActivity;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.passcode.PasscodeActivity;

/** The app lock after the app has been left, and the passcode settings. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * JUnit runs this before each test; StartTesting.fresh is called before SignedInUser.signIn,
     * so the sign-in lands in a reset app.
     */
    @Before
    public void signIn() throws Exception {
        StartTesting.fresh();
        SignedInUser.signIn(app());
    }

    @Test
    public void leftAppAsksForThePasscodeUntilItIsRight() throws Exception {
        ActivityController<SettingsListViewActivity> settings = Robolectric.buildActivity(SettingsListViewActivity.class).setup();
        // The lock flag is cleared before the switch to the background, so a lock screen after the
        // return depends on the pause, stop, restart and resume cycle below.
        AppLockManager.getInstance(app()).setLockScreen(false);
        // The host's part: another app comes to the front, then the user returns.
        foreground(false);
        // The process importance is set to background before pause and stop, and to foreground
        // before restart and resume. Anything the lifecycle callbacks read from the
        // ActivityManager then matches the moment of each switch.
        settings.pause().stop();
        foreground(true);
        settings.restart().resume();

        // The lock screen is taken as the activity started after the return, and it first asks for
        // the passcode.
        Activity lock = open(PasscodeActivity.class).get();
        TextView details = lock.findViewById(R.id.text_view_details);
        assertEquals(lock.getString(R.string.enter_passcode), details.getText().toString());
        // A wrong code only changes the message to invalid_passcode and leaves the screen open.
        // The right code finishes it and clears shouldShowLockScreen.
        type(lock, "0000");
        assertEquals(lock.getString(R.string.invalid_passcode), details.getText().toString());
        assertFalse(lock.isFinishing());
        type(lock, SignedInUser.PASSCODE);
        assertTrue(lock.isFinishing());
        assertFalse(AppLockManager.getInstance(app()).shouldShowLockScreen());
    }

    @Test
    public void passcodeIsChangedFromTheSettings() throws Exception {
        // The path goes from the settings list to the security row, then the passcode settings and
        // its update row, and ends on the passcode screen in change mode.
        Activity settings = Robolectric.buildActivity(SettingsListViewActivity.class).setup().get();
        click(settings, R.id.securityView);
        Activity security = open(PasscodeSettingActivity.class).get();
        click(security, R.id.passcode_update_view);
        Activity change = open(PasscodeActivity.class).get();
        // The change flow takes the current passcode, then the new one twice. The new value is
        // read back from the stored user after the toast and finish.
        type(change, SignedInUser.PASSCODE);
        type(change, "5678");
        type(change, "5678");
        assertEquals(change.getString(R.string.passcode_success_message), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals("5678", UserInfoManager.getInstance(app()).getUser().getPasscode().getPasscodeStr());
    }

    @Test
    public void lockIsSwitchedOffAndOn() throws Exception {
        Activity security = Robolectric.buildActivity(PasscodeSettingActivity.class).setup().get();
        Switch enabled = security.findViewById(R.id.passcode_enable_switch);
        // The signed-in user starts with the passcode enabled, so the switch starts checked.
        assertTrue(enabled.isChecked());
        // Each tap on the row toggles the stored passcode. While the passcode is off, a set lock
        // flag still gives no lock screen.
        click(security, R.id.passcode_enable_view);
        assertFalse(UserInfoManager.getInstance(app()).getUser().getPasscode().isEnabled());
        AppLockManager.getInstance(app()).setLockScreen(true);
        assertFalse(AppLockManager.getInstance(app()).shouldShowLockScreen());
        // Turning the passcode back on keeps the same stored code, and the lock flag set while it
        // was off now shows the lock screen.
        click(security, R.id.passcode_enable_view);
        assertTrue(UserInfoManager.getInstance(app()).getUser().getPasscode().isEnabled());
        assertEquals(SignedInUser.PASSCODE, UserInfoManager.getInstance(app()).getUser().getPasscode().getPasscodeStr());
        assertTrue(AppLockManager.getInstance(app()).shouldShowLockScreen());
    }

    /**
     * Clicks one keypad button per character, each found by the name "button_" plus the digit;
     * "0000" clicks button_0 four times. An empty argument splits into one empty piece and looks
     * up "button_".
     */
    private static void type(Activity passcode, String digits) {
        for (String digit : digits.split("")) {
            click(passcode, passcode.getResources().getIdentifier("button_" + digit, "id", passcode.getPackageName()));
        }
    }

    /**
     * Replaces the shadow's process list with one entry for this package, at foreground or
     * background importance. Code that reads the running processes then sees the app as in front
     * or not.
     */
    private static void foreground(boolean inFront) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app().getPackageName();
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }
}
