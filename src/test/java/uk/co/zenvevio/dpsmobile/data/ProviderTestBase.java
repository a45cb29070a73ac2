package uk.co.zenvevio.dpsmobile.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The providers are registered from the manifest when Robolectric starts the application. DbHelper
 * keeps one helper per process, so it is dropped after each test: the next test opens its own
 * fresh database.
 */
public abstract class ProviderTestBase {

    protected Context context;
    protected ContentResolver resolver;

    @Before
    public void openResolver() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @After
    public void dropDbHelper() throws Exception {
        DbHelper.getInstance(context).close();
        resetSingleton(DbHelper.class, "sInstance");
    }

    /** Managers keep the first test's context in a static field; the next test starts without. */
    protected static void resetSingleton(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static ContentValues values(Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            String key = (String) keysAndValues[i];
            if (value instanceof Integer) values.put(key, (Integer) value);
            else if (value instanceof Long) values.put(key, (Long) value);
            else if (value instanceof Double) values.put(key, (Double) value);
            else values.put(key, (String) value);
        }
        return values;
    }

    /** The values of one column, row by row, closing the cursor. */
    protected static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        int index = cursor.getColumnIndex(name);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(index));
        }
        cursor.close();
        return values;
    }
}
