/*
 * Lists the stored time records under a pending title and an uploaded title, and syncs them when
 * the list is pulled down. The pull binds SyncRecordsService, and its connection callback calls
 * syncRecords. Success and error both reach dismissSwipeGesture, which unbinds and hides the
 * spinner. While resumed, the fragment listens on the default EventBus. It moves a record to the
 * top of the uploaded section when its success event arrives and shows a popup on a failure event.
 * onPause and dismissSwipeGesture share isBound, so only the first of them unbinds.
 */
package uk.co.zenvevio.dpsmobile.v2.pending;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.TimeRecord;
import uk.co.zenvevio.dpsmobile.helper.DateUtil;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;

public class PendingTimeRecordsFragment extends Fragment {

    private static final String TAG = "PendingTimeRecordsFragment";
    // Position manager
    LinearLayoutManager recyclerLayoutManager;
    // Record list
    ArrayList<TimeRecord> recordList;
    ArrayList<TimeRecord> recordPendingList;
    // Recycler adapter
    public TimeRecordListAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True from the bindService request until one of the two unbind paths clears it. Each path
     * checks it first, so the connection is handed to unbindService once per bind.
     */
    private boolean isBound = false;

    private ServiceConnection syncRecordsServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to SyncRecordsService: cast the IBinder, get the service and start syncing
            SyncRecordsService.LocalBinder binder = (SyncRecordsService.LocalBinder) service;
            SyncRecordsService syncRecordsService = binder.getService();
            syncRecordsService.syncRecords(new SyncRecordsService.Listener() {
                @Override
                public void onSuccess() {
                    dismissSwipeGesture();
                }

                @Override
                public void onError() {
                    dismissSwipeGesture();
                }
            });
        }

        // Only stops the spinner when the connection drops, and is skipped if the fragment is
        // detached. isBound stays true, so a later onPause still unbinds.
        public void onServiceDisconnected(ComponentName arg0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
            }
        }
    };

    public PendingTimeRecordsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Pausing during a sync drops the binding here. The listener's later callback then only
        // hides the spinner.
        super.onPause();
        if (isBound) {
            isBound = false;
            requireActivity().unbindService(syncRecordsServiceConnection);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        Log.d("DEBUG", "onResume of PendingTimeRecordsFragment");
        super.onResume();
        // Handlers receive events only while the fragment is resumed. Events posted while it is
        // paused are missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pending_records, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // The pull starts a service sync instead of reloading from storage. The spinner keeps
        // turning until the sync reports back or the service disconnects.
        swipeRefreshLayout.setOnRefreshListener(this::saveOfflineRecords);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadRecordRecyclerView();
        return rootView;
    }

    public void loadRecordRecyclerView(){
        // Splits getAllJobs' newest-first rows into the two sections, keeping that order inside
        // each. Example: records created at 300 (uploaded), 200 (pending) and 100 (uploaded) give
        // [pending title, r200, uploaded title, r300, r100].
        recordList = new ArrayList<>();
        recordPendingList = new ArrayList<>();
        ArrayList<TimeRecord> recordUploadedList = new ArrayList<>();
        for (TimeRecord timeRecord:TimeRecordDataManager.getInstance(getContext()).getAllJobs()) {
            if (timeRecord.isPending()) {
                recordPendingList.add(timeRecord);
            } else {
                recordUploadedList.add(timeRecord);
            }
        }
        TimeRecord recordPendingTitle = new TimeRecord();
        // The title rows are TimeRecord objects marked -1 and -2 and have no record data. The
        // success handler's view type check relies on these negative codes.
        recordPendingTitle.setViewType(RecordEnum.JobStatus.PENDING_TITLE.getValue());
        recordPendingTitle.setViewTitle(getString(R.string.record_list_pending_title));
        recordList.add(recordPendingTitle);
        recordList.addAll(recordPendingList);
        TimeRecord recordUploadedTitle= new TimeRecord();
        recordUploadedTitle.setViewType(RecordEnum.JobStatus.UPLOADED_TITLE.getValue());
        recordUploadedTitle.setViewTitle(getString(R.string.record_list_uploaded_title));
        recordList.add(recordUploadedTitle);
        recordList.addAll(recordUploadedList);
        recyclerAdapter = new TimeRecordListAdapter(recordList, requireContext(), this);
        recyclerLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);

    }

    private void saveOfflineRecords(){
        Intent intent = new Intent(getContext(), SyncRecordsService.class);
        // isBound turns true right away, before onServiceConnected, so onPause unbinds even a bind
        // that has not connected yet.
        requireContext().bindService(intent, syncRecordsServiceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    private void dismissSwipeGesture() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (isBound) {
                    isBound = false;
                    requireActivity().unbindService(syncRecordsServiceConnection);
                }
                swipeRefreshLayout.setRefreshing(false);
            });
        }
    }

    @Subscribe
    public void onTimeRecordSuccessEvent(SyncRecordsService.TimeRecordSuccessEvent event) {
        // The default thread mode delivers on the thread that posted the event, hence the move to
        // the UI thread before touching the list and adapter.
        requireActivity().runOnUiThread(() -> {
            TimeRecord recordMoved = new TimeRecord();
            int positionToScrollToIfNeeded = 0;
            int positionMovedFrom = 0;

            // Move the synced record to the top of the uploaded section, keeping the scroll position
            for (int i = 0; i < recordList.size(); i++) {
                TimeRecord record = recordList.get(i);
                // Example: with [pending title, P1, uploaded title, U1, U2] and an event for P1,
                // P1 is removed at i = 1 and positionMovedFrom is 1. i steps back so index 1, now
                // the uploaded title, is read next.
                if (record.getViewType() >= 0 && recordList.get(i).getRecordId().equals(event.getRecordId())) {
                    record.setPending(false);
                    record.setError(null);
                    record.setModifiedDate(DateUtil.getSystemUnixTime());
                    recordMoved = recordList.remove(i);
                    positionMovedFrom = i;
                    i--;
                }

                if (record.getViewType() == RecordEnum.JobStatus.UPLOADED_TITLE.getValue()) {
                    // A record not found in the pending section adds nothing.
                    if (positionMovedFrom == 0) {
                        break;
                    }
                    // In the example P1 lands at index 2, giving [pending title, uploaded title,
                    // P1, U1, U2], and notifyItemMoved(1, 2) reports it.
                    recordList.add(i+1, recordMoved);
                    // The top row's position and offset are saved before the notification and
                    // restored after it, so the visible content does not jump. This is skipped
                    // when no row is fully visible (-1).
                    int positionToScrollTo = recyclerLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (positionToScrollTo >= 0) {
                        View firstView = recyclerLayoutManager.findViewByPosition(positionToScrollTo);
                        int offset  = recyclerLayoutManager.getDecoratedTop(firstView)
                                        - recyclerLayoutManager.getTopDecorationHeight(firstView);
                        positionToScrollToIfNeeded = offset;
                    }
                    recyclerAdapter.notifyItemMoved(positionMovedFrom, i+1);
                    if (positionToScrollTo >= 0) {
                        recyclerLayoutManager.scrollToPositionWithOffset(positionToScrollTo, positionToScrollToIfNeeded);
                    }
                    break;
                }
            }
        });
    }

    @Subscribe
    public void onTimeRecordFailureEvent(SyncRecordsService.TimeRecordFailureEvent event) {
        // The list is not touched, so the failed record stays under the pending title.
        requireActivity().runOnUiThread(() -> ErrorHandler.showErrorPopupFromActivity(getActivity(), "", event.getErrorMessage().getSummary(), event.getErrorMessage()));
    }
}
