/*
 * Shows a read-only preview of one mail from a file-history entry. onCreate reads two serialized
 * extras, "MailData" for the message and "FileItem" for the entry, and fills the sender,
 * recipients, subject, HTML body and attachment list from them; both are dereferenced without a
 * null check, so both must be present. The reply button hands the same two objects to
 * EmailForwardActivity, and the attachment adapter also receives the file entry. getFileType
 * supplies the extension that picks each attachment's icon.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.adapter.MailAttachmentAdapter;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.Data;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.FHItem;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.MailAttachments;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.MailListItem;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.ToRecipient;

public class FHEmailPreviewActivity extends AppCompatActivity {

    private TextView from, to, subject;
    private ImageView back, reply;
    private WebView webview;
    /**
     * Message model from the "MailData" extra; it supplies recipients, subject, body and
     * attachments and is passed unchanged to the forward screen.
     */
    private Data mailObject;
    /**
     * File-history entry from the "FileItem" extra; it supplies the sender text and the sub-view
     * flag, and goes to both the forward screen and the attachment adapter.
     */
    private FHItem fileObject;
    private ArrayList<MailListItem> items;
    private RecyclerView attachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhemail_preview);


        Intent intent = getIntent();
        mailObject = (Data) intent.getSerializableExtra("MailData");
        fileObject = (FHItem) intent.getSerializableExtra("FileItem");
        UserInfoManager.getInstance(this).getUser();

        from = findViewById(R.id.txtMFrom);
        // The sender comes from the file entry, not the message; when it is null the label keeps
        // whatever text the layout gives it.
        if(fileObject.getEmailFrom() != null){
            from.setText(fileObject.getEmailFrom().toString());
        }
        to = findViewById(R.id.txtMTo);
        List<ToRecipient> recipients = mailObject.getToRecipients();
        // Each address gets a trailing ";", so recipients a@x and b@y give "a@x;b@y;"; with no
        // recipients the label is set to an empty string.
        String email = new String();
        if(recipients.size() > 0){
            for (ToRecipient rec: recipients){
                email += rec.getEmailAddress().getAddress() + ";";
            }
        }
        to.setText(email);
        subject = findViewById(R.id.txtMSubject);
        subject.setText(mailObject.getSubject().toString());
        back = findViewById(R.id.emailPrevBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reply = findViewById(R.id.emailPrevReply);
        // A sub-view entry hides the reply button with INVISIBLE, which keeps its space in the
        // layout; the click listener below is attached either way.
        if(fileObject.getSubView()){
            reply.setVisibility(View.INVISIBLE);
        }
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fwd = new Intent(FHEmailPreviewActivity.this, EmailForwardActivity.class);
                fwd.putExtra("MailData", mailObject);
                fwd.putExtra("FileItem", fileObject);
                startActivity(fwd);
            }
        });
        webview = findViewById(R.id.emailBody);
        String html =  mailObject.getBody().getContent();
        // The body HTML is rendered from memory with an empty base URL and declared as UTF-8
        // text/html.
        webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        attachments = findViewById(R.id.recycler_attachments);
        attachments.setLayoutManager(new LinearLayoutManager(this));
        items = new ArrayList<>();
        // One row per attachment, in message order; the extension comes from the lowercased name,
        // so "Scan.PDF" matches "pdf", while the row keeps the original name.
        if(mailObject.getAttachments().size() > 0){
            for(MailAttachments attachment : mailObject.getAttachments()){
                switch(getFileType(attachment.getName().toLowerCase())){
                    // Most extensions map to their own icon, but html/htm share one, tif/tiff
                    // share one, and bmp uses a generic image icon; anything else, including a
                    // name with no dot, gets the default document icon.
                    case "doc":
                        items.add(new MailListItem(R.drawable.dps_icon_library_doc_file, attachment.getName()));
                        break;
                    case "docx":
                        items.add(new MailListItem(R.drawable.dps_icon_library_docx_file, attachment.getName()));
                        break;
                    case "ppt":
                        items.add(new MailListItem(R.drawable.dps_icon_library_ppt_file, attachment.getName()));
                        break;
                    case "pptx":
                        items.add(new MailListItem(R.drawable.dps_icon_library_pptx_file, attachment.getName()));
                        break;
                    case "txt":
                        items.add(new MailListItem(R.drawable.dps_icon_library_txt_file, attachment.getName()));
                        break;
                    case "rtf":
                        items.add(new MailListItem(R.drawable.dps_icon_library_rtf_file, attachment.getName()));
                        break;
                    case "html":
                    case "htm":
                        items.add(new MailListItem(R.drawable.dps_icon_library_html_file, attachment.getName()));
                        break;
                    case "jpg":
                        items.add(new MailListItem(R.drawable.dps_icon_library_jpg_file, attachment.getName()));
                        break;
                    case "png":
                        items.add(new MailListItem(R.drawable.dps_icon_library_png_file, attachment.getName()));
                        break;
                    case "bmp":
                        items.add(new MailListItem(R.drawable.dps_icon_library_img_file, attachment.getName()));
                        break;
                    case "xls":
                        items.add(new MailListItem(R.drawable.dps_icon_library_xls_file, attachment.getName()));
                        break;
                    case "xlsx":
                        items.add(new MailListItem(R.drawable.dps_icon_library_xlsx_file, attachment.getName()));
                        break;
                    case "xml":
                        items.add(new MailListItem(R.drawable.dps_icon_library_xml_file, attachment.getName()));
                        break;
                    case "csv":
                        items.add(new MailListItem(R.drawable.dps_icon_library_csv_file, attachment.getName()));
                        break;
                    case "tif":
                    case "tiff":
                        items.add(new MailListItem(R.drawable.dps_icon_library_tiff_file, attachment.getName()));
                        break;
                    case "msg":
                        items.add(new MailListItem(R.drawable.dps_icon_library_msg_file, attachment.getName()));
                        break;
                    case "pdf":
                        items.add(new MailListItem(R.drawable.dps_icon_library_pdf_file, attachment.getName()));
                        break;
                    default:
                        items.add(new MailListItem(R.drawable.ic_document, attachment.getName()));
                        break;
                }
            }
        }

        // The adapter is set even when the list is empty, so the recycler always has one.
        MailAttachmentAdapter adapter = new MailAttachmentAdapter(FHEmailPreviewActivity.this, items, fileObject);
        attachments.setAdapter(adapter);
    }

    /**
     * Returns the text after the last dot, so "a.b.docx" gives "docx"; with no dot lastIndexOf is
     * -1 and the whole name comes back, and a name ending in a dot gives "".
     */
    public String getFileType(String fileString){
        String ext = fileString.substring(fileString.lastIndexOf(".")+1);
        return ext;
    }
}
