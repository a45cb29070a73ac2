/*
 * Builds a dialog but does not show it; the caller calls show() on the returned dialog. The dialog
 * has no title bar and uses the dialog_fh_mlssend layout on a transparent window. It fills the
 * topic and message text and makes the confirm button dismiss the dialog.
 */
package uk.co.zenvevio.dpsmobile.v2.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import uk.co.zenvevio.dpsmobile.R;

public class DialogMaster {

    public static Dialog showCustomDialog(Context context, String title, String message, boolean showSender){
        final Dialog infoDialog = new Dialog(context);
        // Android requires window features to be requested before setContentView; requesting one
        // afterwards throws.
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.dialog_fh_mlssend);
        // The transparent window background leaves only the layout's own drawing visible instead
        // of the default dialog frame.
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtDetails = (TextView) infoDialog.findViewById(R.id.txtTopic);
        txtDetails.setText(title);

        TextView txtMessage = (TextView) infoDialog.findViewById(R.id.txtMessageMLS);
        txtMessage.setText(message);

        Button dialogButton = (Button) infoDialog.findViewById(R.id.btnConfirm);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
        return infoDialog;
    }
}
