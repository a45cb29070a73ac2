/*
 * Shows a list of DiaryType objects as rows of text, one row per item, each showing the diary
 * name, in the same way as the activity list adapter.
 */
package uk.co.zenvevio.dpsmobile.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.data.models.DiaryType;

public class DiaryTypeListAdapter extends ArrayAdapter {
    private Context context;
    private int resource;
    private List<DiaryType> items;

    /**
     * The superclass gets no items, so the row count and row text come only from the list held
     * here.
     */
    public DiaryTypeListAdapter(Context context, int resource, List<DiaryType> items) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public int getCount() {
        // With a null list the count is zero and no row is built.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only inflate a new row when there is no recycled view to reuse.
        if (convertView == null) {
            // inflate UI from XML file
            convertView = ((LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
        }

        // The row layout given as resource must contain a TextView with id text_view. A reused row
        // has its old text replaced here.
        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
        textView.setText(items.get(position).getDiaryName());

        return convertView;
    }
}
