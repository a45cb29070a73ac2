/*
 * Encodes the recorded audio of one dictation job through PCMToM4AEncoder on a background thread
 * and reports progress over EventBus. onStartCommand loads the job's audio container by the uuid
 * in the intent. encodeContainer then hands that container to the encoder, whose listener posts
 * started, success or failure events. On finish or failure the listener also clears the isActive
 * flag and stops the service. The isActive flag allows only one encoding at a time.
 */
package uk.co.zenvevio.dpsmobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import uk.co.zenvevio.dpsmobile.data.manager.AudioContainerDAO;
import uk.co.zenvevio.dpsmobile.dictation.DictationConstants;
import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;
import uk.co.zenvevio.dpsmobile.dictation.recorder.encoder.DictationFileEncodingListener;
import uk.co.zenvevio.dpsmobile.dictation.recorder.encoder.DictationFileEncodingManager;
import uk.co.zenvevio.dpsmobile.dictation.recorder.encoder.PCMToM4AEncoder;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;

public class DictationFileEncodingService extends Service {

    public DictationFileEncodingService() {
    }

    public final static String TAG = DictationFileEncodingService.class.getSimpleName();
    public final static String jobUUIDKEY = "JOBUUID";
    /**
     * Set on the first start and cleared by the encoder's finish or failure callback; a start that
     * arrives while it is set is only logged, so that start's job is not encoded.
     */
    private Boolean isActive = false;
    /**
     * Shared with the listener callbacks, which tag every event they post with it.
     */
    private String jobUUID;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isActive) {
            isActive = true;
            new Thread(() -> {
                // Read on the worker thread; the container lookup also runs there, off the main
                // thread.
                jobUUID = intent.getStringExtra(jobUUIDKEY);
                AudioContainer container = AudioContainerDAO.getInstance(getApplicationContext()).getContainerFor(jobUUID);

                encodeContainer(container);
            }).start();
        } else {
            Log.d(TAG, "DictationFileEncodingService already active");
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the job is started again.
        return START_REDELIVER_INTENT;
    }

    private void encodeContainer(AudioContainer container) {
        // A random name per run means each encoding writes a new file and never overwrites an
        // earlier one.
        String fileName = UUID.randomUUID().toString() + "." + DictationFileEncodingManager.outputFileExtension;
        String fullFilePath = DictationConstants.getEncodedFilesBasePath() + fileName;

        isActive = true;
        // Sample rate and channel count come from the stored container, so the encoder matches the
        // recorded audio.
        PCMToM4AEncoder encoder = new PCMToM4AEncoder(64000, container.getSampleRate(), container.getNumberOfChannels());
        encoder.setListener(new DictationFileEncodingListener() {
            @Override
            public void encoderDidStartEncoding() {
                EventBus.getDefault().post(new DictationFileEncodingStartedEvent(jobUUID));
                Log.d(TAG, "encoderDidStartEncoding");
            }

            @Override
            public void encoderDidFinishEncoding() {
                Log.d(TAG, "encoderDidFinishEncoding");
                isActive = false;
                EventBus.getDefault().post(new DictationFileEncodingSuccessEvent(jobUUID, fullFilePath));
                stopSelf();
            }

            @Override
            public void encoderDidFailToEncode(Exception e) {
                Log.d(TAG, "encoderDidFailToEncode");
                isActive = false;
                EventBus.getDefault().post(new DictationFileEncodingFailureEvent(jobUUID,
                        new ErrorParser.ErrorMessage("Error", "Dictation file failed to encode", e.getMessage())));
                stopSelf();
            }
        });
        // The listener, output path and container are all set before prepare, and encode runs
        // last.
        encoder.setOutputPath(fullFilePath);
        encoder.setContainer(container);
        encoder.prepare();
        encoder.encode();
    }

    public static class DictationFileEncodingEvent {
        protected final String uuid;

        DictationFileEncodingEvent(String uuid) {
            this.uuid = uuid;
        }

        public String getUuid() {
            return this.uuid;
        }
    }

    public static class DictationFileEncodingStartedEvent extends DictationFileEncodingEvent {
        DictationFileEncodingStartedEvent(String uuid) {
            super(uuid);
        }
    }

    /**
     * filePath is the full path the encoder wrote to.
     */
    public static class DictationFileEncodingSuccessEvent extends DictationFileEncodingEvent {
        final String filePath;

        DictationFileEncodingSuccessEvent(String uuid, String filePath) {
            super(uuid);
            this.filePath = filePath;
        }

        public String getFilePath() {
            return this.filePath;
        }
    }

    public static class DictationFileEncodingFailureEvent extends DictationFileEncodingEvent {
        protected final ErrorParser.ErrorMessage message;

        DictationFileEncodingFailureEvent(String uuid, ErrorParser.ErrorMessage message) {
            super(uuid);
            this.message = message;
        }
    }
}
