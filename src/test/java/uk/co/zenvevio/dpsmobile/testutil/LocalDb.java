package uk.co.zenvevio.dpsmobile.testutil;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import uk.co.zenvevio.dpsmobile.data.DbHelper;

/** Reads back what the app stored in its local database. */
public final class LocalDb {

    private LocalDb() {
    }

    /** Rows of a local query with bound values, each row's columns as strings. */
    public static List<String[]> rows(String sql, String... args) {
        List<String[]> out = new ArrayList<>();
        try (Cursor c = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                out.add(row);
            }
        }
        return out;
    }
}
