/*
 * Shows the contacts of the currently selected matter in a list and records the time spent on
 * outgoing calls. When the view is created, it builds a search request with paging fields, an
 * empty search text and the branch, app and file IDs from SelectedMatter. ContactDataManager loads
 * the contacts asynchronously, and its callback refills the list that the adapter shares, then
 * logs a telemetry event with the count. On each resume the public call-out fields are checked,
 * and once a call has run for more than 10 seconds a time record is sent through
 * ContactDataManager. That record is built from CallDurationReceiver.total_time.
 */
package uk.co.zenvevio.dpsmobile.v2.contact;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.network.retrofit.instance.WebAPIV3RetrofitInstance;
import uk.co.zenvevio.dpsmobile.v2.contact.adapter.AllContactAdapter;
import uk.co.zenvevio.dpsmobile.v2.contact.data.ContactDataManager;
import uk.co.zenvevio.dpsmobile.v2.contact.listener.CallDurationReceiver;
import uk.co.zenvevio.dpsmobile.v2.contact.models.SelectedContact;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

public class AllContactFragment extends Fragment {

    String TAG = "AllContactFragment";
    private ProgressBar progress;

    //region Contact list data

    private ArrayList<SelectedContact> data;
    /**
     * Wraps the same ArrayList instance as data, so the load callback changes the list in place
     * and then notifies the adapter. Reassigning data after the adapter is built would leave the
     * adapter showing the old list.
     */
    private RecyclerView.Adapter mAdapter;

    //endregion

    //region V3 Call Out

    public String callingPhoneNumber;
    /**
     * onResume sends a record only when this is true and callInitializeTime is non-null; both are
     * cleared after a record is sent.
     */
    public boolean isCalling = false;

    public Date callInitializeTime;

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_all_contact, container, false);


        this.progress = rootView.findViewById(R.id.progressBarContact);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_all_contacts);


        //Add linear layout manager for contact list
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Has to exist before getContactData and before the adapter is built, because the load
        // callback clears and refills this exact list and the adapter holds a reference to it.
        data = new ArrayList<>();

        //Get contact data
        getContactData();

        //Load contact data into adapter
        this.mAdapter = new AllContactAdapter(getContext(), this, data);
        // The adapter also receives this fragment, so it can reach the public call-out fields and
        // methods.
        recyclerView.setAdapter(mAdapter);


        // The returned instance is not kept; only the call itself is made here.
        WebAPIV3RetrofitInstance.getRetrofitInstance(getContext());

        return rootView;
    }

    /**
     * requireContext throws IllegalStateException if the fragment is not attached, so this must
     * run while attached, as it does from onCreateView.
     */
    public void getContactData() {
        // Kept for the load callback, which can run after the fragment has left its activity.
        final Context context = requireContext();

        JSONObject searchObj = new JSONObject();

        try {
            JSONObject viewModeObj = new JSONObject();
            // Requests the first page: take 25 records, skipping none. All JSON keys come from
            // string resources, so renaming a resource changes the request.
            viewModeObj.put(getString(R.string.JsnTake), 25);
            viewModeObj.put(getString(R.string.JsnSkip), 0);

            searchObj.put(getString(R.string.ViewMode), viewModeObj);

            JSONObject caseObj = new JSONObject();
            caseObj.put(getString(R.string.SearchTxt), "");
            caseObj.put(getString(R.string.BrID), (SelectedMatter.getInstance(getContext()).getBranchID()));
            caseObj.put(getString(R.string.AppID), (SelectedMatter.getInstance(getContext()).getAppID()));
            caseObj.put(getString(R.string.FileID), (SelectedMatter.getInstance(getContext()).getFileID()));


            searchObj.put(getString(R.string.caseFID), caseObj);
        } catch (JSONException e) {
            // If a put fails, the stack trace is printed and the request still goes out with
            // whatever fields were added before the failure.
            e.printStackTrace();
        }

        ContactDataManager.getInstance(getContext()).getContactsRecords(searchObj, contactList -> {
            // The spinner is hidden only from this result callback.
            progress.setVisibility(View.INVISIBLE);

            data.clear();
            data.addAll(contactList);
            mAdapter.notifyDataSetChanged();

            Map<String, String> eventProperties= new HashMap();

            // The count is sent as a string, so a list of 25 contacts gives the property value
            // "25".
            eventProperties.put(TelemetryConstants.COUNT,""+contactList.size());

            AppCenterHelper.getInstance(context).TrackNormalEvent(TelemetryConstants.CONTACTS,
                    TelemetryConstants.LIST_LOADED,eventProperties);

        }, getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Record the outgoing call once more than 10 seconds have passed since it was started
        if (isCalling && callInitializeTime != null
                && new Date().getTime() - callInitializeTime.getTime() > 10000L) {
            // Example: a call started 15 s ago gives 15000 ms, which is over 10000, so the record
            // is sent. After 8 s nothing is sent and the flags stay set for the next resume.
            // total_time is in milliseconds; the record takes seconds.
            sendCallTimeOutRecord(String.valueOf(callingPhoneNumber), Integer.parseInt(String.valueOf(CallDurationReceiver.total_time / 1000)));

            // Clearing the state stops the same call from being recorded again on the next resume.
            isCalling = false;
            callingPhoneNumber = "";
            callInitializeTime = null;
        } else {
            Log.d(TAG, "No out going call record");
        }
    }

    /**
     * Queries the whole call log, moves to the last row and reads its number, type, date and
     * duration. For an outgoing call it shows a confirmation dialog that carries the duration. It
     * also builds a text summary of the row and prints it to standard output. Reading CallLog
     * needs the READ_CALL_LOG permission.
     */
    private void getCallDetails() {

        StringBuffer sb = new StringBuffer();
        Uri allCalls = CallLog.Calls.CONTENT_URI;
        Cursor c = getContext().getContentResolver().query(allCalls, null, null, null, null);
        int number = c.getColumnIndex(CallLog.Calls.NUMBER);
        int type = c.getColumnIndex(CallLog.Calls.TYPE);
        int date = c.getColumnIndex(CallLog.Calls.DATE);
        int duration = c.getColumnIndex(CallLog.Calls.DURATION);
        sb.append("Call Details :");
        sb.append("\nPhone Number:--- ");
        c.moveToLast();
        String phNumber = c.getString(number); // mobile number
        String callType = c.getString(type);   // call type
        String callDate = c.getString(date);   // call date
        // CallLog.Calls.DATE holds epoch milliseconds as text, so it is parsed to a long before
        // building the Date.
        String callDayTime = new Date(Long.parseLong(callDate)).toString(); // call date

        String callDuration = c.getString(duration);  // call duration in second

        Log.d("UnitsCallprocesDuration", callDuration);


        String dir = null;
        // Types other than the three handled leave dir null, which is then appended as "null".
        int dircode = Integer.parseInt(callType);
        switch (dircode) {
            case CallLog.Calls.OUTGOING_TYPE:
                // The duration is the call log's value in seconds; the dialog's confirm button
                // sends it as the call-out time record.
                showCustomDialog("Contact Call", "Call record is being added", Integer.parseInt(callDuration));
                dir = "OUTGOING";
                break;

            case CallLog.Calls.INCOMING_TYPE:
                dir = "INCOMING";
                break;

            case CallLog.Calls.MISSED_TYPE:
                dir = "MISSED";
                break;
        }

        sb.append(phNumber);
        sb.append(" \nCall Type:--- ");
        sb.append(dir);
        sb.append(" \nCall Date:--- ");
        sb.append(callDayTime);
        sb.append(" \nCall duration in sec :--- ");
        sb.append(callDuration);
        sb.append("\n----------------------------------");
        c.close();

        System.out.println(sb);
    }

    /**
     * Nothing is sent when duration is 0 or negative. Otherwise the time data is fetched first,
     * and its result feeds the V3 call-out record.
     */
    private void sendCallTimeOutRecord(String phoneNumber, int duration) {

        if (duration > 0) {
            ContactDataManager.getInstance(getContext()).getTimeData(timeObj -> {
                //Make API call to send the call out time record
                ContactDataManager.getInstance(getContext()).addCallOutTimeRecordV3(requireContext(), duration, timeObj, timeRecordCompleted -> {
                });
            }, getContext());
        }
    }

    /**
     * The confirm button dismisses the dialog and then runs the same two-step send as
     * sendCallTimeOutRecord, but without the duration > 0 check.
     */
    public void showCustomDialog(String title, String message, int duration) {
        Dialog dialogMaster = new Dialog(getContext());
        dialogMaster.setContentView(R.layout.dialog_master);
        TextView txtTopic = dialogMaster.findViewById(R.id.txtdmTopic);
        TextView txtMessage = dialogMaster.findViewById(R.id.txtdmMessage);
        Button btnConfirm = dialogMaster.findViewById(R.id.btndmConfirm);

        txtTopic.setText(title);
        txtMessage.setText(message);

        btnConfirm.setOnClickListener(v -> {
            dialogMaster.dismiss();

            ContactDataManager.getInstance(getContext()).getTimeData(timeObj -> {
                //Make API call to send the call out time record
                ContactDataManager.getInstance(getContext()).addCallOutTimeRecordV3(requireContext(), duration, timeObj, timeRecordCompleted -> {
                });

            }, getContext());
        });

        dialogMaster.show();
    }

}
