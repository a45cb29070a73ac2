/*
 * The matter reference from the intent keys an entry in a private shared-preferences file of rate
 * info. loadTypes parses that JSON into DiaryType objects, and the list adapter shows them. A tap
 * returns the chosen type with RESULT_OK and closes the screen. An absent entry or unreadable JSON
 * leaves the list short or empty.
 */
package uk.co.zenvevio.dpsmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.data.adapter.DiaryTypeListAdapter;
import uk.co.zenvevio.dpsmobile.data.models.DiaryType;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;

/**
 * Lists the diary (time) types of a matter, read from the "types" array of the matter's cached rate
 * info, and returns the tapped one: its id, name and whether it is charged.
 */
public class DiaryTypeListActivity extends AppCompatActivity {

    private static final String TAG = DiaryTypeListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_type_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_diary_type_list);
        setSupportActionBar(toolbar);

        // The click listener indexes this same list, so a tapped position maps to the type the
        // adapter shows there.
        ArrayList<DiaryType> types = loadTypes(getIntent().getStringExtra(Constants.MATTER_REF));
        ListView listView = findViewById(R.id.list_view_type_list);
        listView.setAdapter(new DiaryTypeListAdapter(this, R.layout.list_view_item_diary_type_list, types));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DiaryType type = types.get(position);
            Intent data = new Intent();
            data.putExtra(Constants.DIARY_TYPE_ID, type.getDiaryID());
            data.putExtra(Constants.DIARY_TYPE_NAME, type.getDiaryName());
            data.putExtra(Constants.DIARY_TYPE_CHARGE, type.isChargable());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    /**
     * Returns an empty list when there is no entry for the reference or the entry has no types
     * array. A JSONException ends the loop but keeps the types read so far: if element 2 of 4
     * lacks an id, elements 0 and 1 are returned.
     */
    private ArrayList<DiaryType> loadTypes(String matterRef) {
        ArrayList<DiaryType> types = new ArrayList<>();
        String rateInfo = getSharedPreferences(getString(R.string.preference_file_rates_key), Context.MODE_PRIVATE)
                .getString(matterRef, null);
        if (rateInfo == null) {
            return types;
        }
        try {
            JSONArray array = new JSONObject(rateInfo).optJSONArray(WebAPIConstants.GET_BATCH_DATA_TYPES);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject type = array.getJSONObject(i);
                // Id and name are required; a type without a charge flag counts as charged.
                types.add(new DiaryType(type.getInt(WebAPIConstants.GET_BATCH_DATA_TYPE_ID),
                        type.getString(WebAPIConstants.GET_BATCH_DATA_TYPE_NAME),
                        type.optBoolean(WebAPIConstants.GET_BATCH_DATA_CHARGE, true)));
            }
        } catch (JSONException e) {
            Log.d(TAG, "diary types: " + e.getMessage());
        }
        return types;
    }
}
