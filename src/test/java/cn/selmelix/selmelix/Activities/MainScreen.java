/*
 * Helpers for the main-screen tests that find list cells by their shown text and wait until the
 * device list has laid out its rows.
 */
package cn.selmelix.selmelix.Activities;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmelix.selmelix.AppTest;
import cn.selmelix.selmelix.R;

import org.robolectric.annotation.Config;

/** Steps of the main screen's tests: its cells by their text and its rows. */
@Config(qualifiers = "h720dp") // room for every device row
abstract class MainScreen extends AppTest {

    /** Taps the adapter view's shown cell with this text. */
    static void tapItem(AdapterView<?> view, String text) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View cell = view.getChildAt(i);
            // A cell is either itself a TextView or a row holding tvDeviceName, and cells with
            // neither are skipped.
            TextView label = cell instanceof TextView ? (TextView) cell : (TextView) cell.findViewById(R.id.tvDeviceName);
            if (label != null && label.getText().toString().equals(text)) {
                tapItem(view, view.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** The list once it shows this many device rows under the header. */
    static ListView waitForRows(Activity main, int count) throws Exception {
        // Both counts include the header, so a count of 3 waits for 4. The child count check also
        // requires the rows to be laid out, not just present in the adapter.
        waitUntil(() -> list(main).getCount() == count + 1 && list(main).getChildCount() == count + 1);
        return list(main);
    }
}
