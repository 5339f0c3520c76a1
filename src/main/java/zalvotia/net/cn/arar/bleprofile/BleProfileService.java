/*
 * Runs as a started and bound Android service that connects to one BLE device, chosen by an
 * address extra, and turns the manager's callbacks into broadcasts. onCreate builds the subclass's
 * manager and registers the service itself as its callback target. onStartCommand then announces
 * connecting and starts the connection. The callbacks update the shared connected flag, address
 * and name, write values into IpreService.connectStateMap, and post disconnect and reconnect
 * notifications when the anti-lost setting is on. Clients bound through LocalBinder read that same
 * state and can request a disconnect.
 */
package zalvotia.net.cn.arar.bleprofile;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.activity.SplashActivity;
import zalvotia.net.cn.arar.ipremanager.IpreService;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.SPUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

public abstract class BleProfileService extends Service implements BleManagerCallbacks {
    private final static String TAG = "BleProfileService";

    /**
     * Keys of the extras carried by this service's broadcasts; EXTRA_DEVICE_ADDRESS is also read
     * from the start intent in onStartCommand.
     */
    public final static String EXTRA_DEVICE_ADDRESS = "zalvotia.net.cn.EXTRA_DEVICE_ADDRESS";
    public final static String EXTRA_DEVICE_NAME = "zalvotia.net.cn.EXTRA_DEVICE_NAME";
    public static final String EXTRA_ERROR_CODE = "zalvotia.net.cn.EXTRA_ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "zalvotia.net.cn.EXTRA_ERROR_MESSAGE";
    public static final String EXTRA_SERVICE_PRIMARY = "zalvotia.net.cn.EXTRA_SERVICE_PRIMARY";
    public static final String EXTRA_SERVICE_SECONDARY = "zalvotia.net.cn.EXTRA_SERVICE_SECONDARY";
    public static final String EXTRA_LOG_URI = "zalvotia.net.cn.EXTRA_LOG_URI";
    public static final String EXTRA_BATTERY_LEVEL = "zalvotia.net.cn.EXTRA_BATTERY_LEVEL";
    public static final String EXTRA_CONNECTION_STATE = "zalvotia.net.cn.EXTRA_CONNECTION_STATE";

    /**
     * 连接状态
     */
    public static final int STATE_DISCONNECTED = 0;
    /**
     * Values sent under EXTRA_CONNECTION_STATE; STATE_LINK_LOSS is also written into
     * IpreService.connectStateMap when a device disconnects.
     */
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DISCONNECTING = 3;
    public static final int STATE_LINK_LOSS = -1;

    /**
     * 发生错误时发送的广播
     */
    public static final String BROADCAST_ERROR = "zalvotia.net.cn.BROADCAST_ERROR";
    /**
     * Sent when services discovery has finished. {@link #EXTRA_SERVICE_PRIMARY} and {@link #EXTRA_SERVICE_SECONDARY}
     * tell whether the services were found.
     */
    public final static String BROADCAST_SERVICES_DISCOVERED = "zalvotia.net.cn.BROADCAST_SERVICES_DISCOVERED";
    /**
     * Action of every connection-state broadcast: connecting, connected, disconnecting,
     * disconnected and link loss all share it and differ only in EXTRA_CONNECTION_STATE.
     */
    public static final String BROADCAST_CONNECTION_STATE = "zalvotia.net.cn.BROADCAST_CONNECTION_STATE";

    /**
     * Set true only in onDeviceConnected, and cleared on disconnect, link loss and destroy;
     * LocalBinder.disconnect uses it to choose between asking the manager and running the
     * disconnect path directly.
     */
    private boolean mConnected;
    /**
     * Raised by onDeviceDisconnected so that the next onServicesDiscovered posts the reconnect
     * notification once and then clears it.
     */
    private boolean isReconnected;
    /**
     * Kept from the last start intent and reused by later starts that carry no address;
     * onDeviceDisconnected and onDestroy clear it.
     */
    private String mDeviceAddress;
    private String mDeviceName;
    private BleManager<BleManagerCallbacks> mBleManager;

    /**
     * Initialize the BLE Manager.
     *
     * @return the BLE Manager object implementing all communication.
     */
    protected abstract BleManager initializeManager();

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh LocalBinder from getBinder, which subclasses may override.
        return getBinder();
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true makes Android call onRebind, rather than onBind, when clients bind again
        // after all of them have unbound.
        return true;
    }

    /**
     * Returns the binder object.
     *
     * @return the LocalBinder object implementing public methods that can be used to communicate with this service.
     * See {@link LocalBinder} What is returned here may be modified in {@link #getBinder()} by subclass.
     */
    protected LocalBinder getBinder() {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is built before any start command arrives, and registering this service as
        // its callbacks routes every connection event through the overrides below.
        mBleManager = initializeManager();
        mBleManager.setGattCallbacks(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i("Suzy", "service started!");

        // A null intent, as after a sticky restart, or an intent without the extra leaves the
        // earlier address in place.
        if (intent != null && intent.hasExtra(EXTRA_DEVICE_ADDRESS)) {
            L.i("Suzy", "intent != null");
            mDeviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        }
        if (mDeviceAddress == null) {
            // With no address to connect to, the disconnected path runs with a null address, which
            // still sends a DISCONNECTED broadcast and, if enabled, a disconnect notification.
            onDeviceDisconnected(null);
        } else {
            L.i("Suzy", "onStartCommand mDeviceAddress = " + mDeviceAddress);

            Intent startIntent = new Intent(BROADCAST_CONNECTION_STATE);
            startIntent.putExtra(EXTRA_DEVICE_ADDRESS, mDeviceAddress);
            startIntent.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTING);
            sendBroadcast(startIntent);
            // The address is resolved through the system Bluetooth adapter; the name read here may
            // be null, and it is the name that later CONNECTED broadcasts carry.
            final BluetoothDevice device = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(mDeviceAddress);
            mDeviceName = device.getName();
            // Called after the name is known and before connecting, so subclass setup sees the
            // device name while no connection callback has fired yet.
            onServiceStarted();
            mBleManager.connect(this, device);
        }
        // START_STICKY lets the system recreate the service after it is killed; the recreated
        // instance starts with null fields and so takes the no-address branch.
        return START_STICKY;
    }

    /**
     * 服务启动后、开始连接设备前调用，子类可重写
     */
    protected void onServiceStarted() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("Suzy", "service onDestroy!");
        // The link is closed before the manager is dropped.
        mBleManager.closeBluetoothGatt(null);
        // Once the manager is cleared, late callbacks rely on the null check in
        // onDeviceDisconnected.
        mBleManager = null;
        mDeviceAddress = null;
        mDeviceName = null;
        mConnected = false;
    }

    /**
     * Returns the device address.
     *
     * @return the device address
     */
    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    protected String getDeviceName() {
        return mDeviceName;
    }

    protected boolean isConnected() {
        return mConnected;
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        L.i(TAG, "onDeviceConnected");
        // The broadcast also carries the name captured in onStartCommand.
        mConnected = true;
        // Notify the parent activity/fragment/service
        Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
        broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTED);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        broadcast.putExtra(EXTRA_DEVICE_NAME, mDeviceName);
        sendBroadcast(broadcast);
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        L.i(TAG, "onDeviceConnecting");
        final Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTING);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        sendBroadcast(intent);
        //把连接状态统一写到connectStateMap里
        IpreService.connectStateMap.put(deviceAddress, 1);
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        // Reached from manager reports, from LocalBinder.disconnect while not connected, from
        // errors on the bound device and from starts without an address.
        L.i(TAG, "onDeviceDisconnected");

        // Notify the parent activity/fragment/service
        final Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        intent.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTED);
        sendBroadcast(intent);
        //防丢器 断开连接做通知
        // A callback may still arrive after onDestroy has dropped the manager.
        if (mBleManager != null) mBleManager.closeBluetoothGatt(deviceAddress);
        // Posts the disconnect notification (index 0) when anti-lost is on, and arms isReconnected
        // so the next discovery posts the reconnect notice.
        notifyWarnning(0);
        isReconnected = true;
        IpreService.connectStateMap.put(deviceAddress, STATE_LINK_LOSS);
        mConnected = false;
        // Once address and name are cleared, getDeviceAddress returns null and a later start needs
        // a fresh address extra.
        mDeviceAddress = null;
        mDeviceName = null;
    }

    @Override
    public void onLinklossOccur(String deviceAddress) {
        // Unlike a disconnect, link loss keeps the address and name and closes nothing; it only
        // drops the connected flag.
        mConnected = false;
        // Notify the parent activity/fragment/service
        final Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        intent.putExtra(EXTRA_CONNECTION_STATE, STATE_LINK_LOSS);
        sendBroadcast(intent);
    }

    @Override
    public void onServicesDiscovered(final String deviceAddress) {
        // Notify the parent activity/fragment/service
        final Intent intent = new Intent(BROADCAST_SERVICES_DISCOVERED);
        // Every discovery reports the primary service as found; only onDeviceNotSupported reports
        // false.
        intent.putExtra(EXTRA_SERVICE_PRIMARY, true);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        sendBroadcast(intent);
        // Discovery writes 0 for this address, replacing the 1 written while connecting or the
        // STATE_LINK_LOSS written on disconnect.
        IpreService.connectStateMap.put(deviceAddress, 0);

        // Example: connect, then disconnect (notice 0, flag set), then reconnect and discover
        // (notice 1, flag cleared); a further discovery with no disconnect in between posts
        // nothing.
        if (isReconnected) {
            //断开连接后又重新连接上蓝牙
            notifyWarnning(1);
            isReconnected = false;
        }
    }

    @Override
    public void onDeviceNotSupported() {
        // Notify the parent activity/fragment/service
        final Intent intent = new Intent(BROADCAST_SERVICES_DISCOVERED);
        // No device address is attached, because this callback receives none.
        intent.putExtra(EXTRA_SERVICE_PRIMARY, false);
        intent.putExtra(EXTRA_SERVICE_SECONDARY, false);
        sendBroadcast(intent);
    }

    @Override
    public void onError(final String message, final int errorCode, final String deviceAddress) {
        L.i(TAG, "onError errorCode = " + errorCode + " deviceAddress = " + deviceAddress);

        // An error without an address stops the service and sends no broadcast.
        if (deviceAddress != null) {
            // Send error to the UI
            final Intent intent = new Intent(BROADCAST_ERROR);
            intent.putExtra(EXTRA_ERROR_MESSAGE, message);
            intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
            intent.putExtra(EXTRA_ERROR_CODE, errorCode);
            sendBroadcast(intent);
            //出错设备是已绑定设备时按断开处理，否则停止服务
            String bindAddress = (String) SPUtils.get(this, "BIND_ADDRESS", "");
            if (!TextUtils.isEmpty(bindAddress)
                    && !TextUtils.isEmpty(deviceAddress)
                    && bindAddress.equals(deviceAddress)) {
                onDeviceDisconnected(deviceAddress);
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Handed to bound clients; its methods read and act on the outer service's fields, so clients
     * see the same state the callbacks update.
     */
    public class LocalBinder extends Binder {
        /**
         * 手机或者平板电脑等连接蓝牙断开连接
         *
         * @param deviceAddress
         */
        public final void disconnect(final String deviceAddress) {
            // Without a live connection the manager is not asked to do anything; the disconnected
            // path runs at once, so clients still get a DISCONNECTED broadcast.
            if (!mConnected) {
                onDeviceDisconnected(deviceAddress);
                return;
            }
            final Intent intent = new Intent(BROADCAST_CONNECTION_STATE);
            // The DISCONNECTING broadcast carries the stored address, while the manager is asked
            // to disconnect the address passed in.
            intent.putExtra(EXTRA_DEVICE_ADDRESS, mDeviceAddress);
            intent.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTING);
            sendBroadcast(intent);

            // This call only starts the disconnect; the connected flag and the stored fields are
            // left for the callbacks to change.
            mBleManager.disconnect(deviceAddress);
        }

        /**
         * 获取连接的蓝牙设备的蓝牙地址
         *
         * @return
         */
        public String getDeviceAddress() {
            return mDeviceAddress;
        }

        /**
         * 获取连接的蓝牙设备的蓝牙名称
         *
         * @return
         */
        public String getDeviceName() {
            return mDeviceName;
        }

        /**
         * 判断蓝牙设备是否已连接
         * @return
         */
        public boolean isConnected() {
            return mConnected;
        }
    }

    /**
     * 设备断开或重新连接时通知
     */
    private void notifyWarnning(int index) {
        L.i("20150715", "notifyWarnning --------index = " + index);
        // Notifications are posted only when the stored ANTILOST_STATE preference is true; it
        // defaults to false.
        if ((Boolean) SPUtils.get(this, "ANTILOST_STATE", false)) {
            NotificationManager NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String tickerText = this.getString(R.string.app_name);
            String expandedMsg = null;
            CharSequence contentTitle = this.getString(R.string.app_name);
            // Index 0 selects the disconnect text and 1 the reconnect text; any other value leaves
            // the content text null.
            switch (index) {
                case 0:
                    expandedMsg = getResources().getString(R.string.disconnect_with_someone);
                    break;
                case 1:
                    expandedMsg = getResources().getString(R.string.reconnect_with_someone);
                    break;
            }
            // Tapping the notification opens SplashActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);
            Notification noti = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.beetliss_logo)
                    .setTicker(tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(expandedMsg)
                    .setContentIntent(contentIntent)
                    .build();
            // Adds the system default light, vibration and sound; auto-cancel removes the
            // notification once it is tapped.
            noti.defaults |= Notification.DEFAULT_LIGHTS;
            noti.defaults |= Notification.DEFAULT_VIBRATE;
            noti.defaults |= Notification.DEFAULT_SOUND;
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed id 1 makes a reconnect notice replace an unread disconnect notice instead
            // of stacking beside it.
            NM.notify(1, noti);
        }
    }
}
