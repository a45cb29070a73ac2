/*
 * Robolectric tests of the app lock on the passcode settings screen. Each test signs a user in and
 * opens that screen. leaveAndComeBack fakes sending the app to the background by marking its
 * process as cached while the screen pauses and stops, then marks it foreground before the screen
 * restarts. The tests then check whether the passcode screen was started and what AppLockManager's
 * lock flag holds. The @After method clears that flag on the shared manager, so no test begins
 * locked.
 */
package uk.co.zenvevio.dpsmobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.applock.AppLockManager;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.settings.PasscodeSettingActivity;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.passcode.PasscodeActivity;

/** The app lock that BaseActivity carries: leaving the app and coming back asks for the passcode. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test needs a signed-in user with passcode settings, which the lock and the
        // settings screen read.
        SignedInUser.signIn(app);
    }

    @After
    public void unlock() {
        // AppLockManager is a singleton that outlives each test, so its flag has to be reset here.
        AppLockManager.getInstance(app).setLockScreen(false);
    }

    @Test
    public void comingBackAfterLeavingAsksForThePasscodeUntilItIsEntered() {
        ActivityController<PasscodeSettingActivity> screen = Robolectric.buildActivity(PasscodeSettingActivity.class).setup();
        // A screen that has only just opened starts nothing, since the app was never left.
        assertNull("no lock while the app is in use", shadowOf(screen.get()).getNextStartedActivity());

        leaveAndComeBack(screen);
        Intent lock = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull("the passcode screen opens", lock);
        assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());
        // Without the PASS_CODE_MODE extra, the passcode screen only checks the passcode and does
        // not set a new one.
        assertFalse("it only authorizes", lock.hasExtra(Constants.PASS_CODE_MODE));
        // Leaving the app records a last active time.
        assertTrue(UserInfoManager.getInstance(app).getLastActiveTime() > 0);

        ActivityController<PasscodeActivity> passcode = Robolectric.buildActivity(PasscodeActivity.class, lock).setup();
        // Pressing 1, 2, 3 and 4 is taken as the correct passcode, as the assertion after the idle
        // shows.
        for (int id : new int[]{R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4}) {
            passcode.get().findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the right passcode closes the lock", passcode.get().isFinishing());

        // After unlocking, another pause and resume without leaving the app must not lock again.
        screen.pause().resume();
        assertNull("unlocked: no second passcode screen", shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void aSwitchedOffPasscodeDoesNotLock() {
        ActivityController<PasscodeSettingActivity> screen = Robolectric.buildActivity(PasscodeSettingActivity.class).setup();
        // Tapping the enable row switches the passcode off, which the next line confirms.
        screen.get().findViewById(R.id.passcode_enable_view).performClick();
        assertFalse(UserInfoManager.getInstance(app).getUser().getPasscode().isEnabled());

        leaveAndComeBack(screen);
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // Even with the passcode off, leaving still sets the lock flag; it just shows no screen.
        assertTrue("the app still counts as left", AppLockManager.getInstance(app).isLockScreen());
    }

    @Test
    public void movingBetweenTheAppsScreensDoesNotLock() {
        ActivityController<PasscodeSettingActivity> screen = Robolectric.buildActivity(PasscodeSettingActivity.class).setup();
        // No cached process importance is set here, so a stop and restart counts as moving within
        // the app and sets no lock.
        screen.pause().stop().restart().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertFalse(AppLockManager.getInstance(app).isLockScreen());
    }

    /** The app goes to the background (another app in front), then the user returns to the screen. */
    private void leaveAndComeBack(ActivityController<?> screen) {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // The cached importance is in place during pause and stop, so the lock logic sees the app
        // as gone to the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        screen.pause().stop();
        // The importance is set to foreground before restart and resume, so the return is seen
        // with the app in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        screen.restart().resume();
    }
}
