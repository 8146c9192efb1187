package cn.selmelix.selmelix.Activities;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmelix.selmelix.AppTest;
import cn.selmelix.selmelix.R;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the main screen's tests: the user's taps, the rows, and the server's state. */
@Config(qualifiers = "h720dp") // room for every device row
abstract class MainScreen extends AppTest {
    static final String ALICE = "oWx_alice_0001";
    static final String BOB = "oWx_bob_0002";
    static final String API = "AbleCloudService/AppService/api/CustomerInfoApi/";

    /** A signed-out main screen on which the user signs in with WeChat account openId. */
    static MainActivity signIn(String openId) {
        System.setProperty("sharesdk.wechat.account", openId + ",u" + openId + ",Nick,");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, "微信登录");
        return main;
    }

    /** Taps the one shown view with this text. */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    /** Taps the adapter view's shown cell with this text. */
    static void tapItem(AdapterView<?> view, String text) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View cell = view.getChildAt(i);
            TextView label = cell instanceof TextView ? (TextView) cell : (TextView) cell.findViewById(R.id.tvDeviceName);
            if (label != null && label.getText().toString().equals(text)) {
                int position = view.getFirstVisiblePosition() + i;
                view.performItemClick(cell, position, view.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    static ListView list(Activity main) {
        return main.findViewById(R.id.device_list);
    }

    /** The list once it shows this many device rows under the header. */
    static ListView waitForRows(Activity main, int count) throws Exception {
        waitUntil(() -> list(main).getCount() == count + 1 && list(main).getChildCount() == count + 1);
        return list(main);
    }

    /** The shown row of device i (the header is row 0). */
    static View row(Activity main, int i) {
        return list(main).getChildAt(i + 1);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The next screen the activity starts (permission requests passed over). */
    static IntentForResult nextStarted(Activity activity) throws Exception {
        IntentForResult[] next = {null};
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent() != null);
        return next[0];
    }

    /** A GET on the replacement server, as another client of the backend sends it. */
    String server(String pathAndQuery) throws Exception {
        try (Scanner in = new Scanner(new URL(server.baseUrl() + pathAndQuery).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
