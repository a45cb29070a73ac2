package uk.co.zenvevio.dpsmobile.dictation;

import android.os.Environment;

/**
 * Directories the dictation recorder and encoder write to. Each path ends in "/" because callers
 * append file or folder names. They lie in the app's own folder of the shared storage, which the
 * app may write without a storage permission.
 */
public class DictationConstants {
    private static final String APP_FOLDER = "/Android/data/uk.co.zenvevio.dpsmobile/files/Dictation/";

    private static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath() + APP_FOLDER;
    }

    public static String getOutputDirPath() {
        return getRootPath() + "Output/";
    }

    public static String getContainerBasePath() {
        return getRootPath() + "Containers/";
    }

    public static String getEncodedFilesBasePath() {
        return getRootPath() + "EncodedFiles/";
    }
}
