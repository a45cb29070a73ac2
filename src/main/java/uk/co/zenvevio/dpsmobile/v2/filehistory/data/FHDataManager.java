/*
 * Fetches file-history data from the web API and downloads attachments through Android's
 * DownloadManager, using one shared manager instance obtained from getInstance. Every request
 * method builds its URL from the logged-in user's WebAPI base URL. Each then wraps a Volley JSON
 * request in a WebAPIRunnable that WebAPIRequest starts. Most of them convert the response's
 * "data" field with Gson before passing it to a callback. The download methods pick an endpoint by
 * file type, enqueue a DownloadManager request into the directory from FHConstants, and store the
 * returned id in downloadID. beginDownload and beginEmailAttachmentDownload then register a
 * completion receiver that matches that id, so the enqueue must come before the id is read.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.data;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.FHWARResponse;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.helper.FHConstants;
import uk.co.zenvevio.dpsmobile.v2.filehistory.listener.FHDataCallback;
import uk.co.zenvevio.dpsmobile.v2.filehistory.listener.FHMLSDataCallback;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.Balances;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.Data;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.FHItem;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.MLSRecipient;

/**
 * Singleton holding the application context and the id of the most recent download. The network
 * methods keep no other state between calls, so any number of them can be in flight at once.
 */
public class FHDataManager {

    /*==============================================================================================
    =                                         VARIABLES                                            =
    ==============================================================================================*/
    private final Context context;
    /**
     * Id of the most recent DownloadManager enqueue. Each downloadFile, downloadCSVFile and
     * downloadXMLFile call overwrites it. Completion receivers copy it right after their own
     * enqueue and compare against that copy.
     */
    private long downloadID;
    /**
     * Used both as the log tag and as the Volley request tag passed to WebApiJsonObjectRequest and
     * RequestQueueManager.addToRequestQueue for every request built here.
     */
    private final String TAG = "FHDataManager";

    /**
     * Set on the first getInstance call and reused afterwards; the constructor is private, so
     * getInstance is the only way to obtain an instance.
     */
    private static FHDataManager fhManagerInstance;

    /*==============================================================================================
    =                                     PUBLIC METHODS                                           =
    ==============================================================================================*/

    private FHDataManager(Context context) {
        // Receives the application context from getInstance, so the stored context is not tied to
        // any one activity and can outlive the screen that first asked for the manager.
        this.context = context;
    }

    /**
     * The first caller's application context is kept for the life of the process; the context
     * passed on later calls is only used to reach getApplicationContext the first time and is
     * otherwise ignored.
     */
    public static FHDataManager getInstance(Context context) {
        if (fhManagerInstance == null) {
            fhManagerInstance = new FHDataManager(context.getApplicationContext());
        }
        return fhManagerInstance;
    }

    /**
     * Gets Balance data from the selected matter
     * @param context Activity that made the request
     * @param matterRef matters name number
     * @param balCallback After request finishes brings back the response
     */
    public void getBalanceData(final Context context, final String matterRef, final FHDataCallback<Balances> balCallback) {

        // Uses the context parameter, not the stored field, for the user lookup, the request and
        // the queue, so the caller's context is captured by the anonymous listeners below.
        final User user = UserInfoManager.getInstance(context).getUser();
        Log.d("User", user.getUsername());
        Log.d(TAG, user.getWebAPIBaseURL());
        // The matter reference is appended as given, with no encoding, e.g. matterRef "ABC/1"
        // produces base + "LedgerCard/GetMatterBalances?matterRef=ABC/1".
        final String url = user.getWebAPIBaseURL() + "LedgerCard/GetMatterBalances?matterRef=" + matterRef;
        final HashMap<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Accept", "application/json");

        try {
            // The Volley request is not built here; it is created inside run() of this runnable,
            // and only start() at the end of the try hands the runnable to WebAPIRequest. If the
            // WebAPIRequest constructor throws IOException, nothing is queued and only a log line
            // records it.
            WebAPIRequest webAPIRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, customHeaders, url, context, TAG,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        Log.d(TAG, "Ledger card data response: " + response.toString());
                                        try {
                                            // Only a "Success" status reaches balCallback; any
                                            // other status falls through with no callback and no
                                            // log. A response without a "status" key makes
                                            // getString throw a JSONException, which the inner
                                            // catch below prints.
                                            if (response.getString("status").equals("Success")) {
                                                try {
                                                    // The cast requires "data" to be a JSON object; an
                                                    // array or a non-object value throws
                                                    // ClassCastException, which the surrounding catch
                                                    // logs, and the callback is not called.
                                                    JSONObject data = (JSONObject) response.get("data");
                                                    Gson gson = new Gson();
                                                    // Gson fills Balances by matching the JSON field
                                                    // names of "data" to the model's fields; keys with
                                                    // no matching field are ignored.
                                                    Balances balances = gson.fromJson(data.toString(), Balances.class);
                                                    balCallback.onDataReceived(balances);
                                                } catch (Exception exception) {
                                                    Log.d(TAG, Objects.requireNonNull(exception.getMessage()));
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // HTTP and network failures are only summarised by ErrorParser and
                            // logged; balCallback is never told, so callers must not wait on it
                            // for a failure signal.
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                            Log.d(TAG, errorMessage.getSummary());
                        }
                    });
                    // Each request gets a new WebApiRetryPolicy instance instead of Volley's
                    // default retry settings.
                    jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());

                    // Adding to the shared queue is what actually sends the request; the TAG lets
                    // requests from this class be identified in that queue.
                    RequestQueueManager.getInstance(context).addToRequestQueue(jsonObjectRequest, TAG);

                }
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        }
        catch (IOException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Gets the history records from the web API
     * @param activity Activity that makes the request
     * @param bodyParameters Body parameters to the request
     * @param recCallback After request finishes brings back the response
     */
    public void getHistoryRecords(Activity activity, JSONObject bodyParameters, final FHDataCallback<ArrayList<FHItem>> recCallback) {

        // Built from the stored application context rather than the activity argument, which this
        // method does not use.
        final String url = UserInfoManager.getInstance(context).getUser().getWebAPIBaseURL() +
                Constants.FH_DOC_URL_ENDPT;
        final HashMap<String, String> customHeaders = new HashMap<>();
        // The header name comes from Constants.FH_H_TYPE_, and its value declares the body as
        // JSON.
        customHeaders.put(Constants.FH_H_TYPE_, "application/json");

        // When Reachability reports the device offline, a toast is shown and no request is made;
        // recCallback is not called on this path.
        if (!uk.co.zenvevio.dpsmobile.helper.Reachability
                .isReachable(context)) {
            Toast.makeText(context, "Offline mode", Toast.LENGTH_SHORT).show();
        } else {
            try {
                WebAPIRequest webAPIRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                    @Override
                    public void run() {
                        // POST request whose body is bodyParameters as passed in; the caller is
                        // responsible for the filter fields the endpoint expects.
                        WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.POST, customHeaders, url, bodyParameters, context, TAG,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            if(response.getString("status").equals("Success")) {
                                                try {
                                                    // The raw response is wrapped in FHWARResponse along
                                                    // with the URL, context and a failure message, and
                                                    // its getJson() result is cast to a JSONObject. Any
                                                    // exception thrown here is caught by the catch
                                                    // below, which only logs it.
                                                    FHWARResponse warResponse = new FHWARResponse(url, response, context, "Failed to retrieve Data");
                                                    JSONObject jsonObject = (JSONObject) warResponse.getJson();
                                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                    ArrayList<FHItem> historyItem = new ArrayList<>();
                                                    Gson gson = new Gson();

                                                    // Converts each element of "data" to an FHItem in
                                                    // array order, e.g. three objects give a list of
                                                    // three items in the same order. An empty array
                                                    // gives an empty list, which is still passed to
                                                    // recCallback.
                                                    for (int i=0; i<jsonArray.length(); i++) {
                                                        FHItem item = gson.fromJson(jsonArray.getJSONObject(i).toString(), FHItem.class);
                                                        historyItem.add(item);
                                                    }

                                                    // The callback runs only after the whole array has
                                                    // been converted; one element that Gson cannot map
                                                    // aborts the loop, and no partial list is delivered.
                                                    recCallback.onDataReceived(historyItem);

                                                } catch (Exception e) {
                                                    Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                                }

                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                                Log.d(TAG, errorMessage.getSummary());
                            }
                        });
                        jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());

                        RequestQueueManager.getInstance(context).addToRequestQueue(jsonObjectRequest, TAG);

                    }
                    @Override
                    public int compareTo(Object o) {
                        return 0;
                    }
                });
                webAPIRequest.start();
            }
            catch (IOException e) {
                Log.d(TAG, Objects.requireNonNull(e.getMessage()));
            }
        }
    }

    /**
     * Begin download of any attachment from the history records
     * @param item Item clicked that starts the download
     * @param decompress Type of file that has been clicked (e.g pdf, png etc)
     * @param downloadCallback After request finishes brings back the response
     */
    public void beginDownload(final FHItem item, final String decompress, final FHDataCallback<String> downloadCallback) {

        // The token is read once and embedded in every URL built below as the access_token query
        // value, since DownloadManager fetches the file itself and does not receive the app's
        // request headers.
        final User user = UserInfoManager.getInstance(context).getUser();
        final String token = user.getTokenInfo().getToken();
        BroadcastReceiver broadcastReceiver;
        String url;

        // mkdir creates only the last path segment and its result is ignored, so an existing
        // directory is fine but a missing parent leaves downloads to fail inside DownloadManager.
        final File file = new File(FHConstants.getDownloadDirPath());
        file.mkdir();
        // The local file keeps only the final name segment of the letter name, e.g.
        // "Letters/2/report.pdf" becomes report.pdf inside the download directory.
        final File file1 = resolveDownloadFile(file, item.getLetterName());

        // Matching is case-sensitive here, unlike the email variant, so an upper-case type such as
        // "PDF" reaches the default branch and shows the no-attachment toast.
        switch (decompress) {
            case "jpg":
            case "tiff":
            case "png":
            case "txt":
            case "html":
            case "rtf":
                // The letter name is encoded, and dps_selected_database is sent with an
                // empty value.
                url = user.getWebAPIBaseURL() + "File/GetDpsFileWithDiaryEntry/?diaryId=" +
                        item.getDiaryUID().toString() + "&letterName=" + encodeQueryValue(item.getLetterName()) + "&password=&downloadable=false" +
                        "&access_token=" + token + "&dps_selected_database=";
                // Each branch ends by enqueueing, which sets downloadID. The receiver registered
                // after the switch depends on that having happened.
                downloadFile(file1, url);
                break;
            // Office documents use the Drive endpoint, which identifies the file by diary id alone
            // and sends no letter name or password.
            case "docx":
            case "doc":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
                url = user.getWebAPIBaseURL() + "Drive/GetDpsFileDataWithDiaryEntry/?diaryId=" +
                        item.getDiaryUID().toString() + "&access_token=" + token + "&dps_selected_database=";
                downloadFile(file1, url);
                break;
            // A CSV entry is saved under a PDF name. The name is cut at its first dot, e.g.
            // "sales.2023.csv" becomes "sales.pdf". The letter name must contain a dot, since
            // indexOf returns -1 otherwise and substring(0, -1) throws.
            case "csv":
                String filename = item.getLetterName();
                String substringName = filename.substring(0, filename.indexOf("."));
                substringName = substringName + ".pdf";
                final File csvFile = resolveDownloadFile(file, substringName);

                url = user.getWebAPIBaseURL() + "Drive/GetDpsFileDataWithDiaryEntry/?diaryId=" +
                        item.getDiaryUID().toString() + "&access_token=" + token + "&dps_selected_database=";
                // Same Drive endpoint as the Office branch, but the destination is the renamed PDF
                // file rather than file1.
                downloadCSVFile(csvFile, url);
                break;
            case "pdf":
            case "msg":
                // PDF and MSG entries use the same File endpoint and query string as the image and
                // text group above.
                url = user.getWebAPIBaseURL() + "File/GetDpsFileWithDiaryEntry/?diaryId=" +
                        item.getDiaryUID().toString() + "&letterName=" + encodeQueryValue(item.getLetterName()) + "&password=&downloadable=false" +
                        "&access_token=" + token + "&dps_selected_database=";
                downloadFile(file1, url);
                break;
            // No download is enqueued on this path, so no completion receiver is registered.
            default:
                Toast.makeText(context, "There is no attachment to preview" + decompress, Toast.LENGTH_SHORT).show();
                return;
        }

        // The receiver compares the broadcast id with the id this call enqueued, and unregisters
        // itself once it matches. A missing extra yields -1, which never equals an enqueued id.
        final long enqueuedId = downloadID;
        // One receiver is created per call. Each receives only the state of its own call: the
        // captured id, the type string and the callback.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                if (enqueuedId == id) {
                    // Unregisters through the outer class's stored context because the onReceive
                    // parameter shadows it. The receiver was registered on that stored context, so
                    // unregistering must use the same one.
                    FHDataManager.this.context.unregisterReceiver(this);
                    // The callback receives the file type that was passed in, not a path. Callers
                    // locate the file themselves in the download directory.
                    downloadCallback.onDataReceived(decompress);
                } else {
                    // Completion broadcasts for other downloads only log here. The receiver stays
                    // registered and keeps waiting for its own id.
                    Log.d(TAG, "Download Failure");
                }
            }
        };

        // Registered on the stored application context after the enqueue above, with an intent
        // filter that matches only DownloadManager's completion action.
        context.registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);

    }
    /**
     * Begin download of any attachment from the email EML list
     * @param item Item clicked from the list of the EML emails
     * @param filename Name of the file clicked from the EML list
     * @param decompress Type of the file clicked
     * @param downloadCallback After request finishes brings back the response
     */
    public void beginEmailAttachmentDownload(final FHItem item, final String filename,
                                             final String decompress, final FHDataCallback<String> downloadCallback) {

        // Same flow as beginDownload: build a URL by type, enqueue a download and register a
        // receiver for its id. Here the local name and most query values come from the attachment
        // filename instead of the diary entry's letter name.
        final User user = UserInfoManager.getInstance(context).getUser();
        final String token = user.getTokenInfo().getToken();
        BroadcastReceiver broadcastReceiver;
        String url;

        final File file = new File(FHConstants.getDownloadDirPath());
        file.mkdir();
        // Only the last segment of the attachment name is kept, e.g. "inline/image001.png" is
        // saved as image001.png in the download directory.
        final File file1 = resolveDownloadFile(file, filename);

        // The type is lower-cased before matching, so "PDF" and "pdf" take the same branch. The
        // receiver still reports the original, unchanged string.
        switch (decompress.toLowerCase()) {
            case "jpg":
            case "tiff":
            case "png":
            case "txt":
            case "rtf":
            case "pdf":
            case "html":
            case "xml":
            case "msg":
            // Both "tif" and "tiff" spellings go to the MSG-attachment File endpoint.
            case "tif":
                // The attachment name is encoded, as in
                // getEmailAsAttachmentRecords.
                url = user.getWebAPIBaseURL() + "File/GetAttachmentOfMSGtypeDpsFile/?diaryId=" + item.getDiaryUID().toString() +
                        "&attachmentName=" + encodeQueryValue(filename) + "&password=&downloadable=false" + "&access_token=" +
                        token + "&dps_selected_database=";
                downloadFile(file1, url);
                break;
            case "docx":
            case "doc":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
                // The Drive attachment endpoint takes the name as fileName, and the filename is
                // appended exactly as given, without encodeQueryValue.
                url = user.getWebAPIBaseURL() + "Drive/GetAttachmentDataInMsg/?diaryId=" +
                        item.getDiaryUID().toString() + "&fileName=" + filename + "&access_token=" + token + "&dps_selected_database=";
                downloadFile(file1, url);
                break;
            // This branch names the local PDF after the diary entry's letter name, not after the
            // attachment. For example, letter "mail.msg" with attachment "data.csv" saves
            // mail.pdf. The letter name must contain a dot for substring to succeed.
            case "csv":
                String letterName = item.getLetterName();
                String substringFileName = letterName.substring(0, letterName.indexOf("."));
                substringFileName = substringFileName + ".pdf";
                final File pdfFile = resolveDownloadFile(file, substringFileName);
                // Uses the diary-entry Drive endpoint, but also passes the encoded attachment name
                // as attachmentName.
                url = user.getWebAPIBaseURL() + "Drive/GetDpsFileDataWithDiaryEntry/?diaryId=" +
                        item.getDiaryUID().toString() + "&attachmentName=" + encodeQueryValue(filename) + "&access_token=" + token + "&dps_selected_database=";
                downloadCSVFile(pdfFile, url);
                break;
            // Unlike "csv", this branch derives the PDF name from the attachment filename, e.g.
            // "rates.csvx" saves rates.pdf, and uses the Drive attachment endpoint.
            case "csvx":
                String substringName = filename.substring(0, filename.indexOf("."));
                substringName = substringName + ".pdf";
                final File pdffile = resolveDownloadFile(file, substringName);
                url = user.getWebAPIBaseURL() + "Drive/GetAttachmentDataInMsg/?diaryId=" +
                        item.getDiaryUID().toString() + "&attachmentName=" + encodeQueryValue(filename) + "&access_token=" + token + "&dps_selected_database=";
                downloadCSVFile(pdffile, url);
                break;
            // Unknown types enqueue nothing, show no message and register no receiver.
            default:
                return;
        }

        // Read right after the switch's enqueue, so each receiver matches only the download its
        // own call started, even if later calls overwrite downloadID.
        final long enqueuedId = downloadID;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // On a match, the receiver unregisters through the stored context it was
                // registered on and then reports the type. Other ids leave it registered.
                if (enqueuedId == id) {
                    FHDataManager.this.context.unregisterReceiver(this);
                    downloadCallback.onDataReceived(decompress);
                } else {
                    Log.d(TAG, "Download failure");
                }
            }
        };

        // Exported, like the receiver in beginDownload, so the system download service's
        // completion broadcast can be delivered.
        context.registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);

    }

    /**
     * new File(name).getName() drops any directory part of a server-supplied name, e.g. dir "/dl"
     * and name "a/b/c.pdf" give /dl/c.pdf. A name ending in a separator yields its last non-empty
     * segment.
     */
    private File resolveDownloadFile(File dir, String name) {
        return new File(dir, new File(name).getName());
    }

    /**
     * Encodes a value for use in a query string.
     */
    private String encodeQueryValue(String value) {
        try {
            // Form encoding, so a space becomes "+" and reserved characters are percent-escaped,
            // e.g. "Letter 1&2.pdf" becomes "Letter+1%262.pdf".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset were unavailable, the raw value would be returned unchanged rather
            // than failing the caller's URL build.
            return value;
        }
    }

    /**
     * Saves to the exact file given and shows a visible progress notification. Metered and roaming
     * networks are allowed, so the download does not wait for Wi-Fi.
     */
    public void downloadFile(final File file, String url) {
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle("Download File")
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(file))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);

        // enqueue returns a new id for each request, and storing it here replaces the id of any
        // earlier download. Callers that need the id must read it before the next enqueue.
        downloadID = downloadManager.enqueue(request);
    }

    /**
     * Configured identically to downloadFile. The CSV branches call it with a destination whose
     * name ends in .pdf.
     */
    public void downloadCSVFile(final File file, String url) {
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle("Download File")
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(file))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        DownloadManager downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);

        downloadID = downloadManager.enqueue(request);
    }

    /**
     * Same settings as downloadFile, plus an Accept header that DownloadManager sends with its own
     * HTTP request. getXMLRecords calls it with a URL taken from a server response.
     */
    public void downloadXMLFile(final File file, String url) {
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle("Download File")
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(file))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        // The stored context is already the application context, so this resolves the same system
        // service as the other two download methods.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        request.addRequestHeader("Accept", "application/json");
        // Also overwrites downloadID, but getXMLRecords registers no completion receiver, so
        // nothing here waits for this id.
        downloadID = downloadManager.enqueue(request);
    }

    /**
     * Gets the email message stored in a diary entry
     * @param activity Activity that makes the request
     * @param diaryId Diary Unique id taken from the Item (History item)
     * @param emailCallback After request finishes brings back the response
     */
    public void getEmailRecords(final Context activity, final String diaryId, final FHDataCallback<Data> emailCallback) {
        // Uses the application context for the user lookup, the request and the queue. The
        // activity itself is only passed to ErrorParser on failure.
        final User user = UserInfoManager.getInstance(activity.getApplicationContext()).getUser();
        Log.d("User", user.getUsername());
        Log.d(TAG, user.getWebAPIBaseURL());
        // The diary id is appended without encoding, and the password is sent empty. The returned
        // JSON carries the message itself rather than a file URL.
        String url = user.getWebAPIBaseURL() + "File/GetMSGTypeDpsFile?diaryId=" + diaryId + "&password=&downloadable=false";
        Log.d("EMail URL ", url);
        final HashMap<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Accept", "application/json");

        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(activity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, customHeaders, url, activity.getApplicationContext(), TAG,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // getApplicationContext is checked before any parsing; when it
                                    // is null, the response is dropped with only a log line and
                                    // emailCallback is not called.
                                    if (activity.getApplicationContext() != null) {
                                        try {
                                            Log.d(TAG, "Email Message response: " + response.toString());
                                            try {
                                                if(response.getString("status").equals("Success")) {
                                                    try {
                                                        // Expects "data" to be an object that Gson maps to
                                                        // Data. Any other shape is logged by the catch and
                                                        // the callback is skipped.
                                                        JSONObject jsonObject = (JSONObject) response.get("data");
                                                        Gson gson = new Gson();
                                                        Data data = gson.fromJson(jsonObject.toString(), Data.class);
                                                        emailCallback.onDataReceived(data);
                                                    } catch (Exception e) {
                                                        Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                                    }

                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                        }
                                    } else {
                                        Log.d(TAG, "Activity is NULL");
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (activity.getApplicationContext() != null) {
                                // Errors are only parsed and logged; emailCallback is never called
                                // on failure.
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(activity, error);
                                Log.d(TAG, errorMessage.getSummary());
                            }
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());

                    RequestQueueManager.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest, TAG);

                }
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        }
        catch (IOException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Gets an email message that is attached to the email of a diary entry
     * @param activity Activity that under works
     * @param diaryId Diary unique id
     * @param attName Name of attachment
     * @param emailCallback After the finish of the request sends back the response
     */
    public void getEmailAsAttachmentRecords(final Context activity, final String diaryId, final String attName, final FHDataCallback<Data> emailCallback) {

        // Same flow and Data mapping as getEmailRecords, except the target is an attachment inside
        // the diary entry's message, named by attName.
        final User user = UserInfoManager.getInstance(activity.getApplicationContext()).getUser();
        Log.d("User", user.getUsername());
        Log.d("File Name", attName);
        Log.d(TAG, user.getWebAPIBaseURL());
        // The URL deliberately ends with an empty attachmentName value. The encoded name is
        // appended inside run() below.
        String url = user.getWebAPIBaseURL() + "File/GetMSGtypeAttachmentOfMSGtypeDpsFile?diaryId=" + diaryId + "&password=&downloadable=false&attachmentName=";
        Log.d("EMail URL ", url);
        final HashMap<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Accept", "application/json");

        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(activity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    // url is captured by the runnable and cannot be reassigned inside it, so the
                    // full address is built in a local copy.
                    String url2 = url;
                    String filenameEncoded = null;
                    try {
                        // Form-encodes the attachment name, e.g. "Re: Offer.msg" becomes
                        // "Re%3A+Offer.msg".
                        filenameEncoded = URLEncoder.encode(attName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    url2 += filenameEncoded;

                    // Unlike getEmailRecords, this passes the caller's context rather than the
                    // application context to the request.
                    WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, customHeaders, url2, activity, TAG,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (activity.getApplicationContext() != null) {
                                        try {
                                            Log.d(TAG, "Email Message response: " + response.toString());

                                            try {
                                                if(response.getString("status").equals("Success")) {
                                                    try {
                                                        JSONObject jsonObject = (JSONObject) response.get("data");
                                                        Gson gson = new Gson();
                                                        Data data = gson.fromJson(jsonObject.toString(), Data.class);
                                                        emailCallback.onDataReceived(data);
                                                    } catch (Exception e) {
                                                        Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                                    }
                                                }

                                            } catch (JSONException jsonException) {
                                                jsonException.printStackTrace();
                                            }

                                        } catch (Exception e) {
                                            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                        }
                                    } else {
                                        Log.d(TAG, "Activity is NULL");
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (activity.getApplicationContext() != null) {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(activity, error);
                                Log.d(TAG, errorMessage.getSummary());
                            }
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());

                    RequestQueueManager.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest, TAG);

                }
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        }
        catch (IOException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Gets the XML file location, starts its download and sends it back
     * @param fileObject Documents basic details
     * @param mailCallback After the finish of the request sends back the response
     */
    public void getXMLRecords(final FHItem fileObject, final FHDataCallback<String> mailCallback) {
        // Two stages: a JSON request obtains a file URL, then that URL is downloaded into the
        // download directory under the item's letter name.
        final User user = UserInfoManager.getInstance(context).getUser();
        Log.d("User", user.getUsername());
        Log.d(TAG, user.getWebAPIBaseURL());
        // The same File endpoint as beginDownload's PDF branch. Here it is requested as JSON with
        // no access_token in the query, so "data" is read as a string.
        String url = user.getWebAPIBaseURL() + "File/GetDpsFileWithDiaryEntry?diaryId=" + fileObject.getDiaryUID().toString() + "&letterName=" + encodeQueryValue(fileObject.getLetterName()) + "&password=&downloadable=false";
        Log.d("XML URL ", url);
        final HashMap<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Accept", "application/json");

        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, customHeaders, url, context, TAG,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        Log.d(TAG, "XML Message response: " + response.toString());
                                        try {
                                            if(response.getString("status").equals("Success")) {
                                                try {
                                                    // This local url shadows the request URL and holds
                                                    // the "data" string, which is used directly as the
                                                    // download address.
                                                    String url = response.getString("data");
                                                    File file = new File(FHConstants.getDownloadDirPath());
                                                    file.mkdir();
                                                    // The file is named from the letter name's last
                                                    // segment, as in beginDownload.
                                                    File file1 = resolveDownloadFile(file, fileObject.getLetterName());
                                                    downloadXMLFile(file1, url);
                                                    // The callback fires as soon as the download is
                                                    // enqueued, not when it finishes, and receives the
                                                    // server's URL rather than the local path.
                                                    mailCallback.onDataReceived(url);

                                                } catch (Exception e) {
                                                    Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every failure is parsed and logged. Timeout and no-connection errors
                            // skip the extra "Error" log line, and mailCallback is not called on
                            // any failure.
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                            Log.d(TAG, errorMessage.getSummary());
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                            } else {
                                Log.d(TAG, "Error");
                            }
                        }
                    });

                    jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(context).addToRequestQueue(jsonObjectRequest, TAG);
                }
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        }
        catch (IOException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }

    }

    /**
     * Gets the Tiff data of a document
     * @param fileObject Documents basic details
     * @param mailCallback After the finish of the request sends back the response
     */
    public void getTiffRecords(final FHItem fileObject, final FHDataCallback<String> mailCallback) {
        // Sends the same request as getXMLRecords but does not download anything; it only passes
        // the "data" string to mailCallback.
        final User user = UserInfoManager.getInstance(context).getUser();
        Log.d("User", user.getUsername());
        Log.d(TAG, user.getWebAPIBaseURL());
        String url = user.getWebAPIBaseURL() + "File/GetDpsFileWithDiaryEntry?diaryId=" + fileObject.getDiaryUID().toString() + "&letterName=" + encodeQueryValue(fileObject.getLetterName()) + "&password=&downloadable=false";
        Log.d("Tiff URL ", url);
        final HashMap<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Accept", "application/json");

        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, customHeaders, url, context, TAG,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        Log.d(TAG, "Tiff Message response: " + response.toString());
                                        try {
                                            if(response.getString("status").equals("Success")) {
                                                try {
                                                    // Non-string values are converted to their string
                                                    // form by getString; a missing "data" key throws and
                                                    // is logged instead.
                                                    String url = response.getString("data");
                                                    mailCallback.onDataReceived(url);

                                                } catch (Exception e) {
                                                    Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(context, error);
                            Log.d(TAG, errorMessage.getSummary());
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                            } else {
                                // Reached only for errors that are neither timeouts nor lost
                                // connections.
                                Log.d(TAG, "Time out or No connection error");
                            }
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());

                    // Access the RequestQueue through your singleton class.
                    RequestQueueManager.getInstance(context).addToRequestQueue(jsonObjectRequest, TAG);
                }
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        }
        catch (IOException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Posts bodyParameters to the email lookup endpoint and maps "data" to one MLSRecipient. The
     * error paths cast the context to Activity for ErrorHandler, so callers must pass an Activity.
     */
    public void getMLSRecipients(final Context activity, JSONObject bodyParameters, final FHDataCallback<MLSRecipient> mlsCallback) {
        final User user = UserInfoManager.getInstance(activity.getApplicationContext()).getUser();
        Log.d("User", user.getUsername());
        Log.d(TAG, user.getWebAPIBaseURL());
        String url = user.getWebAPIBaseURL() + "Contacts/GetEmailLookupListByCase";
        Log.d("MLS Rec URL ", url);
        final HashMap<String, String> customHeaders = new HashMap<>();
        // The body is JSON, so Content-Type is set here, whereas the GET requests above set
        // Accept.
        customHeaders.put("Content-Type", "application/json");

        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(activity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.POST, customHeaders, url, bodyParameters, activity.getApplicationContext(), TAG,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (activity.getApplicationContext() != null) {
                                        try {
                                            Log.d(TAG, "Email Message response: " + response.toString());

                                            try {
                                                if(response.getString("status").equals("Success")) {
                                                    try {
                                                        Gson gson = new Gson();
                                                        // Parses the string form of "data" into
                                                        // MLSRecipient. A mapping failure is logged and
                                                        // printed, but no popup is shown and the callback is
                                                        // skipped.
                                                        MLSRecipient data = gson.fromJson(response.getString("data"), MLSRecipient.class);
                                                        mlsCallback.onDataReceived(data);
                                                    } catch (Exception e) {
                                                        Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                                        e.printStackTrace();
                                                    }
                                                }

                                            } catch (JSONException jsonException) {
                                                jsonException.printStackTrace();
                                            }

                                        } catch (Exception e) {
                                            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                            // Reached only for failures outside the status
                                            // handling, such as a broken response; the popup text
                                            // combines the EXCEPTION detail value with the
                                            // exception.
                                            ErrorHandler.showErrorPopupFromActivity((Activity) activity, url,"MLS Recipient JSON Response Error", ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e);
                                        }
                                    } else {
                                        Log.d(TAG, "Activity is NULL");
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (activity.getApplicationContext() != null) {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(activity, error);
                                Log.d(TAG, errorMessage.getSummary());
                                // Timeouts and lost connections are logged without a popup. Every
                                // other Volley error shows an error popup on the activity.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                                } else  {
                                    ErrorHandler.showErrorPopupFromActivity((Activity) activity, url,"MLS Recipient JSON Response Error", errorMessage);
                                }
                            }
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());

                    RequestQueueManager.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest, TAG);

                }
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        }
        catch (IOException e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
            // Runs when the WebAPIRequest cannot be created, so the user sees a popup even though
            // no request was queued.
            ErrorHandler.showErrorPopupFromActivity((Activity) activity, url,"MLS Recipient JSON Response Error", ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e);
        }

    }

    /**
     * Posts bodyParameters to the MLS send endpoint and reports the outcome as a boolean plus a
     * message. Each failure path in the listeners and the IOException catch calls mlsCallback with
     * false.
     */
    public void sendMLSMessage(final Context activity, JSONObject bodyParameters, final FHMLSDataCallback<Boolean> mlsCallback) {
        final User user = UserInfoManager.getInstance(activity.getApplicationContext()).getUser();
        Log.d("User", user.getUsername());
        Log.d(TAG, user.getWebAPIBaseURL());
        String url = user.getWebAPIBaseURL() + "MLS/SendDocsToMLSAsync";
        Log.d("Send MLS URL ", url);
        final HashMap<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json");

        try {
            WebAPIRequest webAPIRequest = new WebAPIRequest(activity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.POST, customHeaders, url, bodyParameters, activity.getApplicationContext(), TAG,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (activity.getApplicationContext() != null) {
                                        try {
                                            Log.d(TAG, "Send MLS Message response: " + response.toString());

                                            try {
                                                if(response.getString("status").equals("Success")) {
                                                    try {
                                                        // Reports success without reading "data"; the
                                                        // "Success" status alone decides the result.
                                                        mlsCallback.onDataReceived(true, "success");
                                                    } catch (Exception e) {
                                                        Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                                        mlsCallback.onDataReceived(false, "MLS Sending Error");
                                                    }
                                                } else {
                                                    // Any status other than "Success" is reported with
                                                    // this authorization message, whatever the server's
                                                    // actual reason.
                                                    mlsCallback.onDataReceived(false, "Submission Failed : You are not authorized to access this service.");
                                                }

                                            } catch (JSONException jsonException) {
                                                jsonException.printStackTrace();
                                                // A response without a readable "status" is reported
                                                // as a general sending error.
                                                mlsCallback.onDataReceived(false, "MLS Sending Error");

                                            }

                                        } catch (Exception e) {
                                            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                            mlsCallback.onDataReceived(false, "MLS Sending Error");
                                            ErrorHandler.showErrorPopupFromActivity((Activity) activity, url,"Send MLS Recipient Error", ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e);
                                        }
                                    } else {
                                        // Even when the context is gone, the callback is told the
                                        // send failed, so the caller is not left waiting.
                                        mlsCallback.onDataReceived(false, "MLS Sending Error");
                                        Log.d(TAG, "Activity is NULL");
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The failure is reported before the context check, so mlsCallback
                            // learns of network errors even without a usable context; a popup
                            // follows only for errors other than timeouts and lost connections.
                            mlsCallback.onDataReceived(false, "MLS Sending Error");
                            if (activity.getApplicationContext() != null) {
                                ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(activity, error);
                                Log.d(TAG, errorMessage.getSummary());
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                                } else  {
                                    ErrorHandler.showErrorPopupFromActivity((Activity) activity, url,"Send MLS Recipient Error", errorMessage);
                                }
                            }
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());

                    RequestQueueManager.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest, TAG);

                }
                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            webAPIRequest.start();
        }
        catch (IOException e) {
            // Creation of the request failed, so false is reported first, then the failure is
            // logged and a popup is shown.
            mlsCallback.onDataReceived(false, "MLS Sending Error");
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
            ErrorHandler.showErrorPopupFromActivity((Activity) activity, url,"Send MLS Recipient Error", ErrorHandler.ErrorDetailType.EXCEPTION.getValue() + e);
        }

    }

    /**
     * Send silent out emails request
     * @param context Activity that makes the request
     * @param bodyParameters Body parameters to the request
     * @param shareCallback After request finishes brings back the response
     */
    public void sendShareSilentEmail(final Context context, JSONObject bodyParameters, final FHDataCallback<Boolean> shareCallback) {

        // The URL is built from the context parameter, which shadows the stored field throughout
        // this method.
        final String url = UserInfoManager.getInstance(context).getUser().getWebAPIBaseURL() +
                "MailBox/DPSDocumentAsMailAttachment";
        final HashMap<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json");

        // Offline handling matches getHistoryRecords: a toast only, with shareCallback not called.
        if (!uk.co.zenvevio.dpsmobile.helper.Reachability
                .isReachable(context)) {
            Toast.makeText(context, "Offline mode", Toast.LENGTH_SHORT).show();
        } else {
            try {
                WebAPIRequest webAPIRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                    @Override
                    public void run() {
                        // POST with the caller's bodyParameters as the JSON body. A "Success"
                        // status reports true; other statuses and unreadable responses report
                        // false.
                        WebApiJsonObjectRequest jsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.POST, customHeaders, url, bodyParameters, context, TAG,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            // Any status other than "Success" reports false
                                            // to shareCallback.
                                            if(response.getString("status").equals("Success")) {
                                                try {
                                                    // The catch below reports false if the true callback
                                                    // throws, so in that case the callback runs twice.
                                                    shareCallback.onDataReceived(true);

                                                } catch (Exception e) {
                                                    Log.d(TAG, Objects.requireNonNull(e.getMessage()));
                                                    shareCallback.onDataReceived(false);
                                                }

                                            } else {
                                                shareCallback.onDataReceived(false);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A missing or unreadable status counts as failure
                                            // rather than being ignored.
                                            shareCallback.onDataReceived(false);
                                        }

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                // Network or HTTP failures report false, show a short "Volley
                                // error" toast and log the error text; no popup or retry is done
                                // here.
                                shareCallback.onDataReceived(false);
                                Toast.makeText(context, "Volley error", Toast.LENGTH_SHORT).show();
                                Log.d(TAG, error.toString());
                            }
                        });
                        jsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());

                        RequestQueueManager.getInstance(context).addToRequestQueue(jsonObjectRequest, TAG);

                    }
                    @Override
                    public int compareTo(Object o) {
                        return 0;
                    }
                });
                webAPIRequest.start();
            }
            catch (IOException e) {
                Log.d(TAG, Objects.requireNonNull(e.getMessage()));
            }
        }
    }

}
