/*
 * Serves the crime fee-earner table through TableProvider under its own authority. CONTENT_URI is
 * built from that authority and the table name, and rows come back in the contract's default sort.
 */
package uk.co.zenvevio.dpsmobile.data.providers;

import android.net.Uri;

import uk.co.zenvevio.dpsmobile.data.contracts.CrimeFeeEarnerContract;

/**
 * Crime fee earners and their rates.
 */
public class CrimeFeeEarnerProvider extends TableProvider {

    public static final String AUTHORITY = "uk.co.zenvevio.dpsmobile.CrimeFeeEarnerProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CrimeFeeEarnerContract.TABLE);

    public CrimeFeeEarnerProvider() {
        super(AUTHORITY, CrimeFeeEarnerContract.TABLE, CrimeFeeEarnerContract.DEFAULT_SORT);
    }
}
