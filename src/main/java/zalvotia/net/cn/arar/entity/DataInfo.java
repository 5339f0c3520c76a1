/*
 * One test record, mapped to table t_data_info through the afinal Table annotation.
 * ConnectServer.uploadDataVolley sends createTime, partType, skinType, waterPercent, oilPercent
 * and mac from it; email, userid and uploadTime have setters only.
 */
package zalvotia.net.cn.arar.entity;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 一次测试记录。date 为 yyyy-MM-dd，time 为 HH:mm:ss，partType 1 手 2 脸 3 眼，skinType 1 护肤前 2 护肤后
 */
@Table(name = "t_data_info")
public class DataInfo {
    private int id;
    private String email;
    private int userid;
    /**
     * Stored as a long and sent as its decimal string, since ConnectServer.params converts values
     * with String.valueOf.
     */
    private long createTime;
    /**
     * date and time are kept as separate strings in the formats given above, beside the numeric
     * createTime.
     */
    private String date;
    private String time;
    /**
     * partType and skinType hold the codes listed in the class comment and reach the server as
     * plain numbers.
     */
    private int partType;
    private int skinType;
    private int waterPercent;
    private int oilPercent;
    private String mac;
    private String uploadTime;

    public void setEmail(String email) { this.email = email; }
    public void setUserid(int userid) { this.userid = userid; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public int getPartType() { return partType; }
    public void setPartType(int partType) { this.partType = partType; }
    public int getSkinType() { return skinType; }
    public void setSkinType(int skinType) { this.skinType = skinType; }
    public int getWaterPercent() { return waterPercent; }
    public void setWaterPercent(int waterPercent) { this.waterPercent = waterPercent; }
    public int getOilPercent() { return oilPercent; }
    public void setOilPercent(int oilPercent) { this.oilPercent = oilPercent; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public void setUploadTime(String uploadTime) { this.uploadTime = uploadTime; }
}
