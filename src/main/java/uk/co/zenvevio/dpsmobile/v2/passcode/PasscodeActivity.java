package uk.co.zenvevio.dpsmobile.v2.passcode;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Constants;

public class PasscodeActivity extends BaseActivity {
    public class Mode {
        /**
         * The Activity should be used to setup the pass code
         */
        public static final int SETUP = 1;

        /**
         * The Activity should be used to authorize only
         */
        public static final int AUTHORIZE = 2;

        /**
         * Activity should be used to update the passcode
         */
        public static final int UPDATE = 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        // Back is honoured only in UPDATE mode. SETUP and AUTHORIZE (also the default when no mode
        // extra is passed) ignore it, so the screen can only be left by entering a passcode.
        if (getIntent().getIntExtra(Constants.PASS_CODE_MODE, Mode.AUTHORIZE) == Mode.UPDATE) {
            super.onBackPressed();
        }
    }
}
