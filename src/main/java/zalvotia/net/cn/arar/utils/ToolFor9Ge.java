/*
 * Turns a Bitmap into a one-line Base64 JPEG string and deletes image files by path.
 */
package zalvotia.net.cn.arar.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片工具
 */
public class ToolFor9Ge {
    public static String getBase64FromBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality is the JPEG quality from 0 to 100; NO_WRAP keeps the result free of line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void deleteImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
