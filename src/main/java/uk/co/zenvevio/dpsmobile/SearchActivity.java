/*
 * Hosts a search screen: it adds the search menu to the toolbar and reuses the base activity's
 * logo header with the logo hidden.
 */
package uk.co.zenvevio.dpsmobile;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

/**
 * Displays and allows selection of matters
 */

public class SearchActivity extends BaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    protected Toolbar requestDpsLogoHeader(int titleTextResourceId) {

        Toolbar actionBar = super.requestDpsLogoHeader(titleTextResourceId);

        // Keeps the header the base class built but removes its logo view from the layout.
        ImageView imv = actionBar.findViewById(R.id.dps_logo);
        imv.setVisibility(View.GONE);

        return actionBar;
    }
}
