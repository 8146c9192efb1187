/*
 * Covers two MainActivity buttons that hand work outside the app: the share dialog and the help
 * screen's hotline call. The share test runs in native graphics mode so the saved screenshot holds
 * real pixels. It taps each of the dialog's four targets in turn and counts the toasts. The help
 * test answers the permission request itself through onRequestPermissionsResult three times. The
 * first answer denies both, the second grants one, and the third grants both, and only the last
 * may start a call.
 */
package cn.selmelix.selmelix.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.ShareSDKUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainButtonsTest extends MainScreen {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real screenshot
    public void shareDialogSharesTheScreenshotThroughEachOfItsFourButtons() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is reopened on each pass because clicking a target closes it.
        int[] buttons = {R.id.btnShareWeixin, R.id.btnShareWeixinFriend, R.id.btnShareWeibo, R.id.btnShareQQ};
        for (int i = 0; i < buttons.length; i++) {
            click(main, "分享");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            dialog.findViewById(buttons[i]).performClick();
            // Idling runs the posted share work, so the dialog closes and the toast shows before
            // the asserts.
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(dialog.isShowing());
            // Toasts accumulate across passes, so a count of i + 1 shows that each button gave
            // exactly one.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("分享成功", toast());
        }
        File screenshot = new File(ShareSDKUtil.getPicturesPath(), "Screenshot.jpg");
        BufferedImage image = ImageIO.read(screenshot);
        // The image width matches the decor view, so the whole window was captured.
        assertEquals(main.getWindow().getDecorView().getWidth(), image.getWidth());
        // Pixel (5, 5) lies in the top bar, so it must carry colorPrimary.
        assertEquals(main.getColor(R.color.colorPrimary), image.getRGB(5, 5)); // the top bar, drawn
    }

    @Test
    public void helpCallsTheHotlineOnceBothPhonePermissionsAreGranted() throws Exception {
        click(Robolectric.buildActivity(MainActivity.class).setup().get(), "帮助");
        HelpActivity help = next(HelpActivity.class);

        click(help, "拨打客服电话");
        // Both phone permissions go in a single request, with READ_PHONE_STATE first.
        PermissionsRequest asked = shadowOf(help).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE),
                Arrays.asList(asked.requestedPermissions));
        // This clears the queue so that the later null check and the final read see only what the
        // permission answers start.
        shadowOf(help).clearNextStartedActivities(); // the permission dialog

        // denied: nothing is asked again
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        help.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // The same request object is still the latest, which shows no new request was made.
        assertSame(asked, shadowOf(help).getLastRequestedPermission());

        // the phone state alone: a warning, no call
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        help.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("请打开拨打电话权限", toast());
        assertNull(shadowOf(help).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        help.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The call intent carries the hotline as a tel: URI.
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }
}
