package uk.co.zenvevio.dpsmobile.records;

import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.testutil.Host.runStartedService;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;
import static uk.co.zenvevio.dpsmobile.testutil.Host.laidOutRow;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;
import static uk.co.zenvevio.dpsmobile.testutil.LocalDb.rows;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.manager.DataSyncManager;
import uk.co.zenvevio.dpsmobile.data.manager.MatterManager;
import uk.co.zenvevio.dpsmobile.helper.GPSTracker;
import uk.co.zenvevio.dpsmobile.helper.LocationHelper;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.services.SyncMatterService;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;
import uk.co.zenvevio.dpsmobile.v2.pending.ExpenseRecordDataManager;
import uk.co.zenvevio.dpsmobile.v2.pending.TimeRecordDataManager;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/** What the records tests share: the app started from the launcher, a matter's row, the server's stored records, a reset of what the app keeps. */
final class RecordsTesting {

    private RecordsTesting() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Drops what the app keeps in static fields for the process (the database helper, managers and
     * the selected matter), so the next test starts on a fresh database and application.
     */
    static void reset() {
        DbHelper.getInstance(app()).close();
        for (Class<?> type : new Class<?>[]{DbHelper.class, SelectedMatter.class, DataSyncManager.class,
                MatterManager.class, RequestQueueManager.class, UserInfoManager.class, AppSettingsManager.class,
                TimeRecordDataManager.class, ExpenseRecordDataManager.class, GPSTracker.class, LocationHelper.class}) {
            for (java.lang.reflect.Field f : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    ReflectionHelpers.setStaticField(type, f.getName(), null);
                }
            }
        }
    }

    /**
     * Starts the app from the launcher as a signed-in user, runs the matter refresh the matter list
     * starts, and comes back to the list (whose resume shows the stored matters).
     */
    static ActivityController<MatterListActivity> startApp() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        ActivityController<MatterListActivity> controller =
                Robolectric.buildActivity(MatterListActivity.class, started(MatterListActivity.class)).setup();
        waitFor("the matter sync start", () -> shadowOf(app()).peekNextStartedService() != null);
        runStartedService(SyncMatterService.class);
        waitFor("the recent matters stored", () -> rows("SELECT _id FROM matters").size() == 4);
        return controller.pause().resume();
    }

    /** The matter list's row of that matter, with the list laid out. */
    static View matterRow(Activity matterList, String ref) {
        RecyclerView list = matterList.findViewById(R.id.list_view_matters);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = laidOutRow(list, i);
            if (ref.equals(((TextView) v.findViewById(R.id.text_view_matter_ref)).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + ref);
    }

    /** The entry the replacement server stored under that sourceID, or null. */
    static JsonObject serverRecord(String list, String sourceID) {
        JsonObject records = StubServer.start().data("records");
        synchronized (records) {
            JsonArray array = records.getAsJsonArray(list);
            for (JsonElement e : array) {
                if (sourceID.equals(e.getAsJsonObject().get("sourceID").getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }
}
