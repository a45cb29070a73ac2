/*
 * Runs the main matter list screen: it builds the toolbar and navigation drawer, puts the matter
 * search fragment in place, and each time the screen resumes it checks the app version and starts
 * a data sync if the device is online. Typing in the toolbar search box does not search at once;
 * each change restarts a 2000 ms Timer, and only the last text reaches the fragment. searchTimer
 * is shared between the UI thread and the timer's thread, so every read and write of it holds the
 * activity's own lock. Drawer rows that open another screen first clear the SelectedMatter
 * singleton, except the private time item in onNavigationItemSelected.
 */
package uk.co.zenvevio.dpsmobile.v2.matters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.zenvevio.dpsmobile.AddRecordActivity;
import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.ExpenseReportActivity;
import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.TimeReportActivity;
import uk.co.zenvevio.dpsmobile.crime.CrimeTimeListActivity;
import uk.co.zenvevio.dpsmobile.data.manager.DataSyncManager;
import uk.co.zenvevio.dpsmobile.dictation.DictateActivity;
import uk.co.zenvevio.dpsmobile.kpigraphs.GraphParentActivity;
import uk.co.zenvevio.dpsmobile.network.NetworkStateReceiver;
import uk.co.zenvevio.dpsmobile.settings.AppSettingsManager;
import uk.co.zenvevio.dpsmobile.settings.SettingsListViewActivity;
import uk.co.zenvevio.dpsmobile.userinfo.UserInfoManager;
import uk.co.zenvevio.dpsmobile.v2.pending.PendingRecordsActivity;
import uk.co.zenvevio.dpsmobile.v2.telemetry.AppCenterHelper;
import uk.co.zenvevio.dpsmobile.v2.telemetry.TelemetryConstants;
import uk.co.zenvevio.dpsmobile.v2.util.SelectedMatter;
import uk.co.zenvevio.dpsmobile.version.GooglePlayStoreAppVersionChecker;
import uk.co.zenvevio.dpsmobile.version.ServerApiVersionChecker;

public class MatterListActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MatterListActivity.class.getSimpleName();
    SearchView searchView;
    /**
     * Holds the pending search timer, or null when no search is waiting; onDestroy,
     * initiateMatterSearch and the timer task each change it only while holding the activity's
     * lock.
     */
    Timer searchTimer;
    /**
     * Created in onCreate and called from the timer thread by initiateMatterSearch, so it must be
     * set before any search text arrives.
     */
    MatterSearchActivityFragment matterSearchActivityFragment;
    public LinearLayout matterListFooter;

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.activity_matter_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Matters");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button; syncState makes the button's icon
        // match whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        TextView userEmail = navigationView.findViewById(R.id.userEmail);
        // The userEmail view shows getUsername and the username view shows getDpsUsername, so the
        // view ids and the getters do not pair by name.
        userEmail.setText(UserInfoManager.getInstance(this).getUser().getUsername());
        TextView userName = navigationView.findViewById(R.id.username);
        userName.setText(UserInfoManager.getInstance(this).getUser().getDpsUsername());
        navigationContentActions(navigationView);

        matterListFooter = findViewById(R.id.matterListFooter);
        LinearLayout settingsMenu = findViewById(R.id.settingMenuItem);
        settingsMenu.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), SettingsListViewActivity.class)));

        // Initiate matter list
        matterSearchActivityFragment = new MatterSearchActivityFragment();
        // replace, not add, so that when the activity is recreated the restored fragment in the
        // frame is swapped for this new instance, the one the search code holds. commit is
        // asynchronous, so the fragment attaches only after onCreate's transaction runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.matter_search_fragment_frame_layout, matterSearchActivityFragment).commit();

        // check server version
        ServerApiVersionChecker.getInstance(getApplicationContext()).checkServerApiVersion();

        // Set default removal days of uploaded dictation file
        setDefaultDictationUploadedFileRemovalDays();

        // Initiate AppCenter
        AppCenterHelper.getInstance(this).Register(this.getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation.
        new GooglePlayStoreAppVersionChecker(getApplicationContext()).execute();

        // Reads a static flag on NetworkStateReceiver; when offline, only a toast is shown and no
        // sync is attempted, so the sync is tried again the next time the screen resumes.
        if (!NetworkStateReceiver.offline) {
            Log.d(TAG, "**********************************SYNC*********************************************");
            syncInfoInBackground();
        } else {
            // Offline
            Toast.makeText(this, getString(R.string.data_sync_fail_offline), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same lock as initiateMatterSearch and the timer task, so no new timer can be
        // stored while this one is cancelled. Timer.cancel stops a pending search but does not
        // interrupt a task that is already running.
        synchronized (this) {
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Sets up the custom drawer rows. The three title rows show or hide their child rows; every
     * other row closes the drawer, clears the selected matter and opens its screen, and the report
     * and KPI rows log a telemetry event first.
     */
    private void navigationContentActions(NavigationView navigationView) {
        LinearLayout dictationItem = navigationView.findViewById(R.id.nav_pending_dictation_LL);
        LinearLayout timeItemTitle = navigationView.findViewById(R.id.nav_time_title_LL);
        LinearLayout privateTimeItem = navigationView.findViewById(R.id.nav_private_time_LL);
        LinearLayout crimeTimeItem = navigationView.findViewById(R.id.nav_crime_time_LL);
        LinearLayout reportItemTitle = navigationView.findViewById(R.id.nav_reports_title_LL);
        LinearLayout expenseItem = navigationView.findViewById(R.id.nav_expense_report_LL);
        LinearLayout timeItem = navigationView.findViewById(R.id.nav_time_report_LL);
        LinearLayout fullFeeTeamItemTitle = navigationView.findViewById(R.id.nav_team_efficiency_title_LL);
        LinearLayout cashItem = navigationView.findViewById(R.id.nav_cash_received_LL);
        LinearLayout billedTimeItem = navigationView.findViewById(R.id.nav_billed_time_LL);
        LinearLayout timeRecordedItem = navigationView.findViewById(R.id.nav_time_recorded_LL);
        LinearLayout matterOpenedItem = navigationView.findViewById(R.id.nav_matters_opened_LL);
        LinearLayout agedDebtorsItem = navigationView.findViewById(R.id.nav_aged_debtors_LL);

        timeItemTitle.setOnClickListener(v -> {
            ImageView arrow = navigationView.findViewById(R.id.nav_time_arrow_IV);
            // Only the first child's visibility is checked, because the children in a group are
            // always shown or hidden together; collapsing sets the arrow to "expand" and expanding
            // sets it to "collapse".
            if (privateTimeItem.getVisibility() == View.VISIBLE) {
                privateTimeItem.setVisibility(View.GONE);
                crimeTimeItem.setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.v2_expand_arrow);
            } else {
                privateTimeItem.setVisibility(View.VISIBLE);
                crimeTimeItem.setVisibility(View.VISIBLE);
                arrow.setImageResource(R.drawable.v2_collapse_arrow);
            }
        });

        reportItemTitle.setOnClickListener(v -> {
            ImageView arrow = navigationView.findViewById(R.id.nav_reports_arrow_IV);
            if (expenseItem.getVisibility() == View.VISIBLE) {
                expenseItem.setVisibility(View.GONE);
                timeItem.setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.v2_expand_arrow);
            } else {
                expenseItem.setVisibility(View.VISIBLE);
                timeItem.setVisibility(View.VISIBLE);
                arrow.setImageResource(R.drawable.v2_collapse_arrow);
            }
        });

        fullFeeTeamItemTitle.setOnClickListener(v -> {
            ImageView arrow = navigationView.findViewById(R.id.nav_team_arrow_IV);
            // Same toggle as above, but across five KPI graph rows, with cashItem standing in for
            // the whole group.
            if (cashItem.getVisibility() == View.VISIBLE) {
                cashItem.setVisibility(View.GONE);
                billedTimeItem.setVisibility(View.GONE);
                timeRecordedItem.setVisibility(View.GONE);
                matterOpenedItem.setVisibility(View.GONE);
                agedDebtorsItem.setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.v2_expand_arrow);
            } else {
                cashItem.setVisibility(View.VISIBLE);
                billedTimeItem.setVisibility(View.VISIBLE);
                timeRecordedItem.setVisibility(View.VISIBLE);
                matterOpenedItem.setVisibility(View.VISIBLE);
                agedDebtorsItem.setVisibility(View.VISIBLE);
                arrow.setImageResource(R.drawable.v2_collapse_arrow);
            }
        });

        dictationItem.setOnClickListener(v -> {
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            // Cleared so the next screen does not inherit a matter left selected from the list.
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            startActivity(new Intent(getApplicationContext(), DictateActivity.class));
        });

        privateTimeItem.setOnClickListener(v -> {
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            startActivity(new Intent(getApplicationContext(), PendingRecordsActivity.class));
        });

        crimeTimeItem.setOnClickListener(v -> {
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            startActivity(new Intent(getApplicationContext(), CrimeTimeListActivity.class));
        });

        expenseItem.setOnClickListener(v -> {
            // The event is logged under the SWIPE_MENU category before the drawer closes; the four
            // KPI rows below follow the same order with their own event constants.
            AppCenterHelper.getInstance(this).TrackNormalEvent(TelemetryConstants.SWIPE_MENU, TelemetryConstants.EXPENSE_REPORT_CLICKED, null);
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            startActivity(new Intent(getApplicationContext(), ExpenseReportActivity.class));
        });

        timeItem.setOnClickListener(v -> {
            AppCenterHelper.getInstance(this).TrackNormalEvent(TelemetryConstants.SWIPE_MENU, TelemetryConstants.TIME_REPORT_CLICKED, null);
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            startActivity(new Intent(getApplicationContext(), TimeReportActivity.class));
        });

        cashItem.setOnClickListener(v -> {
            AppCenterHelper.getInstance(this).TrackNormalEvent(TelemetryConstants.SWIPE_MENU, TelemetryConstants.CASH_RECEIVED_CLICKED, null);
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            // GraphParentActivity builds the Intent, so which graph is shown is chosen by the
            // factory method called, not by an extra set here.
            startActivity(GraphParentActivity.getCashReceived(getApplicationContext()));
        });

        billedTimeItem.setOnClickListener(v -> {
            AppCenterHelper.getInstance(this).TrackNormalEvent(TelemetryConstants.SWIPE_MENU, TelemetryConstants.BILLED_TIME_CLICKED, null);
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            startActivity(GraphParentActivity.getBilledTime(getApplicationContext()));
        });

        timeRecordedItem.setOnClickListener(v -> {
            AppCenterHelper.getInstance(this).TrackNormalEvent(TelemetryConstants.SWIPE_MENU, TelemetryConstants.TIME_RECORDED_CLICKED, null);
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            startActivity(GraphParentActivity.getTimeRecord(getApplicationContext()));
        });

        matterOpenedItem.setOnClickListener(v -> {
            AppCenterHelper.getInstance(this).TrackNormalEvent(TelemetryConstants.SWIPE_MENU, TelemetryConstants.MATTERS_OPENED_CLICKED, null);
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            startActivity(GraphParentActivity.getMattersOpenedFragment(getApplicationContext()));
        });

        agedDebtorsItem.setOnClickListener(v -> {
            AppCenterHelper.getInstance(this).TrackNormalEvent(TelemetryConstants.SWIPE_MENU, TelemetryConstants.AGED_DEBTORS_CLICKED, null);
            DrawerLayout menu = findViewById(R.id.drawer_layout);
            menu.closeDrawer(GravityCompat.START);
            SelectedMatter.getInstance(getApplicationContext()).eraseAll();
            startActivity(GraphParentActivity.getAgedDebtorsFragment(getApplicationContext()));
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // If the drawer is open, Back only closes it. Otherwise finishAffinity closes this
        // activity and every activity below it in the task with the same affinity, so Back does
        // not return to earlier screens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finishAffinity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.matter_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast assumes the menu item's action view is the androidx SearchView; any other class
        // would throw ClassCastException here.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard by clearing focus, since the search is driven
                // by text changes. Returning false leaves the SearchView's default handling in
                // place.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every change, including clearing the box, restarts the debounce timer.
                initiateMatterSearch(s);
                return false;
            }
        });
        // Returning false lets the SearchView run its default close behaviour.
        searchView.setOnCloseListener(() -> false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action is consumed but does nothing; settings is opened from the
            // drawer's settings row instead.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Debounces search input: each call cancels the previous timer and schedules the query 2000 ms
     * later. For example, typing "s", "sm", "smi", "smit" half a second apart cancels the first
     * three timers, and only "smit" runs, two seconds after the last keystroke.
     */
    private void initiateMatterSearch(String query) {
        final String searchText = query;

        final Timer timer;
        synchronized (this) {
            if (searchTimer != null) {
                searchTimer.cancel();
            }

            // A new Timer is created each time because a cancelled Timer rejects any further
            // schedule calls with IllegalStateException.
            timer = new Timer();
            searchTimer = timer;
        }
        // run executes on the Timer's own background thread, not the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cleared, unless a newer timer has replaced this one, so the next keystroke finds
                // no pending timer to cancel.
                synchronized (MatterListActivity.this) {
                    // The identity check stops a timer that has already fired from clearing a
                    // newer timer that a later keystroke stored in the field.
                    if (searchTimer == timer) {
                        searchTimer = null;
                    }
                }
                Log.d(TAG, "************************************************ TIMER TICK");
                // Three or more characters start a server search, so "abc" searches. "ab" or an
                // empty box ends any search and shows the matters stored in the database again.
                if (searchText.length() >= 3) {
                    matterSearchActivityFragment.searchMatters(searchText);
                } else {
                    matterSearchActivityFragment.endSearchMatters();
                    // Only the database reload is posted to the UI thread; endSearchMatters, like
                    // searchMatters above, is called directly on the timer thread.
                    runOnUiThread(() -> matterSearchActivityFragment.loadFromDBAndDisplayMatters());
                }
            }
        }, 2000);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The selected matter is cleared for every drawer item, including ones that start no
        // screen, except the record screen, which records against it.
        if (id != R.id.nav_private_time) {
            SelectedMatter.getInstance(this).eraseAll();
        }

        // Exactly one branch runs. An id not listed here opens nothing, but the drawer is still
        // closed and true is returned, which marks the item as selected.
        if (id == R.id.nav_crime) {
            startActivity(new Intent(this, CrimeTimeListActivity.class));
        } else if (id == R.id.nav_expense) {
            startActivity(new Intent(this, ExpenseReportActivity.class));
        } else if (id == R.id.nav_time) {
            startActivity(new Intent(this, TimeReportActivity.class));
        } else if (id == R.id.nav_kpi) {
            // KPI item opens nothing here
        } else if (id == R.id.nav_dictation) {
            startActivity(new Intent(this, DictateActivity.class));
        } else if (id == R.id.nav_private_time) {
            startActivity(new Intent(this, AddRecordActivity.class));
        }

        // Reached for every item, so the drawer closes whether or not a screen was started.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A retention period of 0 means "not set": it is replaced with 14 days and saved. Any non-zero
     * value already stored is left as it is. This runs on every onCreate.
     */
    private void setDefaultDictationUploadedFileRemovalDays() {
        AppSettingsManager appSettingsManager = AppSettingsManager.getInstance(getApplicationContext());
        if (appSettingsManager.getAppSettings().getUploadedDictationFileRetainPeriod() == 0) {
            appSettingsManager.getAppSettings().setUploadedDictationFileRetainPeriod(14);
            appSettingsManager.saveAppSettings(appSettingsManager.getAppSettings());
        }
    }

    /**
     * The application context is passed to the DataSyncManager singleton rather than the activity;
     * whether syncAll works off the UI thread depends on the manager.
     */
    private void syncInfoInBackground() {
        DataSyncManager.getInstance(getApplicationContext()).syncAll();
    }
}
