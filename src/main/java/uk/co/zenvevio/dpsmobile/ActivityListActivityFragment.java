/*
 * Lists activities from the local SQLite activities table and hands the chosen one back to the
 * calling activity as its result. onCreateView reads the rate type, code and grade from the host's
 * intent, and loadActivities builds the list. A tap goes through onActivityClick, either to
 * returnResults or, for the custom entry, to a dialog that returns a typed description. The
 * activities field must stay the same list the adapter shows, because click positions index
 * straight into it.
 */
package uk.co.zenvevio.dpsmobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import uk.co.zenvevio.dpsmobile.data.DbHelper;
import uk.co.zenvevio.dpsmobile.data.adapter.ActivityListAdapter;
import uk.co.zenvevio.dpsmobile.data.models.Activity;
import uk.co.zenvevio.dpsmobile.helper.Constants;

public class ActivityListActivityFragment extends Fragment
{
    private static final String TAG = "ActivityListActivityFragment";

    /**
     * This list backs the adapter. Index 0 is the custom placeholder unless rateType is C.
     */
    private ArrayList<Activity> activities;
    private String rateType;
    private String rateCode;
    private String rateGrade;

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState)
    {
        View view = inflater.inflate(
                R.layout.fragment_activity_list,
                container,
                false
        );

        // The filter values come from the host's launch intent; rateType C, in any case, turns on
        // filtering by code and grade.
        rateType = requireActivity().getIntent().getStringExtra(Constants.RATE_TYPE);
        rateCode = getActivity().getIntent().getStringExtra(Constants.RATE_CODE);
        rateGrade = getActivity().getIntent().getStringExtra(Constants.RATE_GRADE);

        ListView listView = view.findViewById(R.id.list_view_activity_list);
        activities = loadActivities();
        ActivityListAdapter adapter = new ActivityListAdapter(getContext(),
                R.layout.list_view_item_activity_list, rateType, activities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                onActivityClick(position);
            }
        });

        return view;
    }

    /**
     * Builds the rows the list shows. For rateType C, rows are limited to the given rate code and
     * grade. For any other type, including null, no filter applies and a custom placeholder with
     * id 0 and rate 0 goes first.
     */
    private ArrayList<Activity> loadActivities()
    {
        ArrayList<Activity> activities = new ArrayList<Activity>();
        DbHelper dbHelper = DbHelper.getInstance(requireContext().getApplicationContext());
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // The bound empty string drops blank descriptions. Under SQL comparison rules, rows with a
        // NULL description are dropped too.
        String whereClause = "activity_des <> ?";
        String[] whereArgs = {""};
        if (rateType != null && rateType.equalsIgnoreCase("C"))
        {
            whereClause += " AND rate_code = ? AND rate_grade = ?";
            whereArgs = new String[] { whereArgs[0], rateCode, rateGrade };
        }
        else
        {
            Activity customActivity = new Activity(
                    0,
                    null,
                    null,
                    getContext().getString(R.string.custom_description) + "...",
                    0
            );
            activities.add(customActivity);
        }

        // Asks for distinct rows grouped by description, so each description appears once, sorted
        // without regard to case. Columns outside the group take their values from one row of that
        // group, as SQLite picks it.
        Cursor cursor = database.query(
                true,
                "activities",
                null,
                whereClause,
                whereArgs,
                "activity_des",
                null,
                "activity_des COLLATE NOCASE ASC",
                null
        );

        // no activities for this rate: fall back to all activities
        if (cursor.getCount() == 0)
        {
            // The first cursor is closed before the variable is replaced, so it is not left open.
            cursor.close();
            // If no rows match, a C-filtered list is replaced by every non-blank activity rather
            // than shown empty; in the unfiltered case this simply reruns the same query.
            cursor = database.query(
                    true,
                    "activities",
                    null,
                    "activity_des <> ?",
                    new String[]{""},
                    "activity_des",
                    null,
                    "activity_des COLLATE NOCASE ASC",
                    null
            );
        }

        if (cursor.moveToFirst())
        {
            do
            {
                int activityIdColumnIndex = cursor.getColumnIndex("activity_id");
                int rateCodeColumnIndex = cursor.getColumnIndex("rate_code");
                int rateGradeColumnIndex = cursor.getColumnIndex("rate_grade");
                int activityDesColumnIndex = cursor.getColumnIndex("activity_des");
                int rateColumnIndex = cursor.getColumnIndex("rate");

                int activityId = cursor.getInt(activityIdColumnIndex);
                // These locals shadow the rateCode and rateGrade fields inside the loop, so the
                // fields keep the filter values.
                String rateCode = cursor.isNull(rateCodeColumnIndex) ? null : cursor.getString(rateCodeColumnIndex);
                String rateGrade = cursor.isNull(rateGradeColumnIndex) ? null : cursor.getString(rateGradeColumnIndex);
                String activityDes = cursor.isNull(activityDesColumnIndex) ? null : cursor.getString(activityDesColumnIndex);
                double rate = cursor.getDouble(rateColumnIndex);

                Activity activity = new Activity(
                        activityId,
                        rateCode,
                        rateGrade,
                        activityDes,
                        rate
                );
                activities.add(activity);
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed())
        {
            cursor.close();
        }

        return activities;
    }

    /**
     * Position 0 is the custom placeholder only when loadActivities added it, so this test must
     * mirror the rateType check there. For example, with rateType null, position 0 opens the
     * dialog; with C, position 0 is a real row.
     */
    private void onActivityClick (int position)
    {
        if (position == 0 &&
                (rateType == null || !rateType.equalsIgnoreCase("C")))
        {
            onCustomActivity();
        }
        else
        {
            Activity activity = activities.get(position);
            returnResults(activity);
        }
    }

    /**
     * Passes the activity back as the ACTIVITY extra with RESULT_OK, then finishes the host, which
     * closes this screen.
     */
    private void returnResults(Activity activity)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.ACTIVITY, activity);
        requireActivity().setResult(android.app.Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    /**
     * The typed text may be empty; it is returned as is, in an Activity with id 0, null code and
     * grade, and rate 0. Cancel only dismisses the dialog.
     */
    private void onCustomActivity ()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_custom_activity, null);
        dialogBuilder.setView(dialogView)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText customActivityDesEditText = dialogView.findViewById(R.id.edit_text_custom_activity);
                        String customActivityDes = customActivityDesEditText.getText().toString();
                        Activity activity = new Activity(0, null, null, customActivityDes, 0);
                        returnResults(activity);
                    }
                })
                .setNegativeButton(R.string.cacel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // The buttons are recoloured after show() because AlertDialog creates them only then;
        // before that, getButton returns null.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }
}
