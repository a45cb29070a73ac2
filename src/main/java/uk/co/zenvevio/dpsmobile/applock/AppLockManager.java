package uk.co.zenvevio.dpsmobile.applock;

import android.content.Context;

import uk.co.zenvevio.dpsmobile.helper.BackgroundDetector;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Decides when the passcode screen must be shown: once the app has been left (sent to the
 * background, or a new process started after it was last used) until the passcode is entered.
 */
public class AppLockManager {

    private static AppLockManager instance;
    private final Context context;
    private boolean lockScreen;

    /**
     * A process that starts after the app was left before begins locked.
     */
    private AppLockManager(Context context) {
        this.context = context;
        lockScreen = UserInfoManager.getInstance(context).getLastActiveTime() != 0;
    }

    /**
     * Keeps only the application context, so the singleton never holds an activity.
     */
    public static synchronized AppLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setLockScreen(boolean lockScreen) {
        this.lockScreen = lockScreen;
    }

    public boolean isLockScreen() {
        return lockScreen;
    }

    /**
     * Called when a screen stops. When no screen of the app is in the foreground any more, the
     * app has been left: the time is stored and the app locks.
     */
    public void onScreenStopped() {
        if (!BackgroundDetector.getInstance(context).isAppOnForeground()) {
            UserInfoManager.getInstance(context).saveLastActiveTime();
            lockScreen = true;
        }
    }

    /**
     * The passcode screen is due when the app is locked and a logged-in user has switched the
     * passcode on.
     */
    public boolean shouldShowLockScreen() {
        if (!lockScreen) {
            return false;
        }
        User user = UserInfoManager.getInstance(context).getUser();
        return user != null && user.getTokenInfo() != null && user.isLoggedIn() && user.getPasscode().isEnabled();
    }
}
