/*
 * Shows a matter's ledger balances as a list of labelled, formatted amounts. Creating the view
 * wires a linear RecyclerView to a BalanceAdapter that wraps the same list the fetch fills, then
 * asks the data manager for the balances of the selected matter's trimmed reference. When the
 * callback delivers them, twelve label and amount rows are appended in a fixed order, the adapter
 * is told the whole set changed and the progress bar is hidden.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.filehistory.adapter.BalanceAdapter;
import uk.co.zenvevio.dpsmobile.v2.filehistory.data.FHDataManager;
import uk.co.zenvevio.dpsmobile.v2.filehistory.listener.FHDataCallback;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.Balances;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.LedgerData;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;

public class BalancesFragment extends Fragment {
    View rootView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by the adapter and the fetch callback; rows added here only appear on screen once the
     * adapter is notified.
     */
    private ArrayList<LedgerData> data;
    private ProgressBar progress;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_balances, container, false);
        recyclerView = rootView.findViewById(R.id.balanceRecycler);
        recyclerView.setHasFixedSize(true);
        progress = rootView.findViewById(R.id.progressBarB);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        data = new ArrayList<>();
        // The callback below uses mAdapter, so it has to run after the adapter is assigned on the
        // following lines; the matter reference is trimmed of surrounding spaces before the
        // request.
        fetchData(SelectedMatter.getInstance(getContext()).getMatterRef().trim());
        mAdapter = new BalanceAdapter(data);
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void fetchData(String matterRef) {
        FHDataManager.getInstance(getContext()).getBalanceData(getContext(), matterRef, (new FHDataCallback<Balances>() {
            @Override
            public void onDataReceived(Balances data1) {
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached when the data arrives.
                AppCenterHelper.getInstance(requireContext()).TrackNormalEvent(TelemetryConstants.BALANCES, TelemetryConstants.DATA_LOADED, null);
                // Nothing clears the list first, so each delivery appends another twelve rows
                // after any already there.
                data.add(new LedgerData("Office Balance", currFormatter(data1.getOfficeBalance())));
                data.add(new LedgerData("Unpaid Bills", currFormatter(data1.getUnpaidBills())));
                data.add(new LedgerData("DPU Balance", currFormatter(data1.getDpuBalance())));
                data.add(new LedgerData("DUB Balance", currFormatter(data1.getDubBalance())));
                data.add(new LedgerData("Client Balance", currFormatter(data1.getClientBalance())));
                data.add(new LedgerData("DDA Balance", currFormatter(data1.getDdaBalance())));
                data.add(new LedgerData("WIP Balance", currFormatter(data1.getWipBalance())));
                data.add(new LedgerData("U/T Balance", currFormatter(data1.getUtBalance())));
                data.add(new LedgerData("Office A/M Bal", currFormatter(data1.getOfficeAMBalance())));
                data.add(new LedgerData("Client A/M Bal", currFormatter(data1.getClientAMBalance())));
                data.add(new LedgerData("DDA A/M Bal", currFormatter(data1.getDdaamBalance())));
                data.add(new LedgerData("DUU Balance", currFormatter(data1.getDuuBalance())));
                mAdapter.notifyDataSetChanged();
                progress.setVisibility(View.INVISIBLE);
            }
        }));
    }

    /**
     * Positive amounts get thousands grouping and two decimals, e.g. 1234.5 gives 1,234.50; zero
     * and negatives skip grouping, so -1234.5 gives -1234.50 and 0 gives 0.00. A null amount
     * throws NullPointerException when it is unboxed for the comparison.
     */
    public String currFormatter(Double data) {
        if (data > 0) {
            DecimalFormat formatter = new DecimalFormat("#,##0.00");
            return formatter.format(data);
        }else {
            return String.format("%.2f", data);
        }
    }
}
