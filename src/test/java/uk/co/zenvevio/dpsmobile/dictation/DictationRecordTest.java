/*
 * Drives the recording screen end to end under Robolectric. Each test signs in afresh, feeds the
 * shadow microphone a paced constant signal, opens a new dictation through the list's add button,
 * records takes and saves them. The take helper stops each capture and then polls until the
 * recorder's mode is back to Stopped, so later seeks and takes work on a finished splice. The
 * first test plays the result through the shadow audio track and checks that the bytes played
 * equal the sum of the saved track lengths. The second checks that saving for later keeps the job
 * at NEW with a single track.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.dictation.DictationTesting.*;
import static uk.co.zenvevio.dpsmobile.testutil.Host.laidOutRow;
import static uk.co.zenvevio.dpsmobile.testutil.LocalDb.rows;
import static uk.co.zenvevio.dpsmobile.testutil.Host.runStartedService;
import static uk.co.zenvevio.dpsmobile.testutil.Host.started;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.services.SyncMatterService;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/** Recording a dictation: record, insert, overwrite, play, seek, speed, then save. */
@RunWith(RobolectricTestRunner.class)
public class DictationRecordTest {

    /**
     * Order matters here: the singletons are reset and the user signed in first, permissions are
     * granted so the recorder can open the microphone without a prompt, and the audio source is
     * installed before any activity is built.
     */
    @Before
    public void setUp() throws Exception {
        freshSignedInUser();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        // Fixes the minimum buffer size the host's AudioTrack reports at 4096 bytes, so playback
        // buffers are sized the same on every run.
        ShadowAudioTrack.setMinBufferSize(4096);
        // The device's microphone: a paced source of a constant signal.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // The 5 ms pause paces reads, so a 300 ms take yields a bounded number of
                    // buffers rather than a tight loop; an interrupt only ends the pause early.
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                // Fills exactly the requested range and reports all of it read, so every read
                // returns a full buffer of one constant byte value.
                java.util.Arrays.fill(data, offset, offset + size, (byte) 16);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the source and resets the shadow track, including the data listener the first
        // test adds, so neither carries into later tests.
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.resetTest();
    }

    /** Opens the recorder as the list's add button does, for the selected matter. */
    private static RecordingActivity newDictation() {
        // The selected matter is filled before the list activity is created, so the list and the
        // recorder it starts see this matter rather than one an earlier test set.
        SelectedMatter matter = SelectedMatter.getInstance(app());
        matter.setMatterRef("MAT/0001");
        matter.setClientName("Hartley Engineering Ltd");
        matter.setFeeEarner("JSMITH");
        return newDictation(Robolectric.buildActivity(DictateActivity.class).setup().get());
    }

    /**
     * Clicks the add button, then builds the recorder from the intent that click started; an
     * intent without an empty NamePrefix extra fails the assertion before any recording.
     */
    private static RecordingActivity newDictation(DictateActivity list) {
        list.findViewById(R.id.dictation_add).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("", intent.getStringExtra("NamePrefix"));
        return Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
    }

    /** From the app's start: the matter list's row action opens the dictation list for that matter. */
    private static DictateActivity fromMatterRow(String ref) throws Exception {
        // The launcher activity is set up first, as on a real app start, before the matter list is
        // built.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        ActivityController<MatterListActivity> controller = Robolectric.buildActivity(MatterListActivity.class, started(MatterListActivity.class)).setup();
        // Runs the sync service the matter list started; the wait then polls until the matters
        // table holds at least one row.
        runStartedService(SyncMatterService.class);
        waitFor("the recent matters", () -> !rows("SELECT _id FROM matters").isEmpty());
        // Pausing and resuming the list after the table is filled drives its resume path again
        // before the rows are searched.
        MatterListActivity matters = controller.pause().resume().get();
        RecyclerView list = matters.findViewById(R.id.list_view_matters);
        // A one-element array, because the lambda cannot assign a local; it carries the matched
        // row out of the wait.
        View[] row = new View[1];
        waitFor("the matter row", () -> {
            // The adapter may still be null or empty on early polls; returning false makes waitFor
            // try again until a laid-out row shows the wanted reference.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                View v = laidOutRow(list, i);
                if (ref.equals(((TextView) v.findViewById(R.id.text_view_matter_ref)).getText().toString())) {
                    row[0] = v;
                    return true;
                }
            }
            return false;
        });
        // The row's dictation action is expected to start DictateActivity, which is then built
        // from that started intent and fully set up.
        row[0].findViewById(R.id.dictationLL).performClick();
        return Robolectric.buildActivity(DictateActivity.class, started(DictateActivity.class)).setup().get();
    }

    private static String uuid(Activity recorder) {
        // The uuid extra keys both the job row and the recording container queried later.
        return recorder.getIntent().getStringExtra("uuid");
    }

    /**
     * Starts capture with the given button (record, insert or overwrite), lets about 300 ms of
     * paced reads arrive, then stops with the record button.
     */
    private static void take(RecordingActivity recorder, int buttonId) throws InterruptedException {
        recorder.findViewById(buttonId).performClick();
        Thread.sleep(300);
        recorder.findViewById(R.id.recordButton).performClick();
        // The stop only ends the capture: the recorder's thread then splices the take into the
        // container and its mode goes back to Stopped.
        Object device = ReflectionHelpers.getField(recorder.myFragment, "audioRecorder");
        // All three must hold: a check of the mask and the play button alone could return before
        // the recorder thread has finished splicing.
        waitFor("the take is spliced in", () -> recorder.findViewById(R.id.fragment_mask).getVisibility() != View.VISIBLE
                && recorder.findViewById(R.id.play).isEnabled()
                && "Stopped".equals(ReflectionHelpers.getField(device, "currentMode").toString()));
    }

    /**
     * setProgress alone does not end a drag, so the stop-tracking callback is invoked by hand to
     * have the listener act on the new position.
     */
    private static void seekTo(RecordingActivity recorder, int percent) {
        SeekBar bar = recorder.findViewById(R.id.playbackSeekBar);
        bar.setProgress(percent);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * Clicks save, then the given option in the dialog that save opens; Option1 sends now, Option2
     * sends later.
     */
    private static void save(RecordingActivity recorder, int option) {
        recorder.findViewById(R.id.dictation_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /**
     * Returns each track of the job's container as [sequence, length] strings, ordered by
     * sequence.
     */
    private static List<String[]> tracks(String uuid) {
        return rows("SELECT t.sequence, t.length FROM RecordingTrack t JOIN RecordingContainer c ON t.containerId = c.containerId"
                + " WHERE c.dictationJobUUID = ? ORDER BY t.sequence", uuid);
    }

    @Test
    public void recordInsertOverwritePlaySeekSpeedThenSendNow() throws Exception {
        RecordingActivity recorder = newDictation(fromMatterRow("MA-1002"));
        String uuid = uuid(recorder);
        // A newly created job starts at the NEW stage.
        assertEquals(DictationEnum.JobStage.NEW.getValue(), job(uuid).getJobStage());

        // A first take, then an insert at the middle and an overwrite near the start; after the
        // first take, seeking must show the edit buttons.
        take(recorder, R.id.recordButton);
        seekTo(recorder, 50);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.soundEditButtonLayout).getVisibility());
        take(recorder, R.id.insertBtn);
        seekTo(recorder, 10);
        take(recorder, R.id.overwrite);

        // The device's speaker: the host's track takes the samples at a steady pace.
        AtomicLong played = new AtomicLong();
        // Counts every byte written to any shadow track and sleeps 5 ms per write, so playback
        // runs long enough for the speed change to land mid-stream.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.addAndGet(data.length);
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        });
        // Playback starts at 0 so it covers the whole recording, which the byte total compared at
        // the end depends on.
        seekTo(recorder, 0);
        recorder.findViewById(R.id.play).performClick();
        waitFor("playback", () -> played.get() > 0);
        Button speed = recorder.findViewById(R.id.playbackSpeedButton);
        // One click steps the speed to 1.5 x while playing; the final byte total shows that no
        // data was dropped by the change.
        speed.performClick();
        assertEquals("1.5 x", speed.getText().toString());
        // The record button being enabled again marks the end of playback.
        waitFor("the end of playback", () -> recorder.findViewById(R.id.recordButton).isEnabled());

        // Send now opens the job details form with the job's uuid and the matter row's reference
        // and client, and finishes the recorder.
        save(recorder, R.id.Option1);
        Intent form = shadowOf(recorder).getNextStartedActivity();
        assertEquals(DictationJobAddActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(uuid, form.getStringExtra("uuid"));
        assertEquals("MA-1002", form.getStringExtra("MatterRef"));
        assertEquals("Northgate Estates plc", form.getStringExtra("ClientName"));
        assertTrue(recorder.isFinishing());
        DictationJob job = job(uuid);
        assertTrue(job.getDuration() > 0 && job.getFileSize() > 0);
        // Record, insert (splitting the first take) and overwrite leave several slices in order,
        // and playback streamed every byte of them.
        List<String[]> slices = tracks(uuid);
        assertTrue(slices.size() >= 3);
        long total = 0;
        // Sequences must run 0, 1, 2 … without gaps; for lengths 100, 200 and 50 the total of 350
        // must equal the bytes played.
        for (int i = 0; i < slices.size(); i++) {
            assertEquals(String.valueOf(i), slices.get(i)[0]);
            total += Long.parseLong(slices.get(i)[1]);
        }
        assertEquals(total, played.get());
    }

    @Test
    public void sendLaterKeepsTheJobNew() throws Exception {
        // Starts from a directly built list for the selected matter, skipping the matter list.
        RecordingActivity recorder = newDictation();
        take(recorder, R.id.recordButton);
        // Send later returns RESULT_CANCELED and finishes; the job stays NEW, and one take leaves
        // exactly one track.
        save(recorder, R.id.Option2);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertTrue(recorder.isFinishing());
        DictationJob job = job(uuid(recorder));
        assertEquals(DictationEnum.JobStage.NEW.getValue(), job.getJobStage());
        assertTrue(job.getDuration() > 0);
        assertEquals(1, tracks(uuid(recorder)).size());
    }
}
