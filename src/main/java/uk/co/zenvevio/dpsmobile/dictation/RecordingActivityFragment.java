/*
 * Drives a dictation recording screen. It records into an audio container in append, insert or
 * overwrite mode, plays the container back with seeking and rate control, and saves the container
 * and its tracks against a dictation job through content providers. onResume builds the recorder
 * and player once permissions are held, and loads or creates the job's container; record() and
 * playPauseAudio() each start a 10 ms CountDownTimer that refreshes the time label, the seek bar
 * and a ring-shaped level meter. Shared state (isRecording, isPlaying, the mode flags,
 * currentPlayingPosition in milliseconds and the single countTimer) decides which controls are
 * active and where a take or playback begins. Incoming-call events from the default EventBus and
 * onPause both stop recording, and saving rewrites the job's duration, size, container row and
 * track rows before leaving.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.manager.AudioContainerDAO;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingContainerProvider;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingTrackProvider;
import uk.co.zenvevio.dpsmobile.dictation.recorder.AudioDevice;
import uk.co.zenvevio.dpsmobile.dictation.recorder.AudioPlayer;
import uk.co.zenvevio.dpsmobile.dictation.recorder.AudioPlayerListener;
import uk.co.zenvevio.dpsmobile.dictation.recorder.AudioRecorder;
import uk.co.zenvevio.dpsmobile.dictation.recorder.AudioRecorderListener;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioTrack;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

/**
 * Fragment hosted by RecordingActivity, which receives a reference to it in onCreateView. Its
 * timing fields are in milliseconds, while the recorder and player take positions in seconds as
 * floats.
 */
public class RecordingActivityFragment extends Fragment {
    private static final String TAG = "RecordingActivityFragment";
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Uptime in ms captured when a take starts; the tick handler subtracts it to get the time
     * spent in the current take.
     */
    private long startTime = 0;
    /**
     * Offset added to the elapsed take time on the timer label: the whole existing duration for
     * append, or the cursor position for insert and overwrite.
     */
    private long previousTimeInMilliseconds = 0;

    /**
     * One timer serves both recording and playback; every place that starts a new one cancels the
     * previous one first, so only one tick loop runs at a time.
     */
    private CountDownTimer countTimer;

    private AudioRecorder audioRecorder;
    private AudioPlayer audioPlayer;

    private ImageButton playButton, prev30Btn, next30Btn, recordButton;
    private Button playbackSpeedButton;
    private TextView txtCount;
    private LinearLayout linear, micVolumeLayout, speakerVolumeLayout, soundEditButtonLayout;
    private SeekBar speakerVolumeSeekBar, micVolumeSeekBar, playbackSeekBar;
    private ImageView fragmentMask;
    private ProgressBar loadingWheel;

    AlertDialog alertDialog;

    /**
     * Holds the job's recorded tracks. The recorder listener replaces it when processing finishes,
     * and it is reloaded into the player after each recording stops.
     */
    private AudioContainer currentContainer;

    /**
     * Two-slot meter data: before calculateData it holds the level and the remainder up to
     * maxValueInEqualizer; afterwards it holds their arc angles in degrees, and only slot 0 is
     * drawn.
     */
    float[] values = { 0f, 10000f };
    /**
     * Tick counter that throttles meter redraws during recording.
     */
    int count = 0;
    /**
     * Playback or edit cursor in milliseconds, fed by the player's position callback and by
     * seeking; insert and overwrite start from here.
     */
    int currentPlayingPosition;
    int maxValueInEqualizer  = 100;
    /**
     * Guards the one-time container load and phone-listener setup in onResume, which runs on every
     * return to the screen.
     */
    boolean isLoaded  = false;
    /**
     * Set by the record button; onBackPressed reads it to decide whether leaving needs a discard
     * confirmation.
     */
    boolean isModified = false;
    boolean isForceDiscard = false;

    private Boolean isRecording = false;
    private boolean isPlaying;
    /**
     * Edit mode for the next take; each record entry point sets exactly one of these true before
     * calling record(), which dispatches on them.
     */
    private boolean isAppend, isInsert, isOverwrite;

    String jobName, jobNamePrefix, jobUUID,
            clientName, matterRef, feeEarner;

    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_INTERNET = 2;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 3;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. It is used below Android 10, where storage
     * permissions are requested too, and a denial of any of the four closes the activity.
     */
    private final ActivityResultLauncher<String[]> permissionLauncherBeforeSDK29 = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // getOrDefault returns false for a permission missing from the result map, so an
                // absent entry counts as denied.
                Boolean RecordAudioGranted = result.getOrDefault(Manifest.permission.RECORD_AUDIO, false);
                Boolean WriteStorageGranted = result.getOrDefault(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                Boolean ReadStorageGranted = result.getOrDefault(Manifest.permission.READ_EXTERNAL_STORAGE, false);
                Boolean READPHONESTATEGranted = result.getOrDefault(Manifest.permission.READ_PHONE_STATE, false);
                if (!RecordAudioGranted || !WriteStorageGranted || !ReadStorageGranted || !READPHONESTATEGranted) {
                    // no record audio or read state permission or read write storage permission
                    requireActivity().finish();
                }
            });

    /**
     * From Android 10 on, only microphone and phone-state access are requested; a denial of either
     * finishes the activity.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                Boolean RecordAudioGranted = result.getOrDefault(Manifest.permission.RECORD_AUDIO, false);
                Boolean READPHONESTATEGranted = result.getOrDefault(Manifest.permission.READ_PHONE_STATE, false);
                if (!RecordAudioGranted || !READPHONESTATEGranted) {
                    // no record audio or read state permission
                    requireActivity().finish();
                }
            });

    /**
     * Picks the launcher by API level; the answers arrive later in the launcher callbacks, not as
     * a return value.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            permissionLauncherBeforeSDK29.launch(new String[]{Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE});
        else permissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate of RecordingActivityFragment");

        super.onCreate(savedInstanceState);
        checkPermission();
    }

    /**
     * Back handling checks state in this order: a running recording asks for confirmation, a
     * running playback is simply stopped, and otherwise the activity closes, with a discard prompt
     * first when there is recorded audio and isModified is set.
     */
    public void onBackPressed(
    ) {
        Log.d("Back", "Fragment back pressed");
        if (isRecording) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(requireContext().getString(R.string.stop_recording_confirm_alert));
            builder.setCancelable(false);
            // Stopping keeps the take; the continue button's empty handler just closes the dialog
            // and recording carries on.
            builder.setPositiveButton(requireContext().getString(R.string.dictation_stop),
                    (dialog, which) -> stopRecording());
            builder.setNegativeButton(requireContext().getString(R.string.dictation_continue),
                    (dialog, which) -> {

                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            // A dialog's buttons exist only after show(), so their colours are set after the
            // dialog is displayed.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        } else if (isPlaying) {
            stopPlaying();
        } else {
            if (audioPlayer != null && audioPlayer.getDuration() != 0) {
                if (!isModified) {
                    // no changes have been made, no save required
                    requireActivity().finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle(requireContext().getString(R.string.warning));
                    builder.setMessage(requireContext().getString(R.string.discard_confirm_alert));
                    builder.setCancelable(false);
                    // The positive button here is the cancel action and only closes the dialog;
                    // the negative button is the one that discards.
                    builder.setPositiveButton(requireContext().getString(R.string.cacel), (dialog, which) -> {

                    });
                    // Discarding deletes the job row whose _id equals jobUUID through the
                    // dictation-job provider, then closes the activity.
                    builder.setNegativeButton(requireContext().getString(R.string.dictation_discard), (dialog, which) -> {
                        isForceDiscard = true;
                        requireContext().getContentResolver().delete(DictationJobContract.getInstance().CONTENT_URI, "_id=?", new String[]{jobUUID});
                        requireActivity().finish();
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                }
            } else {
                requireActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView of RecordingActivityFragment");

        View view = inflater.inflate(R.layout.fragment_recording_activity, container, false);
        ((RecordingActivity)requireActivity()).setMyFragment(this);

        ImageButton backBtn = (ImageButton) view.findViewById(R.id.back_button);
        backBtn.setOnClickListener(view1 -> requireActivity().onBackPressed());

        // Extras are copied once; sendNow passes the same values on to the next screen under the
        // same keys.
        jobUUID = requireActivity().getIntent().getStringExtra("uuid");
        jobName = requireActivity().getIntent().getStringExtra("Name");
        jobNamePrefix = requireActivity().getIntent().getStringExtra("NamePrefix");
        matterRef = requireActivity().getIntent().getStringExtra("MatterRef");
        clientName = requireActivity().getIntent().getStringExtra("ClientName");
        feeEarner = requireActivity().getIntent().getStringExtra("MatterFeeEarner");

        //Get the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        float xdpi = metrics.xdpi;
        float equalizerWidth = metrics.widthPixels;
        // deviceSize is the screen width in inches, and above 3 inches the base is capped at 3
        // inches of pixels. Example: 1080 px at 400 dpi is 2.7 in, so the base stays 1080; 1440 px
        // at 400 dpi is 3.6 in, so the base becomes 1200.
        float deviceSize = width / xdpi;
        if (deviceSize > 3) {
            equalizerWidth = xdpi * 3;
        }

        linear = (LinearLayout) view.findViewById(R.id.linear);
        // The int cast binds before the division, so the base is truncated and then halved; the
        // meter is square, e.g. 540×540 px for a 1080 px base.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) equalizerWidth / 2, (int) equalizerWidth / 2);
        linear.setLayoutParams(params);

        soundEditButtonLayout = (LinearLayout) view.findViewById(R.id.soundEditButtonLayout);
        micVolumeLayout = (LinearLayout) view.findViewById(R.id.micVolumeLayout);
        speakerVolumeLayout = (LinearLayout) view.findViewById(R.id.speakerVolumeLayout);
        recordButton = (ImageButton) view.findViewById(R.id.recordButton);
        // The record button is a sixth of the base wide and a quarter of it tall, e.g. 180×270 px
        // for a 1080 px base.
        LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams((int) equalizerWidth / 6, (int) equalizerWidth / 4);
        recordButton.setLayoutParams(button_params);
        playButton = (ImageButton) view.findViewById(R.id.play);
        prev30Btn = (ImageButton) view.findViewById(R.id.pre30s);
        next30Btn = (ImageButton) view.findViewById(R.id.next30s);
        playbackSpeedButton = (Button) view.findViewById(R.id.playbackSpeedButton);
        txtCount = (TextView) view.findViewById(R.id.timetext);
        final Button insertBtn = (Button) view.findViewById(R.id.insertBtn);
        final Button appendBtn = (Button) view.findViewById(R.id.appendBtn);
        final Button overwriteBtn = (Button) view.findViewById(R.id.overwrite);
        speakerVolumeSeekBar = (SeekBar) view.findViewById(R.id.speakerVolumeBar);
        micVolumeSeekBar = (SeekBar) view.findViewById(R.id.micVolumeBar);
        playbackSeekBar = (SeekBar)view.findViewById(R.id.playbackSeekBar);
        loadingWheel = (ProgressBar) view.findViewById(R.id.loadingWheel);
        fragmentMask = (ImageView) view.findViewById(R.id.fragment_mask);

        final ImageButton saveBtn = (ImageButton) view.findViewById(R.id.dictation_save);

        // Only the release of the thumb acts; dragging changes nothing until then.
        playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The bar is ignored while recording, because the tick handler owns its progress
                // then.
                if (isRecording)
                    return;
                int progress = playbackSeekBar.getProgress();
                // Progress is treated as a percentage of the player duration in seconds; for a 60
                // s container at progress 25 this gives 15000 ms.
                int currentPosition = (int)(audioPlayer.getDuration() * 1000.0 * progress / 100.0);
                HashMap<String, String> dict = new HashMap<>();
                dict.put(TelemetryConstants.TIME, "" + currentPosition);
                // During playback the player jumps at once; when paused only the cursor and label
                // move, and the next play starts from there.
                if (isPlaying) {
                    Log.d(TAG, "Current Position: " + (float)(currentPosition/1000.0f));
                    audioPlayer.setPosition((float)(currentPosition/1000.0f));
                    audioPlayer.seekToPosition();
                } else {
                    if (isRecording || audioPlayer == null) {
                        return;
                    }
                    currentPlayingPosition = currentPosition;
                    goToTime(currentPlayingPosition);
                }

                // After any seek the editing layout is shown: meter and record button hidden, the
                // insert/append/overwrite row visible, and playback controls enabled at full
                // opacity.
                linear.setVisibility(View.INVISIBLE);
                recordButton.setVisibility(View.INVISIBLE);
                soundEditButtonLayout.setVisibility(View.VISIBLE);
                playButton.setEnabled(true);
                next30Btn.setEnabled(true);
                prev30Btn.setEnabled(true);
                playbackSpeedButton.setEnabled(true);

                playbackSpeedButton.setAlpha(1f);
                playButton.setAlpha(1f);
                next30Btn.setAlpha(1f);
                prev30Btn.setAlpha(1f);
            }
        });

        speakerVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int speakerVolume = seekBar.getProgress();
                // Maps the percentage onto the player's volume range; if getMaxVolume returns 1.0,
                // progress 50 gives 0.5.
                audioPlayer.setVolume(speakerVolume * audioPlayer.getMaxVolume() / 100f);
            }
        });

        saveBtn.setOnClickListener(view1 -> {
            saveClicked();
        });

        // The record button toggles, so a second press stops the take. A fresh take always appends
        // after the existing audio and marks the job modified; without microphone access (and,
        // below Android 10, storage access) it re-requests permissions instead.
        recordButton.setOnClickListener(view1 -> {
            try {
                if (isRecording) {
                    stopRecording();
                } else if (checkNewPermission()) {
                    isModified = true;
                    isAppend = true;
                    isInsert = false;
                    isOverwrite = false;
                    // The label starts from the current length: a 45.2 s container gives 45200 ms
                    // and shows 00 : 45 : 20 at the first tick.
                    previousTimeInMilliseconds = (long)(audioPlayer.getDuration() * 1000.0);
                    record();
                } else {
                    checkPermission();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        playButton.setOnClickListener(view1 -> {
            try {
                playPauseAudio();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        prev30Btn.setOnClickListener(view1 -> {
            goBack30s();
        });

        next30Btn.setOnClickListener(view1 -> {
            goFront30s();
        });

        playbackSpeedButton.setOnClickListener(view1 -> {
            togglePlaybackRate();
        });

        // Insert, append and overwrite are refused with a toast during playback; each shows the
        // recording layout before starting the take.
        insertBtn.setOnClickListener(view1 -> {
            if(isPlaying) {
                DictationUtils.showToast(requireContext(), requireContext().getString(R.string.stop_recording_before_record_alert));
                return;
            }
            try {
                isAppend = false;
                isInsert = true;
                isOverwrite = false;
                // For insert the label counts from the cursor, so inserting at 20 s starts at 00 :
                // 20 : 00 and adds the elapsed time.
                previousTimeInMilliseconds = currentPlayingPosition;
                linear.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                soundEditButtonLayout.setVisibility(View.INVISIBLE);
                record();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        appendBtn.setOnClickListener(view1 -> {
            if(isPlaying) {
                DictationUtils.showToast(requireContext(), requireContext().getString(R.string.stop_recording_before_record_alert));
                return;
            }
            try {
                isAppend = true;
                isInsert = false;
                isOverwrite = false;
                // The duration is scaled before the cast, so 12.7 s gives 12700 ms here, as with
                // the record button's version.
                previousTimeInMilliseconds = (long)(audioPlayer.getDuration() * 1000.0);
                linear.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                soundEditButtonLayout.setVisibility(View.INVISIBLE);
                record();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        overwriteBtn.setOnClickListener(view1 -> {
            if(isPlaying) {
                DictationUtils.showToast(requireContext(), requireContext().getString(R.string.stop_recording_before_record_alert));
                return;
            }
            try {
                isAppend = false;
                isInsert = false;
                isOverwrite = true;
                // Overwrite also counts from the cursor; the recorder receives the same position
                // converted to seconds.
                previousTimeInMilliseconds = currentPlayingPosition;
                linear.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                soundEditButtonLayout.setVisibility(View.INVISIBLE);
                record();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Starts with a zero level: {0, 100} becomes {0, 360} degrees, so the first meter draws no
        // level arc.
        values[0] = (float) 0;
        values[1] = (float) maxValueInEqualizer;
        values = calculateData(values);
        linear.addView(new EqualizerView(requireContext(), values));

        // Creates the recordings directory and any missing parents when it is absent.
        File outputDir = new File(DictationConstants.getOutputDirPath());
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        return view;
    }

    /**
     * Reports whether a take may start now. It checks microphone access and, below Android 10,
     * both storage permissions, but not phone-state access, which the launchers also request.
     */
    boolean checkNewPermission() {
        int RecordAudioPermission = ContextCompat.checkSelfPermission(requireContext().getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int ReadStoragePermission = ContextCompat.checkSelfPermission(requireContext().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int WriteStoragePermission = ContextCompat.checkSelfPermission(requireContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return (RecordAudioPermission == PackageManager.PERMISSION_GRANTED && ReadStoragePermission == PackageManager.PERMISSION_GRANTED && WriteStoragePermission == PackageManager.PERMISSION_GRANTED);
        } else {
            return (RecordAudioPermission == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy of RecordingActivityFragment");

        super.onDestroy();
        isRecording = false;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause of RecordingActivityFragment");

        super.onPause();
        EventBus.getDefault().unregister(this);
        if(isRecording) {
            stopRecording();
        } else if (isPlaying) {
            stopPlaying();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume of RecordingActivityFragment");

        super.onResume();
        EventBus.getDefault().register(this);
        isForceDiscard = false;
        if (Build.VERSION.SDK_INT < 29) {
            int WriteStorage_permissionCheck = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (WriteStorage_permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission
                                .WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                return;
            }
        }
        int internet_permissionCheck = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.INTERNET);
        if (internet_permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission
                            .INTERNET},
                    PERMISSIONS_REQUEST_INTERNET);
            return;
        }
        int record_audio_permissionCheck = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO);
        if (record_audio_permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission
                            .RECORD_AUDIO},
                    PERMISSIONS_REQUEST_RECORD_AUDIO);
            return;
        }
        try {
            // Created once and kept across resumes. The recorder listener only logs, except when
            // processing finishes; the processed container then becomes currentContainer.
            if (audioRecorder == null) {
                audioRecorder = new AudioRecorder(requireContext());
                audioRecorder.setListener(new AudioRecorderListener() {
                    @Override
                    public void audioRecorderDidStartRecording() {
                        Log.d(TAG, "audioRecorderDidStartRecording");
                    }

                    @Override
                    public void audioRecorderDidStopRecording() {
                        Log.d(TAG, "audioRecorderDidStopRecording");
                    }

                    @Override
                    public void audioRecorderDidStartProcessingAudioContainer(String containerId) {
                        Log.d(TAG, "audioRecorderDidStartProcessingAudioContainer id: " + containerId);
                    }

                    @Override
                    public void audioRecorderDidFinishProcessingAudioContainer(AudioContainer audioContainer) {
                        Log.d(TAG, "audioRecorderDidFinishProcessingAudioContainer");
                        currentContainer = audioContainer;
                    }
                });
            }
            // Player callbacks drive the UI: the stop callback runs onPlayEnded, the position
            // callback keeps the cursor in ms, and the rate callback relabels the speed button,
            // e.g. "1.5" shows as "1.5 x".
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
                audioPlayer.setListener(new AudioPlayerListener() {
                    @Override
                    public void audioPlayerDidStartPlayback() {
                        Log.d(TAG, "audioPlayerDidStartPlayback");
                    }

                    @Override
                    public void audioPlayerDidStopPlayback() {
                        Log.d(TAG, "audioPlayerDidStopPlayback");

                        onPlayEnded();
                    }

                    @Override
                    public void audioPlayerActiveAtPosition(float position) {
                        // Seconds become ms with truncation, e.g. 15.2507 becomes 15250.
                        currentPlayingPosition = (int) (position * 1000);
                    }

                    @Override
                    public void audioPlayerDidChangePlaybackRate(String name) {
                        String displayName = name + " x";
                        Log.d(TAG, "audioPlayerDidChangePlaybackRate: " + displayName);
                        playbackSpeedButton.setText(displayName);
                    }
                });
            }

        } catch (AudioDevice.SupportedSampleRateNotFoundException | AudioDevice.UndefinedAudioFormatChannelCountException | AudioDevice.UndefinedByteCountForEncodingException e) {
            // Audio-device setup failures are only printed, and the method carries on to the
            // container load.
            e.printStackTrace();
        }
        // The job's container is loaded only on the first resume that gets this far. An existing
        // container is handed to the player and its length becomes the timer offset; otherwise a
        // new mono container is created and its row is inserted at once.
        if(!isLoaded) {
            isLoaded = true;
            currentContainer = AudioContainerDAO.getInstance(requireContext()).getContainerFor(jobUUID);
            if (currentContainer != null) {
                audioPlayer.setAudioContainer(currentContainer);
                previousTimeInMilliseconds = (long)(audioPlayer.getDuration() * 1000.0);
            } else {
                currentContainer = new AudioContainer();
                currentContainer.setNumberOfChannels(1);
                saveAudioContainerInDB();
            }

            // Registers the shared PhoneCallStateListener for call-state changes; when the
            // telephony service is unavailable no listener is registered.
            PhoneCallStateListener phoneListener = PhoneCallStateListener.getInstance(requireContext());
            TelephonyManager telephonyManager = (TelephonyManager) requireActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    private void startRecord() {
        // Each of the three take starters does nothing without a recorder, as after an early
        // return from onResume; otherwise it sets isRecording before starting, so the tick handler
        // runs.
        if(audioRecorder == null) { return; }
        isRecording = true;
        audioRecorder.setContainer(currentContainer);
        audioRecorder.record();
    }

    /**
     * Inserts a container row keyed by containerId and linked to the job; reSaveDictation later
     * deletes this row and writes the same columns again.
     */
    private void saveAudioContainerInDB() {
        ContentValues values = new ContentValues();
        values.put("containerId", currentContainer.getContainerId());
        values.put("dictationJobUUID", jobUUID);
        values.put("containerPath", currentContainer.getContainerPath());
        values.put("sampleRate", currentContainer.getSampleRate());
        values.put("numberOfChannels", currentContainer.getNumberOfChannels());
        values.put("encoding", currentContainer.getEncoding());
        requireContext().getContentResolver().insert(RecordingContainerProvider.CONTENT_URI, values);
    }

    private void insert() {
        if(audioRecorder == null) { return; }
        isRecording = true;
        audioRecorder.setContainer(currentContainer);
        // The cursor in ms is converted to seconds as a float, e.g. 15250 becomes 15.25.
        audioRecorder.setPosition((float)currentPlayingPosition / 1000);
        audioRecorder.insert();
    }

    private void overwrite() {
        if(audioRecorder == null) { return; }
        isRecording = true;
        audioRecorder.setContainer(currentContainer);
        audioRecorder.setPosition((float)currentPlayingPosition / 1000);
        audioRecorder.overwrite();
    }

    /**
     * pos is in seconds. The container is set again on every play, and the volume is read from the
     * speaker seek bar each time.
     */
    private void play(float pos) {
        isPlaying = true;
        audioPlayer.setAudioContainer(currentContainer);
        audioPlayer.setPosition(pos);
        int speakerVolume = speakerVolumeSeekBar.getProgress();
        audioPlayer.setVolume(speakerVolume * audioPlayer.getMaxVolume() / 100f);
        audioPlayer.play();
    }

    /**
     * The timer is cancelled first, so no further tick touches the label or meter. The rest runs
     * even when nothing was recording: meter cleared, cursor back to 0, playback controls
     * re-enabled, loading mask hidden, and the container handed to the player again.
     */
    private void stopRecording() {
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (isRecording) {
            audioRecorder.stop();
            isRecording = false;
            HashMap<String, String> dict = new HashMap<>();
            // Telemetry records the recorder's duration for the stopped take.
            dict.put(TelemetryConstants.LENGTH, "" + audioRecorder.getDuration());
            AppCenterHelper.getInstance(requireContext()).TrackNormalEvent(TelemetryConstants.DICTATION,TelemetryConstants.RECORDING + " - " + TelemetryConstants.STOPPED, dict);
        }
        try {
            values[0] = (float) 0;
            values[1] = (float) maxValueInEqualizer;
            values = calculateData(values);
            linear.removeAllViews();
            linear.addView(new EqualizerView(requireContext(), values));
            currentPlayingPosition = 0;
            playButton.setEnabled(true);
            next30Btn.setEnabled(true);
            prev30Btn.setEnabled(true);
            playbackSpeedButton.setEnabled(true);

            playbackSpeedButton.setAlpha(1f);
            playButton.setAlpha(1f);
            next30Btn.setAlpha(1f);
            prev30Btn.setAlpha(1f);

            loadingWheel.setVisibility(View.INVISIBLE);
            fragmentMask.setVisibility(View.INVISIBLE);

            audioPlayer.setAudioContainer(currentContainer);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The isPlaying guard lets onPause, back handling and record() call this freely without
     * stopping the player twice.
     */
    private void stopPlaying() {
        if (isPlaying) {
            audioPlayer.stop();
            isPlaying = false;
        }
    }

    /**
     * Rate changes are ignored while paused; the new rate's name reaches the button through the
     * player listener.
     */
    private void togglePlaybackRate() {
        if (isPlaying) {
            audioPlayer.togglePlaybackRate();
        }
    }

    /**
     * Runs on every 10 ms tick of the recording timer.
     */
    private void uiChangesOnRecording() {
        // Any tick that arrives after recording has stopped is a no-op.
        if (!isRecording) {
            return;
        }

        // Mic gain is progress × 2 / 100, so 0 to 100 maps to 0 to 2 and 50 gives 1.0.
        audioRecorder.setRecordingVolume(micVolumeSeekBar.getProgress() * 2. / 100);
        count++;

        // Example: an offset of 60000 plus 15430 ms elapsed gives 75430 ms, shown as 01 : 15 : 43
        // (minutes, seconds, hundredths).
        long timeInMilliseconds = (previousTimeInMilliseconds) + SystemClock.uptimeMillis() - startTime;

        int milliseconds = (int) (timeInMilliseconds / 10) % 100;
        int totalSeconds = (int) timeInMilliseconds / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        txtCount.setText(String.format(Locale.getDefault(), "%02d : %02d : %02d", minutes, seconds, milliseconds));

        // count starts at 0, so the first redraw is on the fifth tick; resetting to 1 then makes
        // every fourth tick redraw, about every 40 ms.
        if (count % 5 == 0) {
            count = 1;
            values[0] = audioRecorder.getMaxAmplitude();
            // Level and remainder sum to maxValueInEqualizer when both reads return the same
            // amplitude a, so the arc becomes a × 3.6 degrees; a = 25 gives 90.
            values[1] = maxValueInEqualizer - audioRecorder.getMaxAmplitude();
            values = calculateData(values);
            linear.removeAllViews();
            linear.addView(new EqualizerView(requireContext(), values));
        }

        //playbackSeekBar Change
        int durationInSeconds;
        // Only insert makes the total longer than the label time. For a 60 s container with the
        // cursor at 20 s, after 10 s the label is at 30 s and the total is 70 s, so progress is 30
        // × 100 / 70 = 42. For append and overwrite the total equals the label time and the bar
        // reads 100.
        if (isInsert) {
            durationInSeconds = (int)((long)(audioPlayer.getDuration() * 1000.0) + SystemClock.uptimeMillis() - startTime) / 1000;
        } else {
            durationInSeconds = totalSeconds;
        }
        // During the first second of a zero-based total, the zero check avoids a division by zero
        // and shows 100.
        if (durationInSeconds != 0) {
            int progress = totalSeconds*100/durationInSeconds;
            playbackSeekBar.setProgress(progress);
        } else {
            playbackSeekBar.setProgress(100);
        }
    }

    /**
     * Playback is stopped first, the mic slider replaces the speaker slider and the playback
     * controls are greyed out before the mode dispatch. The final else is reached only when no
     * mode flag is set, and it records like append.
     */
    private void record() {
        if(isPlaying) {
            try {
                stopPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        micVolumeLayout.setVisibility(View.VISIBLE);
        speakerVolumeLayout.setVisibility(View.INVISIBLE);
        recordButton.setEnabled(true);
        recordButton.setAlpha(1f);

        playButton.setEnabled(false);
        next30Btn.setEnabled(false);
        prev30Btn.setEnabled(false);
        playbackSpeedButton.setEnabled(false);

        playbackSpeedButton.setAlpha(0.5f);
        playButton.setAlpha(0.5f);
        next30Btn.setAlpha(0.5f);
        prev30Btn.setAlpha(0.5f);

        if (isAppend) {
            startRecord();
        } else if (isInsert) {
            insert();
        } else if (isOverwrite) {
            overwrite();
        } else {
            startRecord();
        }

        // startTime is taken after the recorder call returns, so the label counts from that
        // moment.
        startTime = SystemClock.uptimeMillis();
        if (countTimer != null) {
            countTimer.cancel();
        }
        // Long.MAX_VALUE as the length makes the timer effectively endless; it runs until
        // stopRecording or another start cancels it.
        countTimer = new CountDownTimer(Long.MAX_VALUE, 10) {
            public void onTick(long millisUntilFinished) {
                uiChangesOnRecording();
            }

            public void onFinish() {
            }

        }.start();
    }


    /**
     * Toggles playback. Starting needs a container on the player; it resumes from
     * currentPlayingPosition and starts a 10 ms timer that redraws the label and seek bar from the
     * position the player reports. Pausing cancels that timer, shows the insert/append/overwrite
     * row and stops the player, keeping the cursor for the next play or edit.
     */
    public void playPauseAudio() throws IOException {
        if (!isPlaying) {
            if(audioPlayer.audioContainer == null) {
                return;
            }

            play((float)currentPlayingPosition / 1000);
            micVolumeLayout.setVisibility(View.INVISIBLE);
            speakerVolumeLayout.setVisibility(View.VISIBLE);

            recordButton.setEnabled(false);
            recordButton.setAlpha(0.5f);

            if(countTimer != null) {
                countTimer.cancel();
            }

            countTimer = new CountDownTimer(Long.MAX_VALUE, 10) {
                public void onTick(long millisUntilFinished) {
                    goToTime(currentPlayingPosition);
                }

                public void onFinish() {

                }

            }.start();

            playButton.setBackgroundResource(R.drawable.v2_play_pause);

        } else {
            playButton.setBackgroundResource(R.drawable.v2_play);
            countTimer.cancel();
            linear.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.INVISIBLE);
            soundEditButtonLayout.setVisibility(View.VISIBLE);
            stopPlaying();
        }
    }

    /**
     * View changes are posted with runOnUiThread, so this callback may come from any thread, while
     * the flag, cursor and timer are updated directly. The cursor returns to 0, so the next play
     * starts from the beginning, and the record button is enabled again.
     */
    public void onPlayEnded() {
        isPlaying = false;
        currentPlayingPosition = 0;
        if (countTimer != null) {
            countTimer.cancel();
        }
        requireActivity().runOnUiThread(() -> {
            playButton.setBackgroundResource(R.drawable.v2_play);
            linear.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            soundEditButtonLayout.setVisibility(View.INVISIBLE);

            recordButton.setEnabled(true);
            recordButton.setAlpha(1f);
        });
    }

    /**
     * Steps the cursor back 30 s, clamped at 0: 45000 becomes 15000, and 20000 becomes 0. The
     * label and bar always move; the player moves only while playing.
     */
    public void goBack30s() {
        if(audioPlayer == null) { return; }
        if (currentPlayingPosition > 30000) {
            currentPlayingPosition = currentPlayingPosition - 30000;
        } else {
            currentPlayingPosition = 0;
        }
        goToTime(currentPlayingPosition);

        if (isPlaying) {
            audioPlayer.setPosition((float)currentPlayingPosition / 1000);
            audioPlayer.seekToPosition();
        }
    }

    /**
     * Steps forward 30 s when that stays before the end, e.g. 10000 becomes 40000 in a 60 s
     * container; otherwise the cursor is moved to the end.
     */
    public void goFront30s() {
        if(audioPlayer == null) { return; }
        if ((currentPlayingPosition + 30000) < (audioPlayer.getDuration() * 1000.0)) {
            currentPlayingPosition = currentPlayingPosition + 30000;
        } else {
            currentPlayingPosition = (int)audioPlayer.getDuration() * 1000;
        }
        goToTime(currentPlayingPosition);
        if (isPlaying) {
            audioPlayer.setPosition((float)currentPlayingPosition / 1000);
            audioPlayer.seekToPosition();
        }
    }

    /**
     * Shows a position given in ms and sets the bar to its percentage of the player duration:
     * 15000 in a 60 s container gives 00 : 15 : 00 and progress 25. With a zero duration the
     * double division gives infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    public void goToTime(long mseconds) {
        int milliseconds = (int) (mseconds / 10) % 100;
        int seconds = (int) (mseconds / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;

        txtCount.setText(String.format(Locale.getDefault(), "%02d : %02d : %02d", minutes, seconds, milliseconds));
        //playbackSeekBar Change
        int progress = (int)(mseconds * 100 / (audioPlayer.getDuration() * 1000.0));
        playbackSeekBar.setProgress(progress);
    }

    /**
     * Ring-shaped level meter. It draws a primary-coloured disc, then a level wedge that starts at
     * the bottom and sweeps clockwise by value_degree[0] degrees, then a white inner disc over the
     * centre so that only a ring shows.
     */
    public class EqualizerView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Index 0 colours the level wedge, index 1 the base disc and index 2 the inner disc.
         */
        private final int[] COLORS = {getResources().getColor(R.color.dictation_equalizer),
                getResources().getColor(R.color.colorPrimary),
                Color.WHITE};
        RectF rectf;

        private float[] value_degree;

        public EqualizerView(Context context, float[] values) {
            super(context);
            // The arc bounds are fixed to the container's size when the view is built, while the
            // discs read its width at draw time; a new view is built at every meter update, which
            // refreshes the bounds.
            rectf = new RectF(0, 0, linear.getWidth(), linear.getHeight());
            value_degree = new float[values.length];
            // Copies the angles, so later changes to the shared array do not alter a view already
            // on screen.
            System.arraycopy(values, 0, value_degree, 0, values.length);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[1]);

            // Both discs are centred at half the container width on both axes, matching its square
            // layout.
            canvas.drawCircle(linear.getWidth()/2.0f, linear.getWidth()/2.0f, linear.getWidth()/2.0f, paint);

            paint.setColor(COLORS[0]);
            canvas.drawArc(rectf, 90, value_degree[0], true, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[2]); // the inner area color
            // The inner radius uses integer maths: width × 7 / 15, e.g. 300 px gives 140, leaving
            // a 10 px ring of the 150 px outer radius.
            canvas.drawCircle(linear.getWidth()/2.0f, linear.getWidth()/2.0f, linear.getWidth()*7/15, paint);


        }
    }

    // converts the values into arc degrees proportional to their share of the total
    private float[] calculateData(float[] a) {
        // Each value becomes value / sum × 360, so {25, 75} gives {90, 270}. A zero sum makes
        // every slot 0 / 0, which is NaN.
        float sum = 0;
        float[] values;
        values = new float[a.length];

        for (float i : a) {
            sum += i;
        }
        for (int i = 0; i < a.length; i++) {
            values[i] = (((a[i]) / sum) * 360);
        }


        return values;
    }

    /**
     * Saving is refused while recording, and a running playback is paused first through
     * playPauseAudio, which also switches to the edit layout. With audio present, a dialog offers
     * send now or send later; otherwise a toast asks for a recording first.
     */
    private void saveClicked() {
        if(isRecording) {
            DictationUtils.showToast(requireContext(), requireContext().getString(R.string.stop_recording_before_save_alert));
            return;
        }
        if(isPlaying) {
            try {
                playPauseAudio();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(audioPlayer != null && audioPlayer.getDuration() > 0) {
            View checkBoxView = requireActivity().getLayoutInflater().inflate(R.layout.alert_single_choice, null);

            Button Option1 = (Button) checkBoxView.findViewById(R.id.Option1);
            Option1.setText(getString(R.string.dictation_send_now));
            // The option buttons dismiss through the alertDialog field, which is assigned below
            // before either button can be tapped.
            Option1.setOnClickListener(v -> {
                sendNow();
                alertDialog.dismiss();
            });

            Button Option2 = (Button) checkBoxView.findViewById(R.id.Option2);
            Option2.setText(getString(R.string.dictation_send_later));
            Option2.setOnClickListener(v -> {
                sendLater();
                alertDialog.dismiss();
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(getString(R.string.dictation_save));
            builder.setView(checkBoxView);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.label_cancel), (dialogInterface, i) -> {
                alertDialog.dismiss();
            });

            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            HashMap<String, String> dict = new HashMap<>();
            dict.put(TelemetryConstants.LENGTH, "" + audioRecorder.getDuration());
        } else {
            DictationUtils.showToast(requireContext(), requireContext().getString(R.string.record_before_save_alert));
        }
    }

    /**
     * Needs a job id. It returns RESULT_OK with the job fields to the caller, re-saves the job and
     * its container, finishes this screen and opens DictationJobAddActivity with the same extras,
     * including the fee earner, which the result omits.
     */
    private void sendNow() {
        if (jobUUID == null || jobUUID.equals("")) {
            return;
        }
        try {
            requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("jobUUID", jobUUID).putExtra("jobName", jobName).putExtra("jobNamePrefix", jobNamePrefix).putExtra("MatterRef", matterRef).putExtra("ClientName", clientName));
            reSaveDictation();
            requireActivity().finish();
            Intent intent = new Intent(requireContext(), DictationJobAddActivity.class);
            intent.putExtra("uuid", jobUUID);
            intent.putExtra("Name", jobName);
            intent.putExtra("NamePrefix", jobNamePrefix);
            intent.putExtra("MatterRef", matterRef);
            intent.putExtra("ClientName", clientName);
            intent.putExtra("MatterFeeEarner", feeEarner);
            requireContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cancelled result with emptied fields is set before the id check, so it is set even
     * without a job id; the screen finishes only after a re-save for a real id.
     */
    private void sendLater() {
        requireActivity().setResult(Activity.RESULT_CANCELED, new Intent().putExtra("jobUUID", "").putExtra("jobName", "").putExtra("jobNamePrefix", ""));
        if (jobUUID == null || jobUUID.equals("")) {
            return;
        }
        try {
            reSaveDictation();
            requireActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current state back: the job's duration from the player in seconds and its
     * approximate file size cast to int. It then replaces the container row and all track rows for
     * this containerId by delete-then-insert, so track rows no longer in the container are
     * removed, and it writes each track's sequence, start position and length.
     */
    private void reSaveDictation() {
        DictationJob dictationJob = DictationJobDataManager.getInstance(requireContext()).getJobFor(jobUUID);
        dictationJob.setDuration(audioPlayer.getDuration());
        dictationJob.setFileSize((int) currentContainer.getApproxFileSize());
        long saved = DictationJobDataManager.getInstance(requireContext()).saveJob(dictationJob);
        // A non-positive result from saveJob is only logged; the container and track rows are
        // still rewritten.
        if (saved <= 0) {
            Log.d("RECORD", "Failed to update db for saveClicked");
        }

        String selection = "containerId=?";
        String[] selectionArgs = {currentContainer.getContainerId()};
        requireContext().getContentResolver().delete(RecordingContainerProvider.CONTENT_URI, selection, selectionArgs);

        ContentValues values = new ContentValues();
        values.put("containerId", currentContainer.getContainerId());
        values.put("dictationJobUUID", jobUUID);
        values.put("containerPath", currentContainer.getContainerPath());
        values.put("sampleRate", currentContainer.getSampleRate());
        values.put("numberOfChannels", currentContainer.getNumberOfChannels());
        values.put("encoding", currentContainer.getEncoding());
        requireContext().getContentResolver().insert(RecordingContainerProvider.CONTENT_URI, values);

        selection = "containerId=?";
        selectionArgs = new String[]{currentContainer.getContainerId()};
        requireContext().getContentResolver().delete(RecordingTrackProvider.CONTENT_URI, selection, selectionArgs);

        for (AudioTrack track : currentContainer.getTracks()) {
            ContentValues trackValues = new ContentValues();
            trackValues.put("trackId", track.getTrackId());
            trackValues.put("containerId", currentContainer.getContainerId());
            trackValues.put("sourceFileName", track.getSourceFileName());
            trackValues.put("sequence", track.getSeq());
            trackValues.put("startPosition", track.getStartPosition());
            trackValues.put("length", track.getLength());
            requireContext().getContentResolver().insert(RecordingTrackProvider.CONTENT_URI, trackValues);
        }

    }

    /**
     * Delivered by the default EventBus while the fragment is registered between onResume and
     * onPause; an incoming call stops a running take, and otherwise this only logs.
     */
    @Subscribe
    public void onStartIncomingCallEvent(PhoneCallStateListener.onStartIncomingCallEvent event) {
        Log.d(event.toString(), "onStartIncomingCallEvent");
        if(isRecording) {
            stopRecording();
        } else {
            Log.d("Stopped already", "onStartIncomingCallEvent");

        }
    }

    @Subscribe
    public void onEndIncomingCallEvent(PhoneCallStateListener.onEndIncomingCallEvent event) {
        Log.d(event.toString(), "onEndIncomingCallEvent");
    }
}
