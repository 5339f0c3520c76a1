/*
 * Downloads the logged-in account's records from the server and stores them locally, one run per
 * start. onStartCommand reads the account and starts the request with this service as listener.
 * onSuccess parses the reply on a new thread, tags each record with the account plus a date and
 * time from its creation time, and inserts it. The service stops itself after a failed request and
 * after the parsing thread ends.
 */
package zalvotia.net.cn.arar.services;

import zalvotia.net.cn.arar.NetData.RecordNetData;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.impl.OnUploadAndDownloadListener;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.JsonHelper;
import zalvotia.net.cn.arar.utils.LogUtil;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.Tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import org.json.JSONObject;

public class SynDataService extends Service implements OnUploadAndDownloadListener {
    private String loginAccount;
    private String locale;

    public SynDataService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read before the request, so every record from this run gets the same account, or the
        // empty string when nobody is logged in.
        loginAccount = (String) SPUtils.get(SynDataService.this, "LOGIN_ACCOUNT", "");
        ConnectServer.downloadDataVolley(SynDataService.this, this);
        // If the process is killed, the system does not restart the service to retry.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onSuccess(final JSONObject jsonObject) {
        LogUtil.i(jsonObject.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RecordNetData data = JsonHelper.transToObject(jsonObject.toString(), RecordNetData.class);
                if (data != null) {
                    // Records are stored only when status is "1"; other statuses or an empty list
                    // still end in stopSelf.
                    if (data.getStatus().equals("1")) {
                        if (data.getData() != null && data.getData().size() != 0) {
                            for (int i = 0; i < data.getData().size(); i++) {
                                // The formatted creation time is split on spaces: the first part
                                // becomes the date, the second the time.
                                String[] allTime = Tools.longtostr(data.getData().get(i).getCreateTime()).split(" ");
                                LogUtil.i(allTime[0] + " " + allTime[1]);
                                data.getData().get(i).setEmail(loginAccount);
                                data.getData().get(i).setDate(allTime[0]);
                                data.getData().get(i).setTime(allTime[1]);
                                new FinalDao(SynDataService.this).insertInfo(data.getData().get(i));
                            }
                        }
                    }

                }
                stopSelf();
            }
        }).start();

    }

    @Override
    public void onFail() {
        stopSelf();
    }

    @Override
    public void onUserUpload(boolean isSuccess) {

    }

    @Override
    public void onDataUpload(String uploadTime, List<DataInfo> dataInfoList) {

    }

    @Override
    public void onDataDownload(List<DataInfo> dataInfoList) {

    }
}
