/*
 * Shows the stored expense records in one list, split into a pending section and an uploaded
 * section, each under a title row, and syncs them when the list is pulled down. A pull binds
 * SyncRecordsService. onServiceConnected starts the sync, and both listener outcomes go through
 * dismissSwipeGesture, which unbinds and stops the spinner. Between onResume and onPause the
 * fragment is subscribed on the default EventBus. A success event moves one record to the top of
 * the uploaded section, and a failure event shows an error popup.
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
import uk.co.zenvevio.dpsmobile.data.models.ExpenseRecord;
import uk.co.zenvevio.dpsmobile.helper.DateUtil;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;

public class PendingExpenseRecordsFragment extends Fragment {

    private static final String TAG = "PendingExpenseRecordsFragment";
    // Position manager
    LinearLayoutManager recyclerLayoutManager;
    // Record list
    ArrayList<ExpenseRecord> recordList;
    ArrayList<ExpenseRecord> recordPendingList;
    // Recycler adapter
    public ExpenseRecordListAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set as soon as bindService is requested and cleared just before each unbindService call, so
     * a binding released by onPause is not released again by dismissSwipeGesture, or the other way
     * round.
     */
    private boolean isBound = false;

    /**
     * Kept in a field because unbindService must receive the same connection object that was
     * passed to bindService.
     */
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

        // Android calls this when a connection is lost, not on a normal unbind. It only stops the
        // spinner and leaves isBound set, and it does nothing once the fragment has no activity.
        public void onServiceDisconnected(ComponentName arg0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    };

    public PendingExpenseRecordsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // A sync still running here loses its binding. When its listener fires later,
        // dismissSwipeGesture finds isBound false and only stops the spinner.
        super.onPause();
        if (isBound) {
            isBound = false;
            requireActivity().unbindService(syncRecordsServiceConnection);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        Log.d("DEBUG", "onResume of PendingExpenseRecordsFragment");
        super.onResume();
        // EventBus throws if the same subscriber registers twice, so this must stay paired with
        // the unregister in onPause.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pending_records, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                saveOfflineRecords();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadRecordRecyclerView();
        return rootView;
    }

    public void loadRecordRecyclerView(){
        // Rebuilds recordList as [pending title, pending records, uploaded title, uploaded
        // records], keeping the data manager's order inside each section. Example: records A
        // (pending), B (uploaded) and C (pending) give [pending title, A, C, uploaded title, B] at
        // positions 0 to 4. With no records, both titles are still added, so position 0 always
        // holds the pending title.
        recordList = new ArrayList<>();
        recordPendingList = new ArrayList<>();
        ArrayList<ExpenseRecord> recordUploadedList = new ArrayList<>();
        for (ExpenseRecord expenseRecord:ExpenseRecordDataManager.getInstance(getContext()).getAllJobs()) {
            if (expenseRecord.isPending()) {
                recordPendingList.add(expenseRecord);
            } else {
                recordUploadedList.add(expenseRecord);
            }
        }
        // Title rows are plain ExpenseRecord objects carrying the negative codes PENDING_TITLE
        // (-1) and UPLOADED_TITLE (-2). The success handler uses these codes to tell titles from
        // record rows.
        ExpenseRecord recordPendingTitle = new ExpenseRecord();
        recordPendingTitle.setViewType(RecordEnum.JobStatus.PENDING_TITLE.getValue());
        recordPendingTitle.setViewTitle(getString(R.string.record_list_pending_title));
        recordList.add(recordPendingTitle);
        recordList.addAll(recordPendingList);
        ExpenseRecord recordUploadedTitle= new ExpenseRecord();
        recordUploadedTitle.setViewType(RecordEnum.JobStatus.UPLOADED_TITLE.getValue());
        recordUploadedTitle.setViewTitle(getString(R.string.record_list_uploaded_title));
        recordList.add(recordUploadedTitle);
        recordList.addAll(recordUploadedList);
        recyclerAdapter = new ExpenseRecordListAdapter(recordList, requireContext(), this);
        recyclerLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,
                false);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);

    }

    private void saveOfflineRecords(){
        // BIND_AUTO_CREATE creates the service if needed, while the sync itself waits for
        // onServiceConnected. isBound is set without waiting for the connection, so onPause also
        // unbinds a bind that has not connected yet.
        Intent intent = new Intent(getContext(), SyncRecordsService.class);
        requireContext().bindService(intent, syncRecordsServiceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    private void dismissSwipeGesture() {
        // Posted to the UI thread so the spinner is changed on the main thread, whatever thread
        // the listener calls from. It is skipped once getActivity() returns null.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isBound) {
                        isBound = false;
                        requireActivity().unbindService(syncRecordsServiceConnection);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Subscribe
    public void onExpenseRecordSuccessEvent(SyncRecordsService.ExpenseRecordSuccessEvent event) {
        // @Subscribe delivers on the posting thread by default, so the list edit and the adapter
        // notification are moved to the UI thread.
        requireActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ExpenseRecord recordMoved = new ExpenseRecord();
                int positionToScrollToIfNeeded = 0;
                int positionMovedFrom = 0;

                // Move the synced record to the top of the uploaded section, keeping the scroll position
                for (int i = 0; i < recordList.size(); i++) {
                    ExpenseRecord record = recordList.get(i);
                    // A negative view type marks a title row, so only record rows are compared by
                    // id. Example: with [pending title, A, C, uploaded title, B] and an event for
                    // C, C is marked uploaded and removed at i = 2. positionMovedFrom becomes 2
                    // and i drops to 1, so the next pass reads the uploaded title that slid into
                    // index 2.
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
                            // Zero can stand for "not found" because index 0 always holds the
                            // pending title, so a removed record comes from index 1 or later.
                            break;
                        }
                        // Continuing the example, C goes in at index 3, giving [pending title, A,
                        // uploaded title, C, B], and notifyItemMoved(2, 3) animates that single
                        // move.
                        recordList.add(i+1, recordMoved);
                        // The first fully visible row and its top offset, minus its decoration,
                        // are read before the adapter is notified. This lets the same row be put
                        // back at the same pixel offset afterwards. A result of -1 means no row is
                        // fully visible, and the scroll is left alone.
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
            }
        });
    }

    @Subscribe
    public void onExpenseRecordFailureEvent(SyncRecordsService.ExpenseRecordFailureEvent event) {
        // On failure the list is left unchanged, so the record stays in the pending section. Only
        // a popup built from the event's error message and its summary is shown.
        requireActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ErrorHandler.showErrorPopupFromActivity(getActivity(), "", event.getErrorMessage().getSummary(), event.getErrorMessage());
            }
        });
    }
}
