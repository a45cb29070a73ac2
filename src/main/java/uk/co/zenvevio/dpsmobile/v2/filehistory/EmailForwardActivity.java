/*
 * Reads the stored mail and its file-history item from the launching intent, shows the subject
 * with an FW: prefix and renders the original HTML body in a WebView with JavaScript turned off.
 * Pressing send builds a JSON request from the selected matter reference, the item's diary id, the
 * single recipient and the combined body, and hands it to the data manager. The boolean it reports
 * back decides which confirmation dialog appears and whether the screen closes.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.filehistory.data.FHDataManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.listener.FHDataCallback;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.Data;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.FHItem;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/**
 * Forwards a stored email to one typed recipient. The typed message goes ahead of the original
 * body in the HTML of the new message.
 */
public class EmailForwardActivity extends AppCompatActivity {
    /**
     * to holds the one recipient; message holds the note placed ahead of the forwarded body.
     */
    EditText to, message;
    TextView subject;
    ImageView send, back;
    String toR = null;
    String bodyData;
    WebView webview;
    Data mailObject;
    FHItem fileObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_forward);
        // Both extras are dereferenced straight away, so the activity needs MailData and FileItem
        // in its intent or it fails with NullPointerException.
        mailObject = (Data) getIntent().getSerializableExtra("MailData");
        fileObject = (FHItem) getIntent().getSerializableExtra("FileItem");
        if (fileObject.getEmailFrom() != null) {
            toR = fileObject.getEmailFrom().toString();
        }
        to = findViewById(R.id.txtToRec);
        message = findViewById(R.id.txtEmlMessage);
        subject = findViewById(R.id.txtEmlSubject);
        send = findViewById(R.id.emailReplySend);
        back = findViewById(R.id.emailReplyBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        subject.setText("FW: " + mailObject.getSubject().toString());
        webview = findViewById(R.id.webViewContents);
        final WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(false);
        // Kept in a field so the send handler appends exactly the same original HTML after the
        // note; loading it with an empty base URL and empty history URL shows it as a standalone
        // page.
        bodyData = mailObject.getBody().getContent();
        webview.loadDataWithBaseURL("", bodyData, "text/html", "UTF-8", "");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only blankness is checked here: any trimmed, non-empty text is sent as the
                // recipient, and blank input puts an error on the field instead of sending.
                if (!TextUtils.isEmpty(to.getText().toString().trim())) {
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("matterRef", SelectedMatter.getInstance(getApplicationContext()).getMatterRef());
                        // asPDF false together with a single credential entry holding the item's
                        // diary id and an empty password identifies the stored file to attach.
                        jsonBody.put("asPDF", false);
                        JSONObject jsnobject = new JSONObject();
                        jsnobject.put("diaryId", fileObject.getDiaryUID());
                        jsnobject.put("password", "");
                        JSONArray jsonMlsArray = new JSONArray();
                        jsonMlsArray.put(jsnobject);
                        jsonBody.put("dpsFileCredentials", jsonMlsArray);
                        // The recipient array always has exactly one entry, the trimmed text of
                        // the field.
                        jsonBody.put("toRecipients", new JSONArray(new Object[]{to.getText().toString().trim()}));
                        // The typed message goes into HTML: its markup characters are
                        // escaped and its line breaks become <br>.
                        jsonBody.put("htmlBody", TextUtils.htmlEncode(message.getText().toString().trim()).replace("\n", "<br>") + bodyData);
                        // sendSilently goes out as a JSON boolean here, whereas the contact-list
                        // screen puts the string "true".
                        jsonBody.put("sendSilently", true);
                        jsonBody.put("reviewDate", "2020-02-15T00:00:00");
                        jsonBody.put("reviewNote", "Email Reply");
                        FHDataManager.getInstance(getApplicationContext()).sendShareSilentEmail(getApplicationContext(), jsonBody, new FHDataCallback<Boolean>() {
                            @Override
                            public void onDataReceived(Boolean data) {
                                // A false result keeps the screen open so the send can be tried
                                // again. An exception while building the JSON leaves it unchanged.
                                if (data) {
                                    showCustomDialog("Email Send", "Mail sent successfully", true);
                                } else {
                                    showCustomDialog("Mail Error", "Mail sending error", false);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    to.setError("Enter valid recipient");
                }
            }
        });
    }

    /**
     * Shows a title-less dialog with a transparent window background. state true makes the confirm
     * button also finish the activity, so a successful send returns to the previous screen, while
     * false only dismisses the dialog and leaves the form as it was.
     */
    public void showCustomDialog(String topic, String message, final boolean state) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fh_mlssend);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTopic = (TextView) dialog.findViewById(R.id.txtTopic);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessageMLS);
        txtTopic.setText(topic);
        txtMessage.setText(message);

        Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (state)
                    finish();
            }
        });
        dialog.show();
    }
}
