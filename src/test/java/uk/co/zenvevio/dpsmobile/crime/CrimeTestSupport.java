package uk.co.zenvevio.dpsmobile.crime;

import static org.junit.Assert.assertTrue;
import static uk.co.zenvevio.dpsmobile.testutil.Host.await;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.DynamicAPIV3RetrofitInstance;

/** Shared steps of the crime tests: waiting for replies, a stored job on CR-2001, the server's jobs. */
final class CrimeTestSupport {

    private CrimeTestSupport() {
    }

    /**
     * Lets the rate downloads an earlier test started end before this test opens screens: a
     * download's task runs on the serial executor and its call on the shared client, whose reply
     * posts an event that would steer this test's screens while its file went to the earlier
     * test's storage.
     */
    static void finishEarlierRateDownloads() throws InterruptedException {
        CountDownLatch tasks = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
        assertTrue(tasks.await(20, TimeUnit.SECONDS));
        Retrofit retrofit = ReflectionHelpers.getStaticField(DynamicAPIV3RetrofitInstance.class, "retrofit");
        if (retrofit != null) {
            Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
            await(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        }
    }

    /** The crime matter CR-2001 of the server's data, as a job's matter. */
    static Matter crimeMatter() {
        Matter matter = new Matter();
        matter.setMatterReferenceNo("CR-2001");
        matter.setClientName("Peter Quinn");
        matter.setAppId(5);
        matter.setFileId(2001);
        matter.setBranchId(1);
        matter.setUfnValue("011226/001");
        return matter;
    }

    /** Stores a job on CR-2001 with the given status through CrimeTimeDataManager, as the add screen does. */
    static CrimeModel storeJob(Context context, int status, String policeStation, double total) {
        CrimeModel job = new CrimeModel();
        job.setCrimeJobId(UUID.randomUUID().toString());
        job.setCreatedDate(new Date());
        job.setMatter(crimeMatter(), context);
        job.setType(status);
        job.setFeeEarnerName("JSMITH");
        job.setClassNameId(3);
        job.setClassNameName("Investigation");
        job.setAttendanceTypeId(2);
        job.setAttendanceTypeName("IC-2.Police Station Advi + Assi");
        job.setPoliceStationId(policeStation);
        job.setNoteTitle("Attendance");
        job.setArrivalTime(CrimeTimeUtil.stringToDate("10:00"));
        job.setDepartureTime(CrimeTimeUtil.stringToDate("11:00"));
        job.setTotal(total);
        CrimeTimeDataManager.getInstance(context).saveCrimeTimeJob(job);
        return job;
    }

    /** The job the server stored under this guid, or null. */
    static JsonObject serverJob(String guid) {
        JsonObject crime = StubServer.start().data("crime");
        synchronized (crime) {
            for (JsonElement e : crime.getAsJsonArray("jobs")) {
                if (e.getAsJsonObject().get("guid").getAsString().equals(guid)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray serverArray(String data, String name) {
        return StubServer.start().data(data).getAsJsonArray(name);
    }

    /** Collects the rate sync events that CrimeRateDownloadManager posts. */
    public static class RateEvents {
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onRateEvent(CrimeRateDownloadManager.RateSyncEvent event) {
            events.add(event);
        }

        boolean got(Class<?> type) {
            for (Object e : events) if (type.isInstance(e)) return true;
            return false;
        }
    }
}
