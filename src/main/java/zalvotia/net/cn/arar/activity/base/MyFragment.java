/*
 * Abstract fragment base that gives its subclasses a Bluetooth adapter, the saved BIND_ADDRESS and
 * the same connected test BleprofileActivity uses. It forwards visibility hints to the abstract
 * visible and inVisible hooks.
 */
package zalvotia.net.cn.arar.activity.base;

import zalvotia.net.cn.arar.ipremanager.IpreService;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.Tools;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public abstract class MyFragment extends Fragment{
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter adapter = null;
    private String deviceAddress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 初始化蓝牙配置
        initBleConfig();
		// This snapshot is taken once on attach, while getDeviceAddress reads the preference again
		// on each call and so reflects later changes.
		deviceAddress = (String) SPUtils.get(activity,
				"BIND_ADDRESS", "");
    }

    //获取绑定设备的地址
    protected String getDeviceAddress() {
        return (String) SPUtils.get(getActivity(),
                "BIND_ADDRESS", "");
    }

    /** 初始化蓝牙 */
    protected void initBleConfig() {
        bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
    }

    /**
     * 是否已打开蓝牙
     * @return 是否
     */
    protected  boolean isBLEEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** 连接的字段 */
    protected boolean isConnected(String address) {
        // Connected means state 0 in IpreService.connectStateMap, the value set once services are
        // discovered.
        return (isBLEEnabled()
                && !TextUtils.isEmpty(address) && Tools.getMapValueInteger(
                IpreService.connectStateMap, address) == 0);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each hint change calls one hook: true calls visible and false calls inVisible.
        if (isVisibleToUser) {
            visible();
        } else {
            inVisible();
        }
    }

    protected abstract void inVisible();

    protected abstract void visible();

}
