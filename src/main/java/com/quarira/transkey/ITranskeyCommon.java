/*
 * Static helpers shared by the keypad code. getDeviceHash mixes the SIM serial number and the
 * device id with SEEDXor into 20 bytes and returns them as hex. getKeyLabel turns a layout and a
 * key position into a label: it decodes a character from one of TransKeyActivity's arrays and
 * joins a prefix from labelPrefixes with an index.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.SSCrypto_SeedCBC;

public class ITranskeyCommon {
	static String cachedKey = "";
	// Label prefixes by key kind
	static String[] labelPrefixes = 
	{
		DeviceProperty.decodeString(""), // lower
		PBKDF.decode(""), // upper
		DeviceProperty.decodeString(""), // digit
		PBKDF.decode(""), // symbol
		DeviceProperty.decodeString(""),
	};

	/**
	 * Combines the SIM serial number and the device id into a hex string.
	 * @param context
	 * @return hex string, or "" if either value is missing
	 */
  public static String getDeviceHash(Context context) {
    String SIM_SERIAL = null;
    String IMEI = null;
    TelephonyManager myTManager = null;
    myTManager = (TelephonyManager) context.getSystemService(PBKDF.decode(""));
    SIM_SERIAL = myTManager.getSimSerialNumber();
    IMEI = myTManager.getDeviceId();

    if (SIM_SERIAL == null) return "";
    if (IMEI == null) return "";

    byte [] output = new byte[20];
    // Each buffer is at least 20 bytes and zero-filled past the copied text, so a 15-character
    // device id is followed by five zero bytes.
    byte [] simSerial = new byte[SIM_SERIAL.length() < 20 ? 20 : SIM_SERIAL.length()];
    byte [] imei = new byte[IMEI.length() < 20 ? 20 : IMEI.length()];

    System.arraycopy(SIM_SERIAL.getBytes(), 0, simSerial, 0, SIM_SERIAL.length());
    System.arraycopy(IMEI.getBytes(), 0, imei, 0, IMEI.length());

    SSCrypto_SeedCBC.SEEDXor(output, simSerial, imei, 20);

    return TransKeyCipher.asHexString(output);
  }

	// Compute label name for a key
	public static String getKeyLabel(int layoutOrder, int keyOrder) {
    	// The -4 key returns a fixed label before any array is indexed; any other value must be a
    	// valid index into the array chosen below.
    	if(keyOrder == -4) {
    	    return DeviceProperty.decodeString("");
    	}

      char asciiCHar = 0;
      // Layout values 4 to 9 pick which TransKeyActivity array supplies the encoded character; any
      // other value decodes 0 instead.
      switch (layoutOrder) {
        case 4:
          asciiCHar = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.layoutOrder[keyOrder]);
          break;
        case 5:
          asciiCHar = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.keyMapping[keyOrder]);
          break;
        case 6:
          asciiCHar = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.keypadOrder[keyOrder]);
          break;
        case 7:
          asciiCHar = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.shuffleOrder[keyOrder]);
          break;
        case 8:
          asciiCHar = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.digitOrder[keyOrder]);
          break;
        case 9:
          asciiCHar = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.spaceOrder[keyOrder]);
          break;
        default:
          asciiCHar = (char) TransKeyCipher.DEC_WORD(0);
      }



	  // Letters use their alphabet offset, so 'c' gives prefix 0 plus 2, while digits use the key
	  // position rather than the digit's value.
	  if(Character.isLowerCase(asciiCHar)) {
		  return labelPrefixes[0] + (asciiCHar-'a');
	  } else if(Character.isUpperCase(asciiCHar)) {
		  return labelPrefixes[1] + (asciiCHar-'A');
	  } else if(Character.isDigit(asciiCHar)) {
		  return labelPrefixes[2] + keyOrder;
	  } else if(Character.isSpace(asciiCHar)) {
		  return PBKDF.decode("");
	  } else {
		  // keys 10..20 share the digit prefix
		  if(keyOrder >= 10 && keyOrder < 21) {
			  return labelPrefixes[2] + keyOrder;
		  }

          // Positions from 21 upward move down by 11, so position 25 gives the symbol prefix plus
          // 14 and position 21 gives 10.
          if(keyOrder >= 21)
              keyOrder = keyOrder - 11;

          return labelPrefixes[3] + keyOrder;
	  }
	}

}
