package cn.selmelix.selmelix.Activities.BindDevice;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.AppTest;
import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.Models.DeviceModelForList;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.SPDao;

import com.android.volley.VolleyError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the binding and scanning tests: the user's taps, the phone's Wi-Fi, the server's replies. */
abstract class BindFlow extends AppTest {
    static final String ALICE = "oWx_alice_0001", BOB = "oWx_bob_0002";

    /** The main screen of a user signed in earlier (the account saved as MainActivity saves it), its list loaded. */
    static MainActivity main(String openId) throws Exception {
        SPDao dao = new SPDao(RuntimeEnvironment.getApplication());
        dao.saveData("EXSIT_ACCOUNT_INFO", true);
        dao.saveData("ACCOUNT_INFO_OPENID", openId);
        return loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static MainActivity loaded(MainActivity main) throws Exception {
        waitUntil(() -> devices(main) != null);
        return main;
    }

    /** PhysicalDeviceIds of the main screen's list, null before its first answer. */
    static List<String> devices(MainActivity main) {
        ListAdapter rows = ((ListView) main.findViewById(R.id.device_list)).getAdapter();
        if (rows == null) return null;
        List<String> ids = new ArrayList<>();
        for (int i = 1; i < rows.getCount(); i++) ids.add(((DeviceModelForList) rows.getItem(i)).PhysicalDeviceId);
        return ids;
    }

    private WifiInfo wifi;

    /** The phone is on the Wi-Fi network ssid (each screen's own WifiManager reports it). */
    void onWifi(String ssid) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
    }

    static void modules(String macs) {
        System.setProperty("gizwits.modules", macs);
    }

    /** Clicks the view showing the text of resource text (buttons, the top bar's right text). */
    static <A extends Activity> A click(A activity, int text) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(activity.getString(text), view);
        view.performClick();
        return activity;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen the activity has started, built as Android would; waits for the replies that start it. */
    <A extends Activity> A next(Activity activity, Class<A> type) throws Exception {
        Intent intent;
        do { // passes over the system's permission prompts
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<A> screen = Robolectric.buildActivity(type, intent);
        if (wifi != null) shadowOf(screen.get().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        return screen.setup().get();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs one of the app's server calls (state set up beforehand, as an earlier session of the app left it). */
    static ServiceResponse call(Consumer<DeviceDataService> request) throws Exception {
        ServiceResponse[] answer = new ServiceResponse[1];
        DeviceDataService service = new DeviceDataService();
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse response) {
                answer[0] = response;
            }

            @Override
            public void errorResponse(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        request.accept(service);
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }
}
