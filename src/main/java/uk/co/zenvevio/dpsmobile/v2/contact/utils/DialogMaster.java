/*
 * Android dialog shared as one instance per Context, showing a topic, a message and a confirm
 * button from the dialog_master layout. getInstance reuses the cached dialog while the same
 * Context is passed and replaces it otherwise. Each showCustomDialog variant sets the content
 * view, fills both text views, wires the button and shows the dialog.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.zenvevio.dpsmobile.R;

public class DialogMaster extends Dialog {

    /**
     * Static cache of the last dialog built; getInstance compares its ownerContext by reference,
     * not by equals.
     */
    private static DialogMaster dialogInstance;

    private final Context ownerContext;

    private DialogMaster(Context context) {
        super(context);
        ownerContext = context;
    }

    /**
     * The same dialog is returned while the same Context is passed; a different Context gets a
     * new dialog bound to it.
     */
    public static DialogMaster getInstance(Context context) {
        if (dialogInstance == null || dialogInstance.ownerContext != context) {
            dialogInstance = new DialogMaster(context);
        }
        return dialogInstance;
    }

    /**
     * Confirm finishes the given Activity, then dismisses. Cancelability is left as it already is
     * on this instance, so after the other variant has run, back and outside touches stay blocked.
     */
    public void showCustomDialog(String topic, String message, final Activity activity) {
        setContentView(R.layout.dialog_master);
        TextView txtTopic = findViewById(R.id.txtdmTopic);
        txtTopic.setText(topic);
        TextView txtMessage = findViewById(R.id.txtdmMessage);
        txtMessage.setText(message);
        Button btnConfirm = findViewById(R.id.btndmConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                dismiss();
            }
        });
        show();
    }

    public void showCustomDialog(String topic, String message) {
        setContentView(R.layout.dialog_master);
        // With back and outside touches blocked, the confirm button is the only way to close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView txtTopic = findViewById(R.id.txtdmTopic);
        txtTopic.setText(topic);
        TextView txtMessage = findViewById(R.id.txtdmMessage);
        txtMessage.setText(message);
        Button btnConfirm = findViewById(R.id.btndmConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
