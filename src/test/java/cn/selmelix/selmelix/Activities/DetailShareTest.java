/*
 * Exercises the detail screen's rename and share tabs and the shared-user list they lead to.
 * Results are checked both on screen and on the fake server, through get and the service calls. A
 * rename is followed back into MainActivity's list. Share codes are read out of the rendered QR
 * bitmap with ZXing, parsed as JSON, and then used by another account to bind. Shared users are
 * removed by a swipe followed by a confirmation. The last test confirms two deletes before any
 * server answer arrives, so each delete must keep hold of its own user.
 */
package cn.selmelix.selmelix.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.selmelix.selmelix.Activities.BindDevice.SharedUserActivity;
import cn.selmelix.selmelix.Models.StringServiceResponse;
import cn.selmelix.selmelix.R;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailShareTest extends DetailFlow {

    @Test
    public void renameReachesTheServerAndTheMainList() throws Exception {
        open(ALICE, NO_SCREEN);
        tab(0);
        assertEquals(View.VISIBLE, view(R.id.cvWindControlPanelForRename).getVisibility());
        ((EditText) view(R.id.etDeviceName)).setText("主卧新风");
        view(R.id.lbRenameOK).performClick();
        // The new name reaches the detail header only once the server has accepted it.
        waitUntil(() -> text(view(R.id.tvDeviceName)).equals("主卧新风"));
        detail.findViewById(R.id.leftButton).performClick();
        // The left button finishes the detail. returnTo then hands its result back to main.
        assertTrue(detail.isFinishing());
        returnTo(main, detail);
        // The list counts its header as item 0, so more than one item means device rows have
        // arrived. loaded(1) then waits for their data before row 0's name is read.
        waitUntil(() -> list.getCount() > 1 && loaded(1) && "主卧新风".equals(text(row(main, 0), R.id.tvDeviceName)));
    }

    @Test
    public void fullAndReadOnlyShareShowAQrCodeThatSharesToWechatAndQq() throws Exception {
        open(ALICE, NO_SCREEN);
        tab(1);
        // Level "1" is the full share and "0" the read-only one. Each pass opens its own
        // ShareDeviceActivity.
        for (String level : new String[]{"1", "0"}) {
            view(level.equals("1") ? R.id.lbFullShare : R.id.lbOnlyReadShare).performClick();
            Activity share = next(ShareDeviceActivity.class);
            Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
            // ZXing needs the pixels as an int array. The reader binarizes them and returns the
            // encoded text, which here is JSON.
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            String json = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
            JsonObject code = JsonParser.parseString(json).getAsJsonObject();
            assertEquals(ALICE, code.get("openId").getAsString());
            assertEquals("ACCF23A1B201", code.get("pId").getAsString());
            assertEquals(level, code.get("level").getAsString());
            // the code is one the server handed out: bob can bind with it
            assertEquals("true", get(INFO + "BindShareDevice?openId=" + BOB + "&pId=ACCF23A1B201&level=" + level
                    + "&shareCode=" + URLEncoder.encode(code.get("shareCode").getAsString(), "UTF-8")));

            // The share buttons sit in the fourth child of the QR image's parent, and children 0
            // and 1 are the two share targets.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) share.findViewById(R.id.ivQRCode).getParent()).getChildAt(3);
            // Toasts are cleared before each click so the wait sees only the toast from that
            // click.
            ShadowToast.reset();
            buttons.getChildAt(0).performClick();
            waitUntil(() -> share.getString(R.string.Get_Share_Success).equals(toast()));
            ShadowToast.reset();
            buttons.getChildAt(1).performClick();
            waitUntil(() -> share.getString(R.string.Sharing_success).equals(toast()));
        }
    }

    @Test
    public void sharedUserIsSwipedAwayAfterAskingAndTheDetailFollows() throws Exception {
        open(ALICE, NO_SCREEN);
        tab(1);
        View shareList = view(R.id.lbShareList);
        // The share-list entry depends on share info that loads asynchronously, so settle runs
        // before its visibility is checked.
        settle();
        assertEquals(View.VISIBLE, shareList.getVisibility());
        shareList.performClick();
        SharedUserActivity users = next(SharedUserActivity.class);
        ListView rows = users.findViewById(R.id.lvUsers);
        // Idling the main looper lets the adapter's rows be laid out before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        assertEquals("Bob", text(row.findViewById(R.id.tvUserName)));
        assertTrue(row.findViewById(R.id.ivUserLogo) instanceof NetworkImageView);

        // swipe the row left: the delete button comes out, and deleting asks first
        View delete = row.findViewById(R.id.delete_button);
        float y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The swipe goes down near the right edge, then makes ten moves of 25 px each to the left,
        // 100 ms apart in event time. The up event lands where the last move ended, width - 260,
        // for 250 px in all.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, row.getWidth() - 10 - 25 * i, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, row.getWidth() - 260, y, 0));
        for (int frame = 0; frame < 30; frame++) { // the release settles frame by frame as the list draws
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawn(rows);
        }
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The button's right edge lying inside the row shows that it slid fully into view.
        assertTrue(delete.getRight() <= row.getWidth());
        delete.performClick();
        // The delete goes ahead only after the positive button of the confirmation alert is
        // pressed.
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> rows.getAdapter().getCount() == 0);
        // layout brings the ListView's children in line with the emptied adapter.
        layout();
        assertEquals(0, rows.getChildCount());
        // The server also holds no shares for the device any more.
        assertEquals("[]", get(INFO + "SearchCustomerShareInfo?openId=" + ALICE + "&pId=ACCF23A1B201"));

        users.findViewById(R.id.leftButton).performClick();
        returnTo(detail, users);
        // With no shared users left, the detail hides its share-list entry once it is back in
        // front.
        assertEquals(View.GONE, shareList.getVisibility());
    }

    @Test
    public void twoDeletesConfirmedBeforeAnyAnswerEachRemoveTheirOwnUser() throws Exception {
        // carol signs in and binds a share of the lounge fan too
        call(s -> s.executeForLogin(CAROL, "uCarol", "Carol", ""));
        // executeForShareLevel returns the share code in the response's result field.
        String code = ((StringServiceResponse) call(s -> s.executeForShareLevel(ALICE, "ACCF23A1B201", "did-A1B201"))).result;
        call(s -> s.executeForBindShareDevice(CAROL, "ACCF23A1B201", code, "1"));
        open(ALICE, NO_SCREEN);
        tab(1);
        settle();
        view(R.id.lbShareList).performClick();
        SharedUserActivity users = next(SharedUserActivity.class);
        ListView rows = users.findViewById(R.id.lvUsers);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 holds the second shared user, who bound a share just above.
        assertEquals("Carol", text(rows.getChildAt(1).findViewById(R.id.tvUserName)));

        // Both confirmations happen inside answersAfter, so both deletes are pending together,
        // before any answer comes back.
        answersAfter(() -> {
            for (int i = 0; i < 2; i++) {
                // Row i stays in place each time, because no answer has removed a row yet.
                rows.getChildAt(i).findViewById(R.id.delete_button).performClick();
                press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
            }
            return null;
        });
        waitUntil(() -> rows.getAdapter().getCount() == 0);
        assertEquals("[]", get(INFO + "SearchCustomerShareInfo?openId=" + ALICE + "&pId=ACCF23A1B201"));
    }
}
