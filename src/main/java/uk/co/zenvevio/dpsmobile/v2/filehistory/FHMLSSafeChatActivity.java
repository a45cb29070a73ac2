/*
 * Lets the user choose recipients, a review date and a review note for the file item passed in the
 * launching intent, then sends that file by an MLS request or by a silent email share, as the
 * "action" extra selects. onCreate asks FHDataManager for the file's current recipients, which
 * fill recData, the date field and the note. recData is the one list shared by the RecyclerView
 * adapter, the add button, the contact autocomplete and both send paths; the send paths turn its
 * checked entries into a JSON array of addresses. Device contacts with email addresses feed the
 * autocomplete once READ_CONTACTS is granted. Result dialogs close the activity when their flag is
 * true.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.v2.util.DateConverter;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

public class FHMLSSafeChatActivity extends BaseActivity {
    private ImageView back;
    private ImageView send;
    private ImageView cal;
    private ImageView add;
    private ImageView close;
    private TextView label;
    private TextView title;
    private AutoCompleteTextView rec;
    private RecyclerView recyclerView;
    private EditText note;
    private EditText msg;
    private EditText selDate;
    private RecListAdapter adapter;
    private ContactAdapter contAdapter;
    private ContactModel rowItems;
    /**
     * Calendar captured when the activity is created; getCalendarData opens its picker on this
     * date, and nothing in this class changes it.
     */
    final Calendar myCalendar = Calendar.getInstance();
    ArrayList<ContactModel> allContacts;
    /**
     * Package-visible so LoadContactsTask can hide the spinner after it fills the autocomplete.
     */
    ProgressBar progress;
    /**
     * "mls" and "sendmail" each pick a send path in the send handler; any other value makes the
     * send button do nothing.
     */
    private String action;
    private FHItem fileObject;
    /**
     * Backs the recipient RecyclerView; it is changed in place (clear, add) so the adapter keeps
     * the same list, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ContactList> recData;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    /**
     * Request code used by showContacts; onRequestPermissionsResult acts only on code 101, the one
     * onCreate uses.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Review date from the recipients response, as DateConverter formatted it; null until that
     * callback has run.
     */
    private String strRevDate;

    private final String TAG = "FHMLSSafeChatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhmlssafe_chag);
        title = findViewById(R.id.txtMatName);
        close = findViewById(R.id.imgCloseAddRec);
        progress = findViewById(R.id.progressFHMLS);

        Intent i = getIntent();
        // The launching intent must carry the FHItem as a Serializable under "FileItem"; its diary
        // UID and letter name are used when sending.
        fileObject = (FHItem) i.getSerializableExtra("FileItem");

        // getting attached intent data
        action = getIntent().getExtras().getString("action");
        msg = findViewById(R.id.txtMLSMessage);
        if (action.equals("sendmail")){
            title.setText("Share Using Email");
        } else{
            title.setText("MLS and Safe chat");
        }
        label = findViewById(R.id.txtDateLabel);
        // Gives first focus to the date label instead of one of the input fields.
        label.requestFocus();
        label.setFocusable(true);
        label.setFocusableInTouchMode(true);
        back = findViewById(R.id.imgFHBack);
        back.setOnClickListener(view -> finish());
        note = findViewById(R.id.txtMLSRecRevNote);
        recyclerView = findViewById(R.id.recRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list exists before the recipients request starts because that request's callback
        // clears and refills it and then notifies the adapter, which is attached to the same list
        // just after.
        recData = new ArrayList<>();
        getMLSRecListData(fileObject);
        adapter = new RecListAdapter(getApplicationContext(), recData);
        recyclerView.setAdapter(adapter);
        send = findViewById(R.id.imgFHSend);
        send.setOnClickListener(view -> {
            // Built before either path runs so both can check that at least one recipient is
            // ticked.
            JSONArray recList = getMLSSelectedEmailList(recData);
            if(action.equals("mls")){
                // MLS order: a non-blank review note first, then a supported file type, then at
                // least one recipient. For a letter named "Notes.HTML", getFileType gives "HTML",
                // lowercased to "html", so a dialog reports the type as unsupported and closes the
                // activity when dismissed.
                if (!TextUtils.isEmpty(note.getText().toString().trim())) {
                    String fileExtension = getFileType(fileObject.getLetterName());
                    switch (fileExtension.toLowerCase(Locale.US)) {
                        case "htm":
                        case "html":
                        case "xml":
                        case "XML":
                            showCustomDialog("MLS Send", "File type doesn't support", true);
                            break;
                        default:
                            if (recList.length() > 0) {
                                sendToMLSShare(fileObject);
                            } else {
                                showCustomDialog("MLS Share", "Select at least one recipient", false);
                            }
                            break;
                    }
                } else {
                    showCustomDialog("MLS Send", "Enter valid review note", false);
                }
            }
            // Email order: at least one recipient first, then a non-blank review note; the message
            // field becomes the mail body.
            if(action.equals("sendmail")){
                if (recList.length() > 0) {
                    String fileExtension = fileObject.getLetterName();
                        if (!TextUtils.isEmpty(note.getText().toString().trim())) {
                            // The mail body is the message field; the note field is the review note.
                            sendShareMailSilent(getApplicationContext(), fileObject, msg.getText().toString().trim());
                        } else { showCustomDialog("Email send", "Select valid review note", false); }
                } else { showCustomDialog("Email Send", "Select at least one recipient", false); }
            }
        });
        // The calendar icon and the date field itself both open the same picker.
        cal = findViewById(R.id.imgFHCalPicker);
        cal.setOnClickListener(view -> {
            setCalDate(getRevDate());
        });
        allContacts = new ArrayList<>();
        rec = findViewById(R.id.txtAddRecBox);
        // Clearing the box also hides this clear button until new text is typed.
        close.setOnClickListener(view -> {
            rec.setText("");
            close.setVisibility(View.INVISIBLE);
        });
        add = findViewById(R.id.imgAddRec);
        add.setOnClickListener(view -> {
            String email = rec.getText().toString();
            // A typed address that passes validateEmail is added ticked, with the address used as
            // both name and email; addToList skips it if an identical entry already exists.
            if (!TextUtils.isEmpty(email) && validateEmail(email)) {
                ContactList obj = new ContactList();
                obj.setName(email);
                obj.setEmail(email);
                obj.setChkStatus(true);
                addToList(obj);
                rec.setText("");
                close.setVisibility(View.INVISIBLE);
            } else { Toast.makeText(getApplicationContext(), "Enter valid email address", Toast.LENGTH_SHORT).show(); }
        });
        rec.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box holds text.
                if (s.length() != 0) {
                    close.setVisibility(View.VISIBLE);
                } else {
                    close.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rec.setOnClickListener(view -> {
            close.setVisibility(View.VISIBLE);
        });
        selDate = findViewById(R.id.txtFHSelDate);
        selDate.setOnClickListener(view -> {
            setCalDate(getRevDate());
        });
        progress.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
        //Contacts permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    101);
        } else {
            showContacts();
        }
        if (!haveNetworkConnection()) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * The picker always starts on today's date. monthOfYear is zero-based, hence the +1, and
     * nothing is zero-padded: day 7 of month index 0 is written as "7/1/" plus the year, which
     * getSelReviewDate's dd/MM/yyyy parse still reads.
     */
    public void setCalDate(String revDate) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme,
                (datePicker, year1, monthOfYear, dayOfMonth1) -> {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    String date = dayOfMonth1 + "/" + (monthOfYear + 1) + "/" + year1;
                    selDate.setText(date);
                }, year, month, day);
        datePickerDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        action.equals("sendmail");
    }

    //setting the auto complete text with all contacts list
    public void setAdapterData(ArrayList<ContactModel> allContacts) {
        contAdapter = new ContactAdapter(getApplicationContext(), R.layout.contact_single_item, R.id.txtContName, allContacts);
        rec.setAdapter(contAdapter);
        rec.setOnItemClickListener((parent, view1, position, id) -> {
            contAdapter.notifyDataSetChanged();
            rowItems = (ContactModel) parent.getItemAtPosition(position);
            ContactList obj = new ContactList();
            obj.setName(rowItems.getName());
            obj.setEmail(rowItems.getEmail());
            obj.setChkStatus(true);
            addToList(obj);
            rec.setText("");
            close.setVisibility(View.INVISIBLE);
        });
    }

    //Adds object to ContactList
    public void addToList(ContactList obj) {
        int count = 0;
        if (recData.size() > 0) {
            for (ContactList data : recData) {
                if (data.getName().equals(obj.getName()) && data.getEmail().equals(obj.getEmail())) {
                    Toast.makeText(this, "Match Found", Toast.LENGTH_SHORT).show();
                    count++;
                }
            }
            if (count == 0) {
                recData.add(0, obj);
                adapter.notifyDataSetChanged();
            }
        } else {
            recData.add(0, obj);
            adapter.notifyDataSetChanged();
        }
    }

    //Convert listLog to Json and add to SharedPreferences
    public static void saveSharedPreferencesLogList(Context mContext, List<ContactModel> listLog) {
        SharedPreferences mPrefs = mContext.getSharedPreferences("AllContacts", mContext.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(listLog);
        prefsEditor.putString("myJson", json);
        prefsEditor.commit();
    }

    /**
     * Opens a date picker on myCalendar's date and passes the chosen date to the caller's
     * listener.
     */
    private void getCalendarData(final DatePickerDialog.OnDateSetListener dateListener) {
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme,
                dateListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
    }

    /*Get Network status if data connection or wifi is on*/
    private boolean haveNetworkConnection() {
        boolean haveWifi = false;
        boolean haveData = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] nets = cm.getAllNetworkInfo();
        for (NetworkInfo ni : nets) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) haveWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) haveData = true;
        }
        return haveWifi || haveData;
    }

    /**
     * Requests the saved recipients for the matter held by SelectedMatter, keyed by BranchId,
     * AppId and FileId, with "EmailAddress" as the display field.
     */
    private void getMLSRecListData(FHItem fileObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BranchId", SelectedMatter.getInstance(this).getBranchID());
            jsonObject.put("AppId", SelectedMatter.getInstance(this).getAppID());
            jsonObject.put("FileId", SelectedMatter.getInstance(this).getFileID());
            jsonObject.put("DisplayDataString", "EmailAddress");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Get MLSRecipientsInfo model class data
        FHDataManager.getInstance(getApplicationContext()).getMLSRecipients(this, jsonObject, mlsRecipients -> {
                // Keeps the text before the first "T", so a value of the form yyyy-MM-ddThh:mm:ss
                // becomes yyyy-MM-dd before DateConverter reformats it for the date field and
                // strRevDate.
                String spDate = mlsRecipients.getReviewDate().substring(0, mlsRecipients.getReviewDate().indexOf("T"));
                selDate.setText(DateConverter.convertToStandardDateSystem(spDate));
                setRevDate(DateConverter.convertToStandardDateSystem(spDate));
                // A blank note from the server leaves whatever the note field already holds.
                if (!TextUtils.isEmpty(mlsRecipients.getReviewNote()))
                    note.setText(mlsRecipients.getReviewNote());
                // Replaces the whole list with the server's recipients, dropping any whose address
                // fails validateEmail.
                recData.clear();
                for (ContactList cModel : mlsRecipients.getContactList()) {
                    // Validate the email and add it to recData list
                    if (validateEmail(cModel.getEmail())) {
                        recData.add(cModel);
                    }
                }
                adapter.notifyDataSetChanged();
        });
    }

    public void setRevDate(String strRevDate) {
        this.strRevDate = strRevDate;
    }

    public String getRevDate() {
        return this.strRevDate;
    }

    /**
     * The review date shown in selDate ("dd/MM/yyyy"), in the form of the item's dates. An empty
     * or unreadable date gives null, which leaves reviewDate out of the request.
     */
    private String getSelReviewDate() {
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(selDate.getText().toString().trim());
            // The time part is literal text, so every result ends in T00:00:00 whatever the time
            // of day.
            return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the MLS payload from the matter reference, this file's diary UID, the ticked
     * recipients, the review date and note, and the optional message, then sends it through
     * FHDataManager. The spinner is shown before the request and hidden in every outcome.
     */
    private void sendToMLSShare(FHItem fhItem) {
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put(TelemetryConstants.REVIEW_NOTE, note.getText().toString().trim());
        progress.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        JSONArray recListJSON = null;
        try {
            jsonObject.put("matterRef", SelectedMatter.getInstance(getApplicationContext()).getMatterRef());
            JSONArray fileCredArray = new JSONArray();
            // This local JSON object shadows the fileObject field; the FHItem arrives as fhItem.
            JSONObject fileObject = new JSONObject();
            fileObject.put("diaryId", String.valueOf(fhItem.getDiaryUID()));
            Log.d("MLSShareSend : ", String.valueOf(fhItem.getDiaryUID()));
            // org.json removes a key put with a null value, so the credential object is sent with
            // only diaryId.
            fileObject.put("password", null);
            jsonObject.put("dpsFileCredentials", fileCredArray.put(fileObject));
            recListJSON = getMLSSelectedEmailList(recData);
            jsonObject.put("emailAddresses", recListJSON);
            jsonObject.put("reviewDate", getSelReviewDate());
            Log.d("MLSShareSend : ", selDate.getText().toString().trim());
            jsonObject.put("reviewNote", note.getText().toString().trim());
            // The message key is sent only when the message field is not blank.
            if (!TextUtils.isEmpty(msg.getText().toString().trim()))
                jsonObject.put("message", msg.getText().toString().trim());
            jsonObject.put("editable", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray finalData = recListJSON;
        // A second recipient check on the array that was actually sent; the click handler has
        // already required one.
        if (finalData.length() > 0) {
            FHDataManager.getInstance(getApplicationContext()).sendMLSMessage(this, jsonObject, (success, message) -> {
                if (success) {
                    progress.setVisibility(View.INVISIBLE);
                    // Both the success and the failure dialog close the activity when dismissed; a
                    // failure shows the text returned with the callback.
                    showCustomDialog("MLS Send", "Document was sent", true);
                } else {
                    showCustomDialog("MLS Error", message, true);
                    progress.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            progress.setVisibility(View.INVISIBLE);
            showCustomDialog("MLS Send", "Select at least one email recipient", false);
        }
    }

    //Email validation
    public boolean validateEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    //Prepare ListContact Emails to JSONArray
    public JSONArray getMLSSelectedEmailList(ArrayList<ContactList> obj) {
        Log.d("MLSShareSend :", "Inside");
        JSONArray result = new JSONArray();
        for (ContactList c : obj) {
            Log.d("MLSShareSend Status:", Boolean.toString(c.getChkStatus()));
            if (c.getChkStatus()) {
                result.put(c.getEmail());
                Log.d("MLSShareSend :", c.getEmail());
            }
        }
        return result;
    }

    /**
     * Loads device contacts into the autocomplete if READ_CONTACTS is held; otherwise it asks
     * again with code 100.
     */
    private void showContacts() {
        Toast.makeText(this, "Getting ready for email contact list", Toast.LENGTH_SHORT).show();
        // Check whether the permission is already granted or not.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            // The permission is already granted.
            allContacts = getNameEmailDetails();
            setAdapterData(allContacts);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showContacts();
            } else {
                // Permission request was denied.
                Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the display name of every device contact, in the order the provider returns them.
     */
    private List<String> getContactNames() {
        List<String> contacts = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contacts.add(name);
                Log.d("EmailList : ", name);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contacts;
    }

    /**
     * For each device contact, queries its email rows and turns each non-null address into a
     * ContactModel, so a contact with two addresses gives two entries and a contact with none
     * gives none.
     */
    public ArrayList<ContactModel> getContNameEmailDetails() {
        ArrayList<ContactModel> emlRecs = new ArrayList<ContactModel>();
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (emails.moveToNext()) {
                    String name = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    String phone = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (email != null) {
                        Log.e("MLSCont Name :", name);
                        Log.e("MLSCont No", phone);
                        Log.e("MLSCont Email", email);
                        emlRecs.add(new ContactModel(name, email, phone));
                    }
                }
                emails.close();
            }
        }
        cursor.close();
        return emlRecs;
    }

    /**
     * Returns a fixed list of six sample contacts without touching the device's contacts.
     */
    private ArrayList<ContactModel> retrieveContactEmail() {
        ArrayList<ContactModel> arryCntMod = new ArrayList<>();
        ContactModel contMod1 = new ContactModel("James", "Bond@mail.com", "11111111");
        ContactModel contMod2 = new ContactModel("Jason", "Bourne@mail.com", "22222222");
        ContactModel contMod3 = new ContactModel("Ethan", "Hunt@mail.com", "333333");
        ContactModel contMod4 = new ContactModel("Sherlock", "Holmes@mail.com", "4444444");
        ContactModel contMod5 = new ContactModel("David", "Beckham@mail.com", "55555555");
        ContactModel contMod6 = new ContactModel("Sample", "sample.user@company.example", "55555555");
        arryCntMod.add(contMod1);
        arryCntMod.add(contMod2);
        arryCntMod.add(contMod3);
        arryCntMod.add(contMod4);
        arryCntMod.add(contMod5);
        arryCntMod.add(contMod6);
        return arryCntMod;
    }

    /**
     * Yes closes the dialog and the activity; No only dismisses the dialog.
     */
    public void showMLSDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("MLS Share")
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Shows a titleless white dialog with a header, a message and one button; when state is true,
     * pressing the button also finishes the activity, which the send paths use for final outcomes.
     */
    public void showCustomDialog(String header, String info, boolean state) {
        final Dialog mlsDialog = new Dialog(this);
        mlsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mlsDialog.setContentView(R.layout.dialog_fh_mlssend);
        mlsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        TextView title = mlsDialog.findViewById(R.id.txtTopic);
        title.setText(header); // Set Topic description
        TextView mlsMsg = mlsDialog.findViewById(R.id.txtMessageMLS);
        mlsMsg.setText(info);
        Button btnOk = mlsDialog.findViewById(R.id.btnConfirm);
        btnOk.setOnClickListener(v -> {
            mlsDialog.dismiss();
            if(state) finish();
        });
        mlsDialog.show();
    }

    /**
     * Returns the text after the last dot: "Letter.PDF" gives "PDF", and a name with no dot comes
     * back whole because lastIndexOf gives -1 and the substring starts at 0.
     */
    public String getFileType(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * Same email-row walk as getContNameEmailDetails; showContacts and LoadContactsTask use this
     * one to fill the autocomplete.
     */
    public ArrayList<ContactModel> getNameEmailDetails() {
        ArrayList<ContactModel> emlRecs = new ArrayList<ContactModel>();
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (emails.moveToNext()) {
                    String name = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    String phone = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (email != null) {
                        Log.e("MLSCont Name :", name);
                        Log.e("MLSCont No", phone);
                        Log.e("MLSCont Email", email);
                        emlRecs.add(new ContactModel(name, email, phone));
                    }
                }
                emails.close();
            }
        }
        cursor.close();
        return emlRecs;
    }

    /**
     * Reads back what saveSharedPreferencesLogList stored; when nothing is stored the default ""
     * gives an empty list, not null.
     */
    public static ArrayList<ContactModel> loadSharedPreferencesLogList(Context mContext) {
        ArrayList<ContactModel> contlist;
        SharedPreferences mPrefs = mContext.getSharedPreferences("AllContacts", mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("myJson", "");
        if (json.isEmpty()) {
            contlist = new ArrayList<ContactModel>();
        } else {
            Type type = new TypeToken<List<ContactModel>>() {
            }.getType();
            contlist = gson.fromJson(json, type);
        }
        return contlist;
    }

    /**
     * Builds the silent email payload: a PDF of this file's diary entry sent to the ticked
     * recipients, with mailMsg as the HTML body, an empty CC entry, sendSilently as the string
     * "true", and the review date and note. Success and failure dialogs both close the activity; a
     * JSON error closes it straight after a toast.
     */
    public void sendShareMailSilent(final Context context, FHItem data, String mailMsg) {
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put(TelemetryConstants.REVIEW_NOTE, mailMsg);
        JSONObject jsonObject = new JSONObject();
        try {
            String matterRef = SelectedMatter.getInstance(getApplicationContext()).getMatterRef();
            Log.d("Mattttt : ", matterRef);
            jsonObject.put("matterRef", matterRef);
            jsonObject.put("asPDF", true);
            JSONObject subJSONObject = new JSONObject();
            subJSONObject.put("diaryId", data.getDiaryUID());
            subJSONObject.put("password", "");
            JSONArray attachmentDatas = new JSONArray();
            attachmentDatas.put(subJSONObject);
            jsonObject.put("dpsFileCredentials", attachmentDatas);
            jsonObject.put("toRecipients", getMLSSelectedEmailList(recData));
            // The CC array holds one empty string rather than being empty.
            jsonObject.put("ccRecipients", new JSONArray(new Object[]{""}));
            jsonObject.put("htmlBody", mailMsg);
            jsonObject.put("sendSilently", "true");
            jsonObject.put("reviewDate", getSelReviewDate());
            jsonObject.put("reviewNote", note.getText().toString().trim());
            progress.setVisibility(View.VISIBLE);
            FHDataManager.getInstance(getApplicationContext()).sendShareSilentEmail(getApplicationContext(), jsonObject, new FHDataCallback<Boolean>() {
                @Override
                public void onDataReceived(Boolean success) {
                    if (success) {
                        progress.setVisibility(View.INVISIBLE);
                        showCustomDialog("Mail Share Send", "Mail sent successfully", true);
                    } else {
                        progress.setVisibility(View.INVISIBLE);
                        showCustomDialog("Mail Error", "Mail sending error ", true);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            progress.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Email sharing was not successful", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Picks one number out of a d/m/y string by its slashes: for "5/11/" followed by a four-digit
     * year, "d" gives 5, "m" gives 11 and "y" gives the year. Any other selector returns 0.
     */
    public int dateFormatter(String ExpiryDate, String select) {
        int returnVal = 0;
        switch (select) {
            case "d":
                returnVal = Integer.parseInt(ExpiryDate.substring(0, ExpiryDate.indexOf('/')));
                break;
            case "m":
                returnVal = Integer.parseInt(ExpiryDate.substring(ExpiryDate.indexOf('/') + 1, ExpiryDate.lastIndexOf('/')));
                break;
            case "y":
                returnVal = Integer.parseInt(ExpiryDate.substring(ExpiryDate.lastIndexOf("/") + 1));
                break;
        }
        return returnVal;
    }
}
