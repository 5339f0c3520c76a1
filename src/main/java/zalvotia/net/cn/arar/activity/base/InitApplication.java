/*
 * Application object that sets up crash reporting, registers itself with ConnectServer as the
 * token-timeout listener, and keeps a process-wide Volley request queue and the current UserInfo.
 * On token timeout it wipes the stored account data, stops syncing and sends the user to the login
 * screen.
 */
package zalvotia.net.cn.arar.activity.base;

import zalvotia.net.cn.arar.activity.MainActivity;
import zalvotia.net.cn.arar.activity.loginActivity;
import zalvotia.net.cn.arar.dao.FinalDao;
import zalvotia.net.cn.arar.entity.DataInfo;
import zalvotia.net.cn.arar.entity.UserInfo;
import zalvotia.net.cn.arar.impl.TokenOutTimeListener;
import zalvotia.net.cn.arar.services.SynDataService;
import zalvotia.net.cn.arar.utils.ConnectServer;
import zalvotia.net.cn.arar.utils.L;
import zalvotia.net.cn.arar.utils.SPUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class InitApplication extends Application implements TokenOutTimeListener {

	private static final String TAG = "InitApplication";
	private UserInfo userInfo;

	private static InitApplication sInstance;
	private RequestQueue requestQueue;

	private List<Activity> activityList;
	private boolean hasUserinfo;


	@Override
	public void onCreate() {
		super.onCreate();
		/** BUGLY埋点 **/
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		ConnectServer.setTokenOutTimeListener(this);
		sInstance = this;
		requestQueue = Volley.newRequestQueue(this);
	}

	public static synchronized InitApplication getInstance() {
		// Returns null until onCreate has run; the platform runs it before any activity is
		// created.
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		// Builds the queue here only if onCreate has not created it yet.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// The tag lets cancelPendingRequests drop requests as a group; a blank tag falls back to
		// TAG.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		L.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo, String account) {
		this.userInfo = userInfo;
		// A null userInfo clears the in-memory copy but leaves the stored record for account
		// untouched.
		if (null != userInfo) {
			FinalDao finalDao = new FinalDao(this);
			finalDao.saveOrUpdate(userInfo, UserInfo.class, account);
		}
	}

	@Override
	public void tokenOut() {
		FinalDao finalDao = new FinalDao(this);
		// The account is read before LOGIN_ACCOUNT is blanked below, so both deletions target the
		// account whose token timed out.
		finalDao.deleteInfo(DataInfo.class, (String) SPUtils.get(this, "LOGIN_ACCOUNT", ""));
		finalDao.deleteInfo(UserInfo.class, (String) SPUtils.get(this, "LOGIN_ACCOUNT", ""));
		userInfo = null;
		// 关闭同步服务
		stopService(new Intent(InitApplication.this, SynDataService.class));
		SPUtils.put(this, "LOGIN_ACCOUNT", "");
		SPUtils.put(this, "mytoken", "");
		Intent intent = new Intent(InitApplication.this, loginActivity.class);
		// Starting an activity from the application context requires NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		reset();
	}

	public void reset(){
		ActivityStackManager.getScreenManager().removeActivity(MainActivity.class);
	}
}
