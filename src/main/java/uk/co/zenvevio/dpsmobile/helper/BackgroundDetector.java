/*
 * Reports whether the app's own process is in the foreground by scanning the system's
 * running-process list for an entry named after the package with foreground importance. One shared
 * instance holds the application context.
 */
package uk.co.zenvevio.dpsmobile.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class BackgroundDetector {

    private Context context;

    private static BackgroundDetector instance;

    private BackgroundDetector(Context context) {
        this.context = context;
    }

    public static BackgroundDetector getInstance(Context context){
        // Only the first caller's context is used, and its application context is what gets
        // stored, so the instance never keeps an activity alive.
        if(instance == null)
            instance = new BackgroundDetector(context.getApplicationContext());

        return instance;
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            Log.d("app", "BACKGROUND:" + context.getPackageName());
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly after the package counts; a null process list is
            // treated as background.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
