/*
 * Binds each recipient of a document to a row showing name, e-mail, an initial and a check box.
 * The check box writes straight into its ContactList entry, so whoever holds the list reads the
 * ticks from it without asking the adapter.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.ContactList;

/**
 * Lists the recipients of a document with a check box each. Ticking a row sets its check status,
 * which decides whether the address is sent.
 */
public class RecListAdapter extends RecyclerView.Adapter<RecListAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<ContactList> list;

    public RecListAdapter(Context context, ArrayList<ContactList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fh_layout_mlsreclist_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Rows come from the list by position, so the list must not change size without the
        // adapter being notified.
        ContactList contact = list.get(position);
        holder.name.setText(contact.getName());
        holder.email.setText(contact.getEmail());
        // The initial is the first character of the trimmed name, upper-cased, so "  alan hartley"
        // shows "A"; a null, empty or blank name shows nothing.
        holder.initials.setText(TextUtils.isEmpty(contact.getName()) || contact.getName().trim().isEmpty() ? "" : contact.getName().trim().substring(0, 1).toUpperCase());
        // The listener is cleared first, so setting the recycled box's state fires nothing.
        holder.check.setOnCheckedChangeListener(null);
        // The box state is read from the model on every bind, so a recycled row never keeps the
        // previous contact's tick.
        holder.check.setChecked(contact.getChkStatus());
        // The lambda captures this row's contact, so a tick updates that entry even after the
        // holder is reused for another position.
        holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> contact.setChkStatus(isChecked));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, email, initials;
        CheckBox check;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtRecName);
            email = itemView.findViewById(R.id.txtRecEmail);
            initials = itemView.findViewById(R.id.txtRecInitials);
            check = itemView.findViewById(R.id.checkBoxRec);
        }
    }
}
