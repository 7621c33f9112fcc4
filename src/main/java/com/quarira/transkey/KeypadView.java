/*
 * A TransKeyPad subclass that looks up its background resource ids by name in the app package and
 * clears dummyImage before base initialization; otherwise it defers to the base class.
 */
package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.sha.Sha1Digest;
import com.quarira.transkey.util.Logger;

public class KeypadView extends TransKeyPad {
	private static final String EMPTY_STRING = "";

	@Override
	protected void loadResourceIds() {
		// getIdentifier returns 0 when no resource of that name and type exists in pkgName, so a
		// missing resource leaves the id at 0 rather than failing here.
		numberKeyBackgroundId = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), pkgName);
		charKeyBackgroundId = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), pkgName);
		keyPressedBackgroundId = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), pkgName);
		pinKeyBackgroundId = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), pkgName);
		pinKeyPressedBackgroundId = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), pkgName);
	}
	
	@Override
	public void createKeyboardLayout() {
		Logger.debug(logTag, LabelTable.decode(""));
		super.createKeyboardLayout(keyPrefixes);
	}
	
	@Override
	protected void initKeypad(int layoutType, StringBuffer imei, int imeiLength, boolean saveTempFile, boolean isRealSize, int delay) {
		// Set before calling super, so the base initialization already sees the empty value.
		dummyImage = EMPTY_STRING;
		super.initKeypad(layoutType, imei, imeiLength, saveTempFile, isRealSize, delay);
	}

	public KeypadView(Context context, KeypadOptions keypadOptions, boolean useSoftkeyboardFeature, StringBuffer imeiBuf) {
		super(context, keypadOptions, useSoftkeyboardFeature, imeiBuf);

		Logger.debug(logTag, Sha1Digest.decode(""));
	}
}
