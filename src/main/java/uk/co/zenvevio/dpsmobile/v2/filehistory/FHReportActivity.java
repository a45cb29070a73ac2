/*
 * Previews a file-history item in one screen that holds a PDF viewer, a WebView, an ImageView and
 * a scrolling TextView, showing just one of them once content is ready. onCreate reads the
 * "FileItem" extra and branches on the extension of its letter name. For xml and tif/tiff it asks
 * FHDataManager for a URL to load in the WebView. For msg it shows an attachment named by the
 * "MailAttName" extra, and every other type goes through beginDownload, whose callback result
 * selects the viewer. Each display path calls hideControllers first, and files are read from
 * FHConstants.getDownloadDirPath() joined directly with the file name.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.rtfparserkit.converter.text.StringTextConverter;
import com.rtfparserkit.parser.RtfStreamSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.beyka.tiffbitmapfactory.IProgressListener;
import org.beyka.tiffbitmapfactory.TiffConverter;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.filehistory.data.FHDataManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.helper.FHConstants;
import uk.co.zenvevio.dpsmobile.v2.filehistory.listener.FHDataCallback;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.FHItem;

public class FHReportActivity extends BaseActivity {

    private PDFView pdfViewer;
    private WebView web;
    private long downloadID;
    private FHItem fileObject;
    private ImageView imgDisplay;
    private TextView tv;
    private ImageView back;
    private Button button;
    private ProgressBar progress;
    private File folder;
    private final String TAG = FHReportActivity.class.getSimpleName();
    /**
     * Attachment file name from the "MailAttName" extra; it is read only on the msg path, which
     * relies on it naming a file with an extension.
     */
    private String mailFileAtt;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Storage permissions, paired with request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    public void showImage (String filename){

        // BitmapFactory returns null when the file is missing or can't be decoded, and
        // setImageBitmap(null) then leaves the view empty.
        Bitmap b = BitmapFactory.decodeFile(FHConstants.getDownloadDirPath() + filename);
        imgDisplay.setImageBitmap(b);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Reads the file line by line with the platform default charset and adds a '\n' after every
     * line, so "a\nb" is shown as "a\nb\n".
     */
    public void showTextFile (String filename){
        StringBuilder out = new StringBuilder();
        BufferedReader reader = null;
        try {

            FileInputStream inputStream = new FileInputStream(FHConstants.getDownloadDirPath() + filename);

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;

            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //IGNORE
                }
            }
            // show whatever was read, even after a failure
            tv.setVisibility(View.VISIBLE);
            tv.setText(out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fhreport);

        Intent intent = getIntent();
        fileObject = (FHItem) intent.getSerializableExtra("FileItem");

        // mailFileAtt stays null when the screen starts without extras or without the MailAttName
        // key.
        Bundle b = getIntent().getExtras();
        if(b != null){
            mailFileAtt = (String) b.get("MailAttName");
        }

        back = (ImageView) findViewById(R.id.fmrRepBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pdfViewer = (PDFView) findViewById(R.id.pdfView);

        progress = (ProgressBar) findViewById(R.id.progressBarDownload);
        web = (WebView) findViewById(R.id.webView);
        imgDisplay = (ImageView) findViewById(R.id.imageViewFH);
        tv = (TextView) findViewById(R.id.txtDisplay);
        tv.setMovementMethod(new ScrollingMovementMethod());

        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // TextUtils.isEmpty covers both null and "". finish() only schedules closing, so the
        // return is what stops the rest of onCreate from running on a missing name.
        if(TextUtils.isEmpty(fileObject.getLetterName())){
            Toast.makeText(this, "No file to preview", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The extension is lowercased before each comparison, so "Data.XML" takes this branch. The
        // xml and tiff callbacks both treat the result as a URL and enable JavaScript before
        // loading it.
        if(getFileType(fileObject.getLetterName()).toLowerCase().equals("xml")){
            FHDataManager.getInstance(FHReportActivity.this).getXMLRecords(fileObject, new FHDataCallback<String>() {
                @Override
                public void onDataReceived(String result) {
                    hideControllers();
                    web.setVisibility(View.VISIBLE);
                    web.getSettings().setJavaScriptEnabled(true);
                    web.loadUrl(result);
                }
            });
        } else if(getFileType(fileObject.getLetterName()).toLowerCase().equals("tiff") || getFileType(fileObject.getLetterName()).toLowerCase().equals("tif")){
            FHDataManager.getInstance(FHReportActivity.this).getTiffRecords(fileObject, new FHDataCallback<String>() {
                @Override
                public void onDataReceived(String result) {
                    hideControllers();
                    web.setVisibility(View.VISIBLE);
                    web.getSettings().setJavaScriptEnabled(true);
                    web.loadUrl(result);
                }
            });
        } else{
            // For a mail entry nothing is downloaded here: the attachment is expected to be in the
            // download directory already, and its own extension, not the letter's, picks the
            // viewer.
            if (getFileType(fileObject.getLetterName()).toLowerCase().equals("msg")){
                String ext = getFileType(mailFileAtt).toLowerCase();
                switch (ext){
                    case "jpg":
                    case "png":
                    case "bmp":
                        hideControllers();
                        imgDisplay.setVisibility(View.VISIBLE);
                        showImage(mailFileAtt);
                        break;
                    // Office formats go to the PDF viewer under the attachment's own name;
                    // displayPDF shows nothing if that file does not exist.
                    case "doc":
                    case "xls":
                    case "docx":
                    case "xlsx":
                    case "ppt":
                    case "pptx":
                    case "pdf":
                        hideControllers();
                        displayPDF(mailFileAtt);
                        pdfViewer.setVisibility(View.VISIBLE);
                        break;
                    case "txt":
                        hideControllers();
                        showTextFile(mailFileAtt);
                        break;
                    case "rtf":
                        hideControllers();
                        // RTF is converted to plain text. The try-with-resources closes the
                        // stream, and any failure shows a toast while the text view stays hidden
                        // from hideControllers.
                        StringTextConverter stc = new StringTextConverter();
                        String rtfText;
                        try (FileInputStream is = new FileInputStream(FHConstants.getDownloadDirPath() + mailFileAtt)) {
                            stc.convert(new RtfStreamSource(is));
                            rtfText = stc.getText();
                            tv.setVisibility(View.VISIBLE);
                            Log.d("RTFFile: ", rtfText);
                            tv.setText(rtfText);
                        } catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Unable to preview this file", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case "html":
                        hideControllers();
                        web.setVisibility(View.VISIBLE);
                        File file = new File(FHConstants.getDownloadDirPath() + mailFileAtt);
                        web.loadUrl("file:///" + file);
                        break;
                    default:
                        // An unsupported attachment type shows a toast naming the extension and
                        // closes the screen.
                        Toast.makeText(getApplicationContext(), "Preview is not available for file type " + ext, Toast.LENGTH_SHORT).show();
                        finish();
                }
            } else {
                // The lowercased extension goes to beginDownload, and the callback's result string
                // is switched on as a type. A result that matches no case changes nothing on
                // screen, because hideControllers is reached only inside a matching case.
                FHDataManager.getInstance(FHReportActivity.this).beginDownload(fileObject, getFileType(fileObject.getLetterName()).toLowerCase(), new FHDataCallback<String>() {
                    @Override
                    public void onDataReceived(String result) {
                        switch(result){
                            case "doc":
                            case "xls":
                            case "ppt":
                            case "docx":
                            case "xlsx":
                            case "pptx":
                            case "pdf":
                                hideControllers();
                                displayPDF(fileObject.getLetterName());
                                pdfViewer.setVisibility(View.VISIBLE);
                                break;
                            case "jpg":
                            case "png":
                                hideControllers();
                                imgDisplay.setVisibility(View.VISIBLE);
                                showImage(fileObject.getLetterName());
                                break;
                            case "csv":
                                hideControllers();
                                String csvName = fileObject.getLetterName();
                                // A CSV is shown through a PDF with the same base name, cut at the
                                // first dot: "report.csv" becomes "report.pdf", and "q1.sales.csv"
                                // becomes "q1.pdf".
                                String csvName2 = csvName.substring(0, csvName.indexOf(".")) + ".pdf";
                                displayPDF(csvName2);
                                pdfViewer.setVisibility(View.VISIBLE);
                                break;
                            case "txt":
                                hideControllers();
                                showTextFile(fileObject.getLetterName());
                                break;
                            case "rtf":
                                hideControllers();
                                StringTextConverter stc = new StringTextConverter();
                                String rtfText;
                                try (FileInputStream is = new FileInputStream(FHConstants.getDownloadDirPath() + fileObject.getLetterName())) {
                                    stc.convert(new RtfStreamSource(is));
                                    rtfText = stc.getText();
                                    tv.setVisibility(View.VISIBLE);
                                    Log.d("RTFFile: ", rtfText);
                                    tv.setText(rtfText);
                                } catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Unable to preview this file", Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case "html":
                                hideControllers();
                                web.setVisibility(View.VISIBLE);
                                File fileForWeb = new File(FHConstants.getDownloadDirPath() + fileObject.getLetterName());
                                web.loadUrl("file:///" + fileForWeb);
                        }
                    }
                });
            }
        }
    }

    /**
     * Converts the TIFF at dirPath + tiffName to a PNG at dirPath + "out.png", whatever the input
     * name. Exceptions are turned off in the options, memory is capped at 128 * 2^20 = 134,217,728
     * bytes, TIFF directory 1 is read, and progress is logged at verbose level.
     */
    public void convetTiff(String dirPath, String tiffName){
        File file = new File(dirPath + tiffName);
        file.exists();
        TiffConverter.ConverterOptions options = new TiffConverter.ConverterOptions();
        options.throwExceptions = false;
        options.availableMemory = 128 * (1<<20);//128MB
        options.readTiffDirectory = 1;
        IProgressListener listener = new IProgressListener(){
            @Override
            public void reportProgress(long processed, long total){
                Log.v("Progress reporter", String.format("Processed %d pixels from %d", processed, total));
            }
        };
        TiffConverter.convertTiffPng(dirPath + tiffName, dirPath + "out.png", options, listener);

    }

    /**
     * Sets every viewer and the progress bar to INVISIBLE so a caller can reveal exactly one;
     * INVISIBLE keeps their layout space.
     */
    public void hideControllers(){
        progress.setVisibility(View.INVISIBLE);
        pdfViewer.setVisibility(View.INVISIBLE);
        imgDisplay.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.INVISIBLE);
        web.setVisibility(View.INVISIBLE);
    }

    /**
     * Same rule as the email preview: the text after the last dot, or the whole name when there is
     * no dot.
     */
    public String getFileType(String fileString){
        String ext = fileString.substring(fileString.lastIndexOf(".")+1);
        return ext;
    }

    /**
     * Loads only when the file exists, opening at page 0 with swipe paging; a missing file leaves
     * the viewer blank.
     */
    public void displayPDF(String filename){
        File files = new File(FHConstants.getDownloadDirPath() + filename);
        if (files.exists()) {
            pdfViewer.fromFile(files)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .load();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
