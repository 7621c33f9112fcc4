package com.quarira.transkey.util;

import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.LabelTable;
import com.quarira.transkey.pattern.zhanghai.MessageTable;

/**
 * Contains static methods to handle logging.
 * 
 * Messages are only logged when debug mode is enabled.
 */
public class Logger{

	private final static Logger INSTANCE = new Logger();

   public static void verbose(String tag, String msg){

		if (Global.debug) {
			String message = String.format(MessageTable.decode("") + msg + LabelTable.decode(""));
			Log.v(tag, message == null ? "" : message);
		}
	}

	public static void warning(String tag, String msg){

		if (Global.debug) {
			String message = String.format(MessageTable.decode("") + msg + LabelTable.decode(""));
			Log.w(tag, message == null ? "" : message);
		}
	}

	public static void error(String tag, String msg) {

		if (Global.debug) {
			String message = String.format(MessageTable.decode("") + msg + LabelTable.decode(""));
			Log.e(tag, message == null ? "" : message);
		}
	}

	public static void debug(String tag, String msg) {

		if (Global.debug) {
			String message = String.format(MessageTable.decode("") + msg + LabelTable.decode(""));
			Log.d(tag, message == null ? "" : message);
		}
	}

	public static void info(String tag, String msg) {

		if (Global.debug) {
			String message = String.format(MessageTable.decode("") + msg + LabelTable.decode(""));
			Log.i(tag, message == null ? "" : message);
		}
	}

	public static void debugWithTrace(String tag, String msg, Throwable tr) {

		if (Global.debug) {

			String message = String.format(MessageTable.decode("") + msg + LabelTable.decode("")
					+ Log.getStackTraceString(tr) + MessageTable.decode(""));
			Log.d(tag, message == null ? "" : message);
		}
	}

}
