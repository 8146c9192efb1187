/*
 * A base class that brings a test to the device detail the way a user gets there, and supplies
 * helpers for driving the detail. signInAndLoad(...) hooks a listener onto the app's Volley queue,
 * and the listener keeps pending equal to the requests queued but not yet finished. settle() waits
 * for that set to empty, and both tap(...) and readBack(...) settle before they act. view, string
 * and tab read from the detail built by open(...), so open must run first. drag(...) turns slider
 * values into touch positions, and texts(...) recovers what a view draws.
 */
package cn.selmelix.selmelix.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmelix.selmelix.AppTest;
import cn.selmelix.selmelix.Models.DeviceModelForListExt;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.NetworkManager;
import cn.selmelix.selmelix.Views.HMRangeSeekBar.RangeSeekBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way a user reaches the device detail: WeChat sign-in on the main screen (ShareSDK stand-in),
 * the list loaded, a tap on the device's row, and the detail built from the intent MainActivity
 * starts. Rows (row 0 is the header): 1 ACCF23A1B201 (type 0101, no screen, sleep code 482915),
 * 2 ACCF23A1B202 (type 1504, screen); alice owns both, bob has 1 in full and 2 read-only.
 */
public abstract class DetailFlow extends AppTest {
    /**
     * Row numbers in the list, where row 0 is the header.
     */
    static final int NO_SCREEN = 1;
    static final int SCREEN = 2;

    protected MainActivity main;
    protected ListView list;
    protected Intent detailIntent;
    protected DeviceDetailActivity detail;

    /** Requests the app has queued whose replies have not been delivered yet. */
    private final Set<Request<?>> pending = Collections.synchronizedSet(new HashSet<Request<?>>());
    /**
     * Queued adds a request and finished removes it. The set is synchronized because these events
     * need not arrive on the main thread.
     */
    private final RequestQueue.RequestEventListener tracker = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            pending.add(request);
        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
            pending.remove(request);
        }
    };

    @After
    public void stopTracking() {
        // The queue belongs to a singleton kept across tests, so the listener must be removed, or
        // it would go on filling a set from an earlier test.
        NetworkManager.getInstance().getRequestQueue().removeRequestEventListener(tracker);
    }

    /** Waits until every reply the app asked for has been delivered. */
    protected void settle() throws Exception {
        waitUntil(pending::isEmpty);
    }

    /**
     * Signs in and waits for the list rows' details and, for alice, whose station is saved on the
     * server, the outdoor AQI in the header (bob's stays "--": no location permission here).
     */
    protected void signInAndLoad(String openId) throws Exception {
        // Registered before sign-in so that the list's first requests are already counted.
        NetworkManager.getInstance().getRequestQueue().addRequestEventListener(tracker);
        main = signIn(openId);
        list = list(main);
        // A count above 2 means the header and both device rows exist. Only alice's header must
        // also show a real AQI.
        waitUntil(() -> list.getCount() > 2 && loaded(1) && loaded(2) && (openId.equals(BOB) || !text(main, R.id.tvAQIValue).equals("--")));
    }

    protected boolean loaded(int row) {
        // A row counts as loaded once its general device info is set.
        return ((DeviceModelForListExt) list.getItemAtPosition(row)).gizDeviceInfoGeneral != null;
    }

    /** Taps the row on the main screen and returns the intent it starts. */
    protected Intent tap(int row) throws Exception {
        // Waits for outstanding replies so that the row's data is complete before the tap.
        settle();
        tapItem(list, row);
        // Also kept in detailIntent, so a test can build the detail again from the same intent.
        return detailIntent = started(DeviceDetailActivity.class).intent;
    }

    protected DeviceDetailActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist on return.
        return detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
    }

    protected DeviceDetailActivity open(String openId, int row) throws Exception {
        signInAndLoad(openId);
        return open(tap(row));
    }

    protected <T extends View> T view(int id) {
        return detail.findViewById(id);
    }

    protected void tab(int position) {
        TabLayout tabs = view(R.id.toolbar_tab);
        tabs.getTabAt(position).select();
        layout();
    }

    /** Runs the main looper's next frames, so views just shown are laid out. */
    protected static void layout() {
        // Advances the main looper by 100 ms, running layout passes and any work posted within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The command's reply, the app's 4 s wait, then what the read-back shows. */
    protected void readBack(Callable<Boolean> shown) throws Exception {
        settle();
        // After a reply the app waits 4 s before reading the state back, so the clock is moved
        // that far before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(shown);
    }

    /** The label inside a LoadingButton. */
    protected static TextView label(View loadingButton) {
        return loadingButton.findViewById(R.id.button);
    }

    protected String string(int id) {
        return detail.getString(id);
    }

    protected static AlertDialog latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted, such as the dialog's dismissal and any command it
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a view draws: its canvas history (legacy graphics records every draw call). */
    protected static ShadowCanvas drawn(View v) {
        // The bitmap takes the view's laid-out size, so the view must already be laid out: a width
        // or height of 0 makes createBitmap fail.
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return shadowOf(canvas);
    }

    protected static List<String> texts(View v) {
        ShadowCanvas canvas = drawn(v);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** Drags a slider thumb from one value to another with touch events, as a finger does. */
    protected static void drag(RangeSeekBar bar, float min, float max, float from, float to) {
        layout();
        // The track starts and ends 18 dp inside the padding on each side.
        float inset = 18 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + inset;
        float width = bar.getWidth() - bar.getPaddingRight() - inset - left;
        float y = bar.getHeight() / 2f;
        // Maps a value linearly onto the track and adds 0.1 px. For drag(screen, 0, 10, 3, 5), x0
        // is left plus 30% of the width and x1 is left plus 50%.
        float x0 = left + (from - min) / (max - min) * width + 0.1f;
        float x1 = left + (to - min) / (max - min) * width + 0.1f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // A move to the midpoint first, then to the target, so the bar sees the finger travel
        // before the up event.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's state as the server holds it. */
    protected JsonObject attr(String pId) throws Exception {
        String reply = get(INFO + "GetSingleDevice?openId=" + ALICE + "&physicalDeviceId=" + pId);
        // The reply is a JSON string that contains another JSON document, so it is parsed twice.
        // The query always uses ALICE, who owns both devices.
        return JsonParser.parseString(JsonParser.parseString(reply).getAsString()).getAsJsonObject().getAsJsonObject("attr");
    }
}
