package zalvotia.net.cn.arar.bleprofile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 蓝牙管理类接口
 *
 * @param <E>
 */
public interface BleManager<E extends BleManagerCallbacks> {
    /**
     * 连接蓝牙设备
     * @param context
     * @param bluetoothDevice
     */
    void connect(Context context, BluetoothDevice bluetoothDevice);

    /**
     * 断开蓝牙设备连接
     *
     * @param deviceAddress
     */
    void disconnect(String deviceAddress);
    /**
     * 关闭蓝牙连接
     * @param deviceAddress
     */
    void closeBluetoothGatt(String deviceAddress);
    /**
     * Sets the gatt callbacks for the implementation.
     * @param callbacks an implementation of {@link BleManagerCallbacks} used as gatt callback.
     */
    void setGattCallbacks(E callbacks);
}
