package uk.co.zenvevio.dpsmobile.helper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.ErrorDetailsActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.welcome.WelcomeActivity;

/**
 * A dialog-themed screen for alerts raised where no activity is at hand (services, background
 * checks). The extras give the title, the message, the button labels (an empty negative label
 * hides that button) and the type, which decides what the positive button does.
 */
public class SystemAlertDialogActivity extends BaseActivity {

    public static final String TITLE_TAG = "title";
    public static final String MESSAGE_TAG = "message";
    public static final String P_BUTTON_TAG = "positive_button";
    public static final String N_BUTTON_TAG = "negative_button";
    public static final String MORE_INFO_TAG = "more_info";
    public static final String TYPE_TAG = "type";

    public static class type {
        /** Positive opens the error details (MORE_INFO_TAG); negative closes. */
        public static final int GLOBAL_ERROR = 1;
        /** Positive logs the user out and opens the welcome screen. */
        public static final int LOG_OUT = 2;
        /** Positive tells the firm by e-mail that its server is too old; negative closes. */
        public static final int API_VERSION_CHECK = 3;
        /** Positive closes. */
        public static final int PLAY_STORE_VERSION_CHECK = 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_alert_dialog);
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        String message = intent.getStringExtra(MESSAGE_TAG);
        ((TextView) findViewById(R.id.popupTitle)).setText(intent.getStringExtra(TITLE_TAG));
        ((TextView) findViewById(R.id.popupMessage)).setText(message);

        Button yesButton = findViewById(R.id.yesButton);
        yesButton.setText(intent.getStringExtra(P_BUTTON_TAG));
        yesButton.setOnClickListener(v -> {
            onPositive(intent.getIntExtra(TYPE_TAG, type.GLOBAL_ERROR), message, intent.getStringExtra(MORE_INFO_TAG));
            finish();
        });

        Button noButton = findViewById(R.id.noButton);
        String negative = intent.getStringExtra(N_BUTTON_TAG);
        if (negative == null || negative.isEmpty()) {
            noButton.setVisibility(View.GONE);
        } else {
            noButton.setText(negative);
            noButton.setOnClickListener(v -> finish());
        }
    }

    private void onPositive(int alertType, String message, String moreInfo) {
        switch (alertType) {
            case type.GLOBAL_ERROR:
                Intent details = new Intent(this, ErrorDetailsActivity.class);
                details.putExtra("error_summary", message);
                details.putExtra("error_details", moreInfo);
                startActivity(details);
                break;
            case type.LOG_OUT:
                LogoutHelper.clearUserData(getApplicationContext());
                Intent welcome = new Intent(getApplicationContext(), WelcomeActivity.class);
                welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(welcome);
                break;
            case type.API_VERSION_CHECK:
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.api_incompatible_title));
                email.putExtra(Intent.EXTRA_TEXT, getString(R.string.api_incompatible_message_to_send) + "\n\n" + message);
                startActivity(Intent.createChooser(email, getString(R.string.inform)));
                break;
            default:
                break;
        }
    }
}
