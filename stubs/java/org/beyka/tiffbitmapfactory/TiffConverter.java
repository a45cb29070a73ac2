/*
 * Stand-in, not the real library: a plain TIFF-to-PNG converter for the app's file-history
 * preview. It decodes the source with the platform's BitmapFactory and writes it as PNG; a file
 * the platform cannot decode gives false.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class TiffConverter {

    public static class ConverterOptions {
        public boolean throwExceptions;
        public long availableMemory;
        public int readTiffDirectory;
    }

    public static boolean convertTiffPng(String tiffPath, String pngPath, ConverterOptions options, IProgressListener listener) {
        Bitmap bitmap = BitmapFactory.decodeFile(tiffPath);
        if (bitmap == null) {
            if (options != null && options.throwExceptions) {
                throw new IllegalArgumentException("cannot decode " + tiffPath);
            }
            return false;
        }
        long total = (long) bitmap.getWidth() * bitmap.getHeight();
        try (FileOutputStream out = new FileOutputStream(pngPath)) {
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (listener != null) {
                listener.reportProgress(total, total);
            }
            return written;
        } catch (IOException e) {
            if (options != null && options.throwExceptions) {
                throw new IllegalStateException(e);
            }
            return false;
        }
    }
}
