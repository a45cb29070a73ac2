package uk.co.zenvevio.dpsmobile.v2.filehistory.helper;

import android.os.Environment;

import java.io.File;

/**
 * Constants shared by the file-history screens.
 */
public class FHConstants {

    /**
     * Folder the documents and mail attachments are downloaded to. It ends with a separator,
     * because callers append the file name directly.
     */
    public static String getDownloadDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + "DPSFileHistory" + File.separator;
    }
}
