/*
 * Runs one BLE GATT connection to a device that exposes a single custom characteristic, which
 * carries both written commands and incoming notifications. After connecting, service discovery
 * finds the characteristic and enables its notifications, and a handshake follows: APP_TYPE is
 * sent first, and the write echo of APP_TYPE triggers SEND_USER_ID and a 500 ms version timeout.
 * Incoming notifications are parsed into keyed results and handed to the registered callbacks.
 * Writing the encoded anti-lost-on command starts periodic RSSI reads, and those readings toggle
 * the out-of-range commands. setGattCallbacks must be called before connect, because the
 * connection and data callbacks use mCallbacks without a null check.
 */
package zalvotia.net.cn.arar.ipremanager;

import zalvotia.net.cn.arar.bleprofile.BleManager;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.IprettyBleConfig;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.ParseData;
import zalvotia.net.cn.arar.utils.SPUtils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Shared manager for one device at a time: one gatt, one characteristic and one device field are
 * reused across connections.
 */
public class IpreManager implements BleManager<IpreManagerCallbacks> {
    private static final String TAG = "IpreManager";
    private IpreManagerCallbacks mCallbacks;
    private static IpreManager managerInstance = null;
    /**
     * Static, so it is shared process-wide: set on MATCH_FAILED and cleared on DELETE_SUCCESS.
     */
    private static boolean isMatchFailed;
    private Context mContext;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Set during service discovery and cleared by closeGatt; while it is null, sendIprettyCharaCMD
     * only logs and sends nothing.
     */
    private BluetoothGattCharacteristic mIprettyWriteChara;

    // Bluetooth UUID
    private static final UUID SERVICE_IPRETTY = UUID
            .fromString("0f0e0d0c-0b0a-0908-0706-050403020100");

    /**
     * The same characteristic is written for commands and notifies for replies, so write echoes
     * and notifications are both checked against this UUID.
     */
    private static final UUID CHARA_IPRETTY = UUID
            .fromString("1f1e1d1c-1b1a-1918-1716-151413121110");

    // 配置的UUID
    private static final UUID DESCR_TWO = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Error Messages
    private static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
    /**
     * These strings are passed to onError together with the GATT status and the device address.
     */
    private static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
    private static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";



    private BluetoothDevice device;
    /**
     * Handler() binds to the looper of the thread that first calls getIpreManager, so the version
     * timeout and reconnect runnables run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * True only between an anti-lost reconnect and the next BIND_STATE write; it decides whether
     * MATCH_SUCCESS sends BIND_STATE.
     */
    private boolean isAutoConnect = false;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized IpreManager getIpreManager() {

        if (managerInstance == null) {
            managerInstance = new IpreManager();
        }
        return managerInstance;
    }

    @Override
    public void setGattCallbacks(IpreManagerCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    @Override
    public void connect(final Context context, final BluetoothDevice device) {
        this.mContext = context;
        L.i(TAG, "connect");
        this.device = device;
        // A null address can never match the saved bind address, so any previous gatt is closed
        // and RSSI polling stopped before a fresh direct connection (autoConnect false) is opened.
        closeBluetoothGatt(null);
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
    }

    /**
     * Latch for the out-of-range state, so each crossing sends one OVERHANG command instead of one
     * per RSSI reading.
     */
    private boolean overHandCallDevice = false;

    @Override
    public void disconnect(String deviceAddress) {
        // RSSI polling stops first, and the gatt stays open, so the callbacks still receive
        // STATE_DISCONNECTED; the deviceAddress argument is not used.
        cancel();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    @Override
    public void closeBluetoothGatt(String deviceAddress) {

        L.i(TAG, "closeBluetoothGatt deviceAddress = " + deviceAddress);

        // Reconnects on the existing gatt only if a context is set, the saved ANTILOST_STATE is
        // true, and deviceAddress is non-empty and equals the saved BIND_ADDRESS. For example,
        // anti-lost on plus a matching address reconnects; anti-lost off, or a null address,
        // closes the gatt.
        if (mContext != null) {
            String address = (String) SPUtils.get(mContext, "BIND_ADDRESS", "");
            boolean antilostState = (boolean) SPUtils.get(mContext, "ANTILOST_STATE", false);
            if (antilostState) {
                if (!TextUtils.isEmpty(deviceAddress) && !TextUtils.isEmpty(address)
                        && address.equals(deviceAddress)) {
                    // Lets the next MATCH_SUCCESS send BIND_STATE once; sending BIND_STATE clears
                    // this flag again.
                    isAutoConnect = true;
                    mBluetoothGatt.connect();
                    L.e(TAG, "reconnect  " + deviceAddress);
                } else {
                    closeGatt();
                }
            } else {
                closeGatt();
            }
        } else {
            closeGatt();
        }
        // RSSI polling stops in every branch, even when reconnecting; it restarts only after the
        // anti-lost-on command is written again.
        cancel();
    }

    /**
     * The characteristic is cleared along with the gatt, so no command can be written until the
     * next service discovery sets it again.
     */
    private void closeGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mIprettyWriteChara = null;
        }
    }

    /**
     * Opens a brand-new direct connection to the last device passed to connect, discarding any
     * current gatt first.
     */
    private void reconnect() {
        if (device != null) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt.disconnect();
                mBluetoothGatt = null;
            }
            // Connecting with direct connection
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        } else {
            L.i(TAG, "bluetooth device is null!");
        }

    }

    /**
     * Sends APP_TYPE only if enabling notifications locally succeeded. onDescriptorWrite also
     * sends APP_TYPE when the descriptor write on CHARA_IPRETTY succeeds.
     */
    private void enableIndication(BluetoothGattCharacteristic chara) {
        L.i(TAG, "enableIndication " + chara.getUuid());
        boolean success = mBluetoothGatt
                .setCharacteristicNotification(chara, true);
        List<BluetoothGattDescriptor> descrs = chara.getDescriptors();
        // Every descriptor of the characteristic gets the notification value and its own write
        // request; a successful write on this characteristic triggers APP_TYPE again in
        // onDescriptorWrite.
        for (BluetoothGattDescriptor descr : descrs) {
            descr.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descr);
        }
        if (success) sendIprettyCharaCMD(device.getAddress(), IprettyBleConfig.APP_TYPE, null, 0, true);
    }

    /**
     * Writes the indication value, rather than the notification value, to descriptor DESCR_TWO of
     * the stored characteristic, and returns early if there is no gatt or no characteristic.
     */
    private void enableZalvotiaIndication() {
        L.i(TAG, "enableZalvotiaIndication");
        if (null == mBluetoothGatt || null == mIprettyWriteChara)
            return;

        mBluetoothGatt.setCharacteristicNotification(mIprettyWriteChara, true);
        BluetoothGattDescriptor descr2 = mIprettyWriteChara
                .getDescriptor(DESCR_TWO);
        descr2.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descr2);
        L.i(TAG, "enableZalvotiaIndication sync.......................");
    }

    /**
     * Encodes cmdKey with initCMD and writes it to the current connection's characteristic; macAdd
     * is not used to pick a device. Completion comes back through onCharacteristicWrite, which
     * compares the echoed bytes.
     */
    public void sendIprettyCharaCMD(String macAdd, byte cmdKey, String imei,
                                    int bindState, boolean equalsIOS) {
        L.e(TAG, "sendIprettyCharaCMD index = " + ParseData.binaryToHex(cmdKey));
        // The device type from preferences, default DEVICE_IPRETTY, is part of every encoded
        // command.
        int appType = (int) SPUtils.get(mContext, "DEVICE_TYPE", IprettyBleConfig.DEVICE_IPRETTY);
        // When the characteristic is missing, nothing is sent, and the isAutoConnect flag below is
        // not cleared either.
        if (mIprettyWriteChara != null) {
            // BIND_STATE ends the automatic reconnect, so a later MATCH_SUCCESS will not send it
            // again.
            if (cmdKey == IprettyBleConfig.BIND_STATE) isAutoConnect = false;
            byte[] b = IprettyBleConfig.initCMD(cmdKey, imei, bindState,
                    equalsIOS, appType);
            // Builds a hex dump of the encoded bytes, used only for the log line.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                sb.append(ParseData.addZero(ParseData.binaryToHex(b[i])));
            }
            L.e("sendmesage", sb.toString());
            if (b != null) {
                mIprettyWriteChara.setValue(b);
                mBluetoothGatt.writeCharacteristic(mIprettyWriteChara);
                L.d(TAG, "writeCharacteristic");
            } else {
                L.d(TAG, "b = null");
            }
        } else {
            L.d(TAG, "mIprettyWriteChara is not found");
        }
    }

    /**
     * Starts the once-a-second RSSI polling when data equals the encoded ANITLOST_ON, and stops it
     * for ANITLOST_OFF.
     */
    private void readRssiByAntilostSwitch(byte[] data) {
        // Both reference commands are re-encoded with the current device type, then compared byte
        // for byte with the value that was just written.
        int appType = (int) SPUtils.get(mContext, "DEVICE_TYPE", IprettyBleConfig.DEVICE_IPRETTY);
        byte[] startAntilost = IprettyBleConfig.initCMD(
                IprettyBleConfig.ANITLOST_ON, null, 0, true, appType);
        byte[] stopAntilost = IprettyBleConfig.initCMD(
                IprettyBleConfig.ANITLOST_OFF, null, 0, true, appType);
        if (Arrays.equals(data, startAntilost)) {
            init();
        } else if (Arrays.equals(data, stopAntilost)) {
            cancel();
        }
    }

    // All characteristic notifications are received here
    public void handleDatas(byte[] data, String macAddress) {
        // parseBleCMD turns the raw bytes into key/value entries, and each entry is dispatched by
        // its key; keys not matched below are ignored. Values are cast to String or Integer
        // according to the key.
        L.i(TAG, "handleDatas");
        Map<String, Object> resultMap = IprettyBleConfig.parseBleCMD(data);
        Set<Map.Entry<String, Object>> set = resultMap.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            if (entry.getKey().equals("MATCH_SUCCESS")) {
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                // Sends BIND_STATE once after an anti-lost reconnect; sending it clears
                // isAutoConnect, so later MATCH_SUCCESS entries do not repeat it.
                if (isAutoConnect) sendIprettyCharaCMD(macAddress, IprettyBleConfig.BIND_STATE, null, 0, true);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("MATCH_FAILED")) {
                isMatchFailed = true;
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("MATCH_TIMEOUT")) {
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("DELETE_SUCCESS")) {
                // Unbinding resets both flags and closes with a null address, so the anti-lost
                // reconnect branch cannot run, and the device is recorded as -1 in the service's
                // state map.
                isMatchFailed = false;
                isAutoConnect = false;
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                closeBluetoothGatt(null);
                IpreService.connectStateMap.put(macAddress, -1);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("DELETE_FAILED")) {
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("DEVICE_CALL_PHONE")) {
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("DEVICE_STOP_CALL_PHONE")) {
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("PHOTO")) {
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("STABLE_ADC")) {
                // The callback receives the same list object that is cleared right after, so a
                // receiver that keeps the reference will see it emptied; copy it if you need to
                // keep it.
                mCallbacks.setDatas(Config.STABLE_DATA, (Integer) entry.getValue(), voltages, macAddress);
                voltages.clear();
                // GET_STABLE follows each stable reading.
                sendIprettyCharaCMD(macAddress, IprettyBleConfig.GET_STABLE, null, 0, true);
                L.i(TAG, "stable adc = " + entry.getValue());

            } else if (entry.getKey().equals("CHANGE_ADC")) {
                // CHANGE_ADC passes the voltages without clearing them, so VOLTAGE entries keep
                // accumulating until the next STABLE_ADC.
                mCallbacks.setDatas(Config.CHANGE_DATA, (Integer) entry.getValue(), voltages, macAddress);
                L.i(TAG, "change adc = " + entry.getValue());

            } else if (entry.getKey().equals("VOLTAGE")) {
                // Voltages buffer here between ADC reports.
                voltages.add((Integer) entry.getValue());
                L.i(TAG, "voltage = " + entry.getValue());

            } else if (entry.getKey().equals("READY_STATE")) {
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("TESTING_STATE")) {
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("FAILED_STATE")) {
                mCallbacks.setResult((String) entry.getValue(), macAddress);
                L.i(TAG, "------------" + entry.getValue());

            } else if (entry.getKey().equals("DEVICE_VERSION")) {
                // Cancels the pending 500 ms timeout; a version that arrives after the timeout has
                // already fired produces a second getVersion call, after the empty one.
                mHandler.removeCallbacks(getVersionRunnable);
                mCallbacks.getVersion((String) entry.getValue());
                L.i(TAG, "版本：" + entry.getValue());

            }
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status,
                                            final int newState) {
            final String macAddress = gatt.getDevice().getAddress();
            Log.d("ConnectState", "onConnectionStateChange address = "
                    + macAddress);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    try {
                        // Blocks the GATT callback thread for 500 ms before starting discovery on
                        // the stored gatt; if interrupted, discovery is skipped but
                        // onDeviceConnected is still reported.
                        Thread.sleep(500);
                        mBluetoothGatt.discoverServices();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mCallbacks.onDeviceConnected(macAddress);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    Log.d("ConnectState", "Device disconnected");
                    mCallbacks.onDeviceDisconnected(macAddress);
                } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                    Log.d("ConnectState", "Device connecting");
                    mCallbacks.onDeviceConnecting(macAddress);
                }
            } else {
                // With a non-success status, newState is not examined, and only onError is
                // reported.
                Log.d("ConnectState",
                        "onConnectionStateChange fail status = " + status);
                mCallbacks.onError(ERROR_CONNECTION_STATE_CHANGE, status,
                        macAddress);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                L.i(TAG, "onServicesDiscovered Success");
                L.i(TAG, "onServicesDiscovered status = " + status);
                // Logs every service, characteristic and descriptor, then takes the command
                // characteristic from the matching service; if no service matches, the field keeps
                // whatever value it held before.
                List<BluetoothGattService> services = gatt.getServices();
                L.i(TAG, "onServicesDiscovered services = " + services.size());
                for (BluetoothGattService service : services) {
                    L.i(TAG, "service = " + service.getUuid());
                    List<BluetoothGattCharacteristic> charas = service
                            .getCharacteristics();
                    for (BluetoothGattCharacteristic chara : charas) {
                        L.i(TAG, "chara uuid = " + chara.getUuid());
                        List<BluetoothGattDescriptor> descrs = chara
                                .getDescriptors();
                        for (BluetoothGattDescriptor descr : descrs) {
                            L.i(TAG, "descr uuid = " + descr.getUuid());
                            L.e(TAG, "descr permissions = " + descr.getPermissions());
                        }
                    }

                    if (service.getUuid().equals(SERVICE_IPRETTY)) {
                        mIprettyWriteChara = service
                                .getCharacteristic(CHARA_IPRETTY);
                    }
                }
                // Notifications and the APP_TYPE start happen only when the characteristic was
                // found, but onServicesDiscovered is reported either way.
                if (null != mIprettyWriteChara)
                    enableIndication(mIprettyWriteChara);

                String macAddress = gatt.getDevice().getAddress();
                mCallbacks.onServicesDiscovered(macAddress);

            } else {
                L.i(TAG, "onServicesDiscoveredy异常  status = " + status);
                mCallbacks.onError(ERROR_DISCOVERY_SERVICE, status, gatt
                        .getDevice().getAddress());

            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                L.i(TAG, "onCharacteristicRead Success");
                characteristic.getUuid().equals(CHARA_IPRETTY);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            L.i(TAG, "onCharacteristicWrite");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(CHARA_IPRETTY)) {
                    // b is the value that was just written; it first goes through the anti-lost
                    // check, and then is compared with the encoded APP_TYPE request.
                    int appType = (int) SPUtils.get(mContext, "DEVICE_TYPE", IprettyBleConfig.DEVICE_IPRETTY);
                    byte[] b = characteristic.getValue();
                    readRssiByAntilostSwitch(b);
                    byte[] appTypeReq = IprettyBleConfig.initCMD(
                            IprettyBleConfig.APP_TYPE, null, 0, true, appType);

                    L.i(TAG, "Arrays.equals(b, appType) = "
                            + Arrays.equals(b, appTypeReq));

                    // This relies on initCMD giving the same bytes for the same arguments. Only
                    // the echo of the APP_TYPE write moves the handshake on to SEND_USER_ID and
                    // starts the 500 ms version timeout.
                    if (Arrays.equals(b, appTypeReq)) {

                        // The user id is read under a key built from "LOGIN_ACCOUNT" plus the
                        // saved account name, with -1 as the default. For example, a saved account
                        // "x" reads the key "LOGIN_ACCOUNTx", and a missing value sends "-1".
                        String userId = String.valueOf(SPUtils.get(mContext, "LOGIN_ACCOUNT"
                                + SPUtils.get(mContext, "LOGIN_ACCOUNT", ""), -1));
                        sendIprettyCharaCMD(gatt.getDevice().getAddress(), IprettyBleConfig.SEND_USER_ID, userId, 0, true);
                        mHandler.postDelayed(getVersionRunnable, 500 );

                    }

                }

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            L.i(TAG, "onCharacteristicChanged " + characteristic.getUuid());
            byte[] b = null;
            // b stays null for any other characteristic, and that null is still passed to
            // handleDatas.
            if (characteristic.getUuid().equals(CHARA_IPRETTY)) {
                b = characteristic.getValue();
                StringBuffer bf = new StringBuffer();
                for (int i = 0; i < b.length; i++) {
                    bf.append(ParseData.addZero(ParseData.binaryToHex(b[i])));
                }
                L.e("16整bvalue", bf.toString());
            }
            handleDatas(b, gatt.getDevice().getAddress());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                L.i(TAG, "onDescriptorWrite "
                        + descriptor.getCharacteristic().getUuid());
                // Only a successful descriptor write on the device characteristic starts the
                // APP_TYPE exchange. Failures are reported through onError instead.
                if (descriptor.getCharacteristic().getUuid()
                        .equals(CHARA_IPRETTY)) {
                    sendIprettyCharaCMD(gatt.getDevice().getAddress(), IprettyBleConfig.APP_TYPE, null, 0, true);
                }

            } else {
                L.e(TAG, "Error on writing descriptor (" + status + ")");
                mCallbacks.onError(ERROR_WRITE_DESCRIPTOR, status, gatt
                        .getDevice().getAddress());

            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The saved REMIND_DISTANCE, default DISTANCE_MID, is mapped by getDistance to a
                // threshold; the reading is compared with it as a magnitude, so stronger signals
                // have smaller absolute values.
                int remindDistance = (int) SPUtils.get(
                        mContext, "REMIND_DISTANCE", Config.DISTANCE_MID);

                String macAdd = gatt.getDevice().getAddress();
                int remindState = ParseData.getDistance(remindDistance);
                // A threshold of -1 counts as in range, so a device already flagged out of range
                // gets OVERHANG_STOP_CALL on the next reading.
                if (remindState != -1 && Math.abs(rssi) > remindState) {
                    if (!overHandCallDevice) {
                        // The flag latches so each range crossing sends one command, not one per
                        // reading. With a threshold of 80, readings of -85 and -90 send OVERHANG_CALL
                        // once; a later -70 sends OVERHANG_STOP_CALL once.
                        overHandCallDevice = true;
                        sendIprettyCharaCMD(macAdd, IprettyBleConfig.OVERHANG_CALL, null, 0, true);
                    }
                } else {
                    if (overHandCallDevice) {
                        overHandCallDevice = false;
                        sendIprettyCharaCMD(macAdd, IprettyBleConfig.OVERHANG_STOP_CALL, null, 0, true);
                    }
                }
                // Every successful reading is reported, whether or not the range state changed.
                mCallbacks.setRssi(rssi, gatt.getDevice().getAddress());
            }
        }

    };

    /**
     * Reconnect period in milliseconds, 30 seconds.
     */
    private static final int RECON_DURATION = 30000;

    Runnable runnableReconnect = new Runnable() {
        @Override
        public void run() {
            L.i(TAG, "runnableReconnect");
            // Reposts itself before reconnecting, so once started it repeats every 30 seconds
            // until it is removed from mHandler.
            mHandler.postDelayed(this, RECON_DURATION);
            reconnect();
        }
    };

    /**
     * Runs only if no DEVICE_VERSION arrives within 500 ms of SEND_USER_ID being written, and
     * reports the empty string.
     */
    private Runnable getVersionRunnable = new Runnable() {
        @Override
        public void run() {
            //超时回调
            mCallbacks.getVersion("");
        }
    };

    /**
     * A cancelled Timer cannot be reused, so init always creates a new Timer and a new task after
     * cancelling the old ones.
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    private void init() {
        L.i("ALManager timer init()");
        cancel();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread; each result arrives in onReadRemoteRssi, which
                // drives the out-of-range commands.
                if (mBluetoothGatt != null)
                    mBluetoothGatt.readRemoteRssi();
            }
        };
        // First read is immediate, then repeats every GET_RSSI_DURATION milliseconds.
        mTimer.schedule(mTimerTask, 0, Config.GET_RSSI_DURATION);
    }

    private void cancel() {
        L.i("ALManager timer cancle()");
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    /**
     * Collects VOLTAGE values between ADC reports; the same list instance is handed to setDatas.
     */
    List<Integer> voltages = new ArrayList<>();



}
