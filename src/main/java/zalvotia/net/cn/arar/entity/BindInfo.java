/*
 * Table row for t_bind_info with an id and an email, without accessors.
 */
package zalvotia.net.cn.arar.entity;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 账号绑定的蓝牙设备
 */
@Table(name = "t_bind_info")
public class BindInfo {
    private int id;
    private String emailId;
}
