/*
 * Cash-received bar chart; it only supplies its web API path to the inherited request logic.
 */
package uk.co.zenvevio.dpsmobile.kpigraphs;

import uk.co.zenvevio.dpsmobile.network.WebAPIConstants;

public class CashReceivedGraphFragment extends BaseBarGraphFragment {

    @Override
    protected String getUrlSuffix() {
        return WebAPIConstants.GET_CASH_RECEIVED_URL;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
