/*
 * Syncs the logged-in account's records with the server, driven by OnUploadAndDownloadListener
 * callbacks. onStartCommand stops the service unless the network is up, an account email is stored
 * and that email has a user row in the local database; it starts no transfer itself. After a
 * successful user upload with no records left to upload, downloadDatas runs. A data upload first
 * stamps its time on each sent record, then makes the same call. A download inserts the received
 * records, and the service stops after every download callback, success or not.
 */
package zalvotia.net.cn.arar.services;

import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.impl.OnUploadAndDownloadListener;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.NetUtils;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.Tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

public class InfosUpAndDownService extends Service implements OnUploadAndDownloadListener {
    private static final String TAG = "InfosUpAndDown";
    /**
     * Set in onStartCommand and read again by onUserUpload, so an upload callback uses the account
     * checked at start.
     */
    private String email = null;
    /**
     * Stays 0 when the network was down at start, so onDestroy then logs endTime itself as the
     * duration.
     */
    private long startTime = 0;
    private long endTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(TAG, "开始同步!");
        if (NetUtils.isConnected(this)) {
            startTime = System.currentTimeMillis();
            //如果还没有登录的话，也不需要上传数据了
            email = (String) SPUtils.get(this, "LOGIN_ACCOUNT", "");
            if (!TextUtils.isEmpty(email)) {
                FinalDao dao = new FinalDao(this);//得到数据库实例
                List<UserInfo> userInfoList = dao.getDbListByEmail(UserInfo.class, email);
                if (userInfoList.size() == 0) {//没有用户
                    L.i(TAG, "没有用户！");
                    stopSelf();
                }
            } else {
                L.i(TAG, "没有登录！");
                stopSelf();
            }
        } else {//网络不可用
            L.i(TAG, "网络不可用！");
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        endTime = System.currentTimeMillis();
        L.i(TAG, "同步完成！");
        L.e(TAG, "startTime = " + startTime);
        L.e(TAG, "endTime = " + endTime);
        L.e(TAG, "time = " + (endTime - startTime));
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onFail() {

    }

    @Override
    public void onUserUpload(boolean isSuccess) {//当用户数据上传完成后才开始上传数据
        if (isSuccess) {//上传成功
            if (!TextUtils.isEmpty(email)) {
                FinalDao dao = new FinalDao(this);//得到数据库实例
                List<DataInfo> dataInfoList = dao.getDataNotUploaded(email);
                if (dataInfoList.size() == 0) {//没有数据需要上传
                    L.i(TAG, "没有数据需要上传！");
                    downloadDatas();
                }
            } else {//没有登录
                L.i(TAG, "没有登录！");
                stopSelf();
            }

        } else {//上传失败
            L.i(TAG, "数据上传失败！");
            stopSelf();
        }
    }


    private void downloadDatas() {
        Tools.listToString(new FinalDao(this).getDistinctUploadTime());
    }

    @Override
    public void onDataUpload(String uploadTime, List<DataInfo> dataInfoList) {
        if (TextUtils.isEmpty(uploadTime)) {//上传数据失败！
            L.i(TAG, "上传数据失败！");
            stopSelf();
        } else {//上传数据成功！
            // Each sent record is written back with the upload time the callback reported.
            for (int i = 0; i < dataInfoList.size(); i++) {
                DataInfo dataInfo = dataInfoList.get(i);
                dataInfo.setUploadTime(uploadTime);
                new FinalDao(this).updateInfo(dataInfo);
            }
            downloadDatas();
        }
    }

    @Override
    public void onDataDownload(List<DataInfo> dataInfoList) {

        // A null list means the download failed, and an empty one means nothing was new; both
        // still reach stopSelf below.
        if (dataInfoList == null) {
            L.i(TAG, "下载数据失败！");
        } else {
            L.i("20150910", "dataList.size() = " + dataInfoList.size());
            if (dataInfoList.size() != 0) {
                //插入数据库
                for (int i = 0; i < dataInfoList.size(); i++) {
                    L.i("20150910", dataInfoList.get(i).toString());
                    new FinalDao(this).insertInfo(dataInfoList.get(i));
                }
                L.i(TAG, "数据下载成功！");
            } else {
                L.i(TAG, "没有数据需要下载！");
            }

        }
        // Ends the sync on every download result, which triggers onDestroy's timing log.
        stopSelf();
    }
}
