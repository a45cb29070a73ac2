/*
 * Drives dictation jobs through the background services using the database, the stub server and a
 * pass-through AAC encoder. Each test inserts a job at some stage and starts what the app would
 * start. It then runs the started service with runStartedService and waits for the stored job to
 * reach the next stage. setUp registers an encoder that copies each input buffer to its output,
 * records each format it is configured with, and counts down firstBuffer; while hold is set, the
 * encoder blocks until the test releases it. tearDown clears the registered codecs.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.dictation.DictationTesting.*;
import static uk.co.zenvevio.dpsmobile.testutil.Host.runStartedService;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;
import static uk.co.zenvevio.dpsmobile.testutil.Host.host;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.FileConversionManager;
import uk.co.zenvevio.dpsmobile.network.NetworkStateReceiver;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.services.DictationFileConversionService;
import uk.co.zenvevio.dpsmobile.services.DictationFileEncodingService;
import uk.co.zenvevio.dpsmobile.services.DictationFileUploadIntentService;
import uk.co.zenvevio.dpsmobile.services.DictationProfileService;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.userinfo.User;

/** The background pipeline: encode, profile, chunked upload, convert; the stage rules; resume on reconnect. */
@RunWith(RobolectricTestRunner.class)
public class DictationPipelineTest {
    /**
     * Filled by the encoder's configure callback, so the first entry is the format of the first
     * encoding a test runs.
     */
    private final List<MediaFormat> encoderFormats = new ArrayList<>();
    /**
     * Counted down on every processed buffer, but with a count of one it reaches 0 at the first
     * buffer and stays there.
     */
    private final CountDownLatch firstBuffer = new CountDownLatch(1);
    /** While set, the encoder waits on its first buffer until the test counts it down. */
    private volatile CountDownLatch hold;
    private User user;

    @Before
    public void setUp() throws Exception {
        user = freshSignedInUser();
        // The device's AAC encoder: the host's codec passes the PCM through unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        // Counting down before the wait lets the test see that the first buffer
                        // has arrived even while hold keeps the encoder blocked.
                        firstBuffer.countDown();
                        try {
                            if (hold != null) hold.await();
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and the buffer is still copied, so an
                            // interrupted wait does not drop data.
                            Thread.currentThread().interrupt();
                        }
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                        encoderFormats.add(format);
                    }
                }));
    }

    @After
    public void tearDown() {
        // ShadowMediaCodec keeps registered codecs in static state, which would otherwise outlive
        // this test.
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void profiledJobIsEncodedUploadedInChunksAndConverted() throws Exception {
        insertJob(user, "job-1", "Letter to client", DictationEnum.JobStage.ENCODE.getValue(), false, 0);
        insertProfile("job-1");
        // 16000 is the sample rate the encoder is checked to be configured with below.
        File pcm = insertContainer("job-1", 16000, 200000);

        // The list resumes the job: encoding starts when it is shown.
        fetchDictationUser();
        Robolectric.buildActivity(DictateActivity.class).setup();
        runStartedService(DictationFileEncodingService.class);
        waitFor("encoded", () -> job("job-1").getJobStage() == DictationEnum.JobStage.PROFILE.getValue());
        assertEquals(16000, encoderFormats.get(0).getInteger(MediaFormat.KEY_SAMPLE_RATE));
        // The slices are removed once encoded (just after the stage is saved).
        waitFor("the slices removed", () -> !pcm.exists());
        File m4a = new File(job("job-1").getRelativePath());
        assertTrue(m4a.getPath().endsWith(".m4a") && m4a.length() > 0);

        runStartedService(DictationProfileService.class);
        waitFor("profiled", () -> job("job-1").getJobStage() == DictationEnum.JobStage.UPLOAD.getValue());
        // The server's copy of the job, looked up by its name, carries user 101 and the matter
        // ref. The profile step also stored that copy's jobId on the local job.
        JsonObject saved = serverJob("Letter to client");
        assertEquals(101, saved.get("UserId").getAsInt());
        assertEquals("MAT/0001", saved.get("MatterRef").getAsString());
        assertEquals(saved.get("jobId").getAsString(), job("job-1").getJobId());

        runStartedService(DictationFileUploadIntentService.class);
        waitFor("uploaded", () -> job("job-1").getJobStage() == DictationEnum.JobStage.CONVERT.getValue());
        runStartedService(DictationFileConversionService.class);
        waitFor("converted", () -> job("job-1").isJobStageSuccess());

        saved = serverJob("Letter to client");
        // The server's base64 content, decoded, must match the encoded file byte for byte.
        assertArrayEquals("the server assembled the ranges into the file", Files.readAllBytes(m4a.toPath()),
                Base64.getDecoder().decode(saved.get("content").getAsString()));
        assertTrue(saved.get("converted").getAsBoolean());
        // A successful conversion also sets a completion time.
        assertTrue(job("job-1").getCompletedTime() > 0);
    }

    @Test
    public void recordingStartedDuringAnEncodingLeavesTheJobReadingItsOwnSlices() throws Exception {
        insertJob(user, "job-5", "Memo", DictationEnum.JobStage.ENCODE.getValue(), false, 0);
        insertProfile("job-5");
        File take = insertContainer("job-5", 16000, 20000, 2);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        ShadowAudioTrack.setMinBufferSize(4096);

        // The list resumes job-5's encoding; while its first slice is fed, a new dictation is
        // opened from the list, and the encoder then goes on to the second slice.
        hold = new CountDownLatch(1);
        DictateActivity list = Robolectric.buildActivity(DictateActivity.class).setup().get();
        runStartedService(DictationFileEncodingService.class);
        waitFor("the first buffer", () -> firstBuffer.getCount() == 0);
        list.findViewById(R.id.dictation_add).performClick();
        Robolectric.buildActivity(RecordingActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        hold.countDown();
        // Waiting for either an error or the PROFILE stage lets a failed encoding end the wait
        // too. The asserts that follow tell which one happened.
        waitFor("the encoding to end", () -> job("job-5").getError() || job("job-5").getJobStage() == DictationEnum.JobStage.PROFILE.getValue());
        assertFalse(job("job-5").getError());
        assertEquals(DictationEnum.JobStage.PROFILE.getValue(), job("job-5").getJobStage());
        waitFor("the slices removed", () -> !take.exists());
    }

    @Test
    public void stageNumbersAreTheOrdinalsAndQueuesSelectByStageAndRetries() {
        for (DictationEnum.JobStage stage : DictationEnum.JobStage.values()) {
            // Jobs compare getJobStage() with getValue(), so this pins each stage's number to the
            // enum's ordinal, with CONVERT as the last stage.
            assertEquals(stage.ordinal(), stage.getValue());
        }
        assertEquals(DictationEnum.JobStage.values().length - 1, DictationEnum.JobStage.CONVERT.getValue());
        assertEquals(DictationEnum.ProfileParameters.JOB_DETAILS.getValue(), DictationEnum.ProfileParametersTitle.JOB_DETAILS.getValue());

        // The jobs uploading and uploaded differ only in insertJob's flag. gave-up differs from
        // uploading only in its retry count of 3.
        insertJob(user, "profiled", "a", DictationEnum.JobStage.PROFILE.getValue(), true, 0);
        insertJob(user, "uploading", "b", DictationEnum.JobStage.UPLOAD.getValue(), false, 0);
        insertJob(user, "uploaded", "c", DictationEnum.JobStage.UPLOAD.getValue(), true, 0);
        insertJob(user, "gave-up", "d", DictationEnum.JobStage.UPLOAD.getValue(), false, 0);
        DictationJob gaveUp = job("gave-up");
        gaveUp.setRetryCount(3);
        DictationJobDataManager.getInstance(app()).saveJob(gaveUp);

        DictationJobDataManager data = DictationJobDataManager.getInstance(app());
        List<String> toUpload = data.getUUIDsOfDictationFilesPendingToUpload();
        // profiled and uploading are queued for upload. The flagged uploaded job is queued for
        // conversion instead, and gave-up, with 3 retries, is in neither list.
        assertTrue(toUpload.contains("profiled") && toUpload.contains("uploading"));
        assertFalse(toUpload.contains("uploaded") || toUpload.contains("gave-up"));
        assertEquals(List.of("uploaded"), data.getUUIDsOfDictationFilesPendingToConvert());
    }

    @Test
    public void reconnectResumesPendingUploads() throws Exception {
        insertJob(user, "job-2", "Note", DictationEnum.JobStage.PROFILE.getValue(), true, 0);
        DictationJob job = job("job-2");
        File m4a = new File(DictationConstants.getEncodedFilesBasePath() + "job-2.m4a");
        m4a.getParentFile().mkdirs();
        // The three bytes only give the upload a file to read.
        Files.write(m4a.toPath(), new byte[]{1, 2, 3});
        job.setJobId("5999");
        job.setRelativePath(m4a.getPath());
        DictationJobDataManager.getInstance(app()).saveJob(job);

        // The host's part: the records sync that reconnect also starts is a bound service.
        host(SyncRecordsService.class);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false);
        // offline is set so that the CONNECTIVITY_ACTION with noConnectivity false arrives as a
        // change back to online.
        NetworkStateReceiver.offline = true;
        new NetworkStateReceiver().onReceive(app(), change);
        // Other started services, such as the records sync, may be queued ahead of the upload. The
        // loop drops each one until the upload service's intent is first, then checks that it
        // carries job-2's uuid and its jobId 5999.
        waitFor("the upload to start", () -> {
            Intent next = shadowOf(app()).peekNextStartedService();
            while (next != null && !DictationFileUploadIntentService.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(app()).getNextStartedService();
                next = shadowOf(app()).peekNextStartedService();
            }
            return next != null && "job-2".equals(next.getStringExtra("DictationJobUUID"))
                    && "5999".equals(next.getStringExtra("DictationJobId"));
        });
        // The records sync ends by unbinding: its queries must not outlive this test's providers.
        waitFor("the records sync", () -> !shadowOf(app()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void refusedConversionMarksTheJobForRetry() throws Exception {
        insertJob(user, "job-4", "Unsent", DictationEnum.JobStage.UPLOAD.getValue(), true, 0);
        DictationJob job = job("job-4");
        job.setJobId("4242");
        DictationJobDataManager.getInstance(app()).saveJob(job);

        // The conversion is requested directly here rather than reached through an upload.
        FileConversionManager.getInstance(app()).convertFile("job-4");
        runStartedService(DictationFileConversionService.class);
        // The failure leaves the job at CONVERT, not successful, with a retry count of 1.
        waitFor("the failure recorded", () -> job("job-4").getError());
        assertEquals(DictationEnum.JobStage.CONVERT.getValue(), job("job-4").getJobStage());
        assertFalse(job("job-4").isJobStageSuccess());
        assertEquals(1, job("job-4").getRetryCount());
        // The user is told on a channel that the platform has, so it shows from Android 8 on.
        NotificationManager platform = app().getSystemService(NotificationManager.class);
        waitFor("the notification", () -> !shadowOf(platform).getAllNotifications().isEmpty());
        Notification told = shadowOf(platform).getAllNotifications().get(0);
        // The text is the job name, Unsent, followed by the failure message.
        assertEquals("Unsent Convertion Failed!", told.extras.getString(Notification.EXTRA_TEXT));
        // The notification's channel must be one the platform has registered.
        assertTrue(platform.getNotificationChannels().stream().anyMatch(c -> c.getId().equals(told.getChannelId())));
    }
}
