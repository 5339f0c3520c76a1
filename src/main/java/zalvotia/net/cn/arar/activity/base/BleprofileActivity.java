/*
 * Abstract base for screens that talk to a BLE device through IpreService, typed by the binder
 * class E that subclasses expect. It gets the Bluetooth adapter and registers a receiver on the
 * application context in onCreate, binds to the service on each resume and unbinds on each pause.
 * The service's connection, discovery and error broadcasts become overridable callbacks that also
 * record state in IpreService.connectStateMap: 1 for connecting, -1 for disconnected, 0 for
 * services discovered. Scanning runs in timed rounds that restart themselves until a device is
 * chosen or scanning is stopped by hand. A chosen device's address is saved as BIND_ADDRESS and
 * handed to the service.
 */
package zalvotia.net.cn.arar.activity.base;

import zalvotia.net.cn.arar.bleprofile.BleProfileService;
import zalvotia.net.cn.arar.ipremanager.IpreService;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.ParseData;
import zalvotia.net.cn.arar.utils.SPUtils;
import zalvotia.net.cn.arar.utils.T;
import zalvotia.net.cn.arar.utils.Tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

public abstract class BleprofileActivity<E extends BleProfileService.LocalBinder> extends ActivityBase {

	/**
	 * Set only by the ServiceConnection callbacks and cleared on pause; null is read by
	 * isDeviceConnected and onConnectClicked as not connected.
	 */
	private E mService;
	/** 扫描状态 */
	private boolean mIsScanning = false;
	private Handler mHandler = new Handler();
	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter adapter = null;
	/**
	 * Address to connect to automatically; startScan and onDeviceSelected set it, and every scan
	 * result is matched against it.
	 */
	private String deviceAddress; // 绑定的设备地址
	protected static final int REQUEST_ENABLE_BT = 2; // 请求打开蓝牙


	/**
	 * 接收蓝牙状态改变的广播，传值给UI
	 */
	private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Missing extras fall back to 0 for the state and null for the address, and a state
			// outside the four handled values is ignored.
			if ("zalvotia.net.cn.BROADCAST_CONNECTION_STATE".equals(action)) {
				final int state = intent.getIntExtra(
						"zalvotia.net.cn.EXTRA_CONNECTION_STATE",
						0);
				String deviceAddr = intent
						.getStringExtra("zalvotia.net.cn.EXTRA_DEVICE_ADDRESS");
				switch (state) {
					case BleProfileService.STATE_CONNECTING:
						onDeviceConnecting(deviceAddr);
						break;
					case BleProfileService.STATE_CONNECTED:
						onDeviceConnected(deviceAddr);
						break;
					case BleProfileService.STATE_DISCONNECTED:
						onDeviceDisconnected(deviceAddr);
						break;
					case BleProfileService.STATE_LINK_LOSS:
						onLinklossOccur(deviceAddr);
						break;
					default:
						// there should be no other actions
						break;
				}
			} else if ("zalvotia.net.cn.BROADCAST_SERVICES_DISCOVERED"
					.equals(action)) {
				String deviceAddr = intent
						.getStringExtra("zalvotia.net.cn.EXTRA_DEVICE_ADDRESS");
				onServicesDiscovered(deviceAddr);
			} else if ("zalvotia.net.cn.BROADCAST_ERROR".equals(action)) {
				final String message = intent
						.getStringExtra("zalvotia.net.cn.EXTRA_ERROR_MESSAGE");
				final int errorCode = intent.getIntExtra(
						"zalvotia.net.cn.EXTRA_ERROR_CODE", 0);
				String deviceAddr = intent
						.getStringExtra("zalvotia.net.cn.EXTRA_DEVICE_ADDRESS");
				onError(message, errorCode, deviceAddr);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化蓝牙配置
		initBleConfig();
		// 初始化广播监听软件内部各个部分数据的更新，通过IpreService这个中间层
		getApplication().registerReceiver(mCommonBroadcastReceiver,
				makeIntentFilter()); // 注册广播

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// unbindService throws IllegalArgumentException when no binding exists, so that case
			// is swallowed. onServiceUnbinded runs only when the unbind succeeded.
			unbindService(mServiceConnection); // 解绑定
			mService = null;
			onServiceUnbinded();
		} catch (IllegalArgumentException e) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Mode 1 clears mIsScanning without restarting, so the pending round timer later fires and
		// does nothing while the activity is hidden.
		stopScan(1);
	}

	@Override
	protected void onDestroy() {
		// The receiver is held by the application, so this must pair with the registration in
		// onCreate or it keeps delivering to a destroyed activity.
		super.onDestroy();
		// 停止扫瞄
		stopScan(1);
		// 取消注册广播
		getApplication().unregisterReceiver(mCommonBroadcastReceiver);
	}

	/** 广播过滤器 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("zalvotia.net.cn.BROADCAST_CONNECTION_STATE"); // 设备连接状态的广播
		intentFilter
				.addAction("zalvotia.net.cn.BROADCAST_SERVICES_DISCOVERED"); // 设备服务活着的广播
		intentFilter.addAction("zalvotia.net.cn.BROADCAST_ERROR"); // 错误状态的广播
		return intentFilter;
	}

	/**
	 * Returns the binder implementation. This must return class implementing the additional manager
	 * interface that may be used in the bound activity.
	 *
	 * @return the service binder
	 */
	protected BleProfileService.LocalBinder getService() {
		return mService;
	}

	@Override
	protected void onResume() {
		// Flags of 0 mean the bind does not create IpreService; the connection callback arrives
		// only once the service is running, for example after onDeviceSelected starts it.
		super.onResume();
		// 绑定服务
		bindService(new Intent(this, IpreService.class), mServiceConnection, 0);
	}

	/**
	 * Called when the activity has been bound to the service
	 * 
	 * @param service
	 *            the service binder
	 */
	protected void onServiceBinded(E service) {
	}

	/**
	 * Called when the service has been disconnected
	 */
	protected void onServiceUnbinded() {
	}

	/**
	 * 服务的连接和断开回调
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@SuppressWarnings("unchecked")
		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder service) {
			// Because E is erased, this cast is unchecked here; a binder that is not really an E
			// fails only where a subclass uses it as E.
			mService = (E) service;
			onServiceBinded(mService);
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			mService = null;
			onServiceUnbinded();
		}
	};

	public void onDeviceSelected(BluetoothDevice device, String name) {
		deviceAddress = device.getAddress();
		L.i(BleprofileActivity.class, "onDeviceSelected address = "
				+ deviceAddress);
		// The address is persisted as BIND_ADDRESS and passed to IpreService in the start intent.
		// startService comes first so that the flag-0 bind that follows has a running service to
		// attach to.
		SPUtils.put(this, "BIND_ADDRESS", device.getAddress());

		// 连接操作封装在service中
		final Intent service = new Intent(this, IpreService.class);
		service.putExtra("zalvotia.net.cn.EXTRA_DEVICE_ADDRESS",
				device.getAddress());
		startService(service);
		bindService(service, mServiceConnection, 0);
	}

	public void onDeviceNotSupported() {

	}

	protected void onDeviceConnected(String address) {
		L.i(BleprofileActivity.class, "ble activity onDeviceConnected address = " + address);
		stopScan(1);
	}

	protected void onDeviceConnecting(String address) {
		L.i(BleprofileActivity.class, "onDeviceConnecting");
		IpreService.connectStateMap.put(address, 1);
	}

	protected void onDeviceDisconnected(String address) {
		L.i(BleprofileActivity.class, "ble activity onDeviceDisconnected address = " + address);
		IpreService.connectStateMap.put(address,
				-1);
		// Clearing BIND_ADDRESS drops the saved binding, so readers of that preference, such as
		// MyFragment, see no bound device.
		SPUtils.put(this, "BIND_ADDRESS", "");
	}

	protected void onServicesDiscovered(String address) {
		// 0 is the value isConnected looks for, so a device counts as connected only after its
		// services are discovered, not at the connected broadcast.
		IpreService.connectStateMap.put(address,
				0);
	}

	protected void onLinklossOccur(String address) {

	}

	protected void onError(String message, int errorCode, String address) {
		// Every error is treated as a disconnect, so it also marks the address -1 and clears the
		// saved binding.
		onDeviceDisconnected(address);
	}

	/**
	 * 弹出Toast出错信息
	 * @param message 内容
     */
	protected void showToast(final String message) {
		// Posting to the UI thread lets callers on any thread, such as scan callbacks, show a
		// toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				T.showShort(BleprofileActivity.this, message);
			}
		});
	}

	/**
	 * 弹出Toast出错信息
	 * @param messageResId 资源int id
     */
	protected void showToast(final int messageResId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BleprofileActivity.this, messageResId,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 是否已连接
	 * @return 是否
     */
	protected boolean isDeviceConnected() {
		// True whenever the service binder is held, whatever the device's link state; isConnected
		// checks the state map instead.
		return mService != null;
	}

	/** 初始化蓝牙 */
	private void initBleConfig() {
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on hardware without Bluetooth, which isBLEEnabled guards
		// against.
		adapter = bluetoothManager.getAdapter();
	}

	/**
	 * 是否已打开蓝牙
	 * @return 是否
     */
	protected boolean isBLEEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	/** 显示打开蓝牙的提示框 */
	protected void showBLEDialog() {
		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	}

	/**
	 * 开始扫描连接设备
	 *
	 * @param deviceAddress 上次绑定的address，用于判断开始自动重连
     */
	protected void startScan(String deviceAddress) {
		this.deviceAddress = deviceAddress;
		L.e(BleprofileActivity.class, "-----------------------startLeScan "
				+ deviceAddress);
		// Does nothing when Bluetooth is off or a round is already running, so repeated calls
		// never stack scans.
		if (isBLEEnabled() && !mIsScanning) {
			// 在API 18及以上SDK中使用startLeScan()和stopLeScan()方法来搜索和停止搜索BLE设备
			adapter.startLeScan(mLEScanCallback);
			mIsScanning = true;
			// After Config.SCAN_DURATION milliseconds the round is stopped in mode 0, which
			// restarts it; this gives back-to-back rounds until stopScan(1) clears mIsScanning.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mIsScanning) {
						// 间断指定时间来扫描设备
						stopScan(0);
					}
				}
			}, Config.SCAN_DURATION);// 这里表示每隔5秒重新自动扫描
		}
	}

	/**
	 * 停止扫描连接设备
	 * @param mode 0：自动重连，1：手动设置stop
     */
	protected void stopScan(int mode) {
		L.i(BleprofileActivity.class, "-----------------------stopLeScan");
		switch (mode) {
            //自动重连
			case 0:
				// Mode 0 ends the current round and calls startScan again at once with the same
				// address; if Bluetooth went off meanwhile, startScan does nothing and the cycle
				// ends.
				if (mIsScanning) {
					adapter.stopLeScan(mLEScanCallback);
					mIsScanning = false;
				}

				if (!mIsScanning) {
					startScan(this.deviceAddress);
				}
				break;
            //手动设置stop
			case 1:
				if (mIsScanning) {
					if (null != adapter)
						adapter.stopLeScan(mLEScanCallback);
					mIsScanning = false;
				}
				break;
			default:
				break;
		}

	}

	/** 单击事件 */
	protected void onConnectClicked() {

		if (isBLEEnabled()) {
			// Without a binder the click starts scanning for the remembered address; with one, it
			// asks the service to disconnect that address, so the same click toggles.
			if (mService == null) {
				startScan(this.deviceAddress);
			} else {
				mService.disconnect(this.deviceAddress);
			}
		} else {
			showBLEDialog();
		}
	}

	/** 返回搜索到的设备 */
	protected BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// A result matching the remembered address connects at once. Any other device must
			// have a non-empty name that equals the fixed name or an advertisement hex containing
			// the fixed marker, be close enough, and pass ParseData's bind-state test.
			String deviceAddress = BleprofileActivity.this.deviceAddress;
			L.i(BleprofileActivity.class, "onLeScan deviceAddress = "  + deviceAddress);
			String devAddress = device.getAddress();
			L.i(BleprofileActivity.class, "device.getAddress() = " + devAddress);
			StringBuffer scanMsg = new StringBuffer();
			// Each advertisement byte is turned into hex by ParseData and appended, giving one
			// string that the marker test below searches.
			for (int i = 0; i < scanRecord.length; i++) {
				scanMsg.append(ParseData.addZero(ParseData.binaryToHex(scanRecord[i])));
			}
			L.e("scanmesage", scanMsg.toString() + device.getName());
			if (!TextUtils.isEmpty(deviceAddress)
					&& deviceAddress.equals(devAddress)) {
				// 根据传递的addrss参数进行连接
				onDeviceSelected(device, device.getName());
				stopScan(1);
			} else {
				// 筛选连接
				if (!TextUtils.isEmpty(device.getName())
						&& (device.getName().equals("ipretty") || scanMsg
								.toString().contains("5054FF"))) {
					devAddress = device.getAddress();
					L.i(BleprofileActivity.class, "device name is zalvotia ----- "
							+ devAddress);
					// RSSI is in negative dBm, so this keeps signals of -60 or stronger: -55 gives
					// 55 and passes, while -72 gives 72 and is skipped.
					if (Math.abs(rssi) <= 60) {
						if (ParseData.getDeviceBindState(scanRecord)) {
							int type = ParseData.getDeviceType(scanRecord);
							// The device type read from the advertisement is saved as DEVICE_TYPE
							// before connecting, and the manual stop keeps another round from
							// choosing a second device.
							SPUtils.put(BleprofileActivity.this,
									"DEVICE_TYPE", type);
							onDeviceSelected(device, device.getName());
							stopScan(1);
						}
					}
				}
			}

		}
	};

	/** 连接的字段 */
	protected boolean isConnected(String address) {
		// True only with Bluetooth on, a non-empty address and state 0 in the shared map, that is,
		// after services were discovered; 1 or -1 gives false.
		return (isBLEEnabled()
				&& !TextUtils.isEmpty(address) && Tools.getMapValueInteger(
				IpreService.connectStateMap, address) == 0);

	}

}
