/*
 * Rows come straight from the caller's list: getItemCount is its size and each bind reads the item
 * at that position, so the list must not change without a following notify call.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.LedgerData;

/**
 * Lists the matter balances, one labelled value per row. The list is used as given, so rows the
 * caller adds show after notifyDataSetChanged.
 */
public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.MyViewHolder> {
    private ArrayList<LedgerData> list;

    public BalanceAdapter(ArrayList<LedgerData> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still applies the row's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fh_balances, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LedgerData data = list.get(position);
        // Name and value are shown as given, and a null value shows as empty text.
        holder.name.setText(data.getName());
        holder.value.setText(data.getValue());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, value;

        /**
         * Both text views are found once per holder, so each bind only sets their text.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtFHBalTypeNames);
            value = itemView.findViewById(R.id.txtFHBalTypeValues);
        }
    }
}
