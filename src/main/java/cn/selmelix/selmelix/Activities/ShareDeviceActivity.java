/*
 * Shows a QR code bitmap passed in the intent as a byte array, and shares it through ShareSDK to
 * WeChat or QQ. WeChat receives the bitmap itself. QQ receives a file path: the bitmap is first
 * written as a JPEG to the pictures directory, then scanned, then shared by path. Both share
 * handlers stop with a warning when the bitmap is null. Each platform listener shows a toast for
 * success, error or cancel.
 */
package cn.selmelix.selmelix.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.DateUtils;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Utils.BaseUtils.ShareSDKUtil;
import cn.selmelix.selmelix.Views.TopBar;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

public class ShareDeviceActivity extends BaseActivity {
    /**
     * Null if the bytes do not decode, which both share handlers check before sharing.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        setTopBar(topBar);
        topBar.setRightButtonVisibility(false);

        ImageView ivQRCode=(ImageView)findViewById(R.id.ivQRCode);
        Intent intent = getIntent();
        if (intent != null) {
            byte[] bitmapBytes = intent.getByteArrayExtra("bitmap");
            // BitmapFactory.decodeByteArray returns null for data it cannot decode, leaving bitmap
            // null.
            bitmap= BitmapFactory.decodeByteArray(bitmapBytes,0,bitmapBytes.length);
            ivQRCode.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void rightClick() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "cn"));//切换为中文语言环境
    }

    public void actionForShareForWechat(View view) {
        if(bitmap==null){
            Toasty.warning(this, this.getResources().getString(R.string.Get_Share_Failed), Toast.LENGTH_SHORT, true).show();
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        // The text is empty, so only the image is shared.
        sp.setText("");
        sp.setImageData(bitmap);
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        // WeChat outcomes use the Get_Share_* strings; QQ's listener below uses the Sharing_*
        // strings.
        weChat.setPlatformActionListener(new PlatformActionListener( ) {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toasty.warning(ShareDeviceActivity.this, ShareDeviceActivity.this.getResources().getString(R.string.Get_Share_Failed), Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toasty.success(ShareDeviceActivity.this, ShareDeviceActivity.this.getResources().getString(R.string.Get_Share_Success), Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toasty.warning(ShareDeviceActivity.this, ShareDeviceActivity.this.getResources().getString(R.string.Get_Share_Cancel), Toast.LENGTH_SHORT, true).show();
            }
        });

        weChat.share(sp);
    }

    public void actionForShareForQQ(View view) {
        if(bitmap==null){
            Toasty.warning(this, this.getResources().getString(R.string.Get_Share_Failed), Toast.LENGTH_SHORT, true).show();
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("");
        Date now=new Date();
        String strNow=DateUtils.dateToStringNoSpace(now);
        String picPath=null;
        try{
            File path = ShareSDKUtil.getPicturesPath();
            // The name is fixed, so each QQ share overwrites the file written by the previous one.
            File saveFile = new File(path,"Screenshot.jpg");
            picPath  =   path.getAbsolutePath()+"/Screenshot.jpg";
            //图片先保存到本地文件，再以路径传给QQ
            if(!path.exists()){
                path.mkdirs();
            }
            // createNewFile returns false when the file already exists, and the stream below
            // truncates it either way.
            saveFile.createNewFile();
            FileOutputStream fileOutputStream   =   new FileOutputStream(saveFile);
            if(fileOutputStream!=null){
                // JPEG at quality 90; the file must be fully written and closed before its path is
                // handed on.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }catch   (Exception   e)   {
            e.printStackTrace();
            // Any failure while writing warns, as a missing bitmap does, and shares nothing.
            Toasty.warning(this, this.getResources().getString(R.string.Get_Share_Failed), Toast.LENGTH_SHORT, true).show();
            return;
        }
        // Runs only after the file was written without an exception, since any failure returns
        // early.
        ShareSDKUtil.scanPhoto(ShareDeviceActivity.this,picPath);
        // QQ gets the image by file path, unlike WeChat, which gets the bitmap data.
        sp.setImagePath(picPath);
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener( ) {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toasty.warning(ShareDeviceActivity.this, ShareDeviceActivity.this.getResources().getString(R.string.Sharing_failed), Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toasty.success(ShareDeviceActivity.this, ShareDeviceActivity.this.getResources().getString(R.string.Sharing_success), Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toasty.warning(ShareDeviceActivity.this, ShareDeviceActivity.this.getResources().getString(R.string.Sharing_canceled), Toast.LENGTH_SHORT, true).show();
            }
        });

        qq.share(sp);
    }


}
