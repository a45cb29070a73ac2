/*
 * Turns telephony call-state changes into EventBus events. Ringing or off-hook posts a
 * start-of-call event, and a return to idle posts an end-of-call event, for subscribers elsewhere
 * to react to. One lazily created instance holds the application context rather than the caller's
 * context.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.greenrobot.eventbus.EventBus;

public class PhoneCallStateListener extends PhoneStateListener {
    private Context context;
    private boolean pausedForPhoneCall = false;

    private static PhoneCallStateListener instance;

    private PhoneCallStateListener(Context context) {
        this.context = context;
    }

    public static PhoneCallStateListener getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneCallStateListener(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // An event is posted on every callback, even a repeated state. The pausedForPhoneCall flag
        // is updated only after posting and never gates the post.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                pauseInAndroid();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                pauseInAndroid();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                resumeInAndroid();
                break;
        }
    }

    private void resumeInAndroid() {

        EventBus.getDefault().post(new onEndIncomingCallEvent());

        if (pausedForPhoneCall) {
            pausedForPhoneCall = false;
        }
    }

    private void pauseInAndroid() {
        EventBus.getDefault().post(new onStartIncomingCallEvent());

        if (!pausedForPhoneCall) {
            pausedForPhoneCall = true;
        }

    }

    static class onStartIncomingCallEvent{

    }



    static class onEndIncomingCallEvent{

    }
}
