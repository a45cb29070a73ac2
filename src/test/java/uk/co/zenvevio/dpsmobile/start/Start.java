package uk.co.zenvevio.dpsmobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start: runs the app in its host, Robolectric, with the replacement server running. The host
 * creates the Application named in the manifest; this starts the manifest's launcher activity and
 * prints what its first screen shows. Run it with
 * {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts the replacement server and the launcher activity, as the device's launcher does. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        StubServer.start();
        android.app.Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The texts of the shown views of the activity's window, in layout order. */
    static List<String> screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("First screen: " + activity.getClass().getName());
        for (String text : screen(activity)) System.out.println("  " + text);
    }
}
