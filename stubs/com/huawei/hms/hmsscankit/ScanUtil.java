// Stand-in for the Huawei scan kit (com.huawei.hms.hmsscankit.ScanUtil). The kit's decoder is
// native code for Android devices and there is none on this host: the bitmap's codes are read
// by ZXing instead.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            HmsScan[] scans = new HmsScan[found.length];
            for (int i = 0; i < found.length; i++) {
                scans[i] = new HmsScan(found[i].getText());
            }
            return scans;
        } catch (NotFoundException e) {
            return new HmsScan[0];
        }
    }
}
