/*
 * Exercises the detail screen's light, screen brightness, heat, fan and airflow mode controls.
 * Each control is clicked or dragged in the UI, then confirmed both on screen after readBack(...)
 * and in the server's state read through attr(...). NO_SCREEN opens ACCF23A1B201 and SCREEN opens
 * ACCF23A1B202. Failures are produced by revoking BOB's share through call(...) or by stopping the
 * server. After a failure the control must warn with a toast and become enabled again. While a
 * command is in flight its control is disabled.
 */
package cn.selmelix.selmelix.Activities;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;

import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Views.HMRangeSeekBar.RangeSeekBar;
import cn.selmelix.selmelix.Views.LoadingButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DetailControlsTest extends DetailFlow {

    @Test
    public void lightSwitchIsConfirmedByReadBackAndAFailureWarns() throws Exception {
        open(BOB, NO_SCREEN); // a full share, whose first tab is the light
        tab(0);
        final LoadingButton light = view(R.id.lbLightSwitch);
        // The label shows the close text first. After the click it shows the open text and the
        // server holds ScreenControl 0.
        assertEquals(string(R.string.Detail_Wind_Alert_Close), text(label(light)));
        light.performClick();
        readBack(() -> text(label(light)).equals(string(R.string.Device_Detail_Lights_Button_Title_Open)));
        assertEquals(0, attr("ACCF23A1B201").get("ScreenControl").getAsInt());
        assertTrue(light.isEnabled());

        // the owner takes the share back: the server refuses (false), the button is usable again
        call(s -> s.executeForDeleteCustomerShareInfo(BOB, "ACCF23A1B201"));
        // The button disables at once and re-enables only when the refusal arrives, with its
        // progress view gone.
        light.performClick();
        assertFalse(light.isEnabled());
        waitUntil(() -> string(R.string.Detail_Switch_Light_Failed_Warning_Message).equals(toast()));
        assertTrue(light.isEnabled());
        assertEquals(View.GONE, light.findViewById(R.id.progress).getVisibility());

        ShadowToast.reset();
        // With the server down the request fails outright, and it ends in the same warning as the
        // refusal.
        server.stop();
        light.performClick();
        waitUntil(() -> string(R.string.Detail_Switch_Light_Failed_Warning_Message).equals(toast()));
    }

    @Test
    public void screenSliderSetsTheLevelConfirmedByReadBackAndAFailureWarns() throws Exception {
        open(ALICE, SCREEN);
        tab(2);
        final RangeSeekBar screen = view(R.id.rsbScreen);
        // Drags from 3 to 5 on a 0 to 10 bar. The bar then draws 5 while the server stores Level6,
        // one above the shown value.
        drag(screen, 0, 10, 3, 5);
        assertFalse(screen.isEnabled());
        readBack(() -> string(R.string.Detail_Message_Success_Speed_Light_Title).equals(toast()));
        assertEquals("Level6", attr("ACCF23A1B202").get("ScreenDimmingSet").getAsString());
        assertEquals(Arrays.asList("5"), texts(screen));
        assertTrue(screen.isEnabled());
        // level 0 is shown as "off" and also switches the screen light off
        drag(screen, 0, 10, 5, 0);
        readBack(() -> screen.isEnabled());
        assertEquals(Arrays.asList(string(R.string.Detail_Wind_Alert_Close)), texts(screen));
        waitUntil(() -> attr("ACCF23A1B202").get("ScreenControl").getAsInt() == 0);
        // A slider value of 0 is stored as Level1, which follows the same one-above rule seen for
        // 5 and Level6.
        assertEquals("Level1", attr("ACCF23A1B202").get("ScreenDimmingSet").getAsString());

        server.stop();
        // With the server stopped, dragging to 7 must still end with the bar enabled and the
        // warning shown.
        drag(screen, 0, 10, 0, 7);
        waitUntil(() -> screen.isEnabled() && string(R.string.Detail_Switch_Light_Failed_Warning_Message).equals(toast()));
    }

    @Test
    public void heatSwitchIsConfirmedByReadBack() throws Exception {
        open(ALICE, NO_SCREEN);
        tab(3);
        final LoadingButton heat = view(R.id.lbHeatSwitch);
        // While heat is off the label offers open. After the click tvTodayHeat and PTCStatus read
        // On and the label offers close.
        assertEquals(string(R.string.Device_Detail_Hot_Button_Title_Open), text(label(heat)));
        heat.performClick();
        assertFalse(heat.isEnabled());
        readBack(() -> text(view(R.id.tvTodayHeat)).equals("On"));
        assertEquals(string(R.string.Device_Detail_Hot_Button_Title_Close), text(label(heat)));
        assertEquals("On", attr("ACCF23A1B201").get("PTCStatus").getAsString());
        assertTrue(heat.isEnabled());
    }

    @Test
    public void fanOffAsksFirstAndDisablesTheModesFanOnAsksNothing() throws Exception {
        open(ALICE, NO_SCREEN);
        final LoadingButton fan = view(R.id.lbCustomSpeedSwitch);
        fan.performClick();
        // Cancelling the confirmation sends nothing, so the server still has an airflow of 56.
        press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(56, attr("ACCF23A1B201").get("FanAirflowStatus").getAsInt());
        fan.performClick();
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        readBack(() -> text(view(R.id.tvTodayWind)).equals("0m³/h"));
        assertEquals(string(R.string.Device_Detail_Fan_Switch_Button_Title_Open), text(label(fan)));
        // With the fan off, all three mode buttons are disabled and their labels greyed to
        // #cccccc.
        for (int id : new int[]{R.id.lbIntellgence, R.id.lbQuiet, R.id.lbCustom}) {
            assertFalse(view(id).isEnabled());
            assertEquals(Color.parseColor("#cccccc"), label(view(id)).getCurrentTextColor());
        }

        // Turning the fan back on must not ask, so the latest dialog stays the same object.
        AlertDialog asked = latestAlert();
        fan.performClick();
        assertEquals(asked, latestAlert());
        readBack(() -> text(view(R.id.tvTodayWind)).equals("56m³/h"));
        assertEquals(string(R.string.Device_Detail_Fan_Switch_Button_Title_Close), text(label(fan)));
        assertTrue(view(R.id.lbQuiet).isEnabled());
        assertEquals(Color.WHITE, label(view(R.id.lbIntellgence)).getCurrentTextColor());
    }

    @Test
    public void quietAndIntelligenceModesAreConfirmedByReadBack() throws Exception {
        open(ALICE, NO_SCREEN);
        view(R.id.lbQuiet).performClick();
        readBack(() -> text(view(R.id.tvMainMode)).equals(string(R.string.Device_Detail_Wind_LBL_Title_Quiet_In_Main)));
        assertEquals(Color.WHITE, label(view(R.id.lbQuiet)).getCurrentTextColor());
        assertEquals(Color.parseColor("#cccccc"), label(view(R.id.lbIntellgence)).getCurrentTextColor());
        // Quiet sets the minimum airflow to 150, whereas intelligence below sets a range of 40 to
        // 150.
        assertEquals(150, attr("ACCF23A1B201").get("FanAirflowMin").getAsInt());

        view(R.id.lbIntellgence).performClick();
        readBack(() -> text(view(R.id.tvMainMode)).equals(string(R.string.Device_Detail_Wind_LBL_Title_Intelligence_In_Main)));
        assertEquals(Color.WHITE, label(view(R.id.lbIntellgence)).getCurrentTextColor());
        assertEquals(40, attr("ACCF23A1B201").get("FanAirflowMin").getAsInt());
        assertEquals(150, attr("ACCF23A1B201").get("FanAirflowMax").getAsInt());
    }

    @Test
    public void customRangeTakesOnlyCurvePointsAndIsConfirmedByReadBack() throws Exception {
        open(ALICE, NO_SCREEN);
        view(R.id.lbCustom).performClick();
        assertEquals(View.VISIBLE, view(R.id.cvWindControlPanelForCustom).getVisibility());
        assertEquals(View.GONE, view(R.id.cvWindControlPanelForIntellAndQuiet).getVisibility());
        RangeSeekBar range = view(R.id.rsbWindCustom);
        // curve 40, 60, 80, 100, 120, 150: 50 is no point, so the thumb goes back to 40
        drag(range, 40, 150, 40, 50);
        assertEquals(Arrays.asList("40", "150"), texts(range));
        drag(range, 40, 150, 40, 60);
        // The upper thumb moves from 150 to 120, a curve point, so it stays there and the range
        // becomes 60 to 120.
        drag(range, 40, 150, 150, 120);
        assertEquals(Arrays.asList("60", "120"), texts(range));
        // OK sends the dragged range to the server, and the card keeps showing it after the
        // read-back.
        view(R.id.lbCustomSpeedOK).performClick();
        readBack(() -> text(view(R.id.tvCustomMode)).equals(string(R.string.Device_Detail_Wind_LBL_Title_Custom_In_Main)));
        assertEquals(string(R.string.Device_Detail_Wind_LBL_Title_Custom_In_Main), text(view(R.id.tvMainMode)));
        assertEquals(Color.WHITE, label(view(R.id.lbCustom)).getCurrentTextColor());
        assertEquals(60, attr("ACCF23A1B201").get("FanAirflowMin").getAsInt());
        assertEquals(120, attr("ACCF23A1B201").get("FanAirflowMax").getAsInt());
        assertEquals(Arrays.asList("60", "120"), texts(range));
    }

    @Test
    public void customOkWithoutADragSendsTheRangeTheCardShows() throws Exception {
        get(CONTROL + "SetDeivecSpeedGis?openId=" + ALICE + "&deviceId=did-A1B201&physicalDeviceId=ACCF23A1B201&minSpeed=60&maxSpeed=120");
        open(ALICE, NO_SCREEN);
        view(R.id.lbCustom).performClick();
        // The slider only draws its values once it has been laid out, and texts(...) reads what it
        // draws.
        layout();
        assertEquals(Arrays.asList("60", "120"), texts(view(R.id.rsbWindCustom)));
        view(R.id.lbCustomSpeedOK).performClick();
        readBack(() -> string(R.string.Detail_Message_Success_Speed_Custom_Title).equals(toast()));
        assertEquals(string(R.string.Device_Detail_Wind_LBL_Title_Custom_In_Main), text(view(R.id.tvMainMode)));
    }
}
