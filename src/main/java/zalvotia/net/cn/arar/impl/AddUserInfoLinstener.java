/*
 * Callback contract that hands its implementer an integer result code together with a message
 * string.
 */
package zalvotia.net.cn.arar.impl;

/**
 * 类的功能描述 :添加用户信息的接口
 */
public interface AddUserInfoLinstener {
    void AddUserResult(int code,String message);

}
