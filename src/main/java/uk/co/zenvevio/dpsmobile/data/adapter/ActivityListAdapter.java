/*
 * Shows a list of Activity objects as rows of text, one row per item, each showing the item's
 * activity description. The caller supplies a context, a row layout id and the list. The list
 * widget asks getCount how many rows exist, then calls getView for each visible row.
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
import uk.co.zenvevio.dpsmobile.data.models.Activity;

public class ActivityListAdapter extends ArrayAdapter {
    private Context context;
    private int resource;
    private String rateType;
    private List<Activity> items;

    /**
     * The list is kept in this class instead of being passed to the superclass, so getCount and
     * getView read only this field.
     */
    public ActivityListAdapter(Context context, int resource, String rateType, List<Activity> items) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.rateType = rateType;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no row is drawn.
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

        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
        textView.setText(items.get(position).getActivityDes());

        return convertView;
    }
}
