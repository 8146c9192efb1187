/*
 * Base class for the app's Robolectric tests. Before each test it starts a ReplacementServer on a
 * free port and publishes its URLs through the selmelix.baseUrl and selmelix.geoUrl system
 * properties. After each test it stops the server and clears the other properties tests set. The
 * shared steps drive the UI and Volley only through the main looper: actions such as click, signIn
 * or tapItem post work, and waitUntil idles the looper until a condition holds. Screens the app
 * starts are read from the application's shadow one by one, so started and next must be called in
 * the order the app starts them.
 */
package cn.selmelix.selmelix;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.Utils.BaseUtils.SPDao;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.NetworkManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh replacement server on 127.0.0.1 for each test, the app's URL
 * settings pointed at it, and the stand-ins' settings cleared; and the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** seed.json's users: alice owns ACCF23A1B201-204, bob has 201 in full and 202 read-only; carol is unknown. */
    public static final String ALICE = "oWx_alice_0001", BOB = "oWx_bob_0002", CAROL = "oWx_carol_0003";
    /** The backend's paths of accounts, devices and shares, and of commands to the devices. */
    public static final String INFO = "AbleCloudService/AppService/api/CustomerInfoApi/",
            CONTROL = "AbleCloudService/Able/api/SendToDevice/";

    /**
     * Replaced in every startServer, and the get helper reads its base URL, so it is only usable
     * between startServer and stopServer.
     */
    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Android grants the manifest's normal permissions at install time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        server = new ReplacementServer();
        server.start(0);
        // The URLs are read back from the server after start, so the properties point at this
        // test's own instance and port.
        System.setProperty("selmelix.baseUrl", server.baseUrl());
        System.setProperty("selmelix.geoUrl", server.geoUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the account a sign-in set and the other keys tests may set, so no value carries
        // into the next test. The URL properties are overwritten by the next startServer instead.
        for (String key : new String[]{"sharesdk.wechat.account", "gizwits.modules", "scanner.camera.image"}) {
            System.clearProperty(key);
        }
    }

    /** Runs the main looper (Volley delivers its replies there) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 1000 rounds with a 10 ms sleep give the 10 s the failure message states. Each round
        // idles the main looper first, so Volley deliveries run before the condition is checked.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached in 10 s");
    }

    /** Runs the steps with the app's requests held back, so that the server answers only after them. */
    public static <T> T answersAfter(Callable<T> steps) throws Exception {
        RequestQueue queue = NetworkManager.getInstance().getRequestQueue();
        // While stopped, the queue holds requests instead of sending them. The finally restarts it
        // even when steps throw, so later requests in the test are not stuck.
        queue.stop();
        try {
            return steps.call();
        } finally {
            queue.start();
        }
    }

    /** A GET on the replacement server, as another client of the backend sends it. */
    protected String get(String pathAndQuery) throws Exception {
        try (Scanner in = new Scanner(new URL(server.baseUrl() + pathAndQuery).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Runs one call on a new DeviceDataService and returns what its listener got: a ServiceResponse or a VolleyError. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<DeviceDataService> request) throws Exception {
        // A one-element array lets the anonymous listener store the reply, since captured locals
        // must be effectively final.
        final Object[] got = new Object[1];
        DeviceDataService service = new DeviceDataService();
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse response) {
                got[0] = response;
            }

            @Override
            public void errorResponse(VolleyError error) {
                got[0] = error;
            }
        });
        request.accept(service);
        // Either callback ends the wait. A callback that receives null keeps it waiting until the
        // 10 s failure.
        waitUntil(() -> got[0] != null);
        // The cast is unchecked, so naming the wrong response type fails with ClassCastException
        // where the caller assigns the result.
        return (T) got[0];
    }

    /** A signed-out main screen on which the user signs in with WeChat account openId (the ShareSDK stand-in). */
    public static MainActivity signIn(String openId) {
        // The value is built as openId, then "u" plus openId, then "Nick", then an empty last
        // field. For example, ALICE gives "oWx_alice_0001,uoWx_alice_0001,Nick,".
        System.setProperty("sharesdk.wechat.account", openId + ",u" + openId + ",Nick,");
        return click(Robolectric.buildActivity(MainActivity.class).setup().get(), R.string.main_wechat_login);
    }

    /** The main screen of a user who signed in earlier: the account saved as MainActivity saves it. */
    public static MainActivity signedInEarlier(String openId) {
        SPDao dao = new SPDao(RuntimeEnvironment.getApplication());
        dao.saveData("EXSIT_ACCOUNT_INFO", true);
        dao.saveData("ACCOUNT_INFO_OPENID", openId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The main screen's device list (row 0 is its header). */
    public static ListView list(Activity main) {
        return main.findViewById(R.id.device_list);
    }

    /** The shown row of device i (the header is row 0). */
    public static View row(Activity main, int i) {
        // Child i + 1 skips the header at child 0. Children are only the laid-out rows, so a row
        // outside the shown area yields null.
        return list(main).getChildAt(i + 1);
    }

    /** Clicks the one shown view with exactly this text (buttons, a top bar's texts). */
    public static <A extends Activity> A click(A activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches by containment and ignores case, so only views whose text is
        // exactly equal are kept.
        found.removeIf(view -> !text.equals(text(view)));
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        return activity;
    }

    /** Clicks the one shown view with the text of this string resource. */
    public static <A extends Activity> A click(A activity, int text) {
        return click(activity, activity.getString(text));
    }

    /** Taps the shown cell at this position of a list or grid. */
    public static void tapItem(AdapterView<?> view, int position) {
        // The adapter position is turned into a child index. A position outside the shown range
        // gives null and fails the assertion.
        View cell = view.getChildAt(position - view.getFirstVisiblePosition());
        assertNotNull("no cell " + position, cell);
        view.performItemClick(cell, position, view.getItemIdAtPosition(position));
    }

    /**
     * The next screen the app starts, which must be of this class (started activities are recorded
     * app-wide; the system's permission requests are passed over).
     */
    public static IntentForResult started(Class<? extends Activity> type) throws Exception {
        IntentForResult[] next = {null};
        // Each recorded start is consumed as it is checked, so starts without a component, such as
        // permission requests, are dropped for good.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent() != null);
        // Only the first start that has a component is checked, so a screen of another class fails
        // here instead of being skipped.
        assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        return next[0];
    }

    /** The next screen the app starts, built from its intent and set up as Android would. */
    public <A extends Activity> A next(Class<A> type) throws Exception {
        ActivityController<A> screen = Robolectric.buildActivity(type, started(type).intent);
        // setup() runs create, start and resume, so beforeCreate sees the instance before any of
        // them.
        beforeCreate(screen.get());
        return screen.setup().get();
    }

    /** Gives a screen that next builds the phone's state before it is created; nothing to give here. */
    protected void beforeCreate(Activity screen) {
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    public static void returnTo(Activity starter, Activity finished) {
        // The finished screen's own intent lets the starter's shadow find the request code it was
        // started with.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    public static String text(View textView) {
        // Throws ClassCastException for a view that is not a TextView, and NullPointerException
        // when an overload below finds no view with that id.
        return ((TextView) textView).getText().toString();
    }

    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String toast() {
        // Null until a toast has been shown, which is why tests wait for a non-null value.
        return ShadowToast.getTextOfLatestToast();
    }
}
