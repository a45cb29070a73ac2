/*
 * Shared setup for the dictation tests. freshSignedInUser resets static singletons and EventBus
 * registrations that an earlier test left holding its context, then signs in; fetchDictationUser
 * runs the full data sync and waits until all its writes are done. The insert helpers write job,
 * profile, container and track rows through the app's content providers, plus a PCM file on disk,
 * so a test can start from a recorded job without using the recorder. job and serverJob read back
 * local and server state. Tests call freshSignedInUser first, since the other helpers go through
 * singletons it replaces.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;
import static uk.co.zenvevio.dpsmobile.testutil.LocalDb.rows;

import android.app.Application;
import android.content.ContentValues;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.helper.BackgroundDetector;
import uk.co.zenvevio.dpsmobile.network.NetworkStateReceiver;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequestManager;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.WebAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.data.manager.AudioContainerDAO;
import uk.co.zenvevio.dpsmobile.data.manager.DataSyncManager;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.data.providers.DictationProfileProvider;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingContainerProvider;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingTrackProvider;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.FileConversionManager;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.FileUploadManager;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.ProfileManager;
import uk.co.zenvevio.dpsmobile.dictation.recorder.encoder.DictationFileEncodingManager;
import uk.co.zenvevio.dpsmobile.testutil.SignedInUser;
import uk.co.zenvevio.dpsmobile.userinfo.User;

/** What the dictation tests share: a fresh signed-in app, the host's part for services, jobs. */
final class DictationTesting {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private DictationTesting() {
    }

    static Application app() {
        // Robolectric gives each test a new application, which the reset singletons are rebuilt
        // around.
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the dictation singletons a previous test left behind (they hold its context). */
    static User freshSignedInUser() throws Exception {
        // These four are unregistered from the default bus before being nulled; nulling alone
        // would leave the bus delivering events to the old instances.
        for (Class<?> c : new Class<?>[]{DictationFileEncodingManager.class, ProfileManager.class,
                FileUploadManager.class, FileConversionManager.class}) {
            Object instance = ReflectionHelpers.getStaticField(c, "instance");
            if (instance != null && EventBus.getDefault().isRegistered(instance)) {
                EventBus.getDefault().unregister(instance);
            }
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // The dictation list and recorder an earlier test left resumed stay registered (they
        // unregister in onPause): the list would write this test's conversion failures too.
        EventBus bus = EventBus.getDefault();
        // The subscriber keys are copied under the bus's lock, because unregistering while
        // iterating the live map would change it underneath the loop.
        java.util.List<Object> subscribers;
        synchronized (bus) {
            java.util.Map<Object, ?> registered = ReflectionHelpers.getField(bus, "typesBySubscriber");
            subscribers = new java.util.ArrayList<>(registered.keySet());
        }
        for (Object subscriber : subscribers) {
            // Only fragments are removed here; the request manager is unregistered separately
            // below, and other subscribers are kept.
            if (subscriber instanceof androidx.fragment.app.Fragment) {
                bus.unregister(subscriber);
            }
        }
        Object requests = ReflectionHelpers.getStaticField(WebAPIRequestManager.class, "instance");
        if (requests != null && EventBus.getDefault().isRegistered(requests)) {
            EventBus.getDefault().unregister(requests);
        }
        // These singletons are only nulled, so the next getInstance builds them again with this
        // test's context.
        for (Class<?> c : new Class<?>[]{AudioContainerDAO.class, DictationJobDataManager.class,
                DictationUserInfoManager.class, UserInfoManager.class, AppSettingsManager.class,
                WebAPIRequestManager.class, RequestQueueManager.class, BackgroundDetector.class,
                uk.co.zenvevio.dpsmobile.notifications.NotificationManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // Clears the cached database helper and Retrofit instance, and resets the offline flag so
        // an earlier test's network state does not carry over.
        ReflectionHelpers.setStaticField(DbHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WebAPIV3RetrofitInstance.class, "retrofit", null);
        NetworkStateReceiver.offline = false;
        // Sign-in comes last, after every reset, and returns the signed-in user.
        return SignedInUser.signIn(app());
    }

    /** Runs the matter list's sync, which fetches the dictation user the list's forms and services read. */
    static void fetchDictationUser() throws InterruptedException {
        // A fresh sync manager, so syncAll runs on an instance built with this test's application.
        ReflectionHelpers.setStaticField(DataSyncManager.class, "instance", null);
        DataSyncManager.getInstance(app()).syncAll();
        // Polls until the dictation manager holds a user whose id is "101".
        waitFor("the dictation user", () -> DictationUserInfoManager.getInstance(app()).getUser() != null
                && "101".equals(DictationUserInfoManager.getInstance(app()).getUser().getUserId()));
        // The same sync goes on to the matter codes and, as the user holds the crime code, to the
        // fee earners and police stations: it ends here, not in a later test's database.
        waitFor("the crime look-ups", () -> rows("SELECT 1 FROM CrimeFeeEarner").size()
                == StubServer.start().data("core").getAsJsonArray("feeEarners").size()
                && rows("SELECT 1 FROM CrimePoliceStation").size()
                == StubServer.start().data("crime").getAsJsonArray("policeStations").size());
    }

    /**
     * Looks the job up by uuid through the app's data manager.
     */
    static DictationJob job(String uuid) {
        return DictationJobDataManager.getInstance(app()).getJobFor(uuid);
    }

    /** A job row as the list's add action writes it, at the given stage. */
    static void insertJob(User user, String uuid, String name, int stage, boolean success, long completedTime) {
        // createdTime is in seconds: for example, 5999 ms becomes 5 after the integer division.
        // completedTime and stage are left to the caller.
        ContentValues v = new ContentValues();
        v.put("_id", uuid);
        v.put("name", name);
        v.put("namePrefix", "");
        v.put("createdTime", System.currentTimeMillis() / 1000);
        v.put("completedTime", completedTime);
        v.put("jobStage", stage);
        v.put("jobStageSuccessful", success ? 1 : 0);
        v.put("isError", 0);
        v.put("retryCount", 0);
        v.put("isWaiting", 0);
        // Size, duration and matter fields are fixed values, independent of any container inserted
        // for the job; userId and userEnvironment tie the row to the given user.
        v.put("fileSize", 32000);
        v.put("duration", 1.0);
        v.put("matterRef", "MAT/0001");
        v.put("clientName", "Hartley Engineering Ltd");
        v.put("feeEarner", "JSMITH");
        v.put("userId", user.getAzureUserId());
        v.put("userEnvironment", user.getEnvironmentInfo().getName());
        app().getContentResolver().insert(DictationJobContract.getInstance().CONTENT_URI, v);
    }

    /** The profile row the job details form saves. */
    static void insertProfile(String uuid) {
        ContentValues v = new ContentValues();
        // The profile id is derived from the job's: "abc" gives "abc-profile". dateDue is also in
        // seconds.
        v.put("_id", uuid + "-profile");
        v.put("dictationJobId", uuid);
        v.put("matterRef", "MAT/0001");
        v.put("jobName", "Letter to client");
        v.put("urgentLevel", 1);
        v.put("jobDescription", "Letter");
        v.put("profileGroup", 1);
        v.put("typist", 201);
        v.put("dateDue", System.currentTimeMillis() / 1000);
        v.put("isDPSTask", 0);
        v.put("isPrivateJob", 0);
        app().getContentResolver().insert(DictationProfileProvider.CONTENT_URI, v);
    }

    /** A recorded container: one track of 16-bit mono PCM at the given rate, and its rows. */
    static File insertContainer(String uuid, int sampleRate, int samples) throws Exception {
        // The single-slice case of the overload below.
        return insertContainer(uuid, sampleRate, samples, 1);
    }

    /** The same with the take in that many slices, each the whole file, as inserts leave them. */
    static File insertContainer(String uuid, int sampleRate, int samples, int slices) throws Exception {
        // The container's id is the uuid plus "-c", and its folder sits under the container base
        // path with that name.
        String containerId = uuid + "-c";
        File dir = new File(DictationConstants.getContainerBasePath() + containerId);
        dir.mkdirs();
        File pcm = new File(dir, "take.pcm");
        // Two bytes per 16-bit sample, written low byte first: for example, 0x1234 becomes 0x34
        // then 0x12. The values form a sine of 440 cycles per second at the given rate, which
        // stays within ±8000 and so fits a short.
        byte[] bytes = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate));
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(bytes);
        }
        ContentValues c = new ContentValues();
        c.put("containerId", containerId);
        c.put("dictationJobUUID", uuid);
        // The stored path ends with "/", so the folder and a file name join directly.
        c.put("containerPath", dir.getPath() + "/");
        c.put("sampleRate", sampleRate);
        c.put("numberOfChannels", 1);
        c.put("encoding", 2);
        app().getContentResolver().insert(RecordingContainerProvider.CONTENT_URI, c);
        // Each slice covers the whole file from position 0, with sequences 0, 1, 2 … and track ids
        // "-t", "-t1", "-t2" …. For example, 3 slices of 100 samples give three rows of 200 bytes
        // each, or 600 bytes in total.
        for (int i = 0; i < slices; i++) {
            ContentValues t = new ContentValues();
            t.put("trackId", uuid + "-t" + (i == 0 ? "" : i));
            t.put("containerId", containerId);
            t.put("sourceFileName", "take.pcm");
            t.put("sequence", i);
            t.put("startPosition", 0);
            t.put("length", bytes.length);
            app().getContentResolver().insert(RecordingTrackProvider.CONTENT_URI, t);
        }
        return pcm;
    }

    /** A copy of the job the replacement server stored under that job name, or null. */
    static JsonObject serverJob(String jobName) {
        // Reads under the data object's lock and returns a deep copy of the first job with that
        // name, so later changes made under that lock do not reach the caller; no match gives
        // null.
        JsonObject d = StubServer.start().data("dictation");
        synchronized (d) {
            for (JsonElement e : d.getAsJsonArray("jobs")) {
                if (jobName.equals(e.getAsJsonObject().get("JobName").getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }
}
