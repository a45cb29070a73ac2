/*
 * Provides the authentication form with identity provider, service address, username and password
 * fields and a continue button. Its mode comes from the host activity's intent and defaults to
 * login. In update mode the stored user's service address is filled in and the provider, address
 * and username fields stop taking focus, leaving the password editable. The continue button checks
 * connectivity first, and onPause dismisses progressDialog if one exists.
 */
package uk.co.zenvevio.dpsmobile.authentication;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Reachability;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.views.AlertView;

public class AuthenticationActivityFragment extends Fragment {

    private final String TAG = AuthenticationActivityFragment.class.getSimpleName();

    private EditText editTextIdentityProvider;
    private EditText editTextServiceAddress;
    private EditText editTextUsername;
    private EditText editTextPassword;
    private Button button;
    private ProgressDialog progressDialog;

    /**
     * Stays LOGIN when the intent has no extras or lacks the mode key.
     */
    private int authenticationMode = AuthenticationActivityADFS.Mode.LOGIN;

    public AuthenticationActivityFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getActivity().getIntent().getExtras() != null) {
            authenticationMode = getActivity().getIntent().getExtras().getInt(AuthenticationActivityADFS.AUTHENTICATION_MODE, AuthenticationActivityADFS.Mode.LOGIN);
        }

        View view = inflater.inflate(R.layout.fragment_authentication, container, false);

        editTextIdentityProvider = (EditText)view.findViewById(R.id.editTextIdentityProvider);
        editTextServiceAddress = (EditText)view.findViewById(R.id.editTextServiceAddress);
        editTextUsername = (EditText)view.findViewById(R.id.editTextUsername);
        editTextPassword = (EditText)view.findViewById(R.id.editTextPassword);
        button = (Button)view.findViewById(R.id.btnContinue);

        // in update mode some fields are disabled
        if (authenticationMode == AuthenticationActivityADFS.Mode.UPDATE) {

            // Update mode needs a stored user with environment info, because the service address
            // is read from it.
            User user = UserInfoManager.getInstance(getContext().getApplicationContext()).getUser();

            editTextIdentityProvider.setFocusable(false);
            editTextServiceAddress.setText(user.getEnvironmentInfo().getWebApiAddress());
            editTextServiceAddress.setFocusable(false);
            editTextUsername.setFocusable(false);
        }

        // With no connection the click only shows an info alert and returns.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Reachability.isReachable(getActivity())){
                    AlertView.showInfo(getActivity(), getActivity().getString(R.string.no_connection));
                    return;
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the hosting activity with AlertView each time the fragment resumes.
        AlertView.setKeyActivity(getActivity());
    }

    @Override
    public void onPause() {

        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private String sanitizedHostAddress(String raw) {
        String stripHTTP = raw.replaceAll("^(http://|https://)", "");
        if (stripHTTP.endsWith("/"))
            return stripHTTP.substring(0, stripHTTP.length()-1 );
        return stripHTTP;
    }
}
