/*
 * Wraps one TransKeyCMVP native object behind a singleton. initilze_Module loads the module from
 * the app's native library directory and records whether the call returned 1. The key, random and
 * cipher methods pass straight through to native calls, and encryption and decryption always use
 * cipherMode 2 and keyLength 16. printHex and logBytes write buffers to the log as hex rows when
 * Global.debug is set.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.pattern.zhanghai.MessageTable;
import com.quarira.transkey.sha.Sha1Digest;
import com.quarira.transkey.util.Logger;

/**
 * =============== CMVP 암복호 Module ==============================
 * 
 * CMVP 연동 암호화 모듈
 * 
 */
public class CMVP_Wrapper {
	/**
	 * Signletone
	 */
	private static CMVP_Wrapper instance = new CMVP_Wrapper();
	/**
	 * Created once in the constructor. Creating a TransKeyCMVP runs its static block, so the
	 * native libraries load when this singleton is built.
	 */
	private TransKeyCMVP transKey = null;

	private static int cipherMode = 2;
	/**
	 * Sent to the native cipher calls as their iv_len argument.
	 */
	private static int keyLength = 16;
	private Boolean initialized = false;

	/**
	 * Reads bytes big-endian. Four bytes {01,02,03,04} give 0x01020304, with the sign taken from
	 * b[0]. Two bytes {FF,01} give 65281, zero-extended. Any other length gives 0.
	 */
	public int byteArrayToInt(byte[] b) {
		if (b.length == 4)
			return b[0] << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
					| (b[3] & 0xff);
		else if (b.length == 2)
			return 0x00 << 24 | 0x00 << 16 | (b[0] & 0xff) << 8
					| (b[1] & 0xff);

		return 0;
	}

	public static CMVP_Wrapper getInstance() {
		return instance;
	}

	public Boolean isInitialized() {
		return initialized;
	}

	/**
	 * CMVP 모듈을 초기화 하도록 한다.
	 */
	public Boolean initilze_Module(Context context) {

		String fullPath = transKey.getLibraryPath(context);

		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString("") + fullPath);

		int iRet = transKey.InitModule(fullPath);
		// Any result other than 1 sets initialized to false, so a failed second call clears an
		// earlier success.
		if (iRet == 1)
			initialized = true;
		else
			initialized = false;

		return initialized;
	}

	/**
	 * Private 생성자
	 */
	private CMVP_Wrapper() {
		if (transKey == null) {
			Logger.debug(MessageTable.decodeString(""),
					Sha1Digest.decodeString(""));
			transKey = new TransKeyCMVP();// CMVP 연동 모듈
		}
	}

	public byte[] GenerateSecureKey() {
		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString(""));
		return transKey.GenerateSeedKey();
	}

	public byte[] decryptData(byte[] data, int data_length, byte[] IV) {
		byte[] dec_result = new byte[16];

		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString(""));

		dec_result = transKey.decryptData(data, data_length, cipherMode, IV,
				keyLength);
		return dec_result;

	}
	
	public int getRandomIntData(int size) {
		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString(""));
		byte[] randData = new byte[4];
		randData = transKey.getRandom(4);
		// Four random bytes become an int, and the result is its absolute value modulo size. For
		// example, 00 00 00 0A with size 6 gives 4. A size of 0 throws ArithmeticException.
		int rndInt = Math.abs(byteArrayToInt(randData)) %  size;
		return rndInt;
	}
	
	private static void logBytes(byte[] buf) {
		if (Global.debug) {
			int length = buf.length;
			int rowCount = length/BYTES_PER_LINE;
			Log.i(MessageTable.decodeString(""), Sha1Digest.decodeString(""));
			Log.i(MessageTable.decodeString(""), Sha1Digest.decodeString(""));
			// Runs length/16 + 1 rows, so a 32-byte buffer yields a third row with no bytes.
			for (int i=0; i <= rowCount; i++){
				StringBuffer row = new StringBuffer((BYTES_PER_LINE*5) +3);
				int linecons = Math.min(BYTES_PER_LINE, length-(BYTES_PER_LINE*i));
				for (int j=0; j < linecons; j++){
					char u = digitChar((buf[(i*BYTES_PER_LINE)+j] >> 4) & 0xf, 0x10);
					char l = digitChar(buf[(i*BYTES_PER_LINE)+j] & 0xf, 0x10);
					row.append(Character.toUpperCase(u));
					row.append(Character.toUpperCase(l));
					row.append(':');
				}
				// Appends 17 - linecons padding pieces so the character column lines up on a short
				// last row.
				for (int j=BYTES_PER_LINE; j >= linecons; j--)
					row.append(MessageTable.decodeString(""));
				for (int j=0; j < linecons; j++){
					// Bytes 0 to 31 and 127 print as '.'. Negative bytes widen to chars at or
					// above 0xFF80 and print as they are.
					if(isUnprintable((char)buf[(i*BYTES_PER_LINE)+j]))
						row.append('.');
					else
						row.append((char)buf[(i*BYTES_PER_LINE)+j]);
				}
				Log.i(Sha1Digest.decodeString(""), MessageTable.decodeString("") + row);
			}
		}
	}
	private static boolean isUnprintable(char c) {
		return (c < 160) && ((c < 32) || (c >= 127));
	}
	private static final int BYTES_PER_LINE = 16;
	public static void printHex(String title, byte[] buffer) {
		// A null buffer logs the title line even when Global.debug is off. The dump itself needs
		// debug, a title and a buffer.
		if (buffer == null) {
			Log.i(Sha1Digest.decodeString(""), MessageTable.decodeString("") + title + Sha1Digest.decodeString(""));
		}
		if(Global.debug && title != null && buffer != null) {
			Log.i(MessageTable.decodeString(""), Sha1Digest.decodeString("") + title + MessageTable.decodeString("") + buffer.length
					+ Sha1Digest.decodeString(""));
			logBytes(buffer);
		}
	}

	public byte[] getRandomData(int size) {
		byte[] ret = new byte[16];
		ret = transKey.getRandom(size);
		return ret;
	}
	
	private static char digitChar(int value, int radix){

		if (value < radix && value >= 0 && radix >= Character.MIN_RADIX
				&& radix <= Character.MAX_RADIX) {
			if (value < 10)
				return (char) ('0' + value);
			// Values 10 to 15 map to 'a' to 'f', so 11 gives 'b'. Callers upper-case the result.
			return (char) ('W' + value); // a를 얻는 아스카 숫자 87을 대입함.
		}
		return '\0';

	}

	/**
	 * 암호화 처리하기. 기능함수.
	 */
	public byte[] encryptData(byte[] data, int data_length, byte[] IV)
			throws NullPointerException {
		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString(""));
		byte[] temp_result = new byte[16];
		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString(""));

		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString("") + data);
		// Both buffers are dumped before the native call, so a null data or IV only logs a title
		// line here.
		CMVP_Wrapper.printHex(MessageTable.decodeString(""), data);
		CMVP_Wrapper.printHex(Sha1Digest.decodeString(""), IV);

		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString("") + data_length);
		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString("") + IV);
		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString("") + cipherMode);
		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString("") + keyLength);

		temp_result = transKey.encryptData(data, data_length, cipherMode, IV,
				keyLength);
		Logger.debug(MessageTable.decodeString(""), Sha1Digest.decodeString(""));
		return temp_result;
	}
}
