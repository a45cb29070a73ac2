/*
 * Lists the attachments of a mail in the email preview, one row each with an icon and a file name.
 * In a top-level mail, tapping a row opens FHReportActivity for that attachment by name. An
 * attached "msg" mail is instead fetched through FHDataManager and opened in another
 * FHEmailPreviewActivity. The FHItem is shared with those screens, and its subView flag decides
 * whether this list's rows take taps.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.filehistory.FHEmailPreviewActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.FHReportActivity;
import uk.co.zenvevio.dpsmobile.v2.filehistory.data.FHDataManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.listener.FHDataCallback;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.Data;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.FHItem;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.MailAttachments;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.MailListItem;

public class MailAttachmentAdapter extends RecyclerView.Adapter<MailAttachmentAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<MailListItem> list;
    private FHItem fileItem;
    // Read once, so flagging the shared item for a nested mail leaves this list's rows clickable.
    private final boolean subView;

    /**
     * fileItem must not be null; its subView flag is read here and fixed for the life of this
     * adapter.
     */
    public MailAttachmentAdapter(Context context, ArrayList<MailListItem> list, FHItem fileItem) {
        this.context = context;
        this.list = list;
        this.fileItem = fileItem;
        this.subView = fileItem.getSubView();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.email_preview_single_attachment, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, int position) {

        final MailListItem data = list.get(position);
        // The item holds a drawable resource id for its type icon.
        holder.image.setImageResource(data.getImageType());
        holder.filename.setText(data.getFileName());

        // Attachments of a nested mail are not clickable, to avoid recursion
        if(!subView) {
            // subView does not change, so either every row of this list gets a listener or none
            // does.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving to FH Report activity
                    Intent intent = new Intent(context, FHReportActivity.class);

                    // The extension is lowercased before the check, so "Fwd.MSG" also takes the
                    // nested mail path.
                    String ext = getFileType(data.getFileName());


                    if(ext.toLowerCase().equals("msg")) {
                        // This prevents recursion call
                        fileItem.setSubView(true);
                        showMSG(data.getFileName());

                    } else {
                        // Passing the fileItem object
                        intent.putExtra("FileItem", fileItem);

                        // Pass the name of attachment to identify
                        intent.putExtra("MailAttName", data.getFileName());

                        context.startActivity(intent);
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Same rule as in FileHistoryAdapter: "a.b.pdf" gives "pdf", and a name with no dot is
     * returned whole.
     */
    public String getFileType(String message)
    {
        String pdfFormat = null;
        pdfFormat = message.substring(message.lastIndexOf(".")+1);
        return pdfFormat;

    }

    /**
     * Showing MSG attachment to be viewed in the mail preview activity
     */
    public void showMSG(String fileName) {
        FHDataManager.getInstance(this.context).getEmailAsAttachmentRecords(context, fileItem.getDiaryUID().toString(), fileName,
                new FHDataCallback<Data>() {
                    @Override
                    public void onDataReceived(Data data) {
                        String mailBody = data.getBody().getContent();
                        Log.d("Mail Share Body : ", mailBody);
                        int start = mailBody.indexOf("<body>");
                        int end = mailBody.indexOf("</body>");
                        // Only an exact "<body>" tag is cut: "<body>Hi</body>" has start 0 and end
                        // 8, giving "Hi". A body tag with attributes, or a missing closing tag,
                        // leaves the text whole.
                        if (start >= 0 && end >= start + 6) {
                            mailBody = mailBody.substring(start + 6, end);
                        }
                        mailBody = mailBody.replaceAll("<style([\\s\\S]+?)</style>", "");
                        mailBody = mailBody.replaceAll("(\r\n|\n)", "");

                        List<String> fileName = new ArrayList();
                        for (MailAttachments attachment : data.getAttachments()) {
                            // Required names of the attachments, so creating a collection
                            fileName.add(attachment.getName());
                        }

                        // Calling the email preview activity
                        Intent intent = new Intent(context, FHEmailPreviewActivity.class);
                        intent.putExtra("MailData",data);
                        intent.putExtra("FileItem", fileItem);
                        context.startActivity(intent);
                    }
                });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView filename;
        LinearLayout layout;

        public MyViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_mail_doc_type);
            filename = itemView.findViewById(R.id.txt_mail_file_name);
            layout = itemView.findViewById(R.id.email_attachment_item);
        }
    }


}
