/*
 * Callbacks from AudioPlayer's playback thread about start, stop, position in seconds and rate
 * changes.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder;

public interface AudioPlayerListener {
    void audioPlayerDidStopPlayback();
    void audioPlayerDidStartPlayback();
    void audioPlayerActiveAtPosition(float position);
    void audioPlayerDidChangePlaybackRate(String label);
}
