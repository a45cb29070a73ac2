/*
 * Composes and sends an email from the signed-in user to the address passed in the intent.
 * onCreate starts a background silent token refresh, asks GraphAPIRequestManager to validate the
 * token, and fills in the To and From fields. Tapping send runs a chain of asynchronous steps
 * through ContactDataManager: look up a subject code, draft the message JSON, send the draft by
 * its ids, then record an email-out entry using the send response and the subject code. Each step
 * starts only from the previous step's callback, which is what guarantees that subCode is set
 * before addEmailOut reads it.
 */
package uk.co.zenvevio.dpsmobile.v2.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.util.Date;
import java.util.Objects;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.userinfo.TokenInfo;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.contact.data.ContactDataManager;
import uk.co.zenvevio.dpsmobile.v2.contact.utils.GraphAPIRequestManager;

public class ContactEmailActivity extends BaseActivity {

    private final String TAG = "ContactEmailActivity";

    /**
     * Set in the getMailSubject callback and read later by addEmailOut, in the same send chain.
     */
    private String subCode;
    private EditText sub, body;

    private Context context;

    /**
     * mailID and internMsgID come from the draft response and are passed straight to
     * sendDraftMail.
     */
    private String mailID;

    private String internMsgID;

    String baseURL = "https://apim.example//apiv3/api/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_email);

        // Must be assigned before getV3TokenSilently, whose listener and background thread read
        // this field.
        context = this;

        //Acquire the V3 token silently
        getV3TokenSilently();
        //Get call of graph API to validate token.
        GraphAPIRequestManager.getInstance(context).validateToken();


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Throws NullPointerException if the activity is started without extras; the key comes
        // from a string resource.
        String tMail = Objects.requireNonNull(bundle).getString(getString(R.string.toEmail));
        TextView tv = findViewById(R.id.txtCTo);
        tv.setText(tMail);
        String frmMail = UserInfoManager.getInstance(this).getUser().getUsername();
        TextView fv = findViewById(R.id.txtCFrom);
        fv.setText(frmMail);
        sub = findViewById(R.id.txtCSubject);
        body = findViewById(R.id.txtCEmlMessage);
        body.requestFocus();
        ImageView back = findViewById(R.id.contactEmailBack);
        back.setOnClickListener(view -> finish());

        ImageView emg = findViewById(R.id.emailCSend);

        emg.setOnClickListener(view -> {
            String submain = sub.getText().toString().trim();
            String message = body.getText().toString().trim();

            // The subject is trimmed first, so a subject of only spaces is rejected. An empty body
            // is still allowed.
            if (!TextUtils.isEmpty(submain)) {

                ContactDataManager.getInstance(this).getMailSubject(submain, subCodeID -> {
                    subCode = subCodeID;
                    Log.d("Subject Code : : ", subCode);
                    draftMail(tMail, submain, message, "Low");
                });

            } else {
                Toast.makeText(getApplicationContext(), "Enter valid subject ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    //Send the drafted mail
    public void sendDraftMail(String mailId, String inMsgId) {

        // The callback's response string is passed on as the token for the email-out record.
        ContactDataManager.getInstance(this).sendDraftedEmail(mailId, inMsgId, response -> {
            Toast.makeText(context, "EMail token has been generate", Toast.LENGTH_SHORT).show();

            addEmailOut(response);

        }, context);

    }

    //To add the email out details.
    public void addEmailOut(String token) {

        // True shows a toast and a modal dialog that closes the activity. False shows only an
        // error toast, and the screen stays open.
        ContactDataManager.getInstance(this).generateEmailOut(token, subCode, response -> {
            if (response) {
                Toast.makeText(context, "File history record has been added", Toast.LENGTH_SHORT).show();
                showDialog("Send email", "Email out has been generated");
            } else {
                Toast.makeText(context, "File history record error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // This method is used to create a draft mail for the given recipient.

    public void draftMail(String toAddress, String subjectForm, String contentOfBody, String impNess) {

        // Builds a message object with subject, importance "Low", a body object with contentType
        // "HTML" and the text, and a toRecipients array holding one entry wrapped as
        // emailAddress.address. The impNess argument is only logged.
        JsonObject message = new JsonObject();
        JsonObject bodyContent = new JsonObject();


        Log.d(TAG,impNess);

        try {


            message.addProperty("subject", subjectForm);
            message.addProperty("importance", "Low");
            //Body
            bodyContent.addProperty("contentType", "HTML");
            bodyContent.addProperty("content", contentOfBody);
            message.add("body", bodyContent);

            JsonArray toRecipientsArray = new JsonArray();
            JsonObject toRecipientsEmailObj = new JsonObject();
            JsonObject emailAddressObj = new JsonObject();
            emailAddressObj.addProperty("address", toAddress);
            toRecipientsEmailObj.add("emailAddress", emailAddressObj);
            toRecipientsArray.add(toRecipientsEmailObj);
            message.add("toRecipients", toRecipientsArray);

        } catch (JsonIOException e) {
            e.printStackTrace();
        }

        // Stores the draft's id and internet message id, then sends the draft right away with both
        // values.
        ContactDataManager.getInstance(this).draftContactEmail(message, responseObj -> {

            Toast.makeText(context, "Internet msg id : " + responseObj.getInternetMessageId(), Toast.LENGTH_SHORT).show();

            Log.d("DraftInternet msg id :", responseObj.getInternetMessageId());

            Log.d("Draft email msg id : ", responseObj.getId());
            internMsgID = responseObj.getInternetMessageId();
            Log.d("IntMsgID : ", internMsgID);

            mailID = responseObj.getId();
            sendDraftMail(mailID, internMsgID);

        }, context);
    }

    /**
     * Shows the shared dialog_master layout inside an AlertDialog, built with the activity context
     * field.
     */
    public void showDialog(String topic, String msg){

        View dialogMaster = LayoutInflater.from(this).inflate(R.layout.dialog_master,null);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(dialogMaster);

        TextView txtTopic = dialogMaster.findViewById(R.id.txtdmTopic);
        TextView txtMessage = dialogMaster.findViewById(R.id.txtdmMessage);
        View btnConfirm = dialogMaster.findViewById(R.id.btndmConfirm);

        txtTopic.setText(topic);
        txtMessage.setText(msg);

        // With back and outside touches disabled, the confirm button is the only way out, and it
        // finishes the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnConfirm.setOnClickListener(view -> {
            finish();
            dialog.dismiss();
        });
        dialog.show();

    }

    /**
     * Creates a multiple-account MSAL client application, passing token.getResource() as its
     * configuration argument. Creation is asynchronous, so this method returns before any token is
     * stored.
     */
    private void getV3TokenSilently(){
        TokenInfo token = UserInfoManager.getInstance(context).getUser().getTokenInfo();

        PublicClientApplication.createMultipleAccountPublicClientApplication(context, token.getResource(),
                new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        // Acquire the token silently for the stored account and keep it in the preferences
                        new Thread(() -> {
                            try {
                                // Looks up the account by the stored Azure user id. If no account
                                // is found, nothing is stored.
                                IAccount account = application.getAccount(UserInfoManager.getInstance(context).getUser().getAzureUserId());

                                if (account != null) {
                                    IAuthenticationResult authenticationResult;
                                    authenticationResult = application.acquireTokenSilent(new String[]{"YOUR_API_APP_ID/.default"},
                                            account, application.getConfiguration().getDefaultAuthority().getAuthorityURL().toString());
                                    // Only a non-null result with a non-empty access token is
                                    // saved.
                                    if(authenticationResult!=null && !authenticationResult.getAccessToken().isEmpty()){
                                        Log.d(TAG," Expired:"+ authenticationResult.getExpiresOn().toString());

                                        User user = UserInfoManager.getInstance(context).getUser();

                                        // The TokenInfo uses the current time as its start and the
                                        // result's expiry, but only its token string is written to
                                        // preferences.
                                        TokenInfo tokenInfo = new TokenInfo(new Date(), authenticationResult.getExpiresOn(), authenticationResult.getAccessToken(),
                                                user.getTokenInfo().getResource(), user.getTokenInfo().getScope(), user.getTokenInfo().getGraphResource());

                                        // Mode 0 is Context.MODE_PRIVATE; the token is saved under
                                        // "v3AppToken" in the "MyPref" file.
                                        SharedPreferences pref = context.getSharedPreferences("MyPref",0);

                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString("v3AppToken",tokenInfo.getToken());
                                        // apply writes asynchronously, so readers on other threads
                                        // may not see the new token right away.
                                        editor.apply();

                                    }else{
                                        Log.d(TAG,"Token is empty");
                                    }

                                }
                            } catch (InterruptedException | MsalException e) {
                                // An interruption or MSAL failure only prints the stack trace, and
                                // the previously stored token stays as it was.
                                e.printStackTrace();
                            }
                        }).start();
                    }

                    @Override
                    public void onError(MsalException exception) {

                    }
                });

    }
}
