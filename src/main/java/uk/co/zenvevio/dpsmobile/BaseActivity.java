package uk.co.zenvevio.dpsmobile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import uk.co.zenvevio.dpsmobile.applock.AppLockManager;
import uk.co.zenvevio.dpsmobile.v2.passcode.PasscodeActivity;
import uk.co.zenvevio.dpsmobile.views.AlertView;

/**
 * Base of the app's screens after sign-in. The resumed screen is the one alerts are shown over,
 * and once the app has been left, coming back to any screen asks for the passcode first.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AlertView.setKeyActivity(this);
        // The passcode screen itself is where the lock is lifted. With no mode extra it only
        // authorizes.
        if (!(this instanceof PasscodeActivity) && AppLockManager.getInstance(this).shouldShowLockScreen()) {
            startActivity(new Intent(this, PasscodeActivity.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLockManager.getInstance(this).onScreenStopped();
    }

    /**
     * Shows the header with the DPS logo and the given title as this screen's action bar. The
     * layout's Toolbar "toolbar" is used when it has one; otherwise the header goes on top of the
     * content.
     */
    protected Toolbar requestDpsLogoHeader(int titleTextResourceId) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.include_generic_app_bar, null, false);
            ViewGroup content = findViewById(android.R.id.content);
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.addView(toolbar);
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                content.removeViewAt(0);
                page.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            content.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (toolbar.findViewById(R.id.dps_logo) == null) {
            getLayoutInflater().inflate(R.layout.generic_page_logo_header, toolbar, true);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        TextView titleView = toolbar.findViewById(R.id.page_title);
        titleView.setText(titleTextResourceId);
        return toolbar;
    }
}
