/*
 * Runs the first input screen of a crime job, binding the switches, the duty/own solicitor
 * buttons, the police station, the next appearance date and the note to the activity's CrimeModel.
 * The model reference is taken in onResume, which is also when the views are refreshed from it.
 * Pressing next either starts a rate download or waits for one already running. The EventBus
 * result events, received only between onResume and onPause, then make sure a note title exists
 * before switching to CrimeAddFragment2. The note and police station pickers are started for a
 * result and handled in onActivityResult by request code.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.AddDiaryNoteActivity;
import uk.co.zenvevio.dpsmobile.AddNoteActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.DateUtil;
import uk.co.zenvevio.dpsmobile.helper.UiUtil;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

public class CrimeAddFragment1 extends Fragment {

    private static final String TAG = CrimeAddFragment1.class.getSimpleName();

    // used to distiguish the return result from add note
    private static final int ADD_NOTE_REQUEST_CODE = 2;
    /**
     * Request code for AddDiaryNoteActivity, whose result carries both a title and a description.
     */
    private static final int ADD_DIARY_NOTE_REQUEST_CODE = 3;

    TextView claimRates;
    Switch claimRatesTick;
    CoordinatorLayout claimRatesView;
    TextView weekendWork;
    Switch weekendWorkTick;
    CoordinatorLayout weekendWorkView;
    TextView dutyPeriod;
    Switch dutyPeriodTick;
    CoordinatorLayout dutyPeriodView;
    RadioButton dutyRB;
    RadioButton ownRB;
    TextView policeStation;
    CoordinatorLayout policeStationView;
    TextView nextDate;
    CoordinatorLayout nextDateView;
    TextView nextDateText;
    TextView editTextNote;
    TextView nextText;
    /**
     * Same object as CrimeAddActivity.crimeModel, assigned in onResume; it is null before that.
     */
    CrimeModel crimeModel;
    private Activity curActivity;
    private Context curContext;
    ProgressDialog progressDialog;
    /**
     * Set when the user presses next. The rate events and the diary note result move on to the
     * next screen only while it is set, and they clear it first so a later event does not switch
     * screens a second time.
     */
    boolean nextButtonClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_crime_add_fragment1, container, false);
        curActivity = getActivity();
        curContext = getContext();
        // Add back button
        ImageButton backButton = view.findViewById(R.id.back_button);
        // Goes through the activity's back handling, so the stage is lowered or the discard dialog
        // is shown.
        backButton.setOnClickListener(v -> curActivity.onBackPressed());

        claimRates = view.findViewById(R.id.claimRates);
        claimRatesTick = view.findViewById(R.id.claimRatesTick);
        claimRatesView = view.findViewById(R.id.claimRatesView);
        // Also fires when onResume calls setChecked, which writes the same value straight back to
        // the model.
        claimRatesTick.setOnCheckedChangeListener((compoundButton, b) -> crimeModel.isClaimLondonRates = claimRatesTick.isChecked());

        weekendWork = view.findViewById(R.id.weekendWork);
        weekendWorkTick = view.findViewById(R.id.weekendWorkTick);
        weekendWorkView = view.findViewById(R.id.weekendWorkView);
        weekendWorkTick.setOnCheckedChangeListener((compoundButton, b) -> crimeModel.isWeekendWork = weekendWorkTick.isChecked());

        dutyPeriod = view.findViewById(R.id.dutyPeriod);
        dutyPeriodTick = view.findViewById(R.id.dutyPeriodTick);
        dutyPeriodView = view.findViewById(R.id.dutyPeriodView);
        dutyPeriodTick.setOnCheckedChangeListener((compoundButton, b) -> crimeModel.isDutyPeriod = dutyPeriodTick.isChecked());

        policeStation = view.findViewById(R.id.policeStation);
        policeStationView = view.findViewById(R.id.policeStationView);
        policeStationView.setOnClickListener(v -> selectPoliceStation());

        nextDate = view.findViewById(R.id.nextDate);
        nextDateView = view.findViewById(R.id.nextDateView);
        nextDateView.setOnClickListener(v -> addDate());

        nextDateText = view.findViewById(R.id.nextDateText);
        nextDateText.setText(getString(R.string.empty_date));

        dutyRB = view.findViewById(R.id.dutyRB);
        ownRB = view.findViewById(R.id.ownRB);

        // The initial look shows the duty solicitor as selected until onResume restyles the
        // buttons from the model.
        dutyRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_selected_solicitor_bg));
        dutyRB.setTextColor(Color.WHITE);
        dutyRB.setOnClickListener(v -> {
            dutyRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_selected_solicitor_bg));
            ownRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_job_add_next_bg));
            // Only the backgrounds swap here; both buttons keep white text.
            crimeModel.setSolicitorType(CrimeTimeEnum.SolicitorType.DUTY_SOLICITOR.getValue());
        });

        ownRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_job_add_next_bg));
        ownRB.setTextColor(UiUtil.getColor(curContext, R.color.crime_job_add_item_bg));
        ownRB.setTextColor(Color.WHITE);
        ownRB.setOnClickListener(v -> {
            ownRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_selected_solicitor_bg));
            dutyRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_job_add_next_bg));
            crimeModel.setSolicitorType(CrimeTimeEnum.SolicitorType.OWN_SOLICITOR.getValue());
        });

        editTextNote = view.findViewById(R.id.edit_text_note);
        CoordinatorLayout noteView = view.findViewById(R.id.noteView);
        noteView.setOnClickListener(v -> createNote());
        nextText = view.findViewById(R.id.nextText);

        CoordinatorLayout nextView = view.findViewById(R.id.nextView);
        nextView.setOnClickListener(v -> loadNextInputScreen());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CrimeAddActivity activity = ((CrimeAddActivity) curActivity);
        // Fetched on every resume, so after recreation the fragment writes to the model restored
        // by the activity.
        crimeModel = activity.crimeModel;

        // Paired with unregister in onPause, so rate events are received only while this screen is
        // in the foreground.
        EventBus.getDefault().register(this);

        if(crimeModel!=null) {
            claimRatesTick.setChecked(crimeModel.isClaimLondonRates());
            weekendWorkTick.setChecked(crimeModel.isWeekendWork());
            dutyPeriodTick.setChecked(crimeModel.isDutyPeriod());
            // The stored id is the "code - name" string built in onActivityResult, so it can be
            // shown as it is.
            if(crimeModel.getPoliceStationId()!=null) {
                policeStation.setText(crimeModel.getPoliceStationId());
            } else {
                policeStation.setText(getString(R.string.police_station));
            }

            if(crimeModel!=null && crimeModel.getNextAppearanceDate()!=null) {
                nextDateText.setText(DateUtil.getDashedRemoteFormattedShortDateString(crimeModel.getNextAppearanceDate()));
            } else {
                nextDateText.setText(getString(R.string.empty_date));
            }

            if(crimeModel.getNoteTitle()!=null && !crimeModel.getNoteTitle().equals("")) {
                editTextNote.setText(crimeModel.getNoteTitle());
            } else {
                editTextNote.setText(getString(R.string.title_note));
            }

            // Any solicitor type other than own, including the model's default, is shown as duty.
            if(crimeModel.getSolicitorType() == CrimeTimeEnum.SolicitorType.OWN_SOLICITOR.getValue()) {
                ownRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_selected_solicitor_bg));
                ownRB.setTextColor(Color.WHITE);
                dutyRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_job_add_next_bg));
                dutyRB.setTextColor(Color.WHITE);
            } else {
                dutyRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_selected_solicitor_bg));
                dutyRB.setTextColor(Color.WHITE);
                ownRB.setBackgroundColor(UiUtil.getColor(curContext, R.color.crime_job_add_next_bg));
                ownRB.setTextColor(Color.WHITE);
            }
            // With no matter, createNote opens the plain note screen and isDiaryNoteAdded lets
            // next go ahead without a title.
            if (crimeModel.getMatter() == null) {
                Toast.makeText(curContext, curContext.getString(R.string.matter_not_selected), Toast.LENGTH_LONG).show();
            }
        }

        // If the stage already says fragment 2, for example after recreation, the screen goes
        // straight to CrimeAddFragment2 with no back stack entry and no animation.
        if(CrimeAddActivity.stage == CrimeTimeEnum.JobStage.FRAGMENT_2.getValue()) {
            CrimeAddFragment2 fragment = new CrimeAddFragment2();
            FragmentTransaction transaction = requireFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are no longer received once unregistered, so a waiting dialog is closed here
        // instead of by an event.
        EventBus.getDefault().unregister(this);
        if (null!= progressDialog){
            progressDialog.dismiss();
        }
    }

    @Subscribe
    public void RateSyncSuccessEvent(CrimeRateDownloadManager.RateSyncSuccessEvent event){
        // EventBus delivers on the posting thread by default, so the UI work is moved to the main
        // thread.
        curActivity.runOnUiThread(()->{
            Log.d(TAG, "RateSyncSuccessEvent");
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            // A sync started elsewhere, without next being pressed, only closes the dialog.
            if (nextButtonClicked) {
                nextButtonClicked = false;
                Toast.makeText(curContext, "Rate sync success", Toast.LENGTH_LONG).show();
                // Is added with animation
                if (isDiaryNoteAdded())
                    replaceFragmentWithAnimation(new CrimeAddFragment2(),TAG);
            }
        });
    }
    @Subscribe
    public void RateUpToDateEvent(CrimeRateDownloadManager.RateUpToDateEvent event){
        curActivity.runOnUiThread(()->{
            Log.d(TAG, "RateSyncSuccessEvent");
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            // Same flow as a successful sync; only the toast text differs.
            if (nextButtonClicked) {
                nextButtonClicked = false;
                Toast.makeText(curContext, "Rate up to date", Toast.LENGTH_LONG).show();
                // Is added with animation
                if (isDiaryNoteAdded())
                    replaceFragmentWithAnimation(new CrimeAddFragment2(),TAG);
            }
        });
    }

    @Subscribe
    public void RateSyncFailedEvent(CrimeRateDownloadManager.RateSyncFailedEvent event){
        curActivity.runOnUiThread(()->{
            Log.d(TAG, "RateSyncFailedEvent");
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            // A failed sync still moves on to the next screen once a note title exists; only the
            // message differs.
            if (nextButtonClicked) {
                nextButtonClicked = false;
                Toast.makeText(curContext, "Rate sync failed", Toast.LENGTH_LONG).show();
                // Is added with animation
                if (isDiaryNoteAdded())
                    replaceFragmentWithAnimation(new CrimeAddFragment2(),TAG);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results and results without data are ignored, leaving the model as it was.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if(requestCode == ADD_NOTE_REQUEST_CODE) {
                String note = intent.getStringExtra(Constants.BIG_NOTE);
                if(note!=null && !note.equals("")) {
                    editTextNote.setText(note);
                } else {
                    editTextNote.setText(getString(R.string.title_note));
                    Toast.makeText(curContext, curContext.getString(R.string.note_empty), Toast.LENGTH_LONG).show();
                }
                // Stored even when null or empty, which clears any earlier title.
                crimeModel.setNoteTitle(note);
            } else if(requestCode == ADD_DIARY_NOTE_REQUEST_CODE) {
                String title = intent.getStringExtra(Constants.NOTE_TITLE);
                String description = intent.getStringExtra(Constants.NOTE_DESCRIPTION);
                Log.d(TAG,"noteTitle: "+ title + "   noteDesc: "+description);

                if(title!=null && !title.equals("")) {
                    editTextNote.setText(title);
                } else {
                    editTextNote.setText(getString(R.string.title_note));
                    Toast.makeText(curContext, curContext.getString(R.string.note_empty), Toast.LENGTH_LONG).show();
                }
                crimeModel.setNoteTitle(title);
                crimeModel.setNoteDescription(description);

                // Is added with animation
                if (title != null && !title.equals("") && nextButtonClicked) {
                    nextButtonClicked = false;
                    replaceFragmentWithAnimation(new CrimeAddFragment2(), TAG);
                }

            } else if (requestCode == 4) {

                String type = intent.getStringExtra("PoliceStationCode");
                String name = intent.getStringExtra("PoliceStationName");
                // For example, code "AB" and name "Central" give "AB - Central". That display
                // string is stored as the station id, and the code is stored on its own.
                String selection = type + " - " + name;
                policeStation.setText(selection);
                crimeModel.setPoliceStationId(selection);
                crimeModel.setPoliceStationCode(type);


                Map<String, String> properties = new HashMap<>();
                properties.put(TelemetryConstants.POLICE_STATION, selection);

            }
        }
    }

    /**
     * The stage is set before the transaction, so a later onResume at this stage and the
     * activity's back handling both see fragment 2. The back stack entry lets back return to this
     * screen.
     */
    public void replaceFragmentWithAnimation(Fragment fragment, String tag) {
        CrimeAddActivity.stage = CrimeTimeEnum.JobStage.FRAGMENT_2.getValue();

        FragmentTransaction transaction = requireFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    private void addDate() {
        // The picker opens on today's date; an earlier chosen date is not preselected.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(curContext, R.style.DatePickerDialogTheme, new mDateSetListener(), year, month, day);
        dpd.show();
    }

    private void createNote() {
        // With a matter the note is a diary note with a title and a description; without one, the
        // plain note text is kept as the title.
        if(crimeModel.getMatter()!=null) {
            Intent addNoteIntent = new Intent(curContext, AddDiaryNoteActivity.class);
            addNoteIntent.putExtra(Constants.NOTE_TITLE, crimeModel.getNoteTitle());
            addNoteIntent.putExtra(Constants.NOTE_DESCRIPTION, crimeModel.getNoteDescription());
            startActivityForResult(addNoteIntent, ADD_DIARY_NOTE_REQUEST_CODE);
        } else{
            Intent addNoteIntent = new Intent(curContext, AddNoteActivity.class);
            addNoteIntent.putExtra(Constants.BIG_NOTE, crimeModel.getNoteTitle());
            startActivityForResult(addNoteIntent, ADD_NOTE_REQUEST_CODE);
        }
    }

    // Is used to distiguish the diary note added through CrimeTAdd1 fragment
    private boolean isDiaryNoteAdded() {
        // When user typed title in the note field
        if ((crimeModel.getNoteTitle() != null && !crimeModel.getNoteTitle().equals("")) || crimeModel.getMatter() == null) {
            return true;
        } else { // when user directly clicked on next button
            // start add diary note and redirect to next screen as usual
            nextButtonClicked = true;
            Intent addNoteIntent = new Intent(curContext, AddDiaryNoteActivity.class);
            addNoteIntent.putExtra(Constants.NOTE_TITLE, crimeModel.getNoteTitle());
            addNoteIntent.putExtra(Constants.NOTE_DESCRIPTION, crimeModel.getNoteDescription());
            startActivityForResult(addNoteIntent, ADD_DIARY_NOTE_REQUEST_CODE);
            return false;
        }
    }

    public void selectPoliceStation() {
        Intent psIntent = new Intent(curContext, CrimePoliceStationActivity.class);
        startActivityForResult(psIntent, 4 );
    }

    private class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month starts at 0, hence the +1. Day 5, month index 2, year Y give
            // "5-3-Y", which the dd-MM-yyyy pattern reads back, and that unpadded text is also
            // what is shown.
            String dateText = day + "-" + (month + 1) + "-" + year;
            String inputPattern = "dd-MM-yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
            Date date;
            try {
                date = inputFormat.parse(dateText);
                nextDateText.setText(dateText);
                crimeModel.setNextAppearanceDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    private void loadNextInputScreen() {
        // While a download is already running, no second one is started. A blocking dialog waits
        // for that download's result event.
        if(CrimeRateDownloadManager.isSynchronizing()) {
            Log.d(TAG, "Rates Synchronizing");
            // One dialog is created and kept, and reused on later presses.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(curActivity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.sync_crime_rates));
            progressDialog.show();
            nextButtonClicked = true;
        } else {
            // Set before starting the download so that its result event moves on to the next
            // screen.
            nextButtonClicked = true;
            crimeRateSync();
        }
    }

    private void crimeRateSync(){
        // The download URL is the signed-in user's web API base URL plus the crime rates path; the
        // outcome comes back as one of the rate events handled above.
        User user = UserInfoManager.getInstance(curActivity.getApplicationContext()).getUser();
        CrimeRateDownloadManager crimeRateDownloadManager = new CrimeRateDownloadManager(curActivity.getApplicationContext());
        crimeRateDownloadManager.execute(user.getWebAPIBaseURL() + WebAPIConstants.DOWNLOAD_CRIME_RATES_URL);
    }
}
