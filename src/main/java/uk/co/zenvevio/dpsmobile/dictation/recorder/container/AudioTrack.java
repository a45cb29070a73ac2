/*
 * Describes one piece of audio in a container: a span of length bytes that starts at startPosition
 * in the file sourceFileName, placed at position seq in the track list. Several tracks can share
 * one source file, since split pieces keep the same file name with a different offset and length.
 * The no-argument constructor gives a random id and -1 for every position field. The other
 * constructor sets the length to the size of the file at the given path.
 */
package uk.co.zenvevio.dpsmobile.dictation.recorder.container;

import java.io.File;
import java.util.UUID;

public class AudioTrack {

    private final String trackId;
    private int seq;
    private String sourceFileName;
    private long startPosition;
    private long length;

    public AudioTrack() {
        this.trackId = UUID.randomUUID().toString();
        initialize();
    }

    /**
     * containerPath must end with a separator, as getContainerPath does; File.length() returns 0
     * for a missing file, so that track gets length 0.
     */
    public AudioTrack(String trackId, int seq, String sourceFileName, int startPosition, String containerPath) {
        this.trackId = trackId;
        this.seq = seq;
        this.sourceFileName = sourceFileName;
        this.startPosition = startPosition;
        File sourceFile = new File(containerPath + sourceFileName);
        length = sourceFile.length();
    }

    /**
     * -1 marks seq, offset and length as not yet set.
     */
    private void initialize() {
        this.seq = -1;
        this.sourceFileName = null;
        this.startPosition = -1;
        this.length = -1;
    }

    public String getTrackId() {
        return trackId;
    }

    public int getSeq() {
        return seq;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getLength() {
        return length;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
