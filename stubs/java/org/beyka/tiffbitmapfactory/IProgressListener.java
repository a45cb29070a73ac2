/*
 * Stand-in, not the real library: the progress callback of the TIFF converter stand-in.
 */
package org.beyka.tiffbitmapfactory;

public interface IProgressListener {
    void reportProgress(long processed, long total);
}
