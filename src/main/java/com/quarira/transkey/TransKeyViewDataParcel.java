package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable {
	String encryptedText;
	String inputText;
	String outputText;
	boolean isRandom;
	boolean isPortrait;
	int keyboardId;
	int keyboardType;
	byte[] seed;
	int keyCount;
	int rows;
	boolean showSpecial;
	int maxLength;
	int cursorPos;
	int padding;
	int textSize;
	boolean vibrate;
	int mode;
	boolean isTablet;
	int screenWidth;
	int screenHeight;
	String[] buttonLabels;
	int width;
	String title;
	String hint;
	int pageIndex;
	int buttonHeight;
	boolean shuffle;
	boolean isSecure;
	boolean secure;
	int buttonWidth;

	boolean isLandscape;
	boolean showCursor;
	String prefix;
	int inputType;
	String keypadTitle;
	boolean hasTitle;
	boolean dimmed;
	boolean highlighted;
	boolean enabled;
	boolean visible;
	int layoutId;
	int columns;
	int gravity;
	boolean reverse;
	boolean isAnimated;
	
	public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR = new Parcelable.Creator<TransKeyViewDataParcel>() {
		public TransKeyViewDataParcel createFromParcel(Parcel in) {
			// create and return an instance of the object
			TransKeyViewDataParcel trgData = new TransKeyViewDataParcel();
			trgData.screenWidth = in.readInt();
			trgData.keyboardId = in.readInt();
			trgData.width = in.readInt();
			trgData.columns = in.readInt();
			trgData.encryptedText = in.readString();
			String[] arrBtnLabels = (new String[2]);
			in.readStringArray(arrBtnLabels);
			trgData.buttonLabels = arrBtnLabels;
			trgData.inputText = in.readString();
			trgData.seed = in.createByteArray();
			trgData.screenHeight = in.readInt();
			trgData.keyCount = in.readInt();
			trgData.maxLength = in.readInt();
			boolean[] arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.isPortrait = arrIsPortrait[0];
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.vibrate = arrIsPortrait[0];
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.secure = arrIsPortrait[0];
			trgData.outputText = in.readString();
			trgData.hint = in.readString();
			trgData.prefix = in.readString();
			trgData.rows = in.readInt();
			trgData.cursorPos = in.readInt();
			trgData.padding = in.readInt();
			trgData.mode = in.readInt();
			trgData.textSize = in.readInt();
			arrIsPortrait = new boolean[1];
			in.readBooleanArray(arrIsPortrait);
			trgData.showSpecial = arrIsPortrait[0];
			arrIsPortrait = new boolean[1];
			in.readBooleanArray(arrIsPortrait);
			trgData.isTablet = arrIsPortrait[0];
			trgData.title = in.readString();
			trgData.pageIndex = in.readInt();
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.isSecure = arrIsPortrait[0];
			trgData.buttonWidth = in.readInt();
			trgData.buttonHeight = in.readInt();
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.shuffle = arrIsPortrait[0];
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.isLandscape = arrIsPortrait[0];

			arrIsPortrait = new boolean[1];
			in.readBooleanArray(arrIsPortrait);
			trgData.showCursor = arrIsPortrait[0];
			trgData.inputType = in.readInt();
			in.readBooleanArray(arrIsPortrait);
			trgData.isRandom = arrIsPortrait[0];
			trgData.keypadTitle = in.readString();
			in.readBooleanArray(arrIsPortrait);
			trgData.hasTitle = arrIsPortrait[0];
			trgData.keyboardType = in.readInt();
			in.readBooleanArray(arrIsPortrait);
			trgData.dimmed = arrIsPortrait[0];
			in.readBooleanArray(arrIsPortrait);
			trgData.highlighted = arrIsPortrait[0];
			in.readBooleanArray(arrIsPortrait);
			trgData.enabled = arrIsPortrait[0];
			in.readBooleanArray(arrIsPortrait);
			trgData.visible = arrIsPortrait[0];
			trgData.layoutId = in.readInt();
			trgData.gravity = in.readInt();
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.reverse = arrIsPortrait[0];
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.isAnimated = arrIsPortrait[0];
			
			return trgData;
		}

		public TransKeyViewDataParcel[] newArray(int size) {
			// create and return an array of the object type
			return new TransKeyViewDataParcel[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(screenWidth);
		out.writeInt(keyboardId);
		out.writeInt(width);
		out.writeInt(columns);
		out.writeString(encryptedText);
		out.writeStringArray(buttonLabels);
		out.writeString(inputText);
		out.writeByteArray(seed);
		out.writeInt(screenHeight);
		out.writeInt(keyCount);
		out.writeInt(maxLength);
		out.writeBooleanArray(new boolean[] { isPortrait });
		out.writeBooleanArray(new boolean[] { vibrate });
		out.writeBooleanArray(new boolean[] { secure });
		out.writeString(outputText);
		out.writeString(hint);
		out.writeString(prefix);
		out.writeInt(rows);
		out.writeInt(cursorPos);
		out.writeInt(padding);
		out.writeInt(mode);
		out.writeInt(textSize);
		out.writeBooleanArray(new boolean[] { showSpecial });
		out.writeBooleanArray(new boolean[] { isTablet });
		out.writeString(title);
		out.writeInt(pageIndex);
		out.writeBooleanArray(new boolean[] { isSecure });
		out.writeInt(buttonWidth);
		out.writeInt(buttonHeight);
		out.writeBooleanArray(new boolean[] { shuffle });
		out.writeBooleanArray(new boolean[] { isLandscape });
		out.writeBooleanArray(new boolean[] { showCursor });
		
		out.writeInt(inputType);
		out.writeBooleanArray(new boolean[] { isRandom });
		out.writeString(keypadTitle);
		out.writeBooleanArray(new boolean[] { hasTitle });
		out.writeInt(keyboardType);
		out.writeBooleanArray(new boolean[] { dimmed });
		out.writeBooleanArray(new boolean[] { highlighted });
		out.writeBooleanArray(new boolean[] { enabled });
		out.writeBooleanArray(new boolean[] { visible });
		out.writeInt(layoutId);
		out.writeInt(gravity);
		out.writeBooleanArray(new boolean[] { reverse });
		out.writeBooleanArray(new boolean[] { isAnimated });
	}
	public TransKeyViewDataParcel() {
		buttonLabels = new String[2];
		inputText = "";
		hint = "";
		prefix = "";
		cursorPos = 0;
		padding = 0;
		mode = 0;
		textSize = 0;
		showSpecial = false;
		isTablet = false;
		title = "";
		pageIndex = 0;
		isSecure = false;
		buttonWidth = 0;
		buttonHeight = 0;
		shuffle = false;
		isLandscape = false;
		keyboardType = 0;
		dimmed = false;
		highlighted = false;
		enabled = false;
		visible = false;
		layoutId = 0;
		gravity = 0;
		showCursor = false;
		isRandom = false;
		inputType = 0;
		hasTitle = false;
		reverse = false;
		isAnimated = false;
	}
}
