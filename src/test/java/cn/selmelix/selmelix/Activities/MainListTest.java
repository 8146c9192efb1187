/*
 * Tests MainActivity's device list: its rows, the polling, the refresh, opening details with the
 * right share level, and scanning in a share. Rows are read by position through row and list, and
 * the list's item 0 is a header. Server state is changed through get on the CONTROL and INFO
 * endpoints. Polling must carry those changes into the rows one device per tick.
 * closedMainScreenPollsNoMore puts a marker object into each item and checks that nothing replaces
 * it after the screen is destroyed.
 */
package cn.selmelix.selmelix.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import cn.selmelix.selmelix.Activities.BindDevice.ScanDeviceActivity;
import cn.selmelix.selmelix.FullVariable.MyApplication.DeviceShareType;
import cn.selmelix.selmelix.Models.DeviceModelForList;
import cn.selmelix.selmelix.Models.DeviceModelForListExt;
import cn.selmelix.selmelix.Models.GizDeviceInfoGeneral;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.CommonUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainListTest extends MainScreen {
    /**
     * Prefix of the heater switch call for ALICE. Each use appends the device ids and the on/off
     * value.
     */
    private static final String PTC = CONTROL + "OpenClosePtc?openId=" + ALICE;

    @Test
    public void rowsShowEachDevicesReadingsOfflineDashesAndKeepPolling() throws Exception {
        MainActivity main = signIn(ALICE);
        waitForRows(main, 3);
        waitUntil(() -> text(row(main, 0), R.id.tvPMValue).equals("23") && text(row(main, 1), R.id.tvPMValue).equals("48"));

        View lounge = row(main, 0), bedroom = row(main, 1), study = row(main, 2);
        // The fields run wind, CO2, humidity and heat.
        assertEquals("56 620 45% Off", readings(lounge));
        assertEquals(CommonUtility.getDescriptionColor(23), mark(lounge));
        assertEquals("150 780 52% On", readings(bedroom));
        assertEquals(CommonUtility.getDescriptionColor(48), mark(bedroom));
        // An offline device shows dashes and a white mark, and its offline text takes the place of
        // the PM value.
        assertEquals("- - -% off", readings(study));
        assertEquals(Color.WHITE, mark(study));
        assertEquals(View.GONE, study.findViewById(R.id.tvPMValue).getVisibility());
        assertEquals(View.VISIBLE, study.findViewById(R.id.tvOfflineDesc).getVisibility());

        // changed on the devices: the polling reads one device per tick, the first and then the next
        get(PTC + "&physicalDeviceId=ACCF23A1B201&deviceId=did-A1B201&sendData=1");
        get(PTC + "&physicalDeviceId=ACCF23A1B202&deviceId=did-A1B202&sendData=0");
        // Both changes show up only after polling has reached rows 0 and 1 in turn.
        waitUntil(() -> readings(row(main, 0)).endsWith("On") && readings(row(main, 1)).endsWith("Off"));
    }

    @Test
    public void closedMainScreenPollsNoMore() throws Exception {
        // The property is set before the activity is built, so that the login click below can use
        // it.
        System.setProperty("sharesdk.wechat.account", ALICE + ",u,Nick,");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = click(screen.get(), R.string.main_wechat_login);
        waitForRows(main, 3);
        waitUntil(() -> text(row(main, 0), R.id.tvPMValue).equals("23") && text(row(main, 1), R.id.tvPMValue).equals("48"));

        // Taking the lifecycle all the way to destroy is what must stop the polling.
        screen.pause().stop().destroy();
        idleFor(500); // a poll still on its way comes back
        GizDeviceInfoGeneral untouched = new GizDeviceInfoGeneral();
        // Items 1 to 3 are the devices, since position 0 is the header. Each gets the same marker
        // object.
        for (int i = 1; i <= 3; i++) ((DeviceModelForListExt) list(main).getItemAtPosition(i)).gizDeviceInfoGeneral = untouched;
        idleFor(4000); // a tick comes every 3.3 s for three devices, and its poll would replace a detail
        // assertSame is used because any poll would have put a new object there.
        for (int i = 1; i <= 3; i++) assertSame(untouched, ((DeviceModelForListExt) list(main).getItemAtPosition(i)).gizDeviceInfoGeneral);
    }

    /**
     * Idles the main looper in steps with 50 ms of real sleep between them, so background work can
     * post back between idles. 4000 gives 80 rounds, and integer division turns anything under 50
     * into none.
     */
    private static void idleFor(int millis) throws Exception {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void headerRefreshReloadsTheList() throws Exception {
        MainActivity main = signIn(BOB);
        waitForRows(main, 2);
        get(INFO + "DeleteCustomerShareInfo?pId=ACCF23A1B201&shareOpenId=" + BOB);

        main.findViewById(R.id.btnHeaderRefresh).performClick();

        // The spinner shows while the reload runs.
        assertTrue(main.findViewById(R.id.pbHeaderRefresh).isShown());
        waitForRows(main, 1);
        assertEquals("卧室新风", text(row(main, 0), R.id.tvDeviceName));
        assertTrue(main.findViewById(R.id.btnHeaderRefresh).isShown());
    }

    @Test
    public void ownedDeviceOpensItsDetailAsOwner() throws Exception {
        MainActivity main = signIn(ALICE);
        waitForRows(main, 3);
        waitUntil(() -> text(row(main, 1), R.id.tvPMValue).equals("48"));

        tapItem(list(main), 0); // the header opens nothing
        tapItem(list(main), "卧室新风");

        IntentForResult detail = started(DeviceDetailActivity.class);
        // Request code 2 marks the detail launch, while the scanner below uses 3.
        assertEquals(2, detail.requestCode);
        // The share level travels as the enum's ordinal.
        assertEquals(DeviceShareType.DeviceShareTypeOwner.ordinal(), detail.intent.getIntExtra("shareLevel", -1));
        assertEquals("ACCF23A1B202", ((DeviceModelForList) detail.intent.getSerializableExtra("deviceGeneralInfo")).PhysicalDeviceId);
    }

    @Test
    public void sharedDeviceOpensAfterTheShareLevelLookup() throws Exception {
        MainActivity main = signIn(BOB);
        waitForRows(main, 2);
        waitUntil(() -> text(row(main, 0), R.id.tvPMValue).equals("23") && text(row(main, 1), R.id.tvPMValue).equals("48"));

        // For shared devices, the level comes from a server lookup before the detail starts.
        tapItem(list(main), "客厅新风");
        assertEquals(DeviceShareType.DeviceShareTypeFullShare.ordinal(), started(DeviceDetailActivity.class).intent.getIntExtra("shareLevel", -1));

        tapItem(list(main), "卧室新风");
        assertEquals(DeviceShareType.DeviceShareTypeOnlyRead.ordinal(), started(DeviceDetailActivity.class).intent.getIntExtra("shareLevel", -1));
    }

    @Test
    public void scanButtonAsksForTheCameraOpensTheScannerAndReloadsAfterAScan() throws Exception {
        MainActivity main = signIn(BOB);
        waitForRows(main, 2);

        click(main, "扫一扫");
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera request is answered with request code 1.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        IntentForResult scan = started(ScanDeviceActivity.class);
        assertEquals(3, scan.requestCode);
        // the scanned code is Alice's share of her study fan, bound on the server before the scanner returns
        String code = get(INFO + "GetShareCode?openId=" + ALICE + "&pId=ACCF23A1B203").replace("\"", "");
        assertEquals("true", get(INFO + "BindShareDevice?openId=" + BOB + "&pId=ACCF23A1B203&level=1&shareCode="
                + URLEncoder.encode(code, "UTF-8")));
        // A RESULT_OK from the scanner makes the list reload and pick up the new share.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());

        waitForRows(main, 3);
        assertEquals("书房新风", text(row(main, 2), R.id.tvDeviceName));
    }

    /**
     * Joins wind, CO2, humidity and heat with single spaces, in the order the tests compare.
     */
    private static String readings(View row) {
        return text(row, R.id.tvWindValue) + " " + text(row, R.id.tvCo2) + " " + text(row, R.id.tvHumidity) + " " + text(row, R.id.tvHeat);
    }

    /**
     * The colour of the row's marker view, which the tests compare with getDescriptionColor or
     * with white for an offline device.
     */
    private static int mark(View row) {
        return ((ColorDrawable) row.findViewById(R.id.viewMark).getBackground()).getColor();
    }
}
