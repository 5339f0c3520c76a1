/*
 * Base activity that the app's screens extend. It hides the window title and registers each
 * instance with ActivityStackManager on create, then removes it on destroy, so the static
 * finishAll and exitApp can act on every live screen. It also bundles helpers that subclasses call
 * directly: intent builders that pass login and user extras, title-bar setup against fixed view
 * ids, and a circular-motion animator. The update flow compares server and local versions,
 * inspects and deletes a downloaded APK, and launches the installer on it. Network state gates
 * both the version check and the sign-up field validation.
 */
package zalvotia.net.cn.arar.activity.base;

import zalvotia.net.cn.arar.R;
import zalvotia.net.cn.arar.utils.AppUtils;
import zalvotia.net.cn.arar.utils.Config;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.NetUtils;
import zalvotia.net.cn.arar.utils.ParseData;
import zalvotia.net.cn.arar.utils.T;
import zalvotia.net.cn.arar.utils.Tools;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ActivityBase extends AppCompatActivity {

	/**
	 * 按钮点击跳转页面
	 * 
	 * @param cls
	 */
	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 按钮点击跳转页面
	 * 
	 * @param cls
	 */
	protected void openActivity(Class<?> cls, String userName, int sex,
			String photo) {
		Intent intent = new Intent(this, cls);
		// Receivers read these extras under the keys username, sex and photo; sex travels as an
		// int extra, so it must be read with getIntExtra.
		intent.putExtra("username", userName);
		intent.putExtra("sex", sex);
		intent.putExtra("photo", photo);
		startActivity(intent);
	}

	/**
	 * 按钮点击跳转页面
	 * 
	 * @param cls
	 */
	protected void openActivitytoMyCenter(Class<?> cls, String account,
			boolean hasUserinfo) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("LOGIN_ACCOUNT", account);
		// This overload always sends isFirstAdd as false; the five-argument variant never sets
		// isFirstAdd and sends FormSporLogin and sysUserInfoID instead.
		intent.putExtra("isFirstAdd", false);
		intent.putExtra("hasUserinfo", hasUserinfo);
		startActivity(intent);
	}

	/**
	 * 按钮点击跳转页面
	 * 
	 * @param cls
	 */
	protected void openActivitytoMyCenter(Class<?> cls, String account,
			int sysUserInfoID, boolean hasUserinfo, boolean isFirstUseApp) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("LOGIN_ACCOUNT", account);
		// The isFirstUseApp flag is stored under the key FormSporLogin, so the target must read
		// that key, not one named after the parameter.
		intent.putExtra("FormSporLogin", isFirstUseApp);
		intent.putExtra("hasUserinfo", hasUserinfo);
		intent.putExtra("sysUserInfoID", sysUserInfoID);
		startActivity(intent);
	}

	/**
	 * 按钮点击跳转页面
	 * 
	 * @param cls
	 */
	protected void openActivity(Class<?> cls, String account) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("LOGIN_ACCOUNT", account);
		startActivity(intent);
	}

	/**
	 * 按钮点击跳转页面
	 *
	 */
	protected void openActivity(Class<?> cls, int sysUserInfoId, String account) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("LOGIN_ACCOUNT", account);
		intent.putExtra("sysUserInfoID", sysUserInfoId);
		startActivity(intent);
	}

	/**
	 * 按钮点击跳转页面
	 * 
	 * @param cls
	 * @param isUse
	 */
	protected void openActivity(Class<?> cls, boolean isUse, int state) {
		Intent intent = new Intent(this, cls);
		// state picks which extra carries isUse: 0 sets WEATHER_SYNC, 1 sets WEATHER_SCAN, and any
		// other value starts the activity with neither extra.
		switch (state) {
		case 0:
			intent.putExtra("WEATHER_SYNC", isUse);
			break;

		case 1:
			intent.putExtra("WEATHER_SCAN", isUse);
			break;
		}
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses have to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registering here and unregistering in onDestroy keeps the stack manager's list matched
		// to the activities that are alive.
		ActivityStackManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getScreenManager().popActivity(this);
	}

	/**
	 * 设置返回按钮的图标、标题、点击事件
	 * 
	 * @param activity
	 * @param backRes
	 * @param titleRes
	 * @param drawablePadding
	 */
	protected void setActivityTitle(Activity activity, int backRes,
			int titleRes, int drawablePadding) {
		ImageView backIv = (ImageView) findViewById(R.id.ib_title_left_back);
		backIv.setVisibility(View.VISIBLE);
		TextView titleText = (TextView) findViewById(R.id.tv_title_middle);

		// A resource id of 0 leaves the layout's current icon or title in place.
		if (backRes != 0)
			backIv.setImageResource(backRes);
		if (titleRes != 0)
			titleText.setText(titleRes);
		// The passed activity must implement View.OnClickListener or this cast throws
		// ClassCastException. The layout must also contain both title-bar ids, or the earlier
		// calls fail on a null view.
		backIv.setOnClickListener((View.OnClickListener) activity);
	}

	/**
	 * 设置标题
	 * 
	 * @param
	 */
	protected void setActivityTitle(int titleRes) {
		TextView titleText = (TextView) findViewById(R.id.tv_title_middle);
		if (titleRes != 0)
			titleText.setText(titleRes);
	}

	/**
	 *
	 * 设置动画
	 * 
	 * @return
	 */
	protected ValueAnimator getRotationZAnimator(final View target, int time,
			int repeatCount) {
		// Runs from 360 down to 0 degrees at constant speed; the caller must start the returned
		// animator itself.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(360, 0);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setDuration(time);
		valueAnimator.setRepeatCount(repeatCount);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				double angled = Math.toRadians((double) value);
				double circleRadious = 20;

				// Each frame places the view on a 20-pixel circle around its laid-out spot. At 360
				// degrees sin is 0 and cos is 1, giving translation (0, 20); at 270 degrees it is
				// (-20, 0).
				float positionX = (float) (Math.sin(angled) * circleRadious);
				float positionY = (float) (Math.cos(angled) * circleRadious);
				target.setTranslationX(positionX);
				target.setTranslationY(positionY);
			}
		});

		return valueAnimator;
	}

	/**
	 * Map<String,String> sevVerInfo; List信息集合();mapkey:"SEVER_VER_NAME"; "LOCAL_VER_NAME";
	 * 
	 * @return
	 */
	protected Map<String, String> checkVersion() {
		// Callers get either both keys, SEVER_VER_NAME and LOCAL_VER_NAME, or an empty map. The
		// empty map also covers a blank local or server version, not just a missing network.
		Map<String, String> sevVerInfo = new HashMap<String, String>();
		String localVer = AppUtils.getVersionName(this);
		// 有网络时返回服务器版本和本地版本，无网络则返回空集合
		if (NetUtils.isConnected(this)) {
			String sevVer = ParseData
					.getServerVerCode("http://updates.example/iPrettyLite/update.txt");
			if (!TextUtils.isEmpty(localVer) && !TextUtils.isEmpty(sevVer)) {
				sevVerInfo.put("SEVER_VER_NAME", sevVer);
				sevVerInfo.put("LOCAL_VER_NAME", localVer);
			}
		}
		return sevVerInfo;
	}

	/**
	 * 获取已下载APK的包名、版本号
	 * 
	 * @param archiveFilePath
	 */
	protected Map<String, String> getDownloadedApkInfos(String archiveFilePath) {

		Map<String, String> downLoadApkInfo = new HashMap<String, String>();
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// Pointing publicSourceDir at the archive lets getApplicationLabel load the label from
			// the APK file itself rather than from an installed package.
			appInfo.publicSourceDir = archiveFilePath;
			String appName = pm.getApplicationLabel(appInfo).toString();// 得到应用名
			String packageName = info.packageName; // 得到包名
			String version = info.versionName; // 得到版本信息
			String apkName = "iprettyLite.apk";

			// The app name is stored with the fixed APK file name as its key, the same name
			// doUpdate installs, and the version name under DOWNLOAD_VER_NAME. An archive that
			// cannot be parsed yields an empty map.
			downLoadApkInfo.put(apkName, appName);
			downLoadApkInfo.put("DOWNLOAD_VER_NAME", version);
			L.i("Suzy", "appName = " + appName);
			L.i("Suzy", "packageName = " + packageName);
			L.i("Suzy", "verName = " + version);
		}

		return downLoadApkInfo;
	}

	protected boolean apkIsExists(String path) {
		// Any exception, such as the NullPointerException new File throws for a null path, is
		// reported as the file not existing.
		try {
			File apk = new File(path);
			if (!apk.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	protected boolean deleteDownloadedAPk(String filePath) {

		try {
			File file = new File(filePath);
			// Only an existing file returns the result of delete; a missing file and an exception
			// both give false, so false does not tell the caller which happened.
			if (file.exists()) {
				boolean isdelete = file.delete();
				L.i("Suzy", "删除成功：" + isdelete);
				return isdelete;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	protected void doUpdate() {
		Uri uri = Uri.fromFile(new File(Config.APK_UPDATE_DIRECTORY,
				"iprettyLite.apk"));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the view intent to the system installer, and
		// NEW_TASK lets it open as its own task.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	protected boolean queryEmailAndPwd(String email, String password,
			String comfirmPwd) {
		// Being offline always fails. Online, the checks run in order and stop at the first
		// failure; for example, a valid email with passwords abc and abd fails only at the final
		// equality test.
		if (NetUtils.isConnected(this)) {
			if (TextUtils.isEmpty(email)) {
				return false;
			}
			if (!Tools.isEmail(email)) {
				return false;
			}
			if (TextUtils.isEmpty(password)) {
				return false;
			}
			if (TextUtils.isEmpty(comfirmPwd)) {
				return false;
			}
			if (!password.equals(comfirmPwd)) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Method is called when a feature is not supported on a mobile device.
	 * It terminates the activity.
	 *
	 */
	protected void ensureBLESupported() {
		// Use this check to determine whether BLE is supported on the device.
		// Then you can selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// finish does not return from the caller, so code after this call in onCreate still
			// runs on a device without BLE.
			T.showShort(this, R.string.not_support_ble_tips);
			finish();
		}
	}

	public static void finishAll() {
		// Both static exits make the same call, passing null to popAllActivityExceptOne.
		ActivityStackManager.getScreenManager().popAllActivityExceptOne(null);
	}

	public static void exitApp(){
		ActivityStackManager.getScreenManager().popAllActivityExceptOne(null);
	}
}
