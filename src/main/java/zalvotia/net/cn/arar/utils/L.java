/*
 * Thin wrappers over android.util.Log that write only while isDebug is true, using a fixed tag, a
 * class name or a caller-supplied tag.
 */
package zalvotia.net.cn.arar.utils;

import android.util.Log;

public class L
{

	private static final String TAG = "ipretty";

	/**
	 * Public and mutable; every method checks it first, so setting it to false silences all output
	 * from this class.
	 */
	public static boolean isDebug = true;
	
	public static void i(String msg)
	{
		if (isDebug){
			Log.i(TAG, msg);
		}
	}

	/**
	 * Logs at info level with a caller-supplied tag, the same as i(String, String).
	 */
	public static void iAndTag(String tag,String msg)
	{
		if (isDebug){
			Log.i(tag, msg);
		}
	}
	
	public static void d(String msg)
	{
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void e(String msg)
	{
		if (isDebug)
			Log.e(TAG, msg);
	}
	
	public static void v(String msg)
	{
		if (isDebug)
			Log.v(TAG, msg);
	}
	
	/**
	 * The Class overloads use the fully qualified class name as the tag.
	 */
	public static void i(Class<?> cls, String msg)
	{
		if (isDebug)
			Log.i(cls.getName(), msg);
	}
	
	public static void d(Class<?> cls, String msg)
	{
		if (isDebug)
			Log.d(cls.getName(), msg);
	}
	
	public static void e(Class<?> cls, String msg)
	{
		if (isDebug)
			Log.e(cls.getName(), msg);
	}
	
	public static void v(Class<?> cls, String msg)
	{
		if (isDebug)
			Log.v(cls.getName(), msg);
	}

	/**
	 * The parameter named TAG hides the field, so the caller's tag is the one used.
	 */
	public static void i(String TAG, String msg)
	{
		if (isDebug)
			Log.i(TAG, msg);
	}
	
	public static void d(String TAG, String msg)
	{
		if (isDebug)
			Log.d(TAG, msg);
	}
	
	public static void e(String TAG, String msg)
	{
		if (isDebug)
			Log.e(TAG, msg);
	}
	
	public static void v(String TAG, String msg)
	{
		if (isDebug)
			Log.v(TAG, msg);
	}
}
