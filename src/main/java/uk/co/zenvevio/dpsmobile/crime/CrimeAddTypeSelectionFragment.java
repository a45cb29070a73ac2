/*
 * Runs the first step of adding a crime entry. It shows the matter, client, class, attendance
 * type, fee earner and added date held in the hosting CrimeAddActivity's CrimeModel, and writes
 * the user's choices back into that same model. Each onResume fetches the model, applies fixed
 * class and attendance type defaults, and fills the added date (today if none) and the fee earner
 * (the logged-in user if none). If CrimeAddActivity's static stage equals the FRAGMENT_1 or
 * FRAGMENT_2 value, onResume swaps straight to CrimeAddFragment1. The fee earner arrives through
 * onActivityResult from CrimeFeeEarnerActivity, the date comes from a DatePickerDialog, and the
 * next row pushes CrimeAddFragment1 onto the back stack.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.DateUtil;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

public class CrimeAddTypeSelectionFragment  extends Fragment {

    private final static String TAG = "CrimeTimeListActivityFragment";
    /**
     * Set in onCreateView, then used to build the fee earner intent and to reach UserInfoManager
     * in onResume.
     */
    Context context;

    /**
     * This is the activity's own model object, reassigned on every onResume, so every setter
     * called here changes the state the activity holds.
     */
    CrimeModel crimeModel;

    private TextView crimeClassName;

    private TextView attendanceTypeName;

    private TextView selectFeeEarner;

    private TextView addedDateValue;

    TextView crimeMatterName;

    TextView crimeClientName;

    public CrimeAddTypeSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_crime_add_type_selection, container, false);
        context = getContext();


        ImageButton backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> requireActivity().onBackPressed());

        crimeMatterName = view.findViewById(R.id.crime_matter_text);

        crimeClientName = view.findViewById(R.id.crime_client_text);

        crimeClassName = view.findViewById(R.id.class_view_text);
        CoordinatorLayout classView = view.findViewById(R.id.classView);
        classView.setOnClickListener(v -> selectClass());


        attendanceTypeName = view.findViewById(R.id.attendance_type_text);
        CoordinatorLayout attendanceView = view.findViewById(R.id.attendanceTypeView);
        attendanceView.setOnClickListener(v -> selectAttendanceType());

        selectFeeEarner = view.findViewById(R.id.select_fee_earner_text);
        CoordinatorLayout selectFeeEarnerView = view.findViewById(R.id.selectFeeEarnerView);
        selectFeeEarnerView.setOnClickListener(v -> selectFeeEarner());

        addedDateValue = view.findViewById(R.id.addedDateValue);
        CoordinatorLayout addedDateView = view.findViewById(R.id.addedDateView);
        addedDateView.setOnClickListener(v -> selectAddedDate());

        CoordinatorLayout nextView = view.findViewById(R.id.nextView);
        nextView.setOnClickListener(v ->
                replaceFragmentWithAnimation(new CrimeAddFragment1(), TAG));

        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // The model is read on each resume rather than once at view creation, so the fragment
        // always works on the activity's current instance.
        crimeModel = ((CrimeAddActivity) requireActivity()).crimeModel;

        // Because setDefaults runs on every resume, class and attendance type are reset to their
        // fixed values each time, while the date and fee earner below keep any earlier value.
        setDefaults();

        // An existing created date is shown in DateUtil's dashed short format, so reopening keeps
        // the date the user picked before.
        if (crimeModel != null && crimeModel.getCreatedDate() != null) {
            addedDateValue.setText(DateUtil.getDashedRemoteFormattedShortDateString(crimeModel.getCreatedDate()));

        } else {
            // new crime - set added date today
            addedDateValue.setText(DateUtil.getDashedRemoteFormattedShortDateString(new Date()));
            // Today is also stored in the model, so later reads of the created date match the
            // value just shown.
            crimeModel.setCreatedDate(new Date());
        }

        // The stage is set to FRAGMENT_1 by replaceFragmentWithAnimation. Coming back here with
        // that stage forwards at once to CrimeAddFragment1, with no animation and no back stack
        // entry.
        if(CrimeAddActivity.stage == CrimeTimeEnum.JobStage.FRAGMENT_1.getValue()
            ||
        CrimeAddActivity.stage == CrimeTimeEnum.JobStage.FRAGMENT_2.getValue()){
            Fragment fragment = new CrimeAddFragment1();
            FragmentManager fragmentManager = requireFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }

        // A fee earner already on the model, such as one picked earlier, is kept. Otherwise the
        // logged-in user's DPS username is both shown and stored as the default.
        if(crimeModel != null && crimeModel.getFeeEarnerName() != null){
            selectFeeEarner.setText(crimeModel.getFeeEarnerName());
        }
        else if(crimeModel != null){

            String username = UserInfoManager.getInstance(context).getUser().getDpsUsername();
            selectFeeEarner.setText(username);
            crimeModel.setFeeEarnerName(username);
        }
    }

    public void replaceFragmentWithAnimation(Fragment fragment, String stackName) {
        // The stage is recorded before the transaction, so any later resume of this fragment takes
        // the forwarding branch in onResume.
        CrimeAddActivity.stage = CrimeTimeEnum.JobStage.FRAGMENT_1.getValue();
        FragmentManager fragmentManager = requireFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // The entry is named by stackName, which is TAG when the next row calls this, so back
        // navigation pops to this fragment.
        fragmentTransaction.addToBackStack(stackName);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult 1");

        // Cancelled results and results with no data intent are ignored, so the fee earner already
        // shown stays unchanged.
        if ((resultCode == Activity.RESULT_OK) && (data != null)) {

            if (requestCode == CrimeConstants.FEE_EARNER_REQUEST_CODE) {

                // The USER_ID extra is used both as the displayed text and as the fee earner name
                // stored in the model.
                String userId = data.getStringExtra(CrimeConstants.USER_ID);
                selectFeeEarner.setText(userId);
                crimeModel.setFeeEarnerName(userId);

                HashMap<String, String> eventData = new HashMap<String, String>();
                eventData.put(TelemetryConstants.FEE_EARNER, userId);

            } else {
                Log.d(TAG, "No Match Found");
            }
        }
    }

    public void selectClass() {
    }

    public void selectAttendanceType() {
    }

    /**
     * Needs crimeModel and its matter to be non-null. Class id 3 is paired with "Investigation"
     * and attendance type id 2 with the matching label, so the ids and texts here must be changed
     * together.
     */
    public void setDefaults() {

        //default values
        crimeMatterName.setText(crimeModel.getMatter().getMatterReferenceNo());
        crimeClientName.setText(crimeModel.getMatter().getClientName());
        crimeClassName.setText("Investigation");
        attendanceTypeName.setText("IC-2.Police Station Advi + Assi");
        crimeModel.setClassNameId(3);
        crimeModel.setClassNameName("Investigation");
        crimeModel.setAttendanceTypeId(2);
        crimeModel.setAttendanceTypeName("IC-2.Police Station Advi + Assi");
    }

    public void selectFeeEarner() {

        // The result comes back to onActivityResult, which matches it by FEE_EARNER_REQUEST_CODE.
        Intent i = new Intent(context, CrimeFeeEarnerActivity.class);
        startActivityForResult(i, CrimeConstants.FEE_EARNER_REQUEST_CODE);

    }

    @SuppressLint("SetTextI18n")
    private void selectAddedDate() {

        //Create an Instance and get the Current Date
        Calendar c = Calendar.getInstance();
        // The picker always opens on today's date, not on the model's current created date.
        int startYear = c.get(Calendar.YEAR);
        int startMonth = c.get(Calendar.MONTH);
        int startDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                    R.style.DatePickerDialogTheme, new mDateSetListener(), startYear, startMonth,
                    startDay);
            datePickerDialog.show();

    }

    /**
     * An inner, non-static class, so onDateSet can write to this fragment's addedDateValue and
     * crimeModel.
     */
    private class mDateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        @SuppressLint("SetTextI18n")
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // monthOfYear is zero-based, so choosing day 5 with monthOfYear 2 builds "5-3-" plus
            // the year. The dd-MM-yyyy parse still accepts these unpadded digits.
            String selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            DateFormat selectedDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

            Date date = null;
            try {
                date = selectedDateFormat.parse(selectedDate);
                // The label shows the unpadded built string, not the DateUtil format that onResume
                // uses.
                addedDateValue.setText(selectedDate);
                crimeModel.setCreatedDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

}
