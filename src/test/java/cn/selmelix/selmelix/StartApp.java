/*
 * A single JUnit method runs under Robolectric with native graphics, so the window can be drawn
 * into a real bitmap. Each screen is built from the intent the previous one started. Time moves
 * only by idling the main looper, with short real sleeps so replies from other threads can arrive.
 */
package cn.selmelix.selmelix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as Android starts it: the replacement server on
 * 127.0.0.1, the manifest's launcher activity, the splash's 3 s, then MainActivity. With
 * -Dsharesdk.wechat.account set, the WeChat button is tapped as a user would. Prints the screen's
 * visible texts and saves it as target/main-screen.png. Not a test: see README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start(0);
        System.setProperty("selmelix.baseUrl", server.baseUrl());
        System.setProperty("selmelix.geoUrl", server.geoUrl());
        // the normal permissions Android grants at install, and the location the user allows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the launch intent's component, so whichever activity
        // the manifest marks as launcher is the one used.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Advancing the looper 3 s lets the splash's delayed start run. If nothing has started by
        // then, next is null and the build below throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        if (System.getProperty("sharesdk.wechat.account") != null) {
            // Lets the main screen's startup requests finish before the tap.
            settle();
            AppTest.click(main, R.string.main_wechat_login);
        }
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the location fix
        settle();

        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifier
        // fixes.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target under the working directory if it is absent. The result is ignored, so a
        // failure surfaces as an exception from FileOutputStream.
        new java.io.File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/main-screen.png ==");
        server.stop();
    }

    /** Lets the server's replies arrive and the rows poll their devices. */
    private static void settle() throws InterruptedException {
        // 100 rounds of 100 ms of looper time plus a 10 ms real sleep give 10 s of app time and at
        // least 1 s of wall time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void printTexts(View view) {
        // isShown also requires every ancestor to be visible, so a hidden view and its whole
        // subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and the rest are printed trimmed, one per line, in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
