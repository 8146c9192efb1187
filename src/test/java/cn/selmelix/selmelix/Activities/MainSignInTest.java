/*
 * Sign-in tests for MainActivity, run against the server AppTest starts for each test. They cover
 * a WeChat sign-in with a seeded account, an unknown account, no account at all, and a restart
 * that relies on the saved account. Each test builds the activity and triggers sign-in, then polls
 * the main looper until the list, a toast or the server's answer shows the outcome.
 */
package cn.selmelix.selmelix.Activities;

import android.content.Context;
import android.view.View;

import cn.selmelix.selmelix.Activities.BindDevice.BindGuideActivity;
import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainSignInTest extends MainScreen {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void weChatSignInSavesTheAccountAndListsItsFanDevices() throws Exception {
        MainActivity main = signIn(ALICE);

        waitForRows(main, 3); // the PRODUCT_KEY_300 device is left out
        // The PM values come in after the rows exist, so this waits past the row count until rows
        // 0 and 1 show the seeded readings.
        waitUntil(() -> text(row(main, 0), R.id.tvPMValue).equals("23") && text(row(main, 1), R.id.tvPMValue).equals("48"));
        assertEquals("客厅新风", text(row(main, 0), R.id.tvDeviceName));
        assertEquals("书房新风", text(row(main, 2), R.id.tvDeviceName));
        assertEquals(View.GONE, main.findViewById(R.id.llWechatPanel).getVisibility());
        assertTrue(main.findViewById(R.id.rightButton).isShown());
        assertTrue(app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getAll().containsValue(ALICE));
    }

    @Test
    public void newUserWithoutDevicesReachesTheServerAndIsSentToTheBindGuide() throws Exception {
        String knowsCarol = INFO + "SaveUserInfo?openId=" + CAROL + "&phoneNumber=13800000003";
        // Before sign-in the server does not know CAROL, so the same query turning "true" later
        // shows the sign-in reached the server.
        assertEquals("false", get(knowsCarol));

        MainActivity main = signIn(CAROL);

        started(BindGuideActivity.class);
        // A count of 1 is only the header, so no device rows were added.
        assertEquals(1, list(main).getCount());
        waitUntil(() -> get(knowsCarol).equals("true"));
    }

    @Test
    public void signInWithoutWeChatAccountWarnsAndSavesNothing() throws Exception {
        // No sharesdk.wechat.account property is set here, because stopServer clears it after
        // every test, so the WeChat sign-in has no account to use.
        MainActivity main = click(Robolectric.buildActivity(MainActivity.class).setup().get(), "微信登录");
        waitUntil(() -> toast() != null);

        assertEquals("微信授权登陆失败", toast());
        assertTrue(app.getSharedPreferences("share_data", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(app.getOpenId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llWechatPanel).getVisibility());
    }

    @Test
    public void restartWithSavedAccountSignsInAgainWithItsDevicesAndArea() throws Exception {
        waitForRows(signIn(ALICE), 3);
        // With both fields cleared, only what sign-in wrote to shared preferences is left for the
        // new MainActivity to find.
        app.openId = null; // a new process: only the saved account remains
        app.user = null;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(ALICE, app.getOpenId());
        waitForRows(main, 3);
        waitUntil(() -> text(main, R.id.tvLocation).equals("北京 东四"));
        assertEquals(View.GONE, main.findViewById(R.id.llWechatPanel).getVisibility());
    }
}
