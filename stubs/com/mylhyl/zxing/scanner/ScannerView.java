// Stand-in for the zxing scanner library com.mylhyl.zxing.scanner (not served by any registry):
// a camera stand-in. Its "camera" sees the image file named by the JVM system property
// "scanner.camera.image", looked at when the view resumes and when the preview restarts. When the
// file exists and holds a QR code (read through QRDecode), the scan goes to the listener on the
// main thread; otherwise nothing happens. The view draws the scan frame, its laser line and text.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.decode.QRDecode;

import java.io.File;

public class ScannerView extends View {
    private static final String CAMERA_IMAGE_PROPERTY = "scanner.camera.image";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScannerCompletionListener listener;
    private int laserColor = Color.GREEN;
    private String drawText = "";
    private boolean drawTextBelowFrame = true;

    private final Runnable look = new Runnable() {
        @Override
        public void run() {
            lookThroughCamera();
        }
    };

    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /** The camera stand-in reads QR codes only (QRDecode), which is the mode the app asks for. */
    public void setScanMode(String scanMode) {
    }

    public void setLaserColor(int laserColor) {
        this.laserColor = laserColor;
        invalidate();
    }

    /** text is drawn under the scan frame when bottom is true, above it otherwise. */
    public void setDrawText(String text, boolean bottom) {
        drawText = text;
        drawTextBelowFrame = bottom;
        invalidate();
    }

    /** Starts the camera: it takes one look at the scene. */
    public void onResume() {
        mainHandler.removeCallbacks(look);
        mainHandler.post(look);
    }

    /** Stops the camera: a pending look is dropped. */
    public void onPause() {
        mainHandler.removeCallbacks(look);
    }

    /** After a scan the camera waits; this has it look again after delayMs milliseconds. */
    public void restartPreviewAfterDelay(long delayMs) {
        mainHandler.removeCallbacks(look);
        mainHandler.postDelayed(look, delayMs);
    }

    private void lookThroughCamera() {
        String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            // A missing file or an image without a code ends this look with no retry. The
            // library's camera keeps decoding frames until a code appears.
            return;
        }
        QRDecode.decodeQR(path, new OnScannerCompletionListener() {
            @Override
            public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                if (rawResult != null && listener != null) {
                    listener.onScannerCompletion(rawResult, parsedResult, barcode);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + side, top + side, paint);
        paint.setColor(laserColor);
        // The laser line is drawn once, fixed across the middle of the frame. The library's
        // scanner sweeps its line over the frame.
        canvas.drawLine(left, top + side / 2, left + side, top + side / 2, paint);
        if (drawText != null && !drawText.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            float y = drawTextBelowFrame ? top + side + paint.getTextSize() * 2 : top - paint.getTextSize();
            canvas.drawText(drawText, getWidth() / 2f, y, paint);
        }
    }
}
