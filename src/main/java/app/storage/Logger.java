/*
 * Static wrappers over android.util.Log that write error or info messages under a tag the caller
 * picks, the calling class's fully qualified name, or the shared MindMath>>> tag.
 */
package app.storage;

import android.util.Log;

public class Logger {


	private static final String MIND_MATH_TAG = "MindMath>>>";

	public static void logError(Class clazz, String msg) {
		Log.e(clazz.getName(), msg);
	}

	public static void logError( String msg) {
		Log.e(MIND_MATH_TAG, msg);
	}
	
	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	public static void logInfo( Class clazz, String msg) {

		Log.i(clazz.getName(), msg);
	}
	
	public static void logInfo( String msg) {

		Log.i(MIND_MATH_TAG, msg);
	}

	public static void log(String msg) {
		logInfo(msg);
	}

	public static void log(Class clazz, String msg) {
		logInfo(clazz, msg);
	}

	public static void logTagged(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Despite the name, this logs at error level, unlike log(Class, String), which logs at info
	 * level.
	 */
	public static void logForClass(Class clazz, String msg) {
		logError(clazz, msg);
	}
}
