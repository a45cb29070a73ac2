package uk.co.zenvevio.dpsmobile.v2.welcome;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import uk.co.zenvevio.dpsmobile.R;

/**
 * The launcher. Hosts WelcomeActivityFragment, which signs the user in or, for a user who is
 * already logged in, opens the matter list. It is not a BaseActivity, so the app lock does not
 * apply before sign-in.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
