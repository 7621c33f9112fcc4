/*
 * Static wrappers over android.util.Log that write only while Global.debug is set; each places the
 * message between fixed prefix and suffix text before passing it to the matching Log level, and
 * debugWithTrace also appends the throwable's stack trace.
 */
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

		// Global.debug is read on every call, so changing it takes effect on the next message.
		if (Global.debug) {
			// A null msg is formatted as the text null, since %s accepts null.
			String message = String.format(MessageTable.decode("") + "%s" + LabelTable.decode(""), msg);
			Log.v(tag, message == null ? "" : message);
		}
	}

	public static void warning(String tag, String msg){

		if (Global.debug) {
			String message = String.format(MessageTable.decode("") + "%s" + LabelTable.decode(""), msg);
			Log.w(tag, message == null ? "" : message);
		}
	}

	public static void error(String tag, String msg) {

		if (Global.debug) {
			String message = String.format(MessageTable.decode("") + "%s" + LabelTable.decode(""), msg);
			Log.e(tag, message == null ? "" : message);
		}
	}

	public static void debug(String tag, String msg) {

		if (Global.debug) {
			String message = String.format(MessageTable.decode("") + "%s" + LabelTable.decode(""), msg);
			Log.d(tag, message == null ? "" : message);
		}
	}

	public static void info(String tag, String msg) {

		if (Global.debug) {
			String message = String.format(MessageTable.decode("") + "%s" + LabelTable.decode(""), msg);
			Log.i(tag, message == null ? "" : message);
		}
	}

	public static void debugWithTrace(String tag, String msg, Throwable tr) {

		if (Global.debug) {

			String message = String.format(MessageTable.decode("") + "%s" + LabelTable.decode("")
					+ "%s" + MessageTable.decode(""), msg, Log.getStackTraceString(tr));
			Log.d(tag, message == null ? "" : message);
		}
	}

}
