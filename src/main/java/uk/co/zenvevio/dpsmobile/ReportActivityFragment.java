/*
 * Runs the report screen. It keeps a period, a user and a department as filters, shows each one in
 * a text view, and asks the hosting ReportActivity to fetch report data whenever a filter changes.
 * The user and department are picked in separate activities started for a result. onActivityResult
 * passes the returned extras to the setters, and each setter ends by calling loadData. When rows
 * arrive, updateReport installs a new ReportAdapter and works out the total on a background
 * thread, which then posts the total back to the UI thread. The host must be a ReportActivity,
 * because loadData casts to it.
 */
package uk.co.zenvevio.dpsmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenvevio.dpsmobile.adapters.ReportAdapter;
import uk.co.zenvevio.dpsmobile.data.models.Department;
import uk.co.zenvevio.dpsmobile.data.models.User;
import uk.co.zenvevio.dpsmobile.helper.Constants;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.views.ReportPeriodListPopupWindow;

/**
 * This fragment shows the report on the web api
 *
 */
public class ReportActivityFragment extends Fragment {

    private final static String TAG = ReportActivityFragment.class.getSimpleName();

    /**
     * These are request codes given to startActivityForResult and matched in onActivityResult.
     * REPORT_PERIOD is returned early there, because the period comes from a popup rather than an
     * activity.
     */
    public static int REPORT_PERIOD = 1;
    public static int REPORT_USER = 2;
    public static int REPORT_DEPARTMENT = 3;

    private RecyclerView recyclerView;

    private TextView periodTV;
    private TextView userTV;
    private TextView departmentTV;
    private TextView totalTextView;

    /**
     * This period code is read by getStringForPeriod and sent to fetchReportData. It starts at 1,
     * so the first report covers today.
     */
    private int selectedPeriod = 1;

    /**
     * Null means no user filter, and loadData then sends a null user name. Picking a department
     * sets this back to null.
     */
    private User selectedUser;
    /**
     * This stays null until a department comes back from ReportDepartmentActivity. Once it is set,
     * its id is also put into the user picker's intent.
     */
    private Department selectedDepartment;

    public ReportActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);

        // The logged-in user's DPS username is the first user filter, so the first report is
        // limited to that user.
        final UserInfoManager mgr = UserInfoManager.getInstance(requireContext().getApplicationContext());
        uk.co.zenvevio.dpsmobile.userinfo.User user = mgr.getUser();
        selectedUser = new User(user.getDpsUsername());

        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        CoordinatorLayout periodView = view.findViewById(R.id.filter_period_view);
        periodView.setOnClickListener(v -> loadPeriodListPopup(v));

        periodTV = view.findViewById(R.id.edit_text_period);
        periodTV.setText(getStringForPeriod(selectedPeriod));

        CoordinatorLayout userView = view.findViewById(R.id.filter_user_view);
        userView.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ReportUserActivity.class);
            // The picker is told about the current department only when one has been chosen.
            // Otherwise the extra is left out.
            if (selectedDepartment != null) {
                intent.putExtra(Constants.REPORT_DEPARTMENT_ID, selectedDepartment.id);
            }
            startActivityForResult(intent, REPORT_USER);
        });

        userTV = view.findViewById(R.id.edit_text_user);
        userTV.setText(selectedUser.userName);

        CoordinatorLayout departmentView = view.findViewById(R.id.filter_department_view);
        departmentView.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ReportDepartmentActivity.class);
            startActivityForResult(intent, REPORT_DEPARTMENT);
        });

        departmentTV = view.findViewById(R.id.edit_text_department);
        totalTextView = view.findViewById(R.id.text_view_total);
        // The first fetch runs here with period 1, the logged-in user and no department. It must
        // come after every text view is bound, because the setters that also call loadData write
        // to those views.
        loadData();
        return view;
    }

    /**
     * This is called with the fetched rows. Each call replaces the adapter, so the list shows the
     * latest array. The total is filled in later by the background thread.
     */
    public void updateReport(JSONArray array) {
        Log.d(TAG, array.toString());
        setTotalAmount(array);
        ReportAdapter adapter = new ReportAdapter(array);
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();
    }

    protected void loadPeriodListPopup(View v) {
        ReportPeriodListPopupWindow popup = new ReportPeriodListPopupWindow(getContext());
        popup.setOnItemClickListener(period -> setSelectedPeriod(period.getPeriodId()));
        popup.showAsDropDown(v);
    }

    /**
     * This replaces only the user filter and refetches. The department filter is kept.
     */
    protected void setSelectedUser(User user) {
        this.selectedUser = user;
        userTV.setText(selectedUser.userName);
        loadData();
    }

    /**
     * Choosing a department clears the user filter and shows the all-users label, so the report
     * covers the whole department until a user is picked again.
     */
    protected void setSelectedDepartment(Department department) {
        this.selectedDepartment = department;
        departmentTV.setText(selectedDepartment.name);
        selectedUser = null;
        userTV.setText(getString(R.string.all_users));
        loadData();
    }

    /**
     * An unknown code gets an empty label but is still stored and sent to the fetch.
     */
    protected void setSelectedPeriod(int period) {
        String periodString = getStringForPeriod(period);
        this.selectedPeriod = period;
        periodTV.setText(periodString);
        loadData();
    }

    /**
     * Unset filters are sent as null. The department id is sent as a decimal string, so id 7
     * becomes "7".
     */
    private void loadData() {
        ReportActivity activity = (ReportActivity) Objects.requireNonNull(getActivity());
        activity.fetchReportData(
                selectedPeriod,
                selectedUser != null ? selectedUser.userName : null,
                selectedDepartment != null ? Integer.toString(selectedDepartment.id) : null);
    }

    // 1 = today, 2 = week, 3 = month
    private String getStringForPeriod(int period) {
        switch (period) {
            case 1:
                return getString(R.string.today);
            case 2:
                return getString(R.string.week);
            case 3:
                return getString(R.string.month);
        }
        // Any code outside 1 to 3 falls through to an empty label.
        return "";
    }

    /**
     * netAmount and vatAmount are added up over every row, and a missing or JSON-null field counts
     * as zero. For example, rows {net 10, vat 2} and {net 5, vat null} give 17.00. The result is
     * formatted to two decimals in the device locale, so the separator may be a comma. It is
     * posted to the UI thread only while the fragment is attached.
     */
    private void setTotalAmount(JSONArray jsonArray) {
        Thread thread = new Thread(() -> {
            try {
                double total = 0.0d;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobject = jsonArray.getJSONObject(i);
                    if (!jobject.isNull("netAmount")) {
                        total += jobject.getDouble("netAmount");
                    }
                    if (!jobject.isNull("vatAmount")) {
                        total += jobject.getDouble("vatAmount");
                    }
                }
                String totalString = String.format(Locale.getDefault(), "%.2f", total);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> totalTextView.setText(Constants.CURRENCY_SYMBOL + "  " + totalString));
                }
                Map<String, Object> metrics = new HashMap<>();
                metrics.put(TelemetryConstants.TOTAL, totalString);

            } catch (JSONException e) {
                Log.d(TAG, e.getMessage());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> totalTextView.setText(""));
                }
            }
        });
        thread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled pickers, results without data and the period request code are all ignored.
        if (resultCode != Activity.RESULT_OK || data == null || requestCode == REPORT_PERIOD) {
            return;
        }

        if (requestCode == REPORT_USER) {
            // Missing extras fall back to id 0 and to null names.
            int userId = data.getIntExtra(Constants.REPORT_USER_ID, 0);
            String userName = data.getStringExtra(Constants.REPORT_USER_NAME);
            String userFullName = data.getStringExtra(Constants.REPORT_USER_FULL_NAME);
            setSelectedUser(new User(userId, userName, userFullName, null));
        } else if (requestCode == REPORT_DEPARTMENT) {
            int departmentId = data.getIntExtra(Constants.REPORT_DEPARTMENT_ID, 0);
            String departmentName = data.getStringExtra(Constants.REPORT_DEPARTMENT_NAME);
            setSelectedDepartment(new Department(departmentId, departmentName));
        }
    }
}
