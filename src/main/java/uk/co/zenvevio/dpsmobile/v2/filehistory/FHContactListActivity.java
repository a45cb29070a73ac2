/*
 * Lets the user choose recipients for sharing a file-history item. Recipients for the item's
 * branch, app and file come from the data manager, are filtered to addresses that pass the email
 * pattern and fill recData, which backs the RecyclerView; addresses typed into the search box can
 * be added to the top of the same list. Device contacts that have an email are read on a
 * background thread, if READ_CONTACTS is already granted when that task runs, and feed the
 * autocomplete search box. The floating button collects the checked rows and, when there is at
 * least one, builds the share request; otherwise a dialog asks for a selection.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.filehistory.adapter.ContactAdapter;
import uk.co.zenvevio.dpsmobile.v2.filehistory.adapter.RecListAdapter;
import uk.co.zenvevio.dpsmobile.v2.filehistory.data.FHDataManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.listener.FHDataCallback;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.ContactList;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.ContactModel;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.FHItem;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.MLSRecipient;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

public class FHContactListActivity extends BaseActivity {

    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    private RecyclerView recyclerView;
    /**
     * Backs the recipient list; replaced by each server response and extended at the front by
     * typed addresses.
     */
    private ArrayList<ContactList> recData;
    private RecListAdapter listAdapter;
    private ProgressBar progress;
    private ContactModel rowItems;
    private AutoCompleteTextView txtSearch;
    private ContactAdapter adapter;
    private FHItem fileObject;
    private String bodyData;
    private ImageView add;
    /**
     * Request code sent with both permission requests and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 1;
    private final String TAG = "FHContactListActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhcontact_list);
        fileObject = (FHItem) getIntent().getSerializableExtra("FileItem");
        txtSearch = findViewById(R.id.txtContacts);
        progress = findViewById(R.id.progressBarSilentMail);
        // Stays visible until the contact autocomplete is ready; the recipient request does not
        // hide it.
        progress.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerRecipients);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recData = new ArrayList<>();
        // Called before the adapter is created below; the callback notifies listAdapter, so it
        // relies on the response arriving after onCreate has assigned it.
        getMLSRecListData(fileObject);

        listAdapter = new RecListAdapter(this, recData);
        recyclerView.setAdapter(listAdapter);
        add = (ImageView) findViewById(R.id.imgRecAddRec);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, so an otherwise valid address followed by a space fails
                // the pattern and only the toast appears.
                String email = txtSearch.getText().toString();
                if (!TextUtils.isEmpty(email) && validateEmail(email)) {
                    ContactList Rec = new ContactList();
                    Rec.setName(email);
                    Rec.setEmail(email);
                    // A typed address becomes a row with the address as both name and email,
                    // inserted at position 0 so it shows first.
                    recData.add(0, Rec);
                    listAdapter.notifyDataSetChanged();
                    txtSearch.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), "Enter valid email address", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FloatingActionButton btnFltMailSend = findViewById(R.id.fltBtnMail);
        btnFltMailSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts only the checked rows; sendShareMLSSilent builds its own copy of this
                // array again from recData.
                String[] listF = getMLSSelectedEmailList(recData);
                if (listF.length > 0) {
                    // The body is null, and org.json's put removes a key given null, so the
                    // request carries no htmlBody.
                    sendShareMLSSilent(getApplicationContext(), fileObject, null);
                } else {
                    showCustomDialog("Email Send", "Select at least one recipient", false);
                }
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Asking does not wait for the user's answer; the background task below starts
            // straight away and checks the permission on its own when it runs.
            askForContactPermission();
        }
        new AsyncTask<Void, Void, Void>() {

            ArrayList<ContactModel> allContacts;
            Boolean state = false;

            // Runs off the main thread because it issues one contacts query per contact; without
            // the permission it yields an empty list so onPostExecute still receives a non-null
            // list.
            protected Void doInBackground(Void... voids) {
                // Background task
                if (ContextCompat.checkSelfPermission(FHContactListActivity.this,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    allContacts = getNameEmailDetails();
                } else {
                    allContacts = new ArrayList<ContactModel>();
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // onPost task and will be called once doInBackground is finished
                // Set fetched contact list to the email client auto complete widget
                setAdapterData(allContacts);
                // Hidden here whether or not any contacts were found.
                progress.setVisibility(View.INVISIBLE);
            }
        }.execute((Void[]) null);



    }

    /**
     * Serialises the list with Gson into one JSON string stored under myJson in the private
     * AllContacts preferences file; commit writes synchronously and its boolean result is ignored.
     */
    public static void saveSharedPreferencesLogList(Context context, List<ContactModel> convData) {
        SharedPreferences mPrefs = context.getSharedPreferences("AllContacts", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(convData);
        prefsEditor.putString("myJson", json);
        prefsEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Replaces any earlier adapter; each suggestion is drawn from contact_single_item with
     * txtContName as its text view.
     */
    public void setAdapterData(ArrayList<ContactModel> allContacts) {
        adapter = new ContactAdapter(this, R.layout.contact_single_item, R.id.txtContName, allContacts);
        txtSearch.setAdapter(adapter);


        txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Put the selected contact's email into the input box
                rowItems = (ContactModel) parent.getItemAtPosition(position);
                txtSearch.setText(rowItems.getEmail());
            }
        });
    }

    private ArrayList<ContactModel> retrieveContactEmail() {
        ArrayList<ContactModel> contacts = new ArrayList<ContactModel>();
        contacts.add(new ContactModel("James", "Bond@mail.com", "11111111"));
        contacts.add(new ContactModel("Jason", "Bourne@mail.com", "22222222"));
        contacts.add(new ContactModel("Ethan", "Hunt@mail.com", "333333"));
        contacts.add(new ContactModel("Sherlock", "Holmes@mail.com", "4444444"));
        contacts.add(new ContactModel("David", "Beckham@mail.com", "55555555"));
        contacts.add(new ContactModel("Sample", "recipient@company.example", "55555555"));
        return contacts;
    }


    /**
     * Builds the lookup from the item's branch, app and file ids and asks for EmailAddress as the
     * display string; a JSONException is only logged and the request still goes out with whatever
     * keys were set.
     */
    private void getMLSRecListData(FHItem itemObject) {
        JSONObject jsnobject = new JSONObject();
        try {
            jsnobject.put("BranchId", itemObject.getBranchID());
            jsnobject.put("AppId", itemObject.getAppID());
            jsnobject.put("FileId", itemObject.getFileNumber());
            jsnobject.put("DisplayDataString", "EmailAddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FHDataManager.getInstance(getApplicationContext()).getMLSRecipients(this, jsnobject, new FHDataCallback<MLSRecipient>() {
            @Override
            public void onDataReceived(MLSRecipient data) {
                // Clearing first means a response discards any addresses the user added before it
                // arrived.
                recData.clear();
                for (ContactList list : data.getContactList()) {
                    // Rows whose address fails the pattern are dropped; a null address throws
                    // NullPointerException inside the matcher instead of being skipped.
                    if (validateEmail(list.getEmail())) {
                        recData.add(list);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Needs a local part of letters, digits, underscore, dot or hyphen, an @, a domain from the
     * same set, a dot, and at least two letters at the end; matches() requires the whole string to
     * fit. So an ending of a single letter fails, and a plus sign anywhere in the local part
     * fails.
     */
    private final static Pattern EMAIL_PATTERN = Pattern.compile(
            "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+"
    );

    public boolean validateEmail(String email) {
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.matches();
    }

    /**
     * Returns the addresses of checked rows in list order, or an empty array when none is checked.
     */
    public String[] getMLSSelectedEmailList(ArrayList<ContactList> recipients) {
        ArrayList<String> emails = new ArrayList<>();
        Log.d("MLSShareSend :", "Inside");
        for (ContactList list : recipients) {
            if (list.getChkStatus()) {
                emails.add(list.getEmail());
                Log.d("MLSShareSend :", list.getEmail());
            }
        }
        return emails.toArray(new String[emails.size()]);
    }

    /**
     * Builds a PDF share request. toRecipients holds the checked addresses.
     * sendSilently is the JSON string "true" here, not a boolean. ccRecipients is one empty
     * string.
     */
    public void sendShareMLSSilent(Context context, FHItem itemObjecty, String body) {
        JSONObject jsonBody = new JSONObject();
        try {
            String MatterRef = SelectedMatter.getInstance(getApplicationContext()).getMatterRef();
            Log.d("Mattttt : ", MatterRef);
            jsonBody.put("matterRef", MatterRef);
            jsonBody.put("asPDF", true);
            JSONObject jsnobject = new JSONObject();
            jsnobject.put("diaryId", itemObjecty.getDiaryUID());
            jsnobject.put("password", "");
            JSONArray jsonMlsArray = new JSONArray();
            jsonMlsArray.put(jsnobject);
            jsonBody.put("dpsFileCredentials", jsonMlsArray);
            JSONArray jsonMlsEmails = new JSONArray();
            // Selected addresses are recomputed from recData, keeping list order.
            for (String email : getMLSSelectedEmailList(recData)) {
                jsonMlsEmails.put(email);
            }
            jsonBody.put("toRecipients", jsonMlsEmails);

            jsonBody.put("ccRecipients", new JSONArray(new Object[]{""}));
            jsonBody.put("htmlBody", body);

            jsonBody.put("sendSilently", "true");
            // reviewDate and reviewNote are taken from the item's done date and note.
            jsonBody.put("reviewDate", itemObjecty.getDateDone());
            jsonBody.put("reviewNote", itemObjecty.getNote());
            // Set only after every field is in place, so a JSONException earlier leaves the
            // progress bar as it was.
            progress.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * state false, as used for an empty selection, only dismisses the dialog and keeps the chosen
     * recipients on screen; true also finishes the activity.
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

    /**
     * Requests READ_CONTACTS when it is missing. If the system says a rationale should be shown,
     * an alert explains first and its dismissal, by OK or any other way, triggers the request;
     * otherwise the request goes out directly. With the permission already held it goes straight
     * to getContact.
     */
    public void askForContactPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(FHContactListActivity.this);
                builder.setTitle("Contacts access needed");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setMessage("please confirm Contacts access");

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(
                                new String[]
                                        {Manifest.permission.READ_CONTACTS}
                                , PERMISSION_REQUEST_CONTACT);
                    }
                });
                builder.show();
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSION_REQUEST_CONTACT);

                // PERMISSION_REQUEST_CONTACT is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            getContact();
        }
    }


    /**
     * Reads every phone row from the device contacts and shows each name and number in its own
     * long toast, so toasts queue one after another; the cursor is closed after the loop.
     */
    private void getContact() {
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (phones.moveToNext()) {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            Toast.makeText(getApplicationContext(), name + " " + phoneNumber, Toast.LENGTH_LONG).show();
        }
        phones.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay! Do the
                    // contacts-related task you need to do.
                    getContact();
                } else {
                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.
                    Toast.makeText(this, "No Permissions ", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Walks every contact and runs one email query per contact id, adding one ContactModel per
     * email row, so a contact with two addresses gives two suggestions and a contact with none
     * gives nothing. An empty contacts table skips the loop, but the outer cursor is still closed.
     */
    public ArrayList<ContactModel> getNameEmailDetails() {
        ArrayList<ContactModel> contacts = new ArrayList<ContactModel>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor cur1 = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (cur1.moveToNext()) {
                    String name = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    String number = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                    String emailAddress = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    // Filter contacts if there is no email available
                    if (emailAddress != null) {
                        Log.e("MLSCont Name :", name);
                        Log.e("MLSCont No", number);
                        Log.e("MLSCont Email", emailAddress);
                        contacts.add(new ContactModel(name, emailAddress, number));
                    }
                }
                // Each inner cursor is closed before the next contact's query opens another.
                cur1.close();
            }
        }
        cur.close();
        return contacts;
    }

}
