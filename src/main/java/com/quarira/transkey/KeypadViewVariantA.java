/*
 * Swaps three things into the TransKeyPad setup: the five key background resource ids, the prefix
 * set used to build the keyboard layout, and the dummyImage value. loadResourceIds,
 * createKeyboardLayout and initKeypad each override a parent step, and all but loadResourceIds
 * hand off to the parent once their change is made.
 */
package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.pattern.zhanghai.MessageTable;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.util.Logger;

public class KeypadViewVariantA extends TransKeyPad {

	private final static String EMPTY = "";

	@Override
	protected void loadResourceIds() {
		// Each id is looked up by name and type in pkgName; Resources.getIdentifier returns 0 when
		// no such resource exists.
		numberKeyBackgroundId = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), pkgName);
		charKeyBackgroundId = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), pkgName);
		keyPressedBackgroundId = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), pkgName);
		pinKeyBackgroundId = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), pkgName);
		pinKeyPressedBackgroundId = resources.getIdentifier( MessageTable.getText(""), PBKDF.decodeString(""), pkgName);
	}

	@Override
	public void createKeyboardLayout() {

		Logger.debug(logTag, MessageTable.getText(""));
		// Calls the parent's array overload so key image names are built from alternatePrefixes.
		super.createKeyboardLayout( alternatePrefixes );
	}

	@Override
	protected void initKeypad(int orientation, StringBuffer charCodes,
			int currentLength, boolean hasDecPoint, boolean hasSymbol, int padType) {
		// Assigned before delegating, so the parent's initialization reads this value.
		dummyImage = EMPTY;
		super.initKeypad( orientation, charCodes, currentLength, hasDecPoint, hasSymbol, padType);
	}

	public KeypadViewVariantA(Context context, KeypadOptions option, boolean certify, StringBuffer pbkInfo) {
		super( context, option, certify, pbkInfo );

		Logger.debug(logTag, PBKDF.decodeString(""));
	}
}
