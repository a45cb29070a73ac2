/*
 * Shows two tabs over a ViewPager, time records first and expense records second, with a toolbar
 * whose navigation button closes the screen.
 */
package uk.co.zenvevio.dpsmobile.v2.pending;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import uk.co.zenvevio.dpsmobile.R;

/**
 * Pending and uploaded records, in two tabs: time records and expense records.
 */
public class PendingRecordsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_records);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_pending_records);
        setSupportActionBar(toolbar);
        // Going back from the toolbar finishes this activity and does not rebuild any earlier
        // screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        ViewPager viewPager = findViewById(R.id.view_pager);
        // Both tabs are resumed together, so each list hears the upload events of its own records.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter only calls getItem when the FragmentManager holds no
                // fragment for that position yet; any position other than 0 gives the expense tab.
                return position == 0 ? new PendingTimeRecordsFragment() : new PendingExpenseRecordsFragment();
            }

            @Override
            public int getCount() {
                // This count must match the two cases in getItem and getPageTitle; a third page
                // would show expense records again.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.record_type_time : R.string.record_type_expense);
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The tabs take their labels from getPageTitle and follow the pager in both directions.
        tabLayout.setupWithViewPager(viewPager);
    }
}
