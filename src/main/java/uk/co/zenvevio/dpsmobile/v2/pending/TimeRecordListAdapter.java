/*
 * Shows time records in a RecyclerView as section title rows and record rows, where each record
 * row is a two-page ViewPager. The adapter is its own click listener: each ViewHolder passes
 * clicks and page changes to it, together with the holder's adapter position. Deleting asks for
 * confirmation in a dialog, removes the row through the content resolver and from the shared list,
 * then notifies the RecyclerView. Sending starts SyncRecordsService for one record id. The field
 * viewOnSwipedState keeps at most one row on its second page, and binding moves every other row
 * back to its first page.
 */
package uk.co.zenvevio.dpsmobile.v2.pending;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.TimeRecord;
import uk.co.zenvevio.dpsmobile.data.tables.TimeRecordContract;
import uk.co.zenvevio.dpsmobile.helper.UiUtil;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.views.SwipeControllableViewPager;

@SuppressWarnings("Convert2Lambda")
class TimeRecordListAdapter extends RecyclerView.Adapter<TimeRecordListAdapter.ViewHolder>
        implements TimeRecordListAdapterClickListener {
    private static final String TAG = "PendingTimeRecordsFragment";
    /**
     * Static, so all adapter instances share it and each constructor call overwrites it; it backs
     * toasts, strings, colours, the content resolver and the service start.
     */
    private static Context appContext;
    /**
     * Used only for the dialog builder, because an AlertDialog needs an activity window rather
     * than the application context.
     */
    private Context activityCtx;
    /**
     * The caller's list is held by reference, so removals here also change the fragment's list;
     * indexes in it are adapter positions.
     */
    private ArrayList<TimeRecord> pendingList;
    private PendingTimeRecordsFragment curFragment;
    /**
     * Adapter position of the one row now showing its secondary page, or -1 when no row is;
     * removals keep it in step, and binding reads it.
     */
    private int viewOnSwipedState = -1;

    TimeRecordListAdapter(ArrayList<TimeRecord> data, Context c, PendingTimeRecordsFragment curFragment) {
        appContext = c.getApplicationContext();
        this.activityCtx = c;
        pendingList = data;
        this.curFragment = curFragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows keep the view type stored on the record; every other row is classed by
        // isPending, so for records the stored type does not choose the layout.
        if (pendingList.get(position).getViewType() == RecordEnum.JobStatus.PENDING_TITLE.getValue() || pendingList.get(position).getViewType() == RecordEnum.JobStatus.UPLOADED_TITLE.getValue()) {
            return pendingList.get(position).getViewType();
        }
        if (pendingList.get(position).isPending()) {
            return RecordEnum.JobStatus.PENDING.getValue();
        } else {
            return RecordEnum.JobStatus.UPLOADED.getValue();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder;
        // Title rows get a plain holder; record rows inflate a ViewPager layout, one layout for
        // uploaded records and one for the rest, each pager with its own two-page adapter.
        if (viewType == RecordEnum.JobStatus.PENDING_TITLE.getValue() || viewType == RecordEnum.JobStatus.UPLOADED_TITLE.getValue()) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.record_list_title_view, viewGroup, false);
            viewHolder = new ViewHolder(view);
            viewHolder.setClickListener(this);
        } else if (viewType == RecordEnum.JobStatus.UPLOADED.getValue()) {
            ViewPager viewPager = (ViewPager) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.record_time_list_item_view_uploaded, viewGroup, false);
            ViewPagerAdapter secondaryContentPagerAdapter = new ViewPagerAdapter();
            ((ViewPager) viewPager.findViewById(R.id.viewPager)).setAdapter(secondaryContentPagerAdapter);

            // Sets the pager to the full screen width from the system display metrics, so each of
            // its pages is one screen wide.
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            viewPager.getLayoutParams().width = displayMetrics.widthPixels;
            viewPager.requestLayout();

            viewHolder = new ViewHolder(viewPager);
            viewHolder.setClickListener(this);
        } else {
            ViewPager viewPager = (ViewPager) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.record_time_list_item_view, viewGroup, false);
            ViewPagerAdapter secondaryContentPagerAdapter = new ViewPagerAdapter();
            ((ViewPager) viewPager.findViewById(R.id.viewPager)).setAdapter(secondaryContentPagerAdapter);

            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            viewPager.getLayoutParams().width = displayMetrics.widthPixels;
            viewPager.requestLayout();

            viewHolder = new ViewHolder(viewPager);
            viewHolder.setClickListener(this);
        }
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        TimeRecord selectedJob = pendingList.get(position);

        // The title branches are chosen by the record's stored view type; all other rows take the
        // else branch and fill every data field.
        int viewType = pendingList.get(position).getViewType();
        if (viewType == RecordEnum.JobStatus.PENDING_TITLE.getValue()) {
            // Text, colour, background and the left image are all set on every bind, because a
            // holder can be recycled between the two title rows.
            viewHolder.titleView.setText(curFragment.getString(R.string.record_list_pending_title));
            viewHolder.titleView.setTextColor(UiUtil.getColor(appContext, R.color.colorPrimaryText));
            viewHolder.titleLinearLayout.setBackgroundResource(R.color.record_pending_title_bg);
            viewHolder.titleLeftImage.setVisibility(View.GONE);
        } else if (viewType == RecordEnum.JobStatus.UPLOADED_TITLE.getValue()) {
            viewHolder.titleView.setText(curFragment.getString(R.string.record_list_uploaded_title));
            viewHolder.titleView.setTextColor(UiUtil.getColor(appContext, R.color.colorPrimaryText));
            viewHolder.titleLinearLayout.setBackgroundResource(R.color.record_uploaded_title_bg);
            viewHolder.titleLeftImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.matterRefTextView.setText(selectedJob.getMatterRef());
            viewHolder.feeEarnerTextView.setText(selectedJob.getFeeEarner());
            viewHolder.activityTextView.setText(selectedJob.getActivity());
            viewHolder.noteTextView.setText(selectedJob.getNote());
            // The selected date is stored in seconds and multiplied by 1000 for Date, e.g. 1,700
            // becomes 1,700,000 ms; the long literal keeps the product from overflowing int. Zero
            // means no date and blanks all three fields, which also clears text left from a
            // recycled row.
            if (selectedJob.getSelectedDate() != 0) {
                Date date = new Date(selectedJob.getSelectedDate() * 1000L);
                viewHolder.monthTextView.setText(new SimpleDateFormat("MMMM", Locale.UK).format(date));
                viewHolder.yearTextView.setText(new SimpleDateFormat("yyyy", Locale.UK).format(date));
                // Month and year are formatted with the UK locale, while the day of month comes
                // from getDate in the default time zone.
                viewHolder.dateTextView.setText(String.format(Locale.getDefault(),"%d", date.getDate()));
            } else {
                viewHolder.monthTextView.setText("");
                viewHolder.yearTextView.setText("");
                viewHolder.dateTextView.setText("");
            }
            // Rate shows two decimals after a pound sign, e.g. 12.5 becomes "£ 12.50"; the default
            // locale may use a comma as the decimal separator.
            viewHolder.rateTextView.setText(String.format(Locale.getDefault(),"£ %.2f", selectedJob.getRate()));
            viewHolder.durationTextView.setText(String.format(Locale.getDefault(),"%d", selectedJob.getDuration()));
            viewHolder.mpuTextView.setText(String.format(Locale.getDefault(),"%d", selectedJob.getMpu()));
            viewHolder.unitsTextView.setText(String.format(Locale.getDefault(),"%d", selectedJob.getUnits()));
            viewHolder.amountTextView.setText(String.format(Locale.getDefault(),"%.2f", selectedJob.getAmount()));
        }

        // Title holders have no pager. A recycled holder may still show the page of an earlier
        // row, so each pager is set to match viewOnSwipedState: the swiped row shows its second
        // page and all others show the first. The getCurrentItem checks skip setCurrentItem when
        // the page is already right.
        if (viewHolder.viewPager != null) {
            if (viewOnSwipedState != position) {
                if (viewHolder.viewPager.getCurrentItem() != SwipedState.SHOWING_PRIMARY_CONTENT.ordinal())
                    viewHolder.viewPager.setCurrentItem(SwipedState.SHOWING_PRIMARY_CONTENT.ordinal());
            } else {
                if (viewHolder.viewPager.getCurrentItem() != SwipedState.SHOWING_SECONDARY_CONTENT.ordinal())
                    viewHolder.viewPager.setCurrentItem(SwipedState.SHOWING_SECONDARY_CONTENT.ordinal());
            }
        }
    }

    @Override
    public int getItemCount() {
        return pendingList.size();
    }

    /**
     * Deletes the record's row through the content resolver by record id. It then removes the
     * matching list entry and keeps viewOnSwipedState pointing at the same row.
     */
    private void removeJob(TimeRecord pendingModel) {
        // Delete the record through the content resolver.
        appContext.getContentResolver().delete(TimeRecordContract.CONTENT_URI,
                "_id=?",
                new String[]{pendingModel.getRecordId()});

        // Only entries with a view type of zero or more are compared by record id, and the loop
        // stops at the first match.
        for (int i = 0; i < pendingList.size(); i++) {
            if (pendingList.get(i).getViewType() >= 0) {
                if (pendingList.get(i).getRecordId().equals(pendingModel.getRecordId())) {
                    pendingList.remove(i);
                    // Removing index i moves later rows up by one, so a swiped position above i is
                    // decremented, e.g. swiped 5 with 3 removed becomes 4; if the removed row was
                    // the swiped one, no row stays swiped.
                    if (viewOnSwipedState == i) viewOnSwipedState = -1;
                    else if (viewOnSwipedState > i) viewOnSwipedState--;
                    //Refresh the recycler view adapter
                    notifyItemRemoved(i);
                    break;
                }
            }
        }

        // Pending records are reported as deleted, uploaded ones as hidden. The same delete call
        // runs in both cases.
        if (pendingModel.isPending()) {
            Toast.makeText(appContext, appContext.getString(R.string.record_list_delete_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(appContext, appContext.getString(R.string.record_list_hide_success), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onViewHolderClicked(int position) {
        TimeRecord selectedJob = pendingList.get(position);
        // Clicks on rows with any other stored view type do nothing, and matching rows only log
        // their position.
        if (selectedJob.getViewType() == RecordEnum.JobStatus.PENDING.getValue() ||
                selectedJob.getViewType() == RecordEnum.JobStatus.SEND.getValue()) {
            Log.d(TAG, "position " + position);
        }
    }

    @Override
    public void onSendButtonClick(int position) {
        // Starts SyncRecordsService with the record id and the time record type as extras; list
        // and swipe state are left unchanged here.
        TimeRecord selectedTimeRecord = pendingList.get(position);
        Intent serviceIntent = new Intent(appContext, SyncRecordsService.class);
        serviceIntent.putExtra("RecordId", selectedTimeRecord.getRecordId());
        serviceIntent.putExtra("RecordType", RecordEnum.RecordType.TIME_RECORD.getValue());
        appContext.startService(serviceIntent);
    }

    @Override
    public void onDeleteButtonClick(int position) {
        // getAdapterPosition returns NO_POSITION while the holder is being removed or laid out, so
        // a tap at that moment is ignored instead of indexing the list with -1.
        if (position == RecyclerView.NO_POSITION) return;
        // Captured before the dialog opens, so removal goes by this record's id even if positions
        // shift while the dialog is showing.
        final TimeRecord pendingModel = pendingList.get(position);
        // Create an alert
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityCtx);
        alertDialogBuilder.setTitle(appContext.getString(R.string.settings_warning));
        // Only the message differs between pending and uploaded records; a yes leads to removeJob
        // in both cases.
        if (pendingModel.isPending()) {
            alertDialogBuilder.setMessage(appContext.getString(R.string.record_list_job_delete_confirm_alert));
        } else {
            alertDialogBuilder.setMessage(appContext.getString(R.string.record_list_job_hide_confirm_alert));
        }
        // Not cancelable, so the user must choose yes or no, and only yes changes anything.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(appContext.getString(R.string.settings_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Allow deletion
                        removeJob(pendingModel);
                    }
                })
                .setNegativeButton(appContext.getString(R.string.settings_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show() must run before getButton below, since the dialog's buttons exist only once it
        // has been built.
        alertDialog.show();
        // Show the negative button text in black.
        Button negativeColourButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
        negativeColourButton.setTextColor(Color.BLACK);
    }

    @Override
    public void onSwipeAction(int viewHolderAdapterPosition, SwipedState swipedState) {
        // Page-0 events from rows other than the swiped one change nothing, such as those raised
        // when binding resets a pager to its first page.
        if (swipedState == SwipedState.SHOWING_PRIMARY_CONTENT && viewHolderAdapterPosition != viewOnSwipedState) {
            return;
        }

        // When a different row opens, the previously swiped row is cleared and rebound first, so
        // onBindViewHolder moves it back to its first page. For example, with row 2 open and row 5
        // swiped, row 2 is refreshed and then 5 is stored.
        if (viewOnSwipedState != -1 && viewOnSwipedState != viewHolderAdapterPosition) {
            final int previouslySwipedViewPosition = viewOnSwipedState;
            viewOnSwipedState = -1; // Mark none as swiped
            notifyItemChanged(previouslySwipedViewPosition);
        }

        switch (swipedState) {
            case SHOWING_PRIMARY_CONTENT:
                // A page-0 event that gets this far comes from the swiped row itself, so no row is
                // open any more.
                viewOnSwipedState = -1;
                break;
            case SHOWING_SECONDARY_CONTENT:
                viewOnSwipedState = viewHolderAdapterPosition;
                break;
        }
    }

    /**
     * The ordinals match the pager pages: 0 is the primary content card and 1 the secondary frame
     * layout.
     */
    enum SwipedState {
        SHOWING_PRIMARY_CONTENT,
        SHOWING_SECONDARY_CONTENT
    }

    /**
     * Serves both the title and the record layouts, so any view a layout lacks stays null, and the
     * null checks decide which listeners are attached.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View mView;

        LinearLayout titleLinearLayout;
        LinearLayout linearLayout;

        TextView titleView;
        ImageView titleLeftImage;
        TextView matterRefTextView;
        TextView feeEarnerTextView;
        TextView activityTextView;
        TextView noteTextView;
        TextView monthTextView;
        TextView yearTextView;
        TextView dateTextView;
        TextView rateTextView;
        TextView durationTextView;
        TextView mpuTextView;
        TextView unitsTextView;
        TextView amountTextView;

        SwipeControllableViewPager viewPager;
        LinearLayout deleteJobLL;
        LinearLayout sendJobLL;

        /**
         * The adapter sets this after construction, and the listeners read it only when an event
         * fires, so it must be set before any tap or page change.
         */
        private TimeRecordListAdapterClickListener clickListener;

        ViewHolder(View v) {
            super(v);
            mView = v;

            titleLinearLayout = v.findViewById(R.id.recycle_title_cell);
            linearLayout = v.findViewById(R.id.recycle_cell);

            titleView = v.findViewById(R.id.titleView);
            titleLeftImage = v.findViewById(R.id.title_left_image);
            matterRefTextView = v.findViewById(R.id.matterRefTextView);
            feeEarnerTextView = v.findViewById(R.id.feeEarnerTextView);
            activityTextView = v.findViewById(R.id.activityTextView);
            noteTextView = v.findViewById(R.id.noteTextView);
            monthTextView = v.findViewById(R.id.monthTextView);
            yearTextView = v.findViewById(R.id.yearTextView);
            dateTextView = v.findViewById(R.id.dateTextView);
            rateTextView = v.findViewById(R.id.rateTextView);
            durationTextView = v.findViewById(R.id.durationTextView);
            mpuTextView = v.findViewById(R.id.mpuTextView);
            unitsTextView = v.findViewById(R.id.unitsTextView);
            amountTextView = v.findViewById(R.id.amountTextView);

            viewPager = v.findViewById(R.id.viewPager);

            deleteJobLL = v.findViewById(R.id.deleteJobLL);
            sendJobLL = v.findViewById(R.id.sendJobLL);

            // Runs in the constructor, so the listeners are attached once per holder and reused
            // across rebinds; each one reports getAdapterPosition when the event fires, not the
            // position at construction.
            configureUserActions();
        }

        void setClickListener(TimeRecordListAdapterClickListener clickListener) {
            this.clickListener = clickListener;
        }

        private void configureUserActions() {
            if (linearLayout != null) {
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onViewHolderClicked(getAdapterPosition());
                    }
                });
            }

            if (deleteJobLL != null) {
                deleteJobLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onDeleteButtonClick(getAdapterPosition());
                    }
                });
            }

            if (sendJobLL != null) {
                sendJobLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onSendButtonClick(getAdapterPosition());
                    }
                });
            }

            if (viewPager != null) {
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Page 0 reports primary content and page 1 secondary content; any other
                        // index is ignored.
                        switch (position) {
                            case 0:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_PRIMARY_CONTENT);
                                break;
                            case 1:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_SECONDARY_CONTENT);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        }
    }

    /**
     * Creates no views: it returns the two pages already in the inflated layout, found by id, so
     * isViewFromObject can compare by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            int resId;
            switch (position) {
                case 0:
                    resId = R.id.primaryContentCardView;
                    break;
                case 1:
                    resId = R.id.secondaryContentFrameLayout;
                    break;
                default:
                    resId = 0;
            }
            return collection.findViewById(resId);
        }

        @Override
        public int getCount() {
            // Always two pages, matching the two ids handled in instantiateItem.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
