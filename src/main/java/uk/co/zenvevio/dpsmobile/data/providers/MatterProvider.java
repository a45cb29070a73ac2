package uk.co.zenvevio.dpsmobile.data.providers;

import uk.co.zenvevio.dpsmobile.data.tables.MatterContract;

/**
 * Saved matters at MatterContract.CONTENT_URI, in their saved order. A query may name its filter
 * by the keyword MATTER_REF (matter reference).
 */
public class MatterProvider extends TableProvider {

    public MatterProvider() {
        super(MatterContract.Authority, MatterContract.TABLE, MatterContract.DEFAULT_SORT);
        keyword("MATTER_REF", MatterContract.Column.MATTER_REF + " = ?");
    }
}
