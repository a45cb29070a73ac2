/*
 * Suggests contacts in the recipient box and returns an e-mail address for whichever one is
 * picked. The adapter keeps two lists: the superclass list, which holds the rows on show, and
 * allItems, which holds every contact and is the one searched. Typing runs the filter's
 * performFiltering, which fills suggestions from allItems. publishResults then swaps the shown
 * rows for a copy of those suggestions. When a suggestion is chosen, convertResultToString writes
 * its e-mail address into the text field.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.filehistory.models.ContactModel;

/**
 * Suggests device contacts in the recipient box. A contact matches when its name or e-mail
 * address contains the typed text, in any case.
 */
public class ContactAdapter extends ArrayAdapter<ContactModel> implements Filterable {
    private final int resource;
    private final int textViewResourceId;
    private final ArrayList<ContactModel> allItems;
    private final ArrayList<ContactModel> suggestions = new ArrayList<>();

    public ContactAdapter(Context context, int resource, int textViewResourceId, ArrayList<ContactModel> items) {
        // The superclass gets a copy because clear() in publishResults empties the shown list; if
        // it were the same list as allItems, the first search would wipe out every contact.
        super(context, resource, textViewResourceId, new ArrayList<>(items));
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.allItems = items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // The position refers to the filtered rows, so this is the current suggestion, not an
        // entry of allItems.
        ContactModel contact = getItem(position);
        TextView name = view.findViewById(textViewResourceId);
        name.setText(contact.getName());
        TextView email = view.findViewById(R.id.txtEmail);
        // Some row layouts have no txtEmail view, so the address is only set where that view
        // exists.
        if (email != null) {
            email.setText(contact.getEmail());
        }
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    private final Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Choosing a suggestion puts its e-mail address, not its name, into the text field.
            return ((ContactModel) resultValue).getEmail();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint leaves count at 0, so publishResults clears the list and no
            // suggestions show.
            if (constraint != null) {
                String text = constraint.toString().toLowerCase(Locale.UK);
                suggestions.clear();
                for (ContactModel contact : allItems) {
                    // A contact with a null name or e-mail is matched on the other field only; for
                    // example "DOB" lowered to "dob" matches "Mary Dobson" by name.
                    if ((contact.getName() != null && contact.getName().toLowerCase(Locale.UK).contains(text))
                            || (contact.getEmail() != null && contact.getEmail().toLowerCase(Locale.UK).contains(text))) {
                        suggestions.add(contact);
                    }
                }
                // A copy is handed over because suggestions is cleared and refilled on the next
                // search while the UI may still read these results.
                results.values = new ArrayList<>(suggestions);
                results.count = suggestions.size();
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            if (results != null && results.count > 0) {
                addAll((ArrayList<ContactModel>) results.values);
            }
            notifyDataSetChanged();
        }
    };
}
