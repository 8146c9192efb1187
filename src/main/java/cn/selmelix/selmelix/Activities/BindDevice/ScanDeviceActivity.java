/*
 * Reads a QR code, either from the camera or from an image picked in the gallery. It parses the
 * code's text as JSON into a QRCode and asks the server, through DeviceDataService, to bind that
 * shared device to the current user's openId. Both sources end in handleForShared: the camera
 * through the listener set in onCreate, and the gallery through rightClick, the permission prompt
 * and onActivityResult. On success the activity returns RESULT_OK and closes. A refused code, a
 * network error or unparseable text restarts the camera preview so another code can be tried.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.selmelix.selmelix.Activities.BaseActivity;
import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.Models.BooleanServiceResponse;
import cn.selmelix.selmelix.Models.QRCode;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Views.TopBar;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;
import com.mylhyl.zxing.scanner.decode.QRDecode;

import es.dmoral.toasty.Toasty;

public class ScanDeviceActivity extends BaseActivity implements
        OnScannerCompletionListener {

    public static final String EXTRA_LASER_LINE_MODE = "extra_laser_line_mode";
    public static final int EXTRA_LASER_LINE_MODE_0 = 0;
    public static final int EXTRA_LASER_LINE_MODE_1 = 1;
    public static final int EXTRA_LASER_LINE_MODE_2 = 2;

    public static final String EXTRA_SCAN_FULL_SCREEN = "EXTRA_SCAN_FULL_SCREEN";
    public static final String EXTRA_HIDE_LASER_FRAME = "EXTRA_HIDE_LASER_FRAME";
    public static final String EXTRA_SCAN_MODE = "extra_scan_mode";
    public static final int EXTRA_SCAN_MODE_0 = 0;
    public static final int EXTRA_SCAN_MODE_1 = 1;
    public static final int EXTRA_SCAN_MODE_2 = 2;
    public static final String EXTRA_SHOW_THUMBNAIL = "EXTRA_SHOW_THUMBNAIL";

    private ScannerView mScannerView;
    private Result mLastResult;
    /**
     * Request code for the gallery pick; onActivityResult acts only on this code.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Request code for the storage permission prompt started from rightClick.
     */
    public static final int APPLY_READ_EXTERNAL_STORAGE = 0x111;
    private MyApplication _application;
    /**
     * OpenId of the signed-in user, read once in onCreate and sent with every bind request.
     */
    private String _openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        setTopBar(topBar);
        topBar.setRightButtonVisibility(true);
        this._application = (MyApplication) getApplicationContext();
        _openId = this._application.getOpenId();
        mScannerView = (ScannerView) findViewById(R.id.scanner_view);
        // Camera results go straight to handleForShared. The activity's own onScannerCompletion is
        // reached only from the gallery path in onActivityResult.
        mScannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                handleForShared(rawResult.toString());
            }
        });

        // Limits decoding to QR codes, which is the only format handleForShared is fed.
        mScannerView.setScanMode("QR_CODE");
        mScannerView.setLaserColor(Color.GREEN);
        mScannerView.setDrawText("",true);

    }

    @Override
    protected void rightClick() {
        //动态添加请求权限
        int hasReadExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission, the gallery waits for onRequestPermissionsResult to open it;
        // with the permission, it opens at once.
        if(hasReadExternalPermission != PackageManager.PERMISSION_GRANTED){
            //没有权限，向用户请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},APPLY_READ_EXTERNAL_STORAGE);
        }else{
            Intent i = new Intent(
                    Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // rightClick asks for a single permission, so grantResults[0] is its answer. The gallery
        // opens only when that permission was granted.
        for(int i = 0 ;i<permissions.length;i++){
            if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Intent pickIntent = new Intent(
                        Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, RESULT_LOAD_IMAGE);
            }
        }
    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity are read through the context that MyContextWrapper builds
        // from newBase and "cn".
        super.attachBaseContext(MyContextWrapper.wrap(newBase,"cn"));
    }

    @Override
    protected void onResume() {
        // The scanner is resumed and paused together with the activity, so the camera preview runs
        // only while this screen is in front.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        // Reached from the gallery path when the picked image gave no code. The warning is shown
        // and the activity closes, while failures after a camera scan keep the screen open.
        if (rawResult == null) {
            Toasty.warning(ScanDeviceActivity.this,getResources().getString(R.string.Scan_From_Album_No_QRCode),Toast.LENGTH_SHORT,true).show();
            finish();
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick gives a result code other than RESULT_OK, or null data, and then
        // nothing happens.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            // The DATA column gives the image's file path, which QRDecode reads from disk.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // An empty cursor or one without the column gives no path, which decodes to no code.
            String picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            // Decodes the file and answers through this listener. A null result goes to the
            // activity's onScannerCompletion; a found code goes to handleForShared, just like a
            // camera scan.
            QRDecode.decodeQR(picturePath, new OnScannerCompletionListener() {
                @Override
                public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                    if (rawResult == null) { ScanDeviceActivity.this.onScannerCompletion(rawResult, parsedResult, barcode); return; }
                    handleForShared(rawResult.toString());
                }
            });
        }
    }

    /**
     * 处理二维码扫描结果
     */
    private void handleForShared(String qrText){
        // 将二维码内容转化为QRCode
        Gson gson = new Gson();
        try {
            // Gson fills pId, shareCode and level from the JSON text. Text that is not JSON throws
            // and lands in the catch below. Empty text gives null, so reading info.pId throws a
            // NullPointerException, which also lands in the catch.
            final QRCode info = gson.fromJson(qrText,QRCode.class);
            // 服务器请求DataService实例
            final DeviceDataService deviceDataService = new DeviceDataService();
            deviceDataService.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse response) {
                    // The cast assumes this service answers bind requests with a
                    // BooleanServiceResponse; a false result means the server refused the code.
                    BooleanServiceResponse res = (BooleanServiceResponse)response;
                    if (res.result) {
                        Toasty.success(ScanDeviceActivity.this,getResources().getString(R.string.Add_Shared_Device_Successful),Toast.LENGTH_SHORT,true).show();
                        // The intent is only handed to setResult, so MainActivity is not started
                        // from here.
                        Intent intent = new Intent(ScanDeviceActivity.this, MainActivity.class);
                        intent.putExtra("result",true);
                        // The "result" extra tells the caller that a shared device was added.
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    else {
                        // The preview restarts, so the user can scan another code.
                        mScannerView.restartPreviewAfterDelay(1);
                        Toasty.warning(ScanDeviceActivity.this,getResources().getString(R.string.Scan_Bar_Code_Already_Used_Or_Past),Toast.LENGTH_SHORT,true).show();
                    }
                }

                @Override
                public void errorResponse(VolleyError error) {
                    // A request that fails at the network or HTTP level also returns to scanning
                    // instead of closing.
                    mScannerView.restartPreviewAfterDelay(1);
                    Toasty.warning(ScanDeviceActivity.this,getResources().getString(R.string.Add_Shared_Device_Failed),Toast.LENGTH_SHORT,true).show();
                }
            });

            // The listener above is set before this call, so the server's reply reaches it when
            // the request finishes.
            deviceDataService.executeForBindShareDevice(_openId,info.pId,info.shareCode,info.level);
        }
        catch (Exception e) {
            // Parse errors and a null QRCode end here, with the same outcome as a failed request.
            mScannerView.restartPreviewAfterDelay(1);
            Toasty.warning(ScanDeviceActivity.this,getResources().getString(R.string.Add_Shared_Device_Failed),Toast.LENGTH_SHORT,true).show();
        }

    }

}
