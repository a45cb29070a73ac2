/*
 * Shows a list of dictation jobs as RecyclerView rows and turns taps, swipes and dialog choices
 * into job actions. Each job's stage, success flag, error flag and waiting flag decide the row's
 * layout, the visible widgets, whether the row may be swiped and the status text. Negative stages
 * mark section title rows. Each job row is a two-page ViewPager: the first page holds the job
 * details and the second the swipe buttons. The single `viewOnSwipedState` index records which
 * row, if any, is swiped open, so opening one row or tapping any row closes the others through a
 * rebind. The send, more, delete and re-upload actions update the list, save the job through
 * `DictationJobDataManager` and hand the work to the conversion, profile or upload managers.
 */
package uk.co.zenvevio.dpsmobile.dictation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import uk.co.zenvevio.dpsmobile.ErrorDetailsActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.contracts.DictationJobContract;
import uk.co.zenvevio.dpsmobile.data.manager.DictationJobDataManager;
import uk.co.zenvevio.dpsmobile.data.models.DictationJob;
import uk.co.zenvevio.dpsmobile.data.providers.RecordingContainerProvider;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.FileConversionManager;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.FileUploadManager;
import uk.co.zenvevio.dpsmobile.dictation.fileupload.ProfileManager;
import uk.co.zenvevio.dpsmobile.dictation.recorder.encoder.DictationFileEncodingManager;
import uk.co.zenvevio.dpsmobile.helper.StringUtil;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.views.SwipeControllableViewPager;

/**
 * Acts as its own click listener: every ViewHolder it creates forwards row taps, button taps and
 * page changes back to this adapter, which holds the list and the swipe state.
 */
class DictationJobAdapter extends RecyclerView.Adapter<DictationJobAdapter.ViewHolder> implements DictationJobAdapterClickListener {

    private static final String TAG = "DictateActivityFragment";
    /**
     * Static, so it is replaced each time an adapter is built and is shared by all instances; it
     * is used for strings, resources, toasts and manager lookups that need no activity.
     */
    private static Context appContext;
    /**
     * Shared with the caller and changed in place by `removeJob` and `moveUploadedToPending`,
     * which send the matching notify calls themselves.
     */
    private ArrayList<DictationJob> dictationJobList;
    private Context activityCtx;
    private DictateActivityFragment curFragment;
    /**
     * Reused on every upload bind: it first holds the uploaded and remaining percentages, and
     * `calculateData` then turns them in place into pie sweep angles in degrees.
     */
    private float[] values = new float[]{0, 100};
    /**
     * Adapter position of the row swiped to its second page, or -1 when none is open;
     * `onBindViewHolder` reads it to pick each pager's page.
     */
    private int viewOnSwipedState = -1;
    /**
     * Holds the "more" dialog so its option buttons and cancel button can dismiss it from their
     * lambdas.
     */
    private AlertDialog alertDialog;
    /**
     * Shared by `formatTime` and `formatTimeUploaded`; the `a` field gives the AM/PM marker, which
     * both callers upper-case.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.getDefault());

    DictationJobAdapter(ArrayList<DictationJob> jobs, Context context, DictateActivityFragment fragment) {
        appContext = context.getApplicationContext();
        activityCtx = context;
        dictationJobList = jobs;
        curFragment = fragment;
    }

    /**
     * Uses the job stage as the view type, so title rows (negative stages) get their own layout. A
     * converted job that succeeded without error is moved up by one, which puts it above CONVERT
     * and gives it the uploaded layout in `onCreateViewHolder`. A failed or errored convert keeps
     * the CONVERT value and the normal layout.
     */
    @Override
    public int getItemViewType(int position) {
        int ret;
        ret = dictationJobList.get(position).getJobStage();
        if (ret == DictationEnum.JobStage.CONVERT.getValue() && dictationJobList.get(position).isJobStageSuccess() && !dictationJobList.get(position).getError()) {
            ret = ret + 1;
        }
        return ret;
    }

    @Override
    public DictationJobAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        DictationJobAdapter.ViewHolder holder;

        // Negative types are title rows; types above CONVERT come only from the shift in
        // `getItemViewType` or from any stage valued above CONVERT.
        if (viewType < 0) {
            Log.d(TAG, "***************1******************");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_job_title_view, parent, false);
            holder = new DictationJobAdapter.ViewHolder(view);
            holder.setClickListener(this);
        } else if (viewType > DictationEnum.JobStage.CONVERT.getValue()) {
            Log.d(TAG, "*********************2************");
            ViewPager cell = (ViewPager) LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_job_item_view_uploaded, parent, false);

            // Each cell gets its own two-page adapter; the pages are child views already in the
            // inflated layout, not new inflations.
            DictationJobAdapter.ViewPagerAdapter pagerAdapter = new DictationJobAdapter.ViewPagerAdapter();
            ViewPager viewPager = (ViewPager) cell.findViewById(R.id.viewPager);
            viewPager.setAdapter(pagerAdapter);

            // The width comes from the whole screen's metrics, so every cell spans the full
            // display whatever the parent's width.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            cell.getLayoutParams().width = metrics.widthPixels;
            cell.requestLayout();

            holder = new DictationJobAdapter.ViewHolder(cell);
            holder.setClickListener(this);
        } else {
            Log.d(TAG, "********************3*************");
            ViewPager cell = (ViewPager) LayoutInflater.from(parent.getContext()).inflate(R.layout.dictation_job_item_view, parent, false);

            DictationJobAdapter.ViewPagerAdapter pagerAdapter = new DictationJobAdapter.ViewPagerAdapter();
            ViewPager viewPager = (ViewPager) cell.findViewById(R.id.viewPager);
            viewPager.setAdapter(pagerAdapter);

            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            cell.getLayoutParams().width = metrics.widthPixels;
            cell.requestLayout();

            holder = new DictationJobAdapter.ViewHolder(cell);
            holder.setClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DictationJob currentJob = dictationJobList.get(position);
        int jobStage = currentJob.getJobStage();
        boolean isStageSuccess = currentJob.isJobStageSuccess();
        int fileSize;
        int createdTime;
        double dur;

        // Title rows carry a negative stage. Only the -2 title gets the uploaded background and
        // cloud logo.
        if (jobStage < 0) {
            holder.titleView.setText(currentJob.getDictationJobName());
            if (jobStage == -2) {
                holder.titleLinearLayout.setBackgroundResource(R.color.dictation_job_uploaded_title);
                holder.titleLogo.setBackgroundResource(R.drawable.uploaded_cloud);
            }
        } else {
            fileSize = currentJob.getFileSize();
            // Created time is held in seconds and is narrowed to int before `formatTime` turns it
            // back into milliseconds.
            createdTime = (int) currentJob.getCreatedTime();
            dur = currentJob.getDuration();
            boolean isWaiting = currentJob.isWaiting;

            holder.nameView.setText(currentJob.getDictationJobName());
            holder.createdTimeView.setText(formatTime(createdTime));
            // Restores the colour and typeface saved when the holder was built, because
            // `formatTimeUploaded` may have made this view bold and recoloured it for another job.
            holder.createdTimeView.setTextColor(holder.createdTimeColors);
            holder.createdTimeView.setTypeface(holder.createdTimeTypeface);
            holder.fileSizeView.setText(formatSize(fileSize));
            holder.durationView.setText(formatDuration(dur));
            holder.statusView.setText(currentJob.getJobId());

            boolean isError = currentJob.getError();
            int retryCount = currentJob.getRetryCount();

            // Recycled holders keep the last row's visibility, so these two start from the default.
            holder.saveBtn.setVisibility(View.VISIBLE);
            holder.uploadingLayout.setVisibility(View.INVISIBLE);
            // The waiting flag is checked before the error flag and the stage, so a waiting job
            // shows the waiting text whatever stage it is in.
            if (isWaiting) {
                holder.saveBtn.setVisibility(View.VISIBLE);
                holder.durationLayout.setVisibility(View.INVISIBLE);
                holder.profilingView.setVisibility(View.VISIBLE);
                holder.retryView.setVisibility(View.INVISIBLE);
                holder.viewPager.setAllowSwiping(true);
                holder.uploadingLayout.setVisibility(View.INVISIBLE);
                holder.profilingView.setText(appContext.getString(R.string.dictation_job_state_waiting));
            } else if (isError) {
                holder.saveBtn.setVisibility(View.VISIBLE);
                holder.durationLayout.setVisibility(View.INVISIBLE);
                holder.profilingView.setVisibility(View.INVISIBLE);
                // Fewer than three retries shows the retry text, so a job with 0, 1 or 2 retries
                // reads as retryable and one with 3 or more reads as a plain error.
                if (retryCount < 3) {
                    holder.retryView.setText(appContext.getString(R.string.dictation_job_state_retry));
                } else {
                    holder.retryView.setText(appContext.getString(R.string.dictation_job_state_error));
                }
                holder.retryView.setVisibility(View.VISIBLE);
                holder.viewPager.setAllowSwiping(true);
                holder.uploadingLayout.setVisibility(View.INVISIBLE);
            } else if (jobStage == DictationEnum.JobStage.NEW.getValue()) {
                holder.durationLayout.setVisibility(View.VISIBLE);
                holder.profilingView.setVisibility(View.INVISIBLE);
                holder.retryView.setVisibility(View.INVISIBLE);
                holder.viewPager.setAllowSwiping(true);
            } else if (jobStage == DictationEnum.JobStage.ENCODE.getValue()) {
                holder.viewPager.setAllowSwiping(false);
                holder.durationLayout.setVisibility(View.INVISIBLE);
                holder.profilingView.setText(appContext.getString(R.string.dictation_job_state_encoding));
                holder.profilingView.setVisibility(View.VISIBLE);
                holder.retryView.setVisibility(View.INVISIBLE);
            } else if (jobStage == DictationEnum.JobStage.PROFILE.getValue()) {
                // The send button is hidden for every job in the profile stage, whether or not
                // profiling has finished.
                holder.saveBtn.setVisibility(View.INVISIBLE);
                if (isStageSuccess) {
                    String id = dictationJobList.get(position).getJobId();
                    holder.statusView.setText(id);
                    holder.durationLayout.setVisibility(View.INVISIBLE);
                    holder.profilingView.setText(appContext.getString(R.string.dictation_job_state_profiled));
                    holder.profilingView.setVisibility(View.VISIBLE);
                    holder.retryView.setVisibility(View.INVISIBLE);
                    holder.viewPager.setAllowSwiping(true);
                } else {
                    holder.durationLayout.setVisibility(View.INVISIBLE);
                    holder.profilingView.setText(appContext.getString(R.string.dictation_job_state_profiling));
                    holder.profilingView.setVisibility(View.VISIBLE);
                    holder.retryView.setVisibility(View.INVISIBLE);
                    holder.viewPager.setAllowSwiping(false);
                }
            } else if (jobStage == DictationEnum.JobStage.UPLOAD.getValue()) {
                String id = currentJob.getJobId();
                holder.statusView.setText(id);
                if (isStageSuccess) {
                    holder.durationLayout.setVisibility(View.INVISIBLE);
                    holder.profilingView.setText(appContext.getString(R.string.dictation_job_state_uploaded));
                    holder.profilingView.setVisibility(View.VISIBLE);
                    holder.retryView.setVisibility(View.INVISIBLE);
                    holder.viewPager.setAllowSwiping(true);
                } else {
                    holder.durationLayout.setVisibility(View.INVISIBLE);
                    holder.profilingView.setText(appContext.getString(R.string.dictation_job_state_uploading));
                    // During upload the status text is set but hidden; the progress ring and speed
                    // in `uploadingLayout` take its place.
                    holder.profilingView.setVisibility(View.INVISIBLE);
                    holder.retryView.setVisibility(View.INVISIBLE);
                    holder.viewPager.setAllowSwiping(false);
                    holder.uploadingLayout.setVisibility(View.VISIBLE);

                    // Progress to pie angles, for example 25% uploaded gives {25, 75}, which sums
                    // to 100 and becomes {90, 270}, so the ring's arc sweeps 90 degrees.
                    this.values[0] = (float) dictationJobList.get(position).getUploadedPercentage();
                    this.values[1] = 100 - this.values[0];
                    this.values = calculateData(values);
                    //reset the view then add it back with the new values set
                    holder.equalizerLayout.removeAllViews();
                    holder.equalizerLayout.addView(new EqualizerView(appContext, this.values));

                    holder.uploadSpeedView.setText(StringUtil.formatUploadSpeed((float) dictationJobList.get(position).getUploadingSpeed()));
                }
            } else if (jobStage == DictationEnum.JobStage.CONVERT.getValue()) {
                String id = currentJob.getJobId();
                holder.statusView.setText(id);
                if (isStageSuccess) {
                    holder.durationLayout.setVisibility(View.VISIBLE);
                    holder.profilingView.setVisibility(View.INVISIBLE);
                    holder.retryView.setVisibility(View.INVISIBLE);
                    holder.viewPager.setAllowSwiping(true);
                    // A converted job shows the completed time as a relative age such as "5
                    // minutes ago" in place of the created time set above.
                    holder.createdTimeView.setText(formatTimeUploaded((int) currentJob.getCompletedTime(), holder.createdTimeView));
                } else {
                    holder.durationLayout.setVisibility(View.INVISIBLE);
                    holder.profilingView.setText(appContext.getString(R.string.dictation_job_state_converting));
                    holder.profilingView.setVisibility(View.VISIBLE);
                    holder.retryView.setVisibility(View.INVISIBLE);
                    holder.viewPager.setAllowSwiping(false);
                }
            } else {
                holder.saveBtn.setVisibility(View.INVISIBLE);
                holder.durationLayout.setVisibility(View.INVISIBLE);
                holder.profilingView.setVisibility(View.INVISIBLE);
                holder.retryView.setVisibility(View.VISIBLE);
                holder.uploadingLayout.setVisibility(View.INVISIBLE);
                holder.viewPager.setAllowSwiping(true);
            }
        }

        // Rows whose layout has no pager skip this. The open row is shown on its button page and
        // every other row on its detail page, so a recycled holder never keeps the previous row's
        // swipe position.
        if (holder.viewPager != null) {
            if (viewOnSwipedState != position) {
                if (holder.viewPager.getCurrentItem() != SwipedState.SHOWING_PRIMARY_CONTENT.ordinal()) {
                    holder.viewPager.setCurrentItem(SwipedState.SHOWING_PRIMARY_CONTENT.ordinal());
                }
            } else {
                if (holder.viewPager.getCurrentItem() != SwipedState.SHOWING_SECONDARY_CONTENT.ordinal()) {
                    holder.viewPager.setCurrentItem(SwipedState.SHOWING_SECONDARY_CONTENT.ordinal());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dictationJobList.size();
    }

    /**
     * Picks the largest binary unit below the size and rounds to two decimals by scaling by 100,
     * rounding and dividing. For example 1536 gives "1.5 KB" and 5,000,000 gives 4.768… MB, which
     * rounds to "4.77 MB". The GB branch covers sizes from 1 GiB up to the int maximum.
     */
    private String formatSize(int size) {

        String display_size;
        double size_fl;

        if (size < 1024) {
            display_size = size + " B";
        } else if (size < 1024 * 1024) {
            size_fl = size / 1024.00;
            size_fl = (double) Math.round(size_fl * 100) / 100;
            display_size = size_fl + " KB";
        } else if (size < 1024 * 1024 * 1024) {
            size_fl = size / (1024.00 * 1024);
            size_fl = (double) Math.round(size_fl * 100) / 100;
            display_size = size_fl + " MB";
        } else {
            size_fl = size / (1024.00 * 1024 * 1024);
            size_fl = (double) Math.round(size_fl * 100) / 100;
            display_size = size_fl + " GB";
        }
        return display_size;
    }

    private String formatTime(int unixTime) {
        // Seconds are multiplied by the long 1000L, so the product is computed in long and cannot
        // overflow int.
        Date date = new Date(unixTime * 1000L);
        return dateFormat.format(date).toUpperCase();
    }

    /**
     * Builds "MM : SS : hh", where the last field is hundredths of a second, and zero-pads each
     * part below 10. For example 75.5 gives dur 75, hundredths (int)7550.0 % 100 = 50, sec 15 and
     * min 1, which is "01 : 15 : 50". Minutes are not wrapped into hours, so 3700 seconds shows as
     * "61 : 40 : 00".
     */
    private String formatDuration(double duration) {
        String display_duration;
        int dur = (int) duration;
        int ms = (int) (duration * 100) % 100;
        int sec = dur % 60;
        int min = dur / 60;

        if (min < 10) {
            display_duration = "0";
            display_duration += min + " : ";
        } else {
            display_duration = min + " : ";
        }

        if (sec < 10) {
            display_duration += "0";
            display_duration += sec + " : ";
        } else {
            display_duration += sec + " : ";
        }

        if (ms < 10) {
            display_duration += "0";
            display_duration += ms;
        } else {
            display_duration += ms;
        }
        return display_duration;
    }

    /**
     * Gives a relative age for times under a day and makes the view bold in the uploaded label
     * colour; older times fall back to the absolute date and leave the view's styling unchanged.
     * For example 90 minutes ago gives minutes 90 and hours 1, so "1 hour ago", and 150 minutes
     * gives "2 hours ago". A time in the future yields a negative difference, which is under 3
     * minutes and shows "just now".
     */
    private String formatTimeUploaded(int unixTime, TextView view) {
        String display_time;
        long millis = unixTime * 1000L;
        Date systemTime = new Date(millis);
        Date currentTime = new Date();

        long difference_In_Time = currentTime.getTime() - systemTime.getTime();
        long different_In_Minutes = (difference_In_Time / (1000 * 60));
        long different_In_Hours = (difference_In_Time / (1000 * 60 * 60));

        if (different_In_Minutes < 3) { //less than 3 minutes ago
            display_time = "just now";
            view.setTextColor(appContext.getResources().getColor(R.color.dictation_job_uploaded_time_label));
            view.setTypeface(null, Typeface.BOLD);
        } else if (different_In_Minutes < 60) { //less than 60 minutes ago
            display_time = (different_In_Minutes) + " minutes ago";
            view.setTextColor(appContext.getResources().getColor(R.color.dictation_job_uploaded_time_label));
            view.setTypeface(null, Typeface.BOLD);
        } else if (different_In_Hours == 1) { //one hour ago
            view.setTextColor(appContext.getResources().getColor(R.color.dictation_job_uploaded_time_label));
            view.setTypeface(null, Typeface.BOLD);
            display_time = "1 hour ago";
        } else if (different_In_Hours < 24) { //less than 24 hours ago
            display_time = (different_In_Hours) + " hours ago";
            view.setTextColor(appContext.getResources().getColor(R.color.dictation_job_uploaded_time_label));
            view.setTypeface(null, Typeface.BOLD);
        } else {
            display_time = dateFormat.format(new Date(millis)).toUpperCase();
        }
        return display_time;
    }

    /**
     * The database rows, audio containers and encoded file are deleted on a background thread. The
     * list row is removed at once on the calling thread, and the toast does not wait for the
     * deletes to finish.
     */
    private void removeJob(final String uuid) {
        // The relative path is read on the calling thread before the background deletes start,
        // while the job row still exists in the database.
        final String encodedFilePath = DictationJobDataManager.getInstance(appContext).getJobFor(uuid).getRelativePath();
        Thread thread = new Thread(() -> {

            //remove from dictation DB
            appContext.getContentResolver().delete(
                    DictationJobContract.getInstance().CONTENT_URI,
                    "_id=?",
                    new String[]{uuid}
            );

            //remove from audiocontainers DB
            Cursor audioContainerCursor = appContext.getContentResolver().query(
                    RecordingContainerProvider.CONTENT_URI,
                    null,
                    "dictationJobUUID=?",
                    new String[]{uuid},
                    null
            );

            if (audioContainerCursor != null && (audioContainerCursor.getCount() > 0)) {
                audioContainerCursor.moveToFirst();
                DictationFileEncodingManager fileEncodingManager = DictationFileEncodingManager.getInstance(appContext);
                fileEncodingManager.deleteAudioContainer(uuid);
            }
            if (audioContainerCursor != null) {
                audioContainerCursor.close();
            }

            //remove from file system
            File delete = new File(String.valueOf(encodedFilePath));
            // `String.valueOf` turns a null path into the text "null", so the null test is what
            // stops a file of that name being deleted.
            if (encodedFilePath != null && delete.exists()) {
                if (!delete.delete()) {
                    Log.d(TAG, "File Not Deleted");
                }
            }
        });

        thread.start();
        // Only job rows (stage zero or above) are compared, so title rows are skipped. The first
        // matching uuid is removed, and the removal is reported at that index.
        for (int i = 0; i < dictationJobList.size(); i++) {
            if (dictationJobList.get(i).getJobStage() >= 0 &&
                    dictationJobList.get(i).getUuid().equals(uuid)) {
                dictationJobList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        DictationUtils.showToast(appContext, "Delete Success");
    }

    /**
     * Scales each entry to its share of 360 degrees, writing the results back into the array it
     * was given and returning that same array. For example {40, 60} sums to 100 and becomes {144,
     * 216}.
     */
    private float[] calculateData(float[] values) {
        float sum = 0;
        for (float value : values) {
            sum += value;
        }

        for (int i = 0; i < values.length; i++) {
            values[i] = (values[i] / sum) * 360;
        }
        return values;
    }

    @Override
    public void onViewHolderClicked(int position) {
        DictationJob job = dictationJobList.get(position);

        // The stored stage is used as an index into the enum's constants, so the stage values must
        // equal the constants' ordinals. A new job opens the recording screen with its naming and
        // matter details and request code 9.
        if (DictationEnum.JobStage.values()[job.getJobStage()] == DictationEnum.JobStage.NEW) {
            Intent chooseRecordingIntent = new Intent(appContext, RecordingActivity.class);
            chooseRecordingIntent.putExtra("uuid", job.getUuid());
            chooseRecordingIntent.putExtra("Name", job.getDictationJobName());
            chooseRecordingIntent.putExtra("NamePrefix", job.getDictationJobNamePrefix());
            chooseRecordingIntent.putExtra("MatterRef", job.getMatterRef());
            chooseRecordingIntent.putExtra("ClientName", job.getClientName());
            chooseRecordingIntent.putExtra("MatterFeeEarner", job.getFeeEarner());
            curFragment.startActivityForResult(chooseRecordingIntent, 9);
        }
        // Any tap closes a swiped-open row: the index is cleared first so the rebind shows that
        // row on its detail page.
        if (viewOnSwipedState != -1) {
            int oldPos = viewOnSwipedState;
            viewOnSwipedState = -1;
            notifyItemChanged(oldPos);
        }
    }

    @Override
    public void onSendButtonClick(int position) {
        DictationJob job = dictationJobList.get(position);

        Map<String, String> metricsMap = new HashMap<>();
        metricsMap.put(TelemetryConstants.LENGTH, "" + job.duration);
        metricsMap.put(TelemetryConstants.JOB_ID, job.jobId);
        // Jobs past the new stage need the network; without it the row is only closed and rebound
        // and nothing is sent.
        if (job.getJobStage() != DictationEnum.JobStage.NEW.getValue()) {
            if (!DictationUtils.checkNetworkAvailability(appContext)) {
                viewOnSwipedState = -1;
                notifyItemChanged(position);
                return;
            }
        }

        int jobStage = job.getJobStage();
        DictationEnum.JobStage stage = DictationEnum.JobStage.values()[jobStage];
        // The error flag is cleared both on the list's job, so the rebind shows no error, and on
        // the copy loaded from the data manager, which is saved. A failed save is only logged and
        // the action still goes ahead.
        job.setError(false);
        viewOnSwipedState = -1;
        notifyItemChanged(position);

        DictationJob curJob = DictationJobDataManager.getInstance(appContext).getJobFor(job.getUuid());
        curJob.setError(false);
        if (DictationJobDataManager.getInstance(appContext).saveJob(curJob) <= 0) {
            Log.d(TAG, "Failed to update db for onSendButtonClick");
        }

        // The action depends on stage and success. New starts the user lookup. Convert retries
        // conversion, or asks to re-upload if it succeeded. Profile retries profiling, or uploads
        // if it succeeded. Upload retries the upload, or converts if it succeeded.
        switch (stage) {
            case NEW:
                curFragment.getDictationUser(
                        job.getUuid(), job.getDictationJobName(),
                        job.getDictationJobNamePrefix(), job.getMatterRef(),
                        job.getClientName(), job.getFeeEarner());
                break;
            case CONVERT:
                if (!job.isJobStageSuccess()) {
                    FileConversionManager.getInstance(appContext).convertFile(dictationJobList.get(position).getUuid());
                } else {
                    Log.d(TAG, "*************************************RE-UPLOADING***************************************");
                    reUploadDictationJob(curJob);
                }
                break;
            case PROFILE:
                if (!job.isJobStageSuccess()) {
                    ProfileManager.getInstance(appContext).profileThisJob(dictationJobList.get(position));
                } else {
                    FileUploadManager.getInstance(appContext).uploadFile(dictationJobList.get(position).getUuid());
                }
                break;
            case UPLOAD:
                if (!job.isJobStageSuccess()) {
                    FileUploadManager.getInstance(appContext).uploadFile(dictationJobList.get(position).getUuid());
                } else {
                    FileConversionManager.getInstance(appContext).convertFile(dictationJobList.get(position).getUuid());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a non-cancelable dialog with two options, report error and delete, plus a cancel
     * button. The options act on the position passed when the dialog opened.
     */
    @Override
    public void onMoreButtonClick(int position) {
        LayoutInflater mLayoutInflater = curFragment.requireActivity().getLayoutInflater();
        View view1 = mLayoutInflater.inflate(R.layout.alert_single_choice, null);
        Button btn1 = view1.findViewById(R.id.Option1);
        btn1.setText(appContext.getString(R.string.report_error));
        btn1.setOnClickListener(v -> {
            final DictationJob job = dictationJobList.get(position);
            alertDialog.dismiss();
            // The report text built from the job is passed as an extra to `ErrorDetailsActivity`,
            // started from the fragment's activity.
            String log = DictationUtils.genErrorReport(job);
            Intent iLog = new Intent(appContext, ErrorDetailsActivity.class);
            iLog.putExtra("error_summary", "Dictation Log");
            iLog.putExtra("error_details", log);
            curFragment.getActivity().startActivity(iLog);
        });
        Button btn2 = view1.findViewById(R.id.Option2);
        btn2.setText(appContext.getString(R.string.dictation_delete));
        btn2.setOnClickListener(v -> {
            alertDialog.dismiss();
            deleteJob(position);
        });

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityCtx);
        alertBuilder.setTitle(appContext.getString(R.string.more));
        alertBuilder.setCancelable(false);
        alertBuilder.setView(view1);
        alertBuilder.setPositiveButton(appContext.getString(R.string.label_cancel), (dialog, which) -> alertDialog.dismiss());
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * Jobs in the profile or upload stage cannot be deleted and only get a toast; every other
     * stage asks for confirmation before `removeJob`.
     */
    private void deleteJob(final int position) {
        final DictationJob job = dictationJobList.get(position);
        if (job.getJobStage() == DictationEnum.JobStage.PROFILE.getValue()) {
            DictationUtils.showToast(appContext, appContext.getString(R.string.cannot_delete_profiled_job_alert));
            return;
        } else if (job.getJobStage() == DictationEnum.JobStage.UPLOAD.getValue()) {
            DictationUtils.showToast(appContext, appContext.getString(R.string.cannot_delete_uploaded_job_alert));
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityCtx);
        alertBuilder.setTitle(appContext.getString(R.string.settings_warning));
        alertBuilder.setMessage(appContext.getString(R.string.delete_confirm_alert));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(appContext.getString(R.string.settings_yes),
                (dialog, which) -> {
                    // The uuid is taken from the job chosen when the dialog opened.
                    removeJob(job.getUuid());
                    Map<String, String> metricsMap = new HashMap<>();
                    metricsMap.put(TelemetryConstants.LENGTH, "" + job.duration);
                    metricsMap.put(TelemetryConstants.JOB_ID, job.jobId);
                });
        alertBuilder.setNegativeButton(appContext.getString(R.string.settings_no),
                (dialog, which) -> {
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
        // Only the negative button is recoloured; the positive button keeps the dialog's default
        // colour.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * Keeps at most one row swiped open. A rebind that returns a closed row to its first page
     * fires a primary-content event for that row; because its index was already cleared, the first
     * check ignores it. For example, with row 2 open, swiping row 5 resets and rebinds row 2 and
     * then records 5.
     */
    @Override
    public void onSwipeAction(int position, SwipedState swipedState) {
        /* Do not handle items which are not visible */
        if (swipedState == SwipedState.SHOWING_PRIMARY_CONTENT && position != viewOnSwipedState)
            return;

        /* Since we only want one item to be swiped at a time, we must close previous one */
        if (viewOnSwipedState != -1 && viewOnSwipedState != position) {
            int oldPos = viewOnSwipedState;
            viewOnSwipedState = -1;
            notifyItemChanged(oldPos);
        }

        /* Keep track of if some item is swiped. This is because we want to close it only when clicking some other item */
        switch (swipedState) {
            case SHOWING_PRIMARY_CONTENT:
                viewOnSwipedState = -1;
                break;

            case SHOWING_SECONDARY_CONTENT:
                viewOnSwipedState = position;
                break;

            default:
                break;
        }
    }

    /**
     * Asks before re-uploading a job that is already converted; the negative button does nothing.
     */
    private void reUploadDictationJob(final DictationJob curJob) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityCtx);
        alertBuilder.setTitle(appContext.getString(R.string.settings_warning));
        alertBuilder.setMessage(appContext.getString(R.string.re_upload_confirm_alert));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(appContext.getString(R.string.settings_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //reset the task to upload stage
                        curJob.setJobStage(DictationEnum.JobStage.UPLOAD.getValue());
                        curJob.setJobStageSuccess(false);
                        curJob.setRetryCount(0);
                        curJob.setError(false);

                        if (DictationJobDataManager.getInstance(appContext).saveJob(curJob) <= 0) {
                            Log.d(TAG, "Failed to update db for onSendButtonClick");
                        }

                        moveUploadedToPending(curJob);
                        //re-upload
                        FileUploadManager.getInstance(appContext).uploadFile(curJob.getUuid());
                    }
                });
        alertBuilder.setNegativeButton(appContext.getString(R.string.settings_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * Takes the job's row out and reinserts it just before the first -2 title row, so it ends as
     * the last row of the section above that title. The insert index is found after the removal,
     * which is the index `notifyItemMoved` expects. For example, in [title, A, B, uploaded title,
     * C], C moves from 4 to 3.
     */
    private void moveUploadedToPending(DictationJob curJob) {
        int oldPos = 0;
        for (int i = 0; i < dictationJobList.size(); i++) {
            if (dictationJobList.get(i).getJobStage() >= 0 && dictationJobList.get(i).getUuid().equals(curJob.getUuid())) {
                oldPos = i;
                dictationJobList.remove(i);
                break;
            }
        }

        for (int i = 0; i < dictationJobList.size(); i++) {
            if (dictationJobList.get(i).getJobStage() == -2) {
                dictationJobList.add(i, curJob);
                notifyItemMoved(oldPos, i);
                break;
            }
        }
    }

    /**
     * The ordinals match the pager's page indices: 0 is the detail page and 1 is the swipe buttons
     * page.
     */
    enum SwipedState {
        SHOWING_PRIMARY_CONTENT,
        SHOWING_SECONDARY_CONTENT
    }

    /**
     * Looks up every view it might use by id once. A view absent from the inflated layout stays
     * null, so title holders and job holders fill different subsets.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View mView;
        TextView nameView;
        TextView createdTimeView;
        TextView fileSizeView;
        TextView durationView;
        LinearLayout linearLayout;
        LinearLayout swipeButtonsLinearLayout;
        SwipeControllableViewPager viewPager;

        TextView statusView; //Job Id

        TextView titleView;
        ImageView titleLogo;
        LinearLayout titleLinearLayout;

        private DictationJobAdapterClickListener clickListener;

        LinearLayout durationLayout;
        TextView profilingView;
        TextView retryView;
        Button saveBtn;
        Button moreJobBtn;
        TextView jobIdLabelView;
        TextView fileSizeLabelView;

        LinearLayout uploadingLayout;
        LinearLayout equalizerLayout;
        TextView uploadSpeedView;
        /**
         * The created-time view's original colours and typeface are saved here so each bind can
         * undo the bold styling set by `formatTimeUploaded`.
         */
        ColorStateList createdTimeColors;
        Typeface createdTimeTypeface;

        ViewHolder(View v) {
            super(v);
            mView = v;
            nameView = (TextView) mView.findViewById(R.id.nameView);
            createdTimeView = (TextView) mView.findViewById(R.id.createdTimeView);
            if (createdTimeView != null) {
                createdTimeColors = createdTimeView.getTextColors();
                createdTimeTypeface = createdTimeView.getTypeface();
            }
            fileSizeView = (TextView) mView.findViewById(R.id.audioSizeView);
            durationView = (TextView) mView.findViewById(R.id.durationView);
            linearLayout = (LinearLayout) mView.findViewById(R.id.recycle_cell);
            swipeButtonsLinearLayout = (LinearLayout) mView.findViewById(R.id.secondaryContentFrameLayout);
            viewPager = (SwipeControllableViewPager) mView.findViewById(R.id.viewPager);
            statusView = (TextView) mView.findViewById(R.id.jobStatusView);
            durationLayout = (LinearLayout) mView.findViewById(R.id.durationLayout);
            titleView = (TextView) mView.findViewById(R.id.titleView);
            titleLogo = (ImageView) mView.findViewById(R.id.jobItemTitleLogoView);
            titleLinearLayout = (LinearLayout) mView.findViewById(R.id.recycle_title_cell);
            profilingView = (TextView) mView.findViewById(R.id.profilingView);
            retryView = (TextView) mView.findViewById(R.id.retryView);
            saveBtn = (Button) mView.findViewById(R.id.sendJobBtn);
            moreJobBtn = (Button) mView.findViewById(R.id.moreJobBtn);
            jobIdLabelView = (TextView) mView.findViewById(R.id.jobIdLabelView);
            fileSizeLabelView = (TextView) mView.findViewById(R.id.fileSizeLabelView);
            uploadingLayout = (LinearLayout) mView.findViewById(R.id.uploadingLayout);
            equalizerLayout = (LinearLayout) mView.findViewById(R.id.equalizerLayout);
            uploadSpeedView = (TextView) mView.findViewById(R.id.uploadSpeedLabelView);
            configureUserActions();
        }

        void setClickListener(DictationJobAdapterClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Listeners are attached only to views present in the layout. Each reads
         * `getAdapterPosition()` when it fires, so it reports the row's current position, not the
         * one from when it was created.
         */
        private void configureUserActions() {
            if (linearLayout != null) {
                linearLayout.setOnClickListener(v -> {
                    clickListener.onViewHolderClicked(getAdapterPosition());
                });
            }
            if (moreJobBtn != null) {
                moreJobBtn.setOnClickListener(v -> {
                    clickListener.onMoreButtonClick(getAdapterPosition());
                });
            }
            if (saveBtn != null) {
                saveBtn.setOnClickListener(v -> {
                    clickListener.onSendButtonClick(getAdapterPosition());
                });
            }
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Page 0 reports the detail page and page 1 the buttons page, matching the
                        // `SwipedState` ordinals.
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
     * Serves the two pages from views already inside the pager: page 0 is the primary content card
     * and page 1 the secondary frame. It returns the view itself as the page key, which is why
     * `isViewFromObject` compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.primaryContentCardView;
                    break;
                case 1:
                    resId = R.id.secondaryContentFrameLayout;
                    break;
            }
            return container.findViewById(resId);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Draws a 40 dp progress ring: a gray disc, a filled sector for the uploaded share, and a
     * white inner disc that hides the sector's centre so only a ring shows.
     */
    public class EqualizerView extends View {

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int[] COLORS = new int[]{Color.rgb(255, 127, 80), Color.GRAY, Color.WHITE};
        private float[] value_degree;
        RectF rectf;
        int diameter;

        public EqualizerView(Context context, float[] values) {
            super(context);
            diameter = DictationUtils.dpToPx(context, 40);
            rectf = new RectF(0, 0, diameter, diameter);
            // The angles are copied, so the adapter's reuse of its `values` array does not change
            // a view already drawn.
            value_degree = new float[values.length];
            System.arraycopy(values, 0, value_degree, 0, values.length);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[1]);
            canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);

            // progress arc starting at the top
            int lastValue = 270;
            paint.setColor(COLORS[0]);
            canvas.drawArc(rectf, lastValue, value_degree[0], true, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[2]);
            // The inner disc's radius is the outer radius less a tenth of the diameter. For a
            // 120-pixel diameter that is 60 − 12 = 48, which leaves a 12-pixel ring.
            canvas.drawCircle(diameter / 2, diameter / 2, (diameter / 2) - (diameter / 10), paint);
        }
    }
}
