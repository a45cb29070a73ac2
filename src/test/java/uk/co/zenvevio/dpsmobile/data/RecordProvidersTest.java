/*
 * Exercises the time record, expense record and matter content providers through the resolver,
 * inserting rows with the keys the app writes and reading them back with the selections the app
 * uses. Each test works on the fresh database that the base class arranges. The matter test also
 * reaches the static MatterManager, which is reset after every test.
 */
package uk.co.zenvevio.dpsmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.zenvevio.dpsmobile.data.manager.MatterManager;
import uk.co.zenvevio.dpsmobile.data.models.Matter;
import uk.co.zenvevio.dpsmobile.data.tables.ExpenseRecordContract;
import uk.co.zenvevio.dpsmobile.data.tables.MatterContract;
import uk.co.zenvevio.dpsmobile.data.tables.TimeRecordContract;

/**
 * Time records, expense records and matters through their providers, queried with the same
 * selections the record screens, the upload service and the matter list use.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordProvidersTest extends ProviderTestBase {

    @After
    public void dropMatterManager() throws Exception {
        // JUnit runs this subclass @After before the base class's, so the manager is cleared
        // before the database helper is closed and dropped; otherwise the next test would get a
        // manager still holding this test's context.
        resetSingleton(MatterManager.class, "instance");
    }

    @Test
    public void pendingTimeRecordsAreTheOnesTheUploadSends() {
        // Keys as TimeRecordDataManager writes them; TimeRecord.save also tags the owner.
        resolver.insert(TimeRecordContract.CONTENT_URI, values("_id", "t1", "matter_ref", "M1", "created_date", 100L, "pending", 1, "duration", 30));
        resolver.insert(TimeRecordContract.CONTENT_URI, values("_id", "t2", "matter_ref", "M1", "created_date", 200L, "pending", 0, "duration", 6));
        resolver.insert(TimeRecordContract.CONTENT_URI, values("_id", "t3", "matter_ref", "M2", "created_date", 300L, "pending", 1,
                "userId", "someone-else", "userEnvironment", "Live"));

        // SyncRecordsService.syncTimeRecords, NotificationManager, SettingsListViewActivity.logout
        assertEquals(Arrays.asList("t3", "t1"), column(resolver.query(TimeRecordContract.CONTENT_URI, null, "PENDING", new String[]{"1"}, null, null), "_id"));
        // SyncRecordsService.syncSpecificTimeRecords
        Cursor one = resolver.query(TimeRecordContract.CONTENT_URI, null, "RECORD_ID", new String[]{"t2"}, null, null);
        // The PENDING selection with argument 1 returned t3 before t1 although no sort order was
        // given, and it left out t2 (pending 0). RECORD_ID with t2 picks a single row by its id.
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals(6, one.getInt(one.getColumnIndex("duration")));
        one.close();
        // TimeRecordDataManager.getAllJobs and getAllJobsOfMatter
        assertEquals(Arrays.asList("t2", "t1"), column(resolver.query(TimeRecordContract.CONTENT_URI, null,
                "userId IS NULL OR (userId=? AND userEnvironment=?)", new String[]{"me", "Live"}, "created_date DESC"), "_id"));
        // In the owner query above, t1 and t2 carry no userId and match the IS NULL branch, while
        // t3 belongs to someone-else, so only t2 (200) then t1 (100) come back, newest first. The
        // matter query ignores the owner and finds t3 alone.
        assertEquals(Arrays.asList("t3"), column(resolver.query(TimeRecordContract.CONTENT_URI, null, "matter_ref=?", new String[]{"M2"}, "created_date DESC"), "_id"));

        // TimeRecordDataManager.updateJob, then TimeRecordListAdapter.removeJob
        resolver.update(TimeRecordContract.CONTENT_URI, values("pending", 0), "_id=?", new String[]{"t1"});
        resolver.delete(TimeRecordContract.CONTENT_URI, "_id=?", new String[]{"t3"});
        // t1 was set to pending 0, t3 was deleted and t2 was already 0, so the pending selection
        // now returns nothing.
        assertEquals(Collections.emptyList(), column(resolver.query(TimeRecordContract.CONTENT_URI, null, "PENDING", new String[]{"1"}, null, null), "_id"));
    }

    @Test
    public void pendingExpenseRecordsAreTheOnesTheUploadSends() {
        // Keys as ExpenseRecordDataManager writes them.
        resolver.insert(ExpenseRecordContract.CONTENT_URI, values("_id", "e1", "matter_ref", "M1", "created_date", 100L, "pending", 1, "amount", 12.5, "vat_enabled", 1));
        resolver.insert(ExpenseRecordContract.CONTENT_URI, values("_id", "e2", "matter_ref", "M1", "created_date", 200L, "pending", 0, "amount", 3.0, "vat_enabled", 0));

        assertEquals(Arrays.asList("e1"), column(resolver.query(ExpenseRecordContract.CONTENT_URI, null, "PENDING", new String[]{"1"}, null, null), "_id"));
        Cursor one = resolver.query(ExpenseRecordContract.CONTENT_URI, null, "RECORD_ID", new String[]{"e2"}, null, null);
        one.moveToFirst();
        // Delta 0 demands an exact match, which holds because 3.0 is written and read back as the
        // same double.
        assertEquals(3.0, one.getDouble(one.getColumnIndex("amount")), 0);
        one.close();

        resolver.update(ExpenseRecordContract.CONTENT_URI, values("pending", 1), "_id=?", new String[]{"e2"});
        resolver.delete(ExpenseRecordContract.CONTENT_URI, "_id=?", new String[]{"e1"});
        // Flipping e2 to pending 1 and deleting e1 swaps which record is pending, so the same
        // selection now returns only e2.
        assertEquals(Arrays.asList("e2"), column(resolver.query(ExpenseRecordContract.CONTENT_URI, null, "PENDING", new String[]{"1"}, null, null), "_id"));
    }

    @Test
    public void savedMattersListInSavedOrderAndAreFoundByReference() {
        Matter crime = new Matter("ZZ/001", null, "Burglary", "7", "C", null, "JS", true, 0, 0);
        crime.setAppId(2);
        crime.setClientName("Smith & O'Neil");
        Matter family = new Matter("AA/002", null, "Divorce", "3", "F", null, "JS", false, 0, 0);
        // The one-element array lets the success lambda record the call. run() executes on the
        // test thread and the flag is checked straight after, so the test relies on the callback
        // having fired before run() returns. The failure callback rethrows as an AssertionError.
        final boolean[] saved = {false};
        new MatterSearchSaveMattersOperation(new ArrayList<>(Arrays.asList(crime, family)), context, true,
                () -> saved[0] = true, e -> { throw new AssertionError(e); }).run();
        assertEquals(true, saved[0]);

        // MatterSearchActivityFragment.loadMattersFromDB: no selection, no sort order
        assertEquals(Arrays.asList("ZZ/001", "AA/002"), column(resolver.query(MatterContract.CONTENT_URI, null, null, null, null), "_id"));

        // Rows came back as ZZ/001 then AA/002, the order they were saved in rather than the order
        // of their references. Reading crime back checks that its details, a client name holding
        // an ampersand and an apostrophe, and app id 2 all survive.
        Matter found = MatterManager.getInstance(context).getMatter("ZZ/001");
        assertEquals("Burglary", found.getMatterDetails());
        assertEquals("Smith & O'Neil", found.getClientName());
        assertEquals(2, found.getAppId());
        // An unknown reference yields null.
        assertNull(MatterManager.getInstance(context).getMatter("ZZ/999"));
    }
}
