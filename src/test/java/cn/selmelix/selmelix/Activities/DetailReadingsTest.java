/*
 * Drives the device detail screen through the DetailFlow helpers against the fake server and
 * checks what it shows. It covers today's readings, the seven-day history chart and how its bars
 * scale, the header refresh, fan-type matching, and the wind mode worked out from the stored speed
 * range. Each test opens a device with open, then reads views by id through view and text. Results
 * that load asynchronously are awaited with waitUntil rather than asserted at once. The mode test
 * changes server state through get on CONTROL before each refresh, so each step depends on the one
 * before.
 */
package cn.selmelix.selmelix.Activities;

import android.view.View;

import cn.selmelix.selmelix.Models.FanType;
import cn.selmelix.selmelix.Models.FanTypeList;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Views.HistoryChartView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DetailReadingsTest extends DetailFlow {

    @Test
    public void readingsTodayAndHistoryChartsForBothKindsOfDevice() throws Exception {
        open(ALICE, NO_SCREEN);
        assertEquals("客厅新风", text(view(R.id.tvDeviceName)));
        assertEquals("23", text(view(R.id.tvAQIValue)));
        assertEquals("56m³/h", text(view(R.id.tvTodayWind)));
        assertEquals("45%", text(view(R.id.tvTodayHumidity)));
        assertEquals("Off", text(view(R.id.tvTodayHeat)));
        assertEquals("620", text(view(R.id.tvTodayCo2)));
        // today: indoor PM2.5 and the outdoor AQI of alice's station (东四, 98)
        List<String> today = texts(view(R.id.today_view));
        // Only the last two texts of today_view are compared, so labels drawn earlier in that view
        // don't affect the check.
        assertEquals(Arrays.asList("23", "98"), today.subList(today.size() - 2, today.size()));

        // history: the server's last 7 days, dates MM/dd, indoor and Beijing outdoor bar pairs
        final View history = view(R.id.history_chart_view);
        // The chart fills in after an asynchronous load. More than ten texts means the seven date
        // labels are there along with value labels.
        waitUntil(() -> texts(history).size() > 10);
        List<String> labels = texts(history);
        for (int i = 0; i < 7; i++) {
            // Day i is 6 - i days before now, so i = 0 is six days ago and i = 6 is today. These
            // match the chart's last seven labels in order.
            String day = new SimpleDateFormat("MM/dd").format(new Date(System.currentTimeMillis() - (6 - i) * 86400000L));
            assertEquals(day, labels.get(labels.size() - 7 + i));
        }
        // These are seven days of indoor and outdoor pairs, interleaved. The value 120 at index 9
        // is the largest, so it sets the full bar height.
        int[] pm = {35, 97, 22, 43, 15, 52, 27, 75, 31, 120, 18, 88, 23, 64};
        ShadowCanvas bars = drawn(history);
        assertEquals(14, bars.getRoundRectPaintHistoryCount());
        // Bar 9 carries the maximum of 120, so its height is taken as the chart's full scale.
        float full = bars.getDrawnRoundRect(9).rect.height();
        for (int i = 0; i < 14; i++) {
            // Each bar is its value over the maximum times the full height: for example, 60 would
            // give half of full. The int casts absorb float rounding on both sides.
            assertEquals((int) (full * pm[i] / 120), (int) bars.getDrawnRoundRect(i).rect.height());
        }
        // new days rescale the chart to their own maximum; days all at zero draw flat bars
        List<HashMap> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            HashMap<String, String> day = new HashMap<>();
            day.put("inner", "240");
            day.put("outer", "60");
            day.put("date", "");
            days.add(day);
        }
        ((HistoryChartView) history).setList(days);
        // With 240 now the largest value, the chart takes its own maximum from the new list
        // instead of keeping the earlier scale of 120.
        assertTrue(texts(history).contains("240"));
        for (HashMap day : days) {
            day.put("inner", "0");
            day.put("outer", "0");
        }
        ((HistoryChartView) history).setList(days);
        // With every value at zero, the first bar is still drawn, at zero height.
        assertEquals(0, (int) drawn(history).getDrawnRoundRect(0).rect.height());
        // The device without a screen shows the light switch and hides the brightness slider.
        assertEquals(View.VISIBLE, view(R.id.lbLightSwitch).getVisibility());
        assertEquals(View.GONE, view(R.id.rsbScreen).getVisibility());

        // a device with a screen (1504, "Level4"): the brightness slider at level 3 instead
        detail.findViewById(R.id.leftButton).performClick();
        open(tap(SCREEN));
        assertEquals("卧室新风", text(view(R.id.tvDeviceName)));
        assertEquals("48", text(view(R.id.tvAQIValue)));
        assertEquals("On", text(view(R.id.tvTodayHeat)));
        assertEquals(View.GONE, view(R.id.lbLightSwitch).getVisibility());
        tab(2);
        // The slider is checked only after switching to tab 2. Its single label is the stored
        // level.
        assertEquals(View.VISIBLE, view(R.id.rsbScreen).getVisibility());
        assertEquals(Arrays.asList("3"), texts(view(R.id.rsbScreen)));
    }

    @Test
    public void headerRefreshReloadsTheDetail() throws Exception {
        open(ALICE, NO_SCREEN);
        // This turns the heater on at the server without touching the screen, so only a reload can
        // show the change.
        assertEquals("true", get(CONTROL + "OpenClosePtc?openId=" + ALICE + "&physicalDeviceId=ACCF23A1B201&sendData=1"));
        view(R.id.btnHeaderRefresh).performClick();
        // While the reload runs, the spinner stands in for the button. Afterwards the button
        // returns and the spinner is gone.
        assertEquals(View.VISIBLE, view(R.id.pbHeaderRefresh).getVisibility());
        waitUntil(() -> text(view(R.id.tvTodayHeat)).equals("On"));
        assertEquals(View.VISIBLE, view(R.id.btnHeaderRefresh).getVisibility());
        assertEquals(View.GONE, view(R.id.pbHeaderRefresh).getVisibility());
        // With heat on, the switch's label offers to close it.
        assertEquals(string(R.string.Device_Detail_Hot_Button_Title_Close), text(label(view(R.id.lbHeatSwitch))));
    }

    @Test
    public void fanTypeIsMatchedByDecodedIdAndSpareWriteData1() throws Exception {
        signInAndLoad(ALICE);
        tap(NO_SCREEN);
        // decoys ahead of the device's type 0101/0: the undecoded ID's start, and 0101 with another
        // SpareWriteData1; either would make the stored 40-150 a custom range of a 300 fan
        List<FanType> types = ((FanTypeList) detailIntent.getSerializableExtra("types")).result;
        // Each decoy is inserted at index 0. After the first insert, index 1 again holds the real
        // first type, so both decoys copy from it, and the second decoy ends up ahead of the
        // first.
        types.add(0, decoy(types.get(0), "3031", 0));
        types.add(0, decoy(types.get(1), "0101", 1));
        // The detail reopens with the same intent, whose types list now carries the two decoys.
        open(detailIntent);
        // The intelligence mode shows that the stored 40-150 range was matched against the real
        // type's curve, not against a decoy's 300 curve.
        assertEquals(string(R.string.Device_Detail_Wind_LBL_Title_Intelligence_In_Main), text(view(R.id.tvMainMode)));
        tab(5);
        assertEquals(Arrays.asList("40", "150"), texts(view(R.id.rsbWindCustom)));
    }

    /**
     * Builds a FanType with a 300 fan curve that copies Platform and ReplacementValue from like.
     * Only Identification and SpareWriteData1 set it apart from the real type.
     */
    private static FanType decoy(FanType like, String identification, int spare) {
        FanType t = new FanType();
        t.Identification = identification;
        t.SpareWriteData1 = spare;
        t.FanType = "300";
        t.FanCurve = "[100, 200, 300]";
        t.Platform = like.Platform;
        t.ReplacementValue = like.ReplacementValue;
        return t;
    }

    @Test
    public void modeIsInferredFromTheStoredRange() throws Exception {
        open(ALICE, NO_SCREEN);
        tab(5);
        // a range past the curve counts as custom and the slider keeps to the curve's 40-150
        get(CONTROL + "SetDeivecSpeedGis?openId=" + ALICE + "&physicalDeviceId=ACCF23A1B201&minSpeed=400&maxSpeed=400");
        view(R.id.btnHeaderRefresh).performClick();
        waitUntil(() -> text(view(R.id.tvMainMode)).equals(string(R.string.Device_Detail_Wind_LBL_Title_Custom_In_Main)));
        assertEquals(Arrays.asList("40", "150"), texts(view(R.id.rsbWindCustom)));
        // 150-150 is the quiet range of a 150 fan
        get(CONTROL + "SetDeivecSpeedGis?openId=" + ALICE + "&physicalDeviceId=ACCF23A1B201&minSpeed=150&maxSpeed=150");
        view(R.id.btnHeaderRefresh).performClick();
        waitUntil(() -> text(view(R.id.tvMainMode)).equals(string(R.string.Device_Detail_Wind_LBL_Title_Quiet_In_Main)));
        // Both ends of the slider read 150, and the custom card names the mode as quiet too.
        assertEquals(Arrays.asList("150", "150"), texts(view(R.id.rsbWindCustom)));
        assertEquals(string(R.string.Device_Detail_Wind_LBL_Title_Quiet_In_Main), text(view(R.id.tvCustomMode)));
    }
}
