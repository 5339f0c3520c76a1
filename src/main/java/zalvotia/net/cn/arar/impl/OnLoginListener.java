/*
 * Callback contract for login outcomes: a code with user and bind info, or a signal that user info
 * exists or is absent, with the email.
 */
package zalvotia.net.cn.arar.impl;

import zalvotia.net.cn.arar.entity.BindInfo;
import zalvotia.net.cn.arar.entity.UserInfo;

public interface OnLoginListener {
    void onLoginState(int code, UserInfo userInfo, BindInfo bindInfo, String email);
    void hasUserInfo(UserInfo userInfo, String  email);
    void noUerInfo(int userId, String  email);
}
