/*
 * Tests adding a shared device from a QR code, either seen by the camera or picked from the album.
 * shareCode(...) asks the server for a fresh share code and writes it, with owner, device and
 * level, into a JSON string. qr(...) then renders that string as a PNG in a temporary folder.
 * camera(...) stores the image's path in a system property from which the scanner's camera image
 * is taken. pick(...) answers the album's pick intent with a URI that the Gallery provider
 * resolves to the file. Camera and storage permissions are granted before every test, and the
 * tests check toasts, whether the scanner finishes, and BOB's device list.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.Models.StringServiceResponse;
import cn.selmelix.selmelix.R;

import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.encode.QREncode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: adding a shared device by its QR code, seen by the camera or picked from the album. */
public class ScanShareTest extends BindFlow {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The phone's gallery: answers a picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Assigned by pick(...) on the provider instance registered for the media authority, and
         * its path is what query returns.
         */
        File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor holds one row whose single value is the image path, under whatever column
            // name the caller's projection gives.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{image.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void grantCameraAndStorage() {
        // Granting both permissions up front keeps any permission request from interrupting the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    File png(Bitmap bitmap) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The QR image of the device detail's share job: a fresh share code from the server, in the detail's JSON. */
    File shareCode(String owner, String pId, String did, String level) throws Exception {
        String code = ((StringServiceResponse) call(s -> s.executeForShareLevel(owner, pId, did))).result;
        // The values are joined without escaping, so none of them may contain a quote or a
        // backslash.
        String content = "{\"shareCode\":\"" + code + "\",\"openId\":\"" + owner + "\",\"pId\":\"" + pId + "\",\"level\":\"" + level + "\"}";
        return qr(content);
    }

    File qr(String content) throws Exception {
        // A margin of 0 leaves no border around the code, and the TEXT type encodes the content
        // unchanged as plain text.
        return png(new QREncode.Builder(RuntimeEnvironment.getApplication()).setMargin(0)
                .setParsedResultType(ParsedResultType.TEXT).setContents(content).setSize(500).build().encodeAsBitmap());
    }

    static void camera(File image) {
        System.setProperty("scanner.camera.image", image.getPath());
    }

    /** Main screen's right top-bar text -> the scanner. */
    ScanDeviceActivity scanner(MainActivity main) throws Exception {
        click(main, R.string.main_scan);
        return next(ScanDeviceActivity.class);
    }

    /** The album button, then the gallery hands back the image. */
    void pick(ScanDeviceActivity scan, File image) {
        // Registers Gallery under the media authority, the same one as the content URI returned
        // below, so the scanner's path lookup reaches this image.
        Robolectric.setupContentProvider(Gallery.class, "media").image = image;
        click(scan, R.string.scan_album);
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the result a gallery app would: RESULT_OK with a content URI that Gallery turns
        // into the file's path.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    @Test
    public void cameraSeesShareCodeBindsTheShareAndMainListsTheSharedDevice() throws Exception {
        // Level "1" here and "0" in the album test both bind successfully.
        camera(shareCode(ALICE, "ACCF23A1B203", "did-A1B203", "1"));
        MainActivity main = main(BOB);
        assertFalse(devices(main).contains("ACCF23A1B203"));

        ScanDeviceActivity scan = scanner(main);
        waitUntil(scan::isFinishing);
        assertEquals(scan.getString(R.string.Add_Shared_Device_Successful), toast());
        // Once the scanner has closed, main is brought back and its list is polled until the
        // shared device appears.
        returnTo(main, scan);
        waitUntil(() -> devices(main).contains("ACCF23A1B203"));
    }

    @Test
    public void albumShareCodeBindsOnceAndTheUsedCodeThenWarns() throws Exception {
        File code = shareCode(ALICE, "ACCF23A1B203", "did-A1B203", "0");
        MainActivity main = main(BOB);
        ScanDeviceActivity scan = scanner(main);
        pick(scan, code);
        waitUntil(scan::isFinishing);
        // A successful album bind reports RESULT_OK to the screen that opened the scanner.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // The same code, already used once, is now shown to a fresh scanner through the camera.
        camera(code);
        ScanDeviceActivity again = scanner(main);
        // The server refuses the used code, the scanner warns, and it stays open to look again.
        waitUntil(() -> again.getString(R.string.Scan_Bar_Code_Already_Used_Or_Past).equals(toast()));
        assertFalse(again.isFinishing());
        // the camera looks again 1 ms later, and the server refuses the code again
        int warned = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitUntil(() -> ShadowToast.shownToastCount() > warned);
    }

    @Test
    public void albumImageWithoutQrCodeWarnsAndCloses() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // An all-white image contains no QR code for the album decoder to find.
        blank.eraseColor(Color.WHITE);
        ScanDeviceActivity scan = scanner(main(BOB));
        pick(scan, png(blank));
        assertEquals(scan.getString(R.string.Scan_From_Album_No_QRCode), toast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void codeThatIsNoShareWarnsAndTheCameraLooksAgain() throws Exception {
        // This is valid QR content but not share JSON, so it gives the failed-share warning rather
        // than the used-code one.
        camera(qr("http://example.invalid/not-a-share"));
        ScanDeviceActivity scan = scanner(main(BOB));
        waitUntil(() -> scan.getString(R.string.Add_Shared_Device_Failed).equals(toast()));
        assertFalse(scan.isFinishing());
        int warned = ShadowToast.shownToastCount();
        // the camera looks again 1 ms later (a redraw's frame may move the clock on further)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ShadowToast.shownToastCount() > warned);
    }
}
