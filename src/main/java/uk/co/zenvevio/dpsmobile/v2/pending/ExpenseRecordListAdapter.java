/*
 * Shows expense records in a RecyclerView list, mixed with section-title rows, and handles the
 * delete, send and swipe actions on each record. getItemViewType picks a title, pending or
 * uploaded layout for each entry. Each record row is a ViewPager with two pages: the record's
 * details first, its actions second. Each ViewHolder reports clicks and page changes back to this
 * adapter by adapter position, through ExpenseRecordListAdapterClickListener. The adapter keeps at
 * most one row open on its second page, recorded in viewOnSwipedState. Deleting asks for
 * confirmation, then removes the row from the content provider and from the shared list.
 */
package uk.co.zenvevio.dpsmobile.v2.pending;

import android.app.AlertDialog;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.ExpenseRecord;
import uk.co.zenvevio.dpsmobile.data.tables.ExpenseRecordContract;
import uk.co.zenvevio.dpsmobile.helper.UiUtil;
import uk.co.zenvevio.dpsmobile.services.SyncRecordsService;
import uk.co.zenvevio.dpsmobile.views.SwipeControllableViewPager;

class ExpenseRecordListAdapter extends RecyclerView.Adapter<ExpenseRecordListAdapter.ViewHolder> implements ExpenseRecordListAdapterClickListener {
    private static final String TAG = "PendingExpenseRecordsFragment";
    /**
     * Application context, used for strings, toasts, the content resolver and the service start.
     * It is static, so each new adapter overwrites it.
     */
    private static Context appContext;
    /**
     * The same list object the caller passed in, so removeJob's removals also change the caller's
     * list.
     */
    private ArrayList<ExpenseRecord> pendingList;
    private Context activityCtx;
    private PendingExpenseRecordsFragment curFragment;
    /**
     * Adapter position of the single row showing its second page, or -1 when every row shows its
     * first page.
     */
    private int viewOnSwipedState = -1;

    ExpenseRecordListAdapter(ArrayList<ExpenseRecord> pendingList, Context context, PendingExpenseRecordsFragment pendingRecordsFragment) {
        appContext = context.getApplicationContext();
        this.activityCtx = context;
        this.pendingList = pendingList;
        curFragment = pendingRecordsFragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows keep their own view type. Every other row's type comes only from isPending,
        // so a record whose stored type is SEND is still created and drawn as PENDING or UPLOADED.
        final int viewType = pendingList.get(position).getViewType();
        if (viewType == RecordEnum.JobStatus.PENDING_TITLE.getValue() || viewType == RecordEnum.JobStatus.UPLOADED_TITLE.getValue()) {
            return pendingList.get(position).getViewType();
        } else {
            if (pendingList.get(position).isPending()) {
                return RecordEnum.JobStatus.PENDING.getValue();
            } else {
                return RecordEnum.JobStatus.UPLOADED.getValue();
            }
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder;
        // Title rows get a plain layout with no pager, so their holder's viewPager stays null.
        if (viewType == RecordEnum.JobStatus.PENDING_TITLE.getValue() || viewType == RecordEnum.JobStatus.UPLOADED_TITLE.getValue()) { // Record type cell
            View listItem = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.record_list_title_view, viewGroup, false);
            viewHolder = new ViewHolder(listItem);
            viewHolder.setClickListener(this);
            return viewHolder;
        } else if (viewType == RecordEnum.JobStatus.UPLOADED.getValue()) { // Uploaded record cell
            ViewPager listItem = (ViewPager) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.record_expense_list_item_view_uploaded, viewGroup, false);
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
            ViewPager viewPager = listItem.findViewById(R.id.viewPager);
            viewPager.setAdapter(viewPagerAdapter);

            // Setting the pager to the full screen width lets each page fill the whole row, so a
            // swipe moves one full-width page.
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            listItem.getLayoutParams().width = displayMetrics.widthPixels;
            listItem.requestLayout();

            // Registering the adapter as listener routes this holder's clicks and page changes
            // back to the callbacks below.
            viewHolder = new ViewHolder(listItem);
            viewHolder.setClickListener(this);
            return viewHolder;
        } else {  // Pending record cell
            ViewPager listItem = (ViewPager) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.record_expense_list_item_view, viewGroup, false);
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
            ViewPager viewPager = listItem.findViewById(R.id.viewPager);
            viewPager.setAdapter(viewPagerAdapter);

            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            listItem.getLayoutParams().width = displayMetrics.widthPixels;
            listItem.requestLayout();

            viewHolder = new ExpenseRecordListAdapter.ViewHolder(listItem);
            viewHolder.setClickListener(this);

            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        ExpenseRecord expenseRecord = pendingList.get(position);
        final int viewType = expenseRecord.getViewType();

        // Branches on the record's stored view type, not on getItemViewType, so both record
        // layouts share the same binding code.
        if (viewType == RecordEnum.JobStatus.PENDING_TITLE.getValue()) { // Pending title
            holder.titleView.setText(curFragment.getString(R.string.record_list_pending_title));
            holder.titleView.setTextColor(UiUtil.getColor(appContext, R.color.colorPrimaryText));
            holder.titleLinearLayout.setBackgroundResource(R.color.record_pending_title_bg);
            holder.titleLeftImage.setVisibility(View.GONE);

        } else if (viewType == RecordEnum.JobStatus.UPLOADED_TITLE.getValue()) { // Uploaded title
            holder.titleView.setText(curFragment.getString(R.string.record_list_uploaded_title));
            holder.titleView.setTextColor(UiUtil.getColor(appContext, R.color.colorPrimaryText));
            holder.titleLinearLayout.setBackgroundResource(R.color.record_uploaded_title_bg);
            holder.titleLeftImage.setVisibility(View.VISIBLE);

        } else { // Record cell

            holder.matterRefTextView.setText(expenseRecord.getMatterRef());
            holder.feeEarnerTextView.setText(expenseRecord.getFeeEarner());

            holder.noteTextView.setText(expenseRecord.getNote());

            // A selected date of zero counts as unset, and the month, year and day fields are then
            // left untouched. The value is in seconds and is multiplied by 1000 to get the
            // milliseconds that Date expects.
            if (expenseRecord.getSelectedDate() != 0) {
                Date date = new Date(expenseRecord.getSelectedDate() * 1000);
                SimpleDateFormat month = new SimpleDateFormat("MMMM", Locale.UK);
                String monthName = month.format(date);
                holder.monthTextView.setText(monthName);

                SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.UK);
                String yearName = year.format(date);
                holder.yearTextView.setText(yearName);

                // getDate gives the day of the month, for example 7 for the seventh.
                holder.dateTextView.setText(String.format(Locale.getDefault(), "%d", date.getDate()));
            }

            // INVISIBLE keeps the VAT block's space in the layout, so the other fields don't
            // shift. A rate of 20.0 is shown as "20.00%".
            if (expenseRecord.isVatEnabled()) {
                holder.vatTextView.setText(String.format(Locale.getDefault(), "%.2f%%", expenseRecord.getVatPercentage()));
                holder.vatLinearLayout.setVisibility(View.VISIBLE);
            } else {
                holder.vatLinearLayout.setVisibility(View.INVISIBLE);
            }

            // Two decimals in the default locale, so 12.5 shows as "12.50", or "12,50" in locales
            // that use a comma.
            holder.amountTextView.setText(String.format(Locale.getDefault(), "%.2f", expenseRecord.getAmount()));
        }

        // Holders are reused, so every bind sets the page again. Only the tracked row opens on its
        // second page. Changing the page fires onPageSelected and then onSwipeAction, and a reset
        // to the first page on an untracked row is ignored there. The current-item check skips
        // page changes that aren't needed.
        if (holder.viewPager != null) {
            if (viewOnSwipedState == position) {
                if (holder.viewPager.getCurrentItem() != SwipedState.SHOWING_SECONDARY_CONTENT.ordinal()) {
                    holder.viewPager.setCurrentItem(SwipedState.SHOWING_SECONDARY_CONTENT.ordinal());
                }
            } else {
                if (holder.viewPager.getCurrentItem() != SwipedState.SHOWING_PRIMARY_CONTENT.ordinal()) {
                    holder.viewPager.setCurrentItem(SwipedState.SHOWING_PRIMARY_CONTENT.ordinal());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return pendingList.size();
    }

    private void removeJob(final ExpenseRecord pendingModel) {
        // The provider delete runs on its own thread, and the list update below doesn't wait for
        // it to finish.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String recordId = pendingModel.getRecordId();
                appContext.getContentResolver().delete(ExpenseRecordContract.CONTENT_URI, "_id=?", new String[]{recordId});
            }
        });
        thread.start();

        // Entries with a negative view type are skipped, so their record id is never read. Only
        // the first entry with a matching id is removed.
        for (int i = 0; i < pendingList.size(); i++) {
            if (pendingList.get(i).getViewType() >= 0) {
                if (pendingList.get(i).getRecordId().equals(pendingModel.getRecordId())) {
                    pendingList.remove(i);
                    // Keeps the swiped index aligned with the shifted list. For example, with row
                    // 5 open, removing row 3 makes it 4, while removing row 5 itself clears it to
                    // -1.
                    if (viewOnSwipedState == i) {
                        viewOnSwipedState = -1;
                    } else if (viewOnSwipedState > i) {
                        viewOnSwipedState--;
                    }
                    notifyItemRemoved(i);
                    break;
                }
            }
        }

        // The same delete runs for every record, and only the message differs: pending records
        // report a delete, uploaded ones a hide.
        if (pendingModel.isPending()) {
            Toast.makeText(appContext, appContext.getString(R.string.record_list_delete_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(appContext, appContext.getString(R.string.record_list_hide_success), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onViewHolderClicked(int position) {
        ExpenseRecord pendingModel = pendingList.get(position);
        // Only logs the position. Uploaded records and title rows do nothing when tapped.
        if (pendingModel.getViewType() == RecordEnum.JobStatus.PENDING.getValue() || pendingModel.getViewType() == RecordEnum.JobStatus.SEND.getValue()) {
            Log.d(TAG, "position " + position);
        }
    }

    @Override
    public void onSendButtonClick(int position) {
        final ExpenseRecord pendingModel = pendingList.get(position);

        // Starts SyncRecordsService with the record id and the expense record type as extras. The
        // list itself is not changed here.
        Intent intent = new Intent(appContext, SyncRecordsService.class);
        intent.putExtra("RecordId", pendingModel.getRecordId());
        intent.putExtra("RecordType", RecordEnum.RecordType.EXPENSE_RECORD.getValue());
        appContext.startService(intent);
    }

    @Override
    public void onDeleteButtonClick(int position) {
        // getAdapterPosition returns NO_POSITION (-1) for a holder that is being removed or has no
        // position yet. Without this check, get(-1) would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The record is captured here, not its position, so confirming acts on the same record
        // even if rows shift while the dialog is open.
        final ExpenseRecord pendingModel = pendingList.get(position);

        // Ask the user to confirm deleting or hiding this record
        AlertDialog.Builder alertBox = new AlertDialog.Builder(activityCtx);
        alertBox.setTitle(appContext.getString(R.string.settings_warning));
        // Pending records are asked about deletion, and uploaded ones about hiding.
        if (pendingModel.isPending()) {
            alertBox.setMessage(appContext.getString(R.string.record_list_job_delete_confirm_alert));
        } else {
            alertBox.setMessage(appContext.getString(R.string.record_list_job_hide_confirm_alert));
        }
        // The dialog can't be dismissed by back or an outside tap, so the user must choose Yes or
        // No.
        alertBox.setCancelable(false);
        alertBox.setPositiveButton(appContext.getString(R.string.settings_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                removeJob(pendingModel);
            }
        });
        alertBox.setNegativeButton(appContext.getString(R.string.settings_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {

            }
        });
        final AlertDialog navigationDrawerAlertDialog = alertBox.create();
        navigationDrawerAlertDialog.show();
        // The dialog's buttons exist only after show(). BUTTON2 is the negative (No) button.
        navigationDrawerAlertDialog.getButton(AlertDialog.BUTTON2).setTextColor(Color.BLACK);
    }

    @Override
    public void onSwipeAction(int position, SwipedState swipedState) {
        // A report of the first page from any row other than the open one is dropped. This covers
        // the resets that onBindViewHolder makes, which would otherwise clear the state of the row
        // that really is open.
        if (swipedState == SwipedState.SHOWING_PRIMARY_CONTENT && position != viewOnSwipedState) {
            return;
        }
        // Opening a different row closes the old one. For example, with row 2 open and row 5
        // swiped, the state is cleared, row 2 is rebound to its first page, and then the state
        // becomes 5.
        if (viewOnSwipedState != -1 && viewOnSwipedState != position) {
            int lastIndex = viewOnSwipedState;
            viewOnSwipedState = -1;
            notifyItemChanged(lastIndex);
        }

        switch (swipedState) {
            case SHOWING_PRIMARY_CONTENT:
                viewOnSwipedState = -1;
                break;
            case SHOWING_SECONDARY_CONTENT:
                viewOnSwipedState = position;
                break;
        }
    }

    /**
     * The ordinals 0 and 1 match the pager page indices used in onBindViewHolder and
     * onPageSelected.
     */
    enum SwipedState {
        SHOWING_PRIMARY_CONTENT,
        SHOWING_SECONDARY_CONTENT
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, matterRefTextView, feeEarnerTextView, noteTextView, monthTextView, yearTextView, dateTextView, vatTextView, amountTextView, activityTextView;
        LinearLayout linearLayout, titleLinearLayout, deleteJobLL, vatLinearLayout;
        Button saveBtn;
        ImageView titleLeftImage;
        SwipeControllableViewPager viewPager;
        View mView;
        private ExpenseRecordListAdapterClickListener clickListener;

        /**
         * Looks up every view id that any row layout might hold. Ids missing from the inflated
         * layout stay null, which is why configureUserActions checks each one.
         */
        ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;

            titleLinearLayout = itemView.findViewById(R.id.recycle_title_cell);
            linearLayout = itemView.findViewById(R.id.recycle_cell);
            titleView = itemView.findViewById(R.id.titleView);
            titleLeftImage = itemView.findViewById(R.id.title_left_image);
            matterRefTextView = itemView.findViewById(R.id.matterRefTextView);
            feeEarnerTextView = itemView.findViewById(R.id.feeEarnerTextView);
            activityTextView = itemView.findViewById(R.id.activityTextView);
            noteTextView = itemView.findViewById(R.id.noteTextView);
            monthTextView = itemView.findViewById(R.id.monthTextView);
            yearTextView = itemView.findViewById(R.id.yearTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            vatTextView = itemView.findViewById(R.id.vatTextView);
            vatLinearLayout = itemView.findViewById(R.id.vatLinearLayout);
            amountTextView = itemView.findViewById(R.id.amountTextView);
            deleteJobLL = itemView.findViewById(R.id.deleteJobLL);
            saveBtn = itemView.findViewById(R.id.sendJobBtn);
            viewPager = itemView.findViewById(R.id.viewPager);

            configureUserActions();
        }

        void setClickListener(ExpenseRecordListAdapterClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Each listener reads getAdapterPosition when it fires, so it reports the row's current
         * position after removals. clickListener must already be set, which onCreateViewHolder
         * does right after building the holder.
         */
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
                    public void onClick(View view) {
                        clickListener.onDeleteButtonClick(getAdapterPosition());
                    }
                });
            }
            if (saveBtn != null) {
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Send the record at this position for syncing
                        clickListener.onSendButtonClick(getAdapterPosition());
                    }
                });
            }
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Page 0 is the record's details and page 1 its actions. Any other index
                        // is ignored.
                        switch (i) {
                            case 0:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_PRIMARY_CONTENT);
                                break;
                            case 1:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_SECONDARY_CONTENT);
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        }
    }

    /**
     * Creates no views of its own. instantiateItem returns the two page views already inside the
     * pager's layout, looked up by id.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount is 2, so only positions 0 and 1 ever reach the switch.
            int res = 0;
            switch (position) {
                case 0:
                    res = R.id.primaryContentCardView;
                    break;
                case 1:
                    res = R.id.secondaryContentFrameLayout;
                    break;
            }
            return container.findViewById(res);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a simple identity
            // comparison matches a page to its key.
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
