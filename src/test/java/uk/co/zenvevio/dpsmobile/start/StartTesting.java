package uk.co.zenvevio.dpsmobile.start;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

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
        if (requests != null && EventBus.getDefault().isRegistered(requests)) EventBus.getDefault().unregister(requests);
        for (Class<?> c : new Class<?>[]{UserInfoManager.class, AppSettingsManager.class, WebAPIRequestManager.class,
                RequestQueueManager.class, ConfigHelper.class, ServerApiVersionChecker.class, SyncManager.class,
                AppLockManager.class, BackgroundDetector.class, DictationUserInfoManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        DbHelper db = ReflectionHelpers.getStaticField(DbHelper.class, "sInstance");
        if (db != null) db.close();
        ReflectionHelpers.setStaticField(DbHelper.class, "sInstance", null);
        NetworkStateReceiver.offline = false;
    }

    /** Lets the main looper run (Volley replies and MSAL answers arrive there) until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the app starts an activity of that class and returns its intent. */
    static Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await("a start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start that activity and runs it as the host does. */
    static <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type, started(type)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Waits for the app to start a service of that class and runs it as the host does. */
    static <T extends Service> T runStartedService(Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await("a start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildService(type, found[0]).create().startCommand(0, 0).get();
    }

    /** Makes the app's bindService calls for that service reach a real one, as the host does. */
    static <T extends Service> T host(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), type), service.onBind(intent));
        return service;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
