/*
 * Static helpers for the dictation screens. They cover recursive file deletion, toasts posted to
 * the main thread, dp-to-pixel conversion, a network check that honours the user's Wi-Fi and
 * mobile-data settings, and a plain-text error report built from a DictationJob. The network check
 * shows an alert when it refuses. The methods share no state, and genErrorReport relies on
 * formatTime for both of its timestamps.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.views.AlertView;

public class DictationUtils {

    /**
     * Deletes depth-first so that each directory is empty before its own delete. Returns false for
     * a path that does not exist. Stops at the first child that cannot be removed, which leaves
     * that child's later siblings and the parent in place.
     */
    public static boolean deleteDirectory(File fileOrDirectory) {
        if (! fileOrDirectory.exists()) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (! deleteDirectory(child)) {
                    return false;
                }
            }
        }

        return fileOrDirectory.delete();
    }

    public static void showToast(Context context, String message) {
        // Posted to the main thread, since callers include worker threads without a Looper.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi against the 160 dpi baseline and rounds to the
        // nearest pixel. With xdpi 320, 16 dp gives 16 × 2.0 = 32 px.
        int px = Math.round(dp * (displayMetrics.xdpi / 160.0F));
        return px;
    }

    /**
     * Returns false when there is no connection or the active connection type is switched off in
     * the app settings, after logging and showing one info alert. Any connection type other than
     * the three tested passes.
     */
    static boolean checkNetworkAvailability(Context context) {
        boolean isOk = true;

        Reachability.ConnectionType connectionType = Reachability.getConnectionType(context);
        Boolean useMobileData = AppSettingsManager.getInstance(context).getAppSettings().getUseMobileData();
        Boolean useWifi = AppSettingsManager.getInstance(context).getAppSettings().getUseWiFi();

        if ((connectionType == Reachability.ConnectionType.MOBILE && !useMobileData) ||
                (connectionType == Reachability.ConnectionType.WIFI && !useWifi) ||
                (connectionType == Reachability.ConnectionType.NO_CONNECTION)) {
            isOk = false;
            // The message follows the connection type. The final else is reached only for MOBILE
            // with mobile data disabled.
            if (connectionType == Reachability.ConnectionType.WIFI) {
                Log.d("DictationUtils", "User not permitted DPSMobile to use wifi");
                AlertView.showInfo(context, context.getString(R.string.upload_wifi_disabled));
            } else if (connectionType == Reachability.ConnectionType.NO_CONNECTION) {
                Log.d("DictationUtils", "Cannot upload dictation file. No internet connection");
                AlertView.showInfo(context, context.getString(R.string.no_internet));
            } else {
                Log.d("DictationUtils", "User not permitted DPSMobile to use mobile data");
                AlertView.showInfo(context, context.getString(R.string.upload_mobile_data_disabled));
            }
        }
        return isOk;
    }

    /**
     * Builds the report in this order: a header, the job fields, progress flags derived from the
     * stage, the completion time, then the error fields. Times are stored as epoch seconds and
     * narrowed to int for formatTime.
     */
    static String genErrorReport(DictationJob dictationJob) {
        String summary = "Error Summary\n" +
                "----------------------------------\n" +
                "Dictation Log\n" +
                "\n" +
                "Error Details\n" +
                "----------------------------------\n";

        String jobDetails = "";
        jobDetails += "Job Name: " + dictationJob.getDictationJobName() + "\n";
        jobDetails += "Job Id: " + dictationJob.getJobId() + "\n";
        jobDetails += "UUID: " + dictationJob.getUuid() + "\n";
        jobDetails += "Created Time: " + formatTime((int) dictationJob.getCreatedTime()) + "\n";
        jobDetails += "Job Stage: " + dictationJob.getJobStage() + "\n";
        jobDetails += "Job Stage Successful: " + dictationJob.isJobStageSuccess() + "\n";
        jobDetails += "Duration: " + dictationJob.getDuration() + "\n";
        jobDetails += "File Size: " + dictationJob.getFileSize() + "\n";
        jobDetails += "Relative Path: " + dictationJob.getRelativePath() + "\n";

        // The >= test treats stage values as ordered, and the flags read PROFILE, UPLOAD and
        // CONVERT as successive steps. A stage below PROFILE, or PROFILE that failed, reports
        // nothing done. PROFILE succeeded or UPLOAD failed reports profiled only. UPLOAD succeeded
        // or CONVERT failed reports profiled and uploaded. Any other stage at or past PROFILE,
        // such as CONVERT succeeded, reports all three true.
        if (dictationJob.getJobStage() >= DictationEnum.JobStage.PROFILE.getValue() && !(dictationJob.getJobStage() == DictationEnum.JobStage.PROFILE.getValue() && !dictationJob.isJobStageSuccess())) {
            if ( dictationJob.getJobStage() == DictationEnum.JobStage.PROFILE.getValue() && dictationJob.isJobStageSuccess() ||
                    dictationJob.getJobStage() == DictationEnum.JobStage.UPLOAD.getValue() && !dictationJob.isJobStageSuccess()) {
                jobDetails += "Is Profiled: true\n";
                jobDetails += "Is Uploaded: false\n";
                jobDetails += "Is Done: false\n";
            } else if (dictationJob.getJobStage() == DictationEnum.JobStage.UPLOAD.getValue() && dictationJob.isJobStageSuccess() ||
                    dictationJob.getJobStage() == DictationEnum.JobStage.CONVERT.getValue() && !dictationJob.isJobStageSuccess()) {
                jobDetails += "Is Profiled: true\n";
                jobDetails += "Is Uploaded: true\n";
                jobDetails += "Is Done: false\n";
            } else {
                jobDetails += "Is Profiled: true\n";
                jobDetails += "Is Uploaded: true\n";
                jobDetails += "Is Done: true\n";
            }
        } else {
            jobDetails += "Is Profiled: false\n";
            jobDetails += "Is Uploaded: false\n";
            jobDetails += "Is Done: false\n";
        }

        // A completed time of zero or less means the job has not finished, and it prints as null.
        if (dictationJob.getCompletedTime() > 0) {
            jobDetails += "Completed Time: " + formatTime((int) dictationJob.getCompletedTime()) + "\n";
        } else {
            jobDetails += "Completed Time: null\n";
        }

        summary += jobDetails;
        summary += "==================================\n";
        summary += "Error Details\n";
        summary += "==================================\n";
        summary += "Is Error: " + dictationJob.isError + "\n";
        summary += "Retry Count: " + dictationJob.getRetryCount() + "\n";
        summary += "Error Details: " + dictationJob.getErrorDetails();

        return summary;
    }

    /**
     * Takes epoch seconds and widens to long before multiplying into milliseconds, so the product
     * cannot overflow. Example: 90 gives a Date 90,000 ms after the epoch, formatted in the
     * default locale and time zone, then upper-cased.
     */
    private static String formatTime(int seconds) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm a", Locale.getDefault());
        Date time = new Date(((long) seconds) * 1000L);
        return simpleDateFormat.format(time).toUpperCase();
    }
}
