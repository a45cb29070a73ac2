/*
 * Tracks connectivity in a static offline flag and, only on a change from offline to reachable,
 * starts the pending work: saved records sync, file profiling, file uploads, file conversion and
 * crime job uploads, in that order. Broadcasts without extras are ignored entirely.
 */
package uk.co.zenvevio.dpsmobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import uk.co.zenvevio.dpsmobile.crime.CrimeJobUploadManager;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.FileConversionManager;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.FileUploadManager;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.ProfileManager;
import uk.co.zenvevio.dpsmobile.helper.Reachability;

public class NetworkStateReceiver extends BroadcastReceiver {
    private final static String TAG = BroadcastReceiver.class.getSimpleName();
    /**
     * Static and false at process start, so the first reachable broadcast after launch triggers no
     * sync; all receiver instances share it.
     */
    public static boolean offline = false;

    /**
     * Check for network connection state change, call SyncManager if back online.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Network Connectivity Changed");
        if (intent.getExtras()!=null) {
            if (Reachability.isReachable(context.getApplicationContext())) {
                // Syncs only on the offline-to-online change, so repeated reachable broadcasts do
                // not restart the pending work.
                if (offline) {
                    Log.d(TAG, "Syncing Time Records");
                    SyncManager.getInstance(context.getApplicationContext()).syncSavedRecords();
                    ProfileManager.getInstance(context.getApplicationContext()).profilePendingFiles();
                    FileUploadManager.getInstance(context.getApplicationContext()).uploadPendingFiles();
                    FileConversionManager.getInstance(context.getApplicationContext()).convertPendingFiles();
                    CrimeJobUploadManager.getInstance(context.getApplicationContext()).uploadPendingJobs();
                }
                offline = false;
            } else {
                offline = true;
            }
        }
    }

}
