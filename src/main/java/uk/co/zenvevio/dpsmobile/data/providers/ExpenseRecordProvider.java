package uk.co.zenvevio.dpsmobile.data.providers;

import uk.co.zenvevio.dpsmobile.data.tables.ExpenseRecordContract;

/**
 * Expense records at ExpenseRecordContract.CONTENT_URI. Queries may name their filter by keyword:
 * PENDING (pending flag) or RECORD_ID (record id).
 */
public class ExpenseRecordProvider extends TableProvider {

    public ExpenseRecordProvider() {
        super(ExpenseRecordContract.Authority, ExpenseRecordContract.TABLE, ExpenseRecordContract.DEFAULT_SORT);
        keyword("PENDING", ExpenseRecordContract.Column.PENDING + " = ?");
        keyword("RECORD_ID", ExpenseRecordContract.Column.RECORD_ID + " = ?");
    }
}
