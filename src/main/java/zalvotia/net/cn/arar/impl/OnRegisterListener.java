/*
 * Callback contract reporting a registration code and message, and handing back email and password
 * for auto login.
 */
package zalvotia.net.cn.arar.impl;

public interface OnRegisterListener {
     void onRegisterState(int code, String message);
     void onAutoLogin(String email, String password, boolean isAutoLogin);
}
