/*
 * Collects the profile details for a dictation job, shows them as rows in a RecyclerView, then
 * stores them as a profile record and moves the job to its encode stage. Two structures are kept
 * in step: dictationAddList holds the text each row displays, and dictationJodAddModel holds the
 * values that are saved. Pickers started through the adapter send their choices back to
 * onActivityResult, which updates the model and the matching row, then refreshes that row. Both
 * structures are saved with the instance state and restored in onCreate, so onCreateView rebuilds
 * them only for a new form. The save button checks the model in a fixed order and only calls
 * saveProfile once every check passes.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import uk.co.zenvevio.dpsmobile.AddRecordActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.providers.DictationProfileProvider;
import uk.co.zenvevio.dpsmobile.data.viewmodels.DictationJodAddModel;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;

/**
 * Needs DictationJobAddActivity as its host, because onCreate casts the activity to that type and
 * registers itself as currentFragment.
 */
public class DictationJobAddActivityFragment extends Fragment {

    private final static String TAG = "DictationJobAddActivity";
    /**
     * Read from the "uuid" extra each time the view is created. It seeds the model's job id and is
     * the key of the job row that saveProfile moves to the next stage.
     */
    private String dictationJobUUID;
    private String dictationJobName;
    private String dictationJobNamePrefix;
    private DictationJobAddAdapter recyclerAdapter;
    private DictationJodAddModel dictationJodAddModel;
    private Context curContext;
    private Activity curActivity;
    /**
     * Set only when the typist picker returns. It is read when a group is picked, and stays 0 if a
     * group is picked before any typist result.
     */
    private int anySecretaryId;
    /**
     * These three intent values also prefill the matter and client rows, and addTimeRecord passes
     * them on unchanged.
     */
    String matterRef;
    String clientName;
    String feeEarner;

    public DictationJobAddActivityFragment() {
    }

    /**
     * Row order is fixed: 0 job details title, 1 matter, 2 client, 3 job name, 4 description, 5
     * send details title, 6 group, 7 typist, 8 urgency, 9 date due, 10 private, 11 private time
     * title, 12 time record, 13 task title, 14 create task. Several methods address rows by these
     * indexes.
     */
    ArrayList<DictationJobAddListItem> dictationAddList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys must match those written in onSaveInstanceState. A restored model or list stops
        // onCreateView from building a fresh one.
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA_MODEL")) {
            dictationJodAddModel = savedInstanceState.getParcelable("DATA_MODEL");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("UI_MODEL_ARRAY")){
            dictationAddList = savedInstanceState.getParcelableArrayList("UI_MODEL_ARRAY");
        }

        // onCreateView and the click handlers use these cached references, so they must be set
        // before the view is created. The cast below throws ClassCastException under any other
        // host activity.
        curActivity = this.getActivity();
        curContext = getContext();
        ((DictationJobAddActivity) curActivity).currentFragment = this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("DATA_MODEL", dictationJodAddModel);
        outState.putParcelableArrayList("UI_MODEL_ARRAY", dictationAddList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dictation_job_add_activity, container, false);
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.dictation_job_add_recycler_view);

        Intent intent = curActivity.getIntent();
        Bundle bundle = intent.getExtras();

        // Without extras the id, names and matter fields stay null, and the model and rows are
        // built with null values.
        if(bundle != null) {
            dictationJobUUID = bundle.getString("uuid");
            dictationJobName = bundle.getString("Name");
            dictationJobNamePrefix = bundle.getString("NamePrefix");
            matterRef = requireActivity().getIntent().getStringExtra("MatterRef");
            clientName = requireActivity().getIntent().getStringExtra("ClientName");
            feeEarner = requireActivity().getIntent().getStringExtra("MatterFeeEarner");
        }

        ImageButton backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> curActivity.onBackPressed());

        // A model restored from saved state is kept as is, so the user's choices survive
        // recreation.
        if(dictationJodAddModel == null){
            dictationJodAddModel = new DictationJodAddModel();
            dictationJodAddModel.setDictationJobId(dictationJobUUID);
            dictationJodAddModel.setJobName(dictationJobName);
            dictationJodAddModel.setJobNamePrefix(dictationJobNamePrefix);
        }

        // Section titles use 1 as the last constructor argument. Field rows use 2 to 5, and those
        // with the same value are built alike, for example 3 for job name, group, typist and
        // urgency.
        if(dictationAddList == null){
            dictationAddList = new ArrayList<>();

            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_title_job_details),
                    DictationEnum.ProfileParametersTitle.JOB_DETAILS.getValue(), null, 1));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_matter),
                    DictationEnum.ProfileParameters.MATTER.getValue(), matterRef, 4));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_client),
                    DictationEnum.ProfileParameters.CLIENT.getValue(), clientName, 4));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_job_name),
                    DictationEnum.ProfileParameters.JOB_NAME.getValue(), dictationJodAddModel.getJobName(), 3));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_job_description),
                    DictationEnum.ProfileParameters.JOB_DESC.getValue(), "", 2));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_title_send_details),
                    DictationEnum.ProfileParametersTitle.SEND_DETAILS.getValue(), null, 1));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_group),
                    DictationEnum.ProfileParameters.GROUP.getValue(), "", 3));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_typist),
                    DictationEnum.ProfileParameters.TYPIST.getValue(), "", 3));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_urgent_level),
                    DictationEnum.ProfileParameters.URGENT.getValue(), "", 3));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_date_due),
                    DictationEnum.ProfileParameters.DATE_DUE.getValue(), "--/--/----", 4));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_private),
                    DictationEnum.ProfileParameters.PRIVATE.getValue(), "", 5));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_title_private_time),
                    DictationEnum.ProfileParametersTitle.PRIVATE_TIME.getValue(), null, 1));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_time_record),
                    DictationEnum.ProfileParameters.TIME_RECORD.getValue(), "", 2));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_title_dps_task),
                    DictationEnum.ProfileParametersTitle.TASK_DETAILS.getValue(), null, 1));
            dictationAddList.add(new DictationJobAddListItem(getString(R.string.dictation_add_create_dps_task),
                    DictationEnum.ProfileParameters.CREATE_TASK.getValue(), "", 5));
        }

        recyclerAdapter = new DictationJobAddAdapter(dictationAddList, curContext, this, dictationJodAddModel);
        rv.setLayoutManager(new LinearLayoutManager(curActivity, RecyclerView.VERTICAL, false));
        rv.setAdapter(recyclerAdapter);

        ImageButton btn_save = rootView.findViewById(R.id.save_details);
        btn_save.setOnClickListener(v -> {
            // Checks run in this order and only the first failure is acted on. For example, with a
            // description present, typist 0 and group 0, the form asks for a group. With typist 0
            // and group 3 it saves, unless the job is private, which shows the typist-required
            // toast instead.
            if (dictationJodAddModel.getJobDescription() == null || dictationJodAddModel.getJobDescription().equals("")){
                recyclerAdapter.selectDescription();
            } else {
                if (dictationJodAddModel.getTypist() == -1) {
                    recyclerAdapter.selectSecretary();
                } else if (dictationJodAddModel.isPrivateJob() &&
                        (dictationJodAddModel.getJobPassword() == null || dictationJodAddModel.getJobPassword().equals(""))) { //password required for private job
                    // The password row is found by its type. If no row has that type, nothing is
                    // prompted and the save is still refused.
                    for (int i = 0; i < dictationAddList.size(); i++){
                        if (dictationAddList.get(i).getType().equals(DictationEnum.ProfileParameters.PASSWORD.getValue())){
                            recyclerAdapter.addPassword(i);
                            break;
                        }
                    }
                } else if (dictationJodAddModel.isDPSTask() &&
                        (dictationJodAddModel.getDpsTaskForUser() == null || dictationJodAddModel.getDpsTaskForUser().equals(""))) {
                    recyclerAdapter.selectTaskUser();
                } else if (dictationJodAddModel.isDPSTask() &&
                        (dictationJodAddModel.getNoteForDPSTask() == null || dictationJodAddModel.getNoteForDPSTask().equals(""))) {
                    recyclerAdapter.createNote();
                } else if (dictationJodAddModel.isPrivateJob() && dictationJodAddModel.getTypist() == 0){
                    DictationUtils.showToast(curContext, getString(R.string.typist_required));
                } else if (dictationJodAddModel.getTypist() == 0 && dictationJodAddModel.getGroup() == 0){
                    recyclerAdapter.selectGroup();
                } else {
                    saveProfile();
                }
            }
        });

        // Only a new form gets the defaults: urgency 1 ("Normal") and both due dates three days
        // from now. A restored form keeps the user's choices.
        if (savedInstanceState == null) {
            setSelectedMatterRelatedInfo();
        }

        return rootView;
    }

    /**
     * Fills the defaults for a new form. Rows 8 and 9 are written by index, so they must stay the
     * urgency and due date rows.
     */
    private void setSelectedMatterRelatedInfo(){
        dictationJodAddModel.setMatterRef(matterRef);
        dictationJodAddModel.setUrgentLevel(1);
        dictationAddList.get(8).setValue("Normal");
        Date defaultDateDue = getThreeDaysAfterToday();
        // Uses the device locale with a fixed day/month/year pattern, producing the same text
        // shape as the "--/--/----" placeholder.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
                Locale.getDefault());
        String defaultDateDueString = sdf.format(defaultDateDue);
        dictationAddList.get(9).setValue(defaultDateDueString);
        dictationJodAddModel.setDateDue(defaultDateDue);

        // The task due date gets the same default so that a task turned on later already has a due
        // date.
        dictationJodAddModel.setDpsTaskDueDate(defaultDateDue);

        // This searches by type because the task due row is not among the rows built in
        // onCreateView. If no such row exists the list is unchanged, but the model still holds the
        // date.
        for(int i = 0; i < dictationAddList.size(); i++){
            if (dictationAddList.get(i).getType().equals(DictationEnum.ProfileParameters.TASK_DUE.getValue())){
                dictationAddList.get(i).setValue(defaultDateDueString);
                break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks before discarding the form. The positive button is labelled "no" and just closes the
     * dialog, while the negative button, labelled "yes", finishes the activity.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(curContext);
        builder.setTitle(curContext.getString(R.string.warning));
        builder.setMessage(curContext.getString(R.string.close_profiling_confirm_alert) + "\n" + dictationJodAddModel.getJobName() + "?");
        builder.setCancelable(false);
        builder.setPositiveButton(curContext.getString(R.string.no), (dialog, which) -> {

        });
        builder.setNegativeButton(curContext.getString(R.string.yes), (dialog, which) -> curActivity.finish());
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns null until the dialog is shown, so the colour is set only after
        // show().
        Button nbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        nbutton.setTextColor(Color.BLACK);
    }

    /**
     * Acts only on RESULT_OK with data, so a cancelled picker changes nothing. Each case writes
     * the model first, then the display row, then calls notifyItemChanged for that row so the
     * adapter redraws it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String selectionName;
        Map<String, String> eventPropertyData = new HashMap<>();

        if (resultCode == Activity.RESULT_OK && data != null) {

            switch (requestCode) {
                case 3: //Job Details intent
                    selectionName = data.getStringExtra("Job");
                    if (selectionName != null) {
                        dictationJodAddModel.setJobDescription(selectionName);
                        // Row 4 is the description row. A null result clears it to an empty string
                        // while the model holds null, which the save check treats as missing.
                        dictationAddList.get(4).setValue(selectionName);
                    } else {
                        dictationJodAddModel.setJobDescription(null);
                        dictationAddList.get(4).setValue("");
                    }
                    recyclerAdapter.notifyItemChanged(4);
                    eventPropertyData.put(TelemetryConstants.DESCRIPTION, selectionName);
                    break;
                case 4: //Group intent
                    selectionName = data.getStringExtra("Name");
                    // The GroupId extra must be a numeric string. It is parsed before the name is
                    // checked, so a missing or non-numeric value throws NumberFormatException.
                    int selectionId = Integer.parseInt(data.getStringExtra("GroupId"));
                    if (selectionName != null) {
                        dictationJodAddModel.setGroup(selectionId);
                        dictationAddList.get(6).setValue(selectionName);
                        // Picking a group resets any typist other than -1 to anySecretaryId and
                        // shows "<any>". For example, typist 12 becomes 0 if no typist result has
                        // arrived yet.
                        if (dictationJodAddModel.getTypist() != -1) { //only update if typist is not -1
                            dictationJodAddModel.setTypist(anySecretaryId);
                            dictationAddList.get(7).setValue("<any>");
                            recyclerAdapter.notifyItemChanged(7);
                        }
                    } else {
                        dictationJodAddModel.setGroup(0);
                        dictationAddList.get(6).setValue("");
                    }
                    recyclerAdapter.notifyItemChanged(6);
                    eventPropertyData.put(TelemetryConstants.GROUP, selectionName);
                    break;
                case 5: //Typist intent
                    selectionName = data.getStringExtra("Name");
                    // SecretaryId and AnySecretaryId must both be numeric strings. The second is
                    // kept so that a later group change can use it.
                    selectionId = Integer.parseInt(data.getStringExtra("SecretaryId"));
                    anySecretaryId = Integer.parseInt(data.getStringExtra("AnySecretaryId"));
                    if (selectionName != null) {
                        dictationJodAddModel.setTypist(selectionId);
                        dictationAddList.get(7).setValue(selectionName);
                    } else {
                        dictationJodAddModel.setTypist(0);
                        dictationAddList.get(7).setValue("");
                    }
                    recyclerAdapter.notifyItemChanged(7);
                    eventPropertyData.put(TelemetryConstants.TYPIST, selectionName);
                    break;
                case 6: //Urgent Level
                    selectionName = data.getStringExtra("Name");
                    selectionId = Integer.parseInt(data.getStringExtra("UrgentLevelId"));
                    if (selectionName != null) {
                        dictationJodAddModel.setUrgentLevel(selectionId);
                        dictationAddList.get(8).setValue(selectionName);
                    } else {
                        // Clearing the urgency stores 0, not the default of 1 set for a new form.
                        dictationJodAddModel.setUrgentLevel(0);
                        dictationAddList.get(8).setValue("");
                    }
                    recyclerAdapter.notifyItemChanged(8);
                    eventPropertyData.put(TelemetryConstants.URGENT_LEVEL, selectionName);
                    break;
                case 7: //select User Task intent
                    selectionName = data.getStringExtra("Name");
                    // The task user row is found by type, since it is not at a fixed index. If it
                    // is absent, the model is not updated either.
                    for (int i = 0; i < dictationAddList.size(); i++){
                        if (dictationAddList.get(i).getType().equals(DictationEnum.ProfileParameters.FOR_USER.getValue())){
                            if (selectionName != null) {
                                dictationJodAddModel.setDpsTaskForUser(selectionName);
                                dictationAddList.get(i).setValue(selectionName);
                            } else {
                                dictationJodAddModel.setDpsTaskForUser(null);
                                dictationAddList.get(i).setValue("");
                            }
                            recyclerAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    eventPropertyData.put(TelemetryConstants.USER, selectionName);
                    break;
                case 8: //task note
                    selectionName = data.getStringExtra(Constants.BIG_NOTE);
                    // The note text comes under Constants.BIG_NOTE. As with the task user, the
                    // model changes only when a note row is present.
                    for (int i = 0; i < dictationAddList.size(); i++){
                        if (dictationAddList.get(i).getType().equals(DictationEnum.ProfileParameters.NOTE.getValue())){
                            if (selectionName != null) {
                                dictationJodAddModel.setNoteForDPSTask(selectionName);
                                dictationAddList.get(i).setValue(selectionName);
                            } else {
                                dictationJodAddModel.setNoteForDPSTask(null);
                                dictationAddList.get(i).setValue("");
                            }
                            recyclerAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    break;
                case 10:
                    break; //time record, nothing to do
                default:
                    Log.d(TAG, "No Match Found");
                    break;
            }
        }
    }

    /**
     * Calendar.add carries over month and year ends, so the 30th of a 31-day month becomes the 2nd
     * of the next month. The time of day is kept.
     */
    private Date getThreeDaysAfterToday() {
        // three calendar days from now
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        return calendar.getTime();
    }

    /**
     * Reached only after the save checks pass. getDateDue() must be non-null, and for a new form
     * the defaults set it.
     */
    private void saveProfile(){
        ContentValues values = new ContentValues();
        values.put("matterRef", dictationJodAddModel.getMatterRef());
        // Each save creates a new profile row under a random id. The job itself is linked through
        // dictationJobId.
        values.put("_id", String.valueOf(UUID.randomUUID()));
        values.put("dictationJobId", dictationJodAddModel.getDictationJobId());
        values.put("jobName", dictationJodAddModel.getJobName());
        values.put("urgentLevel", dictationJodAddModel.getUrgentLevel());
        values.put("jobDescription", dictationJodAddModel.getJobDescription());
        values.put("profileGroup", dictationJodAddModel.getGroup());
        values.put("typist", dictationJodAddModel.getTypist());
        // Dates are stored as whole seconds since the epoch. Integer division drops milliseconds,
        // so 1,700,000,000,500 ms is stored as 1,700,000,000.
        values.put("dateDue", dictationJodAddModel.getDateDue().getTime() / 1000);

        // Task and password columns are written only when their flag is set. Otherwise only the 0
        // flag is stored and those columns are left out.
        if (dictationJodAddModel.isDPSTask()) {
            values.put("isDPSTask", 1);
            values.put("noteForDPSTask", dictationJodAddModel.getNoteForDPSTask());
            values.put("dpsTaskDueDate", dictationJodAddModel.getDpsTaskDueDate().getTime() / 1000);
            values.put("dpsTaskForUser", dictationJodAddModel.getDpsTaskForUser());
        } else {
            values.put("isDPSTask", 0);
        }
        if (dictationJodAddModel.isPrivateJob()){
            values.put("isPrivateJob", 1);
            values.put("jobPassword", dictationJodAddModel.getJobPassword());
        } else {
            values.put("isPrivateJob", 0);
        }

        // The profile is inserted before the job stage changes. The job row, selected by its _id,
        // is then marked as at the ENCODE stage with jobStageSuccessful set to FALSE.
        curActivity.getContentResolver().insert(DictationProfileProvider.CONTENT_URI, values);

        //set job status to next stage
        values = new ContentValues();
        values.put("jobStage", DictationEnum.JobStage.ENCODE.getValue());
        values.put("jobStageSuccessful",
                DictationEnum.JobStageSuccess.FALSE.getValue());
        String where = "_id=?";
        String[] args = new String[] { dictationJobUUID };
        curActivity.getContentResolver().update(DictationJobContract.getInstance().CONTENT_URI,
                values, where, args);
        // Finishing here closes the form without the back-press confirmation.
        curActivity.finish();
    }

    /**
     * Started through the fragment, so the result comes back to this fragment's onActivityResult
     * as request 10, which leaves the form unchanged.
     */
    public void addTimeRecord(){
        Intent intent = new Intent(getContext(), AddRecordActivity.class);
        intent.putExtra("MatterRef", matterRef);
        intent.putExtra("ClientName", clientName);
        intent.putExtra("MatterFeeEarner", feeEarner);
        startActivityForResult(intent, 10);
    }
}
