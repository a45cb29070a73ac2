/*
 * Security settings screen: a switch turns the stored passcode on or off, and a second row opens
 * PasscodeActivity to change the passcode itself. The switch starts from the current user's
 * passcode state. Each change is saved as a user built by newUserWithPasscode, carrying the same
 * passcode string and the new enabled flag.
 */
package uk.co.zenvevio.dpsmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.userinfo.User;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.passcode.PasscodeActivity;

public class PasscodeSettingActivity extends BaseActivity {

    TextView titleTV;
    ImageButton backButton;

    private Switch passcodeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_passcode_activity);

        titleTV = findViewById(R.id.page_title);
        titleTV.setText("Security Settings");

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> onBackPressed());

        ViewGroup passcodeEnableViewGroup = findViewById(R.id.passcode_enable_view);
        ViewGroup passcodeUpdateViewGroup = findViewById(R.id.passcode_update_view);
        passcodeSwitch = findViewById(R.id.passcode_enable_switch);
        // Set before the change listener is attached, so showing the stored state saves nothing.
        passcodeSwitch.setChecked(UserInfoManager.getInstance(this).getUser().getPasscode().isEnabled());

        // toggle() fires the change listener below, so tapping the row and tapping the switch take
        // the same save path.
        passcodeEnableViewGroup.setOnClickListener(v -> passcodeSwitch.toggle());

        passcodeUpdateViewGroup.setOnClickListener(view -> {
            Intent passcodeIntent = new Intent(PasscodeSettingActivity.this, PasscodeActivity.class);
            // passcode screen mode 3: update the existing passcode
            passcodeIntent.putExtra(Constants.PASS_CODE_MODE, PasscodeActivity.Mode.UPDATE);
            startActivity(passcodeIntent);
        });

        passcodeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            User user = UserInfoManager.getInstance(this).getUser();
            // The user is re-read on each change, and only the enabled flag differs; the passcode
            // string comes from the stored user.
            UserInfoManager.getInstance(this).save(
                    user.newUserWithPasscode(new User.Passcode(user.getPasscode().getPasscodeStr(), isChecked)));
        });
    }
}
