/*
 * Edits the time-and-expense page of a crime attendance job whose data lives in the host
 * activity's CrimeModel: five HH:MM time fields, mileage, two fares and parking. Each field's
 * TextWatcher writes into the model and calls calculateRate, calculateMileage or calculateTotal.
 * These ask InvestigationClass for durations and row values, using the AttendanceRates that
 * getRates loads, then refresh the row labels and the total shown at the top. A half-typed time
 * field is held in incompleteEditText, which keeps focus there until it is finished or cleared.
 * The draft and send buttons save the job locally; sending first checks for missing details, may
 * ask for a diary note, and starts an upload, with rate-sync and upload results arriving as
 * EventBus events between onResume and onPause.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.AddDiaryNoteActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.quavaRel.core.Matter;
import uk.co.zenvevio.dpsmobile.quavaRel.core.TimeDTO;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.AttendanceRates;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.InvestigationClass;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.PoliceStationTotals;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.RateChange;
import uk.co.zenvevio.dpsmobile.quavaRel.crime.RatesDataSource;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

/**
 * Implements OnFocusChangeListener itself so that one onFocusChange method serves every input
 * field registered in onCreateView, which is how the focus lock on an unfinished time field is
 * enforced.
 */
public class CrimeAddFragment2 extends Fragment implements View.OnFocusChangeListener {

    private final String TAG = CrimeAddFragment2.class.getSimpleName();
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell a
     * big-note result from a diary-note result.
     */
    private static final int ADD_NOTE_REQUEST_CODE = 2;
    private static final int ADD_DIARY_NOTE_REQUEST_CODE = 3;

    TextView timeRecordingTitle;
    TextView totalTopValue;
    CoordinatorLayout arrivalTimeView;
    /**
     * Each watcher is kept in a field so it can be removed and re-added around text the code
     * writes itself (formatTimeInput, the waiting reset, onResume). This stops those writes from
     * re-entering the watcher and re-running the rate calculation.
     */
    TextWatcher arrivalTimeTextWatcher;
    TextWatcher departureTimeTextWatcher;
    TextWatcher vatFareTextWatcher;
    TextWatcher nonVatFareTextWatcher;
    TextWatcher parkingTextWatcher;
    CoordinatorLayout departureTimeView;
    CoordinatorLayout travelToView;
    TextWatcher travelToTextWatcher;
    CoordinatorLayout travelFromView;
    TextWatcher travelFromTextWatcher;
    CoordinatorLayout waitingView;
    TextWatcher waitingTextWatcher;
    CoordinatorLayout adviceAssistView;
    ImageView arrivalTimeTick;
    ImageView departureTimeTick;
    ImageView travelToTick;
    ImageView travelFromTick;
    ImageView waitingTick;
    ImageView mileageTick;
    ImageView vatFareTick;
    ImageView nonVatFareTick;
    TextView arrivalTimeTitle;
    TextView departureTimeTitle;
    TextView travelToTitle;
    TextView travelFromTitle;
    TextView waitingTitle;
    EditText arrivalTimeTime;
    EditText departureTimeTime;
    EditText travelToTime;
    EditText travelFromTime;
    EditText waitingTime;
    /**
     * The time field that currently holds partial or rejected input, or null. While it is set,
     * onFocusChange sends focus back to it and focusNextEditText refuses to move on. Each time
     * watcher sets it or clears it after every edit.
     */
    EditText incompleteEditText;
    /**
     * Created fresh in onCreateView. It turns the time strings and the loaded rates into
     * durations, per-row totals and mileage values.
     */
    private InvestigationClass investigation;
    /**
     * Filled by getRates before any watcher is attached. Read by every calculateRate call, both
     * for the row totals and for the per-mile rate it copies into the model.
     */
    private AttendanceRates rates;
    TextView travelToRateLabel;
    TextView travelToRateAmount;
    TextView travelToValueAmount;
    TextView travelFromRateLabel;
    TextView travelFromRateAmount;
    TextView travelFromValueAmount;
    TextView waitingRateLabel;
    TextView waitingRateAmount;
    TextView waitingValueAmount;
    TextView adviceAssistTitle;
    TextView adviceAssistTime;
    TextView adviceAssistRateLabel;
    TextView adviceAssistRateAmount;
    TextView adviceAssistValueAmount;

    ImageView adviceAssistTick;
    /**
     * Working copies of the five time fields that calculateRate reads. They fall back to "00:00"
     * whenever a field is emptied, so a blank field counts as zero time rather than as missing
     * input.
     */
    private String arrivalTimeStr = "00:00";
    private String departureTimeStr = "00:00";
    private String travelToTimeStr = "00:00";
    private String travelFromTimeStr = "00:00";
    private String waitingTimeStr = "00:00";
    CoordinatorLayout mileageView;
    TextWatcher mileageTextWatcher;
    EditText mileageTime;
    /**
     * Only ever dismissed, by focusEditText, and only when present, before another field takes
     * focus.
     */
    PopupWindow mileagePopupWindow;
    TextView mileageTitle;
    TextView mileageRateLabel;
    TextView mileageRateAmount;
    TextView mileageValueAmount;
    LinearLayout vatFareView;
    TextView vatFareTitle;
    EditText vatFareTime;
    LinearLayout nonVatFareView;
    TextView nonVatFareTitle;
    EditText nonVatFareTime;
    LinearLayout parkingView;
    TextView parkingTitle;
    EditText parkingTime;
    ImageView parkingTick;
    /**
     * Taken from the host CrimeAddActivity rather than created here. Every setter called in this
     * class therefore changes the same object the activity and the data manager save.
     */
    CrimeModel crimeModel;
    double mileageRate;

    /**
     * Shared by all five time watchers. beforeTextChanged stores the old text here so that
     * formatTimeInput, which runs right after, can tell a deletion from an insertion.
     */
    String stringBeforeChange;
    /**
     * Created lazily and reused both for the rate sync and for sending. It is non-cancelable, so
     * only the event handlers, save's callers or onPause dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Holds this fragment so the rate-sync success handler can detach and re-attach it from inside
     * its lambda.
     */
    Fragment currentFragment;
    /**
     * "D" or "O", set by getRates. calculateRate calls equals on it, so getRates must have run
     * before any watcher fires.
     */
    private String solicitorType;

    public CrimeAddFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here. The model is fetched first, because getRates reads it. getRates then
     * runs before the watchers are attached, because their calculateRate calls need rates and
     * solicitorType.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "****************onCreateView*******************");
        View view = inflater.inflate(R.layout.fragment_crime_add_fragment2, container, false);
        currentFragment = this;
        // The cast requires the host to be CrimeAddActivity. The model is shared by reference, so
        // no copy is made back on save.
        crimeModel = ((CrimeAddActivity) requireActivity()).crimeModel;
        investigation = new InvestigationClass();
        // Loads the rates from local files for the model's current matter, London weighting, duty
        // period and solicitor type. Changing those model fields afterwards has no effect until
        // getRates runs again.
        getRates();

        ImageButton homeButton = (ImageButton) view.findViewById(R.id.back_button);
        homeButton.setOnClickListener(view1 -> {
            requireActivity().onBackPressed();
        });
        timeRecordingTitle = view.findViewById(R.id.timeRecordingTitle);
        totalTopValue = view.findViewById(R.id.totalTopValue);
        arrivalTimeTick = view.findViewById(R.id.arrivalTimeTick);
        arrivalTimeTitle = view.findViewById(R.id.arrivalTimeTitle);
        arrivalTimeTime = view.findViewById(R.id.arrivalTimeTime);
        arrivalTimeView = view.findViewById(R.id.arrivalTimeView);
        // Tapping anywhere on the row focuses its input and opens the keyboard, through
        // focusEditText.
        arrivalTimeView.setOnClickListener(view1 -> {
            focusEditText(arrivalTimeTime);
        });
        // Arrival time drives the advice-and-assistance duration. A complete but unusable time is
        // therefore flagged with the warning icon and locks focus, unlike the travel times.
        arrivalTimeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot taken before the edit, read by formatTimeInput in onTextChanged to skip
                // reformatting when text got shorter.
                stringBeforeChange = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reformats while the change is in progress: auto-inserts the colon and drops
                // out-of-range digits. afterTextChanged then checks the resulting text.
                formatTimeInput(arrivalTimeTime, arrivalTimeTextWatcher);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "arrivalTimeTime afterTextChanged");
                // A complete time is stored and triggers a full recalculation. The model's arrival
                // time is only set here when calculateRate accepts it.
                if (CrimeTimeUtil.validateTimeInput(arrivalTimeTime.getText().toString())) {
                    arrivalTimeStr = arrivalTimeTime.getText().toString();

                    // calculateRate returns false when arrival, departure and waiting give no
                    // valid duration (error code -1). The field is then marked with the warning
                    // icon and made the focus lock, so the user must correct it before moving on.
                    if (calculateRate()) {
                        setSuccess(arrivalTimeTick);
                        incompleteEditText = null;
                        crimeModel.setArrivalTime(CrimeTimeUtil.stringToDate(arrivalTimeStr));
                    } else {
                        setError(arrivalTimeTick);
                        incompleteEditText = arrivalTimeTime;

                    }

                } else if(arrivalTimeTime.getText().toString().equals("")){
                    // Clearing the field resets the working string to "00:00" and the model value
                    // to null, then recalculates, so the rows reflect zero time. When
                    // calculateRate succeeds it writes the parsed "00:00" back to the model's
                    // arrival time.
                    arrivalTimeStr = "00:00";
                    crimeModel.setArrivalTime(null);
                    calculateRate();
                    incompleteEditText = null;
                    clearSuccessAndError(arrivalTimeTick);
                }else{
                    // Partial input such as "14:" is neither accepted nor an error yet. The field
                    // holds focus and shows no icon until it is completed or emptied.
                    incompleteEditText = arrivalTimeTime;
                    clearSuccessAndError(arrivalTimeTick);

                }
            }

        };
        arrivalTimeTime.addTextChangedListener(arrivalTimeTextWatcher);
        // Shares the fragment-wide focus handler that enforces the incompleteEditText lock.
        arrivalTimeTime.setOnFocusChangeListener(this);

        // Enter moves to the next field in the fixed cycle, unless a field is incomplete.
        arrivalTimeTime.setOnKeyListener((view1, i, keyEvent) -> {
            return onKeyPressedForTime(i, keyEvent, arrivalTimeTime);
        });

        departureTimeTick = view.findViewById(R.id.departureTimeTick);
        departureTimeTitle = view.findViewById(R.id.departureTimeTitle);
        departureTimeTime = view.findViewById(R.id.departureTimeTime);
        departureTimeView = view.findViewById(R.id.departureTimeView);
        departureTimeView.setOnClickListener(view1 -> {
            focusEditText(departureTimeTime);
        });
        departureTimeTime.setOnFocusChangeListener(this);
        // Same three outcomes as the arrival watcher. Departure is the other end of the
        // advice-and-assistance span, so a rejected value shows the warning icon and locks focus.
        departureTimeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                stringBeforeChange = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formatTimeInput(departureTimeTime, departureTimeTextWatcher);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "departureTimeTime afterTextChanged");
                if (CrimeTimeUtil.validateTimeInput(departureTimeTime.getText().toString())) {
                    departureTimeStr = departureTimeTime.getText().toString();
                    if (calculateRate()) {
                        setSuccess(departureTimeTick);
                        incompleteEditText = null;
                        crimeModel.setDepartureTime(CrimeTimeUtil.stringToDate(departureTimeStr));
                    } else {
                        setError(departureTimeTick);
                        incompleteEditText = departureTimeTime;

                    }
                } else if(departureTimeTime.getText().toString().equals("")){
                    departureTimeStr = "00:00";
                    crimeModel.setDepartureTime(null);
                    calculateRate();
                    incompleteEditText = null;
                    clearSuccessAndError(departureTimeTick);
                }else{
                    incompleteEditText = departureTimeTime;
                    clearSuccessAndError(departureTimeTick);
                }
            }
        };
        departureTimeTime.addTextChangedListener(departureTimeTextWatcher);
        departureTimeTime.setOnKeyListener((view1, i, keyEvent) -> {
            return onKeyPressedForTime(i, keyEvent, departureTimeTime);
        });

        travelToTick = view.findViewById(R.id.travelToTick);
        travelToTitle = view.findViewById(R.id.travelToTitle);
        travelToTime = view.findViewById(R.id.travelToTime);
        travelToRateLabel = view.findViewById(R.id.travelToRateLabel);
        travelToRateAmount = view.findViewById(R.id.travelToRateAmount);
        travelToValueAmount = view.findViewById(R.id.travelToValueAmount);
        travelToView = view.findViewById(R.id.travelToView);
        travelToView.setOnClickListener(view1 -> {
            focusEditText(travelToTime);
        });
        travelToTime.setOnFocusChangeListener(this);
        // Travel times are not inputs to the duration check at the start of calculateRate, so a
        // complete travel time is always shown with the success tick whatever the calculation
        // returns. The model's travel-to value is set here and again by calculateRate.
        travelToTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                stringBeforeChange = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formatTimeInput(travelToTime, travelToTextWatcher);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "travelToTime afterTextChanged");
                if (CrimeTimeUtil.validateTimeInput(travelToTime.getText().toString())) {
                    travelToTimeStr = travelToTime.getText().toString();

                    calculateRate();
                    setSuccess(travelToTick);
                    incompleteEditText = null;
                    crimeModel.setTravelTo(CrimeTimeUtil.stringToDate(travelToTimeStr));
                } else if(travelToTime.getText().toString().equals("")){
                    travelToTimeStr ="00:00";
                    crimeModel.setTravelTo(null);
                    calculateRate();
                    clearSuccessAndError(travelToTick);
                    incompleteEditText = null;
                }else{
                    incompleteEditText = travelToTime;
                    clearSuccessAndError(travelToTick);
                }
            }
        };
        travelToTime.addTextChangedListener(travelToTextWatcher);
        travelToTime.setOnKeyListener((view1, i, keyEvent) -> {
            return onKeyPressedForTime(i, keyEvent, travelToTime);
        });

        travelFromTick = view.findViewById(R.id.travelFromTick);
        travelFromTitle = view.findViewById(R.id.travelFromTitle);
        travelFromTime = view.findViewById(R.id.travelFromTime);
        travelFromRateLabel = view.findViewById(R.id.travelFromRateLabel);
        travelFromRateAmount = view.findViewById(R.id.travelFromRateAmount);
        travelFromValueAmount = view.findViewById(R.id.travelFromValueAmount);
        travelFromView = view.findViewById(R.id.travelFromView);
        travelFromView.setOnClickListener(view1 -> {
            focusEditText(travelFromTime);
        });
        travelFromTime.setOnFocusChangeListener(this);
        // Mirrors the travel-to watcher for the return journey: ticks every complete time, resets
        // to "00:00" when emptied and locks focus only on partial input.
        travelFromTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                stringBeforeChange = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formatTimeInput(travelFromTime, travelFromTextWatcher);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "travelFromTime afterTextChanged");
                if (CrimeTimeUtil.validateTimeInput(travelFromTime.getText().toString())) {
                    travelFromTimeStr = travelFromTime.getText().toString();
                    calculateRate();
                    setSuccess(travelFromTick);
                    incompleteEditText = null;
                    crimeModel.setTravelFrom(CrimeTimeUtil.stringToDate(travelFromTimeStr));
                } else if(travelFromTime.getText().toString().equals("")){
                    travelFromTimeStr ="00:00";
                    crimeModel.setTravelFrom(null);
                    calculateRate();
                    clearSuccessAndError(travelFromTick);
                    incompleteEditText = null;
                }else{
                    incompleteEditText = travelFromTime;
                    clearSuccessAndError(travelFromTick);
                }
            }
        };
        travelFromTime.addTextChangedListener(travelFromTextWatcher);
        travelFromTime.setOnKeyListener((view1, i, keyEvent) -> {
            return onKeyPressedForTime(i, keyEvent, travelFromTime);
        });

        waitingTick = view.findViewById(R.id.waitingTick);
        waitingTitle = view.findViewById(R.id.waitingTitle);
        waitingTime = view.findViewById(R.id.waitingTime);
        waitingRateLabel = view.findViewById(R.id.waitingRateLabel);
        waitingRateAmount = view.findViewById(R.id.waitingRateAmount);
        waitingValueAmount = view.findViewById(R.id.waitingValueAmount);
        waitingView = view.findViewById(R.id.waitingView);
        waitingView.setOnClickListener(view1 -> {
            focusEditText(waitingTime);
        });
        waitingTime.setOnFocusChangeListener(this);
        // Waiting time feeds the duration check. Here a rejected value is not left on screen: the
        // field is reset to "00:00" and the rows are recalculated.
        waitingTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                stringBeforeChange = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formatTimeInput(waitingTime, waitingTextWatcher);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "waitingTime afterTextChanged");
                if (CrimeTimeUtil.validateTimeInput(waitingTime.getText().toString())) {
                    waitingTimeStr = waitingTime.getText().toString();
                    if (calculateRate()) {
                        setSuccess(waitingTick);
                        crimeModel.setWaiting(CrimeTimeUtil.stringToDate(waitingTimeStr));
                    } else {
                        // The warning icon stays up while the text is replaced. The watcher
                        // removes itself before setText so the reset does not re-enter this
                        // method, then re-adds itself and recalculates with zero waiting so the
                        // rows match the field.
                        setError(waitingTick);
                        waitingTimeStr ="00:00";
                        waitingTime.removeTextChangedListener(this);
                        waitingTime.setText(waitingTimeStr);
                        waitingTime.setSelection(waitingTime.getText().length());
                        waitingTime.addTextChangedListener(this);
                        calculateRate();
                    }
                    // Cleared on both accepted and reset outcomes, so a complete waiting entry
                    // never holds the focus lock.
                    incompleteEditText = null;
                } else if(waitingTime.getText().toString().equals("")){
                    waitingTimeStr ="00:00";
                    crimeModel.setWaiting(null);
                    calculateRate();
                    clearSuccessAndError(waitingTick);
                    incompleteEditText = null;
                }else{
                    incompleteEditText = waitingTime;
                    clearSuccessAndError(waitingTick);
                }
            }
        };
        waitingTime.addTextChangedListener(waitingTextWatcher);
        waitingTime.setOnKeyListener((view1, i, keyEvent) -> {
            return onKeyPressedForTime(i, keyEvent, waitingTime);
        });

        // The advice-and-assistance row has no input or listener. calculateRate fills its time,
        // rate and value from the arrival, departure and waiting times.
        adviceAssistTick = view.findViewById(R.id.adviceAssistTick);
        adviceAssistTitle = view.findViewById(R.id.adviceAssistTitle);
        adviceAssistTime = view.findViewById(R.id.adviceAssistTime);
        adviceAssistRateLabel = view.findViewById(R.id.adviceAssistRateLabel);
        adviceAssistRateAmount = view.findViewById(R.id.adviceAssistRateAmount);
        adviceAssistValueAmount = view.findViewById(R.id.adviceAssistValueAmount);
        adviceAssistView = view.findViewById(R.id.adviceAssistView);

        mileageTick = view.findViewById(R.id.mileageTick);
        mileageTitle = view.findViewById(R.id.mileageTitle);
        mileageTime = view.findViewById(R.id.mileageTime);
        mileageRateLabel = view.findViewById(R.id.mileageRateLabel);
        mileageRateAmount = view.findViewById(R.id.mileageRateAmount);
        mileageValueAmount = view.findViewById(R.id.mileageValueAmount);
        mileageView = view.findViewById(R.id.mileageView);
        mileageView.setOnClickListener(view1 -> {
            focusEditText(mileageTime);
        });
        // The mileage input gets its own click handler as well as the row's, so tapping it also
        // opens the keyboard and places the cursor at the end.
        mileageTime.setOnClickListener(view1 -> {
            focusEditText(mileageTime);
        });

        mileageTime.setOnFocusChangeListener(this);
        // Mileage is plain whole-mile text, so it needs no formatting hooks. Only afterTextChanged
        // acts.
        mileageTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "mileageTime afterTextChanged");
                if (!mileageTime.getText().toString().equals("")) {

                    // calculateMileage parses the text as an integer and catches its own
                    // exceptions. The tick is shown for any non-empty text, even text that did not
                    // parse.
                    calculateMileage();
                    setSuccess(mileageTick);
                } else {
                    // Emptying the field zeroes the displayed value and the model mileage before
                    // recomputing the total, which reads that displayed value.
                    mileageValueAmount.setText("0.00");
                    crimeModel.setMileage(0);
                    calculateTotal();
                    clearSuccessAndError(mileageTick);
                }
            }
        };

        mileageTime.addTextChangedListener(mileageTextWatcher);

        vatFareTick = view.findViewById(R.id.vatFareTick);
        vatFareTitle = view.findViewById(R.id.vatFareTitle);
        vatFareTime = view.findViewById(R.id.vatFareTime);
        vatFareView = view.findViewById(R.id.vatFareView);
        vatFareView.setOnClickListener(view1 -> {
            focusEditText(vatFareTime);
        });
        vatFareTime.setOnFocusChangeListener(this);
        // The VAT fare, non-VAT fare and parking watchers share one shape. Non-empty text is
        // stored through parseAmount, so partial input like "." counts as 0, and the tick is
        // shown. Empty text stores 0 and hides the icon. Both paths recompute the total.
        vatFareTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "vatFareTime afterTextChanged");
                if (!vatFareTime.getText().toString().equals("")) {
                    // An empty field counts as 0 in the model. Either way, the total is
                    // recomputed from the field texts.
                    crimeModel.setVatableFare(parseAmount(vatFareTime.getText().toString()));
                    calculateTotal();
                    setSuccess(vatFareTick);
                } else {
                    crimeModel.setVatableFare(0);
                    calculateTotal();
                    clearSuccessAndError(vatFareTick);
                }
            }

        };

        vatFareTime.addTextChangedListener(vatFareTextWatcher);

        nonVatFareTick = view.findViewById(R.id.nonVatFareTick);
        nonVatFareTitle = view.findViewById(R.id.nonVatFareTitle);
        nonVatFareTime = view.findViewById(R.id.nonVatFareTime);
        nonVatFareView = view.findViewById(R.id.nonVatFareView);
        nonVatFareView.setOnClickListener(view1 -> {
            focusEditText(nonVatFareTime);
        });
        nonVatFareTime.setOnFocusChangeListener(this);
        // Same behaviour as the VAT fare watcher, writing to the model's non-VAT fare.
        nonVatFareTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "nonVatFareTime afterTextChanged");
                if (!nonVatFareTime.getText().toString().equals("")) {
                    crimeModel.setNonVatableFare(parseAmount(nonVatFareTime.getText().toString()));
                    calculateTotal();
                    setSuccess(nonVatFareTick);
                } else {
                    crimeModel.setNonVatableFare(0);
                    calculateTotal();
                    clearSuccessAndError(nonVatFareTick);
                }
            }

        };

        nonVatFareTime.addTextChangedListener(nonVatFareTextWatcher);

        parkingTick = view.findViewById(R.id.parkingTick);
        parkingTitle = view.findViewById(R.id.parkingTitle);
        parkingTime = view.findViewById(R.id.parkingTime);
        parkingView = view.findViewById(R.id.parkingView);
        parkingView.setOnClickListener(view1 -> {
            focusEditText(parkingTime);
        });
        parkingTime.setOnFocusChangeListener(this);
        // Same behaviour as the VAT fare watcher, writing to the model's parking amount.
        parkingTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "parkingTime afterTextChanged");
                if (!parkingTime.getText().toString().equals("")) {
                    crimeModel.setParking(parseAmount(parkingTime.getText().toString()));
                    calculateTotal();
                    setSuccess(parkingTick);
                } else {
                    crimeModel.setParking(0);
                    calculateTotal();
                    clearSuccessAndError(parkingTick);
                }
            }

        };

        parkingTime.addTextChangedListener(parkingTextWatcher);

        // Assigned here though declared further down. Neither text view is changed elsewhere in
        // this class.
        draftText = view.findViewById(R.id.draftText);
        CoordinatorLayout draftView = view.findViewById(R.id.draftView);
        // Draft skips every completeness check: the job is marked pending and saved, and save then
        // just finishes the activity.
        draftView.setOnClickListener(view1 -> {
            crimeModel.setType(CrimeTimeEnum.JobStatus.PENDING.getValue());
            save();
        });

        saveText = view.findViewById(R.id.saveText);
        CoordinatorLayout saveView = view.findViewById(R.id.saveView);
        // Send goes through sendJob, which may first ask for a note or list missing details before
        // anything is saved.
        saveView.setOnClickListener(view1 -> {
            sendJob();
        });

        ImageButton crimeRateRefresh = (ImageButton) view.findViewById(R.id.crime_rate_refresh);
        // Forces a fresh rate download. The result comes back through the three rate-sync event
        // handlers below.
        crimeRateRefresh.setOnClickListener(view1 -> {
            crimeRateSync();
        });
        return view;
    }

    /**
     * Shows a blocking progress dialog, then starts a download of the crime rates from the user's
     * web API base URL. The dialog stays until RateSyncSuccessEvent, RateSyncFailedEvent,
     * RateUpToDateEvent or onPause dismisses it.
     */
    private void crimeRateSync() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(R.string.sync_crime_rates));
        progressDialog.show();

        Context context = requireActivity().getApplicationContext();
        User user = UserInfoManager.getInstance(context).getUser();
        // A static flag on the download manager, set before the download starts so that it
        // downloads the rates.
        CrimeRateDownloadManager.forceDownload = true;
        CrimeRateDownloadManager crimeRateDownloadManager = new CrimeRateDownloadManager(getActivity().getApplicationContext());
        crimeRateDownloadManager.execute(user.getWebAPIBaseURL() + WebAPIConstants.DOWNLOAD_CRIME_RATES_URL);
    }

    /**
     * Runs on the UI thread whichever thread posts the event, because it touches the dialog, the
     * fragment manager and a toast.
     */
    @Subscribe
    public void RateSyncSuccessEvent(CrimeRateDownloadManager.RateSyncSuccessEvent event) {
        requireActivity().runOnUiThread(() -> {
            Log.d(TAG, "RateSyncSuccessEvent");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            final Fragment thisFragment = currentFragment;

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Detaching and re-attaching rebuilds the fragment's view: onCreateView runs again, so
            // getRates reloads the newly downloaded rates, and onResume refills the fields from
            // the model and recalculates them.
            fragmentTransaction.detach(thisFragment);
            fragmentTransaction.attach(thisFragment);
            fragmentTransaction.commit();

            Toast.makeText(getContext(), requireContext().getString(R.string.sync_success), Toast.LENGTH_LONG).show();

        });

    }

    /**
     * Failure only closes the dialog and reports it. The rates already loaded stay in use.
     */
    @Subscribe
    public void RateSyncFailedEvent(CrimeRateDownloadManager.RateSyncFailedEvent event) {
        requireActivity().runOnUiThread(() -> {
            Log.d(TAG, "RateSyncFailedEvent");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), requireContext().getString(R.string.sync_fail), Toast.LENGTH_LONG).show();
        });
    }

    /**
     * No new rates, so nothing is rebuilt. The dialog closes and a toast tells the user the rates
     * are already current.
     */
    @Subscribe
    public void RateUpToDateEvent(CrimeRateDownloadManager.RateUpToDateEvent event) {
        requireActivity().runOnUiThread(() -> {
            Log.d(TAG, "RateUpToDateEvent");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), requireContext().getString(R.string.rate_upto_date), Toast.LENGTH_LONG).show();
        });
    }

    /**
     * When a field gains focus while another field is marked incomplete, focus is sent back to the
     * incomplete one and the tapped field's cursor is hidden. This makes a half-typed time the
     * only editable field until it is completed or cleared.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast relies on the listener being registered only on EditText fields in
        // onCreateView.
        EditText editText = (EditText) v;
        Log.d(TAG, "Input: " + editText.getText().toString());
        Log.d(TAG, "Has Focus: " + hasFocus);

        if (hasFocus) {
            if (incompleteEditText != null && editText != incompleteEditText) {
                Log.d(TAG, "Has Focus: ");
                incompleteEditText.requestFocus();
                editText.clearFocus();
                editText.setCursorVisible(false);
            } else {
                editText.setCursorVisible(true);
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration here and unregistration in onPause mean rate-sync and upload events are
        // handled only while the fragment is resumed.
        EventBus.getDefault().register(this);
        if (crimeModel != null) {
            // Each time field is refilled from the model, but a stored "00:00" is treated as unset
            // and leaves the field empty. That is why a cleared field, which calculateRate stores
            // as parsed "00:00", comes back blank.
            if (crimeModel.getArrivalTime() != null) {
                if (!CrimeTimeUtil.getTimeFormatString(crimeModel.getArrivalTime()).equals("00:00")) {
                    arrivalTimeStr = CrimeTimeUtil.getTimeFormatString(crimeModel.getArrivalTime());
                    // The watcher is detached while the stored time is written, so restoring a
                    // field neither reformats it nor recalculates. One recalculation runs after
                    // all fields are restored.
                    arrivalTimeTime.removeTextChangedListener(arrivalTimeTextWatcher);
                    arrivalTimeTime.setText(arrivalTimeStr);
                    arrivalTimeTime.setSelection(arrivalTimeTime.getText().length());
                    arrivalTimeTime.addTextChangedListener(arrivalTimeTextWatcher);
                    setSuccess(arrivalTimeTick);
                }
            }
            if (crimeModel.getDepartureTime() != null) {
                if (!CrimeTimeUtil.getTimeFormatString(crimeModel.getDepartureTime()).equals("00:00")) {
                    departureTimeStr = CrimeTimeUtil.getTimeFormatString(crimeModel.getDepartureTime());
                    departureTimeTime.removeTextChangedListener(departureTimeTextWatcher);
                    departureTimeTime.setText(departureTimeStr);
                    departureTimeTime.setSelection(departureTimeTime.getText().length());
                    departureTimeTime.addTextChangedListener(departureTimeTextWatcher);
                    setSuccess(departureTimeTick);
                }
            }
            if (crimeModel.getTravelTo() != null) {
                if (!CrimeTimeUtil.getTimeFormatString(crimeModel.getTravelTo()).equals("00:00")) {
                    travelToTimeStr = CrimeTimeUtil.getTimeFormatString(crimeModel.getTravelTo());
                    travelToTime.removeTextChangedListener(travelToTextWatcher);
                    travelToTime.setText(travelToTimeStr);
                    travelToTime.setSelection(travelToTime.getText().length());
                    travelToTime.addTextChangedListener(travelToTextWatcher);
                    setSuccess(travelToTick);
                }
            }
            if (crimeModel.getTravelFrom() != null) {
                if (!CrimeTimeUtil.getTimeFormatString(crimeModel.getTravelFrom()).equals("00:00")) {
                    travelFromTimeStr = CrimeTimeUtil.getTimeFormatString(crimeModel.getTravelFrom());
                    travelFromTime.removeTextChangedListener(travelFromTextWatcher);
                    travelFromTime.setText(travelFromTimeStr);
                    travelFromTime.setSelection(travelFromTime.getText().length());
                    travelFromTime.addTextChangedListener(travelFromTextWatcher);
                    setSuccess(travelFromTick);
                }
            }
            if (crimeModel.getWaiting() != null) {
                if (!CrimeTimeUtil.getTimeFormatString(crimeModel.getWaiting()).equals("00:00")) {
                    waitingTimeStr = CrimeTimeUtil.getTimeFormatString(crimeModel.getWaiting());
                    waitingTime.removeTextChangedListener(waitingTextWatcher);
                    waitingTime.setText(waitingTimeStr);
                    waitingTime.setSelection(waitingTime.getText().length());
                    waitingTime.addTextChangedListener(waitingTextWatcher);
                    setSuccess(waitingTick);
                }
            }
            // Zero mileage or amounts leave their fields empty. Mileage is written as a plain
            // integer, and the fares and parking with two decimals in the default locale, for
            // example 3.2 shows as "3.20".
            if (crimeModel.getMileage() != 0) {
                mileageTime.removeTextChangedListener(mileageTextWatcher);
                mileageTime.setText(String.format(Locale.getDefault(), "%1$d", crimeModel.getMileage()));
                mileageTime.addTextChangedListener(mileageTextWatcher);
                setSuccess(mileageTick);
            }
            if (crimeModel.getVatableFare() != 0) {
                vatFareTime.removeTextChangedListener(vatFareTextWatcher);
                vatFareTime.setText(String.format(Locale.getDefault(), "%.2f", crimeModel.getVatableFare()));
                vatFareTime.addTextChangedListener(vatFareTextWatcher);
                setSuccess(vatFareTick);
            }
            if (crimeModel.getNonVatableFare() != 0) {
                nonVatFareTime.removeTextChangedListener(nonVatFareTextWatcher);
                nonVatFareTime.setText(String.format(Locale.getDefault(), "%.2f", crimeModel.getNonVatableFare()));
                nonVatFareTime.addTextChangedListener(nonVatFareTextWatcher);
                setSuccess(nonVatFareTick);
            }
            if (crimeModel.getParking() != 0) {
                parkingTime.removeTextChangedListener(parkingTextWatcher);
                parkingTime.setText(String.format(Locale.getDefault(), "%.2f", crimeModel.getParking()));
                parkingTime.addTextChangedListener(parkingTextWatcher);
                setSuccess(parkingTick);
            }
        }
        // calculateRate runs first because it copies the per-mile rate into the model, and
        // calculateMileage reads that rate to value the restored miles.
        calculateRate();
        calculateMileage();
    }

    /**
     * Dismissing the dialog here keeps it from outliving the screen, and unregistering stops
     * events from reaching a paused fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * The success tick, the warning icon and the hidden state share one ImageView per row.
     * setSuccess and setError swap its background and make it visible.
     */
    public void setSuccess(ImageView imageView) {
        imageView.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.light_tick_green));
        imageView.setVisibility(View.VISIBLE);

    }


    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift as icons
     * come and go.
     */
    public void clearSuccessAndError(ImageView imageView) {
        imageView.setVisibility(View.INVISIBLE);
    }

    public void setError(ImageView imageView) {
        imageView.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.warning_icon));
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses the mileage popup if one is showing, focuses the field and asks for the soft
     * keyboard.
     */
    private void focusEditText(EditText editText) {
        if (mileagePopupWindow != null) {
            mileagePopupWindow.dismiss();
        }
        editText.setTextIsSelectable(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        // Posted so the caret move runs after the focus change and selectable-text setup have been
        // processed, leaving the cursor after the last character, for example at 5 in "14:30".
        editText.post(() -> editText.setSelection(editText.getText().toString().length()));

    }

    /**
     * Stores the job locally first, whatever its type, so a job is kept even if the upload never
     * starts.
     */
    private void save() {
        Log.d(TAG, "Save Clicked");
        CrimeTimeDataManager.getInstance(getContext()).saveCrimeTimeJob(crimeModel);
        Log.d(TAG, "Save Clicked Finished");

        // Only a job marked SEND goes further: it logs a telemetry event carrying the total, shows
        // the sending dialog and uploads if the network is reachable. A pending draft just closes
        // the screen.
        if (crimeModel.getType() == CrimeTimeEnum.JobStatus.SEND.getValue()) {
            Map data = new HashMap<String, String>();
            data.put(TelemetryConstants.TOTAL, "" + crimeModel.getTotal());
            AppCenterHelper.getInstance(requireContext()).TrackNormalEvent(TelemetryConstants.CRIME, TelemetryConstants.SEND_CLICKED, data);

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.record_sending));
            progressDialog.show();
            boolean isReachable = Reachability.isReachable(requireContext().getApplicationContext());
            if (isReachable) {
                CrimeJobUploadManager crimeJobUploadManager = CrimeJobUploadManager.getInstance(requireContext());
                // The activity is finished right after the upload starts; it does not wait for the
                // upload events.
                crimeJobUploadManager.uploadThisJob(crimeModel);
                requireActivity().finish();
            } else {
                // Offline, the job is already saved locally. The alert explains this and finishes
                // the activity once the user confirms.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(requireContext().getString(R.string.network_error));
                builder.setMessage(requireContext().getString(R.string.save_message));
                builder.setCancelable(false);
                builder.setPositiveButton(requireContext().getString(R.string.ok), (di, i)->{
                    requireActivity().finish();
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The button can only be recoloured after show, because the dialog's buttons exist
                // only once it has been shown.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);

            }
        } else {
            // Drafts close the screen straight after saving.
            requireActivity().finish();
        }

    }

    /**
     * Sending requires a nonzero total. Then, if the model has a matter but no note title, the
     * diary-note screen opens first. Otherwise a list of missing details is built, and the user
     * can send anyway, save a draft or cancel. Without missing details the job is sent directly.
     */
    private void sendJob() {

        if (crimeModel.getTotal() != 0) {

            boolean isIncomplete = false;

            // A job with a matter but no note title asks for the note first
            if ((crimeModel.getNoteTitle() != null && !crimeModel.getNoteTitle().equals("")) || crimeModel.getMatter() == null) {

                // Starts from a header string, and each check below appends one line for one
                // missing item.
                String alertText = requireContext().getString(R.string.crime_job_send_missing_alert);

                // Without a matter only the missing matter is reported. The police station and
                // next appearance date are checked only when a matter is present.
                if (crimeModel.getMatter() == null) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_matter);
                    isIncomplete = true;
                } else {
                    if (crimeModel.getPoliceStationId() == null || crimeModel.getPoliceStationId().equals("")) {
                        alertText += requireContext().getString(R.string.crime_job_send_missing_police_station);
                        isIncomplete = true;
                    }
                    if (crimeModel.getNextAppearanceDate() == null) {
                        alertText += requireContext().getString(R.string.crime_job_send_missing_next_appearance_date);
                        isIncomplete = true;
                    }
                }
                // Time fields are checked by their visible text, not the model, because the model
                // can hold a parsed "00:00" for a field the user left empty.
                if (arrivalTimeTime.getText().toString().equals("")) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_arrival_time);
                    isIncomplete = true;
                }
                if (departureTimeTime.getText().toString().equals("")) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_departure_time);
                    isIncomplete = true;
                }
                if (travelToTime.getText().toString().equals("")) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_travel_to);
                    isIncomplete = true;
                }
                if (travelFromTime.getText().toString().equals("")) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_travel_from);
                    isIncomplete = true;
                }
                if (waitingTime.getText().toString().equals("")) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_waiting);
                    isIncomplete = true;
                }
                // Amounts are checked in the model, where an empty field was stored as 0. For
                // example, with no mileage and no parking, two lines are appended and the alert is
                // shown.
                if (crimeModel.getMileage() == 0) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_mileage);
                    isIncomplete = true;
                }

                if (crimeModel.getVatableFare() == 0) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_vatable_fares);
                    isIncomplete = true;
                }
                if (crimeModel.getNonVatableFare() == 0) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_non_vat_fares);
                    isIncomplete = true;
                }
                if (crimeModel.getParking() == 0) {
                    alertText += requireContext().getString(R.string.crime_job_send_missing_parking);
                    isIncomplete = true;
                }
                alertText += "\n";

                // The alert lists what is missing but does not block sending. Send marks the job
                // SEND, Draft marks it PENDING, and both call save. Cancel leaves the job unsaved
                // and the screen open.
                if (isIncomplete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle(requireContext().getString(R.string.label_send));
                    builder.setMessage(alertText);
                    builder.setCancelable(false);

                    builder.setPositiveButton(requireContext().getString(R.string.label_send), (di, i) -> {
                        crimeModel.setType(CrimeTimeEnum.JobStatus.SEND.getValue());
                        save();
                    });

                    builder.setNegativeButton(requireContext().getString(R.string.label_draft), (dialogInterface, i) -> {
                        crimeModel.setType(CrimeTimeEnum.JobStatus.PENDING.getValue());
                        save();
                    });

                    builder.setNeutralButton(requireContext().getString(R.string.label_cancel), (dialogInterface, i) -> {
                        //nothing
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
                } else {
                    // Nothing is missing, so the job is marked SEND and saved, which starts the
                    // upload.
                    crimeModel.setType(CrimeTimeEnum.JobStatus.SEND.getValue());
                    save();
                }

            } else {
                // Reached only when a matter is present and the note title is empty. The note
                // screen's result re-enters sendJob through onActivityResult.
                createNote();
            }
        } else {
            // A zero total, for example when no time or expense has been entered yet, blocks
            // sending entirely with a toast.
            Toast.makeText(getContext(), requireContext().getString(R.string.crime_cant_send_without_time), Toast.LENGTH_LONG).show();
        }

    }

    TextView draftText;
    TextView saveText;

    /**
     * Opens the diary-note screen prefilled with the model's current title and description.
     * Without a matter nothing happens.
     */
    private void createNote() {
        if (crimeModel.getMatter() != null) {
            Intent intent = new Intent(getContext(), AddDiaryNoteActivity.class);
            intent.putExtra(Constants.NOTE_TITLE, crimeModel.getNoteTitle());
            intent.putExtra(Constants.NOTE_DESCRIPTION, crimeModel.getNoteDescription());
            startActivityForResult(intent, ADD_DIARY_NOTE_REQUEST_CODE);
        }
    }

    /**
     * Results are used only when the result is RESULT_OK and carries data. A cancelled note screen
     * leaves the job unsent on this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isOk = resultCode == Activity.RESULT_OK;
        if (isOk) {
            if (data != null) {
                // A non-empty big note becomes the note title, and sending is retried.
                if (requestCode == ADD_NOTE_REQUEST_CODE) {
                    String noteText = data.getStringExtra(Constants.BIG_NOTE);
                    if (noteText != null && !noteText.equals("")) {
                        crimeModel.setNoteTitle(noteText);
                        sendJob();
                    }
                } else if (requestCode == ADD_DIARY_NOTE_REQUEST_CODE) {
                    // The description is stored even when the title comes back empty. Only a
                    // non-empty title retries sendJob, which then passes the note check and goes
                    // on to the missing-details checks.
                    String noteTitle = data.getStringExtra(Constants.NOTE_TITLE);
                    String noteDesc = data.getStringExtra(Constants.NOTE_DESCRIPTION);
                    Log.d(TAG, "noteTitle: " + noteTitle
                            + "   noteDesc: " + noteDesc);

                    crimeModel.setNoteDescription(noteDesc);
                    if (noteTitle != null && !noteTitle.equals("")) {
                        crimeModel.setNoteTitle(noteTitle);
                        sendJob();
                    }
                }
            }
        }
    }


    /**
     * Recomputes the advice-and-assistance duration and the travel-to, travel-from, waiting and
     * advice-and-assistance rows from the five working time strings. It writes each row's rate
     * label, value, time and social and unsocial rates into the model, then refreshes the total.
     * It returns false, changing nothing, when no valid duration can be formed.
     */
    private boolean calculateRate() {
        // Only arrival, departure and waiting feed this duration. The travel strings matter only
        // in the row totals below.
        TimeDTO adviceAssistTimeObject = investigation.calculateAdviAssiHrsMin(arrivalTimeStr, departureTimeStr, waitingTimeStr);


        Log.d(TAG, "adviceAssistTimeObject ERROR CODE " + adviceAssistTimeObject.getErrorCode());

        // An error code of -1 is the only rejection. Any other code proceeds with the hours and
        // minutes the object returns.
        if (adviceAssistTimeObject.getErrorCode() != -1) {
            Log.d(TAG, "Advice Assist: " + adviceAssistTime.toString());
            String adviceAssist = "";

            // Pads hours and minutes to two digits, for example 1 h 5 min becomes "01:05" and 12 h
            // 30 min becomes "12:30". The model later parses this text back into the
            // advice-and-assistance time.
            if (adviceAssistTimeObject.getHrs() < 10) {
                adviceAssist = "0";
            }
            adviceAssist += adviceAssistTimeObject.getHrs() + ":";
            if (adviceAssistTimeObject.getMin() < 10) {
                adviceAssist += "0";
            }
            adviceAssist += adviceAssistTimeObject.getMin();
            adviceAssistTime.setText(adviceAssist);


            // Requires getRates to have set solicitorType. A duty solicitor is passed both as the
            // type string and as this flag.
            boolean isDutySolicitor = solicitorType.equals("D");

            PoliceStationTotals totals;
            // The four rows make the same call with the same arguments except the first string, so
            // every row is priced from the same times, rates, solicitor type and weekend flag. The
            // result of this call fills the travel-to row.
            totals = investigation.getPoliceStationSocUnSocTotals("CR09",
                    rates, solicitorType, isDutySolicitor, crimeModel.isWeekendWork(), arrivalTimeStr,departureTimeStr,waitingTimeStr,travelToTimeStr,travelFromTimeStr);

            String totalRate;

            // If time falls in both the social and the unsocial band, the label shows the
            // split-rate text instead of a number. Otherwise it shows the rate of the band that
            // has minutes, or the social rate when neither has any. The model stores that same
            // label string.
            if (totals.getSocMin() > 0 && totals.getUnSocMin() > 0) {
                totalRate = getString(R.string.split_rate);
            } else if (totals.getSocMin() > 0) {
                totalRate = String.format(Locale.getDefault(), "%.2f", CrimeTimeUtil.roundToTwoDecimals(totals.getSocRate()));
            } else if (totals.getUnSocMin() > 0) {
                totalRate = String.format(Locale.getDefault(), "%.2f", CrimeTimeUtil.roundToTwoDecimals(totals.getUnSocRate()));
            } else {
                totalRate = String.format(Locale.getDefault(), "%.2f", CrimeTimeUtil.roundToTwoDecimals(totals.getSocRate()));
            }
            travelToRateAmount.setText(totalRate);
            crimeModel.setTravelToRate(totalRate);
            // The row value is the two band values added and rounded, for example 10.00 social
            // plus 5.50 unsocial is shown as "15.50".
            double totalValue = CrimeTimeUtil.roundToTwoDecimals(totals.getSocVal() + totals.getUnSocVal());
            travelToValueAmount.setText(String.format(Locale.getDefault(), "%.2f", totalValue));
            // Writes the travel time back to the model from the working string, so an empty field
            // is stored as the parsed "00:00".
            crimeModel.setTravelTo(CrimeTimeUtil.stringToDate(travelToTimeStr));
            crimeModel.setTravelToVal(totalValue);
            crimeModel.crimeSocialUnSocialRatesModel.setTravelToSocialRate(CrimeTimeUtil.roundToTwoDecimals(totals.getSocRate()));
            crimeModel.crimeSocialUnSocialRatesModel.setTravelToUnSocialRate(CrimeTimeUtil.roundToTwoDecimals(totals.getUnSocRate()));
            Log.d(TAG, "Travel to totals: " + totals);



            // Second call, same logic, whose result fills the travel-from row.
            totals = investigation.getPoliceStationSocUnSocTotals("CR08",
                    rates, solicitorType, isDutySolicitor, crimeModel.isWeekendWork(), arrivalTimeStr,departureTimeStr,waitingTimeStr,travelToTimeStr,travelFromTimeStr);


            if (totals.getSocMin() > 0 && totals.getUnSocMin() > 0) {
                totalRate = getString(R.string.split_rate);
            } else if (totals.getSocMin() > 0) {
                totalRate = String.format(Locale.getDefault(), "%.2f", CrimeTimeUtil.roundToTwoDecimals(totals.getSocRate()));
            } else if (totals.getUnSocMin() > 0) {
                totalRate = String.format(Locale.getDefault(), "%.2f", CrimeTimeUtil.roundToTwoDecimals(totals.getUnSocRate()));
            } else {
                totalRate = String.format(Locale.getDefault(), "%.2f", CrimeTimeUtil.roundToTwoDecimals(totals.getSocRate()));
            }
            travelFromRateAmount.setText(totalRate);
            crimeModel.setTravelFromRate(totalRate);

            totalValue = CrimeTimeUtil.roundToTwoDecimals(totals.getSocVal() + totals.getUnSocVal());
            travelFromValueAmount.setText(String.format(Locale.getDefault(), "%.2f", totalValue));

            crimeModel.setTravelFrom(CrimeTimeUtil.stringToDate(travelFromTimeStr));
            crimeModel.setTravelFromVal(totalValue);
            crimeModel.crimeSocialUnSocialRatesModel.setTravelFromSocialRate(CrimeTimeUtil.roundToTwoDecimals(totals.getSocRate()));
            crimeModel.crimeSocialUnSocialRatesModel.setTravelFromUnSocialRate(CrimeTimeUtil.roundToTwoDecimals(totals.getUnSocRate()));
            Log.d(TAG, "Travel from totals: " + totals);


            // Third call, whose result fills the waiting row. Its label formats the raw band
            // rates, without the rounding call the travel rows use, still with two decimals.
            totals = investigation.getPoliceStationSocUnSocTotals("CR12",
                    rates, solicitorType, isDutySolicitor, crimeModel.isWeekendWork(), arrivalTimeStr,departureTimeStr,waitingTimeStr,travelToTimeStr,travelFromTimeStr);

            if (totals.getSocMin() > 0 && totals.getUnSocMin() > 0) {
                totalRate = getString(R.string.split_rate);
            } else if (totals.getSocMin() > 0) {
                totalRate = String.format(Locale.getDefault(), "%.2f", totals.getSocRate());
            } else if (totals.getUnSocMin() > 0) {
                totalRate = String.format(Locale.getDefault(), "%.2f", totals.getUnSocRate());
            } else {
                totalRate = String.format(Locale.getDefault(), "%.2f", totals.getSocRate());
            }

            waitingRateAmount.setText(totalRate);
            crimeModel.setWaitingRate(totalRate);

            totalValue = CrimeTimeUtil.roundToTwoDecimals(totals.getSocVal() + totals.getUnSocVal());
            waitingValueAmount.setText(String.format(Locale.getDefault(), "%.2f", totalValue));

            crimeModel.setWaiting(CrimeTimeUtil.stringToDate(waitingTimeStr));
            crimeModel.setWaitingVal(totalValue);
            crimeModel.crimeSocialUnSocialRatesModel.setWaitSocialRate(CrimeTimeUtil.roundToTwoDecimals(totals.getSocRate()));
            crimeModel.crimeSocialUnSocialRatesModel.setWaitUnSocialRate(CrimeTimeUtil.roundToTwoDecimals(totals.getUnSocRate()));
            Log.d(TAG, "Wait totals: " + totals);

            // Fourth call, whose result fills the advice-and-assistance row, whose time is the
            // duration computed above rather than a typed value.
            totals = investigation.getPoliceStationSocUnSocTotals("CR13",
                    rates, solicitorType, isDutySolicitor, crimeModel.isWeekendWork(), arrivalTimeStr,departureTimeStr,waitingTimeStr,travelToTimeStr,travelFromTimeStr);

            if (totals.getSocMin() > 0 && totals.getUnSocMin() > 0) {
                totalRate = getString(R.string.split_rate);
            } else if (totals.getSocMin() > 0) {
                totalRate = String.format(Locale.getDefault(), "%.2f", totals.getSocRate());
            } else if (totals.getUnSocMin() > 0) {
                totalRate = String.format(Locale.getDefault(), "%.2f", totals.getUnSocRate());
            } else {
                totalRate = String.format(Locale.getDefault(), "%.2f", totals.getSocRate());
            }
            adviceAssistRateAmount.setText(totalRate);
            crimeModel.setAdvAssiRate(totalRate);

            totalValue = CrimeTimeUtil.roundToTwoDecimals(totals.getSocVal() + totals.getUnSocVal());
            adviceAssistValueAmount.setText(String.format(Locale.getDefault(), "%.2f", totalValue));

            crimeModel.setAdvAssi(CrimeTimeUtil.stringToDate(adviceAssistTime.getText().toString()));
            crimeModel.setAdvAssiVal(totalValue);
            crimeModel.crimeSocialUnSocialRatesModel.setAdvAssiSocialRate(CrimeTimeUtil.roundToTwoDecimals(totals.getSocRate()));
            crimeModel.crimeSocialUnSocialRatesModel.setAdvAssiUnSocialRate(CrimeTimeUtil.roundToTwoDecimals(totals.getUnSocRate()));
            Log.d(TAG, "AdviAssiTotals totals: " + totals);

            // Arrival and departure are written back on every successful pass, including "00:00"
            // for an empty field.
            crimeModel.setArrivalTime(CrimeTimeUtil.stringToDate(arrivalTimeStr));
            crimeModel.setDepartureTime(CrimeTimeUtil.stringToDate(departureTimeStr));
            // Copies the per-mile rate into the model, where calculateMileage reads it. Mileage
            // cannot be valued until this method has succeeded at least once.
            crimeModel.setMileageRate(rates.getPerMileRate());

            // The total reads the row values just written to the text views, so it must run after
            // them.
            calculateTotal();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the model's per-mile rate, or a select-rate prompt when it is 0. Then it values the
     * typed whole miles through InvestigationClass, stores them and refreshes the total.
     */
    private void calculateMileage() {

        try {
            if (crimeModel.getMileageRate() == 0) {
                mileageRateAmount.setText(requireContext().getString(R.string.select_rate));
            } else {
                mileageRateAmount.setText(String.format(Locale.getDefault(), "%.2f", crimeModel.getMileageRate()));
            }


            if (!mileageTime.getText().toString().equals("")) {

                // The text is parsed as an integer, so input like "12.5" throws. The catch below
                // swallows it, leaving the previous value and model mileage in place.
                double mileageValue = investigation.getMileageValue(crimeModel.getMileageRate(), Integer.parseInt(mileageTime.getText().toString()));
                Log.d(TAG, "mileageTime.getText().toString(): " + mileageTime.getText().toString() + " Value: " + mileageValue);
                mileageValueAmount.setText(String.format(Locale.getDefault(), "%.2f", mileageValue));

                crimeModel.setMileage(Integer.parseInt(mileageTime.getText().toString()));
                calculateTotal();

            }
        } catch (Exception e) {
            // Any failure here, including parsing, is only printed. The displayed mileage value
            // and the total may then lag behind the field.
            e.printStackTrace();
        }
    }

    /**
     * Adds the five row values read back from their text views, plus the VAT fare, non-VAT fare
     * and parking read from their inputs. It shows the sum with two decimals and stores it as the
     * model's total, which sendJob and save rely on.
     */
    private void calculateTotal() {

        try {
            double totalVal = 0.0;
            // The row values were written with Locale.getDefault(), so they are read back with the
            // same locale's NumberFormat. In a comma locale, "15,50" reads as 15.5.
            double travelTo = parseDisplayedValue(travelToValueAmount.getText().toString());
            double travelFrom = parseDisplayedValue(travelFromValueAmount.getText().toString());
            double waiting = parseDisplayedValue(waitingValueAmount.getText().toString());
            double advAssi = parseDisplayedValue(adviceAssistValueAmount.getText().toString());
            double totalMileage = parseDisplayedValue(mileageValueAmount.getText().toString());
            double vatTotal = 0.0;
            // Fare and parking text is parsed with Double.parseDouble, so these fields are read as
            // plain numbers. An empty field counts as 0.
            if (!vatFareTime.getText().toString().equals("")) {
                vatTotal = Double.parseDouble(vatFareTime.getText().toString());
            }
            double nonVatTotal = 0.0;
            if (!nonVatFareTime.getText().toString().equals("")) {
                nonVatTotal = Double.parseDouble(nonVatFareTime.getText().toString());
            }
            double parkingTotal = 0.0;
            if (!parkingTime.getText().toString().equals("")) {
                parkingTotal = Double.parseDouble(parkingTime.getText().toString());
            }
            // Example: 15.50 + 12.00 + 0 + 30.25 + 4.50 + 3.20 + 0 + 2.00 gives 67.45.
            totalVal = travelTo + travelFrom + waiting + advAssi + totalMileage + vatTotal + nonVatTotal + parkingTotal;

            double round = CrimeTimeUtil.roundToTwoDecimals(totalVal);
            totalTopValue.setText(String.format(Locale.getDefault(), "%.2f", round));

            crimeModel.setTotal(round);
        } catch (Exception e) {
            // If any single value fails to parse, the whole update is dropped: the top total and
            // the model total keep their previous values.
            e.printStackTrace();
        }
    }

    /**
     * A typed amount that is not a number yet, such as a lone ".", counts as 0.
     */
    private double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * NumberFormat.parse throws ParseException when the text does not start with a number, for
     * example "". calculateTotal catches that.
     */
    private double parseDisplayedValue(String text) throws ParseException {
        return NumberFormat.getInstance(Locale.getDefault()).parse(text).doubleValue();
    }

    /**
     * Builds the rate request from the model. It copies the matter's app, file and branch IDs and
     * UFN into a new Matter, or passes null when there is no matter, and adds fixed attendance and
     * grade arguments. It stores the result in rates and sets solicitorType for calculateRate.
     */
    public void getRates() {

        Matter sMatter = null;
        if (crimeModel.getMatter() != null) {
            sMatter = new Matter();
            sMatter.setAppID(crimeModel.getMatter().getAppId());
            sMatter.setFileID(crimeModel.getMatter().getFileId());
            sMatter.setBranchID(crimeModel.getMatter().getBranchId());
            sMatter.setUFN(crimeModel.getMatter().getUfnValue());
            Log.d(TAG, "getFileId: " + sMatter.getFileID());
            Log.d(TAG, "getBranchId: " + sMatter.getBranchID());
            Log.d(TAG, "getAppId: " + sMatter.getAppID());
            Log.d(TAG, "getUfnValue: " + sMatter.getUFN());

        }
        final boolean sLondonWeighting = crimeModel.isClaimLondonRates();
        final boolean sDutyDay = crimeModel.isDutyPeriod();
        // These values are passed unchanged on every call. Only the matter, London weighting, duty
        // period and solicitor type vary with the model.
        final int attendanceType = 3;
        final int primaryGrade = 2;
        final String secondaryGrade = null;
        final boolean eDiscovery = false;
        // Any type other than duty solicitor maps to "O".
        if (crimeModel.getSolicitorType() == CrimeTimeEnum.SolicitorType.DUTY_SOLICITOR.getValue()) {
            solicitorType = "D";
        } else {
            solicitorType = "O";
        }

        AttendanceRates attendanceRates = investigation.getAttendanceRates(sMatter, attendanceType, primaryGrade, secondaryGrade, eDiscovery, sLondonWeighting, sDutyDay, solicitorType, new RatesDataSourceImpl());
        rates = attendanceRates;
        if (rates != null) {
            // The code logs an error code above zero as success and anything else as failure, but
            // keeps the result in rates either way.
            if (rates.getErrorCode() > 0) {
                Log.d(TAG, "Rates Fetched Successfully");
                Log.d(TAG, rates.toString());
            } else {
                Log.d(TAG, "Failed to fetch rates");
                Log.d(TAG, "Error Code: " + rates.getErrorCode());
            }
        }
    }

    /**
     * Supplies InvestigationClass with the raw text of rate files from the app's sandbox folder
     * and with the rate-change percentages kept in shared preferences. As an inner class it reads
     * the fragment's context each time.
     */
    private class RatesDataSourceImpl implements RatesDataSource {

        @Override
        public String getContentOfFile(String fileName) {
            String strContent = "";
            try {
                Log.d("RatesDataSourceImpl: ", "filePath - " + fileName);
                // The file name is appended directly to the sandbox path, so any separator must
                // come from one of them.
                File file = new File(CrimeConstants.getSandBoxPath(getContext()) + fileName);
                if(file.exists()) {
                    Log.d("RatesDataSourceImpl: ", "FILE EXIST - " + file.getAbsolutePath());
                    strContent= CrimeTimeUtil.textFileToString(file);
                }else{
                    Toast.makeText(getContext(), "FILE NOT EXIST - " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    Log.d("RatesDataSourceImpl: ", "FILE NOT EXIST - " + file.getAbsolutePath());
                }

            }catch(Exception e){
                // A read failure is only printed. The method then returns whatever strContent
                // held, the empty string unless the read had already returned.
                e.printStackTrace();
            }
            Log.d("RatesDataSourceImpl: ", strContent);

            return strContent;
        }

        /**
         * Reads a JSON array from the "crime_details" preferences and maps each element's date and
         * percentage strings into a RateChange. Every path returns an array, empty when the
         * preference is absent, empty or unparsable.
         */
        @Override
        public RateChange[] getRateChangedPercentages() {
            String strRateChange = null;
            JSONArray response = null;
            RateChange[] rateChange = null;
            SharedPreferences sharedPreferences = requireContext().getSharedPreferences("crime_details", Context.MODE_PRIVATE);
            strRateChange = sharedPreferences.getString("RatesChangePercentageJson", null);
            if(strRateChange!=null && !strRateChange.equals("")) {

                try {
                    response = new JSONArray(strRateChange);

                    rateChange = new RateChange[response.length()];
                    for (int i = 0; i < response.length(); i++) {
                        final JSONObject jsonObject = response.getJSONObject(i);
                        RateChange rate = new RateChange();
                        rate.setRateChangeDateStr(jsonObject.getString(WebAPIConstants.GET_RATE_CHANGE_PERCENT_DATE));
                        rate.setPercentage(jsonObject.getString(WebAPIConstants.GET_RATE_CHANGE_PERCENT_PERCENTAGE));
                        Log.d("rateChange: ", rate.getRateChangeDateStr() + "    " + rate.getPercentage());
                        rateChange[i]=rate;
                    }
                    return rateChange;

                } catch (JSONException e) {
                    // A malformed array or a missing key in any element discards the whole result,
                    // not just that element.
                    e.printStackTrace();
                    rateChange = new RateChange[0];
                    return rateChange;
                }
            }else{
                rateChange = new RateChange[0];
                return rateChange;
            }
        }

    }

    /**
     * Rebuilds the typed text into HH:MM form one character at a time, then writes it back with
     * the watcher detached. Typing "9" gives "09:", and "14" gives "14:". "2" then "5" stays "2",
     * because hours above 23 are refused. Typing "1430" key by key gives "14:30", and a sixth key
     * is dropped, since only positions 0 to 4 change the result.
     */
    private void formatTimeInput(EditText editText, TextWatcher textWatcher) {
        String unformattedInput = editText.getText().toString();

        // Shorter text means a deletion, which is left alone so backspace can remove the colon and
        // digits without the colon coming back.
        if (unformattedInput.length() < stringBeforeChange.length()) {
            // deleting text, leave it as it is
        } else {
            char[] formattedInput = {};
            char unicodeChar;
            for (int i = 0; i < unformattedInput.length(); i++) {
                unicodeChar = unformattedInput.charAt(i);

                if (i == 0) {
                    // A first digit above 2 can only be a single-digit hour, so it is zero-padded
                    // and the colon added at once.
                    if (unicodeChar > '2') {
                        Log.d(TAG, "unicodeChar > '2'");

                        formattedInput = new char[]{'0', unicodeChar, ':'};
                    } else {
                        formattedInput = new char[]{unicodeChar};
                    }
                } else if (i == 1) {
                    // After a leading "2", only 0 to 3 are accepted as the second hour digit. A
                    // larger digit is dropped, leaving just "2".
                    if (unformattedInput.charAt(0) == '2') {
                        if (unicodeChar > '3') {
                            formattedInput = new char[]{unformattedInput.charAt(0)};
                        } else {
                            formattedInput = new char[]{unformattedInput.charAt(0), unicodeChar, ':'};
                        }
                    } else {
                        formattedInput = new char[]{unformattedInput.charAt(0), unicodeChar, ':'};
                    }
                } else if (i == 2) {
                    // At the third position a typed colon is kept as is, a digit below 6 gets a
                    // colon inserted before it, and any other character is dropped, leaving "HH:".
                    if (unicodeChar == ':') {
                        formattedInput = new char[]{unformattedInput.charAt(0), unformattedInput.charAt(1), ':'};
                    } else if (unicodeChar < '6') {
                        formattedInput = new char[]{unformattedInput.charAt(0), unformattedInput.charAt(1), ':', unicodeChar};
                    } else {
                        formattedInput = new char[]{unformattedInput.charAt(0), unformattedInput.charAt(1), ':'};
                    }
                } else if (i == 3) {
                    // The tens-of-minutes digit must be 0 to 5. A larger one is dropped, so
                    // minutes never reach 60.
                    if (unicodeChar < '6') {
                        formattedInput = new char[]{unformattedInput.charAt(0), unformattedInput.charAt(1), unformattedInput.charAt(2), unicodeChar};
                    } else {
                        formattedInput = new char[]{unformattedInput.charAt(0), unformattedInput.charAt(1), unformattedInput.charAt(2)};
                    }
                } else if (i == 4) {
                    // The last minute digit is accepted without a range check.
                    formattedInput = new char[]{unformattedInput.charAt(0), unformattedInput.charAt(1), unformattedInput.charAt(2), unformattedInput.charAt(3), unicodeChar};
                }
            }
            String formatString = new String(formattedInput);

            // The watcher is removed so this setText does not call formatTimeInput again. The
            // cursor is then moved to the end, because setText would otherwise leave it at the
            // start.
            editText.removeTextChangedListener(textWatcher);
            editText.setText(formatString);
            editText.setSelection(editText.getText().length());
            editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Registered only on the five time fields. Consumes Enter so it moves to the next field
     * instead of reaching the field itself. Other keys pass through.
     */
    public boolean onKeyPressedForTime(int keyCode, KeyEvent event, EditText editText) {
        Log.d(TAG, "onKeyPressedForTime");
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Log.d(TAG, "ENTER pressed");
            focusNextEditText(editText);
            return true;
        }
        return false;
    }

    /**
     * Moves focus around a fixed cycle: arrival, departure, travel to, travel from, waiting,
     * mileage, VAT fare, non-VAT fare, parking, then back to arrival. Nothing happens while a
     * field is marked incomplete, so an unfinished time keeps focus.
     */
    private void focusNextEditText(EditText editText) {
        if (incompleteEditText == null) {
            editText.clearFocus();
            editText.setCursorVisible(false);
            if (editText == arrivalTimeTime) {
                focusEditText(departureTimeTime);
            } else if (editText == departureTimeTime) {
                focusEditText(travelToTime);
            } else if (editText == travelToTime) {
                focusEditText(travelFromTime);
            } else if (editText == travelFromTime) {
                focusEditText(waitingTime);
            } else if (editText == waitingTime) {
                focusEditText(mileageTime);
            } else if (editText == mileageTime) {
                focusEditText(vatFareTime);
            } else if (editText == vatFareTime) {
                focusEditText(nonVatFareTime);
            } else if (editText == nonVatFareTime) {
                focusEditText(parkingTime);
            } else if (editText == parkingTime) {
                focusEditText(arrivalTimeTime);
            }
        }
    }

    /**
     * A successful upload closes the dialog and the activity. It is only received while the
     * fragment is still registered, between onResume and onPause.
     */
    @Subscribe
    public void onCrimeJobUploadSuccessEvent(CrimeJobUploadManager.CrimeJobUploadSuccessEvent event) {
        requireActivity().runOnUiThread(() -> {
            Toast.makeText(getContext(), requireContext().getString(R.string.crime_job_send_success), Toast.LENGTH_LONG).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            requireActivity().finish();
        });
    }

    /**
     * On failure only the dialog is closed. The job is already saved locally by save, and the
     * screen stays open.
     */
    @Subscribe
    public void onCrimeJobUploadFailureEvent(CrimeJobUploadManager.CrimeJobUploadFailureEvent event) {
        requireActivity().runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });

    }
}
