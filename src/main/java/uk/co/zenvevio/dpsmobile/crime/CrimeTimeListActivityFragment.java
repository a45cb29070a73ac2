/*
 * Shows the crime jobs as one scrolling list with a pending section first and an uploaded section
 * second, each under a header row. The list is rebuilt from the data manager on every resume, for
 * the selected matter if one is set, or for all jobs otherwise. Crime rates are downloaded once,
 * when the view is created. While resumed, the fragment listens on the default EventBus, and an
 * upload-success event moves the matching job from the pending section into the uploaded section
 * without losing the scroll position.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

public class CrimeTimeListActivityFragment extends Fragment {

    private final static String TAG = "CrimeTimeListActivityFragment";

    private RecyclerView crime_list_recycler_view;

    public CrimeListAdapter recyclerAdapter;

    /**
     * Flat rows for the adapter, in this order: pending header, pending jobs, uploaded header,
     * uploaded jobs. The upload handler relies on that order.
     */
    ArrayList<CrimeModel> crimeList;
    ArrayList<CrimeModel> crimePendingJobList;
    Context context;
    LinearLayoutManager recyclerLayoutManager;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public CrimeTimeListActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crime_time_list_activity, container, false);
        context = getContext();
        crime_list_recycler_view = view.findViewById(R.id.crime_list_recycler_view);


        // Keeps up to 20 off-screen rows bound, so scrolling back does not rebind them.
        crime_list_recycler_view.setItemViewCacheSize(20);
        crime_list_recycler_view.setDrawingCacheEnabled(true);
        crime_list_recycler_view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        crimeRateSync();

        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        AppCenterHelper appCenterHelper = AppCenterHelper.getInstance(requireContext());
        appCenterHelper.TrackNormalEvent(TelemetryConstants.CRIME, TelemetryConstants.CRIME_LIST + " - " + TelemetryConstants.VIEW_LOADED, null);
        // Registration here is paired with unregistering in onPause, so events only arrive while
        // the fragment is resumed and its list and layout manager exist.
        EventBus.getDefault().register(this);
        loadCrimeRecyclerView();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Rebuilds both sections and sets a new adapter and layout manager, so whatever the event
     * handler moved earlier is replaced by the stored state.
     */
    public void loadCrimeRecyclerView() {
        crimeList = new ArrayList<>();
        crimePendingJobList = new ArrayList<>();
        ArrayList<CrimeModel> crimeUploadedJobList = new ArrayList<>();
        ArrayList<CrimeModel> modelList;
        if (SelectedMatter.getInstance(getContext()).isMatterSelected()) {
            modelList = CrimeTimeDataManager.getInstance(getContext()).getAllCrimeJobsOfMatter(SelectedMatter.getInstance(getContext()).getMatterRef());
        } else {
            modelList = CrimeTimeDataManager.getInstance(getContext()).getAllCrimeJobs();
        }
        for (CrimeModel data : modelList) {
            // Only PENDING and SEND count as pending. Any other status goes under the uploaded
            // header.
            if (data.getType() != CrimeTimeEnum.JobStatus.PENDING.getValue() && data.getType() != CrimeTimeEnum.JobStatus.SEND.getValue()) {
                crimeUploadedJobList.add(data);
            } else {
                crimePendingJobList.add(data);
            }
        }
        //Pending Title
        CrimeModel pendingHeader = new CrimeModel();
        pendingHeader.setType(CrimeTimeEnum.JobStatus.PENDING_TITLE.getValue());
        pendingHeader.setName(getString(R.string.crime_list_pending_title));
        crimeList.add(pendingHeader);
        crimeList.addAll(crimePendingJobList);
        //Uploaded Title
        CrimeModel uploadedHeader = new CrimeModel();
        uploadedHeader.setType(CrimeTimeEnum.JobStatus.UPLOADED_TITLE.getValue());
        uploadedHeader.setName(getString(R.string.crime_list_uploaded_title));
        crimeList.add(uploadedHeader);
        crimeList.addAll(crimeUploadedJobList);

        recyclerAdapter = new CrimeListAdapter(crimeList, requireContext(), this);

        recyclerLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        crime_list_recycler_view.setLayoutManager(recyclerLayoutManager);
        crime_list_recycler_view.setAdapter(recyclerAdapter);
    }

    private void crimeRateSync() {
        User user = UserInfoManager.getInstance(getContext()).getUser();
        // Builds the endpoint from the signed-in user's base URL plus the crime-rates path and
        // starts the download. The result is not used by this fragment.
        CrimeRateDownloadManager migrationManager = new CrimeRateDownloadManager(getContext());
        migrationManager.execute(user.getWebAPIBaseURL() + WebAPIConstants.DOWNLOAD_CRIME_RATES_URL);
    }

    @Subscribe
    public void onCrimeJobUploadSuccessEvent(CrimeJobUploadManager.CrimeJobUploadSuccessEvent event) {
        // Event delivery may be off the main thread, so the list and view changes are posted to
        // the UI thread.
        requireActivity().runOnUiThread(() -> {
            CrimeModel crimeModel = null;
            int movementFlag = 0;
            // A single pass finds and removes the matching job and then reinserts it just below
            // the uploaded header, which always follows the pending rows. For example, with
            // [pending header, A, B, uploaded header, C] and an event for B, B is removed at index
            // 2 and i steps back to 1. At i=2 the uploaded header is found, B goes in at 3, and
            // notifyItemMoved(2, 3) is sent.
            for (int i = 0; i < crimeList.size(); i++) {
                int itemViewType = crimeList.get(i).getType();
                // Only rows with a non-negative type are compared by job id.
                if (itemViewType >= 0) {
                    if (crimeList.get(i).getCrimeJobId().equals(event.getUUID())) {
                        movementFlag = i;
                        crimeList.get(i).setType(CrimeTimeEnum.JobStatus.UPLOADED.getValue());
                        crimeModel = crimeList.remove(i);
                        i--;
                    }
                }
                // itemViewType was read before any removal, so the matched row itself falls
                // through here and the loop continues.
                if (itemViewType != CrimeTimeEnum.JobStatus.UPLOADED_TITLE.getValue())
                    continue;
                // Reaching the uploaded header with no match means the job is not in the pending
                // rows, so nothing moves.
                if (crimeModel == null) break;
                //keeps scrolled position from before move
                crimeList.add(i + 1, crimeModel);
                int firstVisiblePosition = recyclerLayoutManager.findFirstCompletelyVisibleItemPosition();
                int scrolledPx = 0;
                if (firstVisiblePosition >= 0) {
                    View v = recyclerLayoutManager.findViewByPosition(firstVisiblePosition);
                    // Pixel offset of the first fully visible row's top edge, excluding its
                    // decoration, used to restore the same view after the move.
                    scrolledPx = recyclerLayoutManager.getDecoratedTop(v) - recyclerLayoutManager.getTopDecorationHeight(v);
                }
                recyclerAdapter.notifyItemMoved(movementFlag, i + 1);
                if (firstVisiblePosition >= 0) {
                    recyclerLayoutManager.scrollToPositionWithOffset(firstVisiblePosition, scrolledPx);
                }
                break;
            }
        });
    }

    @Subscribe
    public void onCrimeJobUploadFailureEvent(CrimeJobUploadManager.CrimeJobUploadFailureEvent event) {
        requireActivity().runOnUiThread(() -> {});
    }

}
