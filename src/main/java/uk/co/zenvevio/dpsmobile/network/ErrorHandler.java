package uk.co.zenvevio.dpsmobile.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.ErrorDetailsActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.SystemAlertDialogActivity;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class ErrorHandler {

    private ErrorHandler() {}

    /**
     * Creates a Alert Dialog to be used when generic errors occur, can access ErrorDetailsActivity so an error report with the device and user
     * details can be sent to support for debugging.
     * @param activity this must be a activity
     * @param tag the tag of the class (i.e. SpitfireWAR.TAG)
     * @param title the title of the message
     * @param response the details from head unit
     */
    public static void showErrorPopupFromActivity(Activity activity, String tag, String title, JSONObject response){
        // Format error details for display in More Information screen
        StringBuilder message = new StringBuilder();
        // Only the message field of each detailStatus entry is collected, one per line, and
        // entries without it are skipped. A JSONException drops the popup entirely and only prints
        // the stack trace.
        StringBuilder sb = new StringBuilder();
        // Check for detailStatus
        try {
            if (response.has(WebAPIConstants.DETAIL_STATUS)) {
                JSONArray detailStatus = response.getJSONArray(WebAPIConstants.DETAIL_STATUS);
                for (int i = 0; i < detailStatus.length(); i++) {
                    JSONObject value = detailStatus.getJSONObject(i);
                    // Check if there is a error message to show
                    if (value.has("message"))
                        sb.append(value.getString("message")).append("\n");
                }
            }
            message.append(formatErrorDetailsForEmail(activity.getApplicationContext(), tag, title, sb.toString()));
            // Note the argument order. The dialog title is the generic error string, the caller's
            // title becomes the dialog message, and the formatted report goes to More Information.
            showPopup(activity, activity.getString(R.string.error), title, message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a Alert Dialog to be used when generic errors occur, access ErrorDetailsActivity so an error report with the device and user
     * details can be sent to support for debugging.
     * @param activity this must be a activity
     * @param tag the tag of the class (i.e. SpitfireWAR.TAG)
     * @param title the title of the message
     * @param response the error details as text
     */
    public static void showErrorPopupFromActivity(Activity activity, String tag, String title, String response){
        String message = "";
        message += formatErrorDetailsForEmail(activity.getApplicationContext(), tag, title, response);

        ErrorHandler.showPopup(activity, activity.getString(R.string.error), title, message);
    }

    /**
     * Builds labelled lines from the ErrorMessage fields, skipping null or empty strings and a
     * code of 0. The text is then wrapped in the same device and user report. response must not be
     * null.
     */
    public static void showErrorPopupFromActivity(Activity activity, String tag, String title, ErrorParser.ErrorMessage response){
        String message = "";

        if (response.getTitle()!=null && !response.getTitle().equals(""))
            message += "Error Title: " + response.getTitle()+"\n";
        if (response.getCode()!=0)
            message += "Error Code: " + response.getCode()+"\n";
        if (response.getSummary()!=null && !response.getSummary().equals(""))
            message += "Error Summary: \n" + response.getSummary()+"\n";
        if (response.getDetails()!=null && !response.getDetails().equals(""))
            message += "Error Details: \n" + response.getDetails()+"\n";
        message = formatErrorDetailsForEmail(activity.getApplicationContext(), tag, title, message);

        ErrorHandler.showPopup(activity, activity.getString(R.string.error), title, message);
    }

    /**
     * Shows an error dialog with a button that opens the error details.
     * @param activity the activity showing the dialog
     * @param title the title of the dialog
     * @param message the message to display
     * @param logDetails the details shown in the More Information screen
     */
    private static void showPopup(Activity activity, String title, String message, String logDetails) {
        // Posting to the UI thread lets callers on background threads, such as network callbacks,
        // show the dialog. The dialog cannot be cancelled, so the user has to pick a button.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            // More Information hands the short message and the full report to ErrorDetailsActivity
            // under "error_summary" and "error_details".
            dialog.setPositiveButton(activity.getString(R.string.more_info), (dialog1, which) -> {
                Intent intent = new Intent(activity, ErrorDetailsActivity.class);
                intent.putExtra("error_summary", message);
                intent.putExtra("error_details", logDetails);
                activity.startActivity(intent);
            });
            // OK only dismisses the dialog.
            dialog.setNegativeButton(activity.getString(R.string.ok), (dialog12, which) -> {

            });

            final AlertDialog alert = dialog.create();
            alert.show();

            // Button colours are set after show(), because getButton returns null until the dialog
            // has been created.
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        });
    }

    /**
     * Creates a simple Alert Dialog
     * @param activity this must be a activity
     * @param title the title of the message
     * @param message the message to display
     * @param button the text of the button
     */
    public static void showPopupWithoutSubmit(Activity activity, String title, String message, String button) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setPositiveButton(button, (dialog1, which) -> {});

            final AlertDialog alert = dialog.create();

            alert.show();
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        });
    }

    /**
     * Creates a Alert Dialog to be used when generic errors occur, access ErrorDetailsActivity so an error report with the device and user
     * details can be sent to support for debugging.
     * @param context the context used to start the dialog activity
     * @param tag the tag of the class (i.e. SpitfireWAR.TAG)
     * @param title the title of the message
     * @param logDetails the error details as text
     */
    public static void showErrorPopupFromService(Context context, String tag, String title, String logDetails){
        // A service has no activity to host a dialog, so SystemAlertDialogActivity is started
        // instead. FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
        // non-activity context. The caller's title becomes the message and the formatted report
        // becomes the more-info text.
        String message = "";
        message += formatErrorDetailsForEmail(context, tag, title, logDetails);

        Intent intent = new Intent(context, SystemAlertDialogActivity.class);
        intent.putExtra(SystemAlertDialogActivity.TITLE_TAG, context.getString(R.string.error));
        intent.putExtra(SystemAlertDialogActivity.MESSAGE_TAG, title);
        intent.putExtra(SystemAlertDialogActivity.P_BUTTON_TAG, context.getString(R.string.more_info));
        intent.putExtra(SystemAlertDialogActivity.N_BUTTON_TAG, context.getString(R.string.ok));
        intent.putExtra(SystemAlertDialogActivity.MORE_INFO_TAG, message);
        intent.putExtra(SystemAlertDialogActivity.TYPE_TAG, SystemAlertDialogActivity.type.GLOBAL_ERROR);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Log-out variant: a single OK button, an empty negative label, and no report attached.
     */
    public static void showLogOutPopupFromService(Context context, String title) {
        Intent intent = new Intent(context, SystemAlertDialogActivity.class);
        intent.putExtra(SystemAlertDialogActivity.TITLE_TAG, context.getString(R.string.error));
        intent.putExtra(SystemAlertDialogActivity.MESSAGE_TAG, title);
        intent.putExtra(SystemAlertDialogActivity.P_BUTTON_TAG, context.getString(R.string.ok));
        intent.putExtra(SystemAlertDialogActivity.N_BUTTON_TAG, "");
        intent.putExtra(SystemAlertDialogActivity.TYPE_TAG, SystemAlertDialogActivity.type.LOG_OUT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Prefixes put in front of the detail text so the report shows what kind of failure it was.
     */
    public enum ErrorDetailType{
        SERVER_RESPONSE("Server Response: \n"),
        JSON_EXCEPTION("JSON Exception: \n"),
        EXCEPTION("Exception: \n"),
        VOLLEY_ERROR("Volley Error: \n");

        private String value;

        ErrorDetailType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Device make, model and Android version are always included. User, environment and token
     * lines appear only when a user is stored. Device time, the tag as Location, the title as
     * summary and the details follow in that order.
     */
    private static String formatErrorDetailsForEmail(Context context, String tag, String title, String logDetails){
        String message = "";
        // Format the app, user and device details for the error report
        String details = "";
        User user = UserInfoManager.getInstance(context).getUser();

        details += "User Details\n\n"+
                "Device Make: "+Build.MANUFACTURER+" ("+Build.MODEL+")"+"\n" +
                "Android Version: "+ Build.VERSION.RELEASE+"\n";
        if (user!=null) {
            details += "Username: " + user.getUsername() + "\n" +
                    "App Version: " + user.getEnvironmentInfo().getVersion() + "\n" +
                    "Environment: " + user.getEnvironmentInfo().getName() + "\n" +
                    "Host Address: " + user.getEnvironmentInfo().getHostAddress() + "\n" +
                    "Service Address: " + user.getEnvironmentInfo().getWebApiAddress() + "\n" +
                    "Service Address 2: " + user.getEnvironmentInfo().getWebApiAddress2() + "\n" +
                    "DPS Username: " + user.getDpsUsername() + "\n" +
                    "User Grade: " + user.getDpsUserGrade() + "\n" + "\n" +
                    "Token Created Time: " + user.getTokenInfo().getCreatedTime() + "\n" +
                    "Token Expire Time: " + user.getTokenInfo().getExpiredTime() + "\n" + "\n";
        }
        details += "Device Time: "+ new Date()+"\n";

        details += "Location:\n" + tag + "\n\n";
        details += "Error Summary:\n" + title+"\n\n";
        details += "Error Details:\n" + logDetails+"\n\n";

        message +=details;
        return message;
    }

}
