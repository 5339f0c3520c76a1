/*
 * Reply shape for downloaded test records: a status string and the DataInfo rows.
 */
package zalvotia.net.cn.arar.NetData;

import zalvotia.net.cn.arar.entity.DataInfo;

import java.util.List;

/**
 * 下载的测试记录
 */
public class RecordNetData {
    private String status;
    private List<DataInfo> data;

    public String getStatus() { return status; }
    public List<DataInfo> getData() { return data; }
}
