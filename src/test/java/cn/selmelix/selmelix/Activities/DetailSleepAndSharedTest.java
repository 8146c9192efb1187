/*
 * Checks the sleep dialog's code check and how two share levels change the detail screen.
 * sleepWith opens the header's sleep dialog, types a code and presses OK. The test then reads the
 * toast and the device's attributes on the fake server through attr. Shared devices are opened as
 * BOB. A read-only share hides the control panel. A full share keeps four tabs, each showing one
 * card at a time.
 */
package cn.selmelix.selmelix.Activities;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import cn.selmelix.selmelix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DetailSleepAndSharedTest extends DetailFlow {

    /**
     * Needs the detail open. It takes the latest alert to be the sleep dialog it has just opened.
     */
    private void sleepWith(String code) {
        view(R.id.btn_header_sleep).performClick();
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.etValidateCode)).setText(code);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void sleepNeedsTheLastSixDigitsOfTheDecodedDeviceId() throws Exception {
        open(ALICE, NO_SCREEN);
        sleepWith("");
        // An empty code is refused with the placeholder prompt.
        assertEquals(string(R.string.Detail_verification_Code_TextFiled_PlaceHolder), toast());
        sleepWith("313135");
        // A wrong code changes nothing on the device: its airflow still reads 56.
        assertEquals(string(R.string.Detail_verification_Code_Error), toast());
        assertEquals(56, attr("ACCF23A1B201").get("FanAirflowStatus").getAsInt());

        // DeviceID 30313031343832393135 decodes to 0101482915
        sleepWith("482915");
        // A correct code finishes the detail.
        waitUntil(() -> detail.isFinishing());
        assertEquals(string(R.string.Detail_Switch_Sleep_Success), toast());
        assertEquals(1, attr("ACCF23A1B201").get("LowPowerControl").getAsInt());
        // The current adapter is kept so the wait below can tell when the list has been rebuilt
        // after returning.
        Object shown = list.getAdapter();
        returnTo(main, detail);
        // Once the list reloads, the first device's wind reads 0.
        waitUntil(() -> list.getAdapter() != shown && loaded(1) && "0".equals(text(row(main, 0), R.id.tvWindValue)));
    }

    @Test
    public void readOnlySharedDeviceShowsReadingsButNoControls() throws Exception {
        open(BOB, SCREEN);
        assertEquals("卧室新风", text(view(R.id.tvDeviceName)));
        assertEquals("48", text(view(R.id.tvAQIValue)));
        assertEquals(View.GONE, view(R.id.llControlPanel).getVisibility());
    }

    @Test
    public void fullySharedDeviceHasNoRenameOrShareTabsAndItsTabsOpenTheirCards() throws Exception {
        open(BOB, NO_SCREEN);
        assertEquals(View.VISIBLE, view(R.id.llControlPanel).getVisibility());
        TabLayout tabs = view(R.id.toolbar_tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals(string(R.string.tab_light), tabs.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.cvWindControlPanelForIntellAndQuiet).getVisibility());
        // The cards are listed in the same order as tabs 0 to 3.
        int[] cards = {R.id.cvWindControlPanelForLight, R.id.cvWindControlPanelForHeat,
                R.id.cvWindControlPanelForIntellAndQuiet, R.id.cvWindControlPanelForCustom};
        for (int i = 0; i < 4; i++) {
            tab(i);
            for (int j = 0; j < 4; j++) {
                // Each tab shows exactly its own card and hides the other three.
                assertEquals(i == j ? View.VISIBLE : View.GONE, view(cards[j]).getVisibility());
            }
        }
        assertEquals(View.GONE, view(R.id.cvWindControlPanelForRename).getVisibility());
        assertEquals(View.GONE, view(R.id.cvWindControlPanelForShare).getVisibility());
        tab(2);
        // Within tab 2, the custom button swaps in the custom card.
        view(R.id.lbCustom).performClick();
        assertEquals(View.VISIBLE, view(R.id.cvWindControlPanelForCustom).getVisibility());
        // a full share drives the device: the heat switch reaches the server
        tab(1);
        view(R.id.lbHeatSwitch).performClick();
        // readBack waits for the heat reading to follow the switch.
        readBack(() -> text(view(R.id.tvTodayHeat)).equals("On"));
        assertTrue(view(R.id.lbHeatSwitch).isEnabled());
    }
}
