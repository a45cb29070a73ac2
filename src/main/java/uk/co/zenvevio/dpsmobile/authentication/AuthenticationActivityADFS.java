/*
 * Hosts the authentication screen: inflates its layout and installs the toolbar as the action bar.
 * AUTHENTICATION_MODE is the intent extra key that AuthenticationActivityFragment reads, with
 * Mode.LOGIN or Mode.UPDATE as its value.
 */
package uk.co.zenvevio.dpsmobile.authentication;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import uk.co.zenvevio.dpsmobile.R;

public class AuthenticationActivityADFS extends AppCompatActivity {

    public static final String AUTHENTICATION_MODE = "uk.co.zenvevio.dpsmobile.AuthenticationMode";

    public static class Mode {
        public static final int LOGIN = 1;
        public static final int UPDATE = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_adfs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
