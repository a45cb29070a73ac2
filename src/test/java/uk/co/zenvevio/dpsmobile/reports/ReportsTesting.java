package uk.co.zenvevio.dpsmobile.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.zenvevio.dpsmobile.testutil.Host.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.zenvevio.dpsmobile.R;
import uk.co.zenvevio.dpsmobile.v2.matters.MatterListActivity;

/** What the reports tests share: the server's own answer, waiting for replies, popups and taps. */
final class ReportsTesting {

    private ReportsTesting() {
    }

    /** The screen the matter list's drawer starts when its items with these ids are tapped in turn. */
    static Intent fromDrawer(Class<? extends Activity> screen, int... items) {
        Activity home = Robolectric.buildActivity(MatterListActivity.class).setup().get();
        for (int item : items) {
            home.findViewById(item).performClick();
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The data array the replacement server answers for a web API path and query. */
    static JSONArray serverData(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("https://localhost/api/" + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }

    /** Taps the row of the latest popup window whose text is the label, once the rows are there. */
    static void pickInPopup(String label) throws InterruptedException {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup shown", popup);
        ListView list = popup.getContentView().findViewById(R.id.listView);
        int[] found = {-1};
        waitFor("the popup row " + label, () -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (label.equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(list.getAdapter().getView(found[0], null, list), found[0], found[0]);
    }

    /** Gives a view a size when the test host has not laid it out. */
    static void layout(View view) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 800, 1200);
        }
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
