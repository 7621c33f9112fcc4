package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable {
	String label;
	String pendingText;
	String hint;
	boolean sameKeyEncrypt;
	boolean disableSymbol;
	int pendingCount;
	int inputCount;
	byte[] keyStates;
	int maxLength;
	int keyboardMode;
	boolean showCursor;
	int minLength;
	int keypadMargin;
	int topMargin;
	int editCharReduceRate;
	boolean disableSpace;
	int highestTopMargin;
	boolean extraFlagL;
	int keypadType;
	int resetCounter;
	String[] inputBuffers;
	int inputType;
	String disableSymbolMessage;
	String maxLengthMessage;
	int hintTextSize;
	int leftRightMargin;
	boolean useTalkBack;
	boolean playButtonSound;
	boolean sequentialKey;
	int buttonEventListenerType;

	boolean speakPassword;
	boolean useShiftOption;
	String minLengthMessage;
	int language;
	String alertTitle;
	boolean randomNumpad;
	boolean forceLandscapeImage;
	boolean useClearButton;
	boolean numpadUseCancelButton;
	boolean useVibration;
	int vibrationAmplitude;
	int scratch;
	int vibrationMillis;
	boolean landscapeScale;
	boolean useNavibar;
	
	public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR = new Parcelable.Creator<TransKeyViewDataParcel>() {
		public TransKeyViewDataParcel createFromParcel(Parcel in) {
			// create and return an instance of the object
			TransKeyViewDataParcel trgData = new TransKeyViewDataParcel();
			trgData.keypadType = in.readInt();
			trgData.pendingCount = in.readInt();
			trgData.inputType = in.readInt();
			trgData.scratch = in.readInt();
			trgData.label = in.readString();
			String[] arrBtnLabels = (new String[2]);
			in.readStringArray(arrBtnLabels);
			trgData.inputBuffers = arrBtnLabels;
			trgData.pendingText = in.readString();
			trgData.keyStates = in.createByteArray();
			trgData.resetCounter = in.readInt();
			trgData.maxLength = in.readInt();
			trgData.minLength = in.readInt();
			boolean[] arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.disableSymbol = arrIsPortrait[0];
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.disableSpace = arrIsPortrait[0];
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.sequentialKey = arrIsPortrait[0];
			trgData.hint = in.readString();
			trgData.maxLengthMessage = in.readString();
			trgData.minLengthMessage = in.readString();
			trgData.keyboardMode = in.readInt();
			trgData.keypadMargin = in.readInt();
			trgData.topMargin = in.readInt();
			trgData.highestTopMargin = in.readInt();
			trgData.editCharReduceRate = in.readInt();
			arrIsPortrait = new boolean[1];
			in.readBooleanArray(arrIsPortrait);
			trgData.showCursor = arrIsPortrait[0];
			arrIsPortrait = new boolean[1];
			in.readBooleanArray(arrIsPortrait);
			trgData.extraFlagL = arrIsPortrait[0];
			trgData.disableSymbolMessage = in.readString();
			trgData.hintTextSize = in.readInt();
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.playButtonSound = arrIsPortrait[0];
			trgData.buttonEventListenerType = in.readInt();
			trgData.leftRightMargin = in.readInt();
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.useTalkBack = arrIsPortrait[0];
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.speakPassword = arrIsPortrait[0];

			arrIsPortrait = new boolean[1];
			in.readBooleanArray(arrIsPortrait);
			trgData.useShiftOption = arrIsPortrait[0];
			trgData.language = in.readInt();
			in.readBooleanArray(arrIsPortrait);
			trgData.sameKeyEncrypt = arrIsPortrait[0];
			trgData.alertTitle = in.readString();
			in.readBooleanArray(arrIsPortrait);
			trgData.randomNumpad = arrIsPortrait[0];
			trgData.inputCount = in.readInt();
			in.readBooleanArray(arrIsPortrait);
			trgData.forceLandscapeImage = arrIsPortrait[0];
			in.readBooleanArray(arrIsPortrait);
			trgData.useClearButton = arrIsPortrait[0];
			in.readBooleanArray(arrIsPortrait);
			trgData.numpadUseCancelButton = arrIsPortrait[0];
			in.readBooleanArray(arrIsPortrait);
			trgData.useVibration = arrIsPortrait[0];
			trgData.vibrationAmplitude = in.readInt();
			trgData.vibrationMillis = in.readInt();
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.landscapeScale = arrIsPortrait[0];
			arrIsPortrait = (new boolean[1]);
			in.readBooleanArray(arrIsPortrait);
			trgData.useNavibar = arrIsPortrait[0];
			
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
		out.writeInt(keypadType);
		out.writeInt(pendingCount);
		out.writeInt(inputType);
		out.writeInt(scratch);
		out.writeString(label);
		out.writeStringArray(inputBuffers);
		out.writeString(pendingText);
		out.writeByteArray(keyStates);
		out.writeInt(resetCounter);
		out.writeInt(maxLength);
		out.writeInt(minLength);
		out.writeBooleanArray(new boolean[] { disableSymbol });
		out.writeBooleanArray(new boolean[] { disableSpace });
		out.writeBooleanArray(new boolean[] { sequentialKey });
		out.writeString(hint);
		out.writeString(maxLengthMessage);
		out.writeString(minLengthMessage);
		out.writeInt(keyboardMode);
		out.writeInt(keypadMargin);
		out.writeInt(topMargin);
		out.writeInt(highestTopMargin);
		out.writeInt(editCharReduceRate);
		out.writeBooleanArray(new boolean[] { showCursor });
		out.writeBooleanArray(new boolean[] { extraFlagL });
		out.writeString(disableSymbolMessage);
		out.writeInt(hintTextSize);
		out.writeBooleanArray(new boolean[] { playButtonSound });
		out.writeInt(buttonEventListenerType);
		out.writeInt(leftRightMargin);
		out.writeBooleanArray(new boolean[] { useTalkBack });
		out.writeBooleanArray(new boolean[] { speakPassword });
		out.writeBooleanArray(new boolean[] { useShiftOption });
		
		out.writeInt(language);
		out.writeBooleanArray(new boolean[] { sameKeyEncrypt });
		out.writeString(alertTitle);
		out.writeBooleanArray(new boolean[] { randomNumpad });
		out.writeInt(inputCount);
		out.writeBooleanArray(new boolean[] { forceLandscapeImage });
		out.writeBooleanArray(new boolean[] { useClearButton });
		out.writeBooleanArray(new boolean[] { numpadUseCancelButton });
		out.writeBooleanArray(new boolean[] { useVibration });
		out.writeInt(vibrationAmplitude);
		out.writeInt(vibrationMillis);
		out.writeBooleanArray(new boolean[] { landscapeScale });
		out.writeBooleanArray(new boolean[] { useNavibar });
	}
	public TransKeyViewDataParcel() {
		inputBuffers = new String[2];
		pendingText = "";
		maxLengthMessage = "";
		minLengthMessage = "";
		keypadMargin = 0;
		topMargin = 0;
		highestTopMargin = 0;
		editCharReduceRate = 0;
		showCursor = false;
		extraFlagL = false;
		disableSymbolMessage = "";
		hintTextSize = 0;
		playButtonSound = false;
		buttonEventListenerType = 0;
		leftRightMargin = 0;
		useTalkBack = false;
		speakPassword = false;
		inputCount = 0;
		forceLandscapeImage = false;
		useClearButton = false;
		numpadUseCancelButton = false;
		useVibration = false;
		vibrationAmplitude = 0;
		vibrationMillis = 0;
		useShiftOption = false;
		sameKeyEncrypt = false;
		language = 0;
		randomNumpad = false;
		landscapeScale = false;
		useNavibar = false;
	}
}
