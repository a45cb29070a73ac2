package uk.co.zenvevio.dpsmobile.data.providers;

import uk.co.zenvevio.dpsmobile.data.tables.TimeRecordContract;

/**
 * Time records at TimeRecordContract.CONTENT_URI. Queries may name their filter by keyword:
 * PENDING (pending flag) or RECORD_ID (record id).
 */
public class TimeRecordProvider extends TableProvider {

    public TimeRecordProvider() {
        super(TimeRecordContract.Authority, TimeRecordContract.TABLE, TimeRecordContract.DEFAULT_SORT,
                TimeRecordContract.CONTENT_TYPE_DIR);
        keyword("PENDING", TimeRecordContract.Column.PENDING + " = ?");
        keyword("RECORD_ID", TimeRecordContract.Column.RECORD_ID + " = ?");
    }
}
