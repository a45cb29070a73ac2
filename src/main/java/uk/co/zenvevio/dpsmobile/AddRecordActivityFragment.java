/*
 * Lets the user add one time or expense record against the matter held by SelectedMatter, store it
 * locally and, when the network is reachable, push it through a bound sync service. On view
 * creation it copies the matter fields, builds an AddRecordViewModel, starts two background web
 * requests (a batch matter-info POST and a WIP finance GET) and begins a location lookup so the
 * saved record can carry coordinates. The activity, note and diary type picker screens return
 * through onActivityResult into the view model, and the duration picker fills the value field from
 * the amount the model computes. The done button validates the input, saves the record, and
 * finishes the host activity once sync reports success or the offline notice is dismissed.
 */
package uk.co.zenvevio.dpsmobile;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static uk.co.zenvevio.dpsmobile.helper.Constants.CURRENCY_SYMBOL;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.data.models.ExpenseRecord;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.data.models.TimeRecord;
import uk.co.zenvevio.dpsmobile.data.viewmodels.AddRecordViewModel;
import uk.co.zenvevio.dpsmobile.dictation.DictationUtils;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.DateUtil;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.GPSTracker;
import uk.co.zenvevio.dpsmobile.helper.LocationHelper;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.helper.StringUtil;
import uk.co.zenvevio.dpsmobile.helper.UniqueIdUtil;
import uk.co.zenvevio.dpsmobile.helper.WIPUtil;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.network.RequestQueueManager;
import uk.co.zenvevio.dpsmobile.network.SpitfireWAResponse;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.network.WebAPIRequest;
import uk.co.zenvevio.dpsmobile.network.WebAPIRunnable;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiJsonObjectRequest;
import uk.co.zenvevio.dpsmobile.network.volley.WebApiRetryPolicy;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.v2.util.MatterListHelper;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;
import uk.co.zenvevio.dpsmobile.views.AlertView;

public class AddRecordActivityFragment extends Fragment {
    private static final String TAG = "AddRecordActivity";

    /**
     * Request codes that keep the three picker screens apart in onActivityResult; each must stay
     * distinct, since the result handler matches on the code alone.
     */
    private static final int SELECT_ACTIVITY_REQUEST_CODE = 3;
    private static final int ADD_NOTE_REQUEST_CODE = 4;
    private static final int SELECT_TYPE_REQUEST_CODE = 5;
    /**
     * Bundle key under which onSaveInstanceState stores the parcelable view model and onCreateView
     * reads it back.
     */
    private final String ADD_RECORD_VIEW_MODEL = "addRecordViewModel";

    private CoordinatorLayout activityView;
    private CoordinatorLayout noteView;
    private CoordinatorLayout typeView;
    private ProgressBar loadingWheel;
    private TextView matterRefTV, clientNameTV;
    private TextView textViewRateCategory;
    private TextView textViewWIPLimit;
    private TextView editTextActivity;
    private TextView editTextNote;
    private TextView editTextType;
    private TextView editTextDate;
    private EditText editTextValue;
    private TextView editTextDuration;
    private Switch toggleButtonVAT;
    private CoordinatorLayout relativeLayoutDuration;
    private CoordinatorLayout relativeLayoutVAT;
    private ImageButton btnDone;

    private View activityBottomLine, noteBottomLine, durationBottomLine;
    private LinearLayout typeTickGroup;
    private ImageView timeTick, expenseTick;

    /**
     * Chosen record kind: true maps to record type 1 and false to type 2 when loadMatterInfo
     * builds the view model, and the two tick handlers keep it in step with the ticks.
     */
    private boolean isTimeRecord = true;
    /**
     * Set only at the end of processMatterInfo, which runs only for a successful batch reply that
     * carries a data array. A failed request leaves it false, so the activity and diary type
     * pickers keep showing the wait toast.
     */
    private boolean isMatterInfoDownloaded = false;

    /**
     * Becomes true once the permission is held and location services are on. fetchLocation does
     * nothing while it is false, and the cancel button of the settings dialog turns it back off.
     */
    private boolean permissionToUseLocation = false;


    private final String[] permissions = {ACCESS_FINE_LOCATION};
    private boolean isBound;
    private ProgressDialog progressDialog;
    /**
     * Coordinates written onto the saved record. They stay at 0 until fetchLocation or the
     * location-changed event sets them, so a record saved before any fix arrives carries 0, 0.
     */
    private double longitude = 0;
    private double latitude = 0;

    /**
     * Registered as a field initialiser because the activity result API requires registration
     * before the fragment is created; the launch itself happens later, from getLastLocation.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                // A granted permission goes back through getLastLocation, which checks that
                // location is on and then fetches a fix.
                if (result.getOrDefault(ACCESS_FINE_LOCATION, false)) {
                    getLastLocation();
                }
            });



    private AddRecordViewModel addRecordViewModel;

    /**
     * Matter fields copied from SelectedMatter in onCreateView. The batch request body and the WIP
     * URL both read them, so they must be set before loadMatterInfo runs.
     */
    String matterRef, matterFeeEarner, clientName, appCode,eBilling;
    boolean isLegalAid;

    /**
     * Captured once in onCreate and used by most handlers and callbacks in place of getActivity
     * and getContext.
     */
    private Context curContext;
    private Activity curActivity;

    public AddRecordActivityFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view model is parcelled only when it exists; the bundle then holds no entry under
        // the key, which onCreateView reads back as null.
        if (addRecordViewModel != null) {
            outState.putParcelable(ADD_RECORD_VIEW_MODEL, addRecordViewModel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curActivity = getActivity();
        curContext = getContext();
    }

    /**
     * Works through location setup in steps. Without the permission it launches the request and
     * returns. With the permission but location services off, it sends the user to system
     * settings. Only with both does it enable location use and fetch a fix.
     */
    private void getLastLocation() {
        if (LocationHelper.getInstance(getContext()).checkLocationPermissions()) {
            if (LocationHelper.getInstance(getContext()).isLocationEnabled()) {
                permissionToUseLocation = true;
                fetchLocation();
            } else {
                Toast.makeText(getContext(), "Turn on location", Toast.LENGTH_LONG).show();
                // The fragment does not wait for the user to return from the settings screen, so
                // the coordinates stay 0 unless a later lookup succeeds.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            permissionLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container. The matter fields below are read before any
        // view lookup because loadMatterInfo, called further down, depends on them.
        View fragmentView = inflater.inflate(R.layout.fragment_add_record, container, false);
        matterRef = SelectedMatter.getInstance(getContext()).getMatterRef();
        clientName = SelectedMatter.getInstance(getContext()).getClientName();
        matterFeeEarner = SelectedMatter.getInstance(getContext()).getFeeEarner();
        appCode = SelectedMatter.getInstance(getContext()).getAppCode();
        eBilling = SelectedMatter.getInstance(getContext()).geteBilling();
        isLegalAid = SelectedMatter.getInstance(getContext()).isLegalAid();
        // An empty reference only warns: the screen still builds, and loadMatterInfo still sends
        // both requests with that reference.
        if (matterRef == null || matterRef.isEmpty()) {
            DictationUtils.showToast(curContext, "Matter not selected");
        }
        loadingWheel = (ProgressBar) fragmentView.findViewById(R.id.loadingWheel);
        matterRefTV = (TextView) fragmentView.findViewById(R.id.matter_ref_text_view);
        clientNameTV = (TextView) fragmentView.findViewById(R.id.client_name_text_view);
        typeTickGroup = (LinearLayout) fragmentView.findViewById(R.id.group_record_type);
        CoordinatorLayout cl_time = (CoordinatorLayout) fragmentView.findViewById(R.id.timeView);
        CoordinatorLayout cl_expense = (CoordinatorLayout) fragmentView.findViewById(R.id.expenseView);
        cl_time.setOnClickListener(v -> onTimeClicked());
        timeTick = (ImageView) fragmentView.findViewById(R.id.timeTick);
        cl_expense.setOnClickListener(v -> onExpenseClicked());
        expenseTick = (ImageView) fragmentView.findViewById(R.id.expenseTick);
        textViewRateCategory = (TextView) fragmentView.findViewById(R.id.text_view_rate_category);
        editTextActivity = (TextView) fragmentView.findViewById(R.id.edit_text_activity);
        activityView = (CoordinatorLayout) fragmentView.findViewById(R.id.activityView);
        activityView.setOnClickListener(v -> selectActivity());
        activityBottomLine = (View) fragmentView.findViewById(R.id.activityBottomLine);
        editTextNote = (TextView) fragmentView.findViewById(R.id.edit_text_note);
        noteView = (CoordinatorLayout) fragmentView.findViewById(R.id.noteView);
        noteView.setOnClickListener(v -> createNote());
        noteBottomLine = (View) fragmentView.findViewById(R.id.noteBottomLine);

        editTextType = (TextView) fragmentView.findViewById(R.id.edit_text_type);
        typeView = (CoordinatorLayout) fragmentView.findViewById(R.id.typeView);
        typeView.setOnClickListener(v -> selectType());

        relativeLayoutDuration = (CoordinatorLayout) fragmentView.findViewById(R.id.relative_layout_duration);
        durationBottomLine = (View) fragmentView.findViewById(R.id.durationBottomLine);
        editTextDuration = (TextView) fragmentView.findViewById(R.id.edit_text_duration);
        relativeLayoutDuration.setOnClickListener(v -> showDurationPicker());
        CoordinatorLayout relativeLayoutValue = (CoordinatorLayout) fragmentView.findViewById(R.id.relative_layout_value);
        // Tapping anywhere in the value row hands focus to the value field and opens the keyboard.
        // For time records the field is made non-focusable, so the focus request has no effect
        // there.
        relativeLayoutValue.setOnClickListener(v -> {
            editTextValue.requestFocus();
            editTextValue.requestFocusFromTouch();
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(curActivity).
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).showSoftInput(editTextValue, InputMethodManager.SHOW_IMPLICIT);
        });
        // Assigned after the row listener above; that lambda reads the field only when the row is
        // tapped, by which time the field is set.
        editTextValue = (EditText) fragmentView.findViewById(R.id.edit_text_value);
        editTextValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Re-formats each edit as the currency symbol, a space and the remaining
                // characters. The listener is removed during setText so the change it makes does
                // not call back into itself, then added again. Example: typing 1,250 strips the
                // symbol, commas and spaces and shows the symbol followed by 1250. Empty text and
                // the not-available string are left as they are.
                if (!StringUtil.isEmpty(text.toString()) &&
                        !text.toString().equalsIgnoreCase(getString(R.string.not_available))) {
                    editTextValue.removeTextChangedListener(this);
                    // Character class holding the currency symbol, comma and space, so digits and
                    // a decimal point survive the strip.
                    String regex = "[" + CURRENCY_SYMBOL + ", ]";
                    String userInput = "" + text.toString().replaceAll(regex, "");
                    editTextValue.setText(CURRENCY_SYMBOL + " " + userInput);
                    // Moves the cursor to the end, since setText would otherwise leave it at the
                    // start of the re-formatted text.
                    editTextValue.setSelection(editTextValue.getText().toString().length());
                    editTextValue.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        relativeLayoutVAT = (CoordinatorLayout) fragmentView.findViewById(R.id.relative_layout_vat);
        toggleButtonVAT = (Switch) fragmentView.findViewById(R.id.toggle_button_vat);
        // Starts switched on. The listener only forwards changes, so saveRecord copies the switch
        // state into the model again before building an expense.
        toggleButtonVAT.setChecked(true);
        toggleButtonVAT.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (addRecordViewModel != null) {
                addRecordViewModel.setVatEnabled(isChecked);
            }
        });

        editTextDate = (TextView) fragmentView.findViewById(R.id.edit_text_date);
        // Defaults to now. saveRecord parses this text back to Unix time, so the display format
        // must round-trip through DateUtil.
        editTextDate.setText(DateUtil.getLocalFormattedDateString(new Date()));
        CoordinatorLayout cl_date = (CoordinatorLayout) fragmentView.findViewById(R.id.dateView);
        cl_date.setOnClickListener(v -> showDateTimePicker());
        textViewWIPLimit = (TextView) fragmentView.findViewById(R.id.text_view_wip_limit);

        btnDone = (ImageButton) fragmentView.findViewById(R.id.button_done);
        btnDone.setOnClickListener(v -> validateInputsBeforeSave());
        // Runs before the saved state is read, so it always builds a new view model first. A
        // restored bundle then replaces it, and if the bundle lacks the key the field becomes null
        // and the branch below hides the matter rows.
        loadMatterInfo();

        if (savedInstanceState != null) {
            addRecordViewModel = savedInstanceState.getParcelable(ADD_RECORD_VIEW_MODEL);
        }

        // Without a view model, only the duration row stays visible; the VAT, activity, note and
        // type rows are all hidden.
        if (addRecordViewModel == null) {
            setElementVisibilityForTimeRecord();
            relativeLayoutVAT.setVisibility(View.GONE);
            activityView.setVisibility(View.GONE);
            activityBottomLine.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
            noteBottomLine.setVisibility(View.GONE);
            typeView.setVisibility(View.GONE);
        } else {
            // Type 1 is a time record and any other value an expense; the rows are laid out for
            // the kind held in the restored model.
            if (addRecordViewModel.getRecordType() == 1) {
                setElementVisibilityForTimeRecord();
            } else {
                setElementVisibilityForExpenseRecord();
            }
        }

        ImageView backButton = (ImageView) fragmentView.findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> Objects.requireNonNull(curActivity).onBackPressed());
        // Started last, after the done button and loading wheel exist, because fetchLocation
        // toggles their visibility.
        getLastLocation();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so GPSTracker events reach the fragment
        // only while it is resumed; a fix posted while paused leaves the coordinates unchanged.
        EventBus.getDefault().register(this);

        // Each resume logs a view-loaded telemetry event.
        AppCenterHelper.getInstance(requireContext()).TrackNormalEvent(TelemetryConstants.PRIVATE_TIME, TelemetryConstants.VIEW_LOADED, null);

    }

    /**
     * Either reuses the tracker's kept fix when it is recent, or asks for a fresh one while the
     * loading wheel replaces the done button, so no record is saved mid-lookup. When the tracker
     * reports that it cannot locate, a non-cancellable dialog offers the settings screen or going
     * on without location.
     */
    private void fetchLocation() {
        if (permissionToUseLocation) {
            GPSTracker gpsTracker = GPSTracker.getInstance(curContext);

            if (gpsTracker.canGetLocation()) {
                Date currentDate = new Date();
                // The tracker's time is treated as epoch milliseconds so it can be compared with
                // the current time.
                Date lastKnownDate = new Date(gpsTracker.getTime());

                long diffInMs = Math.abs(currentDate.getTime() - lastKnownDate.getTime());
                // A fix newer than LOCATION_REUSE_MINS minutes, in either direction, counts as
                // recent. For example, a setting of 5 gives a 300,000 ms window. No new fix is
                // requested in this case, and the record takes the kept fix's coordinates.
                if (diffInMs < Constants.LOCATION_REUSE_MINS * 60000L) {
                    longitude = gpsTracker.getLongitude();
                    latitude = gpsTracker.getLatitude();
                    loadingWheel.setVisibility(View.INVISIBLE);
                    btnDone.setVisibility(View.VISIBLE);
                } else {
                    btnDone.setVisibility(View.INVISIBLE);
                    loadingWheel.setVisibility(View.VISIBLE);
                    // If this returns null, the wheel keeps showing and the done button stays
                    // hidden until one of the GPSTracker event handlers below shows it.
                    Location location = gpsTracker.getLocation();
                    if (location != null) {
                        longitude = location.getLongitude();
                        latitude = location.getLatitude();
                        loadingWheel.setVisibility(View.INVISIBLE);
                        btnDone.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.location_failed_message), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(curContext);
                builder.setTitle(curContext.getString(R.string.location_setting_disabled_title));
                builder.setMessage(curContext.getString(R.string.location_setting_disabled_message));
                // Not cancellable, so the user must pick one of the two buttons to go on.
                builder.setCancelable(false);
                builder.setPositiveButton(curContext.getString(R.string.setting_continue),
                        (dialog, which) -> {
                            Intent gpsOptionsIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the settings screen but leaves the wheel and button as they
                            // are.
                            curContext.startActivity(gpsOptionsIntent);
                        });
                builder.setNegativeButton(curContext.getString(R.string.setting_cancel),
                        (dialog, which) -> {
                            // Cancel turns location off for this screen, so the record is saved
                            // with the coordinates already held.
                            permissionToUseLocation = false;
                            loadingWheel.setVisibility(View.INVISIBLE);
                            btnDone.setVisibility(View.VISIBLE);
                            dialog.cancel();
                        });
                AlertDialog alert = builder.create();
                alert.show();
                // The dialog's buttons exist only after show(), which is why the colouring comes
                // after it.
                Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                nbutton.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters in step with onResume. If a sync binding is open, the progress dialog is
        // closed and the service is unbound here. isBound is cleared first, so the sync callbacks
        // skip their own unbind.
        EventBus.getDefault().unregister(this);
        if (isBound) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            isBound = false;
            curActivity.unbindService(syncRecordsConnection);
        }
    }

    /**
     * Shows the matter header, then builds a new view model and resets every input. The record
     * type is set from isTimeRecord before the visibility method runs, since those methods read
     * the model. Both network lookups then start and reply asynchronously, filling the model and
     * the WIP line later.
     */
    private void loadMatterInfo() {

        matterRefTV.setText(matterRef);
        clientNameTV.setText(clientName);

        addRecordViewModel = new AddRecordViewModel(curContext, matterRef, matterFeeEarner);
        // Must follow the model's creation, because the clearing path dereferences the model.
        clearFieldsOnNewMatter();
        textViewRateCategory.setText(addRecordViewModel.getRateCategory(curContext.getApplicationContext()));
        typeTickGroup.setVisibility(View.VISIBLE);
        if (isTimeRecord) {
            addRecordViewModel.setRecordType(1);
            setElementVisibilityForTimeRecord();
        } else {
            addRecordViewModel.setRecordType(2);
            setElementVisibilityForExpenseRecord();
        }
        getMatterBatchInfo();
        getWIPInfo();
    }

    /**
     * Sends one batch POST for the single selected matter and hands a successful data array to
     * processMatterInfo. The work runs inside a WebAPIRequest runnable whose construction can
     * throw IOException, which is only printed. Failed replies and transport errors are logged
     * without any message to the user, and isMatterInfoDownloaded then stays false.
     */
    public void getMatterBatchInfo() {
        Log.wtf(TAG, "batchCallToGetMatterRelatedInfo");
        try {
            final WebAPIRequest usersRequest = new WebAPIRequest(requireContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    // Nothing is asked once the screen has been left.
                    if (getActivity() == null) return;

                    User user = UserInfoManager.getInstance(getContext()).getUser();

                    // Uses the second web API base URL; the WIP request in getWIPInfo uses the
                    // first.
                    String url = user.getWebAPI2BaseURL() + WebAPIConstants.GET_BATCH_DATA_URL;
                    Log.d("FullURL: ", url);
                    String actionFailureMessage = requireContext().getString(R.string.fetch_matters_info_failed);
                    // The matter is rebuilt from the fields copied in onCreateView rather than
                    // read from SelectedMatter again.
                    Matter matter = new Matter();
                    matter.setMatterReferenceNo(matterRef);
                    matter.setFeeEarner(matterFeeEarner);
                    matter.setAppCode(appCode);
                    matter.seteBilling(eBilling);
                    matter.setLegalAid(isLegalAid);
                    ArrayList<Matter> matterList = new ArrayList<Matter>();
                    matterList.add(matter);

                    JSONObject jsonBodyObj = MatterListHelper.getSpitfireJSONObjectForMatterInfoBatchRequest(matterList, user.getDpsUsername());
                    Log.d(TAG, "batchCallToGetMatterRelatedInfo url: " + url);
                    Log.d(TAG, "batchCallToGetMatterRelatedInfo request json: " + jsonBodyObj.toString());

                    WebApiJsonObjectRequest webApiJsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.POST, url, jsonBodyObj,
                            requireContext(), TAG, response -> {
                        // A reply that lands after the screen was left is dropped.
                        if (getActivity() == null) return;
                        Log.d(TAG, "response: " + response.toString());
                        // The wrapper decides success from the raw reply and exposes its data
                        // payload, which here is cast to a JSON array of per-item results.
                        SpitfireWAResponse spitfireResponse = new SpitfireWAResponse<JSONArray>(url, response, getContext(), actionFailureMessage);
                        if (spitfireResponse.isSuccess()) {
                            JSONArray jsonDataArray = (JSONArray) spitfireResponse.getJson();
                            if (jsonDataArray != null) {
                                processMatterInfo(jsonDataArray, matterRef);
                            } else {
                                Log.e(TAG, "batchCallToGetMatterRelatedInfo fails: " + response);
                            }
                        } else {
                            String errorSummary = "Failed to download recent matters. Web Api Response Failed.";
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(requireContext(), new Exception(errorSummary));
                            Log.e(TAG, "batchCallToGetMatterRelatedInfo fails: " + errorMessage.getSummary());
                        }

                    }, error -> {
                        if (getActivity() == null) return;
                        ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(requireContext(), error);

                        Log.d(TAG, errorMessage.getSummary());

                    });
                    webApiJsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(getContext())
                            .addToRequestQueue(webApiJsonObjectRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            usersRequest.start();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Walks each item of the batch reply, unwraps its value object through the same success
     * wrapper, and routes by which key the payload holds: the time-recording flag, the rate code,
     * or the rate. Each branch writes one field into the view model. A JSON error in one item is
     * printed and the loop moves on, so one bad entry does not stop the rest.
     */
    private void processMatterInfo(JSONArray array, String matterRef) {
        Log.d(TAG, "**************************************6*****************");
        Matter matter = new Matter();
        matter.setMatterReferenceNo(matterRef);
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject valueObject = array.getJSONObject(i).getJSONObject(WebAPIConstants.GET_BATCH_DATA_VALUE);
                String actionOnFailure = requireContext().getString(R.string.fetch_matters_info_failed);
                SpitfireWAResponse<JSONObject> spitfireResponse = new SpitfireWAResponse<>("BatchResponseDataProcessing", valueObject, requireContext().getApplicationContext(), actionOnFailure);
                if (spitfireResponse.isSuccess()) {
                    JSONObject jsonObject = (JSONObject) spitfireResponse.getJson();
                    if (jsonObject != null) {
                        // Keys are tested in this order, so a payload carrying several of them
                        // feeds only the first matching branch; an object with both the flag and a
                        // rate code sets only the flag.
                        if (jsonObject.has(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED)) {
                            Object timeRecordEnabledObject = jsonObject.get(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED);
                            // A JSON null is skipped and leaves the model's default; only an
                            // explicit false blocks recording.
                            if (!jsonObject.isNull(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED)) {
                                boolean isMatterTimeRecEnabled = jsonObject.getBoolean(WebAPIConstants.GET_BATCH_DATA_IS_TIME_RECORDING_ENABLED);
                                addRecordViewModel.setMatterTimeRecEnabled(isMatterTimeRecEnabled);
                                // A matter that disallows time recording shows a notice and closes
                                // the host activity whatever record kind is selected, since the
                                // current type is not checked here.
                                if (!isMatterTimeRecEnabled) {
                                    AlertView.showInfo(curContext, getString(R.string.can_not_time_record));
                                    requireActivity().finish();
                                }
                            }

                        } else if (jsonObject.has(WebAPIConstants.GET_BATCH_DATA_RATE_CODE)) {
                            // This branch is picked by the rate code key but stores the rate type
                            // value. get throws JSONException when the rate type key is absent,
                            // and the catch below absorbs it.
                            Object rateTypeObject = jsonObject.get(WebAPIConstants.GET_BATCH_DATA_RATE_TYPE);
                            if (!jsonObject.isNull(WebAPIConstants.GET_BATCH_DATA_RATE_TYPE)) {
                                String fileOpenClose = jsonObject.getString(WebAPIConstants.GET_BATCH_DATA_RATE_TYPE);
                                addRecordViewModel.setMatterRateType(fileOpenClose);
                            }

                        } else if (jsonObject.has(WebAPIConstants.GET_BATCH_DATA_RATE)) {

                            Object catIDObject = jsonObject.get(WebAPIConstants.GET_BATCH_DATA_RATE_CAT_ID);
                            if (!jsonObject.isNull(WebAPIConstants.GET_BATCH_DATA_RATE_CAT_ID)) {
                                // The numeric category id is stored as its decimal string; 12
                                // becomes "12".
                                int rateCatID = jsonObject.getInt(WebAPIConstants.GET_BATCH_DATA_RATE_CAT_ID);
                                addRecordViewModel.setMatterRateCatID(rateCatID + "");
                            }


                        }
                    }
                } else {

                    String errorSummary = "BatchResponseDataProcessing Failed.";
                    ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(requireContext(), new Exception(errorSummary));
                    Log.e(TAG, "BatchResponseDataProcessing fails: " + errorMessage.getSummary());


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Set after the loop even if every item failed its own check, so the pickers open whenever
        // a successful batch array arrived.
        isMatterInfoDownloaded = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == SELECT_ACTIVITY_REQUEST_CODE) {
                uk.co.zenvevio.dpsmobile.data.models.Activity selectedActivity = data.getParcelableExtra(Constants.ACTIVITY);
                addRecordViewModel.setSelectedActivity(selectedActivity);
                // requireNonNull throws if the extra holds no activity, after the model has
                // already been given null.
                editTextActivity.setText(Objects.requireNonNull(selectedActivity).getActivityDes());
                clearValueAndDuration();
            } else if (requestCode == ADD_NOTE_REQUEST_CODE) {
                String note = data.getStringExtra(Constants.BIG_NOTE);
                // An empty or missing note shows the placeholder title, but the model still
                // receives the raw value, which may be null.
                if (note == null || note.isEmpty()) {
                    editTextNote.setText(getResources().getString(R.string.title_note));
                } else {
                    editTextNote.setText(note);
                }
                addRecordViewModel.setNote(note);
            } else if (requestCode == SELECT_TYPE_REQUEST_CODE) {
                // A missing type id becomes 0. A missing charge flag counts as charged, so
                // uncharged stays false.
                addRecordViewModel.setDiaryTypeID(data.getIntExtra(Constants.DIARY_TYPE_ID, 0));
                addRecordViewModel.setUncharged(!data.getBooleanExtra(Constants.DIARY_TYPE_CHARGE, true));
                editTextType.setText(data.getStringExtra(Constants.DIARY_TYPE_NAME));
                clearValueAndDuration();
            }
        }
    }

    /**
     * Shows the rows a time record uses. The activity, note and type rows appear only once a model
     * with a matter reference exists. The value field is made non-focusable because, for time
     * records, updateValue fills it from the duration picker.
     */
    private void setElementVisibilityForTimeRecord() {
        if (addRecordViewModel != null && addRecordViewModel.getMatterRef() != null) {
            activityView.setVisibility(View.VISIBLE);
            activityBottomLine.setVisibility(View.VISIBLE);
            noteView.setVisibility(View.VISIBLE);
            noteBottomLine.setVisibility(View.VISIBLE);
            typeView.setVisibility(View.VISIBLE);
        }
        durationBottomLine.setVisibility(View.VISIBLE);
        relativeLayoutDuration.setVisibility(View.VISIBLE);
        relativeLayoutVAT.setVisibility(View.GONE);
        editTextValue.setFocusable(false);
        editTextValue.setFocusableInTouchMode(false);
    }

    /**
     * Expense layout: the VAT row shows, and the activity, type and duration rows are hidden. With
     * a matter, the note row shows and the value field becomes typeable; without one, the duration
     * divider stays hidden as well.
     */
    private void setElementVisibilityForExpenseRecord() {
        relativeLayoutVAT.setVisibility(View.VISIBLE);
        activityView.setVisibility(View.GONE);
        activityBottomLine.setVisibility(View.GONE);
        typeView.setVisibility(View.GONE);
        noteBottomLine.setVisibility(View.GONE);
        if (addRecordViewModel != null && addRecordViewModel.getMatterRef() != null) {
            noteView.setVisibility(View.VISIBLE);
            durationBottomLine.setVisibility(View.VISIBLE);
            editTextValue.setFocusable(true);
            editTextValue.setFocusableInTouchMode(true);
        } else {
            durationBottomLine.setVisibility(View.GONE);
        }
        relativeLayoutDuration.setVisibility(View.GONE);
    }

    /**
     * Switching kind wipes the activity, note, value and duration first, then shows the time rows.
     * It also closes any open keyboard, since the value field can no longer be typed into.
     */
    public void onTimeClicked() {
        clearFieldsOnTypeClick();
        timeTick.setVisibility(View.VISIBLE);
        expenseTick.setVisibility(View.INVISIBLE);
        setElementVisibilityForTimeRecord();
        isTimeRecord = true;
        if (addRecordViewModel != null) {
            addRecordViewModel.setRecordType(1);
        }
        InputMethodManager imm = (InputMethodManager) curActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Objects.requireNonNull(imm).isAcceptingText() && curActivity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(curActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Same clearing as the time tab, then the expense rows; the keyboard is left as it is.
     */
    public void onExpenseClicked() {
        clearFieldsOnTypeClick();
        timeTick.setVisibility(View.INVISIBLE);
        expenseTick.setVisibility(View.VISIBLE);
        setElementVisibilityForExpenseRecord();
        isTimeRecord = false;
        if (addRecordViewModel != null) {
            addRecordViewModel.setRecordType(2);
        }
    }

    /**
     * Opens only after the batch data has arrived, since the extras it sends are rate values that
     * processMatterInfo writes into the model.
     */
    private void selectActivity() {
        if (isMatterInfoDownloaded) {
            Intent intent = new Intent(curContext, ActivityListActivity.class);
            intent.putExtra(Constants.RATE_TYPE, addRecordViewModel.getRateType());
            intent.putExtra(Constants.RATE_CODE, addRecordViewModel.getRateCode());
            intent.putExtra(Constants.RATE_GRADE, addRecordViewModel.getRateGrade(curContext.getApplicationContext()));
            startActivityForResult(intent, SELECT_ACTIVITY_REQUEST_CODE);
        } else {
            DictationUtils.showToast(curContext, getString(R.string.please_wait));
        }
    }

    /**
     * Opens the note editor with the current note; the edited text comes back under
     * ADD_NOTE_REQUEST_CODE.
     */
    private void createNote() {
        if (addRecordViewModel == null || addRecordViewModel.getMatterRef() == null) {
            AlertView.showInfo(curContext, getString(R.string.select_matter));
        } else {
            Intent intent = new Intent(curContext, AddNoteActivity.class);
            intent.putExtra(Constants.BIG_NOTE, addRecordViewModel.getNote());
            startActivityForResult(intent, ADD_NOTE_REQUEST_CODE);
        }
    }

    /**
     * Gated on the batch data in the same way as selectActivity, and passes only the matter
     * reference.
     */
    private void selectType() {
        if (isMatterInfoDownloaded) {
            Intent intent = new Intent(curContext, DiaryTypeListActivity.class);
            intent.putExtra(Constants.MATTER_REF, matterRef);
            startActivityForResult(intent, SELECT_TYPE_REQUEST_CODE);
        } else {
            DictationUtils.showToast(curContext, getString(R.string.please_wait));
        }
    }

    /**
     * Lets the user pick the entry's date and time. The choice becomes the date field's text and
     * nothing is stored in the model, since saveRecord reads the field directly. DatePicker months
     * are zero-based, like GregorianCalendar's, so they pass through unchanged.
     */
    private void showDateTimePicker() {
        View dateTimePickerView = curActivity.getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(curActivity).create();

        dateTimePickerView.findViewById(R.id.button_select_date_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePicker datePicker = (DatePicker) dateTimePickerView.findViewById(R.id.date_picker);
                TimePicker timePicker = (TimePicker) dateTimePickerView.findViewById(R.id.time_picker);

                int hour = timePicker.getHour();
                int minute = timePicker.getMinute();
                Calendar selectedDateTime = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute);
                editTextDate.setText(DateUtil.getLocalFormattedDateString(selectedDateTime.getTime()));

                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dateTimePickerView);
        alertDialog.show();

    }

    /**
     * Builds an hours-and-minutes picker once an activity is chosen. Without an activity but with
     * a matter, it routes to the activity list instead; with neither, it does nothing. Hours run
     * from 0 to 23, and the minute choices depend on the model's minutes-per-unit.
     */
    private void showDurationPicker() {
        if (addRecordViewModel != null && addRecordViewModel.getSelectedActivity() != null) {
            View timeDurationSelectionView = curActivity.getLayoutInflater().inflate(R.layout.dialog_duration_picker, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(curActivity).create();
            int displayIndex = 0;
            NumberPicker hourPicker = (NumberPicker) timeDurationSelectionView.findViewById(R.id.hour_picker);
            NumberPicker minutePicker = (NumberPicker) timeDurationSelectionView.findViewById(R.id.miniute_picker);

            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);

            int mpu = addRecordViewModel.getMPU(curContext.getApplicationContext());
            // Example: an mpu of 6 gives 10 rows labelled 0, 6, 12 up to 54. An mpu of 7 gives 8
            // rows by integer division, but 60 is not a multiple of 7, so the plain 0 to 59 range
            // is used. getMPU must not return 0 here, or the division throws ArithmeticException.
            int rows = 60 / mpu;
            String[] displayedValues = new String[rows];

            // Minutes are offered in steps of the minutes-per-unit when it divides an hour evenly
            if (mpu > 1 && 60 % mpu == 0) {
                for (int i = 0; i < rows; i++) {
                    displayedValues[i] = displayIndex + "";
                    displayIndex = displayIndex + mpu;
                }
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(rows - 1);
                minutePicker.setDisplayedValues(displayedValues);
            } else {
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(59);
            }

            addRecordViewModel.getMPU(curContext.getApplicationContext());

            timeDurationSelectionView.findViewById(R.id.button_set_duration).setOnClickListener(v -> {
                // A zero duration is refused with a toast, and the dialog stays open for another
                // choice.
                if (hourPicker.getValue() == 0 && minutePicker.getValue() == 0) {
                    DictationUtils.showToast(curContext, getString(R.string.invalid_value));
                    return;
                }
                String hour = Integer.toString(hourPicker.getValue());
                int index = minutePicker.getValue();
                String minute;
                // When the picker shows stepped labels, the index is mapped to its label.
                // Otherwise the index is the minute itself.
                if (mpu > 1 && 60 % mpu == 0) {
                    minute = displayedValues[index];
                } else {
                    Log.d(TAG, " index: " + index);
                    minute = Integer.toString(index);
                }
                // Both parts are zero-padded to two digits; 1 hour and index 2 at an mpu of 15
                // gives "01 : 30".
                if (hour.length() == 1) {
                    hour = "0" + hour;
                }
                if (minute.length() == 1) {
                    minute = "0" + minute;
                }
                editTextDuration.setText(String.format("%s : %s", hour, minute));
                // The model receives the padded strings. updateValue then writes the amount the
                // model works out into the value field.
                addRecordViewModel.setTotalDuration(hour, minute);
                updateValue();
                alertDialog.dismiss();
            });
            alertDialog.setView(timeDurationSelectionView);
            alertDialog.show();
        } else if (addRecordViewModel != null && addRecordViewModel.getMatterRef() != null) {
            selectActivity();
        }
    }

    /**
     * Logs a telemetry event with the model's current amount, then checks the value field with the
     * currency symbol, commas and spaces stripped. For a time record, an empty value leads the
     * user to the next missing step (activity, then duration) instead of saving. For an expense,
     * it focuses the field and warns. Any non-empty value goes on to saveRecord.
     */
    private void validateInputsBeforeSave() {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(TelemetryConstants.VALUE, addRecordViewModel.getAmount()+"");
        AppCenterHelper.getInstance(requireContext()).TrackNormalEvent(TelemetryConstants.PRIVATE_TIME, TelemetryConstants.SEND_CLICKED, properties);

        String regex = String.format("[%s, ]", CURRENCY_SYMBOL);
        if (StringUtil.isEmpty(editTextValue.getText().toString().replaceAll(regex, ""))) {
            if (addRecordViewModel.getRecordType() == 1) {
                if (addRecordViewModel.getSelectedActivity() == null) {
                    selectActivity();
                } else {
                    showDurationPicker();
                }
            } else {
                editTextValue.requestFocus();
                editTextValue.requestFocusFromTouch();
                InputMethodManager imm = (InputMethodManager) curActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(imm).showSoftInput(editTextValue, InputMethodManager.SHOW_IMPLICIT);
                DictationUtils.showToast(curContext, getString(R.string.invalid_value));
            }
        } else {
            saveRecord();
        }
    }

    /**
     * Builds the shared fields, then a TimeRecord or ExpenseRecord, and saves it locally. When
     * online, it binds the sync service behind a modal progress dialog. Offline, the record stays
     * local and a notice shows unless the user opted out, and the screen then closes. Any
     * exception, including a value the field cannot parse, is caught and logged, leaving the
     * screen open.
     */
    private void saveRecord() {

        String regex = "[" + CURRENCY_SYMBOL + ", ]";
        String amount = editTextValue.getText().toString().replaceAll(regex, "");

        String unique_id, matter_ref, note, fee_earner;
        long created_at, last_modified, entry_date;
        try {
            fee_earner = addRecordViewModel.getFeeEarner(curContext.getApplicationContext());
            // The record id is derived from the fee earner, which is why the fee earner is fetched
            // first.
            unique_id = UniqueIdUtil.getUniqueRecordId(fee_earner);
            matter_ref = addRecordViewModel.getMatterRef();
            created_at = DateUtil.getSystemUnixTime();
            last_modified = DateUtil.getSystemUnixTime();
            note = addRecordViewModel.getNote();
            // The entry date comes from the date field's text, so a picker choice made in
            // showDateTimePicker takes effect here.
            entry_date = DateUtil.getUnixTimeFromLocalFormattedDate(editTextDate.getText().toString());

            // Every new record is flagged for upload.
            boolean shouldUpload = true;
            if (addRecordViewModel.getRecordType() == 1) {
                String activityDescription = addRecordViewModel.getSelectedActivity().getActivityDes();
                int activityID = addRecordViewModel.getSelectedActivity().getActivityID();
                int totalDuration = addRecordViewModel.getTotalDuration();
                double rate = addRecordViewModel.getRate();
                // The rate category is taken from the label on screen rather than from the model.
                String rateCategory = textViewRateCategory.getText().toString();
                String rateType = addRecordViewModel.getRateType();
                String timeTypeRef = addRecordViewModel.getTimeTypeRef();
                double amt = addRecordViewModel.getAmount();
                int diaryTypeID = addRecordViewModel.getDiaryTypeID();
                TimeRecord timeRecord = new TimeRecord(unique_id, matter_ref, created_at, last_modified, shouldUpload, fee_earner, note, entry_date, activityDescription, activityID, amt, totalDuration, rate, rateCategory, rateType, timeTypeRef, diaryTypeID);
                timeRecord.setLongitude(longitude);
                timeRecord.setLatitude(latitude);

                timeRecord.setMpu(addRecordViewModel.getMPU(curContext));
                timeRecord.setUnits(addRecordViewModel.getUnits(curContext));
                timeRecord.save(curContext.getApplicationContext());

            } else {
                // The switch is read again so the saved VAT flag matches what is shown, even if
                // the listener never fired.
                addRecordViewModel.setVatEnabled(toggleButtonVAT.isChecked());
                boolean vatEnabled = addRecordViewModel.isVatEnabled();
                double vatPercentage = addRecordViewModel.getVatPercentage();
                // Parses the stripped text; the symbol followed by 12.50 becomes 12.5. Zero or a
                // negative value stops the save with an alert, and no record is written.
                double amt = Double.parseDouble(amount);
                if (amt <= 0) {
                    AlertView.showInfo(curContext, getString(R.string.invalid_value));
                    return;
                }
                ExpenseRecord expenseRecord = new ExpenseRecord(unique_id, matter_ref, created_at, last_modified, shouldUpload,
                        fee_earner, note, entry_date, amt, vatEnabled, vatPercentage);
                expenseRecord.setLongitude(longitude);
                expenseRecord.setLatitude(latitude);
                expenseRecord.save(curContext.getApplicationContext());
            }
            // Online path: the progress dialog cannot be cancelled, and isBound marks the binding
            // so that onPause or the sync callbacks unbind it.
            if (Reachability.isReachable(curContext.getApplicationContext())) {
                Log.d(TAG, "starting to sync records");
                progressDialog = new ProgressDialog(curContext);
                progressDialog.setMessage("Saving ...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();

                Intent intent = new Intent(curContext.getApplicationContext(), SyncRecordsService.class);
                curContext.bindService(intent, syncRecordsConnection, Context.BIND_AUTO_CREATE);
                isBound = true;
            } else {
                SharedPreferences settings = curActivity.getPreferences(Context.MODE_PRIVATE);
                // The flag lives in the host activity's private preferences and defaults to true,
                // so the notice shows until the user picks do-not-show-again. Both buttons then
                // close the screen.
                if (settings.getBoolean("should display again", true)) {
                    AlertDialog.Builder newBuilder = new AlertDialog.Builder(curActivity);
                    newBuilder.setMessage(getString(R.string.save_message))
                            .setNegativeButton(getString(R.string.ok), (dialog, which) -> goBack())
                            .setPositiveButton(getString(R.string.do_not_show_again), (dialog, which) -> {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putBoolean("should display again", false);
                                editor.apply();
                                goBack();
                            }).show();
                } else {
                    goBack();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Fills the value field with the model's formatted amount, and the text watcher then reapplies
     * the currency prefix. Errors are swallowed, so a failed format leaves the previous text in
     * place.
     */
    private void updateValue() {
        try {
            if (addRecordViewModel != null) {
                editTextValue.setText(addRecordViewModel.getAmountString(curContext.getApplicationContext()));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A new matter also resets the WIP line to its label until getWIPInfo answers.
     */
    private void clearFieldsOnNewMatter() {
        clearFieldsOnTypeClick();
        textViewWIPLimit.setText(getString(R.string.wip_limit));

    }

    /**
     * Resets the activity and note in the model and their labels, then clears the value and
     * duration. The activity label depends on the rate type: "C", in any case, gets the
     * alternative label.
     */
    private void clearFieldsOnTypeClick() {
        if (addRecordViewModel != null) {
            addRecordViewModel.setSelectedActivity(null);
            addRecordViewModel.setNote("");
        }
        if (Objects.requireNonNull(addRecordViewModel).getRateType() != null && addRecordViewModel.getRateType().equalsIgnoreCase("C")) {
            editTextActivity.setText(getString(R.string.label_activity));
        } else {
            editTextActivity.setText(getString(R.string.title_activity));
        }
        editTextNote.setText(getString(R.string.title_note));
        clearValueAndDuration();
    }

    /**
     * Zeroes the model's duration and amount and empties both fields back to their hints. Emptying
     * the value text fires the watcher, which ignores empty text.
     */
    private void clearValueAndDuration() {
        if (addRecordViewModel != null) {
            addRecordViewModel.setTotalDuration("0", "0");
            addRecordViewModel.setAmount(0);
        }
        editTextDuration.setText("");
        editTextDuration.setHint(getString(R.string.hint_text_duration));
        editTextValue.setText("");
        editTextValue.setHint(getString(R.string.hint_text_value));
    }

    /**
     * Bound in saveRecord. On connect it starts a sync and waits for the listener; both outcomes
     * move to the UI thread, unbind if still bound, and close the progress dialog. Success shows a
     * toast and closes the screen, while failure shows an error popup and leaves the screen open.
     */
    ServiceConnection syncRecordsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            SyncRecordsService.LocalBinder mLocalBinder = (SyncRecordsService.LocalBinder) binder;
            SyncRecordsService mService = mLocalBinder.getService();
            mService.syncRecords(new SyncRecordsService.Listener() {
                @Override
                public void onSuccess() {

                if(curActivity != null) {
                    curActivity.runOnUiThread(() -> {
                        // isBound stops a second unbind when onPause has already released the
                        // service.
                        if (isBound) {
                            isBound = false;
                            curActivity.unbindService(syncRecordsConnection);
                        }
                        progressDialog.dismiss();
                        DictationUtils.showToast(curContext, getString(R.string.record_saved));
                        goBack();
                    });
                }
                }

                @Override
                public void onError() {

                if(curActivity != null) {
                    curActivity.runOnUiThread(() -> {
                        if (isBound) {
                            isBound = false;
                            curActivity.unbindService(syncRecordsConnection);
                        }
                        progressDialog.dismiss();
                        ErrorHandler.showErrorPopupFromActivity(curActivity, "ServiceConnection", getString(R.string.error), getString(R.string.time_records_saving_failed));
                    });
                }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Finishes the host activity rather than removing the fragment.
     */
    private void goBack() {
        curActivity.finish();
    }

    /**
     * Asks for the matter's WIP totals with a GET whose query carries the matter reference. On
     * success, the WIP sum and limit go through WIPUtil into the WIP line. A failed reply or a
     * missing payload shows the unavailable text, as does a transport error. An exception while
     * setting up the request is logged and shows the same text.
     */
    private void getWIPInfo() {

        User user = UserInfoManager.getInstance(curActivity.getApplicationContext()).getUser();
        String url = user.getWebAPIBaseURL() + WebAPIConstants.GET_MATTER_FINANCE_URL + "?" +
                WebAPIConstants.GET_MATTER_FINANCE_MATTER_REF + "=" + matterRef;
        String actionFailureMessage = getString(R.string.fetch_matters_wip_failed);
        try {

            final WebAPIRequest usersRequest = new WebAPIRequest(curActivity.getApplicationContext(), new WebAPIRunnable() {
                @Override
                public void run() {
                    WebApiJsonObjectRequest webApiJsonObjectRequest = new WebApiJsonObjectRequest(Request.Method.GET, url, null,
                            curActivity.getApplicationContext(), TAG, response -> {

                        if (curActivity != null) {
                            Log.d(TAG, "response: " + response.toString());
                            SpitfireWAResponse spitfireResponse = new SpitfireWAResponse<JSONObject>(url, response, curContext, actionFailureMessage);
                            if (spitfireResponse.isSuccess()) {
                                JSONObject jsonObject = (JSONObject) spitfireResponse.getJson();
                                if (jsonObject != null) {
                                    try {
                                        // getDouble throws if either field is missing or not
                                        // numeric, which sends control to the catch below.
                                        double wipSum = jsonObject.getDouble(WebAPIConstants.GET_MATTER_FINANCE_WIP_SUM);
                                        double wipLimit = jsonObject.getDouble(WebAPIConstants.GET_MATTER_FINANCE_WIP_LIMIT);
                                        textViewWIPLimit.setText(WIPUtil.getWIPStatus(wipSum, wipLimit));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        textViewWIPLimit.setText(R.string.fetch_matters_wip_unavailable);
                                    }
                                } else {
                                    textViewWIPLimit.setText(R.string.fetch_matters_wip_unavailable);
                                }
                            } else {

                                textViewWIPLimit.setText(R.string.fetch_matters_wip_unavailable);
                            }
                        }
                    }, error -> {
                        if (curActivity != null) {
                            ErrorParser.ErrorMessage errorMessage = ErrorParser.parse(curContext, error);
                            Log.d(TAG, errorMessage.getSummary());
                        }

                        textViewWIPLimit.setText(R.string.fetch_matters_wip_unavailable);
                    });
                    webApiJsonObjectRequest.setRetryPolicy(new WebApiRetryPolicy());
                    RequestQueueManager.getInstance(curActivity.getApplicationContext())
                            .addToRequestQueue(webApiJsonObjectRequest, TAG);
                }

                @Override
                public int compareTo(Object o) {
                    return 0;
                }
            });
            usersRequest.start();


        } catch (Exception e) {
            Log.d(TAG, Objects.requireNonNull(e.getMessage()));
            textViewWIPLimit.setText(R.string.fetch_matters_wip_unavailable);
        }

    }


    @Subscribe
    public void onLocationChangedSuccessEvent(GPSTracker.onLocationChangedSuccessEvent event) {
        longitude = GPSTracker.getInstance(curContext).getLongitude();
        latitude = GPSTracker.getInstance(curContext).getLatitude();
        loadingWheel.setVisibility(View.INVISIBLE);
        btnDone.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onLocationDataNotAvailableEvent(GPSTracker.onLocationDataNotAvailableEvent event) {
        loadingWheel.setVisibility(View.INVISIBLE);
        btnDone.setVisibility(View.VISIBLE);
        AlertView.showInfo(curContext, "Location data not available. Time will be recorded without location data.");

    }

    @Subscribe
    public void onGPSLocationNotAvailableEvent(GPSTracker.onGPSLocationNotAvailableEvent event) {
        Toast.makeText(curContext, "GPS signal strength too weak. Switching to network provider", Toast.LENGTH_SHORT).show();
    }

}
