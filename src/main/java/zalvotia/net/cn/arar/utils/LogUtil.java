/*
 * Logs with a tag built from the calling class, method and line, read from the current stack
 * trace. Every message gets a "=====" prefix and is written only while SHOWLOG is true.
 */
package zalvotia.net.cn.arar.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	/**
	 * Private and defaults to false, and no method in this class sets it.
	 */
	private static boolean SHOWLOG;
	public static String tagPrefix = "";

	public static void i(String msg) {
		if (SHOWLOG)
			Log.i(generateTag(), "=====" + msg);
	}

	public static void i(int msg) {
		if (SHOWLOG)
			Log.i(generateTag(), "=====" + msg);
	}

	public static void i(long msg) {
		if (SHOWLOG)
			Log.i(generateTag(), "=====" + msg);
	}

	public static void d(String msg) {

		if (SHOWLOG)
			Log.d(generateTag(), "=====" + msg);
	}

	public static void e(String msg) {

		if (SHOWLOG)
			Log.e(generateTag(), "=====" + msg);
	}



	private static String generateTag() {
		// Index 4 skips the stack-capturing frames, generateTag itself and the LogUtil method,
		// landing on that method's caller. Calling generateTag through another layer would shift
		// this by one frame.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String callerClazzName = caller.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName
				.lastIndexOf(".") + 1);
		// Produces tags such as "MainActivity.onCreate(L:42)" from the simple class name, the
		// method name and the line number.
		String tag = String.format("%s.%s(L:%d)", callerClazzName
				, caller.getMethodName(), caller.getLineNumber());
		// A non-empty tagPrefix is joined with a colon, for example
		// "app:MainActivity.onCreate(L:42)".
		tag = TextUtils.isEmpty(tagPrefix) ? tag : tagPrefix + ":" + tag;
		return tag;
	}

}
