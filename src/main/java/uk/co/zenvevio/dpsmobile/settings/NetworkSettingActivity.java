/*
 * Shows the signed-in user's username and web API address from UserInfoManager in two text views;
 * nothing here edits or saves them.
 */
package uk.co.zenvevio.dpsmobile.settings;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;

public class NetworkSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_network_settings);

        ((ImageButton)findViewById(R.id.back_button)).setOnClickListener(v -> onBackPressed());

        TextView inputUsername = findViewById(R.id.input_username);
        TextView inputServiceAddress = findViewById(R.id.input_service_address);

        // Precondition: a user with environment info is already stored when this screen opens.
        inputUsername.setText(UserInfoManager.getInstance(this).getUser().getUsername());
        inputServiceAddress.setText(UserInfoManager.getInstance(this).getUser().getEnvironmentInfo().getWebApiAddress());
    }
}
