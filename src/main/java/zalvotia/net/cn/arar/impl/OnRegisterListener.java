package zalvotia.net.cn.arar.impl;

public interface OnRegisterListener {
     void onRegisterState(int code, String message);
     /**
      * Passes email and password back together with the isAutoLogin flag.
      */
     void onAutoLogin(String email, String password, boolean isAutoLogin);
}
