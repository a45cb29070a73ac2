/*
 * Backs a RecyclerView of file history items in which each row is a two-page ViewPager: a primary
 * card and a secondary page of options for more info, sending by mail and MLS. Each view holder
 * sends taps and page changes back to this adapter through FHListAdapterClickListener, passing its
 * current adapter position. viewOnSwipedState records the one row left on its secondary page, and
 * onBindViewHolder uses it to set the page of each recycled row. Tapping a row opens
 * FHReportActivity, or, for a "msg" letter, fetches the mail through FHDataManager, starts its
 * attachment downloads and opens FHEmailPreviewActivity after a delay.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.FHEmailPreviewActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.FHMLSSafeChatActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.FHReportActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.data.FHDataManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.helper.FHConstants;
import uk.co.zenvevio.dpsmobile.v2.filehistory.listener.FHDataCallback;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.Data;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.FHItem;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.MailAttachments;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.ToRecipient;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.views.SwipeControllableViewPager;

public class FileHistoryAdapter extends RecyclerView.Adapter<FileHistoryAdapter.MyViewHolder> implements FHListAdapterClickListener {
    private Context context;
    private ArrayList<FHItem> list;
    private String[] mDataset;
    /**
     * Progress dialog of the latest "msg" row tap. showPreviewIfCurrent compares against it so
     * that only the newest tap opens a preview, and showPreview cancels it, so it must be set
     * before showPreview runs.
     */
    private ProgressDialog dialog;
    /**
     * Holds the trimmed body of the last fetched mail; the preview receives the Data object rather
     * than this string.
     */
    private String mailBody;
    /**
     * Adapter position of the row now showing its secondary page, or -1 when every row shows its
     * primary card.
     */
    private int viewOnSwipedState = -1;

    // Constructor
    public FileHistoryAdapter(Context context, ArrayList<FHItem> fhItemArrayList) {
        this.context = context;
        this.list = fhItemArrayList;
    }

    @Override
    public void onSendMailClick(int position) {
        FHItem email = list.get(position);
        HashMap<String, String> properties = new HashMap<>();
        properties.put(TelemetryConstants.NAME, email.getLetterName());

        if (!TextUtils.isEmpty(email.getLetterName())) {
            Intent intent = new Intent(context, FHMLSSafeChatActivity.class);
            intent.putExtra("FileItem", email);
            intent.putExtra("action", "sendmail");
            context.startActivity(intent);
        }
    }

    @Override
    public void onSendMLSClick(int position) {
        FHItem fileItem = list.get(position);
        HashMap<String, String> properties = new HashMap<>();
        properties.put(TelemetryConstants.NAME, fileItem.getLetterName());

        if (!TextUtils.isEmpty(fileItem.getLetterName())) {
            Intent intent = new Intent(context, FHMLSSafeChatActivity.class);
            intent.putExtra("FileItem", fileItem);
            intent.putExtra("action", "mls");
            context.startActivity(intent);
        }
    }

    // Show info about the doc
    @Override
    public void onShowInfoClick(int position) {
        FHItem infoDoc = list.get(position);
        HashMap<String, String> properties = new HashMap<>();
        properties.put(TelemetryConstants.NAME, infoDoc.getLetterName());

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_fh_moreinfo);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtNote = dialog.findViewById(R.id.txtFHNoteMoreInfo);
        // Lets a long note wrap over several lines instead of being cut to one.
        txtNote.setSingleLine(false);

        TextView txtFromEmail = dialog.findViewById(R.id.txtFHFromEmail);
        TextView txtToEmail = dialog.findViewById(R.id.txtFHToEmail);
        TextView txtCross = dialog.findViewById(R.id.txtCross);
        LinearLayout layoutOpInfo = dialog.findViewById(R.id.dialogOptionalInfo);

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtCross.setText(infoDoc.getLetterName());
        txtNote.setText(infoDoc.getNote());

        // An empty letter name yields "", so the check below fails and the optional layout keeps
        // the visibility set in the layout. This comparison is case-sensitive: "Note.MSG" gives
        // "MSG" and does not match.
        String ext = TextUtils.isEmpty(infoDoc.getLetterName()) ? "" : getFileType(infoDoc.getLetterName().trim());

        if (ext.equals("msg")) {
            if (infoDoc.getEmailFrom() != null) {
                txtFromEmail.setText(infoDoc.getEmailFrom().toString());
            }

            if (infoDoc.getEmailTo() != null) {
                txtToEmail.setText(infoDoc.getEmailTo().toString());
            }
            // Make the optional layout visible if msg email is there
            layoutOpInfo.setVisibility(View.VISIBLE);
        }

        dialog.show();
    }

    /**
     * Downloading file to view on the clicked row
     */
    @Override
    public void onItemTouch(int position) {
        Intent intent;
        UserInfoManager.getInstance(this.context).getUser();
        FHItem fileItem = list.get(position);
        String ext = TextUtils.isEmpty(fileItem.getLetterName()) ? "" : getFileType(fileItem.getLetterName().trim());

        if (ext.toLowerCase().equals("msg")) {
            ProgressDialog loadingDialog = new ProgressDialog(this.context);
            // The new dialog is stored in the field before the fetch starts. A later tap replaces
            // it, and callbacks from this tap then fail the check in showPreviewIfCurrent.
            dialog = loadingDialog;
            dialog.setMessage("Loading in progress...");
            dialog.show();

            // The diary UID, as a string, is the key used to fetch the mail record; the callback
            // receives the parsed Data.
            FHDataManager.getInstance(this.context).getEmailRecords(context, fileItem.getDiaryUID().toString(), new FHDataCallback<Data>() {
                @Override
                public void onDataReceived(Data data) {
                    mailBody = data.getBody().getContent();
                    Log.d("Mail Share Body : ", mailBody);
                    // The body is cut to the text between the tags, or kept whole where they are
                    // missing. Style blocks and line breaks are then stripped. The preview is
                    // passed the Data object, not this trimmed string.
                    int start = mailBody.indexOf("<body");
                    // Example: for "<html><body class=x>Hi</body>", "<body" is at 6 and its ">" at
                    // 19, so start is 20. "</body>" is at 22, so the cut keeps "Hi".
                    start = start < 0 ? 0 : mailBody.indexOf(">", start) + 1;
                    int end = mailBody.indexOf("</body>");
                    // This also catches a body with no closing tag, where end is -1, and keeps
                    // everything from start to the end of the string.
                    if (end < start) {
                        end = mailBody.length();
                    }
                    mailBody = mailBody.substring(start, end);
                    // The lazy match removes each style block together with its tags, and [\s\S]
                    // lets a block span several lines.
                    mailBody = mailBody.replaceAll("<style([\\s\\S]+?)</style>", "");
                    // Line breaks are removed without putting spaces in their place, so text on
                    // separate lines is joined directly.
                    mailBody = mailBody.replaceAll("(\r\n|\n)", "");

                    List<String> fileName = new ArrayList();

                    // With attachments, their downloads are started on a background thread and the
                    // preview waits a fixed time. With none, the preview opens at once.
                    if (data.getAttachments().size() > 0) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... param) {
                                for (MailAttachments attachment : data.getAttachments()) {
                                    // Required names of the attachments, so creating a collection
                                    fileName.add(attachment.getName());
                                    // downloadMailAttachment only starts each download and gives
                                    // an empty callback, so the loop ends without waiting for any
                                    // file to arrive.
                                    downloadMailAttachment(fileItem, attachment.getName());
                                }
                                return null;
                            }

                            //This is executed in Main Thread (UI thread)
                            @Override
                            protected void onPostExecute(Void result) {
                                // The more attachments there are, the longer to wait before showing the preview

                                if (fileName.size() < 5) {
                                    // The wait depends on the attachment count: under 5 waits 6000
                                    // ms, 5 to 9 waits 11000 ms, and 10 or more waits 16000 ms.
                                    // For example, 7 attachments wait 11 s. The three ranges do
                                    // not overlap, so exactly one delay is posted. The Handler is
                                    // created in onPostExecute, so it runs on the main thread's
                                    // looper.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showPreviewIfCurrent(loadingDialog, fileItem, data);
                                        }
                                    }, 6000);
                                }

                                if (fileName.size() >= 5 && fileName.size() < 10) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showPreviewIfCurrent(loadingDialog, fileItem, data);
                                        }
                                    }, 11000);
                                }

                                if (fileName.size() >= 10) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showPreviewIfCurrent(loadingDialog, fileItem, data);
                                        }
                                    }, 16000);
                                }
                            }
                        }.execute((Void[]) null);
                    } else {
                        showPreviewIfCurrent(loadingDialog, fileItem, data);
                    }
                }
            });
        } else {
            // Non-mail documents go directly to the report screen with the whole item.
            intent = new Intent(this.context, FHReportActivity.class);
            intent.putExtra("FileItem", fileItem);
            this.context.startActivity(intent);
        }
    }

    // Show Mail Preview
    public void showPreview(FHItem email, Data data) {
        Intent intent = new Intent(this.context, FHEmailPreviewActivity.class);
        intent.putExtra("MailData", data);
        intent.putExtra("FileItem", email);
        this.context.startActivity(intent);
        dialog.cancel();
    }

    // A newer row tap replaces the dialog; results of the older tap are then dropped.
    private void showPreviewIfCurrent(ProgressDialog loadingDialog, FHItem email, Data data) {
        // This is a reference comparison. showPreview has already cancelled this same dialog, and
        // the dismiss here closes it again.
        if (dialog == loadingDialog) {
            showPreview(email, data);
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is kept only in a local variable and is separate from the dialog field.
     */
    public void startProgressBar() {
        ProgressDialog dialog;
        dialog = new ProgressDialog(this.context);
        dialog.setMessage("Your message..");
        dialog.show();
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE intent addressed only to the first To recipient, so there
     * must be at least one recipient. It carries the subject, the HTML body rendered as styled
     * text, and a FileProvider content URI for each named file.
     */
    private void ShareViaEmail(FHItem fileItemMailShare, Data data, String body, List<String> files) {
        List<ToRecipient> toRecipients = data.getToRecipients();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{toRecipients.get(0).getEmailAddress().getAddress()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, data.getSubject());

        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

        String FilePath;
        Uri fileURI = null;
        ArrayList<Uri> uris = new ArrayList<>();

        for (String fileName : files) {
            // Each name is appended directly to the download directory path, and the URI authority
            // is the app package name plus ".provider".
            FilePath = FHConstants.getDownloadDirPath() + fileName;
            File file = new File(FilePath);
            fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            uris.add(fileURI);
        }

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grants read access so the receiving mail app can open the content URIs.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(emailIntent);
    }

    public void downloadFile(Intent intent, FHItem email, String attFileName, String filePath) {
        String fileType = getFileType(attFileName);
        FHDataManager.getInstance(this.context).beginEmailAttachmentDownload(email, attFileName, fileType, new FHDataCallback<String>() {
            @Override
            public void onDataReceived(String result) {
                // File is downloaded, attach it and open the chooser
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                context.startActivity(Intent.createChooser(intent, "Send mail..."));
            }
        });
    }

    /**
     * Downloading mail attachments in bulk
     */
    public void downloadMailAttachment(FHItem email, String message) {
        String fileType = getFileType(message);

        // csv
        if (fileType.toLowerCase().trim().equals("csv")) {
            FHDataManager.getInstance(this.context).beginEmailAttachmentDownload(email, message, "csvx", new FHDataCallback<String>() {
                @Override
                public void onDataReceived(String result) {
                }
            });

        } else {
            FHDataManager.getInstance(this.context).beginEmailAttachmentDownload(email, message, fileType, new FHDataCallback<String>() {
                @Override
                public void onDataReceived(String result) {
                }
            });
        }
    }

    /**
     * Getting file format from the message
     */
    public String getFileType(String message) {
        String pdfFormat = null;
        pdfFormat = message.substring(message.lastIndexOf(".") + 1);
        return pdfFormat;
    }

    /**
     * Manipulating swipe action and recycler view
     */
    @Override
    public void onSwipeAction(int clickedItemPosition, SwipedState swipeState) {
        if (swipeState == SwipedState.SHOWING_PRIMARY_CONTENT && clickedItemPosition != viewOnSwipedState) {
            return;
        }
        if (viewOnSwipedState != -1 && viewOnSwipedState != clickedItemPosition) {
            int lastViewOnSwipedState = viewOnSwipedState;
            // Cleared before notifyItemChanged so that rebinding the old row finds it no longer
            // open and scrolls it back. Example: row 2 is open and row 5 is swiped, so row 2
            // rebinds to its primary page and the state becomes 5.
            viewOnSwipedState = -1;
            notifyItemChanged(lastViewOnSwipedState);
        }

        switch (swipeState) {
            case SHOWING_PRIMARY_CONTENT:
                // Reached only when the open row itself returns to its primary card.
                viewOnSwipedState = -1;
                break;
            case SHOWING_SECONDARY_CONTENT:
                viewOnSwipedState = clickedItemPosition;
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewPager view = (ViewPager) LayoutInflater.from(parent.getContext()).inflate(R.layout.file_history_item, parent, false);
        ViewPagerFHAdapter fhAdapter = new ViewPagerFHAdapter();
        ViewPager viewPagerFH = (ViewPager) view.findViewById(R.id.viewPagerFH);
        viewPagerFH.setAdapter(fhAdapter);

        // Set the width of the view to the width of the screen
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        view.getLayoutParams().width = displayMetrics.widthPixels;
        view.requestLayout();

        MyViewHolder myViewHolder = new MyViewHolder(view);
        myViewHolder.setClickListener(this);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Reads the item by the holder's current adapter position rather than by the position
        // argument.
        FHItem item = list.get(holder.getAdapterPosition());

        holder.note.setText(item.getNote());
        holder.fdName.setText(item.getFolderName());
        holder.type.setText(item.getType());
        holder.fe.setText(item.getBy());

        // Rows without a letter name hide the MLS and email options, so those handlers are not
        // reached from such rows.
        if (TextUtils.isEmpty(item.getLetterName())) {
            holder.layOptMLS.setVisibility(View.GONE);
            holder.layOptEmail.setVisibility(View.GONE);
        } else {
            holder.layOptMLS.setVisibility(View.VISIBLE);
            holder.layOptEmail.setVisibility(View.VISIBLE);
        }

        // Example: a date of "2021-03-05T10:00:00" shows as "'21", a short month name such as
        // "Mar" in the default locale, and "05".
        holder.yy.setText(dateFormatter(item.getDateDone(), "y"));
        holder.mm.setText(dateFormatter(item.getDateDone(), "m"));
        holder.dd.setText(dateFormatter(item.getDateDone(), "d"));

        // Moves the pager to match viewOnSwipedState, and only when the page differs, which avoids
        // firing extra page events. The enum ordinals 0 and 1 are the page indexes.
        if (holder.viewPagerFH != null) {
            if (viewOnSwipedState != holder.getAdapterPosition()) {
                if (holder.viewPagerFH.getCurrentItem() != SwipedState.SHOWING_PRIMARY_CONTENT.ordinal()) {
                    holder.viewPagerFH.setCurrentItem(SwipedState.SHOWING_PRIMARY_CONTENT.ordinal());
                }
            } else {
                if (holder.viewPagerFH.getCurrentItem() != SwipedState.SHOWING_SECONDARY_CONTENT.ordinal()) {
                    holder.viewPagerFH.setCurrentItem(SwipedState.SHOWING_SECONDARY_CONTENT.ordinal());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Date formatter to separate date and month
     */
    public String dateFormatter(String date, String controller) {
        Calendar calendar = null;
        String fdate = date.substring(0, date.indexOf("T"));

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
            Date newDate = simpleDateFormat.parse(fdate);

            calendar = Calendar.getInstance();
            calendar.setTime(newDate);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int year = calendar.get(Calendar.YEAR);
            int twoDigitYear = year % 100;

            String dateControl = null;

            switch (controller) {
                case "y":
                    // The year is shown as its last two digits after an apostrophe: 2021 % 100
                    // gives "'21".
                    dateControl = "'" + String.valueOf(twoDigitYear);
                    break;
                case "m":
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
                    dateControl = monthFormat.format(calendar.getTime());

                    break;
                case "d":
                    // Pads the day of the month to two digits, so 5 becomes "05".
                    dateControl = String.format("%02d", day);
                    break;
            }

            return dateControl;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "error";
    }

    /**
     * Looks up its views once and wires their listeners to clickListener. Each listener reads the
     * field when it fires, so setting it afterwards in onCreateViewHolder is enough.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView note, fdName, type, fe, yy, mm, dd;
        private LinearLayout layOptInfo, layOptMLS, layOptEmail, layOutFileItem;
        private FHListAdapterClickListener clickListener;
        private SwipeControllableViewPager viewPagerFH;

        public MyViewHolder(View itemView) {
            super(itemView);

            // Initialize all object
            note = itemView.findViewById(R.id.fhDesc);
            fdName = itemView.findViewById(R.id.fhFolderName);
            type = itemView.findViewById(R.id.fhType);
            fe = itemView.findViewById(R.id.fhFE);
            yy = itemView.findViewById(R.id.fhDYear);
            mm = itemView.findViewById(R.id.fhDMonth);
            dd = itemView.findViewById(R.id.fhDDate);

            viewPagerFH = itemView.findViewById(R.id.viewPagerFH);
            layOptInfo = itemView.findViewById(R.id.layoutFHInfoOption);
            layOptMLS = itemView.findViewById(R.id.layoutFHMLSOption);
            layOptEmail = itemView.findViewById(R.id.layoutFHEmailOption);
            layOutFileItem = itemView.findViewById(R.id.fhRecylerTouch);

            configureUserActions();
        }

        void setClickListener(FHListAdapterClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Configuring areas of touch (Optional areas)
         */
        private void configureUserActions() {
            if (viewPagerFH != null) {
                // Page 0 reports the primary state and page 1 the secondary state, along with the
                // row's current adapter position.
                viewPagerFH.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        switch (position) {
                            case 0:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_PRIMARY_CONTENT);
                                break;
                            case 1:
                                clickListener.onSwipeAction(getAdapterPosition(), SwipedState.SHOWING_SECONDARY_CONTENT);
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }

            if (layOptMLS != null) {
                // Each option passes getAdapterPosition() at click time, so the adapter looks up
                // the row's present place in the list.
                layOptMLS.setOnClickListener(view -> clickListener.onSendMLSClick(getAdapterPosition()));
            }

            if (layOptInfo != null) {
                layOptInfo.setOnClickListener(view -> clickListener.onShowInfoClick(getAdapterPosition()));
            }

            if (layOptEmail != null) {
                layOptEmail.setOnClickListener(view -> clickListener.onSendMailClick(getAdapterPosition()));
            }

            if (layOutFileItem != null) {
                layOutFileItem.setOnClickListener(view -> clickListener.onItemTouch(getAdapterPosition()));
            }
        }
    }

    /**
     * The declaration order matters, because the ordinals are used as ViewPager page indexes.
     */
    enum SwipedState {
        SHOWING_PRIMARY_CONTENT,
        SHOWING_SECONDARY_CONTENT
    }

    /**
     * Creates no views. It returns the two pages that already exist in the inflated row, found by
     * id, so both must be present in file_history_item.
     */
    private class ViewPagerFHAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == (View) object;
        }

        @Override
        public int getCount() {
            // Primary and secondary content
            return 2;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            switch (position) {
                case 0:
                    // Primary view
                    return container.findViewById(R.id.primaryContentCardView);
                case 1:
                    // Secondary view
                    return container.findViewById(R.id.secondaryContentFrameLayout);
                default:
                    return null;
            }
        }
    }
}
