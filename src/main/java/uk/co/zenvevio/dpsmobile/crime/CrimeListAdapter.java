/*
 * Lists crime jobs in a RecyclerView with section title rows and job rows, each job row being a
 * two-page ViewPager that can be swiped to reveal a secondary page. The model's type picks each
 * row's layout and colours, and ViewHolder forwards taps, delete presses and page changes back to
 * the adapter through CrimeListAdapterClickListener. viewOnSwipedState tracks at most one open
 * row: opening another closes the old one, and removals shift the index. Deleting asks for
 * confirmation, then removes the job from the content provider on a background thread and from the
 * shared list.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.providers.CrimeTimeJobProvider;
import uk.co.zenvevio.dpsmobile.helper.UiUtil;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.views.SwipeControllableViewPager;

/**
 * Adapter for the list of crime jobs.
 */
@SuppressWarnings("CanBeFinal")
class CrimeListAdapter extends RecyclerView.Adapter<CrimeListAdapter.ViewHolder> implements CrimeListAdapterClickListener {

    /**
     * State we want to inform the ViewHolder.
     */
    enum SwipedState {
        /**
         * The state of the ViewHolder, where its primary information is being displayed
         */
        SHOWING_PRIMARY_CONTENT,
        /**
         * The state of the view, where its secondary information is being displayed
         */
        SHOWING_SECONDARY_CONTENT
    }

    private static final String TAG = "CrimeTimeListActivityFragment";
    /**
     * Adapter position of the one row currently swiped to its secondary page, or -1 when every row
     * shows its primary page; onBindViewHolder reads it to restore each row's page.
     */
    private int viewOnSwipedState = -1;
    /**
     * Application context, static and overwritten by each new adapter; used for strings, colours,
     * toasts, the content resolver and the editor intent.
     */
    private static Context appContext;
    /**
     * Activity context, used for the alert dialog and for starting the editor activity from an
     * activity rather than the application.
     */
    private Context activityCtx;
    /**
     * The same list object the caller passes in, so removals made by removeJob also change the
     * caller's list.
     */
    private ArrayList<CrimeModel> crimeList = new ArrayList<>();
    private CrimeTimeListActivityFragment curFragment;

    /**
     * Constructor to pass all required information that adapter needs to function
     *
     * @param crimeList the list of crime jobs
     * @param context the context
     * @param curFragment the current fragment instance
     */
    CrimeListAdapter(ArrayList<CrimeModel> crimeList, Context context, CrimeTimeListActivityFragment curFragment) {
        appContext = context.getApplicationContext();
        this.activityCtx = context;
        this.crimeList = crimeList;
        this.curFragment = curFragment;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type value doubles as the view type, so onCreateViewHolder picks a layout
        // straight from the job status number.
        CrimeModel crimeModelItem = crimeList.get(position);
        return crimeModelItem.getType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        // Title rows get a plain layout; every other type gets a ViewPager row, with uploaded jobs
        // using their own layout.
        if (viewType == CrimeTimeEnum.JobStatus.PENDING_TITLE.getValue() || viewType == CrimeTimeEnum.JobStatus.UPLOADED_TITLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crime_list_title_view, parent, false);
            viewHolder = new ViewHolder(view);
            viewHolder.setClickListener(this);
        } else {
            if(viewType == CrimeTimeEnum.JobStatus.UPLOADED.getValue()) {
                ViewPager view = (ViewPager) LayoutInflater.from(parent.getContext()).inflate(R.layout.crime_list_item_view_uploaded, parent, false);
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
                ViewPager viewPager = view.findViewById(R.id.viewPager);
                // Each row gets its own two-page adapter; pages 0 and 1 match the SwipedState
                // ordinals.
                viewPager.setAdapter(viewPagerAdapter);
                // The row width is forced to the full display width from the system display
                // metrics, so each pager page is as wide as the screen.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = displayMetrics.widthPixels;
                view.requestLayout();
                viewHolder = new ViewHolder(view);
                viewHolder.setClickListener(this);
            } else {
                // Same setup as the uploaded branch, using the layout for every other non-title
                // job type.
                ViewPager view = (ViewPager) LayoutInflater.from(parent.getContext()).inflate(R.layout.crime_list_item_view, parent, false);
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
                ViewPager viewPager = view.findViewById(R.id.viewPager);
                viewPager.setAdapter(viewPagerAdapter);
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = displayMetrics.widthPixels;
                view.requestLayout();
                viewHolder = new ViewHolder(view);
                viewHolder.setClickListener(this);
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        CrimeModel crimeModelItem = crimeList.get(position);
        int type = crimeModelItem.getType();

        // Title rows only set their text and colours; the item fields are null in the title
        // layout, so they are not touched here.
        if (type == CrimeTimeEnum.JobStatus.PENDING_TITLE.getValue()) {
            viewHolder.titleView.setText(crimeModelItem.getName());
            viewHolder.titleView.setTextColor(UiUtil.getColor(appContext, R.color.crime_job_pending_title));
            viewHolder.titleLinearLayout.setBackgroundResource(R.color.crime_job_pending_title_bg);
        } else if (type == CrimeTimeEnum.JobStatus.UPLOADED_TITLE.getValue()) {
            viewHolder.titleView.setText(crimeModelItem.getName());
            viewHolder.titleView.setTextColor(UiUtil.getColor(appContext, R.color.crime_job_uploaded_title));
            viewHolder.titleLinearLayout.setBackgroundResource(R.color.crime_job_uploaded_title_bg);
        } else {
            if (type == CrimeTimeEnum.JobStatus.PENDING.getValue()) {
                // Colours alternate by adapter position, which counts title rows too: with a title
                // at 0, the jobs at 1 and 2 get bg_1 and bg_2.
                if (position % 2 != 0) {
                    viewHolder.linearLayout.setBackgroundResource(R.color.crime_job_pending_bg_1);
                } else {
                    viewHolder.linearLayout.setBackgroundResource(R.color.crime_job_pending_bg_2);
                }
            } else {
                if (position % 2 != 0) {
                    viewHolder.linearLayout.setBackgroundResource(R.color.crime_job_uploaded_bg_1);
                } else {
                    viewHolder.linearLayout.setBackgroundResource(R.color.crime_job_uploaded_bg_2);
                }
            }

            // A null or empty station id shows the placeholder string instead.
            if (crimeModelItem.getPoliceStationId() != null && !crimeModelItem.getPoliceStationId().equals("")) {
                viewHolder.policeStationTextView.setText(crimeModelItem.getPoliceStationId());
            } else {
                viewHolder.policeStationTextView.setText(appContext.getString(R.string.empty_police_station));
            }
            viewHolder.typeTextView.setText(crimeModelItem.getAttendanceTypeName());
            viewHolder.classTextView.setText(crimeModelItem.getClassNameName());
            viewHolder.feeEarnerTextView.setText(crimeModelItem.getFeeEarnerName());
            // Concatenating with an empty string turns the total into text; a plain int passed to
            // setText would be read as a string resource id.
            viewHolder.totalAmountTextView.setText("" + crimeModelItem.getTotal());
            Log.d(TAG, String.valueOf(crimeModelItem.getCreatedDate()));
            // The created date may be missing, so only show it when present
            if (crimeModelItem.getCreatedDate() != null) {
                // Shows the day of month, e.g. 7, and the upper-cased short month from the "MMM"
                // pattern in the default locale, e.g. MAR in English.
                viewHolder.dateTextView.setText("" + crimeModelItem.getCreatedDate().getDate());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM");
                viewHolder.monthTextView.setText(simpleDateFormat.format(crimeModelItem.getCreatedDate()).toUpperCase());
            }
        }

        // Holders are recycled, so the pager page is set on every bind: only the row at
        // viewOnSwipedState shows page 1, all others page 0. setCurrentItem is skipped when the
        // page is already right, avoiding a needless page change.
        if (viewHolder.viewPager != null) {
            if (viewOnSwipedState == position) {
                if (viewHolder.viewPager.getCurrentItem() != SwipedState.SHOWING_SECONDARY_CONTENT.ordinal())
                    viewHolder.viewPager.setCurrentItem(SwipedState.SHOWING_SECONDARY_CONTENT.ordinal());
            } else {
                if (viewHolder.viewPager.getCurrentItem() != SwipedState.SHOWING_PRIMARY_CONTENT.ordinal())
                    viewHolder.viewPager.setCurrentItem(SwipedState.SHOWING_PRIMARY_CONTENT.ordinal());
            }
        }

    }

    @Override
    public int getItemCount() {
        return crimeList.size();
    }

    /**
     * Deletes the job from the content provider on a new thread, then drops the first matching job
     * from the list on the calling thread and notifies the removal.
     */
    private void removeJob(CrimeModel crimeModel) {
        new Thread(() -> {
            String searchQuery = "crimeTimeJobId=?";
            String[] myArgs = {crimeModel.getCrimeJobId()};
            appContext.getContentResolver().delete(CrimeTimeJobProvider.CONTENT_URI, searchQuery, myArgs);
        }).start();

        // Rows with a negative type are skipped before their job id is compared. The tracked open
        // row is kept in step: if row 5 is open and row 2 is removed it becomes 4, and if the open
        // row itself is removed the tracking is cleared.
        for (int i = 0; i < crimeList.size(); i++) {
            if (crimeList.get(i).getType() >= 0 && crimeList.get(i).getCrimeJobId().equals(crimeModel.getCrimeJobId())) {
                crimeList.remove(i);
                if (viewOnSwipedState == i) viewOnSwipedState = -1;
                else if (viewOnSwipedState > i) viewOnSwipedState--;
                notifyItemRemoved(i);
                break;
            }
        }
        // PENDING and SEND jobs are reported as deleted and all others as hidden, matching the
        // wording of the confirmation dialog.
        if (crimeModel.getType() == CrimeTimeEnum.JobStatus.PENDING.getValue() || crimeModel.getType() == CrimeTimeEnum.JobStatus.SEND.getValue()) {
            Toast.makeText(appContext, appContext.getString(R.string.crime_job_delete_success), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(appContext, appContext.getString(R.string.crime_job_hide_success), Toast.LENGTH_LONG).show();
        Map<String, String> map = new HashMap<>();
        map.put(TelemetryConstants.TOTAL, crimeModel.getTotal() + "");
    }

    @Override
    public void onViewHolderClicked(int position) {
        // Only PENDING and SEND jobs open the editor; taps on other job types do nothing. The job
        // id and the matter's fields go to CrimeAddActivity as extras.
        CrimeModel crimeModel = crimeList.get(position);
        if (crimeModel.getType() == CrimeTimeEnum.JobStatus.PENDING.getValue() || crimeModel.getType() == CrimeTimeEnum.JobStatus.SEND.getValue()) {
            Log.d(TAG, "position " + position);
            Intent intent = new Intent(appContext, CrimeAddActivity.class);
            intent.putExtra("CrimeJobId", crimeModel.getCrimeJobId());
            intent.putExtra("MatterRef", crimeModel.getMatter().getMatterReferenceNo());
            intent.putExtra("ClientName", crimeModel.getMatter().getClientName());
            intent.putExtra("AppID", crimeModel.getMatter().getAppId());
            intent.putExtra("FileID", crimeModel.getMatter().getFileId());
            intent.putExtra("BranchID", crimeModel.getMatter().getBranchId());
            intent.putExtra("UFNValue", crimeModel.getMatter().getUfnValue());

            activityCtx.startActivity(intent);
        }
    }

    @Override
    public void onDeleteButtonClick(int position) {
        //Alert
        if (position == RecyclerView.NO_POSITION) return;
        // The dialog cannot be dismissed by back or outside taps, so the user must answer; Yes
        // runs removeJob with the model captured now rather than re-reading by position.
        CrimeModel crimeModel = crimeList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(activityCtx);
        builder.setTitle(appContext.getString(R.string.settings_warning));
        if (crimeModel.getType() == CrimeTimeEnum.JobStatus.PENDING.getValue() || crimeModel.getType() == CrimeTimeEnum.JobStatus.SEND.getValue())
            builder.setMessage(appContext.getString(R.string.crime_job_delete_confirm_alert));
        else builder.setMessage(appContext.getString(R.string.crime_job_hide_confirm_alert));
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getString(R.string.settings_yes), (dialog, which) -> removeJob(crimeModel));
        builder.setNegativeButton(appContext.getString(R.string.settings_no), (dialog, which) -> { /* Denied */ });

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the button once the dialog has been shown, so the colour is set
        // after show().
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    @Override
    public void onSendButtonClick(int position) {
        //NO SEND SO DO NOTHING
    }

    @Override
    public void onSwipeAction(int viewOnSwipedState, SwipedState swipedState) {
        // A primary-page report from a row other than the tracked one is ignored; such reports
        // arise when a bind snaps a row back to page 0, and must not clear the open row.
        if (swipedState == SwipedState.SHOWING_PRIMARY_CONTENT && viewOnSwipedState != this.viewOnSwipedState) {
            return;
        }
        int toNotify = -1;

        // Opening a different row closes the old one: with row 3 open and row 5 swiped open,
        // toNotify is 3, the state becomes 5, and rebinding row 3 returns it to page 0.
        if (this.viewOnSwipedState != -1 && this.viewOnSwipedState != viewOnSwipedState) {
            toNotify = this.viewOnSwipedState;
            this.viewOnSwipedState = -1;
        }

        switch (swipedState) {
            case SHOWING_PRIMARY_CONTENT:
                this.viewOnSwipedState = -1;
                break;
            case SHOWING_SECONDARY_CONTENT:
                this.viewOnSwipedState = viewOnSwipedState;
                break;
        }


        // Notified only after the new state is stored, so the rebind sees the old row as no longer
        // open.
        if (toNotify != -1) {
            notifyItemChanged(toNotify);
        }
    }

    /**
     * This class is the factory of layout for the respective list item (cell)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateTextView, monthTextView, policeStationTextView, classTextView, totalAmountTextView, typeTextView;
        TextView totalLabelTextView, feeEarnerTextView, feeEarnerLabelTextView;
        Button deleteBtn, saveBtn;
        LinearLayout linearLayout, titleLinearLayout;
        SwipeControllableViewPager viewPager;
        View mView;
        private CrimeListAdapterClickListener clickListener;

        /**
         * Instantiates a new View holder.
         *
         * @param v the item view
         */
        ViewHolder(View v) {
            super(v);
            mView = v;
            // findViewById returns null for views missing from the inflated layout, so a title
            // holder has null item fields and an item holder null title fields.
            titleLinearLayout = mView.findViewById(R.id.recycle_title_cell);
            titleView = mView.findViewById(R.id.titleView);
            linearLayout = mView.findViewById(R.id.recycle_cell);
            dateTextView = mView.findViewById(R.id.dateTextView);
            monthTextView = mView.findViewById(R.id.monthTextView);
            policeStationTextView = mView.findViewById(R.id.policeStationTextView);
            typeTextView = mView.findViewById(R.id.typeTextView);
            classTextView = mView.findViewById(R.id.classTextView);
            totalAmountTextView = mView.findViewById(R.id.totalAmountTextView);
            totalLabelTextView = mView.findViewById(R.id.totalLabelTextView);
            feeEarnerTextView = mView.findViewById(R.id.feeEarnerTextView);
            feeEarnerLabelTextView = mView.findViewById(R.id.feeEarnerLabelTextView);
            deleteBtn = mView.findViewById(R.id.deleteJobBtn);
            viewPager = mView.findViewById(R.id.viewPager);
            // Listeners are wired here, before setClickListener is called; the lambdas read
            // clickListener when they fire, so the listener set later is the one used.
            configureUserActions();
        }

        void setClickListener(CrimeListAdapterClickListener clickListener) {
            this.clickListener = clickListener;
        }

        private void configureUserActions() {
            if (linearLayout != null) {
                // getAdapterPosition gives the row's current place in the list, which can differ
                // from the position it was bound at after removals.
                linearLayout.setOnClickListener(v -> clickListener.onViewHolderClicked(getAdapterPosition()));
            }
            if (deleteBtn != null) {
                deleteBtn.setOnClickListener(v -> clickListener.onDeleteButtonClick(getAdapterPosition()));
            }
            if(null != saveBtn) {
                saveBtn.setOnClickListener(view -> clickListener.onSendButtonClick(getAdapterPosition()));
            }
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Page 0 is the primary content and page 1 the secondary, matching the
                        // SwipedState ordinals used in onBindViewHolder.
                        switch (position) {
                            case 0:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_PRIMARY_CONTENT);
                                break;
                            case 1:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_SECONDARY_CONTENT);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Serves the two pages of a row pager from views already inside the inflated layout, instead
     * of creating or adding new ones.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity comparison maps each key
            // to its view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            switch (position) {
                case 0:
                    // Looks the page up inside the pager container, so both views must exist in
                    // the row layout.
                    return container.findViewById(R.id.primaryContentCardView);
                case 1:
                    return container.findViewById(R.id.secondaryContentFrameLayout);
                default:
                    return null;
            }
        }
    }

}
