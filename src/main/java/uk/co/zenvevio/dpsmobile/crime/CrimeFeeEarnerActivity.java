/*
 * Shows the fee earner picker layout, which CrimeAddTypeSelectionFragment starts for a result
 * before reading the USER_ID extra from the returned intent.
 */
package uk.co.zenvevio.dpsmobile.crime;

import android.os.Bundle;

import uk.co.zenvevio.dpsmobile.BaseActivity;
import uk.co.zenvevio.dpsmobile.R;

public class CrimeFeeEarnerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crime_fee_earner);
    }

}
