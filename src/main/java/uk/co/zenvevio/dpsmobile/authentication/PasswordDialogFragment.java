/*
 * Builds a simple alert dialog with a fixed message, an OK button and a Dismiss button. Neither
 * listener does any work of its own; AlertDialog closes itself after either button is pressed, so
 * both buttons just dismiss it.
 */
package uk.co.zenvevio.dpsmobile.authentication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class PasswordDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Test Dialog")
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                   }
                   })
                   .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int id) {
                           // close the current dialog
                       }
                 });


        return builder.create();
    }
}
