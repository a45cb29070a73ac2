/*
 * Posts two kinds of status-bar notification through the platform notification service on the
 * app's single channel. The pending-sync reminder adds up the rows returned by two
 * content-provider queries, one for time records and one for expense records, and posts the total
 * under one fixed id, so each call replaces the previous reminder. Simple message notifications
 * follow a set order: setDataForSimpleNotification fills the shared builder field, then
 * sendNotification posts it under an id taken from a counter, so these notifications stack. The
 * single instance from getInstance keeps the decoded large icon, the counter and the builder
 * between calls.
 */
package uk.co.zenvevio.dpsmobile.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.tables.ExpenseRecordContract;
import uk.co.zenvevio.dpsmobile.data.tables.TimeRecordContract;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.v2.pending.PendingRecordsActivity;

public class NotificationManager {
    private static final String TAG = NotificationManager.class.getSimpleName();
    private static NotificationManager instance;
    /**
     * Fixed id for the pending-records reminder; reposting under it updates the notification
     * already shown instead of adding another.
     */
    private static final int NOTIFICATION_ID = 100023;
    /** From Android 8 the platform shows a notification only when it names an existing channel. */
    private static final String CHANNEL_ID = "dpsmobile";

    private Context context;
    /**
     * Incremented before each simple notification is posted, so the first one gets id 1; the count
     * lasts as long as this object.
     */
    private int currentNotificationID = 0;
    private Bitmap icon;
    /**
     * Written by setDataForSimpleNotification and read by sendNotification, so it must be set
     * before sendNotification runs.
     */
    private NotificationCompat.Builder notificationBuilder;
    private android.app.NotificationManager notificationManager;

    public NotificationManager(Context context) {
        this.context = context;
        // Decoded once here and reused as the large icon of every simple notification.
        this.icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on earlier versions the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static NotificationManager getInstance(Context context) {
        if (instance == null) {
            // Wrapping the application context means the shared instance never holds the caller's
            // Activity or Service context.
            instance = new NotificationManager(context.getApplicationContext());
        }
        return instance;
    }

    public void notifyPendingRecords() {
        SQLiteDatabase db = DbHelper.getInstance(context).getReadableDatabase();
        Cursor cTime = context.getContentResolver().query(TimeRecordContract.CONTENT_URI, null, "PENDING", new String[]{"1"}, null, null);
        Cursor cExpense = context.getContentResolver().query(ExpenseRecordContract.CONTENT_URI, null, "PENDING", new String[]{"1"}, null, null);

        try {
            // A null cursor counts as zero; for example, 3 pending time rows and 2 pending expense
            // rows give the text "5 records pending to be synced".
            int count = (cTime != null ? cTime.getCount() : 0) + (cExpense != null ? cExpense.getCount() : 0);
            Log.d(TAG, "notifying pending records count: " + count);

            // With no pending rows nothing is posted, and a reminder already on screen is left as
            // it was.
            if (count > 0) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.dps_icon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(count + " records pending to be synced");

                Intent resultIntent = new Intent(context, PendingRecordsActivity.class);
                // Adds the parent activities declared for PendingRecordsActivity, so Back from it
                // leads to its parent instead of leaving the app.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(PendingRecordsActivity.class);
                stackBuilder.addNextIntent(resultIntent);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // it; FLAG_IMMUTABLE stops the receiving side from altering it.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(resultPendingIntent);

                android.app.NotificationManager mNotifyMgr = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                mNotifyMgr.notify(NOTIFICATION_ID, builder.build());
            }
        } finally {
            // The finally block closes both cursors even when building or posting the notification
            // throws.
            if (cTime != null && !cTime.isClosed()) {
                cTime.close();
            }

            if (cExpense != null && !cExpense.isClosed()) {
                cExpense.close();
            }
        }

        if (db != null) {
            db.isOpen();
        }
    }

    /**
     * Create a simple notification with app icon, large icon, title and text
     *
     * @param message the message to display within the notification
     */
    public void setDataForSimpleNotification(String message) {
        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(this.icon)
                .setContentTitle(Constants.APP_NAME)
                .setContentText(message);

        sendNotification();
    }

    /**
     * Build and launch the PendingIntent and send the notification
     */
    private void sendNotification() {
        // Tapping the notification opens the app's launcher entry point.
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent intent;

        // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is passed there;
        // older versions get FLAG_UPDATE_CURRENT instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationBuilder.setContentIntent(intent);

        Notification notification = notificationBuilder.build();

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        /*
            Add beep
         */
        notification.defaults |= Notification.DEFAULT_SOUND; // Beep


        this.currentNotificationID++;
        // Each call takes a new id, so simple notifications pile up instead of replacing one
        // another; the id 2147483646 is swapped for 0 before posting.
        int notificationId = this.currentNotificationID;

        // Protecting against overflowing the int
        if (notificationId == 2147483646)
            notificationId = 0;

        // Building the notification
        notificationManager.notify(notificationId, notification);
    }
}
