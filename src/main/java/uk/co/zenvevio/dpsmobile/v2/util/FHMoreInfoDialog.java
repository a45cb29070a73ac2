/*
 * A dialog bound to an Activity that, on creation, uses the layout_fh_moreinfo layout and looks up
 * its note, sender email and recipient email text views.
 */
package uk.co.zenvevio.dpsmobile.v2.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import uk.co.zenvevio.dpsmobile.R;

public class FHMoreInfoDialog extends Dialog {

    private TextView info;
    private TextView from;
    private TextView to;

    Activity mActivity;

    public FHMoreInfoDialog(Activity activity){
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fh_moreinfo);
        info = findViewById(R.id.txtFHNoteMoreInfo);
        from = findViewById(R.id.txtFHFromEmail);
        to = findViewById(R.id.txtFHToEmail);


    }
}
