/*
 * Runs the app's main screen: a title bar, a bottom bar of four tabs whose fragments share one
 * container, and the link between the bound Bluetooth LE service and the skin test fragment.
 * Device events arrive through the base activity's callbacks and the OnIpreDataListener methods,
 * and are passed on to listeners captured when the skin test fragment attaches. Fragment requests
 * such as start or stop test, call device and anti-lost go the other way, through the service
 * binder. A Bluetooth adapter state receiver is registered in onCreate and unregistered in
 * onDestroy. Scanning for the address stored under BIND_ADDRESS is restarted on resume, when
 * Bluetooth turns on, and after a disconnect.
 */
package zalvotia.net.cn.arar.activity;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.base.BleprofileActivity;
import zalvotia.net.cn.arar.activity.base.InitApplication;
import zalvotia.net.cn.arar.bleprofile.BleProfileService;
import zalvotia.net.cn.arar.entity.BindInfo;
import zalvotia.net.cn.arar.fragment.FindFragment;
import zalvotia.net.cn.arar.fragment.HistoryDatasFragment;
import zalvotia.net.cn.arar.fragment.IprettyCommunityFragment;
import zalvotia.net.cn.arar.fragment.MyCenterFragment;
import zalvotia.net.cn.arar.fragment.SkinTestFragment;
import zalvotia.net.cn.arar.impl.OnAntilostListener;
import zalvotia.net.cn.arar.impl.OnDataChangedListener;
import zalvotia.net.cn.arar.impl.OnDownloadBindLinstener;
import zalvotia.net.cn.arar.impl.OnFragListener;
import zalvotia.net.cn.arar.impl.OnIpreDataListener;
import zalvotia.net.cn.arar.impl.OnSkinTestListener;
import zalvotia.net.cn.arar.ipremanager.IpreService;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.LogUtil;
import zalvotia.net.cn.arar.utils.NetUtils;
import zalvotia.net.cn.arar.utils.ParseData;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.T;
import zalvotia.net.cn.arar.utils.Tools;
import zalvotia.net.cn.arar.view.CircleImageView;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Acts as the service's data listener, the fragments' callback target, the bind-info download
 * callback and the title animation listener, so one instance links the service to every tab.
 */
public class MainActivity extends BleprofileActivity<BleProfileService.LocalBinder> implements View.OnClickListener, OnIpreDataListener, OnFragListener, OnDownloadBindLinstener, Animation.AnimationListener {


    private static final String TAG = "MainActivity";
    /**
     * The handler's message code for opening the warning dialog; getResult sends it when the
     * device reports DEVICE_CALL_PHONE.
     */
    private static final int DEVICE_CALL_PHONE = 0;
    /**
     * Set from the WEATHER_SCAN extra in initDialog, cleared there when the bound device's map
     * value is not 0, and set to true when bind info has downloaded.
     */
    private boolean weatherScan;
    /**
     * “开始体验”界面
     */
    private SkinTestFragment skin_test;

    private HistoryDatasFragment historyDatasFragment;
    private MyCenterFragment myCenterFragment;
    /**
     * Cast from the base activity's LocalBinder in onServiceBinded; the device commands below all
     * go through it, so they depend on the service having been bound.
     */
    private IpreService.IpreBinder binder;
    private boolean weatherSync;
    /**
     * The bound device's address from the BIND_ADDRESS preference, read in initViews and again on
     * every weatherScan; it is an empty string when nothing is bound.
     */
    private String deviceAddress = null;
    /**
     * Set in onAttachFragment when the skin test fragment attaches and null before that, which is
     * why every forward below checks it first.
     */
    private OnSkinTestListener onSkinTestListener;
    private OnDataChangedListener onDataChangedListener;
    private OnAntilostListener onAntilostListener;
    private String version;
    private ImageButton ib_to_history;
    private TextView tv_title_middle;

    private FrameLayout tab_fl;
    private CircleImageView ib_title_left;
    private FindFragment findFragment;
    private FragmentManager fm;
    private ImageView ib_left_back;
    private LinearLayout bottom_tab;
    private String loginAccount = null;
    private LinearLayout ll_skin;
    private LinearLayout ll_record;
    private LinearLayout ll_find;
    private LinearLayout ll_my;
    private ImageView bottom_skin_0;
    private ImageView bottom_record_1;
    private ImageView bottom_find_2;
    private ImageView bottom_my_3;
    /**
     * Index of the highlighted bottom tab (0 skin, 1 record, 2 find, 3 my); because it starts at
     * 0, the first setTabSelection(0) leaves the icons as the layout draws them.
     */
    private int lastpostion = 0;
    /**
     * Names of the test positions; a position p reads entry p - 1, so position 1 uses index 0.
     */
    private String[] positionArr;
    /**
     * True while the record tab was opened from a test report through ib_to_history; while it is
     * set, setTitle_left_Visible keeps the avatar hidden, and the title back arrow clears it.
     */
    private boolean isreturnforRecord = false;
    private Animation main_right_out;
    private Animation main_right_in;
    private Animation main_alpha_in;
    private Animation main_alpha_out;
    /**
     * Set when the device reports READY_STATE; onPause then stops the test and clears the flag.
     */
    private boolean isReadyState;
    /**
     * -2 means no report title is held; a positive value is the last tested position, and
     * setTitleRightIcon keeps using it for the report title until a -2 arrives.
     */
    private int testPosition = -2;

    private IprettyCommunityFragment ipretty_community;
    /**
     * Created on the UI thread, so it runs there: it opens the warning dialog, sends the delayed
     * bind state and resets the back-key counter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEVICE_CALL_PHONE:
                    openActivity(WarnningDialogActivity.class);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Static, so its value is not tied to one activity instance; it stays 1 for two seconds after
     * the first back press, and a second press inside that window exits.
     */
    private static int mBackKeyPressedTimes = 0;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Account passed by the caller; it is forwarded to the profile screen when the avatar is
        // tapped.
        loginAccount = getIntent().getStringExtra("LOGIN_ACCOUNT");
        // Asks the user to turn Bluetooth on; a refusal comes back in onActivityResult under
        // REQUEST_ENABLE_BT.
        if (!isBLEEnabled()) {
            showBLEDialog();
        }
        // setTitleRightIcon indexes this array by tested position to build the report title.
        positionArr = getResources().getStringArray(R.array.test_position);

        initViews();
        initAnim();
        initSlideMenu();

        // Paired with unregisterReceiver in onDestroy, so adapter changes are handled only while
        // this activity exists.
        registerReceiver(bluetoothStateChangedReceiver, makeIntentFilter());
    }

    private void initSlideMenu() {

    }

    /**
     * When a sync was requested, the network is up and the bound address's value in
     * connectStateMap is not 0, scanning is switched off; otherwise the WEATHER_SCAN extra stands.
     */
    private void initDialog() {
        weatherSync = this.getIntent().getBooleanExtra("WEATHER_SYNC", false);
        weatherScan = this.getIntent().getBooleanExtra("WEATHER_SCAN", false);

        if (weatherSync && NetUtils.isConnected(this)) {
            if (Tools.getMapValueInteger(IpreService.connectStateMap, deviceAddress) != 0) {
                weatherScan = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar loads only when user info exists, its body info id is not -1 and the photo
        // URL is non-null and non-empty; Picasso fetches it into the circular title image.
        if (InitApplication.getInstance().getUserInfo() != null && InitApplication.getInstance().getUserInfo().getFtUserBodyInfoid() != -1) {

            if (InitApplication.getInstance().getUserInfo().getPhoto() != null && !InitApplication.getInstance().getUserInfo().getPhoto().equals("")) {
                Picasso.with(this).load(InitApplication.getInstance().getUserInfo().getPhoto() + "").into(ib_title_left);
            }
        }
        // Runs on every resume, so coming back to this screen restarts scanning for the bound
        // device when its state calls for it.
        weatherScan();
    }

    /**
     * 初始化ui
     */
    private void initViews() {
        // Must be set before setTabSelection(0) below, which opens a transaction on it; the bound
        // address is read here as well for later disconnects.
        fm = getSupportFragmentManager();
        deviceAddress = (String) SPUtils.get(this, "BIND_ADDRESS", "");
        ll_skin = (LinearLayout) findViewById(R.id.ll_skin);
        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        ll_find = (LinearLayout) findViewById(R.id.ll_find);
        ll_my = (LinearLayout) findViewById(R.id.ll_my);
        //底部bar
        bottom_skin_0 = (ImageView) findViewById(R.id.bottom_skin_water);
        bottom_record_1 = (ImageView) findViewById(R.id.bottom_record);
        bottom_find_2 = (ImageView) findViewById(R.id.bottom_find);
        bottom_my_3 = (ImageView) findViewById(R.id.bottom_my);
        bottom_tab = (LinearLayout) findViewById(R.id.bottom_tab);
        tab_fl = (FrameLayout) findViewById(R.id.top_fl);
        ib_title_left = (CircleImageView) findViewById(R.id.ib_title_left);
        tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
        ib_to_history = (ImageButton) findViewById(R.id.ib_to_history);
        ib_title_left.setVisibility(View.VISIBLE);
        ib_left_back = (ImageView) findViewById(R.id.ib_title_left_back);
        ib_left_back.setOnClickListener(this);

        // Listeners go on first, and then the first tab is selected, which adds the skin test
        // fragment to fl_main.
        setEvents();
        setTabSelection(0);

    }

    /**
     * 标题栏动画
     */
    private void initAnim() {
        main_right_out = AnimationUtils.loadAnimation(this, R.anim.main_right_out);
        main_right_in = AnimationUtils.loadAnimation(this, R.anim.main_right_in);
        main_alpha_in = AnimationUtils.loadAnimation(this, R.anim.main_alpha_in);
        main_alpha_out = AnimationUtils.loadAnimation(this, R.anim.main_alpha_out);
        main_right_out.setAnimationListener(this);
        main_right_in.setAnimationListener(this);
        main_alpha_in.setAnimationListener(this);
        main_alpha_out.setAnimationListener(this);
    }

    private void setEvents() {
        ll_skin.setOnClickListener(this);
        ll_record.setOnClickListener(this);
        ll_find.setOnClickListener(this);
        ll_my.setOnClickListener(this);
        ib_title_left.setOnClickListener(this);
        ib_to_history.setOnClickListener(this);
    }

    /**
     * 设置左上角图标可见
     */
    private void setTitle_left_Visible() {
        // In record mode the back arrow takes the avatar's place in the title bar, so the avatar
        // is not brought back.
        if (isreturnforRecord) {
            return;
        }
        if (ib_title_left != null && ib_title_left.getVisibility() != View.VISIBLE) {
            ib_title_left.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置左上角图标隐藏
     */
    private void setTitle_left_gone() {
        if (ib_title_left != null && ib_title_left.getVisibility() == View.VISIBLE) {
            ib_title_left.setVisibility(View.GONE);
        }
    }

    /**
     * 底部bar状态
     */
    private void bottonwhoCheck(int position, int lastpostion) {
        // Selecting the current tab again changes no icon and leaves lastpostion as it is.
        if (lastpostion == position) {
            return;
        }

        // The record tab hides the top title frame; choosing any other tab shows it again if it
        // was hidden.
        if (position == 1) {
            tab_fl.setVisibility(View.GONE);
        } else if (tab_fl.getVisibility() == View.GONE) {
            tab_fl.setVisibility(View.VISIBLE);
        }
        // Lights the new tab's icon, then turns the old one off; for example, going from 0 to 2
        // sets discover_on and water, and lastpostion becomes 2.
        switch (position) {
            case 0:
                bottom_skin_0.setImageResource(R.mipmap.water_on);
                break;
            case 1:
                bottom_record_1.setImageResource(R.mipmap.data_on_bt);
                break;
            case 2:
                bottom_find_2.setImageResource(R.mipmap.discover_on);
                break;
            case 3:
                bottom_my_3.setImageResource(R.mipmap.my_on);

                break;
            default:
                break;
        }
        switch (lastpostion) {
            case 0:
                bottom_skin_0.setImageResource(R.mipmap.water);
                break;
            case 1:
                bottom_record_1.setImageResource(R.mipmap.data_off_bt);
                break;
            case 2:
                bottom_find_2.setImageResource(R.mipmap.discover);
                break;
            case 3:
                bottom_my_3.setImageResource(R.mipmap.my);
                break;
            default:
                break;
        }
        this.lastpostion = position;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // The skin test fragment fills both listener fields, so it must implement both interfaces
        // or the cast throws; other fragments are not captured here.
        if (fragment instanceof SkinTestFragment) {
            onSkinTestListener = (OnSkinTestListener) fragment;
            onDataChangedListener = (OnDataChangedListener) fragment;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Without user info the login screen opens with request code 102, which
            // onActivityResult uses to refresh the my center fragment.
            case R.id.ib_title_left:
                if (InitApplication.getInstance().getUserInfo() == null) {
                    startActivityForResult(new Intent(MainActivity.this, loginActivity.class), 102);
                } else {
                    openActivitytoMyCenter(AddUserDetailActivity.class, loginAccount, true);
                }
                break;
            case R.id.ib_title_left_back:

                // Clears the record-mode flag before normaltoptitle, so the avatar can show again,
                // and then returns the skin test fragment to its test view.
                isreturnforRecord = false;
                normaltoptitle();
                if (skin_test != null) {
                    skin_test.goToTest();
                }
                break;
            case R.id.ll_find:
                setTabSelection(2);
                break;
            case R.id.ll_skin:
                setTabSelection(0);
                break;
            case R.id.ll_my:
                setTabSelection(3);
                break;
            case R.id.ll_record:
                setTabSelection(1);
                break;

            case R.id.ib_to_history:
                // setTitleRightIcon hides the bottom bar in report mode, so it is shown again
                // before the switch to the record tab.
                bottom_tab.setVisibility(View.VISIBLE);
                // Set before switching so the avatar stays hidden while the record tab is reached
                // from a report.
                isreturnforRecord = true;
                setTabSelection(1);
                // The record tab needs its views before it takes the tested part and care state.
                fm.executePendingTransactions();
                skin_test.goToHistory(historyDatasFragment);
                break;

            default:
                break;
        }
    }

    /**
     * Restores the title bar for normal browsing: the bottom bar is shown, the avatar returns
     * unless record mode is on, and the history and back buttons are hidden.
     */
    private void normaltoptitle() {
        bottom_tab.setVisibility(View.VISIBLE);
        setTitle_left_Visible();
        ib_to_history.setVisibility(View.GONE);
        ib_left_back.setVisibility(View.GONE);
    }

    /**
     * 设置标题栏
     *
     * @param isHistory 是不是历史数据
     * @param position  测试页面跳转过来的部位
     */
    private void setTitleRightIcon(boolean isHistory, int position) {
        LogUtil.i("跳转页面 " + position);
        // History mode only sets the history title; the other branches depend on both the incoming
        // position and the stored testPosition.
        if (isHistory) {
            setMainTitle(R.string.history_title);
        } else {
            // -2 resets: it is stored as testPosition and the plain test title, the bottom bar and
            // a hidden history button come back.
            if (position == -2) {
                testPosition = position;
                setMainTitle(R.string.skip_tes);
                bottom_tab.setVisibility(View.VISIBLE);
                ib_to_history.setVisibility(View.GONE);
            } else if (testPosition > 0) {
                ib_to_history.startAnimation(main_alpha_in);
                tv_title_middle.setText(String.format(getResources().getString(R.string.test_report), positionArr[testPosition - 1]));
            } else if (position == -1) {
                ib_to_history.startAnimation(main_alpha_in);
                setMainTitle(R.string.skip_tes);
            } else {
                testPosition = position;
                ib_to_history.startAnimation(main_alpha_in);

                bottom_tab.setVisibility(View.GONE);
                ib_title_left.setVisibility(View.GONE);
                ib_to_history.setVisibility(View.VISIBLE);
                ib_left_back.setVisibility(View.VISIBLE);
                tv_title_middle.setText(String.format(getResources().getString(R.string.test_report), positionArr[testPosition - 1]));
            }
        }
    }


    /**
     * 根据传入的index参数来设置任意的Fragment
     *
     * @param position
     */
    private void setTabSelection(int position) {
        // Icons are updated first; then one transaction hides every fragment already created and
        // shows or adds only the chosen one, so hidden fragments keep their state between
        // switches.
        bottonwhoCheck(position, lastpostion);
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 隐藏所有的Fragment
        hideFragments(transaction);
        switch (position) {
            //开始体验界面
            case 0:
                setTitle_left_Visible();
                setMainTitle(R.string.skip_tes, true);

                // Each tab's fragment is created on its first selection and reused afterwards.
                if (skin_test == null) {
                    skin_test = new SkinTestFragment();
                    transaction.add(R.id.fl_main, skin_test);
                } else {
                    transaction.show(skin_test);
                }
                break;
            case 1:
                setMainTitle(R.string.record, false);
                if (historyDatasFragment == null) {
                    historyDatasFragment = new HistoryDatasFragment();
                    transaction.add(R.id.fl_main, historyDatasFragment);
                } else {
                    transaction.show(historyDatasFragment);
                    // A history fragment being shown again reloads its data; a newly added one is
                    // not asked to reload here.
                    historyDatasFragment.RestrefreshData();
                }
                break;
            case 2:
                setTitle_left_gone();
                setMainTitle(R.string.discover_title, false);
                if (findFragment == null) {
                    findFragment = new FindFragment();
                    transaction.add(R.id.fl_main, findFragment);
                } else {
                    transaction.show(findFragment);
                    findFragment.creatdata();
                }
                break;
            case 3:
                setMainTitle(R.string.app_me, false);
                setTitle_left_gone();
                if (myCenterFragment == null) {
                    myCenterFragment = new MyCenterFragment();
                    transaction.add(R.id.fl_main, myCenterFragment);
                } else {
                    transaction.show(myCenterFragment);
                }
                break;
            default:
                break;
        }
        // commit runs later on the main thread, which is why onClick calls
        // executePendingTransactions when it needs the record tab's views at once.
        transaction.commit();
    }

    /**
     * Both overloads change the title only for a non-zero resource id and leave the current text
     * otherwise.
     */
    private void setMainTitle(int rid, boolean isTest) {
        if (rid != 0) {
            tv_title_middle.setText(rid);
        }
    }

    private void setMainTitle(int rid) {
        if (rid != 0) {
            tv_title_middle.setText(rid);

        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {

        // Only fragments already created are hidden, since a tab that was never opened has no
        // fragment yet.
        if (skin_test != null) {
            transaction.hide(skin_test);
        }
        if (historyDatasFragment != null) {
            transaction.hide(historyDatasFragment);
        }

        if (myCenterFragment != null) {
            transaction.hide(myCenterFragment);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }

    }

    /**
     * 改变标题栏是历史数据还是测试界面或者之后的跳转
     *
     * @param isHistory
     * @param position 测试页面跳转过来的部位
     */
    @Override
    public void changTitleRightIcon(boolean isHistory, int position) {
        LogUtil.i("切换界面");
        setTitleRightIcon(isHistory, position);
    }


    @Override
    protected void onServiceBinded(BleProfileService.LocalBinder binder) {
        super.onServiceBinded(binder);
        // The bound service's binder must be an IpreBinder, or this cast throws
        // ClassCastException.
        this.binder = (IpreService.IpreBinder) binder;
        // From here on the service reports results, version, signal strength and readings to this
        // activity.
        this.binder.getService().setOnIpreDataListener(this);
    }


    @Override
    protected void onServicesDiscovered(String deviceAddress) {
        // Each connection event is passed on as a Config state code to whichever listeners are
        // set.
        super.onServicesDiscovered(deviceAddress);
        if (onSkinTestListener != null)
            onSkinTestListener.onConnectStateChanged(Config.DEVICE_CONNECTED);
        if (onAntilostListener != null)
            onAntilostListener.onConnectStateChanged(Config.DEVICE_CONNECTED);
    }

    @Override
    protected void onDeviceDisconnected(String deviceAddress) {
        super.onDeviceDisconnected(deviceAddress);
        if (onSkinTestListener != null)
            onSkinTestListener.onConnectStateChanged(Config.DEVICE_DISCONNECTED);
        if (onAntilostListener != null)
            onAntilostListener.onConnectStateChanged(Config.DEVICE_DISCONNECTED);
        // A disconnect removes the stored binding and starts scanning again for the same address
        // at once.
        SPUtils.remove(this, "BIND_ADDRESS");
        startScan(deviceAddress);
    }

    @Override
    protected void onDeviceConnecting(String deviceAddress) {
        super.onDeviceConnecting(deviceAddress);
        if (onSkinTestListener != null)
            onSkinTestListener.onConnectStateChanged(Config.DEVICE_CONNECTING);
        if (onAntilostListener != null)
            onAntilostListener.onConnectStateChanged(Config.DEVICE_CONNECTING);
    }

    @Override
    public void getResult(String result, final String deviceAddress) {
        if (onSkinTestListener != null)
            onSkinTestListener.onResultChanged(result, deviceAddress);
        // The raw result goes to the fragment first; after that, a few known results start actions
        // here.
        if (ParseData.resultEquals(result, "DEVICE_CALL_PHONE")) {
            // The handler turns this message into the warning dialog.
            mHandler.sendEmptyMessage(DEVICE_CALL_PHONE);
        } else if (ParseData.resultEquals(result, "READY_STATE")) {
            isReadyState = true;
        } else if (ParseData.resultEquals(result, "MATCH_SUCCESS")) {
            // After a successful match, the bind state is sent 200 ms later through the handler
            // for the final deviceAddress captured by the runnable.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binder.sendBindState(deviceAddress, 0);
                }
            }, 200L);
        }
        L.i(TAG, "result = " + result);
    }

    @Override
    public void getVersion(String version) {
        this.version = version;
    }

    @Override
    public void getRssi(int rssi, String deviceAddress) {
        if (onAntilostListener != null)
            onAntilostListener.onRssiChange(rssi);
    }


    @Override
    public void getIprettyData(int dataType, int adc, List<Integer> voltages, String deviceAddress) {
        L.e(TAG, "旧adc = " + adc);
        // Keeps the last reading in myadc, then forwards the same value to the skin test fragment.
        this.myadc = adc;
        if (onSkinTestListener != null)
            onSkinTestListener.onDataChanged(dataType, adc, voltages, deviceAddress);
        L.i(TAG, "index = " + dataType);
        L.e(TAG, "补偿后adc = " + adc);
    }

    /**
     * 补偿
     */
    private int getAdc(int value) {

        // Below 329 the value is scaled by 0.965 plus 21 and rounded by DecimalFormat's half-even
        // mode, so 200 gives 193 + 21 = 214; from 329 upward it adds 5, so 400 gives 405.
        if (value < 329) {
            DecimalFormat df = new DecimalFormat("0");
            return Integer.parseInt(df.format((value * 0.965 + 21)));
        } else {
            return value + 5;
        }
    }

    @Override
    public void startCallDevice(String deviceAddress) {
        // These methods pass fragment requests for the given address to the service through the
        // binder.
        binder.callDevice(deviceAddress);
    }

    @Override
    public void stopCallDevice(String deviceAddress) {
        binder.stopCallDevice(deviceAddress);
    }

    @Override
    public void startTest(String deviceAddress) {
        L.d(TAG, "startTest deviceAddress = " + deviceAddress);
        binder.startTest(deviceAddress);
    }

    private int myadc = 0;


    private BroadcastReceiver bluetoothStateChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.i("20150715", "action = " + action);
            // Only adapter state changes arrive, since makeIntentFilter registers just that
            // action.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is the default when the extra is missing, and no case matches it.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        L.i("20150715", "BluetoothAdapter.STATE_ON");
                        if (onSkinTestListener != null)
                            onSkinTestListener.onConnectStateChanged(Config.BLUETOOTH_OPENED);
                        // When Bluetooth comes back on, scanning resumes for the bound address.
                        weatherScan();
                        break;
                    // While the adapter turns off, the bound device is disconnected when its map
                    // value is 0, and scanning stops before the adapter goes down.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        L.i("20150715", "BluetoothAdapter.STATE_TURNING_OFF");
                        resetDisconnect();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        L.i("20150715", "BluetoothAdapter.STATE_OFF");
                        if (onSkinTestListener != null)
                            onSkinTestListener.onConnectStateChanged(Config.BLUETOOTH_NO_OPENED);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        L.i("20150715", "BluetoothAdapter.STATE_TURNING_ON");
                        break;
                }
            }
        }
    };

    private static IntentFilter makeIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused request to turn Bluetooth on is reported to the skin test listener the same
        // way as Bluetooth off.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_CANCELED) {
                if (onSkinTestListener != null)
                    onSkinTestListener.onConnectStateChanged(Config.BLUETOOTH_NO_OPENED);
            }
        }

        // After the login screen (request 102), the my center fragment reloads user info if it has
        // been created.
        if (requestCode == 102 && myCenterFragment != null) {

            myCenterFragment.setMyInfo();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothStateChangedReceiver);
        SPUtils.put(this, "CURRENT_ITEM", 0);
        resetDisconnect();
    }

    /**
     * Disconnects only when the bound address is non-empty and its connectStateMap value is 0;
     * scanning is stopped in every case.
     */
    private void resetDisconnect() {
        if (!TextUtils.isEmpty(deviceAddress)) {
            if (Tools.getMapValueInteger(IpreService.connectStateMap, deviceAddress) == 0) {
                binder.disconnect(deviceAddress);
            }
        }
        stopScan(1);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while the device is in ready state stops the test, and clearing the
        // flag means a later pause sends nothing more.
        if (isReadyState) {
            stopTest(deviceAddress);
            isReadyState = false;
        }
    }


    @Override
    public void stopTest(String deviceAddress) {
        binder.stopTest(deviceAddress);
    }

    @Override
    public void antiLostSwitch(boolean state, String deviceAddress) {
        binder.antilostSwitch(state, deviceAddress);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press shows a hint and opens a 2000 ms window; a second press inside it
            // calls exitApp. Returning true keeps the default back handling from finishing the
            // activity.
            if (mBackKeyPressedTimes == 0) {
                T.showShort(this, getString(R.string.double_exit_tips));
                mBackKeyPressedTimes = 1;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBackKeyPressedTimes = 0;
                    }
                }, 2000);
            } else {
                exitApp();
            }
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void downLoadBindInfoState(boolean isSuccess, BindInfo bindInfo) {
        // Sets the scan flag whether or not the download succeeded.
        weatherScan = true;
    }

    private void weatherScan() {
        L.e("20151229", "进入weatherScan");
        // Rereads the bound address every time, because a disconnect removes it from preferences.
        deviceAddress = (String) SPUtils.get(this, "BIND_ADDRESS", "");
        if (isBLEEnabled()) {
            // Scans only while Bluetooth is enabled and the address's value in connectStateMap is
            // not 0.
            if (Tools.getMapValueInteger(IpreService.connectStateMap, deviceAddress) != 0)
                startScan(deviceAddress);
        }

    }

}
