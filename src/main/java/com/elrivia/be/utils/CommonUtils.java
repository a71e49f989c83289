package com.elrivia.be.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elrivia.be.SDCardPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Phone, SMS, version, asset and image-compression helpers.
 */
public class CommonUtils {
    // Longest side of a compressed upload image, in pixels, and its JPEG quality.
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Opens the dialer with the number filled in; the user starts the call.
     */
    public static void dialPhoneNum(Activity activity, String phone) {
        if (StringUtil.isEmpty(phone)) return;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /**
     * Opens the SMS app with the receivers (one number, or several separated by ",") and the text.
     */
    public static void SendSMS(Activity activity, String mobiles, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (mobiles == null ? "" : mobiles)));
        intent.putExtra("sms_body", text);
        activity.startActivity(intent);
    }

    /**
     * The installed version code, 0 when it cannot be read.
     */
    public static int getVersionCodeNew(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The text of assets/&lt;name&gt;.txt, "" when it cannot be read.
     */
    public static String readAssetsTxt(Context context, String name) {
        try (InputStream in = context.getAssets().open(name + ".txt")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Scales the image down to at most MAX_SIDE pixels a side and writes it as a JPEG into the
     * image cache folder. Returns that file, or null when the image cannot be read or written.
     */
    public File compressFile(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return null;
            File dir = new File(SDCardPath.IMAGE_PATH_CACHE);
            if (!dir.exists()) dir.mkdirs();
            File out = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            }
            bitmap.recycle();
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
