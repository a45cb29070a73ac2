/*
 * Gives the start tests a shared setup. fresh() clears the app singletons and the database helper
 * that an earlier test left behind. open() waits for the app to launch an activity and builds it
 * from that launch intent, and click() taps a view. fresh() has to run before a test starts the
 * app, or the app reuses the earlier test's context, user and offline flag.
 */
package uk.co.zenvevio.dpsmobile.start;

import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import uk.co.zenvevio.dpsmobile.applock.AppLockManager;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.dictation.DictationUserInfoManager;
import uk.co.zenvevio.dpsmobile.helper.BackgroundDetector;
import uk.co.zenvevio.dpsmobile.helper.ConfigHelper;
import uk.co.zenvevio.dpsmobile.network.NetworkStateReceiver;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SyncManager;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequestManager;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.version.ServerApiVersionChecker;

/** What the start tests share: a fresh app, waiting for replies, the host's part for activities and services. */
final class StartTesting {

    private StartTesting() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the singletons an earlier test left behind (they keep that test's context and user). */
    static void fresh() {
        Object requests = ReflectionHelpers.getStaticField(WebAPIRequestManager.class, "instance");
        // An old request manager still registered on the default EventBus would keep getting the
        // next test's events, so it is unregistered before its field is cleared.
        if (requests != null && EventBus.getDefault().isRegistered(requests)) EventBus.getDefault().unregister(requests);
        for (Class<?> c : new Class<?>[]{UserInfoManager.class, AppSettingsManager.class, WebAPIRequestManager.class,
                RequestQueueManager.class, ConfigHelper.class, ServerApiVersionChecker.class, SyncManager.class,
                AppLockManager.class, BackgroundDetector.class, DictationUserInfoManager.class}) {
            // Every listed class needs a static field named instance, or ReflectionHelpers throws.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        DbHelper db = ReflectionHelpers.getStaticField(DbHelper.class, "sInstance");
        // The helper is closed before sInstance is cleared, so the earlier test's database
        // connection is released.
        if (db != null) db.close();
        ReflectionHelpers.setStaticField(DbHelper.class, "sInstance", null);
        NetworkStateReceiver.offline = false;
    }

    /** Waits for the app to start that activity and runs it as the host does. */
    static <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible, using the intent
        // the app itself sent, extras included.
        ActivityController<T> controller = Robolectric.buildActivity(type, started(type)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling runs whatever the click posted to the main looper before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
