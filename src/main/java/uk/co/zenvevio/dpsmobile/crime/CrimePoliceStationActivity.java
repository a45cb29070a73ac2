/*
 * An Android screen that runs the base activity's onCreate and then shows the police station
 * layout, with no further logic.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.os.Bundle;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

public class CrimePoliceStationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crime_police_station);
    }
}
