/*
 * Settings menu screen: each row opens a separate settings screen, and the logout row checks for
 * unsent work before asking the user to confirm. onCreate wires the back button and five rows.
 * logout counts pending time records, expense records and crime jobs, then picks one of two
 * confirmation dialogs. Both confirm buttons go through clearUserDataAndLogout. Dialogs are shown
 * without blocking, so logout returns, and closes its cursors, before the user answers.
 */
package uk.co.zenvevio.dpsmobile.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.crime.CrimeModel;
import uk.co.zenvevio.dpsmobile.crime.CrimeTimeDataManager;
import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.tables.ExpenseRecordContract;
import uk.co.zenvevio.dpsmobile.data.tables.TimeRecordContract;
import uk.co.zenvevio.dpsmobile.helper.LogoutHelper;
import uk.co.zenvevio.dpsmobile.v2.welcome.WelcomeActivity;

public class SettingsListViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_list_view);

        ImageButton backButton = findViewById(R.id.back_button);
        // The back arrow acts exactly like the system back key, so it pops this screen rather than
        // starting another one.
        backButton.setOnClickListener(view -> SettingsListViewActivity.this.onBackPressed());

        CoordinatorLayout generalView = findViewById(R.id.generalView);
        CoordinatorLayout securityView = findViewById(R.id.securityView);
        CoordinatorLayout digitalDictationView = findViewById(R.id.digitalDictationView);
        CoordinatorLayout crimeView = findViewById(R.id.crimeTimeView);
        CoordinatorLayout logoutView = findViewById(R.id.logoutView);

        // Each row starts its own activity on top of this list, so back from any of them returns
        // here.
        generalView.setOnClickListener(view -> startActivity(new Intent(SettingsListViewActivity.this, GeneralSettingsActivity.class)));
        securityView.setOnClickListener(view -> startActivity(new Intent(SettingsListViewActivity.this, PasscodeSettingActivity.class)));
        digitalDictationView.setOnClickListener(view -> startActivity(new Intent(SettingsListViewActivity.this, DictationSettingsActivity.class)));
        crimeView.setOnClickListener(view -> startActivity(new Intent(SettingsListViewActivity.this, CrimeTimeSettingActivity.class)));
        logoutView.setOnClickListener(view -> logout());
    }

    private void logout() {
        DbHelper.getInstance(getApplicationContext()).getWritableDatabase();

        // The selection "PENDING" with argument "1" is passed straight to the provider; only the
        // row count of the result is used.
        Cursor timeRecordsCursor = getContentResolver().query(TimeRecordContract.CONTENT_URI, null, "PENDING", new String[]{"1"}, null, null);
        Cursor expenseRecordsCursor = getContentResolver().query(ExpenseRecordContract.CONTENT_URI, null, "PENDING", new String[]{"1"}, null, null);
        // Crime jobs come from their own data manager rather than a provider, so they are counted
        // by list size.
        ArrayList<CrimeModel> pendingCrimeJobs = CrimeTimeDataManager.getInstance(getApplicationContext()).getPendingCrimeJobsToUpload();
        // One unsent item of any kind is enough to choose the stronger warning; e.g. 0 time
        // records, 2 expenses and 0 crime jobs still shows the pending-records dialog.
        if (timeRecordsCursor.getCount() > 0 || expenseRecordsCursor.getCount() > 0 || pendingCrimeJobs.size() > 0) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.warn_pending_records))
                    .setNegativeButton(getString(R.string.cacel), (dialogInterface, i) -> {
                    })
                    .setPositiveButton(getString(R.string.logout), (dialogInterface, i) -> {
                        // Confirming here logs out even though the records counted above have not
                        // been sent.
                        clearUserDataAndLogout();
                    })
                    .create().show();
        } else {
            // With no pending work a plain yes/no confirmation is shown; it is not cancelable, so
            // back or a tap outside cannot dismiss it without a choice.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsListViewActivity.this);
            alertDialog.setTitle(getString(R.string.settings_warning));
            alertDialog.setMessage(getString(R.string.logout_confirm_alert));
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(getString(R.string.settings_yes), (dialog, which) -> clearUserDataAndLogout());

            alertDialog.setNegativeButton(getString(R.string.settings_no), (dialog, which) -> {
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
            // getButton returns the button only once show() has built the dialog, so the colour
            // change must come after alert.show().
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.BLACK);
        }
        // Only the counts were needed and the dialog callbacks never read the cursors, so they can
        // be closed while the dialog is still open.
        if (!timeRecordsCursor.isClosed()) {
            timeRecordsCursor.close();
        }
        if (expenseRecordsCursor != null && !expenseRecordsCursor.isClosed()) {
            expenseRecordsCursor.close();
        }
    }

    /**
     * Stored user data is cleared before the welcome screen opens. The welcome screen starts a new
     * task, so back cannot return to the signed-in screens.
     */
    private void clearUserDataAndLogout() {
        LogoutHelper.clearUserData(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK has effect only together with FLAG_ACTIVITY_NEW_TASK, so both
        // flags are needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
