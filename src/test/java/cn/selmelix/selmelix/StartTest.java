/*
 * Starts the app the way the launcher does and checks the splash screen's hand-off. No activity
 * may start in the first 2.9 s of main-looper time. By 3.1 s MainActivity must have started and
 * the splash must be finishing. The main screen must then show its WeChat panel, location text and
 * header refresh button.
 */
package cn.selmelix.selmelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.selmelix.selmelix.Activities.LaunchActivity;
import cn.selmelix.selmelix.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void splashOpensSignedOutMainScreenAfterThreeSeconds() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.selmelix.selmelix");
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup();

        // idleFor moves the paused main looper's clock forward and runs only the tasks due by
        // then, so a start delayed past 2.9 s has not happened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Another 200 ms makes 3.1 s in all, so a start delayed by three seconds has now run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Activity main = next(MainActivity.class);
        assertTrue(splash.get().isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llWechatPanel).getVisibility());
        assertTrue(main.findViewById(R.id.tvLocation).isShown());
        assertTrue(main.findViewById(R.id.btnHeaderRefresh).isShown());
    }
}
