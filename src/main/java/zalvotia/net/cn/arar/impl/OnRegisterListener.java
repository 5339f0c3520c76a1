package zalvotia.net.cn.arar.impl;

public interface OnRegisterListener {
     void onRegisterState(int code, String message);
     /**
      * Passes phoneNo and password back together with the isAutoLogin flag.
      */
     void onAutoLogin(String phoneNo, String password, boolean isAutoLogin);
}
