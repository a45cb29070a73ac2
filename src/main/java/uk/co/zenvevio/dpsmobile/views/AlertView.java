/*
 * Queues alert dialogs and shows them one at a time on the main thread, over whichever activity
 * last set itself as the key activity. The static AlertView methods forward to the single
 * AlertManager. AlertManager keeps a queue of AlertRunnables and a showing flag. showNextAlert
 * posts one runnable and sets the flag. The flag clears when the dialog's buttons or cancel post
 * an EventBus event, on resume, or when a runnable cannot show and puts itself back.
 * AlertDialogFragment builds the dialog from an ErrorMessage and saves that message across
 * recreation.
 */
package uk.co.zenvevio.dpsmobile.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.SoftReference;
import java.util.concurrent.PriorityBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;

public class AlertView {

    public static void setKeyActivity(Activity context) {
        // The activity is held through a SoftReference, so the manager alone does not keep it from
        // being collected. Setting it also tries to show any waiting alert.
        AlertManager.getInstance(context.getApplicationContext()).setWeakKeyActivity(new SoftReference<Activity>(context));
    }

    public static void showError(Context context, ErrorParser.ErrorMessage errorMessage) {
        AlertManager.getInstance(context).showError(errorMessage);
    }

    public static void showInfo(Context context, String message) {
        // showInfo passes no details, so its dialog has only the dismiss button.
        ErrorParser.ErrorMessage errorMessage = new ErrorParser.ErrorMessage(context.getApplicationContext().getString(R.string.info), message, null);
        AlertManager.getInstance(context).showError(errorMessage);
    }

    public static class AlertManager {

        private static final String TAG = AlertManager.class.getSimpleName();
        public static AlertManager instance;
        /**
         * Every AlertRunnable compares equal, and PriorityBlockingQueue gives no ordering
         * guarantee among equal elements, so waiting alerts have no fixed order.
         */
        private final PriorityBlockingQueue<AlertRunnable> alertQueue;
        private final Context applicationCtx;
        private final Handler mainHanlder;
        private SoftReference<Activity> keyActivity;
        /**
         * True while an alert is posted or on screen, or while paused. It stops showNextAlert from
         * posting another alert.
         */
        private boolean showing = false;

        private AlertManager(Context context) {
            applicationCtx = context;
            alertQueue = new PriorityBlockingQueue<AlertRunnable>();
            mainHanlder = new Handler(context.getMainLooper());

            // Registers so the dialog's negative and positive events reach the subscriber methods
            // below.
            EventBus.getDefault().register(this);
        }

        public static synchronized AlertManager getInstance(Context context) {
            if (instance == null) {
                instance = new AlertManager(context.getApplicationContext());
            }
            return instance;
        }

        public synchronized void pause() {
            // While paused, alerts still queue up but none is posted until resume.
            showing = true;
        }

        public synchronized void resume() {
            showing = false;
            showNextAlert();
        }

        public void setWeakKeyActivity(SoftReference<Activity> context) {
            keyActivity = context;
            showNextAlert();
        }


        public void showError(final ErrorParser.ErrorMessage errorMessage) {

            alertQueue.add(new AlertRunnable() {

                @Override
                public int compareTo(Object o) {
                    return 0;
                }

                @Override
                public void run() {
                    // With no live key activity, or one whose state is already saved, the alert
                    // goes back on the queue until an activity sets itself as the key activity.
                    Activity activity = keyActivity != null ? keyActivity.get() : null;
                    // A destroyed activity is treated the same as no activity, and the alert is
                    // put back.
                    if (activity != null && !activity.isDestroyed()) {
                        try {
                            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                            alertDialogFragment.setMessage(errorMessage);
                            // show throws IllegalStateException once the activity's state is
                            // saved. The catch lets the alert fall through to putBack.
                            alertDialogFragment.show(activity.getFragmentManager(), "Alert");
                            return;
                        } catch (IllegalStateException e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                    // putBack clears the flag but does not post again. The alert waits for the
                    // next showError, resume, key activity or dialog event.
                    putBack(this);
                }
            });
            showNextAlert();
        }

        private synchronized void showNextAlert() {
            if (!showing && !alertQueue.isEmpty()) {
                try {
                    showing = true;
                    // take cannot block here: the queue was just checked non-empty under the lock,
                    // and only this method removes entries.
                    mainHanlder.post(alertQueue.take());
                } catch (InterruptedException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }

        private synchronized void putBack(AlertRunnable alert) {
            alertQueue.add(alert);
            showing = false;
        }

        @Subscribe
        public void onNegativeEvent(AlertDialogFragment.OnNegativeEvent event) {
            Log.d(TAG, "onNegativeEvent");
            // Dismissing or cancelling a dialog frees the queue for the next alert.
            showing = false;
            showNextAlert();
        }

        @Subscribe
        public void onPositiveEvent(AlertDialogFragment.OnPositiveEvent event) {
            Log.d(TAG, "onPositiveEvent");
            // Choosing "more info" also frees the queue. The details travel in the event for any
            // other subscriber.
            showing = false;
            showNextAlert();
        }

        public static class AlertDialogFragment extends DialogFragment {

            private ErrorParser.ErrorMessage message;

            public static class OnPositiveEvent {
                final String message;

                public OnPositiveEvent(String message) {
                    this.message = message;
                }
            }

            public AlertDialogFragment() {
                super();
            }


            @Override
            public void onSaveInstanceState(Bundle outState) {
                // The message must be set before saving. All four fields are stored so a recreated
                // fragment can rebuild it.
                outState.putString("title", message.getTitle());
                outState.putString("summary", message.getSummary());
                outState.putString("details", message.getDetails());
                outState.putInt("code", message.getCode());
                super.onSaveInstanceState(outState);
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {

                // A recreated fragment is made through the no-argument constructor without
                // setMessage, so the message comes only from this bundle.
                if (savedInstanceState != null) {
                    message = new ErrorParser.ErrorMessage(savedInstanceState.getString("title"),
                            savedInstanceState.getString("summary"),
                            savedInstanceState.getString("details"),
                            savedInstanceState.getInt("code"));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                if (message.getTitle() != null) builder.setTitle(message.getTitle());

                builder.setMessage(message.getSummary())
                        .setNegativeButton(getActivity().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EventBus.getDefault().post(new OnNegativeEvent());
                            }
                        });


                // The "more info" button appears only when details exist. The dismiss button is
                // always present.
                if (message.getDetails() != null) {
                    builder.setPositiveButton(getActivity().getString(R.string.more_info), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            EventBus.getDefault().post(new OnPositiveEvent(message.getDetails()));
                        }
                    });
                }

                return builder.create();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                // The back key or a tap outside releases the queue as the dismiss button does.
                EventBus.getDefault().post(new OnNegativeEvent());
            }

            public void setMessage(ErrorParser.ErrorMessage message) {
                this.message = message;
            }

            public static class OnNegativeEvent {

            }
        }

        /**
         * Combines Runnable and Comparable so one object can sit in the PriorityBlockingQueue and
         * be posted to the Handler.
         */
        public interface AlertRunnable extends Runnable, Comparable {

        }


    }

}
