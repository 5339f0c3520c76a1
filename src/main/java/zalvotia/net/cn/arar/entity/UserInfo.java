/*
 * Account profile mapped to table t_user_info; loginVolley and changUserInfo fill it from the
 * server's data object and then set the email to the login account.
 */
package zalvotia.net.cn.arar.entity;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 用户资料，email 为登录账号。ftUserBodyInfoid 为 -1 表示还没有填写资料
 */
@Table(name = "t_user_info")
public class UserInfo {
    private int id;
    private String email;
    private int userId;
    private int sysUserInfoid;
    /**
     * Starts at -1; loginVolley treats -1 as no profile yet and calls noUerInfo instead of storing
     * the user.
     */
    private int ftUserBodyInfoid = -1;
    private String nickname;
    private int sex;
    private long birthday;
    /**
     * Defaults to an empty string rather than null.
     */
    private String photo = "";
    private int thirdId;

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public int getUserId() { return userId; }
    public int getSysUserInfoid() { return sysUserInfoid; }
    public void setSysUserInfoid(int sysUserInfoid) { this.sysUserInfoid = sysUserInfoid; }
    public int getFtUserBodyInfoid() { return ftUserBodyInfoid; }
    public String getNickname() { return nickname; }
    public int getSex() { return sex; }
    public long getBirthday() { return birthday; }
    public String getPhoto() { return photo; }
    public int getThirdId() { return thirdId; }
}
