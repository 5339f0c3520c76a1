/*
 * Runs the BLE service for the device: the manager built in initializeManager carries every
 * command, and this same object receives the manager's callbacks. Commands arrive in three ways:
 * bound clients call IpreBinder, other components send READY_PHOTO or QUIT_PHOTO broadcasts, and
 * setResult itself re-sends the anti-lost settings after a MATCH_SUCCESS result. Every result,
 * version, RSSI and data callback is passed on to the listener given to setOnIpreDataListener.
 * setResult first handles the photo, match and device-call cases. Each command goes to one device,
 * picked by its address string.
 */
package zalvotia.net.cn.arar.ipremanager;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.SplashActivity;
import zalvotia.net.cn.arar.bleprofile.BleManager;
import zalvotia.net.cn.arar.bleprofile.BleProfileService;
import zalvotia.net.cn.arar.impl.OnIpreDataListener;
import zalvotia.net.cn.arar.utils.IprettyBleConfig;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.LogUtil;
import zalvotia.net.cn.arar.utils.ParseData;
import zalvotia.net.cn.arar.utils.SPUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IpreService extends BleProfileService implements IpreManagerCallbacks {
    private final static String TAG = "IpreService";
    private final BleProfileService.LocalBinder mBinder = new IpreBinder();

    /**
     * Set only in initializeManager; every command method dereferences it, so none may run before
     * that method has been called.
     */
    private IpreManager mIpreManager;

    /**
     * Called without a null check in setResult, getVersion, setRssi and setDatas, so it must be
     * set before the manager reports anything.
     */
    private OnIpreDataListener onIpreDataListener;
    public static Map<String, Integer> connectStateMap = new HashMap<>();

    /**
     * Broadcast by setResult when the device reports a PHOTO result; no extras are attached.
     */
    public static final String TAKE_PHOTO = "zalvotia.net.cn.antilost.TAKE_PHOTO";

    /**
     * READY_PHOTO and QUIT_PHOTO are the actions this service listens for; their sender must put
     * the device address in the BIND_ADDRESS extra.
     */
    public static final String READY_PHOTO = "zalvotia.net.cn.antilost.READY_PHOTO";

    public static final String QUIT_PHOTO = "zalvotia.net.cn.antilost.QUIT_PHOTO";

    /**
     * True from onBind or onRebind until onUnbind.
     */
    public boolean mBinded;

    public void setOnIpreDataListener(OnIpreDataListener onIpreDataListener) {
        this.onIpreDataListener = onIpreDataListener;
    }

    @Override
    protected LocalBinder getBinder() {
        return mBinder;
    }

    @Override
    protected BleManager<IpreManagerCallbacks> initializeManager() {
        return mIpreManager = new IpreManager();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.i(TAG, "ALService.onCreate");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(READY_PHOTO);
        intentFilter.addAction(QUIT_PHOTO);

        // Registered after super.onCreate and unregistered in onDestroy; the two must stay paired,
        // since unregistering a receiver that was never registered throws.
        registerReceiver(mTakePhotoStateBroadcastReceiver,
                intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mTakePhotoStateBroadcastReceiver);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        mBinded = true;
        return super.onBind(intent);
    }

    @Override
    public void onRebind(final Intent intent) {
        mBinded = true;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        mBinded = false;
        return super.onUnbind(intent);
    }

    /*
	获取校准值数据	0x03
	准备拍照	0x04
	退出拍照	0x06
	结束测量	0x09
    写入USERID 0x0B
    绑定状态 0x0D
    解除绑定 0x0E
     */
    //准备拍照
    public void startPhoto(String address) {
        // Commands here and in IpreBinder pass a null string payload, a zero int value and true
        // for the last flag, except where a method says otherwise.
        mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.READY_PHOTO, null, 0, true);
    }

    //退出拍照
    public void stopPhoto(String address) {
        mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.QUIT_PHOTO, null, 0, true);
    }

    /**
     * Sends three commands in a fixed order: anti-lost, disconnect reminder, then overhang
     * reminder. All are on when state is true and all are off otherwise.
     */
    public void sendAntiLostState(boolean state, String address) {
        //设置防丢状态
        if (state) {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.ANITLOST_ON, null, 0, true);
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.DISCONNECT_REMIND_ON, null, 0, true);
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.OVERHANG_REMIND_ON, null, 0, true);
        } else {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.ANITLOST_OFF, null, 0, true);
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.DISCONNECT_REMIND_OFF, null, 0, true);
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.OVERHANG_REMIND_OFF, null, 0, true);

        }
    }

    //拍照广播
    private BroadcastReceiver mTakePhotoStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // May be null if the sender left out the extra; it is passed on to the command
            // unchecked.
            String address = intent.getStringExtra("BIND_ADDRESS");
            L.i(IpreService.class, "action = " + action + " --- address = " + address);
            if (action.equals(READY_PHOTO)) {
                startPhoto(address);
            } else if (action.equals(QUIT_PHOTO)) {
                stopPhoto(address);
            }
        }
    };

    /**
     * Handed to bound clients by getBinder; each method either sends one command to the given
     * address or delegates to a service method.
     */
    public class IpreBinder extends LocalBinder {
        //自己建立的service的getService，用于获取服务
        public IpreService getService() {
            return IpreService.this;
        }

        //    开始测量
        public void startTest(String address) {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.START_TEST, null, 0, true);
        }

        //    获取稳定的数据
        public void getStableData(String address) {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.GET_STABLE, null, 0, true);
        }

        //    准备拍照
        public void readyPhoto(String address) {
            startPhoto(address);
        }

        //    退出拍照
        public void quitPhoto(String address) {
            stopPhoto(address);
        }

        //    结束测量
        public void stopTest(String address) {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.STOP_TEST, null, 0, true);
        }

        //    写入UserID
        public void sendUserId(String address, String userId, boolean equalsIOS) {
            L.i(TAG, "sendUserId");
            // This is the only command with a string payload. The caller chooses equalsIOS here;
            // everywhere else it is true.
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.SEND_USER_ID, userId, 0, equalsIOS);
        }

        //    通知秤的绑定状态
        public void sendBindState(String address, int state) {
            L.i(TAG, "sendBindState --------");
            // The only command with a non-zero int value: state is passed through as given.
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.BIND_STATE, null, state, true);
        }

        //    解除绑定
        public void deleteBind(String address) {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.DELETE_BIND, null, 0, true);
        }


        //    呼叫设备
        public void callDevice(String address) {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.CALL_DEVICE, null, 0, true);
        }

        //    停止呼叫设备
        public void stopCallDevice(String address) {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.STOP_CALL_DEVICE, null, 0, true);
        }

        public void overHangCallDevice(String address) {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.OVERHANG_CALL, null, 0, true);
        }

        public void stopOverHangCallDevice(String address) {
            mIpreManager.sendIprettyCharaCMD(address, IprettyBleConfig.OVERHANG_STOP_CALL, null, 0, true);
        }

        // 开启关闭防丢
        public void antilostSwitch(boolean state, String address) {
            // Same three-command sequence as sendAntiLostState.
            sendAntiLostState(state, address);
        }
    }

    @Override
    public void setResult(String result, String address) {
        L.i("20150715", "result = " + result + "--device address = " + address);
        // The three cases exclude each other, but the listener below still receives every result,
        // including these.
        if (ParseData.resultEquals(result, "PHOTO")) {
            sendBroadcast(new Intent(TAKE_PHOTO));

        } else if (ParseData.resultEquals(result, "MATCH_SUCCESS")) {
            // The saved ANTILOST_STATE is re-sent to the device that just matched, or false if it
            // was never stored. This way the device follows the saved setting after each match.
            sendAntiLostState((boolean) SPUtils.get(IpreService.this, "ANTILOST_STATE", false), address);
        } else if (ParseData.resultEquals(result, "DEVICE_CALL_PHONE")) {//设备呼叫手机
            notifyWarnning();
        }
        onIpreDataListener.getResult(result, address);
    }

    @Override
    public void getVersion(String version) {
        LogUtil.i(version);
        onIpreDataListener.getVersion(version);
    }

    private void notifyWarnning() {
        L.i("20150715", "notifyWarnning ");
        NotificationManager manager = (NotificationManager)
                this.getSystemService(this.NOTIFICATION_SERVICE);
        // 通知标题
        String tickerText = this.getString(R.string.app_name);
        // 通知栏标题
        String title = this.getString(R.string.app_name);
        // 通知栏内容
        String contentText = this.getString(R.string.i_m_here);

        // Request code 0 and flags 0; tapping the notification opens SplashActivity.
        PendingIntent notificationIntent = PendingIntent.getActivity(
                this, 0,
                new Intent(this, SplashActivity.class),
                0);

        Notification notify = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.beetliss_logo).setTicker(tickerText)
                .setContentTitle(title).setContentText(contentText)
                .setContentIntent(notificationIntent).build();
        // Adds vibration, sound and lights to the builder's defaults; auto-cancel then removes the
        // notification when it is tapped.
        notify.defaults |= Notification.DEFAULT_VIBRATE;
        notify.defaults |= Notification.DEFAULT_SOUND;
        notify.defaults |= Notification.DEFAULT_LIGHTS;
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        // Fixed id 0, so a new device call replaces a notification still shown instead of adding
        // another.
        manager.notify(0, notify);
    }

    @Override
    public void setRssi(int rssi, String address) {
        onIpreDataListener.getRssi(rssi, address);
    }

    @Override
    public void setDatas(int dataType, int adc, List<Integer> voltages, String address) {
        LogUtil.i(adc);
        onIpreDataListener.getIprettyData(dataType, adc, voltages, address);
    }
}
