/*
 * Checks whether a newer build of the app is published by scraping its store details page and
 * compares that version with the installed one. doInBackground fetches the page with Jsoup off the
 * main thread and returns the text of the eighth element matching ".hAyfc .htlgb", or an empty
 * string on any failure. onPostExecute then runs on the main thread and reads the installed
 * version name. If the store version is higher, it opens SystemAlertDialogActivity with an update
 * prompt. The params passed to execute are ignored.
 */
package uk.co.zenvevio.dpsmobile.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.SystemAlertDialogActivity;

public class GooglePlayStoreAppVersionChecker extends AsyncTask<String, Void, String> {

    private static final String TAG = GooglePlayStoreAppVersionChecker.class.getSimpleName();
    /**
     * Used only in onPostExecute, to read the installed package info and string resources and to
     * start the dialog activity.
     */
    private Context context;

    public GooglePlayStoreAppVersionChecker(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // The empty string is the "nothing found" signal that onPostExecute tests before
        // comparing.
        String newVersion = "";
        try {
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=uk.co.zenvevio.dpsmobile&hl=en")
                    .timeout(10000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            Elements element = document.select(".hAyfc .htlgb");
            // Index 7 takes the eighth match. With fewer matches, get throws and the catch below
            // leaves the version empty.
            newVersion = element.get(7).ownText();

        } catch (Exception e) {
            // On any failure the version stays empty and no check is made
        }
        return newVersion;
    }

    @Override
    protected void onPostExecute(String onlineVersion) {
        // An empty result means the fetch or the lookup failed, so no comparison or prompt
        // happens.
        if (!onlineVersion.equals("")) {
            try {
                // Versions are compared as decimal numbers, so "1.10" reads as 1.1 and is lower than
                // "1.9". A version that is not a decimal number, such as "5.4.1", gives no check.
                double curVersion = Double.parseDouble(onlineVersion);
                // The installed versionName is parsed the same way as the store version. For
                // example, store "2.5" against installed "2.4" gives 2.4 < 2.5, so the prompt
                // opens.
                double currentVersion = Double
                        .parseDouble(context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionName);

                if (currentVersion < curVersion) {
                    Intent intent = new Intent(context, SystemAlertDialogActivity.class);
                    intent.putExtra(SystemAlertDialogActivity.TITLE_TAG, context.getString(R.string.update_available_title));
                    intent.putExtra(SystemAlertDialogActivity.MESSAGE_TAG, context.getString(R.string.update_available_message));
                    intent.putExtra(SystemAlertDialogActivity.P_BUTTON_TAG, context.getString(R.string.ok));
                    intent.putExtra(SystemAlertDialogActivity.N_BUTTON_TAG, "");
                    intent.putExtra(SystemAlertDialogActivity.TYPE_TAG, SystemAlertDialogActivity.type.PLAY_STORE_VERSION_CHECK);
                    // The context need not be an Activity, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // Update not available.
                    Log.d( "Update: ", "DPSMobile is up to date");
                }
            } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                // A missing package or a version name that is not a decimal number only prints the
                // trace, and no prompt is shown.
                e.printStackTrace();
            }
        }
    }
}
