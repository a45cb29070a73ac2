package uk.co.zenvevio.dpsmobile.helper;

import java.util.UUID;

/**
 * Makes the text primary key of a locally stored time or expense record. The key is also sent as
 * the record's sourceID when it is uploaded.
 */
public class UniqueIdUtil {

    /**
     * The fee earner's code followed by a random UUID, e.g. "JSMITH-0f8fad5b-d9cb-469f-...".
     */
    public static String getUniqueRecordId(String feeEarner) {
        return feeEarner + "-" + UUID.randomUUID().toString();
    }
}
