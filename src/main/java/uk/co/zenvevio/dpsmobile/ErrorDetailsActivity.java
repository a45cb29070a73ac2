/*
 * Puts the summary in a text view and the details in an editable box. The send button builds an
 * e-mail share intent whose subject is the app name plus the summary and whose body is the box's
 * text.
 */
package uk.co.zenvevio.dpsmobile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows an error's summary and its full report ("error_summary", "error_details"), which the user
 * can add to and send on, e.g. by e-mail to support.
 */
public class ErrorDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_details);
        requestDpsLogoHeader(R.string.title_activity_error_details);

        String summary = getIntent().getStringExtra("error_summary");
        TextView summaryView = findViewById(R.id.text_view_detail_error);
        summaryView.setText(summary);
        EditText detailsView = findViewById(R.id.edit_text_detail_error);
        detailsView.setText(getIntent().getStringExtra("error_details"));

        findViewById(R.id.send_details).setOnClickListener(v -> {
            Intent email = new Intent(Intent.ACTION_SEND);
            // This type limits the chooser to apps that handle e-mail messages.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + summary);
            // The text is read at tap time, so the user's edits to the details are sent.
            email.putExtra(Intent.EXTRA_TEXT, detailsView.getText().toString());
            startActivity(Intent.createChooser(email, getString(R.string.label_send)));
        });
    }
}
