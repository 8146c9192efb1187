/*
 * Tests of the nearby device list against the test server: which modules it shows, how a tap binds
 * one and where the user is sent next. Each test walks through BindFlow's helpers, from the main
 * screen to the nearby list, then taps a row and checks the next screen and the main screen's
 * device list, including taps and new reports that arrive while a round of checks is still
 * running, failed checks, users without details and a server that stops.
 */
package cn.selmelix.selmelix.Activities.BindDevice;


import android.os.Looper;

import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.R;

import com.gizwits.gizwifisdk.api.GizWifiSDK;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the nearby list checks each discovered module on the server and binds the tapped one. */
public class BindNearbyTest extends BindFlow {

    @Test
    public void listsOnlyUnboundModulesAndTapBindsBackToMainWhichListsIt() throws Exception {
        // Three modules are reported; the first is already bound on the server, so only the other
        // two are expected.
        NearDeviceListActivity near = nearby(ALICE, "ACCF23A1B201,ACCF23A1B205,ACCF23A1B206");
        assertEquals(Arrays.asList("ACCF23A1B205", "ACCF23A1B206"), listed(near));

        // Row 1 is the second listed module, so ACCF23A1B206 is bound and ACCF23A1B205 is not.
        tap(near, 1);
        MainActivity main = loaded(next(MainActivity.class));
        assertTrue(near.isFinishing());
        assertTrue(devices(main).contains("ACCF23A1B206"));
        assertFalse(devices(main).contains("ACCF23A1B205"));
    }

    @Test
    public void aTapWhileTheNextRoundOfChecksRunsBindsTheModuleShown() throws Exception {
        NearDeviceListActivity near = nearby(ALICE, "ACCF23A1B205");
        // The block runs before the pending check is answered, so the tap lands while the second
        // round is still running.
        answersAfter(() -> {
            GizWifiSDK.sharedInstance().getBoundDevices("", ""); // the SDK reports again
            shadowOf(Looper.getMainLooper()).idle();
            tap(near, 0);
            return null;
        });
        MainActivity main = loaded(next(MainActivity.class));
        assertTrue(devices(main).contains("ACCF23A1B205"));
    }

    @Test
    public void aResultFoundDuringARoundIsCheckedWhenThatRoundIsOver() throws Exception {
        modules("ACCF23A1B205");
        click(main(ALICE), R.string.main_add_device);
        click(next(BindGuideActivity.class), R.string.bind_guide_skip);
        // the SDK reports again, with one more module, before the first round's check is answered
        NearDeviceListActivity near = answersAfter(() -> {
            NearDeviceListActivity screen = next(NearDeviceListActivity.class);
            modules("ACCF23A1B206,ACCF23A1B205");
            GizWifiSDK.sharedInstance().getBoundDevices("", "");
            shadowOf(Looper.getMainLooper()).idle();
            return screen;
        });

        // The new module is listed first, matching the order of the second report.
        waitUntil(() -> Arrays.asList("ACCF23A1B206", "ACCF23A1B205").equals(listed(near)));
        tap(near, 0);
        MainActivity main = loaded(next(MainActivity.class));
        assertTrue(devices(main).contains("ACCF23A1B206"));
    }

    @Test
    public void aFailedCheckMidRoundLeavesThatModuleOutAndTheRoundGoesOn() throws Exception {
        // the server cannot take this module's address (400), so its check fails
        NearDeviceListActivity near = nearby(ALICE, "ACCF23A1B205,ACCF23A1B2|7,ACCF23A1B206");
        // The failing module in the middle is left out while the modules before and after it are
        // still listed, in their order.
        assertEquals(Arrays.asList("ACCF23A1B205", "ACCF23A1B206"), listed(near));
    }

    @Test
    public void userWithoutDetailsIsSentToTheUserInfoFormForTheTappedModule() throws Exception {
        // BOB is the user without details in these tests.
        NearDeviceListActivity near = nearby(BOB, "ACCF23A1B205");
        tap(near, 0);
        UserInfoActivity form = next(UserInfoActivity.class);
        assertEquals("ACCF23A1B205", form.getIntent().getStringExtra("deviceId"));
        // The nearby list stays open, so the user can come back to it from the form.
        assertFalse(near.isFinishing());
    }

    @Test
    public void moduleBoundByAnotherUserMeanwhileGoesToMainWithoutBinding() throws Exception {
        NearDeviceListActivity near = nearby(BOB, "ACCF23A1B205");
        // Binds the module to ALICE on the server after BOB's list was built, so BOB's tap finds
        // it taken.
        call(s -> s.executeForInsertDeviceBound(ALICE, "ACCF23A1B205"));
        tap(near, 0);
        MainActivity main = loaded(next(MainActivity.class));
        assertFalse(devices(main).contains("ACCF23A1B205"));
    }

    @Test
    public void serverErrorOnTapWarnsAndStays() throws Exception {
        NearDeviceListActivity near = nearby(ALICE, "ACCF23A1B205");
        // The server is stopped after the list has loaded, so only the tap's own request fails.
        server.stop();
        tap(near, 0);
        // The toast is awaited because the failure arrives asynchronously after the tap.
        waitUntil(() -> near.getString(R.string.General_server_error).equals(toast()));
        assertFalse(near.isFinishing());
    }
}
