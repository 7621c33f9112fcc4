package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.pattern.zhanghai.MessageTable;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.util.Logger;

public class KeypadViewVariantA extends TransKeyPad {

	private final static String EMPTY = "";

	@Override
	protected void loadResourceIds() {
		emptyImageIdB = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), packageName);
		emptyImageId = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), packageName);
		imageId = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), packageName);
		pressedImageId = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), packageName);
		backgroundImageId = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), packageName);
	}

	@Override
	public void createKeyboardLayout() {

		Logger.debug(tag, MessageTable.getText(""));
		super.createKeyboardLayout( lowerLabelNames );
	}

	@Override
	protected void initKeypad(int orientation, StringBuffer charCodes,
			int currentLength, boolean hasDecPoint, boolean hasSymbol, int padType) {
		emptyLabel = EMPTY;
		super.initKeypad( orientation, charCodes, currentLength, hasDecPoint, hasSymbol, padType);
	}

	public KeypadViewVariantA(Context context, KeypadOptions option, boolean certify, StringBuffer pbkInfo) {
		super( context, option, certify, pbkInfo );

		Logger.debug(tag, PBKDF.decodeString(""));
	}
}
