/*
 * Tests the two Wi-Fi screens. OnlySetWifiActivity is opened by the main screen's Set Wi-Fi, and
 * SetWifiAndNextActivity by the bind guide's next. onWifi(...) sets the network the phone reports,
 * and SPDao stores passwords keyed by SSID. Stored passwords are read back with "nopassword" as
 * the fallback, so a missing save is detectable. A successful connect stores the typed password
 * and shows the success toast. The Wi-Fi-only screen then closes, while the guide's screen opens
 * the nearby list and stays open.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.view.View;
import android.widget.EditText;

import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.SPDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Jobs 13 and 14: Wi-Fi only, and the bind guide's Set Wi-Fi and next / skip. */
public class BindWifiTest extends BindFlow {

    @Test
    public void wifiOnlyShowsSsidPrefillsPasswordOnboardsSavesItAndCloses() throws Exception {
        onWifi("Home-5G");
        modules("ACCF23A1B205");
        MainActivity main = main(ALICE);
        // A password stored earlier for this SSID is what the password field shows when the screen
        // opens.
        new SPDao(main).saveData("Home-5G", "old-secret");

        click(main, R.string.main_set_wifi);
        OnlySetWifiActivity wifi = next(OnlySetWifiActivity.class);
        // The name is shown as the phone reports it.
        assertEquals("Home-5G", text(wifi, R.id.tvWifiName));
        assertEquals("old-secret", text(wifi, R.id.etPasswordValue));
        ((EditText) wifi.findViewById(R.id.etPasswordValue)).setText("new-secret");
        wifi.findViewById(R.id.tvConnect).performClick();

        waitUntil(wifi::isFinishing);
        assertEquals(wifi.getString(R.string.Wifi_Setting_Alert_When_Success), toast());
        assertEquals("new-secret", new SPDao(wifi).get("Home-5G", "nopassword"));
    }

    @Test
    public void wifiNameWithoutQuotesIsShownWhole() throws Exception {
        // The reported name is shown unchanged, angle brackets included, on both Wi-Fi screens.
        onWifi(null); // no readable name: Android reports <unknown ssid>
        MainActivity main = main(ALICE);
        click(main, R.string.main_set_wifi);
        assertEquals("<unknown ssid>", text(next(OnlySetWifiActivity.class), R.id.tvWifiName));
        click(main, R.string.main_add_device);
        click(next(BindGuideActivity.class), R.string.bind_guide_next);
        assertEquals("<unknown ssid>", text(next(SetWifiAndNextActivity.class), R.id.tvWifiName));
    }

    @Test
    public void offWifiWarnsAndHidesThePasswordPanel() throws Exception {
        // There is no onWifi call here, so the name line shows the warning text, and both the
        // password panel and connect are hidden.
        click(main(ALICE), R.string.main_set_wifi);
        OnlySetWifiActivity wifi = next(OnlySetWifiActivity.class);
        assertEquals(wifi.getString(R.string.Wifi_Setting_Alert_Message), text(wifi, R.id.tvWifiName));
        assertEquals(View.INVISIBLE, wifi.findViewById(R.id.rlPanel).getVisibility());
        assertEquals(View.INVISIBLE, wifi.findViewById(R.id.tvConnect).getVisibility());
    }

    @Test
    public void failedOnboardingWarnsAndStays() throws Exception {
        onWifi("Home-5G");
        click(main(ALICE), R.string.main_set_wifi);
        OnlySetWifiActivity wifi = next(OnlySetWifiActivity.class);
        ((EditText) wifi.findViewById(R.id.etPasswordValue)).setText("secret");
        wifi.findViewById(R.id.tvConnect).performClick();

        // This test makes no modules(...) call before connecting, and the result is the failure
        // toast.
        waitUntil(() -> toast() != null);
        assertEquals(wifi.getString(R.string.Wifi_Setting_Alert_When_Failed), toast());
        assertFalse(wifi.isFinishing());
        // The fallback value comes back, so a failed connect stores nothing for the SSID.
        assertEquals("nopassword", new SPDao(wifi).get("Home-5G", "nopassword"));
    }

    @Test
    public void bindGuideSetsWifiThenListsNearbyDevicesOrSkipsStraightThere() throws Exception {
        onWifi("Office");
        modules("ACCF23A1B205");
        click(main(ALICE), R.string.main_add_device);
        BindGuideActivity guide = next(BindGuideActivity.class);

        // Skip goes straight to the nearby list, and the guide is still there to take the next
        // click.
        click(guide, R.string.bind_guide_skip);
        next(NearDeviceListActivity.class);

        click(guide, R.string.bind_guide_next);
        SetWifiAndNextActivity wifi = next(SetWifiAndNextActivity.class);
        assertEquals("Office", text(wifi, R.id.tvWifiName));
        ((EditText) wifi.findViewById(R.id.etPasswordValue)).setText("office-secret");
        wifi.findViewById(R.id.tvConnect).performClick();

        next(NearDeviceListActivity.class);
        assertEquals(wifi.getString(R.string.Wifi_Setting_Alert_When_Success), toast());
        assertEquals("office-secret", new SPDao(wifi).get("Office", "nopassword"));
        // Unlike OnlySetWifiActivity, this screen does not finish after a successful connect.
        assertFalse(wifi.isFinishing());
    }
}
