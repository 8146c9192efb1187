// Stand-in for the zxing scanner library com.mylhyl.zxing.scanner (not served by any registry):
// draws the contents as a black-on-white QR code bitmap with zxing core's QRCodeWriter.
package com.mylhyl.zxing.scanner.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QREncode {
    private final String contents;
    private final int size;
    private final Integer margin;

    private QREncode(Builder builder) {
        contents = builder.contents;
        size = builder.size;
        margin = builder.margin;
    }

    /**
     * The code as a size x size bitmap (larger if the contents need more modules), or null when
     * the contents cannot be encoded.
     */
    public Bitmap encodeAsBitmap() {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        if (margin != null) {
            hints.put(EncodeHintType.MARGIN, margin);
        }
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static class Builder {
        private String contents;
        private int size;
        private Integer margin;

        public Builder(Context context) {
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        /** Only text is encoded here: the contents go into the code as they are. */
        public Builder setParsedResultType(ParsedResultType type) {
            return this;
        }

        public Builder setContents(String contents) {
            this.contents = contents;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public QREncode build() {
            return new QREncode(this);
        }
    }
}
