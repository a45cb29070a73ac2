/*
 * Runs the welcome screen: a user already stored as logged in is sent straight to
 * MatterListActivity, and anyone else signs in. Sign-in starts by picking an environment object
 * from the config JSON array. Then an interactive MSAL token request runs and a User built from
 * the result is saved. Two web API calls follow, is-authenticated and then get-user-info, and the
 * flow ends in InitialSyncActivity. environmentSelected must fill the environment fields before
 * loadAzureADAuth runs, because the token callback reads them. The User must be saved before
 * checkIsAuthenticatedUser, because its request takes the base URL from UserInfoManager.
 */
package uk.co.zenvevio.dpsmobile.v2.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.CommonEnum;
import uk.co.zenvevio.dpsmobile.helper.ConfigHelper;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.JWTUtil;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.userinfo.EnvironmentInfo;
import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;
import uk.co.zenvevio.dpsmobile.v2.sync.InitialSyncActivity;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;

public class WelcomeActivityFragment extends Fragment {

    /**
     * Used as the log tag, and also passed as the request tag to WebApiJsonObjectRequest and
     * RequestQueueManager.addToRequestQueue.
     */
    private final String TAG = "WelcomeActivityFragment";
    private final int authenticationMode = 1;
    /**
     * Created lazily and shared by loadAzureADAuth, checkIsAuthenticatedUser and getUserInfo. Each
     * step changes its message and shows it again, so one dialog stays on screen across the whole
     * chain; it is dismissed but never set back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to the MSAL application in onCreated, just after the interactive token request has been
     * started on it.
     */
    public IMultipleAccountPublicClientApplication registeredApplication;
    /**
     * Raw resource id of the MSAL config chosen in environmentSelected; it is also stored in
     * TokenInfo on success.
     */
    private int resourceFileId;
    /**
     * This field and the six below are copied from the chosen environment object by
     * environmentSelected. The token callback reads them later to build TokenInfo and
     * EnvironmentInfo.
     */
    private String name;
    private String hostAddress;
    private String serviceAddress;
    private String serviceAddress2;
    private String scope;
    private String graphResource;
    private String appCenterSecret;
    /**
     * Taken once here and used as the context for dialogs, UserInfoManager and network requests in
     * the later async callbacks.
     */
    private Activity thisActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        AppCompatButton btnContinue = view.findViewById(R.id.btnContinue);
        // A plain tap always uses entry 0 of the config array and skips both the chooser and the
        // stored-login check. With a config of [A, B], a tap signs in against A.
        btnContinue.setOnClickListener((View v) -> {
            try {
                environmentSelected(ConfigHelper.getInstance(getContext()).getAzureConfigJson().getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // A long press goes through nextActivity instead: a stored logged-in user is forwarded,
        // otherwise the chooser lists every environment.
        btnContinue.setOnLongClickListener(v -> {
            nextActivity();
            return true;
        });
        TextView textView_version = view.findViewById(R.id.textView_version);
        // The version literal here is the same one written into EnvironmentInfo on sign-in, so the
        // label and the stored version match only while both literals are edited together.
        textView_version.setText(String.format("%s %s", getString(R.string.version_text), "5.4"));
        thisActivity = this.getActivity();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed when the fragment pauses but kept, so a later step reuses the
        // same instance.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen with a stored user whose
        // EnvironmentInfo has an app-center secret goes straight on to the matter list.
        User user = UserInfoManager.getInstance(thisActivity).getUser();
        if(user != null && user.isLoggedIn() && user.getEnvironmentInfo().getAppCenterSecret() != null) {
            AppCenterHelper.getInstance(requireContext())
                    .Register(requireActivity().getApplication());
            // When getTid() is null, the access token is decoded before navigating. Any exception
            // is rethrown as a RuntimeException, and startActivity is then not reached.
            if (user.getTokenInfo().getTid() == null) {
                try {
                    JWTUtil.decodeJWTAccessToken(requireContext());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            startActivity(new Intent(getContext(), MatterListActivity.class));
        }
    }

    private void chooseEnvironment() {
        final JSONArray azureConfigJson = ConfigHelper.getInstance(getContext()).getAzureConfigJson();
        // The array is sized to the config length before filling. If a JSONException stops the
        // loop partway, the remaining slots stay null and the chooser is still shown.
        String[] environments = new String[azureConfigJson.length()];

        try {
            for(int i = 0; i < azureConfigJson.length(); i++) {
                environments[i] = azureConfigJson.getJSONObject(i).getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setTitle("Choose an Environment");
        // which is the tapped row's position, and it indexes the same array the names came from,
        // so row i selects config object i.
        builder.setItems(environments,
                (dialog, which) -> {
                    try {
                        environmentSelected(azureConfigJson.getJSONObject(which));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                });

        AlertDialog dialog = builder.create();
        // The list view is styled after create() and before show().
        ListView listView = dialog.getListView();
        listView.setHeaderDividersEnabled(true);
        listView.setDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(2);
        dialog.show();
    }

    private void environmentSelected(JSONObject json) {
        // getString throws JSONException when any of the seven keys is missing. The catch only
        // logs it, so loadAzureADAuth is not called and nothing is shown to the user.
        try {
            this.name = json.getString("name");
            this.hostAddress = json.getString("hostAddress");
            this.serviceAddress = json.getString("serviceAddress");
            this.serviceAddress2 = json.getString("serviceAddress2");
            this.scope = json.getString("scope");
            this.graphResource = json.getString("graphResource");
            this.appCenterSecret = json.getString("appCenterSecret");
            // The name is upper-cased and matched to an enum constant. A name that is not a
            // constant throws IllegalArgumentException, which the JSONException catch does not
            // cover.
            CommonEnum.Environment environment = CommonEnum.Environment.valueOf(this.name.toUpperCase());
            // PROD and NEWPROD use msal_config_prod; every other constant uses msal_config_common.
            // For example, a name of "prod" becomes PROD and picks the prod config.
            if(environment == CommonEnum.Environment.PROD ||
                    environment == CommonEnum.Environment.NEWPROD) {
                this.resourceFileId = R.raw.msal_config_prod;
            } else {
                this.resourceFileId = R.raw.msal_config_common;
            }
            loadAzureADAuth();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadAzureADAuth() {
        // Checked first, so no dialog or MSAL setup happens without a connection; the user only
        // gets the poor-connection popup.
        if (!Reachability.isReachable(requireContext())) {
            ErrorHandler.showPopupWithoutSubmit(thisActivity,
                    "Error", getString(R.string.poor_connection), getString(R.string.ok));
            return;
        }
        if (progressDialog == null) {
            // Made non-cancelable so the user cannot dismiss it while the asynchronous sign-in
            // steps are running.
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(R.string.auth_loading));
        progressDialog.show();

        // The MSAL application is built asynchronously from the raw config resource chosen in
        // environmentSelected, and the listener reports success or failure.
        PublicClientApplication.createMultipleAccountPublicClientApplication(requireContext(), resourceFileId,
            new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                @Override
                public void onCreated(IMultipleAccountPublicClientApplication application) {
                    // A single scope from the selected environment is requested; the result
                    // arrives in getAuthInteractiveCallback.
                    String[] scopes = {scope};
                    application.acquireToken(requireActivity(), scopes, getAuthInteractiveCallback());
                    registeredApplication = application;
                }

                @Override
                public void onError(MsalException exception) {
                    Log.d(TAG, "Error");
                    // On creation failure the dialog is dismissed and a generic
                    // authentication-failed popup is shown; the exception details are not logged.
                    progressDialog.dismiss();
                    ErrorHandler.showPopupWithoutSubmit(thisActivity,
                            "Error", getString(R.string.authentication_failed), getString(R.string.ok));
                }
            });
    }

    /**
     * Builds the callback that turns a token result into a stored User and then starts the web API
     * checks.
     */
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult iAuthenticationResult) {
                // A null result or an empty access token only logs "Token is empty", and the
                // progress dialog is not dismissed on that path.
                if (iAuthenticationResult != null && !(iAuthenticationResult.getAccessToken().isEmpty())) {
                    //Successfully got a token
                    Log.d(TAG, " Expired:" + iAuthenticationResult.getExpiresOn());

                    // Records the current time beside the result's expiry and token, plus the
                    // config resource id, scope and graphResource used to obtain it.
                    TokenInfo tokenInfo = new TokenInfo(new Date(),
                            iAuthenticationResult.getExpiresOn(),
                            iAuthenticationResult.getAccessToken(),
                            resourceFileId,
                            scope,
                            graphResource);

                    // Built from the fields environmentSelected set, with the same version literal
                    // shown on screen.
                    EnvironmentInfo environmentInfo = new EnvironmentInfo("5.4", name, hostAddress, serviceAddress, serviceAddress2, appCenterSecret);

                    // The user is created with true for the logged-in argument, plus the account
                    // username and id. The three null arguments are later replaced when
                    // getUserInfo saves newUserWithUserInfo with the API's username and grade.
                    User user = new User(iAuthenticationResult.getAccount().getUsername(),
                            environmentInfo,
                            tokenInfo,
                            true,
                            null,
                            null,
                            null,
                            iAuthenticationResult.getAccount().getId());

                    // Saved before checkIsAuthenticatedUser, whose request reads the base URL from
                    // the stored user.
                    UserInfoManager.getInstance(getContext()).save(user);

                    try {
                        // Decoded every time here, unlike onResume and nextActivity, which decode
                        // only when getTid() is null.
                        JWTUtil.decodeJWTAccessToken(requireContext());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    AppCenterHelper.getInstance(requireContext())
                            .Register(requireActivity().getApplication());

                    // Leaves the progress dialog showing; checkIsAuthenticatedUser changes its
                    // message and shows it again.
                    checkIsAuthenticatedUser();

                } else {
                    Log.d(TAG, "Token is empty");
                }
            }

            @Override
            public void onError(MsalException exception) {
                // Only client and service exceptions have their message logged; other exceptions
                // are dismissed silently, and no popup is shown in any case.
                progressDialog.dismiss();
                if (exception instanceof MsalClientException) {
                    Log.d("MSALException", exception.getMessage());
                } else if (exception instanceof MsalServiceException) {
                    Log.d("MSALException", exception.getMessage());
                }
            }

            @Override
            public void onCancel() {
                // On cancel the user stays on this screen and can tap Continue to start again.
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Uses the same check as onResume; without a usable stored user, it falls back to the
     * environment chooser.
     */
    private void nextActivity() {
        User user = UserInfoManager.getInstance(thisActivity).getUser();
        if(user != null && user.isLoggedIn() && user.getEnvironmentInfo().getAppCenterSecret() != null) {
            AppCenterHelper.getInstance(requireContext())
                    .Register(requireActivity().getApplication());
            if (user.getTokenInfo().getTid() == null) {
                try {
                    JWTUtil.decodeJWTAccessToken(requireContext());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            startActivity(new Intent(getContext(), MatterListActivity.class));
        } else {
            chooseEnvironment();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First web API step; a successful response moves on to getUserInfo without dismissing the
     * dialog.
     */
    private void checkIsAuthenticatedUser() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(R.string.authenticating));
        progressDialog.show();
        WebAPIRequest webAPIRequest;
        try {
            // The runnable is handed to WebAPIRequest and started by startWithoutQueuing. An
            // IOException from either call is only logged, which leaves the dialog showing.
            webAPIRequest = new WebAPIRequest(thisActivity, new WebAPIRunnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Running IsAuthenticated");
                    User currentUser = UserInfoManager.getInstance(thisActivity).getUser();
                    // The base URL comes from the user just saved by the token callback.
                    String urlString = currentUser.getWebAPIBaseURL() + WebAPIConstants.IS_AUTHENTICATED_URL;
                    String errorMessage = getString(R.string.authentication_failed);
                    Log.d(TAG, urlString);
                    WebApiJsonObjectRequest webApiJsonObjectRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            urlString,
                            null,
                            thisActivity,
                            TAG,
                            response -> {
                                try {
                                    Log.d(TAG, "response: " + response.toString());
                                    if (thisActivity != null) {
                                        // SpitfireWAResponse decides success from the URL,
                                        // response and error message; a failure shows the raw
                                        // response in a service error popup.
                                        SpitfireWAResponse<JSONObject> data = new SpitfireWAResponse<>(urlString, response, getContext(), errorMessage);
                                        if (data.isSuccess()) {
                                            getUserInfo();
                                        } else {
                                            progressDialog.dismiss();
                                            ErrorHandler.showErrorPopupFromService(getContext(),
                                                    urlString, errorMessage, response.toString());
                                        }
                                    } else {
                                        Log.d(TAG, "Activity is NULL");
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, e.getMessage());
                                    ErrorHandler.showErrorPopupFromActivity(thisActivity, urlString, errorMessage,
                                            ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
                                    progressDialog.dismiss();
                                }
                            },
                            error -> {
                                // Timeouts and no-connection errors only dismiss the dialog; every
                                // other Volley error shows a popup with the parsed summary.
                                ErrorParser.ErrorMessage summary = ErrorParser.parse(requireContext(), error);
                                Log.d(TAG, summary.getSummary());
                                if (thisActivity != null) {
                                    progressDialog.dismiss();
                                    if (!(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {
                                        ErrorHandler.showErrorPopupFromActivity(thisActivity, urlString, errorMessage, summary);
                                    }
                                }
                            });
                    // Replaces the request's retry policy with WebApiRetryPolicy before queuing.
                    RetryPolicy retryPolicy = new WebApiRetryPolicy();
                    webApiJsonObjectRequest.setRetryPolicy(retryPolicy);

                    // Queued on the shared request queue under TAG.
                    RequestQueueManager.getInstance(thisActivity).addToRequestQueue(webApiJsonObjectRequest, TAG);
                }

                @Override
                public int compareTo(@NonNull Object o) {
                    // Returns 0 for every other object, so no runnable is ordered ahead of
                    // another.
                    return 0;
                }
            });
            webAPIRequest.startWithoutQueuing();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Second web API step; the response must carry both the username and grade keys before the
     * user is updated.
     */
    private void getUserInfo() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getResources().getString(R.string.getting_userinfo));
        progressDialog.show();
        WebAPIRequest webAPIRequest;
        try {
            webAPIRequest = new WebAPIRequest(thisActivity, new WebAPIRunnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Running GetUserInfo");
                    User currentUser = UserInfoManager.getInstance(thisActivity).getUser();

                    String urlString = currentUser.getWebAPIBaseURL() + WebAPIConstants.GET_USER_INFO_URL;
                    String errorMessage = getResources().getString(R.string.getting_user_info_failed);
                    Log.d(TAG, urlString);
                    WebApiJsonObjectRequest webApiJsonObjectRequest = new WebApiJsonObjectRequest(
                            Request.Method.GET,
                            urlString,
                            null,
                            thisActivity,
                            TAG,
                            response -> {
                                try {
                                    Log.d(TAG, "response: " + response.toString());
                                    if (thisActivity != null) {
                                        SpitfireWAResponse<JSONObject> data = new SpitfireWAResponse<>(urlString, response, getContext(), errorMessage);
                                        if (data.isSuccess()) {
                                            // Both keys must be present. A successful response
                                            // missing either one is treated like a failure and
                                            // shows the raw response in a popup.
                                            JSONObject userInfo = data.getJson();
                                            if (userInfo != null && userInfo.has(WebAPIConstants.GET_USER_INFO_USERNAME) && userInfo.has(WebAPIConstants.GET_USER_INFO_USERGRADE)) {
                                                String username = userInfo.getString(WebAPIConstants.GET_USER_INFO_USERNAME);
                                                String userGrade = userInfo.getString(WebAPIConstants.GET_USER_INFO_USERGRADE);
                                                UserInfoManager userInfoManager = UserInfoManager.getInstance(thisActivity);
                                                // Builds a new User from the stored one with the
                                                // API's username and grade, and saves it in place of
                                                // the old one.
                                                User newUser = userInfoManager.getUser().newUserWithUserInfo(username, userGrade);
                                                userInfoManager.save(newUser);
                                                progressDialog.dismiss();
                                                // Started only after the save, so the sync screen
                                                // sees the updated user.
                                                Intent intent = new Intent(getContext(), InitialSyncActivity.class);
                                                startActivity(intent);
                                            } else {
                                                progressDialog.dismiss();
                                                ErrorHandler.showErrorPopupFromService(getContext(),
                                                        urlString, errorMessage, response.toString());
                                            }
                                        } else {
                                            progressDialog.dismiss();
                                            ErrorHandler.showErrorPopupFromService(getContext(),
                                                    urlString, errorMessage, response.toString());
                                        }
                                    } else {
                                        Log.d(TAG, "Activity is NULL");
                                    }
                                } catch (JSONException e) {
                                    Log.d(TAG, e.getMessage());
                                    ErrorHandler.showErrorPopupFromActivity(thisActivity, urlString, errorMessage,
                                            ErrorHandler.ErrorDetailType.JSON_EXCEPTION.getValue() + e.toString());
                                    progressDialog.dismiss();
                                }
                            },
                            error -> {
                                // Uses thisActivity as the context here, where
                                // checkIsAuthenticatedUser uses requireContext().
                                ErrorParser.ErrorMessage summary = ErrorParser.parse(thisActivity, error);
                                Log.d(TAG, summary.getSummary());
                                if (thisActivity != null) {
                                    progressDialog.dismiss();
                                    // As in checkIsAuthenticatedUser, timeouts and no-connection
                                    // errors show no popup.
                                    if (!(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {
                                        ErrorHandler.showErrorPopupFromActivity(thisActivity, urlString, errorMessage, summary);
                                    }
                                }
                            });
                    RetryPolicy retryPolicy = new WebApiRetryPolicy();
                    webApiJsonObjectRequest.setRetryPolicy(retryPolicy);

                    RequestQueueManager.getInstance(thisActivity).addToRequestQueue(webApiJsonObjectRequest, TAG);
                }

                @Override
                public int compareTo(@NonNull Object o) {
                    return 0;
                }
            });
            webAPIRequest.startWithoutQueuing();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

}
