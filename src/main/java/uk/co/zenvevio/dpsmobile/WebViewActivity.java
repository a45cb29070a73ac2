/*
 * Shows a page in a WebView under a back button and an empty title. The address comes from the
 * "uri" string extra of the launching intent; when that extra is absent nothing is loaded and the
 * view stays blank.
 */
package uk.co.zenvevio.dpsmobile;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener((clickedView) -> {
            onBackPressed();
        });

        TextView titleTV = (TextView) findViewById(R.id.page_title);
        titleTV.setText("");

        WebView wv = (WebView) findViewById(R.id.webView);

        Intent intent = getIntent();

        String uri = intent.getStringExtra("uri");
        if (uri != null){
            wv.loadUrl(uri);
        }
    }
}
