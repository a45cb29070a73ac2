/*
 * Runs the first full data sync from a button tap: syncAllData checks connectivity, shows a
 * progress dialog the user can't cancel and binds to SyncOfflineDataService, and the sync itself
 * starts only once the connection callback gets the binder. The listener passed to syncData moves
 * each result onto the UI thread, dismisses the dialog and unbinds; success opens PasscodeActivity
 * in setup mode, while failure shows an error popup. The isBound flag is shared by syncAllData,
 * both listener callbacks, onServiceDisconnected and onStop, and every unbind checks it so one
 * binding is never released twice.
 */
package uk.co.zenvevio.dpsmobile.v2.sync;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.ErrorParser;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.network.ErrorHandler;
import uk.co.zenvevio.dpsmobile.services.SyncOfflineDataService;
import uk.co.zenvevio.dpsmobile.v2.passcode.PasscodeActivity;
import uk.co.zenvevio.dpsmobile.views.AlertView;

public class InitialSyncActivityFragment extends Fragment {

    private static final String TAG = "InitialSyncActivityFragment";
    /**
     * Set true as soon as bindService is requested rather than on connection, and cleared by each
     * unbind and by onServiceDisconnected.
     */
    private boolean isBound = false;

    /**
     * Built anew on every sync attempt and null until the first tap, which is why onPause and
     * onStop check it for null.
     */
    private ProgressDialog progressDialog;

    private AppCompatButton btnContinue;

    /**
     * Kept in a field because unbindService must receive the same ServiceConnection instance that
     * was given to bindService.
     */
    private ServiceConnection syncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SyncOfflineDataService.LocalBinder binder = (SyncOfflineDataService.LocalBinder) service;
            SyncOfflineDataService mService = binder.getService();
            // Runs on every new connection, so each fresh bind after an earlier unbind starts a
            // new sync.
            mService.syncData(new SyncOfflineDataService.Listener() {

                @Override
                public void onSyncingData() {
                    // A detached fragment has no activity; the result is then dropped here, with
                    // no dismiss, unbind or navigation.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "Initial Sync Completed");
                                progressDialog.dismiss();
                                if (isBound) {
                                    getActivity().unbindService(syncServiceConnection);
                                    isBound = false;
                                }
                                Intent intent = new Intent(getActivity(), PasscodeActivity.class);
                                // SETUP mode asks the passcode screen to create a passcode rather
                                // than check an existing one.
                                intent.putExtra(Constants.PASS_CODE_MODE, PasscodeActivity.Mode.SETUP);
                                startActivity(intent);
                            }
                        });
                    }
                }

                @Override
                public void onError(final ErrorParser.ErrorMessage message) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "Failed to complete initial sync");
                                Log.e(TAG, message.getSummary());
                                progressDialog.dismiss();
                                ErrorHandler.showErrorPopupFromActivity(getActivity(), "SyncOfflineDataService",
                                        getString(R.string.sync_data_failed), message);
                                // Unbinding after a failure means the next tap binds afresh and
                                // reaches onServiceConnected again, which retries the sync.
                                if (isBound) {
                                    getActivity().unbindService(syncServiceConnection);
                                    isBound = false;
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag here stops onStop from unbinding a connection the system has
            // already dropped.
            isBound = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_sync, container, false);
        btnContinue = view.findViewById(R.id.btn_continue);
        // Each tap starts one attempt; while it runs, the modal dialog covers the button.
        btnContinue.setOnClickListener(v -> syncAllData());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AlertView.setKeyActivity(requireActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) progressDialog.dismiss();
        // Leaving the screen mid-sync releases the binding, so a later tap binds again from
        // scratch.
        if (isBound) {
            getActivity().unbindService(syncServiceConnection);
            isBound = false;
        }
    }

    private void syncAllData() {
        // see if device is connected and then start offline_first data sync
        Log.d(TAG, "sync all data");
        // With no connection, the popup is shown and the method returns before any dialog or
        // binding exists.
        if (!Reachability.isReachable(requireActivity())) {
            ErrorHandler.showErrorPopupFromActivity(getActivity(), getString(R.string.initail_sync_progress_message),
                    getString(R.string.initail_sync_progress_message),
                    new ErrorParser.ErrorMessage(getActivity().getString(R.string.error), getActivity().getString(R.string.no_connection)));
            return;
        }
        // sync data
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.initail_sync_progress_message));
        // The dialog can't be cancelled by the back key or an outside touch, so it stays until a
        // listener callback, onPause or onStop dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Intent intent = new Intent(getActivity(), SyncOfflineDataService.class);
        // BIND_AUTO_CREATE creates the service if it isn't running.
        getActivity().bindService(intent, syncServiceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }
}
