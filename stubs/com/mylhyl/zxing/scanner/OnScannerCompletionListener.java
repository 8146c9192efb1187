// Stand-in for the zxing scanner library com.mylhyl.zxing.scanner (not served by any registry):
// receives a scan: the zxing Result and its ParsedResult (both null when the image holds no code)
// and the scanned image.
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
