/*
 * Binds each object of a JSON array to one report row showing client name, matter reference, note,
 * amount and date. The array is set once in the constructor and read by position in
 * onBindViewHolder, and getItemCount uses its length. Missing or null fields fall back to a "- -
 * -" placeholder, and rows alternate between two background colours.
 */
package uk.co.zenvevio.dpsmobile.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.helper.DateUtil;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    private static final String TAG = ReportAdapter.class.getSimpleName();
    /**
     * Backing data; it must not be null, since getItemCount calls length on it.
     */
    private JSONArray array;
    /**
     * Taken from the parent in onCreateViewHolder; nothing else in this class reads it.
     */
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView amount;
        public TextView dateTime;
        public TextView clientName;
        public TextView matterRef;
        public TextView note;
        public RelativeLayout itemViewRL;

        public ViewHolder(View v) {

            super(v);

            amount = (TextView) v.findViewById(R.id.text_view_amount);
            dateTime = (TextView) v.findViewById(R.id.text_view_date);
            clientName = (TextView) v.findViewById(R.id.text_view_client_name);
            matterRef = (TextView) v.findViewById(R.id.text_view_matter_ref);
            note = (TextView) v.findViewById(R.id.note);
            itemViewRL = (RelativeLayout) v.findViewById(R.id.item_view_RL);
        }
    }

    public ReportAdapter(JSONArray arrays) {
        array = arrays;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_item_report, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            JSONObject object = array.getJSONObject(position);

            String clientName = "- - -";
            if(!object.isNull("clientName"))
                clientName = object.getString("clientName");

            String matterReferenceNo = "- - -";
            if(!object.isNull("matterReferenceNo"))
                matterReferenceNo = object.getString("matterReferenceNo");

            String note = "- - -";
            if(!object.isNull("note"))
                note = object.getString("note");

            // The shown amount is net plus VAT, and each part counts only when present. netAmount
            // 100.0 and vatAmount 20.0 give 120.0; with neither present the amount is 0.
            double amount = 0;
            if(!object.isNull("netAmount"))
                amount += object.getDouble("netAmount");
            if(!object.isNull("vatAmount"))
                amount += object.getDouble("vatAmount");

            String date = "- - -";
            if(!object.isNull("dateOn")) {

                String isoDate = object.getString("dateOn");
                // A date that fails to parse keeps the placeholder instead of showing the raw ISO
                // text.
                try {
                    date = DateUtil.getFormattedDateStringFromISOString(isoDate);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }

            // Formats to two decimals in the default locale, then prefixes the currency symbol and
            // a space, so 120.0 becomes the symbol followed by " 120.00".
            String amountStr = String.format("%.2f", amount);
            String amountWithSymbol = Constants.CURRENCY_SYMBOL + " " + amountStr;

            holder.clientName.setText(clientName);
            holder.matterRef.setText(matterReferenceNo);
            holder.note.setText(note);
            holder.amount.setText(amountWithSymbol);
            holder.dateTime.setText(date);

            // set colors for report items
            if ((position % 2) != 0)
                holder.itemViewRL.setBackgroundResource(R.color.list_item_bg_1);
            else
                holder.itemViewRL.setBackgroundResource(R.color.list_item_bg_2);

        }catch (JSONException e){
            // A JSON error aborts the bind before any setText, so this row's text views keep
            // whatever they already showed.
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return array.length();
    }
}
