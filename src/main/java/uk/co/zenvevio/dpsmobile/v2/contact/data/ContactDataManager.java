/*
 * Sends the app's contact-related requests and hands each result to a ContactDataCallback, using
 * two transports: Volley requests wrapped in WebAPIRequest for contact records, MLS messages, time
 * data and plain email posts, and Retrofit calls for the Graph mail endpoints and the v3 API. Mail
 * filing runs as a chain: draftContactEmail returns a draft, sendDraftedEmail sends it and calls
 * requestTransferToken, which calls copyMessage, which starts getMsgStatusUpdate polling until the
 * copy task reports Completed and the transfer token reaches the callback. generateEmailOut and
 * addCallOutTimeRecordV3 post diary entries built from the currently selected matter. One
 * process-wide instance holds the application context and the status string that polling writes.
 * When the network is unreachable, and on several failure paths, a method shows a toast or writes
 * a log line and does not call its callback.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.network.CTWARResponse;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.Traceparent;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.WebAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.GraphTokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.contact.listener.ContactDataCallback;
import uk.co.zenvevio.dpsmobile.v2.contact.listener.PostCallDataService;
import uk.co.zenvevio.dpsmobile.v2.contact.models.DraftMailBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.EOutBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.EOutDetails;
import uk.co.zenvevio.dpsmobile.v2.contact.models.EOutInfo;
import uk.co.zenvevio.dpsmobile.v2.contact.models.GAPIMailSentResponseBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.MsgBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.MsgData;
import uk.co.zenvevio.dpsmobile.v2.contact.models.MsgDataBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.OCBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.OutBoundCall;
import uk.co.zenvevio.dpsmobile.v2.contact.models.RBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.RuntimeStatus;
import uk.co.zenvevio.dpsmobile.v2.contact.models.SelectedContact;
import uk.co.zenvevio.dpsmobile.v2.contact.models.TimePreData;
import uk.co.zenvevio.dpsmobile.v2.contact.models.TransferToken;
import uk.co.zenvevio.dpsmobile.v2.contact.models.Value;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/**
 * <p>
 * Centralized class to manage all the data requests and response
 * for various contact DAO/CASE/Interfaces
 *
 */
public class ContactDataManager {

    /**
     * Used both as the log tag and as the tag under which Volley requests from this class are
     * queued.
     */
    private final String TAG = ContactDataManager.class.getSimpleName();
    /**
     * Created lazily by the first getInstance call and reused for the rest of the process.
     */
    private static ContactDataManager contactManagerInstance = null;
    /**
     * Application context from getInstance; methods without a Context parameter use it for shared
     * preferences, SelectedMatter lookups and toasts.
     */
    private final Context context;
    /**
     * Built non-cancelable, so neither the back key nor a touch outside closes it; whoever shows
     * it must dismiss it.
     */
    public ProgressDialog progressDialog;
    /**
     * Written by getMsgStatusUpdate with each polled runtime status, or an empty string when the
     * status is null, and logged by generateEmailOut; being a field of the singleton, it is shared
     * by every caller.
     */
    public String status="";

    /**
     * Private, so the only way in is getInstance, which passes the application context rather than
     * the caller's context.
     */
    private ContactDataManager(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        this.context = context;
    }


    /**
     * The first caller's application context is kept for the life of the process, so the shared
     * instance does not hold on to an Activity. Later calls ignore their context argument and
     * return the same instance. Methods without a Context parameter use that stored context.
     */
    public static ContactDataManager getInstance(Context context) {
        if (contactManagerInstance == null) {
            contactManagerInstance = new ContactDataManager(context.getApplicationContext());
        }
        return contactManagerInstance;
    }

    /**
     * This method gets case contacts details.
     */
    public void getContactsRecords(JSONObject caseObject, ContactDataCallback<ArrayList<SelectedContact>> contactDataCallback, Context context) {
        final User user = UserInfoManager.getInstance(context).getUser();
        // The URL is the user's web API base followed by the contact endpoint constant; caseObject
        // is posted unchanged as the JSON body.
        final String url = user.getWebAPIBaseURL() + Constants.CONT_GET_ALL;

        final HashMap<String, String> customHead = new HashMap<>();
        customHead.put(Constants.CONT_TYPE, Constants.APP_JSON);

        // With no network only a short toast appears; no request is made and the callback is not
        // called.
        if (!Reachability.isReachable(context)) {
            Toast.makeText(context, R.string.Network_Status_Off, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // WebAPIRequest calls run, which builds and queues the Volley request;
                // constructing or starting it can throw IOException, which is caught below and
                // only printed.
                WebAPIRequest liferayRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                    @Override
                    public void run() {
                        final String Msg = context.getString(R.string.Contact_info_failed);
                        WebApiJsonObjectRequest jsonObjRequest = new WebApiJsonObjectRequest(Request.Method.POST, customHead, url, caseObject,
                                context, TAG, response -> {
                            // CTWARResponse checks the raw response; when isSuccess is false the
                            // callback is not called.
                            CTWARResponse warResponse = new CTWARResponse(url, response, context, Msg);
                            if (warResponse.isSuccess()) {
                                try {
                                    JSONArray list = ((JSONObject) warResponse.getJson()).getJSONArray(Constants.DATA);
                                    ArrayList<SelectedContact> contactList = new ArrayList<>();
                                    Gson gson = new Gson();
                                    // Each element of the data array is turned back into JSON text
                                    // and mapped by Gson onto SelectedContact, keeping server
                                    // order; an empty array yields an empty list passed to the
                                    // callback.
                                    for (int i = 0; i < list.length(); i++) {
                                        SelectedContact contact = gson.fromJson(list.getJSONObject(i).toString(), SelectedContact.class);
                                        contactList.add(contact);
                                    }
                                    contactDataCallback.onDataReceived(contactList);
                                } catch (Exception e) {
                                    // A data field that is missing or not an array, or a failed
                                    // Gson mapping, is only logged, and the callback is not
                                    // called.
                                    Log.d(TAG, String.valueOf(e.getMessage()), e);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The VolleyError is not inspected; a fixed message from resources
                                // is parsed to build the logged summary, and the callback is not
                                // called.
                                ErrorParser.ErrorMessage msg = ErrorParser.parse(context, new Exception(context.getString(R.string.ExpCont)));
                                Log.e(TAG, context.getString(R.string.ContDatRE) + msg.getSummary());
                            }
                        });

                        // Retry and timeout behaviour for this request come from
                        // WebApiRetryPolicy.
                        jsonObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                        // Queued under TAG, so every request from this class shares one queue tag.
                        RequestQueueManager.getInstance(context).addToRequestQueue(jsonObjRequest, TAG);
                    }

                    @Override
                    public int compareTo(Object o) {
                        // Returns 0 for any argument, so all these runnables compare as equal.
                        return 0;
                    }

                });
                liferayRequest.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * This method sends a message to MLS.
     */
    public void sendMLSMessage(JSONObject taskObject, ContactDataCallback<Boolean> msgDataCallback, Context context) {
        final User user = UserInfoManager.getInstance(context).getUser();
        final String appID = String.valueOf(SelectedMatter.getInstance(context).getAppID());
        final String branchID = String.valueOf(SelectedMatter.getInstance(context).getBranchID());
        // Posts taskObject to the web API base plus the MLS endpoint constant.
        final String url = user.getWebAPIBaseURL() + Constants.SEND_DOC_TO_MLS;
        final HashMap<String, String> customHead = new HashMap<>();
        // Headers carry a method-name value, a flag set from the True string resource, and JSON
        // for both content type and accept.
        customHead.put(Constants.CONT_METHOD, Constants.CONT_SND_MLS_MSG);
        customHead.put(Constants.REQ_DB_PT, context.getString(R.string.True));
        customHead.put(Constants.CONT_TYPE, Constants.APP_JSON);
        customHead.put(Constants.ACCEPT, Constants.APP_JSON);

        if (!Reachability.isReachable(context)) {
            Toast.makeText(context, R.string.Network_Status_Off, Toast.LENGTH_SHORT).show();
        } else {
            try {
                WebAPIRequest liferayRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                    @Override
                    public void run() {
                        final String Msg = context.getString(R.string.Contact_info_failed);
                        WebApiJsonObjectRequest jsonObjRequest = new WebApiJsonObjectRequest(Request.Method.POST, customHead, url, taskObject,
                                context, TAG, response -> {
                            CTWARResponse warResponse = new CTWARResponse(url, response, context, Msg);
                            try {
                                // The callback gets true only when isSuccess holds; an
                                // unsuccessful CTWARResponse produces no callback, while an
                                // exception thrown during the check gives false.
                                if (warResponse.isSuccess()) {
                                    msgDataCallback.onDataReceived(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                msgDataCallback.onDataReceived(false);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The callback receives false first, then the parsed summary is
                                // logged and shown, so a caller that updates the UI on false runs
                                // before the toast.
                                msgDataCallback.onDataReceived(false);
                                ErrorParser.ErrorMessage msg = ErrorParser.parse(context, new Exception(context.getString(R.string.CSMF)));
                                Log.e(TAG, context.getString(R.string.CSMLSMsgErr) + msg.getSummary());
                                // The error listener shows the parsed summary in a toast.
                                Toast.makeText(context, msg.getSummary(), Toast.LENGTH_LONG).show();
                            }
                        });

                        jsonObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                        RequestQueueManager.getInstance(context).addToRequestQueue(jsonObjRequest, TAG);
                    }

                    @Override
                    public int compareTo(Object o) {
                        return 0;
                    }

                });
                liferayRequest.start();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }


    /**
     * Posts sendObject as JSON to the Graph URL constant and reports true for any successful
     * Volley response, whatever its content, and false for any Volley error.
     */
    public void sendContactEmail(JSONObject sendObject, ContactDataCallback<Boolean> contactDataCallback, Context context) {
        final String url = Constants.GRAPH_API_URL;

        final HashMap<String, String> customHead = new HashMap<>();
        customHead.put(Constants.CONT_TYPE, Constants.APP_JSON);

        if (!Reachability.isReachable(context)) {
            Toast.makeText(context, R.string.Network_Status_Off, Toast.LENGTH_SHORT).show();
        } else {
            try {
                WebAPIRequest liferayRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                    @Override
                    public void run() {

                        WebApiJsonObjectRequest jsonObjRequest = new WebApiJsonObjectRequest(Request.Method.POST, customHead, url, sendObject,
                                context, TAG, response -> {
                            // Both outcomes are logged under a separate tag so the mail-out path
                            // can be filtered in the log.
                            Log.d(TAG,response.toString());
                            Log.d("Contact_MOut" ,"Response-OnResponse");
                            contactDataCallback.onDataReceived(true);
                        }, error -> {
                            contactDataCallback.onDataReceived(false);
                            Log.d("Contact_MOut" ,"ErrorResponse-OnResponse");
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                // Volley calls getHeaders when it sends the request, so the
                                // GraphApiToken preference is read at send time rather than when
                                // the request is built.
                                SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                                String graphApiBearer = preferences.getString("GraphApiToken", null);

                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put(Constants.CONT_TYPE, Constants.APP_JSON);
                                // These headers are what this request sends: JSON content type and
                                // the stored Graph token as bearer.
                                headers.put(Constants.AUTH, Constants.BEARER + graphApiBearer);

                                return headers;
                            }
                        };

                        jsonObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                        RequestQueueManager.getInstance(context).addToRequestQueue(jsonObjRequest, TAG);
                    }

                    @Override
                    public int compareTo(Object o) {
                        return 0;
                    }

                });
                liferayRequest.start();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }

    }


    /**
     * Sends the existing draft identified by mailID and, on HTTP success, starts the
     * transfer-token chain with mailID and intMsgID; the callback is called later by
     * getMsgStatusUpdate, only if the whole chain succeeds.
     */
    public void sendDraftedEmail(String mailID, String intMsgID, ContactDataCallback<String> contactDataCallback, Context context) {
        final String endPointUrl = Constants.GRAPH_API_SEARCH_MAIL_URL;

        if (!Reachability.isReachable(context)) {
            Toast.makeText(context, R.string.Network_Status_Off, Toast.LENGTH_SHORT).show();
        } else {
            // The stored refresh token is read on each call and used as the bearer value for this
            // Graph request.
            String refreshToken = getGraphTokenInfo();
            Retrofit retrofit = getRetrofitInstance(endPointUrl, context, refreshToken);
            PostCallDataService service = retrofit.create(PostCallDataService.class);
            Call<Void> call = service.sendDraft(mailID);

            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                    // For a Call<Void>, response.body() is always null, so the HTTP status
                    // decides whether the transfer-token request runs.
                    // Transport failures go to onFailure instead.
                    if (response.isSuccessful()) {
                        Log.d("InternetMsgID : ", mailID);
                        requestTransferToken(mailID, intMsgID, contactDataCallback);
                    } else {
                        // An unsuccessful status is only logged; the chain stops and the callback
                        // is not called.
                        Log.d(TAG, "Send Email Draft Error");
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // A transport failure shows a toast only; the callback is not called.
                    Toast.makeText(context, "Error ", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Deserializes the GraphTokenInfo JSON stored under GraphTokenSPref in MyPref and returns its
     * refresh token, which the Graph Retrofit calls in this class send as their bearer value.
     */
    public String getGraphTokenInfo() {
        SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String gP = sharedPref.getString("GraphTokenSPref", "");
        Gson gson = new Gson();
        GraphTokenInfo info = gson.fromJson(gP, GraphTokenInfo.class);
        String refreshToken = info.getRefreshToken();
        return refreshToken;
    }

    /**
     * Creates a mail draft from sendObject and passes the parsed DraftMailBody to the callback; a
     * null body, which Retrofit gives for error statuses, is only logged.
     */
    public void draftContactEmail(JsonObject sendObject, ContactDataCallback<DraftMailBody> contactDataCallback, Context context) {

        final String endPointUrl = Constants.GRAPH_API_SEARCH_MAIL_URL;
        UserInfoManager.getInstance(context).getUser().getTokenInfo();

        final Map<String, String> customHead = new HashMap<>();
        customHead.put(Constants.CONT_TYPE, Constants.APP_JSON);

        if (!Reachability.isReachable(context)) {
            Toast.makeText(context, R.string.Network_Status_Off, Toast.LENGTH_SHORT).show();
        } else {
            Retrofit retrofit = getRetrofitInstance(endPointUrl, context, getGraphTokenInfo());
            PostCallDataService service = retrofit.create(PostCallDataService.class);
            // sendObject is a Gson JsonObject, so the Gson converter writes it out exactly as
            // built by the caller.
            Call<DraftMailBody> call = service.draftEmail(sendObject);

            call.enqueue(new Callback<DraftMailBody>() {
                @Override
                public void onResponse(Call<DraftMailBody> call, retrofit2.Response<DraftMailBody> response) {

                    if (response.body() != null) {
                        DraftMailBody responseBody = response.body();
                        contactDataCallback.onDataReceived(responseBody);
                    } else {
                        Log.d(TAG, "Draft response NULL");
                    }
                }

                @Override
                public void onFailure(Call<DraftMailBody> call, Throwable t) {
                    // A transport failure shows a toast and the callback is not called.
                    Toast.makeText(context, "Error ", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * This method fetches the MPU and rate time data for the selected matter.
     */
    public void getTimeData(ContactDataCallback<TimePreData> timeRecordDataCallback, Context context) {
        final User user = UserInfoManager.getInstance(context).getUser();
        final String matRef = String.valueOf(SelectedMatter.getInstance(context).getMatterRef());
        final String userName = user.getDpsUsername();
        final String action = Constants.TIME_MAT_REF;
        // With base B, matter ref M and user U the URL is B, then TIME_MAT_REF, M, TIME_FE and U
        // concatenated with no encoding, so the matter ref and user name go into the path as they
        // are.
        final String url = user.getWebAPIBaseURL() + action + matRef + Constants.TIME_FE + userName;
        final HashMap<String, String> customHead = new HashMap<>();

        customHead.put(Constants.CONT_TYPE, Constants.APP_JSON);


        if (!Reachability.isReachable(context)) {
            Toast.makeText(context, R.string.Network_Status_Off, Toast.LENGTH_SHORT).show();
        } else {
            try {
                WebAPIRequest liferayRequest = new WebAPIRequest(context, new WebAPIRunnable() {
                    @Override
                    public void run() {
                        final String Msg = context.getString(R.string.Contact_info_failed);
                        WebApiJsonObjectRequest jsonObjRequest = new WebApiJsonObjectRequest(Request.Method.GET, customHead, url,
                                context, TAG, response -> {
                            // Created before any check so the JSON error path below can still
                            // return an object, with mpu and rate unset.
                            TimePreData timePreData = new TimePreData();
                            CTWARResponse warResponse = new CTWARResponse(url, response, context, Msg);
                            try {
                                if (warResponse.isSuccess()) {
                                    // Reads the data object straight from the raw response, not
                                    // through warResponse, and takes mpu and rate as strings under
                                    // keys held in string resources.
                                    JSONObject incoming_data = (JSONObject) response.get(context.getString(R.string.DATA));
                                    String mpu = incoming_data.getString(context.getString(R.string.MPU));
                                    String rate = incoming_data.getString(context.getString(R.string.RATE));
                                    timePreData.setMpu(mpu);
                                    timePreData.setRate(rate);
                                    timeRecordDataCallback.onDataReceived(timePreData);
                                }
                            } catch (JSONException e) {
                                // A missing key or a value of the wrong type gives the caller a
                                // TimePreData with mpu and rate unset instead of no callback, so
                                // callers must handle unset fields.
                                timeRecordDataCallback.onDataReceived(timePreData);
                                e.printStackTrace();
                            }
                        }, error -> {
                            // A Volley error is shown and logged with a fixed message, and the
                            // callback is not called.
                            ErrorParser.ErrorMessage msg = ErrorParser.parse(context, new Exception(context.getString(R.string.TimeExcError)));
                            Log.e(TAG, context.getString(R.string.TRECErr) + msg.getSummary());
                            Toast.makeText(context, msg.getSummary(), Toast.LENGTH_LONG).show();
                        });

                        jsonObjRequest.setRetryPolicy(new WebApiRetryPolicy());
                        RequestQueueManager.getInstance(context).addToRequestQueue(jsonObjRequest, TAG);
                    }

                    @Override
                    public int compareTo(Object o) {
                        return 0;
                    }

                });
                liferayRequest.start();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }




    public void searchMails(Context context, ContactDataCallback<Value> searchMailCallBack) {
        // Uses the stored refresh token as bearer for the Graph sent-mail search; a successful
        // body goes to the log only.
        Retrofit retrofit = getRetrofitInstance(Constants.GRAPH_API_SEARCH_MAIL_URL, context, getGraphTokenInfo());
        PostCallDataService service = retrofit.create(PostCallDataService.class);
        Call<GAPIMailSentResponseBody> call = service.searchSentMail();
        call.enqueue(new Callback<GAPIMailSentResponseBody>() {
            @Override
            public void onResponse(Call<GAPIMailSentResponseBody> call, retrofit2.Response<GAPIMailSentResponseBody> response) {
                if (response.isSuccessful()) {
                    GAPIMailSentResponseBody responseBody = response.body();
                    Log.d(TAG, responseBody.toString());

                } else {
                    Log.d("Response :", "Not successfull");
                }
            }

            @Override
            public void onFailure(Call<GAPIMailSentResponseBody> call, Throwable t) {
                Toast.makeText(context, "Error ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the v3 API for the subject prefix of the selected matter and passes body.subjectPrefix
     * to the callback, with toasts reporting each stage along the way.
     */
    public void getMailSubject(String subject, ContactDataCallback<String> subjectPrefix) {
        final String branchID = String.valueOf(SelectedMatter.getInstance(context).getBranchID());
        final String appID = String.valueOf(SelectedMatter.getInstance(context).getAppID());
        final String fileID = String.valueOf(SelectedMatter.getInstance(context).getFileID());
        // Branch, app and file ids form the path and the subject goes through Uri.encode, so a
        // subject of "Re: Hello" is sent as Re%3A%20Hello.
        String api = "diary/v1/Diary/GetMailSubjectPrefix/" + branchID + "/" + appID + "/" + fileID + "/" + false + "?removeCurrentDPSSubject=true&existingSubject=" + Uri.encode(subject);
        Retrofit retrofit = WebAPIV3RetrofitInstance.getRetrofitInstance(context);
        PostCallDataService postCallDataService = retrofit.create(PostCallDataService.class);
        Call<Object> call = postCallDataService.getEmailSubject(api);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(context, "Subject response success", Toast.LENGTH_SHORT).show();
                    try {
                        // Gson reads the body as a generic Object, so it is written back to JSON
                        // text and reparsed with org.json to reach body.subjectPrefix; a missing
                        // key raises JSONException, handled below with a toast and no callback.
                        JSONObject jsonObject = new JSONObject((new Gson().toJson(response.body())));
                        JSONObject body = (JSONObject) jsonObject.getJSONObject("body");
                        String subPrefix = body.getString("subjectPrefix");
                        Toast.makeText(context, "Subject Prefix : " + subPrefix, Toast.LENGTH_SHORT).show();
                        subjectPrefix.onDataReceived(subPrefix);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "JSON Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-success status shows a toast only; neither this path nor onFailure
                    // calls the callback.
                    Toast.makeText(context, "Response Error ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(context, "On Failure ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second step of the mail chain: asks the v3 API for a transfer token for the selected matter
     * and hands it to copyMessage along with intMsgID.
     */
    public void requestTransferToken(String mailID, String intMsgID, ContactDataCallback<String> contactDataCallback) {
        final String branchID = String.valueOf(SelectedMatter.getInstance(context).getBranchID());
        final String fileID = String.valueOf(SelectedMatter.getInstance(context).getFileID());
        final String appCode = SelectedMatter.getInstance(context).getAppCode();

        // The path is built from the app code, branch id and file id, in that order.
        String api = "diary/v1/Diary/Files/TransferToken/" + appCode + "/" + branchID + "/" + fileID;
        Retrofit retrofit = WebAPIV3RetrofitInstance.getRetrofitInstance(context);
        PostCallDataService postCallDataService = retrofit.create(PostCallDataService.class);
        MsgData msgData = new MsgData();
        MsgDataBody msgDataBody = new MsgDataBody();
        List<String> msgList = new ArrayList<String>();
        msgList.add("msg");
        msgDataBody.setTypes(msgList);
        // The request body holds a types list with the single entry msg.
        msgData.setBody(msgDataBody);


        Call<TransferToken> call = postCallDataService.getTransferToken(api, msgData);
        call.enqueue(new Callback<TransferToken>() {
            @Override
            public void onResponse(Call<TransferToken> call, retrofit2.Response<TransferToken> response) {
                if (response.isSuccessful()) {
                    TransferToken transferToken = response.body();
                    // Only the first entry of the returned body list is used; its token is passed
                    // on unchanged.
                    TransferToken.Body body = transferToken.getBody().get(0);
                    String token = body.getToken();
                    // intMsgID becomes the message id for the copy; an unsuccessful status or a
                    // failure in this call ends the chain with no toast and no callback.
                    copyMessage(intMsgID, token, contactDataCallback);
                }
            }

            @Override
            public void onFailure(Call<TransferToken> call, Throwable t) {

            }
        });
    }


    /**
     * Third step of the mail chain: asks the v3 API to copy the sent message using the transfer
     * token, then starts status polling for the task that the copy returns.
     */
    public void copyMessage(String internetMessageId, String token, ContactDataCallback<String> contactDataCallback) {

        String tKen = UserInfoManager.getInstance(context).getUser().getTokenInfo().getToken();
        User user = UserInfoManager.getInstance(context).getUser();

        Retrofit retrofit = getCopyMsgRetrofitInstance(tKen, context);
        PostCallDataService postCallDataService = retrofit.create(PostCallDataService.class);

        JsonArray jsonArray = new JsonArray();
        JsonObject mlsCopy = new JsonObject();

        mlsCopy.addProperty("itemId", "");
        mlsCopy.addProperty("messageId",internetMessageId);
        mlsCopy.addProperty("userEmail", user.getUsername());
        mlsCopy.addProperty("token", token);

        jsonArray.add(mlsCopy);

        JsonObject itemAccess = new JsonObject();
        itemAccess.add("itemAccess", jsonArray);
        JsonObject finalObj = new JsonObject();
        // The final body has the shape
        // {"body":{"itemAccess":[{"itemId":"","messageId":id,"userEmail":username,"token":token}]}},
        // one entry for this message.
        finalObj.add("body", itemAccess);

        Call<MsgBody> call = postCallDataService.copySentMail(finalObj);
        call.enqueue(new Callback<MsgBody>() {
            @Override
            public void onResponse(Call<MsgBody> call, retrofit2.Response<MsgBody> response) {
                Log.d("Full Response :", response.toString());

                if (response.isSuccessful()) {
                    MsgBody responseBody = response.body();
                    // The instance id names the background copy task; polling for it starts with
                    // the same token so the token can reach the callback at the end.
                    String instanceId = responseBody.getBody().getInstanceId();
                    Log.d("Response :", "Successfull");
                    getMsgStatusUpdate(instanceId, token, contactDataCallback);
                } else {
                    // An unsuccessful status is only logged, so the chain stops without a toast or
                    // a callback.
                    Log.d("Response :", "Copy message Not successfull");
                }
            }

            @Override
            public void onFailure(Call<MsgBody> call, Throwable t) {
                Toast.makeText(context, "Copy message Error ", Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Final step of the mail chain: reads the runtime status of the copy task named by instanceId
     * and calls itself again until the task completes or ends.
     */
    public void getMsgStatusUpdate(String instanceId, String token, ContactDataCallback<String> contactDataCallback) {
        Retrofit retrofit = WebAPIV3RetrofitInstance.getRetrofitInstance(context);
        PostCallDataService postCallDataService = retrofit.create(PostCallDataService.class);
        // The instance id is appended directly to the durable task status path.
        String endPoint = "durable-proxy/v1/DurableTaskStatusProxy/DPSTaskHubDocumentEditing/" + instanceId;

        Call<RuntimeStatus> call = postCallDataService.getStatus(endPoint);
        call.enqueue(new Callback<RuntimeStatus>() {
            @Override
            public void onResponse(Call<RuntimeStatus> call, retrofit2.Response<RuntimeStatus> response) {
                Log.d("Full Response :", response.toString());
                if (response.isSuccessful()) {
                    Log.d("Response :", "Successfull");
                    // The runtime status is copied into the shared status field before the checks
                    // below, so other methods see the latest polled value.
                    String runtimeStatus = response.body().getRuntimeStatus();
                    status = runtimeStatus != null ? runtimeStatus : "";

                    // A missing, failed, terminated or canceled status ends polling. Any other
                    // runtime status than the exact string "Completed" schedules another
                    // poll 5 seconds later on the main looper. Polling has no attempt limit. An
                    // unsuccessful response or a failure ends it without calling the callback.
                    if (runtimeStatus == null || runtimeStatus.equals("Failed") || runtimeStatus.equals("Terminated") || runtimeStatus.equals("Canceled")) {
                        Log.d("Response :", "Email msg task ended without completing");
                        Toast.makeText(context, "Email status update is not successful ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!status.equals("Completed")) {

                        // Poll the status again until the task has completed
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main looper, so the toast and the next poll start on
                                // the UI thread, each poll carrying the same instanceId, token and
                                // callback.
                                Toast.makeText(context,"Email msg status received ",Toast.LENGTH_SHORT).show();
                                getMsgStatusUpdate(instanceId, token, contactDataCallback);
                            }
                        }, 5000); // 5 seconds delay
                        return;
                    }


                    Log.d("Status :",status);
                    Toast.makeText(context,"Generating Email out ",Toast.LENGTH_SHORT).show();
                    // Once the status is Completed the callback receives the transfer token, not
                    // the status text.
                    contactDataCallback.onDataReceived(token);


                } else {
                    Log.d("Response :", "Not successfull");
                    Toast.makeText(context, "Email status update is not successful ", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<RuntimeStatus> call, Throwable t) {
                Toast.makeText(context, "Email status update error ", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Posts a diary entry for a sent email, filed with the given transfer token and note against
     * the selected matter, and reports true on success.
     */
    public void generateEmailOut(String token, String note, ContactDataCallback<Boolean> contactDataCallback) {

        // Minute precision with no seconds or zone, formatted in the device's default time zone,
        // and used for both date fields below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.UK);
        Date date = new Date();
        String fDate = sdf.format(date);

        EOutInfo eOutInfo = new EOutInfo();
        eOutInfo.setToken(token);
        // The file entry carries fixed note text, while the note argument goes on the diary entry
        // itself.
        eOutInfo.setNote("Test Note");
        eOutInfo.setDateDn(fDate);

        EOutDetails eOutDetails = new EOutDetails();
        List<EOutInfo> eOutInfos = new ArrayList<>();
        eOutInfos.add(eOutInfo);

        // The file list holds this single entry.
        eOutDetails.setFileInfo(eOutInfos);
        eOutDetails.setRecType(11);
        // Matter fields are read from SelectedMatter at call time, so the entry reflects whichever
        // matter is selected when this runs.
        eOutDetails.setBranchId(SelectedMatter.getInstance(context).getBranchID());
        eOutDetails.setAppId(SelectedMatter.getInstance(context).getAppID());
        eOutDetails.setFileId(SelectedMatter.getInstance(context).getFileID());
        eOutDetails.setTaskFor(SelectedMatter.getInstance(context).getFeeEarner());
        eOutDetails.setDateDn(fDate);
        eOutDetails.setColumnFolderId(315);
        eOutDetails.setNote(note);
        eOutDetails.setAppCode(SelectedMatter.getInstance(context).getAppCode());
        eOutDetails.setMatterReferenceNo(SelectedMatter.getInstance(context).getMatterRef());
        eOutDetails.setWorkflowActions("Complete");
        eOutDetails.setUncharge(false);
        eOutDetails.setDiaryFromChaser(true);

        EOutBody eOutBody = new EOutBody();
        eOutBody.setBody(eOutDetails);

        // Uses the diary Retrofit instance, whose bearer value is the signed-in user's token
        // looked up for each request.
        Retrofit retrofit = getEOutRetrofitInstance(context);
        PostCallDataService postCallDataService = retrofit.create(PostCallDataService.class);
        Call<Object> call = postCallDataService.generateEmailOut(eOutBody);
        call.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {

                Log.d("Full Response :", response.toString());

                if (response.isSuccessful()) {
                    Log.d("Response :", "Successfull");
                    Log.d("Status :",status);
                    Toast.makeText(context,"Generating Email out ",Toast.LENGTH_SHORT).show();
                    // Only a successful status reaches the callback; other statuses are logged and
                    // failures only show a toast.
                    contactDataCallback.onDataReceived(true);

                } else {
                    Log.d("Response :", "Not successfull");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(context, "Error ", Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Builds a new Retrofit for the v3 API base on every call; the bearer is the v3AppToken
     * preference read once here, so requests through this instance keep that value even if the
     * preference changes later.
     */
    public static Retrofit getCopyMsgRetrofitInstance(String tokenInfo, Context context) {
        User user = UserInfoManager.getInstance(context).getUser();
        SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String v3Bearer = preferences.getString("v3AppToken", null);

        String BASE_URL = "https://backend.example/apiv3/api/";


        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // The interceptor copies each outgoing request and adds the authorization,
                    // keep-alive and trace headers.
                    okhttp3.Request original = chain.request();
                    okhttp3.Request request = original.newBuilder()
                            .addHeader("Authorization", "Bearer " + v3Bearer)
                            .addHeader("Connection", "keep-alive")
                            .addHeader("traceparent", Traceparent.getInstance(context).getTraceparentString())
                            .build();
                    return chain.proceed(request);
                })
                .readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
    }

    /**
     * Builds a new Retrofit whose base ends in diary/v1/, so service paths resolve relative to it;
     * Retrofit needs the trailing slash for that.
     */
    public static Retrofit getEOutRetrofitInstance(Context context) {
        User user = UserInfoManager.getInstance(context).getUser();

        String BASE_URL = "https://backend.example/apiv3/api/diary/v1/";


        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    okhttp3.Request original = chain.request();
                    okhttp3.Request request = original.newBuilder()
                            .addHeader("Authorization", "Bearer " + UserInfoManager.getInstance(context).getUser().getTokenInfo().getToken())
                            .addHeader("Connection", "keep-alive")
                            .addHeader("traceparent", Traceparent.getInstance(context).getTraceparentString())
                            .build();
                    return chain.proceed(request);
                })
                .readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
    }


    /**
     * Builds a new Retrofit for the Graph me base with the given token as bearer, fixed when the
     * instance is built, and a JSON content type on every request.
     */
    public static Retrofit getRetrofitInstance(String urlPart, Context context, String tokenInfo) {
        User user = UserInfoManager.getInstance(context).getUser();

        String BASE_URL = "https://graph.microsoft.com/v1.0/me/";


        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    okhttp3.Request original = chain.request();
                    okhttp3.Request request = original.newBuilder()
                            .addHeader("Authorization", "Bearer " + tokenInfo)
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Connection", "keep-alive")
                            .build();
                    return chain.proceed(request);
                })
                .readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
    }

    /**
     * Returns true once more than 85 percent of the span from from to to has passed since from,
     * judged against the current clock.
     */
    public static Boolean isExpired(Date from, Date to) {

        Long diff = to.getTime() - from.getTime();
        Date now = new Date();
        Long diff2 = now.getTime() - from.getTime();
        // The span is divided by 100 as a long before multiplying, so the threshold is truncated
        // to whole hundredths first: a 1000 ms span gives 850 ms, and a 199 ms span gives 85 ms.
        if (diff2 > ((diff / 100) * 85)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records an outbound call of pApiDuration seconds as a time entry on the selected matter,
     * priced from the MPU and rate in timePreData, and reports true on success.
     */
    public void addCallOutTimeRecordV3(Context context, int pApiDuration, TimePreData timePreData, ContactDataCallback<Boolean> callDataCallback) {
        User user = UserInfoManager.getInstance(context.getApplicationContext()).getUser();
        int branchID = SelectedMatter.getInstance(context).getBranchID();
        int appID = SelectedMatter.getInstance(context).getAppID();
        int fileID = SelectedMatter.getInstance(context).getFileID();
        String taskFor = String.valueOf(SelectedMatter.getInstance(context).getFeeEarner());

        String appCode = SelectedMatter.getInstance(context).getAppCode();
        String matterRef = SelectedMatter.getInstance(context).getMatterRef();

        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(Constants.DT_PATT);
        formatter.setTimeZone(TimeZone.getTimeZone(Constants.CONT_TIMEZ));
        formatter.format(now);

        Log.d("UnitsCallprocestime:", String.valueOf(pApiDuration));
        // Units starts at 1 and changes only when MPU is positive, so an MPU of 0 or less always
        // records a single unit. A unit is MPU minutes.
        double Units = 1;
        // Integer.parseInt throws NumberFormatException for non-numeric text, and that happens
        // before any request is built.
        int rawMPU = Integer.parseInt(timePreData.getMpu());
        if (rawMPU > 0) {
            // Integer division, so Math.floor sees an already truncated value. With MPU 6, a
            // duration of 0 to 359 seconds gives 1 unit and 720 gives 3.
            Units = (Math.floor(pApiDuration / (60 * rawMPU)) + 1);
            Log.d("UnitsCallprocessing: ", String.valueOf((int) Units));
        }

        // Double.parseDouble also throws NumberFormatException for non-numeric text, so both
        // fields must be numeric strings.
        double rawRate = Double.parseDouble(timePreData.getRate());
        if (rawRate == 0) {
            rawRate = 0;
        } else {
            rawRate = Double.parseDouble(timePreData.getRate());
        }
        // The value is units times rate times MPU over 60: 3 units at a rate of 120 with MPU 6
        // gives 36.0, and an MPU of 0 gives 0.
        double calValue = Units * rawRate * rawMPU / 60;
        int recType = 5;
        OutBoundCall outBoundCall = new OutBoundCall();
        OCBody outBoundCallBody = new OCBody();

        outBoundCallBody.setRecType(recType);
        outBoundCallBody.setBranchId(branchID);
        outBoundCallBody.setAppId(appID);
        outBoundCallBody.setFileId(fileID);
        outBoundCallBody.setTaskFor(taskFor);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.UK);
        Date date = new Date();
        String fdate = sdf.format(date);
        outBoundCallBody.setDateDn(fdate);
        outBoundCallBody.setColumnFolderId(6);
        outBoundCallBody.setNote("Call Out from DPS Mobile");
        outBoundCallBody.setAppCode(appCode);
        // Units is already a whole number, so the cast loses nothing.
        outBoundCallBody.setItemUnits((int) Units);
        outBoundCallBody.setItemRate(rawRate);
        Log.d("UnitsCall : ", String.valueOf((int) Units));
        outBoundCallBody.setItemValue(calValue);
        outBoundCallBody.setMatterReferenceNo(matterRef);
        outBoundCallBody.setWorkflowActions("Complete");

        outBoundCall.setBody(outBoundCallBody);

        Gson gson = new Gson();
        String pBody = gson.toJson(outBoundCall);

        Retrofit retrofit = WebAPIV3RetrofitInstance.getRetrofitInstance(context);
        PostCallDataService postCallDataService = retrofit.create(PostCallDataService.class);

        // The Gson converter serializes outBoundCall as the request body.
        Call<RBody> call = postCallDataService.sendCallRecord(outBoundCall);

        call.enqueue(new Callback<RBody>() {
            @Override
            public void onResponse(final Call<RBody> apiCall, final retrofit2.Response<RBody> response) {
                // Only a successful status reaches the callback with true; other statuses produce
                // nothing, and a failure shows a toast without calling the callback.
                if (response.isSuccessful()) {
                    // submitted to API
                    Log.i(TAG, "post submitted to API." + response.body().toString());
                    callDataCallback.onDataReceived(true);
                }
            }


            @Override
            public void onFailure(final Call<RBody> apiCall, final Throwable e) {
                Log.e(TAG, "Unable to submit post to API.");
                Toast.makeText(context, "V3 call error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
