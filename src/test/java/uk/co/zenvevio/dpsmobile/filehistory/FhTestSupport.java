package uk.co.zenvevio.dpsmobile.filehistory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.testutil.Host.await;
import static uk.co.zenvevio.dpsmobile.testutil.Host.runStartedService;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.manager.DataSyncManager;
import uk.co.zenvevio.dpsmobile.data.manager.MatterManager;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.WebAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.services.SyncMatterService;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.testutil.Host;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.contact.data.ContactDataManager;
import uk.co.zenvevio.dpsmobile.v2.contact.utils.GraphAPIRequestManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.data.FHDataManager;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;
import uk.co.zenvevio.dpsmobile.v2.token.AcquireGraphTokenActivity;
import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/**
 * Shared steps of the file-history and contacts tests: a fresh signed-in user with a selected
 * matter, waiting for replies, the download host's part, and the server's data.
 */
public final class FhTestSupport {

    private static final Set<Long> DONE = new HashSet<>();

    private FhTestSupport() {
    }

    /**
     * Forgets what an earlier test left in static fields (singletons keep that test's context and
     * database), signs Jane Smith in, starts the app from the launcher, lets the matter refresh
     * run, and taps the given option of the matter's row in the matter list (e.g. R.id.fileHis).
     * Returns the screen that tap starts.
     */
    public static <T extends Activity> ActivityController<T> openFromMatterList(Class<T> screen, String matterRef, int option) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Object graph = field("uk.co.zenvevio.dpsmobile.v2.contact.utils.GraphAPIRequestManager", "instance");
        if (graph != null && EventBus.getDefault().isRegistered(graph)) EventBus.getDefault().unregister(graph);
        DbHelper.getInstance(app).close();
        for (Class<?> type : new Class<?>[]{DbHelper.class, SelectedMatter.class, DataSyncManager.class, MatterManager.class,
                RequestQueueManager.class, UserInfoManager.class, AppSettingsManager.class, FHDataManager.class,
                ContactDataManager.class, GraphAPIRequestManager.class, AcquireGraphTokenActivity.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) ReflectionHelpers.setStaticField(type, f.getName(), null);
            }
        }
        ReflectionHelpers.setStaticField(WebAPIV3RetrofitInstance.class, "retrofit", null);
        ShadowDownloadManager.reset();
        DONE.clear();
        // The device names its networks, as a phone does (the host leaves the names empty).
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            typeName.set(info, info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        SignedInUser.signIn(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        ActivityController<MatterListActivity> list = Robolectric.buildActivity(MatterListActivity.class, started(MatterListActivity.class)).setup();
        await(() -> shadowOf((Application) app).peekNextStartedService() != null);
        runStartedService(SyncMatterService.class);
        View[] row = new View[1];
        await(() -> (row[0] = matterRow(list.pause().resume().get(), matterRef)) != null);
        row[0].findViewById(option).performClick();
        return Robolectric.buildActivity(screen, started(screen)).setup();
    }

    private static View matterRow(Activity matterList, String ref) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = matterList.findViewById(R.id.list_view_matters);
        if (list == null || list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = Host.laidOutRow(list, i);
            if (ref.equals(((TextView) v.findViewById(R.id.text_view_matter_ref)).getText().toString())) return v;
        }
        return null;
    }

    private static Object field(DownloadManager.Request request, String name) throws Exception {
        Field field = DownloadManager.Request.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(request);
    }

    private static Object field(String type, String name) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * The download host's part: fetches every enqueued download from the replacement server,
     * writes it where it was asked to go and announces its completion. Returns how many it did.
     */
    public static int completeDownloads(Context context) throws Exception {
        ShadowDownloadManager downloads = Shadow.extract(context.getSystemService(Context.DOWNLOAD_SERVICE));
        int done = 0;
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            if (!DONE.add(id)) continue;
            DownloadManager.Request request = downloads.getRequest(id);
            HttpURLConnection connection = (HttpURLConnection) new URL(field(request, "mUri").toString()).openConnection();
            for (Object header : (java.util.List<?>) field(request, "mRequestHeaders")) {
                android.util.Pair<?, ?> pair = (android.util.Pair<?, ?>) header;
                connection.setRequestProperty((String) pair.first, (String) pair.second);
            }
            assertTrue(field(request, "mUri") + " gave " + connection.getResponseCode(), connection.getResponseCode() == 200);
            File target = new File(((android.net.Uri) field(request, "mDestinationUri")).getPath());
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    /**
     * On a device Retrofit hands its replies to the main thread; on the JVM host it picks its
     * plain platform and answers on OkHttp's threads, where the app's Toasts cannot run. This puts
     * the device's platform in place (and returns the host's, for {@link #retrofitPlatform}).
     */
    public static Object retrofitOnDevice() throws Exception {
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        return retrofitPlatform(android.newInstance());
    }

    /** Sets Retrofit's platform and returns the one it had. */
    public static Object retrofitPlatform(Object platform) throws Exception {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Class<?> type = Class.forName("retrofit2.Platform");
        Method get = type.getDeclaredMethod("get");
        get.setAccessible(true);
        Object old = get.invoke(null);
        Field field = type.getDeclaredField("PLATFORM");
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), platform);
        return old;
    }

    /** How many downloads the app has asked for. */
    public static int downloadsEnqueued(Context context) {
        return ((ShadowDownloadManager) Shadow.extract(context.getSystemService(Context.DOWNLOAD_SERVICE))).getRequestCount();
    }

    /** A list of the server's data set, e.g. ("fh", "mailsSent"). */
    public static com.google.gson.JsonArray server(String data, String name) {
        JsonObject set = StubServer.start().data(data);
        synchronized (set) {
            return set.getAsJsonArray(name).deepCopy();
        }
    }
}
