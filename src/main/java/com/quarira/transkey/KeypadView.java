package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.sha.Sha1Digest;
import com.quarira.transkey.util.Logger;

public class KeypadView extends TransKeyPad {
	private static final String EMPTY_STRING = "";

	@Override
	protected void loadResourceIds() {
		emptyImageIdB = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), packageName);
		emptyImageId = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), packageName);
		imageId = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), packageName);
		pressedImageId = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), packageName);
		backgroundImageId = resources.getIdentifier(LabelTable.decode(""), Sha1Digest.decode(""), packageName);
	}
	
	@Override
	public void createKeyboardLayout() {
		Logger.debug(tag, LabelTable.decode(""));
		super.createKeyboardLayout(numberLabelNames);
	}
	
	@Override
	protected void initKeypad(int layoutType, StringBuffer imei, int imeiLength, boolean saveTempFile, boolean isRealSize, int delay) {
		emptyLabel = EMPTY_STRING;
		super.initKeypad(layoutType, imei, imeiLength, saveTempFile, isRealSize, delay);
	}

	public KeypadView(Context context, KeypadOptions keypadOptions, boolean useSoftkeyboardFeature, StringBuffer imeiBuf) {
		super(context, keypadOptions, useSoftkeyboardFeature, imeiBuf);

		Logger.debug(tag, Sha1Digest.decode(""));
	}
}
