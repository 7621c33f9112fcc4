/*
 * Carries keypad screen settings as public fields and lets Android pass them between components
 * through a Parcel. writeToParcel writes all eighteen fields in a fixed sequence, and
 * CREATOR.createFromParcel reads them back in that same sequence into a fresh instance. Any field
 * that is added, removed or reordered must therefore change in both places at once, or every later
 * value shifts. The field initializers give the defaults a caller sees before setting anything; a
 * parceled copy takes every value from the source instead.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable {

    // 화면 설정 값
    public int				keypadType = 5;
    public int              inputType = 0;
    public String           nameLabel;
    /**
     * Length bounds default to 0 through 16, and nothing here checks that the minimum stays at or
     * below the maximum.
     */
    public int              inputMaxLength = 16;
    public int              inputMinLength = 0;
    public boolean			disableSymbol = false;
    public boolean          disableSpace = false;
    public String           disableSymbolMessage;
    public String			hint;
    public String			maxLengthMessage;
    public String			minLengthMessage;
    public int				cancelBtnOption = 0;
    public int				completeBtnOption = 0;
    public String           popupTitle;
    public boolean          useRandomNumpad = false;
    public boolean          useAutoFocusing = false;
    public boolean          useLandscapeScale = false;
    public boolean          useNavibar = false;

    /**
     * createFromParcel needs this no-argument constructor because it fills the fields after
     * construction.
     */
    public TranskeyParams(){
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keypadType);
        dest.writeInt(inputType);
        // String fields may be null; writeString and readString carry null through unchanged.
        dest.writeString(nameLabel);
        dest.writeInt(inputMaxLength);
        dest.writeInt(inputMinLength);
        // Each boolean goes out as a one-element array, so the reader must supply an array of
        // length one to match.
        dest.writeBooleanArray(new boolean[]{ disableSymbol });
        dest.writeBooleanArray(new boolean[]{ disableSpace });
        dest.writeString(disableSymbolMessage);
        dest.writeString(hint);
        dest.writeString(maxLengthMessage);
        dest.writeString(minLengthMessage);
        dest.writeInt(cancelBtnOption);
        dest.writeInt(completeBtnOption);
        dest.writeString(popupTitle);
        dest.writeBooleanArray(new boolean[]{useRandomNumpad});
        dest.writeBooleanArray(new boolean[]{useAutoFocusing});
        dest.writeBooleanArray(new boolean[]{useLandscapeScale});
        dest.writeBooleanArray(new boolean[]{useNavibar});
    }

    /**
     * Parcel needs this static CREATOR field to rebuild instances on the receiving side.
     */
    public static final Parcelable.Creator<TranskeyParams> CREATOR = new Creator<TranskeyParams>() {

        @Override
        public TranskeyParams[] newArray(int size) {
            return new TranskeyParams[size];
        }

        @Override
        public TranskeyParams createFromParcel(Parcel source) {
            TranskeyParams setting = new TranskeyParams();
            setting.keypadType = source.readInt();
            setting.inputType = source.readInt();
            setting.nameLabel = source.readString();
            setting.inputMaxLength = source.readInt();
            setting.inputMinLength = source.readInt();
            // readBooleanArray fills an array the caller supplies and throws if its length differs
            // from the written length, which is why each read uses a new one-element array.
            boolean[] booleans = new boolean[1];
            source.readBooleanArray(booleans);
            setting.disableSymbol = booleans[0];
            booleans = new boolean[1];
            source.readBooleanArray(booleans);
            setting.disableSpace = booleans[0];
            setting.disableSymbolMessage = source.readString();
            setting.hint = source.readString();
            setting.maxLengthMessage = source.readString();
            setting.minLengthMessage = source.readString();
            setting.cancelBtnOption = source.readInt();
            setting.completeBtnOption = source.readInt();
            setting.popupTitle = source.readString();
            booleans = new boolean[1];
            source.readBooleanArray(booleans);
            setting.useRandomNumpad = booleans[0];
            booleans = new boolean[1];
            source.readBooleanArray(booleans);
            setting.useAutoFocusing = booleans[0];
            booleans = new boolean[1];
            source.readBooleanArray(booleans);
            setting.useLandscapeScale = booleans[0];
            booleans = new boolean[1];
            source.readBooleanArray(booleans);
            setting.useNavibar = booleans[0];
            return setting;
        }
    };
}
