/*
 * Bundles a keypad view's settings and input state so they can be written to an Android Parcel and
 * rebuilt from it. writeToParcel and CREATOR.createFromParcel must visit the fields in exactly the
 * same order and with the same types, because a Parcel holds values by position only; a field
 * added to one side but not the other shifts every value read after it. Each boolean travels as a
 * one-element boolean array. The no-argument constructor sets defaults that createFromParcel then
 * overwrites field by field.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable {
	String label;
	String pendingText;
	String hint;
	boolean sameKeyEncrypt;
	boolean disableSymbol;
	int previousKeypadType;
	int inputCount;
	/**
	 * Written with writeByteArray and rebuilt with createByteArray, so a null array comes back as
	 * null.
	 */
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
	boolean hideLastCharAtOnce;
	int keypadType;
	int inputLength;
	/**
	 * Holds exactly two entries: the read side fills a fixed two-slot array, and
	 * Parcel.readStringArray throws when the stored length differs.
	 */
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
	int currentKeypadType;
	int vibrationMillis;
	boolean landscapeScale;
	boolean useNavibar;
	
	/**
	 * Android finds this public static CREATOR field by reflection when it unparcels the class.
	 */
	public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR = new Parcelable.Creator<TransKeyViewDataParcel>() {
		public TransKeyViewDataParcel createFromParcel(Parcel in) {
			// create and return an instance of the object
			TransKeyViewDataParcel trgData = new TransKeyViewDataParcel();
			trgData.keypadType = in.readInt();
			trgData.previousKeypadType = in.readInt();
			trgData.inputType = in.readInt();
			trgData.currentKeypadType = in.readInt();
			trgData.label = in.readString();
			// The length must match the written inputBuffers array, or the read fails.
			String[] arrBtnLabels = (new String[2]);
			in.readStringArray(arrBtnLabels);
			trgData.inputBuffers = arrBtnLabels;
			trgData.pendingText = in.readString();
			trgData.keyStates = in.createByteArray();
			trgData.inputLength = in.readInt();
			trgData.maxLength = in.readInt();
			trgData.minLength = in.readInt();
			// A fresh one-element array matches the one-element arrays writeToParcel stores for
			// each boolean.
			boolean[] flags = (new boolean[1]);
			in.readBooleanArray(flags);
			trgData.disableSymbol = flags[0];
			flags = (new boolean[1]);
			in.readBooleanArray(flags);
			trgData.disableSpace = flags[0];
			flags = (new boolean[1]);
			in.readBooleanArray(flags);
			trgData.sequentialKey = flags[0];
			trgData.hint = in.readString();
			trgData.maxLengthMessage = in.readString();
			trgData.minLengthMessage = in.readString();
			trgData.keyboardMode = in.readInt();
			trgData.keypadMargin = in.readInt();
			trgData.topMargin = in.readInt();
			trgData.highestTopMargin = in.readInt();
			trgData.editCharReduceRate = in.readInt();
			flags = new boolean[1];
			in.readBooleanArray(flags);
			trgData.showCursor = flags[0];
			flags = new boolean[1];
			in.readBooleanArray(flags);
			trgData.hideLastCharAtOnce = flags[0];
			trgData.disableSymbolMessage = in.readString();
			trgData.hintTextSize = in.readInt();
			flags = (new boolean[1]);
			in.readBooleanArray(flags);
			trgData.playButtonSound = flags[0];
			trgData.buttonEventListenerType = in.readInt();
			trgData.leftRightMargin = in.readInt();
			flags = (new boolean[1]);
			in.readBooleanArray(flags);
			trgData.useTalkBack = flags[0];
			flags = (new boolean[1]);
			in.readBooleanArray(flags);
			trgData.speakPassword = flags[0];

			flags = new boolean[1];
			in.readBooleanArray(flags);
			trgData.useShiftOption = flags[0];
			trgData.language = in.readInt();
			// From here the same one-element array is reused; each read overwrites index 0, so the
			// values copied out before stay as they were.
			in.readBooleanArray(flags);
			trgData.sameKeyEncrypt = flags[0];
			trgData.alertTitle = in.readString();
			in.readBooleanArray(flags);
			trgData.randomNumpad = flags[0];
			trgData.inputCount = in.readInt();
			in.readBooleanArray(flags);
			trgData.forceLandscapeImage = flags[0];
			in.readBooleanArray(flags);
			trgData.useClearButton = flags[0];
			in.readBooleanArray(flags);
			trgData.numpadUseCancelButton = flags[0];
			in.readBooleanArray(flags);
			trgData.useVibration = flags[0];
			trgData.vibrationAmplitude = in.readInt();
			trgData.vibrationMillis = in.readInt();
			flags = (new boolean[1]);
			in.readBooleanArray(flags);
			trgData.landscapeScale = flags[0];
			flags = (new boolean[1]);
			in.readBooleanArray(flags);
			trgData.useNavibar = flags[0];
			
			return trgData;
		}

		public TransKeyViewDataParcel[] newArray(int size) {
			// create and return an array of the object type
			return new TransKeyViewDataParcel[size];
		}
	};

	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * The order of these writes is the wire format; change it only together with createFromParcel.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(keypadType);
		out.writeInt(previousKeypadType);
		out.writeInt(inputType);
		out.writeInt(currentKeypadType);
		out.writeString(label);
		// Must hold two entries for createFromParcel to accept it; a null array is written as a
		// length of -1, and the length check on the read side then fails.
		out.writeStringArray(inputBuffers);
		out.writeString(pendingText);
		out.writeByteArray(keyStates);
		out.writeInt(inputLength);
		out.writeInt(maxLength);
		out.writeInt(minLength);
		// Wrapped in one-element arrays to match the readBooleanArray calls on the read side.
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
		out.writeBooleanArray(new boolean[] { hideLastCharAtOnce });
		out.writeString(disableSymbolMessage);
		out.writeInt(hintTextSize);
		out.writeBooleanArray(new boolean[] { playButtonSound });
		out.writeInt(buttonEventListenerType);
		out.writeInt(leftRightMargin);
		out.writeBooleanArray(new boolean[] { useTalkBack });
		out.writeBooleanArray(new boolean[] { speakPassword });
		out.writeBooleanArray(new boolean[] { useShiftOption });
		
		// The fields from language on follow useShiftOption in the same order on both sides.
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
		// Two slots, so an unchanged instance still meets the length that the read side expects.
		inputBuffers = new String[2];
		// label, hint, alertTitle and keyStates are not set here and stay null, so a new instance
		// writes nulls for them; the string and boolean fields listed here start empty or false.
		pendingText = "";
		maxLengthMessage = "";
		minLengthMessage = "";
		keypadMargin = 0;
		topMargin = 0;
		highestTopMargin = 0;
		editCharReduceRate = 0;
		showCursor = false;
		hideLastCharAtOnce = false;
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
