package uk.co.zenvevio.dpsmobile.testutil;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;

/** The host's part that the areas' tests share: waiting for replies, started activities and services, bound services, laying out lists. */
public final class Host {

    private Host() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run (Volley and Retrofit replies and MSAL answers arrive there) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper run until the condition holds (Volley, Retrofit and worker threads reply meanwhile). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the app starts an activity of that class and returns its intent. */
    public static Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor("a start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start a service of that class and runs it as the host does. */
    public static <T extends Service> T runStartedService(Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor("a start of " + type.getSimpleName(), () -> {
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

    /** Lays the list out on a phone-sized screen, which the host does only when asked, and returns it. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The row view at that position, once the list is laid out. */
    public static View laidOutRow(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Makes the app's bindService calls for that service reach a real one, as the host does. */
    public static <T extends Service> T host(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), type), service.onBind(intent));
        return service;
    }

    /**
     * The app's Volley requests from now on, as "queued PATH" when sent and "finished PATH" once
     * the answer has been handed to the app (PATH follows the API's "/api/").
     */
    public static List<String> requestLog() {
        List<String> log = new CopyOnWriteArrayList<>();
        RequestQueue queue = ReflectionHelpers.getField(RequestQueueManager.getInstance(app()), "requestQueue");
        queue.addRequestEventListener((request, event) -> {
            String path = request.getUrl().substring(request.getUrl().indexOf("/api/") + 5);
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) log.add("queued " + path);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) log.add("finished " + path);
        });
        return log;
    }

    /** Has the replacement server answer that endpoint with the handler until the handle is closed. */
    public static AutoCloseable answering(String method, String path, StubServer.Handler handler) {
        // The server takes the first route that matches, so this one goes before the area's own.
        List<Object[]> routes = ReflectionHelpers.getField(StubServer.start(), "routes");
        Object[] route = {method, path, handler};
        routes.add(0, route);
        return () -> routes.remove(route);
    }
}
