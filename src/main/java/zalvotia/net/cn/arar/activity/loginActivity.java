/*
 * Lets a user log in or register with an email and password, skip login, or sign in through WeChat
 * or Facebook. One button serves both modes: the toregister flag, switched by the two tabs,
 * decides whether validated input goes to ConnectServer's login or register call. Results come
 * back through the listener methods: onRegisterState, onAutoLogin, onLoginState, noUerInfo and
 * hasUserInfo. On a successful login the account and user id are saved where SplashActivity reads
 * them on the next launch, the data sync service is started, and the next screen opens.
 * SplashActivity is then removed from the stack and this screen closes. Facebook results reach
 * their callback only because onActivityResult forwards them to the callback manager.
 */
package zalvotia.net.cn.arar.activity;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.ActivityBase;
import zalvotia.net.cn.arar.activity.base.ActivityStackManager;
import zalvotia.net.cn.arar.activity.base.InitApplication;
import zalvotia.net.cn.arar.entity.BindInfo;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.impl.OnLoginListener;
import zalvotia.net.cn.arar.impl.OnRegisterListener;
import zalvotia.net.cn.arar.services.SynDataService;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.LogUtil;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.T;
import zalvotia.net.cn.arar.utils.Tools;
import zalvotia.net.cn.arar.view.LoadingDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;

public class loginActivity extends ActivityBase implements View.OnClickListener, OnRegisterListener, OnLoginListener {
    /**
     * Result codes reported by ConnectServer. LOGIN_FAILED and REG_FAILED are both 0, and
     * LOGIN_SUCCESS and REG_SUCCESS are both 1, so each switch reads a code only in its own
     * context.
     */
    public static final int LOGIN_FAILED = 0;
    public static final int LOGIN_SUCCESS = 1;
    public static final int ADDUSER_FAILED = 2;
    public static final int REG_SUCCESS = 1;
    public static final int REG_FAILED = 0;
    private EditText user_et, paw_et;//用户名或者邮箱，和密码
    /**
     * toregister chooses the button's action: false logs in, true registers. isshowpad tracks
     * whether the password is shown.
     */
    private boolean isshowpad = false, toregister = false;
    private TextView skip_tv;//跳过
    private ImageView isshowpaw_iv;

    private TextView register_tv, login_tv;
    private Button query_bt;//注册和登录
    private ImageView wechat_iv, facebook_iv, Line_iv;
    private LoadingDialog loadingDialog;
    /**
     * Created in initFacebook during onCreate, before onActivityResult can use it.
     */
    private CallbackManager callbackManager;
    /**
     * Server codes tested in LoginResult and RegisterResult alongside the constants above.
     */
    public static final int IS_REG=2005;//该邮箱已经注册过
    public static final int LOGIN_NOT_REG=3004;
    public static final int LOGIN_PWD_ERROR=9904;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initFacebook();
        tofindView();
        BindClicklistener();

    }

    /*找到控件*/
    private void tofindView() {
        skip_tv = (TextView) findViewById(R.id.ib_to_skip);
        skip_tv.setVisibility(View.VISIBLE);
        user_et = (EditText) findViewById(R.id.login_user_et);
        paw_et = (EditText) findViewById(R.id.login_password_et);
        register_tv = (TextView) findViewById(R.id.splash_register_tv);
        login_tv = (TextView) findViewById(R.id.splash_login_tv);
        query_bt = (Button) findViewById(R.id.login_query_bt);
        isshowpaw_iv = (ImageView) findViewById(R.id.login_password_isshow_iv);
        wechat_iv = (ImageView) findViewById(R.id.login_other_wx_iv);
        facebook_iv = (ImageView) findViewById(R.id.login_other_fb_iv);
        Line_iv = (ImageView) findViewById(R.id.login_other_line_iv);

    }

    /*绑定控件的点击事件*/
    private void BindClicklistener() {
        skip_tv.setOnClickListener(this);
        query_bt.setOnClickListener(this);
        isshowpaw_iv.setOnClickListener(this);
        register_tv.setOnClickListener(this);
        login_tv.setOnClickListener(this);
        skip_tv.setOnClickListener(this);
        wechat_iv.setOnClickListener(this);
        facebook_iv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_to_skip:
                InitApplication.getInstance().reset();
                // Clears the application state and opens the main screen without an account,
                // passing the given string as its argument.
                openActivity(MainActivity.class, "womeiyouzhanghao");
                break;
            case R.id.splash_login_tv:
                // Switches back to login mode only if register mode is active, then swaps the tab
                // colours and the button text.
                if (toregister) {
                    toregister = false;
                    login_tv.setTextColor(getResources().getColor(R.color.usuallyfont));
                    register_tv.setTextColor(getResources().getColor(R.color.registerfont));
                    query_bt.setText(getResources().getString(R.string.login_title));
                }
                break;
            case R.id.splash_register_tv:
                if (!toregister) {
                    toregister = true;
                    login_tv.setTextColor(getResources().getColor(R.color.registerfont));
                    register_tv.setTextColor(getResources().getColor(R.color.usuallyfont));
                    query_bt.setText(getResources().getString(R.string.register_titel));
                }
                break;
            case R.id.login_query_bt:
                // The email must be non-empty after trimming and pass Tools.isEmail before
                // anything is sent.
                if (user_et.getText().toString().trim().isEmpty() || !Tools.isEmail(user_et.getText().toString().trim())) {
                    T.showShort(this, R.string.email_correct_tips);
                    break;
                }
                // The trimmed password must be 6 to 16 characters and pass Tools.isInputABC. For
                // example, "abc12" has length 5 and is rejected with a tip.
                if (paw_et.getText().toString().trim().isEmpty() || paw_et.getText().toString().trim().length()<6 || paw_et.getText().toString().trim().length()>16 || !Tools.isInputABC(paw_et.getText().toString().trim())) {
                    T.showShort(this, R.string.password_fill_in_tips);
                    break;
                }
                // The loading dialog is created once and reused for later attempts.
                if(loadingDialog == null)
                    loadingDialog = new LoadingDialog(this, R.style.MyDialog, R.string.logining);
                LogUtil.i(toregister+" ");
                if (!toregister) {//登录
                    InitApplication.getInstance().reset();
                    if (!loadingDialog.isShowing())
                        loadingDialog.show();
                    // Clears app state before login. This email login passes null, 0 and true
                    // where the Facebook login passes the user id, 2 and false.
                    ConnectServer.loginVolley(this, user_et.getText().toString().trim(), paw_et.getText().toString().trim(), null, 0, this, true);
                } else {
                    LogUtil.i("注册");
                    InitApplication.getInstance().reset();
                    if (!loadingDialog.isShowing())
                        loadingDialog.show();
                    // Registration reuses the same dialog with the registration text.
                    loadingDialog.setText(R.string.registrationing);
                    ConnectServer.registerVolley(this, user_et.getText().toString().trim(), paw_et.getText().toString().trim(), this);
                }
                break;
            case R.id.login_password_isshow_iv:
                if (isshowpad) {
                    isshowpad = false;
                    isshowpaw_iv.setImageResource(R.mipmap.login_password_close);//关闭眼睛
                    // Adding the text class with the password variation hides the characters. The
                    // other branch shows them.
                    paw_et.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    isshowpad = true;
                    isshowpaw_iv.setImageResource(R.mipmap.login_password_open);//打开眼睛
                    paw_et.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);//显示密码
                }
                paw_et.setSelection(paw_et.getText().toString().trim().length());//回到结束，保证光标在密码结尾
                break;
            case R.id.login_other_wx_iv://微信登录
                /*
                * 启动微信前恢复即初始化
                * */
                InitApplication.getInstance().reset();
                startWechat();
                break;
            case R.id.login_other_fb_iv://脸谱登录
                /**
                 * 恢复即初始化
                 */
                InitApplication.getInstance().reset();
                // The result comes back through onActivityResult to the callback registered in
                // initFacebook.
                LoginManager.getInstance().logInWithReadPermissions( this,  Arrays.asList("public_profile", "user_friends"));
                break;

        }
    }

    /*登录结果提示*/
    private void LoginResult(int result, UserInfo userInfo,BindInfo bindInfo, String email) {
       // Only the three failure codes show a tip. Any other code, such as LOGIN_SUCCESS, just
       // dismisses the dialog.
       LogUtil.i(result+"  "+(userInfo==null));
        switch (result) {
            case LOGIN_FAILED:
                T.showShort(this, getResources().getString(R.string.login_failed));//登陆失败
                break;
            case LOGIN_NOT_REG:
                T.showShort(this, getResources().getString(R.string.emali_not_registered));//邮箱未注册
                break;

            case LOGIN_PWD_ERROR:
                T.showShort(this, getResources().getString(R.string.passwrd_wrong_tips));//密码错误
                break;
        }
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /*注册结果提示*/
    private void RegisterResult(int regresult, String email) {
        // Shows one tip per known code. In every case the dialog is dismissed afterwards.
        switch (regresult) {
            case REG_SUCCESS:
                T.showShort(this, getResources().getString(R.string.register_success));//注册成功
                break;
            case REG_FAILED:
                T.showShort(this, getResources().getString(R.string.register_failed));//注册失败
                break;
            case IS_REG:
                T.showShort(this, getResources().getString(R.string.registered_email_tips));//该邮箱已经注册过
                break;
        }
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onRegisterState(int result, String email) {
        LogUtil.i(result);
        RegisterResult(result, email);
    }

    @Override
    public void onAutoLogin(String email, String password, boolean registerResult) {
        // A successful registration logs in straight away with the same email and password. This
        // relies on this screen as listener to handle the login result.
        if (registerResult) {//注册成功显示。自动登陆
            T.showShort(this, getResources().getString(R.string.login_success));
            ConnectServer.loginVolley(this, email, password, null, 0, this, true);
        } else {
            // This assumes the dialog was already created by the button path before registering.
            // The screen returns to login mode so the user can try again.
            loadingDialog.dismiss();
            T.showShort(this, getResources().getString(R.string.login_failed));
            toregister = false;
            login_tv.setTextColor(getResources().getColor(R.color.usuallyfont));//转成自己的字体颜色
            register_tv.setTextColor(getResources().getColor(R.color.registerfont));
            query_bt.setText(getResources().getString(R.string.login_title));
        }
        // SplashActivity is removed from the stack whether registration succeeded or not.
        ActivityStackManager.getScreenManager().removeActivity(SplashActivity.class);
    }

    @Override
    public void onLoginState(int result, UserInfo userInfo,BindInfo bindInfo, String email) {
        LoginResult(result, userInfo, bindInfo,email);
    }

    /*该账号没有用户信息，跳转到添加用户信息页面*/
    @Override
    public void noUerInfo(int userId,  String email) {
        SPUtils.put(this, "LOGIN_ACCOUNT", email);//邮箱
        SPUtils.put(this, "LOGIN_ACCOUNT"+email, userId);

        startService(new Intent(this, SynDataService.class));

        // The account exists but has no user details, so the detail screen opens for this email
        // and id.
        openActivitytoMyCenter(AddUserDetailActivity.class, email, userId, false, true);
        ActivityStackManager.getScreenManager().removeActivity(SplashActivity.class);
        finish();


    }
    @Override
    public void hasUserInfo(UserInfo userInfo, String email) {
        SPUtils.put(this, "LOGIN_ACCOUNT", email);
        // Same saved keys as noUerInfo, with the id taken from the returned user. The main screen
        // then opens, and the splash is removed from the stack.
        SPUtils.put(this, "LOGIN_ACCOUNT"+email, userInfo.getUserId());
        startService(new Intent(this, SynDataService.class));
        openActivity(MainActivity.class);
        ActivityStackManager.getScreenManager().removeActivity(SplashActivity.class);
        finish();
    }

    private void startWechat(){
        // Registers the app with the WeChat API under the given id, then sends an authorisation
        // request for user info.
        IWXAPI weChatApi= WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
        weChatApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req  authreq=new  SendAuth.Req();
        authreq.scope="snsapi_userinfo";
        authreq.state="wechat_sdk_demo";

        weChatApi.sendReq(authreq);
        // The receiver registered here only logs the action of each broadcast it receives.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               LogUtil.i(intent.getAction());
            }
        },new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
    private void initFacebook(){
        // The SDK is initialised before the callback manager is created and the login callback is
        // registered.
        FacebookSdk.sdkInitialize(this);
        callbackManager=CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
              LogUtil.i(loginResult.getAccessToken().getUserId());
                // Signs in to the server with the Facebook user id, passed both as the account and
                // as the third argument, with mode 2 and a final flag of false.
                ConnectServer.loginVolley(loginActivity.this, loginResult.getAccessToken().getUserId(), null, loginResult.getAccessToken().getUserId(), 2, loginActivity.this,false);

            }
            @Override
            public void onCancel() {
               LogUtil.i("onCancel");
            }

            @Override
            public void onError(FacebookException e) {
              LogUtil.i(e.toString());
            }
        });
    }

    private void startFackbook(){


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is what triggers the Facebook onSuccess, onCancel and onError
        // callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
