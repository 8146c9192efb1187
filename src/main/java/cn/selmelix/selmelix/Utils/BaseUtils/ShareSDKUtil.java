/*
 * Binds the share buttons of a dialog to the ShareSDK platforms WeChat, WeChat Moments, Sina Weibo
 * and QQ. Each platform gets either a given bitmap or a screenshot of the activity. A screenshot
 * is taken from the decor view's drawing cache, cropped to start at the content area, written as
 * JPEG under the directory from getPicturesPath, and announced to the media scanner through
 * scanPhoto. shareWX and shareWXM share web pages instead and set the static type before reporting
 * to the shared mPlatformActionListener, which reads type to pick its log text. The last method
 * writes exception text to an app-specific error.log file.
 */
package cn.selmelix.selmelix.Utils.BaseUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;

/**
 * 第三方工具类
 */

public class ShareSDKUtil {
    /**
     * Read by mPlatformActionListener to choose between login and share log messages. In this
     * class it is only assigned "share", so any value other than "login", including the initial
     * one, gives the share messages.
     */
    private static String type = "";

    /**
     * Wires only the WeChat and QQ buttons, then shows the dialog; a null dialog makes the call do
     * nothing. Every click builds fresh ShareParams, so nothing carries over between clicks, and
     * the empty listeners mean the user gets no result feedback.
     */
    public static void shareDevice(final Dialog mShareDialog, final Activity activity, final Bitmap picture) {
        if (mShareDialog != null) {
            /**
             * 微信
             */
            mShareDialog.findViewById(R.id.btnShareWeixin).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Read at click time, so the size matches the current orientation; it is used
                    // only when a screenshot has to be taken.
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setText("");
                    // With no bitmap the activity is captured and saved, and the file path is
                    // shared. Otherwise the bitmap is handed over in memory and no file is
                    // written.
                    if (picture == null) {
                        // isEmo false saves to the fixed Screenshot.jpg, so each share overwrites
                        // the previous one. If saving failed the path is null.
                        sp.setImagePath(getAndSaveCurrentScreenshotImage(false, activity, display.getWidth(), display.getHeight()));
                    } else {
                        sp.setImageData(picture);
                    }
                    sp.setShareType(Platform.SHARE_IMAGE);
                    Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                    // All three callbacks are empty, so success, failure and cancel are ignored
                    // here.
                    wx.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                    wx.share(sp);
                    // Dismissed right after share is called, whatever the later outcome.
                    mShareDialog.dismiss();
                }
            });

            /**
             * 腾讯QQ
             */
            mShareDialog.findViewById(R.id.btnShareQQ).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setText("");
                    String mDate = DateUtils.dateToStringNoSpace(new Date());
                    //保存图片
                    String fileName = null;
                    try {
                        // Unlike the WeChat branch, QQ always receives a file path, even when a
                        // bitmap was passed in. It writes the same Screenshot.jpg that
                        // getAndSaveCurrentScreenshotImage uses for isEmo false.
                        File pictures = getPicturesPath();
                        fileName = pictures.getAbsolutePath() + "/Screenshot.jpg";
                        File screenshotFile = new File(fileName);

                        // The directory must exist before createNewFile, or that call throws and
                        // the share falls back to a null path.
                        if (!pictures.exists()) {
                            pictures.mkdirs();
                        }
                        // Returns false when the file already exists. That is harmless because the
                        // FileOutputStream below truncates it.
                        screenshotFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(screenshotFile);
                        if (null != fos) {
                            // JPEG at quality 90. The file is flushed and closed before its path
                            // is given to scanPhoto and the share params. With no bitmap given,
                            // the activity is captured at click time, as for WeChat.
                            (picture != null ? picture : getCurrentScreenshotBitmap(activity)).compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();

                        }
                    } catch (Exception e) {
                        // Any failure, including a null bitmap reaching compress, leaves fileName
                        // null. scanPhoto then returns early and the params carry a null image
                        // path.
                        fileName = null;
                        e.printStackTrace();
                    }
                    // Runs only after the stream is closed, so the scanner sees the complete JPEG.
                    scanPhoto(activity.getApplicationContext(), fileName);
                    sp.setImagePath(fileName);
                    sp.setShareType(Platform.SHARE_IMAGE);
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    // Empty callbacks: the QQ result is not reported.
                    qq.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                    qq.share(sp);
                    mShareDialog.dismiss();
                }
            });
            // Shown only after every listener is attached, so no button is live without its
            // handler.
            mShareDialog.show();
        }
    }

    /**
     * 分享截图
     *
     * @param mShareDialog
     * @param activity
     */
    public static void shareScreenshot(final Dialog mShareDialog, final Activity activity, final Bitmap picture) {
        if (mShareDialog != null) {

            /**
             * 微信
             */
            mShareDialog.findViewById(R.id.btnShareWeixin).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setText("");
                    if (picture == null) {
                        sp.setImagePath(getAndSaveCurrentScreenshotImage(false, activity, display.getWidth(), display.getHeight()));
                    } else {
                        sp.setImageData(picture);
                    }
                    sp.setShareType(Platform.SHARE_IMAGE);
                    Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                    wx.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            // The final true argument asks Toasty to draw its icon. The message
                            // comes from the app's string resources.
                            Toasty.success(activity, activity.getResources().getString(R.string.Sharing_success), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Toasty.warning(activity, activity.getResources().getString(R.string.Sharing_failed), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            Toasty.warning(activity, activity.getResources().getString(R.string.Sharing_canceled), Toast.LENGTH_SHORT, true).show();
                        }
                    });
                    wx.share(sp);
                    mShareDialog.dismiss();
                }
            });

            /**
             * 微信朋友圈
             */
            mShareDialog.findViewById(R.id.btnShareWeixinFriend).setOnClickListener(new View.OnClickListener() {
                // Identical to the WeChat branch except that the target is WechatMoments.
                public void onClick(View v) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setText("");
                    if (picture == null) {
                        sp.setImagePath(getAndSaveCurrentScreenshotImage(false, activity, display.getWidth(), display.getHeight()));
                    } else {
                        sp.setImageData(picture);
                    }
                    sp.setShareType(Platform.SHARE_IMAGE);
                    // Fetches the Moments platform by name. The local name wx is reused, but this
                    // is a different platform object from the one in the previous handler.
                    Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
                    wx.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Toasty.success(activity, activity.getResources().getString(R.string.Sharing_success), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Toasty.warning(activity, activity.getResources().getString(R.string.Sharing_failed), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            Toasty.warning(activity, activity.getResources().getString(R.string.Sharing_canceled), Toast.LENGTH_SHORT, true).show();
                        }
                    });
                    wx.share(sp);
                    mShareDialog.dismiss();
                }
            });

            /**
             * 新浪微博
             */
            mShareDialog.findViewById(R.id.btnShareWeibo).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setText("");
                    // Same choice as the other branches: a screenshot file when picture is null,
                    // raw bitmap data otherwise.
                    if (picture == null) {
                        sp.setImagePath(getAndSaveCurrentScreenshotImage(false, activity, display.getWidth(), display.getHeight()));
                    } else {
                        sp.setImageData(picture);
                    }
                    // The params go to Sina Weibo with the same toast feedback as the WeChat
                    // branches.
                    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                    sina.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Toasty.success(activity, activity.getResources().getString(R.string.Sharing_success), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Toasty.warning(activity, activity.getResources().getString(R.string.Sharing_failed), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            Toasty.warning(activity, activity.getResources().getString(R.string.Sharing_canceled), Toast.LENGTH_SHORT, true).show();
                        }
                    });
                    sina.share(sp);
                    mShareDialog.dismiss();
                }
            });

            /**
             * 腾讯QQ
             */
            mShareDialog.findViewById(R.id.btnShareQQ).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setText("");
                    // Same capture-or-bitmap choice. This is the QQ branch of shareScreenshot,
                    // distinct from the always-file QQ branch in shareDevice.
                    if (picture == null) {
                        sp.setImagePath(getAndSaveCurrentScreenshotImage(false, activity, display.getWidth(), display.getHeight()));
                    } else {
                        sp.setImageData(picture);
                    }
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            Toasty.success(activity, activity.getResources().getString(R.string.Sharing_success), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            Toasty.warning(activity, activity.getResources().getString(R.string.Sharing_failed), Toast.LENGTH_SHORT, true).show();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            Toasty.warning(activity, activity.getResources().getString(R.string.Sharing_canceled), Toast.LENGTH_SHORT, true).show();
                        }
                    });
                    qq.share(sp);
                    mShareDialog.dismiss();
                }
            });
            mShareDialog.show();
        }
    }

    /**
     * 微信朋友圈
     */
    public static void shareWXM(String title, String url, String content, String imagePath) {
        type = "share";
        Platform.ShareParams sp = new Platform.ShareParams();
        /* 标题 */
        sp.setTitle(title);
        /* 内容 */
        sp.setText(content);
        /* 标题网址 */
        if (url != null) {
            // titleUrl is set only for a non-null url, yet setUrl below is always called with the
            // same value, null included.
            sp.setTitleUrl(url);
        }
        /* 分享所要展示照片 */
        if (imagePath != null) {
            // The image is optional. Without it the card is sent with only title, text and url.
            sp.setImagePath(imagePath);
        }
        /* 类型为网页 */
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(url);
        Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
        // The shared static listener only writes to the log, so callers get no result back.
        wx.setPlatformActionListener(mPlatformActionListener);
        wx.share(sp);
    }

    /**
     * 微信
     */
    public static void shareWX(String title, String url, String content, String imagePath) {
        type = "share";
        Platform.ShareParams sp = new Platform.ShareParams();
        /* 标题 */
        sp.setTitle(title);
        /* 内容 */
        sp.setText(content);
        /* 标题网址 */
        if (url != null) {
            sp.setTitleUrl(url);
        }
        /* 分享所要展示照片 */
        if (imagePath != null) {
            sp.setImagePath(imagePath);
        }
        /* 类型为网页 */
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(url);
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.setPlatformActionListener(mPlatformActionListener);
        wx.share(sp);
    }

    /**
     * 获取屏幕分辨率
     *
     * @param activity
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm;
    }

    /**
     * 截取当前屏幕
     *
     * @param activity
     * @return
     */
    public static Bitmap getCurrentScreenshotBitmap(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Bitmap bmp = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        View decorview = activity.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);
        bmp = decorview.getDrawingCache();
        return bmp;
    }

    /**
     * 截屏功能，区域分辨率
     *
     * @param width
     * @param height
     */

    private static Bitmap takeScreenShot(int width, int height) {
        Bitmap bitmap = null;
        try {
            ImageReader mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            Image image = mImageReader.acquireLatestImage();
            int imageWidth;
            int imageHeight;
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can carry padding past the real pixels. For example, width 1080, pixelStride 4
            // and rowStride 4352 give 4352 - 4320 = 32 padding bytes.
            int rowPadding = rowStride - pixelStride * imageWidth;
            // The width is widened by rowPadding / pixelStride pixels (32 / 4 = 8, so 1088) so
            // that copyPixelsFromBuffer consumes exactly one buffer row per bitmap row. The next
            // step crops back to 1080.
            bitmap = Bitmap.createBitmap(imageWidth + rowPadding / pixelStride, imageHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // 创建位图
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight);
            image.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 通过传入的活动对象,截取当前活动屏幕. 裁剪掉内容区以上的部分并保存
     *
     * @param activity 当前活动
     * @return 截图保存路径,失败时为null
     */
    public static String getAndSaveCurrentScreenshotImage(boolean isEmo, Activity activity, int width, int height) {
        int statusBarHeight = 0;
        String fileName = null;


        //1 获取状态栏高度
        Rect outRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // The visible frame's top is the status bar height in window coordinates.
        int statusBar = outRect.top;

        //2 获取内容区顶部位置
        View v = activity.getWindow().findViewById(android.R.id.content);
        int contentViewTop = v.getTop();
        int titleBarHeight = contentViewTop - statusBar;
        // The sum reduces to contentViewTop. For example, statusBar 63 and contentViewTop 210 give
        // titleBarHeight 147 and a crop offset of 210.
        statusBarHeight = statusBar + titleBarHeight;

        // 获取屏幕截图
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        // The crop below takes rows from statusBarHeight for height - statusBarHeight rows, for
        // example y = 210 and 1920 - 210 = 1710 rows. It happens before the cache is destroyed.
        // createBitmap throws if that region exceeds the cached bitmap, and it sits outside the
        // try, so that failure reaches the caller.
        view.buildDrawingCache();

        // 从内容区顶部开始裁剪截屏图
        Bitmap screenshotImage = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight);
        // 释放资源
        view.destroyDrawingCache();
        // Used only by the isEmo branch as the file name, so EMO screenshots pile up under
        // timestamped names.
        String mDate = DateUtils.dateToStringNoSpace(new Date());
        try {
            File pictures;
            File screenshotFile;
            // For EMO the directory is the shared external storage root plus EMO. Otherwise it is
            // the app-specific pictures directory.
            if (isEmo) {
                pictures = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "EMO");
                fileName = pictures.getAbsolutePath() + File.separator + mDate + ".jpg";
                screenshotFile = new File(fileName);
            } else {
                pictures = getPicturesPath();
                fileName = pictures.getAbsolutePath() + "/Screenshot.jpg";
                screenshotFile = new File(fileName);
            }

            // mkdirs must run before createNewFile, which fails when the parent directory is
            // missing.
            if (!pictures.exists()) {
                pictures.mkdirs();
            }
            // A false return for an existing file is ignored, and the stream truncates it anyway.
            screenshotFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(screenshotFile);
            if (null != fos) {
                // JPEG at quality 90, flushed and closed before the path is returned or scanned.
                screenshotImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();

            }
        } catch (Exception e) {
            // A null result tells callers the save failed, and scanPhoto skips it.
            fileName = null;
            e.printStackTrace();
        }
        // Runs for both branches so the new or overwritten image shows up in gallery apps.
        scanPhoto(activity.getApplicationContext(), fileName);
        return fileName;
    }

    public static void scanPhoto(Context ctx, String imgFileName) {
        if (imgFileName == null) {
            return;
        }
        //通知图库更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        // Fire-and-forget: the scan runs later and its outcome is not reported back.
        ctx.sendBroadcast(mediaScanIntent);
    }

    /**
     * Shared by shareWX and shareWXM. It only logs, at error level, and picks login or share
     * wording from the static type, so a later assignment to type changes the wording of callbacks
     * still pending.
     */
    public static PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            // The login branch reads the user id and name from the platform's stored data.
            if (type.equals("login")) {
                Log.e("onComplete", "登录成功");
                Log.e("openid", plat.getDb().getUserId());
                Log.e("username", plat.getDb().getUserName());
            } else {
                Log.e("onComplete", "分享成功");

            }
        }

        // 错误回调
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // The throwable is logged once unconditionally and again with the login or share
            // prefix.
            Log.e("onError", "" + throwable.toString());
            if (type.equals("login")) {
                Log.e("onError", "登录失败" + throwable.toString());
            } else {
                Log.e("onError", "分享失败" + throwable.toString());
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            // Cancel only logs. Nothing is returned to the caller or shown to the user.
            if (type.equals("login")) {
                Log.e("onCancel", "登录取消");
            } else {
                Log.e("onCancel", "分享取消");
            }
        }
    };

    //获得图片存放目录
    public static File getPicturesPath() {
        File mTempFile;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            // MyApplication.getContext() supplies the context here, so this works without an
            // activity.
            mTempFile = MyApplication.getContext()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {

            mTempFile = MyApplication.getContext()
                    .getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE);
        }
        return mTempFile;
    }

    //获取错误日志存入文件
    public static void saveGlobalExceptionInfo(String exceptionInfo) {

        File mTempFile;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            mTempFile = MyApplication.getContext()
                    .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {

            mTempFile = MyApplication.getContext()
                    .getDir(Environment.DIRECTORY_DOCUMENTS, Context.MODE_PRIVATE);
        }

        String fileName = null;
        FileOutputStream out = null;
        try {
            fileName = mTempFile.getAbsolutePath() + "/" + "error.log";
            File textFile = new File(fileName);

            // The directory is created before the file, because createNewFile fails without its
            // parent.
            if (!mTempFile.exists()) {
                mTempFile.mkdirs();
            }
            if (!textFile.exists()) {
                textFile.createNewFile();
            }
            // Opened without append mode, which truncates any previous log contents.
            out = new FileOutputStream(textFile);
            if (out != null) {
                // Encoded with the platform default charset.
                byte[] bytes = exceptionInfo.getBytes();
                out.write(bytes);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when the write throws. A
            // failing close is only logged.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
