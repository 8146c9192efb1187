/*
 * Test steps shared by the binding and scanning tests, built on AppTest's screen and waiting
 * helpers. A test calls onWifi and modules to set the phone's network and the modules found, then
 * nearby or main to walk to a loaded screen, and reads the screens back through devices and
 * listed. The Wi-Fi info is kept in a field and put on each new screen's WifiManager in
 * beforeCreate, so onWifi must be called before the screens it should reach are created.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.AppTest;
import cn.selmelix.selmelix.Models.DeviceModelForList;
import cn.selmelix.selmelix.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the binding and scanning tests: the phone's Wi-Fi and modules, the lists, the way to the nearby list. */
abstract class BindFlow extends AppTest {

    /** The main screen of a user signed in earlier, its list loaded. */
    static MainActivity main(String openId) throws Exception {
        // Waits for the main screen's list to load, so devices never returns null on its result.
        return loaded(signedInEarlier(openId));
    }

    static MainActivity loaded(MainActivity main) throws Exception {
        // The adapter is read as the signal that the first answer arrived; before it is set
        // devices returns null.
        waitUntil(() -> devices(main) != null);
        return main;
    }

    /** PhysicalDeviceIds of the main screen's list, null before its first answer. */
    static List<String> devices(MainActivity main) {
        ListAdapter rows = list(main).getAdapter();
        if (rows == null) return null;
        List<String> ids = new ArrayList<>();
        // Row 0 is skipped; only the later rows are read as DeviceModelForList, so an empty device
        // list gives an empty list rather than null.
        for (int i = 1; i < rows.getCount(); i++) ids.add(((DeviceModelForList) rows.getItem(i)).PhysicalDeviceId);
        return ids;
    }

    private WifiInfo wifi;

    /** The phone is on the Wi-Fi network ssid, null for one whose name it can't read (each screen's own WifiManager reports it). */
    void onWifi(String ssid) {
        // The active network is set on the application's ConnectivityManager, so every screen's
        // CommonUtility.isWifi sees it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        wifi = ShadowWifiInfo.newInstance();
        // With a null ssid the WifiInfo is still set, just with no name given.
        if (ssid != null) shadowOf(wifi).setSSID(ssid);
    }

    @Override
    protected void beforeCreate(Activity screen) {
        // Runs before each screen is created, so the screen reads this Wi-Fi info from its first
        // lifecycle call.
        if (wifi != null) shadowOf(screen.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    static void modules(String macs) {
        // The MACs are passed as one comma-separated string in a system property, so the setting
        // holds for everything later in the same run until set again.
        System.setProperty("gizwits.modules", macs);
    }

    /** Main screen -> add device -> bind guide -> skip -> the nearby list, once its round of checks is over. */
    NearDeviceListActivity nearby(String openId, String modules) throws Exception {
        // The modules are set before any screen opens, so the first round of checks already sees
        // them.
        modules(modules);
        click(main(openId), R.string.main_add_device);
        click(next(BindGuideActivity.class), R.string.bind_guide_skip);
        NearDeviceListActivity near = next(NearDeviceListActivity.class);
        // Waits until the nearby list's adapter is set, which listed reads as the end of the first
        // round.
        waitUntil(() -> listed(near) != null);
        return near;
    }

    /** The nearby list's module MACs, null before its round of checks is over. */
    static List<String> listed(NearDeviceListActivity near) {
        ListAdapter rows = ((ListView) near.findViewById(R.id.lvDevice)).getAdapter();
        if (rows == null) return null;
        List<String> macs = new ArrayList<>();
        // Rows are read in adapter order, so a test comparing against a list also checks their
        // order.
        for (int i = 0; i < rows.getCount(); i++) macs.add((String) rows.getItem(i));
        return macs;
    }

    static void tap(NearDeviceListActivity near, int row) {
        // row counts from 0, the same as the list returned by listed.
        tapItem(near.findViewById(R.id.lvDevice), row);
    }
}
