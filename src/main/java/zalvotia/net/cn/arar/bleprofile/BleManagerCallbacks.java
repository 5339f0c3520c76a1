package zalvotia.net.cn.arar.bleprofile;

/**
 * Events a BleManager reports to its owner. Every call except onDeviceNotSupported names the
 * device by address, and BleProfileService turns each one into a broadcast intent.
 */
public interface BleManagerCallbacks {
    /**
     * 设备开始连接时的回调
     *
     * @param deviceAddress
     */
    void onDeviceConnecting(String deviceAddress);

    /**
     * 蓝牙设备连接成功时的回调
     *
     * @param deviceAddress
     */
    void onDeviceConnected(String deviceAddress);

    /**
     * 蓝牙设备断开连接时的回调
     *
     * @param deviceAddress
     */
    void onDeviceDisconnected(String deviceAddress);

    /**
     * 当设备连接之后将开启服务并未找到所需服务的回调
     */
    void onDeviceNotSupported();

    /**
     * 发现设备服务后的回调
     *
     * @param deviceAddress
     */
    void onServicesDiscovered(String deviceAddress);

    /**
     * 蓝牙通讯时错误回调
     * @param message
     * @param errorCode
     * @param deviceAddress
     */
    void onError(String message, int errorCode, String deviceAddress);

    /**
     * Called when link loss occurs.
     * @param deviceAddress the address of the device
     */
    void onLinklossOccur(String deviceAddress);
}
