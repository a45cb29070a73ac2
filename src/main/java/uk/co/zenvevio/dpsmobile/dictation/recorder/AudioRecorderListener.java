/*
 * Callbacks the recorder makes from its capture thread when capture starts and stops, and when
 * splicing a take into a container starts and ends.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder;

import uk.co.zenvevio.dpsmobile.dictation.recorder.container.AudioContainer;

public interface AudioRecorderListener {
    void audioRecorderDidStartRecording();
    void audioRecorderDidStopRecording();
    void audioRecorderDidStartProcessingAudioContainer(String containerId);
    void audioRecorderDidFinishProcessingAudioContainer(AudioContainer container);
}
