/*
 * Posts a file's raw bytes over HTTP and hands the returned image address to a callback. The
 * shared instance must get a context through init before uploadfile, since both the upload URL and
 * the token header are built from it. The reply is read in full and its JSON "url" field is passed
 * on; a non-200 status or any exception ends in failure instead.
 */
package zalvotia.net.cn.arar.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 把头像文件上传到服务器的图片存储，返回图片地址。同步执行，需在子线程调用
 */
public class UploadAliUtil {
    private static UploadAliUtil instance;
    private Context context;

    public interface UploadCallback {
        void success(String url);

        void failure();
    }

    public static synchronized UploadAliUtil getInstance() {
        if (instance == null) {
            instance = new UploadAliUtil();
        }
        return instance;
    }

    public UploadAliUtil init(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        return this;
    }

    public void uploadfile(String path, UploadCallback callback) {
        try {
            File file = new File(path);
            HttpURLConnection connection = (HttpURLConnection) new URL(ConnectServer.getUrl(context,
                    ConnectServer.PHOTO_UPLOAD + "?name=" + URLEncoder.encode(file.getName(), "UTF-8"))).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // An empty token is sent when none has been saved.
            connection.setRequestProperty("token", (String) SPUtils.get(context, Config.TOKEN, ""));
            // copy closes both streams, which finishes the request body before the status is read.
            copy(new FileInputStream(file), connection.getOutputStream());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.failure();
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body);
            callback.success(new JSONObject(body.toString("UTF-8")).getString("url"));
        } catch (Exception e) {
            L.e("UploadAliUtil", e.toString());
            callback.failure();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns 0 or less, and closes both streams in every case.
     */
    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
