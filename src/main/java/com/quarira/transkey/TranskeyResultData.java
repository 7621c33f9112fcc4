/*
 * Bundles the outcome returned from keypad input, as nine strings, a byte array and three ints, so
 * it can be passed between components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * handle the fields in one shared order, and that order must stay in step on both sides.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyResultData implements Parcelable{

	public String			cipherData;
	public String			cipherDataEx;
    public String           cipherDataExWithPadding;
	public String			cipherDataPBKDF;
	public String			dummyData;
	public byte[]			secureKey;
    public int             dataLength;
    public String          secureData;
    public String          secureDataEx;
    public String          secureDataWithTimestamp;
	public String			errorMessage;
	public int				error;
	public int				resultCode;

	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cipherData);
		dest.writeString(cipherDataEx);
        dest.writeString(cipherDataExWithPadding);
        dest.writeString(cipherDataPBKDF);
		dest.writeString(dummyData);
		// writeByteArray records the length ahead of the bytes, which lets createByteArray size
		// the array it builds on read; a null array comes back as null.
		dest.writeByteArray(secureKey);
        dest.writeInt(dataLength);
        dest.writeString(secureData);
        dest.writeString(secureDataEx);
        dest.writeString(secureDataWithTimestamp);
		dest.writeString(errorMessage);
		dest.writeInt(error);
        dest.writeInt(resultCode);
	}

	public static final Creator<TranskeyResultData> CREATOR = new Creator<TranskeyResultData>() {

		@Override
		public TranskeyResultData[] newArray(int size) {
			return new TranskeyResultData[size];
		}

		@Override
		public TranskeyResultData createFromParcel(Parcel source) {
			// Fields are read in exactly the order writeToParcel wrote them, because a mismatch
			// would shift every later value into the wrong field.
			TranskeyResultData data = new TranskeyResultData();
            data.cipherData = source.readString();
            data.cipherDataEx = source.readString();
            data.cipherDataExWithPadding = source.readString();
            data.cipherDataPBKDF = source.readString();
            data.dummyData = source.readString();
            data.secureKey = source.createByteArray();
            data.dataLength = source.readInt();
            data.secureData = source.readString();
            data.secureDataEx = source.readString();
            data.secureDataWithTimestamp = source.readString();
            data.errorMessage = source.readString();
            data.error = source.readInt();
            data.resultCode = source.readInt();
			return data;
		}
	};
}
