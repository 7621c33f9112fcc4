/*
 * Keeps one process-wide Intent and int code in an eagerly created singleton. Setters overwrite
 * the stored values, clear resets them to null and 0, and readers see whatever was stored last.
 */
package com.quarira.transkey.sha;

import android.content.Intent;

public class IntentHolder {
	
	private static IntentHolder instance = new IntentHolder();
	private Intent intent = null;
	private int code = 0;	
	
	private IntentHolder() {
	}
	
	public void setIntent(Intent it) {
		intent = it;
	}
	
	public Intent getIntent() {
		return intent;
	}
	
	public void clear() {
		intent = null;
		code = 0;
	}

	public static IntentHolder getInstance() {
		return instance;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
