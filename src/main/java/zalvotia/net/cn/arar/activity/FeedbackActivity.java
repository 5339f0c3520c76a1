/*
 * Collects a user's feedback text and contact detail and sends them to a server. Tapping submit
 * checks the network, requires both fields, shows a loading dialog and passes the text to
 * ConnectServer.getfeedback, with this activity as the FeedListener whose success and fail
 * callbacks close the dialog and show a toast. The inner thread class takes a file-based route
 * instead. It writes app version and Build fields, then the message and contact, into a text file
 * under Config.FEED_BACK_DIR and uploads it with AsyncHttpClient. Its handler also uses the shared
 * dialog and formatter fields.
 */
package zalvotia.net.cn.arar.activity;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.ActivityBase;
import zalvotia.net.cn.arar.impl.FeedListener;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.NetUtils;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.T;
import zalvotia.net.cn.arar.view.LoadingDialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends ActivityBase implements View.OnClickListener, FeedListener {

    private static final String TAG = "FeedbackActivity";
    private EditText feedback_content;//反馈内容
    private EditText feedback_contact;//反馈联系人
    private Button btn_feedback_submit;//提交反馈返回信息按钮
    /**
     * Gives a file-name-friendly timestamp for MyThread.run, with dashes in place of spaces or
     * colons, so the name stays valid on the file system.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private LoadingDialog dialog;//提交反馈信息dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        setActivityTitle(FeedbackActivity.this, R.mipmap.button_back, R.string.feedback_title, 0);
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        feedback_content = (EditText) findViewById(R.id.feebback_content);
        feedback_contact = (EditText) findViewById(R.id.feedback_contact);
        btn_feedback_submit = (Button) findViewById(R.id.btn_feedback_submit);
        btn_feedback_submit.setOnClickListener(this);
        // Created once and reused; sendToServer shows it, and success, fail and MyThread's
        // response handler each dismiss it.
        dialog = new LoadingDialog(this, R.style.MyDialog, R.string.submiting);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_feedback_submit:

                feedback();
                break;
            // The back case closes the screen without sending anything.
            case R.id.ib_title_left_back:
                finish();
                break;
        }
    }

    /**
     * 反馈
     */
    private void feedback() {
        // Checks run in order: network, then message, then contact. Each failure only shows a
        // toast, so the dialog is never shown and nothing is sent.
        if (NetUtils.isConnected(this)) {
            // Trimming makes whitespace-only input count as empty for the checks below.
            String msg = feedback_content.getText().toString().trim();
            String contact = feedback_contact.getText().toString().trim();
            if (TextUtils.isEmpty(msg)) {
                T.showShort(this, R.string.suggestions_txt);
            } else if (TextUtils.isEmpty(contact)) {
                T.showShort(this, R.string.contact_fill_in_tips);
            } else {
                sendToServer(msg, contact);
            }
        } else {
            T.showShort(this, R.string.feedback_no_network_tips);
        }
    }

    private void sendToServer(String msg, String contact) {
        // Shown before the request starts so that whichever callback fires can dismiss it.
        dialog.show();
        ConnectServer.getfeedback(this, msg, contact, this);
    }

    /**
     * The screen is not finished on success, so the form keeps the submitted text.
     */
    @Override
    public void success() {
        dialog.dismiss();
        T.showShort(FeedbackActivity.this, R.string.feedback_submit_success_tips);

    }

    @Override
    public void fail() {
        dialog.dismiss();
        T.showShort(FeedbackActivity.this, R.string.submit_failed_tips);
    }

    /**
     * Builds and uploads a feedback file on its own thread. run calls Looper.prepare before the
     * response handler is created and Looper.loop at the end, which blocks and keeps the thread
     * alive to deliver the HTTP callbacks.
     */
    private class MyThread extends Thread {

        private String msg;
        private String contact;
        private Context context;
        /**
         * HashMap order is unspecified, so the "key = value" lines appear in the file in no fixed
         * order.
         */
        private Map<String, String> infos = new HashMap<String, String>();
        AsyncHttpClient async;
        AsyncHttpResponseHandler asyncHttpResponseHandler;

        public MyThread(String msg, String contact, Context context) {
            this.msg = msg;
            this.contact = contact;
            this.context = context;
        }

        public void collectDeviceInfo(Context ctx) {
            try {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                        PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    // A missing version name is stored as the literal text "null".
                    String versionName = pi.versionName == null ? "null"
                            : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    infos.put("versionName", versionName);
                    infos.put("versionCode", versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                L.e(TAG, "an error occured when collect package info");
            }
            // Reads every field declared on Build by reflection with a null target. A field whose
            // value is null makes toString throw; that is caught and logged, and the field is left
            // out.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    infos.put(field.getName(), field.get(null).toString());
                    L.d(TAG, field.getName() + " : " + field.get(null));
                } catch (Exception e) {
                    L.e(TAG, "an error occured when collect crash info");
                }
            }
        }

        @Override
        public void run() {
            Looper.prepare();
            collectDeviceInfo(context);
            StringBuffer sBuffer = new StringBuffer();
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sBuffer.append(key + " = " + value + "\n");
            }
            sBuffer.append(msg);
            // The contact goes on its own labelled line after the message, only when non-empty.
            if (!TextUtils.isEmpty(contact)) {
                sBuffer.append("\n联系方式：" + contact);
            }
            String time = formatter.format(new Date());
            String account = (String) SPUtils.get(FeedbackActivity.this, "LOGIN_ACCOUNT", "");
            // An empty saved account becomes "default". With account "abc" the name is the fixed
            // prefix, then "abc", a dash and the timestamp, ending in ".txt".
            account = "".equals(account) ? "default" : account;
            final String fileName = "ipretty-feedback-" + account + "-" + time + ".txt";
            String path = Config.FEED_BACK_DIR;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The directory and name are joined with no separator, so FEED_BACK_DIR must end with
            // one.
            final File file = new File(path + fileName);
            asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] headers, byte[] content) {
                    L.i(TAG, "捕获线程的onSuccess");
                    // The local file is deleted only after a successful upload. On failure it
                    // stays in the directory.
                    if (file.exists()) {
                        file.delete();
                    }
                    T.showShort(FeedbackActivity.this, R.string.feedback_submit_success_tips);
                    dialog.dismiss();
                    finish();
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    L.i(TAG, "捕获线程的onFailure");
                    L.i(TAG, "arg0=" + arg0);
                    L.i(TAG, "arg1=" + arg1);
                    L.i(TAG, "arg2=" + arg2);
                    L.i(TAG, "arg3=" + arg3);
                    T.showShort(FeedbackActivity.this, R.string.submit_failed_tips);
                    dialog.dismiss();
                }
            };
            try {
                // getBytes uses the platform default charset. If writing throws, the stack trace
                // is printed and no upload happens, but the loop below still starts.
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sBuffer.toString().getBytes());
                fos.close();
                sendFeedBack2Server(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Looper.loop();
        }

        private void sendFeedBack2Server(File file) {

            // Only an existing, non-empty file is posted. Otherwise no request is made and neither
            // handler callback runs.
            if (file.exists() && file.length() > 0) {
                async = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                try {
                    // The file is sent as the multipart part named "feedback". If it cannot be
                    // opened, the error is printed and the post still goes out.
                    params.put("feedback", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                }
                async.post("http://203.0.113.10/UploadFile/UploadFileServlet", params, asyncHttpResponseHandler);
                L.i(TAG, "postto");
            }
        }
    }
}
