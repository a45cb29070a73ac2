/*
 * Hosts one KPI chart fragment, chosen by the integer "VIEW" extra. The static factory methods
 * build intents carrying that code, and onCreate maps the code to a fragment class and a page
 * title. When the activity is recreated, the fragment already in the container is kept if it has
 * the right class, so its saved selections carry over; otherwise a new one is created. The header
 * holds the back button and a public title view, which the matters fragment rewrites.
 */
package uk.co.zenvevio.dpsmobile.kpigraphs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

public class GraphParentActivity extends BaseActivity {
    /**
     * Page codes carried in the "VIEW" extra. Each factory method below puts exactly one of them,
     * and onCreate switches on the same constants.
     */
    private static final int GRAPH_VIEW_TIME_RECORD = 2;
    private static final int GRAPH_VIEW_BUILD_TIME = 3;
    private static final int GRAPH_VIEW_CASH_RECEIVED = 4;
    private static final int GRAPH_VIEW_MATTERS_OPENED = 5;
    private static final int GRAPH_VIEW_AGED_DEBTORS = 6;
    /**
     * Public so that a hosted fragment can change the page title.
     */
    public TextView titleTV;

    public static Intent getTimeRecord(Context context) {
        Intent thisIntent = new Intent(context, GraphParentActivity.class);
        thisIntent.putExtra("VIEW", GRAPH_VIEW_TIME_RECORD);
        return thisIntent;
    }

    public static Intent getBilledTime(Context context) {
        Intent thisIntent = new Intent(context, GraphParentActivity.class);
        thisIntent.putExtra("VIEW", GRAPH_VIEW_BUILD_TIME);
        return thisIntent;
    }

    public static Intent getCashReceived(Context context) {
        Intent thisIntent = new Intent(context, GraphParentActivity.class);
        thisIntent.putExtra("VIEW", GRAPH_VIEW_CASH_RECEIVED);
        return thisIntent;
    }

    public static Intent getMattersOpenedFragment(Context context) {
        Intent thisIntent = new Intent(context, GraphParentActivity.class);
        thisIntent.putExtra("VIEW", GRAPH_VIEW_MATTERS_OPENED);
        return thisIntent;
    }

    public static Intent getAgedDebtorsFragment(Context context) {
        Intent thisIntent = new Intent(context, GraphParentActivity.class);
        thisIntent.putExtra("VIEW", GRAPH_VIEW_AGED_DEBTORS);
        return thisIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kpigraphs_graph_parent_activity);
        titleTV = findViewById(R.id.page_title);
        ImageButton backButton = findViewById(R.id.back_button); // back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GraphParentActivity.this.onBackPressed();
            }
        });

        // getExtras() must not be null, so the intent is expected to come from one of the factory
        // methods. A code outside the five cases skips the switch, leaving frag as it was found in
        // the container.
        int pageToShow = getIntent().getExtras().getInt("VIEW");
        // On recreation the fragment manager has already restored the previous fragment here. It
        // is reused when its class matches the requested page, so its saved state is not lost.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.graph_fragment_container);
        switch (pageToShow) {
            case GRAPH_VIEW_TIME_RECORD:
                if (!(frag instanceof TimeRecordGraphFragment))
                    frag = new TimeRecordGraphFragment();
                titleTV.setText(getResources().getString(R.string.nav_time_recorded));
                break;
            case GRAPH_VIEW_BUILD_TIME:
                if (!(frag instanceof BuildTimeGraphFragment))
                    frag = new BuildTimeGraphFragment();
                titleTV.setText(getResources().getString(R.string.nav_billed_time));
                break;
            case GRAPH_VIEW_CASH_RECEIVED:
                if (!(frag instanceof CashReceivedGraphFragment))
                    frag = new CashReceivedGraphFragment();
                titleTV.setText(getResources().getString(R.string.nav_cash_received));
                break;
            case GRAPH_VIEW_MATTERS_OPENED:
                if (!(frag instanceof MattersOpendGraphFragment))
                    frag = new MattersOpendGraphFragment();
                titleTV.setText(getResources().getString(R.string.nav_matters_opened));
               break;
            case GRAPH_VIEW_AGED_DEBTORS:
                if (!(frag instanceof AgedDebtorsGraphFragment))
                    frag = new AgedDebtorsGraphFragment();
                titleTV.setText(getResources().getString(R.string.nav_aged_debtors));
                break;
        }
        // The chosen fragment is committed into the container with replace, whether it is new or
        // reused.
        getSupportFragmentManager().beginTransaction().replace(R.id.graph_fragment_container, frag).commit();
    }
}
