/*
 * Times phone calls from phone-state broadcasts and keeps the results in static fields, so they
 * last across receiver instances. Ringing and going off-hook both restart the clock. When the line
 * goes idle, total_time gets the elapsed milliseconds, or 0 if the call never went off-hook.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class CallDurationReceiver extends BroadcastReceiver {

    public static long start_time , end_time;
    public static long total_time;
    /**
     * True once the line has gone off-hook since the last ring, so a missed call (ringing, then
     * idle) gives a total_time of 0.
     */
    static boolean flag = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "onReceive called", Toast.LENGTH_SHORT).show();
        if (intent.getAction().equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                //incoming call rings
                flag = false;
                start_time = System.currentTimeMillis();
                total_time = 0;
            }
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                flag = true;
                start_time = System.currentTimeMillis();
                total_time = 0;
            }
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                //call ended, compute its duration
                end_time = System.currentTimeMillis();
                // Example: off-hook at 1000 ms and idle at 61000 ms give a total_time of 60000.
                total_time = flag ? end_time - start_time : 0;
            }
        }
    }
}
