/*
 * Callback contract for sync outcomes: a JSONObject or a failure signal, DataInfo lists for upload
 * (with MAC) and download, and a user-upload boolean.
 */
package zalvotia.net.cn.arar.impl;

import zalvotia.net.cn.arar.entity.DataInfo;

import java.util.List;

import org.json.JSONObject;

public interface OnUploadAndDownloadListener {
    void onSuccess(JSONObject jsonObject);
    void onFail();
    void onDataUpload(String macAddress, List<DataInfo> list);
    void onDataDownload(List<DataInfo> list);
    void onUserUpload(boolean isSuccess);

}
