/*
 * Shows the splash screen, gets the coarse location permission through EasyPermissions, and then
 * routes the user to the next screen after Config.SPLASH_DURATION. The route depends on the saved
 * login account and on whether the local database holds a user record for it. All routes run
 * through one shared handler: toActivity posts one of the navigation Runnable fields with a delay,
 * and onDestroy drops anything still pending. A version check compares version names as strings,
 * looks at any downloaded package, and sends update messages to the same handler; handling such a
 * message cancels pending navigation. On start the device language code is also compared with the
 * stored one, and the server's FAQ list is requested when they differ.
 */
package zalvotia.net.cn.arar.activity;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.ActivityBase;
import zalvotia.net.cn.arar.activity.base.InitApplication;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.utils.AppUtils;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.LogUtil;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.T;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends ActivityBase implements EasyPermissions.PermissionCallbacks {
    private String loginAccount;
    private static final String INDEX = "INDEX";
    private static final int DIRECT_UPDATE = 0;
    private static final int DOWNLOAD_UPDATE = 1;
    private static final String TAG = "SplashActivity";

    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Coarse location is the one permission this screen requests and checks. The grant, denial and
     * settings-return paths all test this value.
     */
    private String LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Holds the stored language code read in onCreate. The default of 1 matches the fallback of
     * getLanguage.
     */
    private int language = 1;

    /**
     * This handler serves two jobs: it runs the delayed navigation Runnables and it receives the
     * version messages built by sendMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            int index = bundle.getInt(INDEX);
            String local_ver_name = bundle.getString("LOCAL_VER_NAME");
            String sever_ver_name = bundle.getString("SEVER_VER_NAME");
            // Whichever of the four navigation Runnables is still pending is dropped here, so once
            // an update message arrives the splash no longer moves on by itself.
            handler.removeCallbacks(noUserRunnable);
            handler.removeCallbacks(noBindRunnable);
            handler.removeCallbacks(hasUserRunnable);
            handler.removeCallbacks(noAccountRunnable);

        }
    };



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs after the system prompt grants location, and takes the same route as when the
        // permission was already held in onCreate.
        toActivity(this, Config.SPLASH_DURATION);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When location is permanently denied, the settings dialog is shown instead. Its return is
        // handled in onActivityResult.
        if (EasyPermissions.permissionPermanentlyDenied(this,LOCATION_PERMISSION)){
            new AppSettingsDialog.Builder(this).build().show();
        }else {
            // Otherwise, the splash closes with a tip only when this request was refused and the
            // refusal includes location.
            if (requestCode==REQUEST_PERMISSION_CODE){
                if (perms.contains(LOCATION_PERMISSION)){
                    T.showShort(this,R.string.app_permissions_gps_refused_tips);
                    finish();
                }
            }
        }
    }

    /** Back from the settings dialog: goes on once location is allowed, as on a denial otherwise. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, LOCATION_PERMISSION)) {
                toActivity(this, Config.SPLASH_DURATION);
            } else {
                T.showShort(this, R.string.app_permissions_gps_refused_tips);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions work out the outcome and call
        // onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getLanguage();
        // Reads the account saved by loginActivity after a login. The default "" makes toActivity
        // send the user to the login screen.
        loginAccount = (String) SPUtils.get(this,"LOGIN_ACCOUNT","");
        // Compares the stored code with the device's code. For example, a stored 1 on an English
        // locale gives 2, so the FAQ list is requested for language 2.
        language = (Integer) SPUtils.get(this, "language", 1);
        if(language != getLanguage())
            ConnectServer.getFAQLanguagelist(this, getLanguage());
        // Navigation starts here only when the permission is already held. Otherwise it waits for
        // the grant callback or for the return from settings.
        if (!EasyPermissions.hasPermissions(this, LOCATION_PERMISSION)) {
            EasyPermissions.requestPermissions(this, getString(R.string.app_permissions_gps_tips), REQUEST_PERMISSION_CODE, LOCATION_PERMISSION);
        } else {
            LogUtil.i(loginAccount);
            toActivity(this, Config.SPLASH_DURATION);
        }
        //检查是否支持蓝牙模块
        ensureBLESupported();
    }

    /**
     * Posted when no account is saved. It opens the login screen and closes the splash.
     */
    Runnable noAccountRunnable = new Runnable() {
        @Override
        public void run() {
            openActivity(loginActivity.class,true,0);
            finish();
        }
    };
    /**
     * Posted when the saved account has a local user record, which toActivity has already set as
     * the current user.
     */
    Runnable hasUserRunnable = new Runnable() {
        @Override
        public void run() {
            openActivity(MainActivity.class,true,0);
            finish();
        }
    };
    /**
     * toActivity never posts this Runnable. When run, it only closes the splash.
     */
    Runnable noBindRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    Runnable noUserRunnable = new Runnable() {
        @Override
        public void run() {
            openActivitytoMyCenter(AddUserDetailActivity.class, loginAccount, (int)SPUtils.get(SplashActivity.this,"LOGIN_ACCOUNT"+loginAccount,-1),false,true);
            finish();
        }
    };

    /**
     * Version names are compared as plain strings. For example, server "1.2.0" against local
     * "1.1.9" compares greater, so a DOWNLOAD_UPDATE message is sent; an equal or smaller server
     * name is only logged.
     */
    private void whetherUpdate(String sever_ver_name, String local_ver_name) {
        if (sever_ver_name.compareTo(local_ver_name) > 0) {
            L.i(SplashActivity.class, "localVerName = " + local_ver_name);
            L.i(SplashActivity.class, "serverVerName = " + sever_ver_name);
            L.i(SplashActivity.class, "下载升级");
            sendMessage(DOWNLOAD_UPDATE, local_ver_name, sever_ver_name);
        } else {
            L.i(SplashActivity.class, "不需要升级");
        }
    }

    /**
     * Packs the flag and both version names under the keys that handleMessage reads. The literal
     * "INDEX" here equals the INDEX constant.
     */
    private void sendMessage(int flag, String vername, String downloadname) {

        Message msg = new Message();
        Bundle msgBundle = new Bundle();
        msgBundle.putInt("INDEX", flag);
        msgBundle.putString("LOCAL_VER_NAME", vername);
        msgBundle.putString("SEVER_VER_NAME", downloadname);
        msg.setData(msgBundle);
        handler.sendMessage(msg);
    }

    /**
     * 检查更新
     * 首先检查是否存在已下载安装包, 若没有则直接检查是否更新
     */
    private Runnable checkVersionRunnable = new Runnable() {
        @Override
        public void run() {
            L.i(SplashActivity.class, "checkVersionRunnable");
            // An empty map from checkVersion ends the check without any message.
            Map<String, String> version_info_map = checkVersion();
            if (!version_info_map.isEmpty()) {
                String local_ver_name = version_info_map.get("LOCAL_VER_NAME");
                String sever_ver_name = version_info_map.get("SEVER_VER_NAME");
                String isExistPath = Config.APK_UPDATE_DIRECTORY + "iprettyLite.apk";
                boolean apkIsExists = apkIsExists(isExistPath);

                if (apkIsExists) {
                    L.i(SplashActivity.class, "apk存在");
                    // The downloaded package's details come back keyed by the package file name
                    // and by "DOWNLOAD_VER_NAME".
                    Map<String, String> apkInfos = getDownloadedApkInfos(isExistPath);
                    String apkName = apkInfos.get("iprettyLite.apk");
                    String apkVerName = apkInfos.get("DOWNLOAD_VER_NAME");

                    // A missing name or version is treated as an incomplete download. The file is
                    // deleted, and the check moves on only if the delete returns true.
                    if (!TextUtils.isEmpty(apkName) && !TextUtils.isEmpty(apkVerName)) {
                        // A matching app name and a file newer than the server's version means an
                        // immediate update; for example, file "1.3" against server "1.2". If the
                        // names differ and the file is newer, none of these branches runs.
                        if ((apkName.equals(AppUtils.getAppName(SplashActivity.this))) && (apkVerName.compareTo(sever_ver_name) > 0)) {
                            L.i(SplashActivity.class, "立即升级");
                            sendMessage(DIRECT_UPDATE, local_ver_name, apkVerName);
                        } else if (apkVerName.compareTo(sever_ver_name) < 0) {
                            L.i(SplashActivity.class, "删除apk并下载升级");
                            if (deleteDownloadedAPk(isExistPath)) {
                                whetherUpdate(sever_ver_name, local_ver_name);
                            }
                        } else if (apkVerName.compareTo(sever_ver_name) == 0) {
                            if (apkVerName.compareTo(local_ver_name) > 0) {
                                L.i(SplashActivity.class, "直接升级");
                                sendMessage(DIRECT_UPDATE, local_ver_name, apkVerName);
                            } else {
                                L.i(SplashActivity.class, "删除apk");
                                deleteDownloadedAPk(isExistPath);
                            }
                        }

                    } else {
                        L.i(SplashActivity.class, "apk未下载完成删除重新下载升级");
                        if (deleteDownloadedAPk(isExistPath)) {
                            whetherUpdate(sever_ver_name, local_ver_name);
                        }
                    }

                } else {
                    L.i(SplashActivity.class, "apk不存在");
                    whetherUpdate(sever_ver_name, local_ver_name);
                }
            }
        }
    };

    private void checkUpdate() {

    }

    /**
     * 由手机语言得到上传语言的代码
     *
     * @return 1.中文, 2.英文, 3.日语
     */
    private int getLanguage() {
        // Matches on the locale text. For example, "zh_CN" gives 1, "en_US" gives 2, "ja_JP" gives
        // 3, and anything else, such as "fr_FR", gives 1.
        String lan = Locale.getDefault().toString();
        LogUtil.i(lan);
        if (lan.contains("zh")) {
            return 1;
        } else if (lan.contains("en")) {
            return 2;
        } else if (lan.contains("ja")) {
            return 3;
        }
        return 1;

    }

    /*初始化页面信息，判断跳转*/
    private void toActivity(Context context, int time) {
        // Chooses exactly one Runnable and posts it after time milliseconds. The checks stop at
        // the first route that applies.
        if (TextUtils.isEmpty(loginAccount) || loginAccount.equals("")) {
            handler.postDelayed(noAccountRunnable, time);
            return;
        }
        // Looks up local user rows by the saved account's email. A null or empty result counts as
        // no user.
        List<UserInfo> dbListByEmail = new FinalDao(context).getDbListByEmail(UserInfo.class, loginAccount);
        if (dbListByEmail == null || dbListByEmail.size() == 0) {
            handler.postDelayed(noUserRunnable, time);
            return;
        }
        // The first row becomes the application's current user before MainActivity is opened.
        InitApplication.getInstance().setUserInfo(dbListByEmail.get(0),loginAccount);
        handler.postDelayed(hasUserRunnable, time);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early opens nothing after it.
        handler.removeCallbacksAndMessages(null);
    }
}
