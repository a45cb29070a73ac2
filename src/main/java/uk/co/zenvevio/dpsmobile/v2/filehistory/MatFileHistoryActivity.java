/*
 * Builds a two-tab screen: History is a RecyclerView filled by one FHDataManager request, and
 * Balances is a BalancesFragment in a container. onCreate sets up the views, adds the fragment on
 * first launch only, wires the tabs to showTab and then calls getHistory, whose callback refills
 * the list the adapter wraps.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.filehistory.adapter.FileHistoryAdapter;
import uk.co.zenvevio.dpsmobile.v2.filehistory.data.FHDataManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.FHItem;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

/**
 * File history of the selected matter, in two tabs: the documents and diary entries, and the
 * matter balances. Everything comes from SelectedMatter; no extras are read.
 */
public class MatFileHistoryActivity extends BaseActivity {

    /**
     * Page size of the history request. With skip fixed at 0, at most this many entries are
     * fetched.
     */
    private static final int HISTORY_TAKE = 50;

    private ArrayList<FHItem> historyItems;
    private FileHistoryAdapter adapter;
    private ProgressBar progress;
    private RecyclerView recyclerView;
    private View balancesContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mat_file_history);

        ImageView back = findViewById(R.id.fmrBlBack);
        back.setOnClickListener(view -> finish());
        TextView title = findViewById(R.id.txtMatName);
        title.setText(SelectedMatter.getInstance(this).getMatterRef());

        progress = findViewById(R.id.progressBarFH);
        recyclerView = findViewById(R.id.recyclerFH);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps this same list, so the reply refills it in place.
        historyItems = new ArrayList<>();
        adapter = new FileHistoryAdapter(this, historyItems);
        recyclerView.setAdapter(adapter);

        balancesContainer = findViewById(R.id.fragment_container);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new BalancesFragment())
                    .commit();
        }

        TabLayout tabs = findViewById(R.id.tabFH);
        tabs.addTab(tabs.newTab().setText("History"));
        tabs.addTab(tabs.newTab().setText("Balances"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Only a change of tab switches views; reselecting the current tab does nothing.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // addTab already selected tab 0 before the listener was attached, so no callback fired and
        // the History view is shown here directly.
        showTab(0);

        getHistory();
    }

    /**
     * Position 0 shows the list and 1 the balances; any other value hides both.
     */
    private void showTab(int position) {
        recyclerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        balancesContainer.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for the first page of the matter's history, newest first as the server orders it.
     */
    private void getHistory() {
        SelectedMatter matter = SelectedMatter.getInstance(this);
        JSONObject body = new JSONObject();
        try {
            body.put("matterRef", matter.getMatterRef());
            body.put("branchId", matter.getBranchID());
            body.put("appId", matter.getAppID());
            body.put("fileId", matter.getFileID());
            JSONObject dataSourceRequestViewModel = new JSONObject();
            dataSourceRequestViewModel.put("skip", 0);
            dataSourceRequestViewModel.put("take", HISTORY_TAKE);
            body.put("dataSourceRequestViewModel", dataSourceRequestViewModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The spinner is shown here and hidden only when the reply callback runs.
        progress.setVisibility(View.VISIBLE);
        FHDataManager.getInstance(this).getHistoryRecords(this, body, items -> {
            progress.setVisibility(View.INVISIBLE);
            // Clearing first makes a repeated reply replace the rows rather than append to them.
            historyItems.clear();
            historyItems.addAll(items);
            adapter.notifyDataSetChanged();
        });
    }
}
