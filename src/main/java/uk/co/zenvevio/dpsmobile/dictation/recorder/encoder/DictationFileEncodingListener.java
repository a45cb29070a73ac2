/*
 * Callbacks an encoder uses to report that encoding started, finished or failed.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder.encoder;

public interface DictationFileEncodingListener {
    void encoderDidFinishEncoding();

    void encoderDidStartEncoding();

    void encoderDidFailToEncode(Exception e);
}
