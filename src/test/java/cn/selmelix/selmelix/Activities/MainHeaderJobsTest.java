/*
 * Tests MainActivity's header: the outdoor air for the saved area, the location path when signed
 * out, the area picker and the language switch. Values come from the fake server and are awaited
 * with waitUntil. The picker tests always go through the picker, save, then returnTo, so the
 * header reloads from what was saved. The expected AQI numbers are tied to places: 98 for the
 * saved 东四, 77 for 天坛, and 87 for the city on its own.
 */
package cn.selmelix.selmelix.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.GridView;

import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.CommonUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainHeaderJobsTest extends MainScreen {

    @Test
    public void signedInHeaderShowsTheSavedAreasOutdoorAir() throws Exception {
        MainActivity main = signIn(ALICE);

        // The header loads asynchronously after sign-in, so the first reading is awaited.
        waitUntil(() -> text(main, R.id.tvAQIValue).equals("98"));
        assertEquals("北京 东四", text(main, R.id.tvLocation));
        assertEquals("PM2.5: 73 ug/m³", text(main, R.id.tvPM25));
        // The description is padded with two spaces on each side.
        assertEquals("  轻度污染  ", text(main, R.id.tvPMDescription));
        // The description's pill background takes its colour from getDescriptionColor for the same
        // AQI of 98.
        assertEquals(CommonUtility.getDescriptionColor(98), ((GradientDrawable) main.findViewById(R.id.tvPMDescription)
                .getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void signedOutHeaderAsksForLocationAndShowsTheDefaultCityWithoutAFix() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Permissions are granted at the application level as well, to match the result array
        // passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The location spinner shows while a fix is pending.
        assertTrue(main.findViewById(R.id.pbLocation).isShown());
        // the AMap client answers after about 10 s, here with no city ("")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        waitUntil(() -> text(main, R.id.tvAQIValue).equals("87"));
        // The trailing space remains because the station part of the name is empty.
        assertEquals("北京 ", text(main, R.id.tvLocation));
        assertEquals("  轻度污染  ", text(main, R.id.tvPMDescription));
        assertFalse(main.findViewById(R.id.pbLocation).isShown());
    }

    @Test
    public void areaPickerSavesTheChosenStationAndTheHeaderFollows() throws Exception {
        MainActivity main = signIn(ALICE);
        waitUntil(() -> text(main, R.id.tvAQIValue).equals("98"));
        main.findViewById(R.id.tvLocation).performClick();
        AreaPickerActivity picker = next(AreaPickerActivity.class);
        GridView grid = picker.findViewById(R.id.stationGridView);
        // The grid holds three station cells once loaded.
        waitUntil(() -> grid.getChildCount() == 3);
        // The area's saved station is preselected.
        assertEquals("东四", text(picker, R.id.tvStaionName));

        tapItem(grid, "万寿西宫");
        assertEquals("万寿西宫", text(picker, R.id.tvStaionName));
        // Removing the station clears the choice back to the prompt.
        picker.findViewById(R.id.ivRemoveStation).performClick();
        assertEquals("请选择监测站点", text(picker, R.id.tvStaionName));
        tapItem(grid, "天坛");
        click(picker, "保存");

        waitUntil(picker::isFinishing);
        assertTrue(get("AbleCloudService/DB/AirWe/api/CustomerInfo/SearchCustomerAreaStationInfo?openId=" + ALICE)
                .contains("\"StationCode\":\"BJ003\""));
        returnTo(main, picker);
        // returnTo delivers the picker's result, on which the header reloads for the new station.
        waitUntil(() -> text(main, R.id.tvAQIValue).equals("77"));
        assertEquals("北京 天坛", text(main, R.id.tvLocation));

        // saved unchanged, the station keeps its name; cleared and saved, the city stands alone
        saveInPicker(main, false);
        assertEquals("北京 天坛", text(main, R.id.tvLocation));
        saveInPicker(main, true);
        waitUntil(() -> text(main, R.id.tvAQIValue).equals("87"));
        assertEquals("北京 ", text(main, R.id.tvLocation));
    }

    /**
     * Opens the picker, optionally clears the station, saves and returns to main. The caller
     * checks the header afterwards.
     */
    private void saveInPicker(MainActivity main, boolean clearFirst) throws Exception {
        main.findViewById(R.id.tvLocation).performClick();
        AreaPickerActivity picker = next(AreaPickerActivity.class);
        GridView grid = picker.findViewById(R.id.stationGridView);
        // Waiting for the stations makes the save act on a fully loaded picker.
        waitUntil(() -> grid.getChildCount() == 3);
        if (clearFirst) {
            picker.findViewById(R.id.ivRemoveStation).performClick();
        }
        click(picker, "保存");
        waitUntil(picker::isFinishing);
        returnTo(main, picker);
    }

    @Test
    public void areaPickerFailedSaveToastsAndStays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // signed out: the server refuses
        main.findViewById(R.id.tvLocation).performClick();
        AreaPickerActivity picker = next(AreaPickerActivity.class);
        GridView grid = picker.findViewById(R.id.stationGridView);
        waitUntil(() -> grid.getChildCount() == 3);

        tapItem(grid, "天坛");
        click(picker, "保存");

        // A failed save shows a toast and leaves the picker open.
        waitUntil(() -> "保存失败，请重试".equals(toast()));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void languageButtonRelaunchesInEnglishAndBackInChinese() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The language button starts a fresh MainActivity, which next picks up.
        MainActivity english = relaunchAfterLanguageButton(main);
        assertEquals("My devices", text(english, R.id.titleText));
        assertEquals("Refresh", text(english, R.id.btnHeaderRefresh));

        // Pressing it again switches back.
        MainActivity chinese = relaunchAfterLanguageButton(english);
        assertEquals("我的设备", text(chinese, R.id.titleText));
        assertEquals("刷新", text(chinese, R.id.btnHeaderRefresh));
    }

    private MainActivity relaunchAfterLanguageButton(MainActivity main) throws Exception {
        main.findViewById(R.id.btnSwitchLanguage).performClick();
        return next(MainActivity.class);
    }
}
