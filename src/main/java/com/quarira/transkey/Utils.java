/*
 * Static helpers for the keypad. They store and read ints and int lists in a private
 * SharedPreferences file, convert maps, byte arrays and hex strings, convert between dp and
 * pixels, and trigger vibration. The dummy-index methods save lists through saveIntListPrefs and
 * load them through readIntArrayPrefs. The symbol variant also stores an input type, and a later
 * load returns its list only for that same type. Preference file names and keys all come from
 * decode calls.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.quarira.transkey.pattern.zhanghai.MessageTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Utils {

	public static void saveIntPrefs(String key, Context context, int value) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(MessageTable.decode(""), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(key, value);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}

	private static int getIntPref(String key, Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PopupWindows.decode(""), Context.MODE_PRIVATE);
		// Returns -1 when the key has never been saved.
		return sharedPrefs.getInt(key, -1);
	}

	public static void saveIntListPrefs(String key, Context context, List<Integer> values) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(MessageTable.decode(""), Context.MODE_PRIVATE);
		StringBuilder builder = new StringBuilder();
		for(Integer value: values) {
			// A separator follows every value, including the last, so [3, 7] is stored as 3,
			// separator, 7, separator, and an empty list stores an empty string.
			builder.append(value).append(PopupWindows.decode(""));
		}
		sharedPrefs.edit();
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(key, builder.toString());
		editor.commit();
	}

	public static ArrayList<Integer> readIntArrayPrefs(String key , Context context){
		SharedPreferences prefs = context.getSharedPreferences(PopupWindows.decode("") ,Context.MODE_PRIVATE);
		// A missing key gives an empty string, and so an empty list.
		String savedString = prefs.getString(key, "");
		// StringTokenizer skips empty tokens, so the trailing separator written by
		// saveIntListPrefs adds no entry. A token that is not an integer makes parseInt throw
		// NumberFormatException.
		StringTokenizer st = new StringTokenizer(savedString,MessageTable.decode(""));
		ArrayList<Integer> savedList = new ArrayList<Integer>();

		while (st.hasMoreTokens())
		{
			savedList.add(Integer.parseInt(st.nextToken()));
		}
		return savedList;
	}

	public static int[][] convertMapToArray(LinkedHashMap<Integer, Integer> map) {
		if ( map == null ) {
			// Null input gives an empty array rather than null.
			return new int[0][0];
		}

		int[][] ret = new int[map.size()][2];
		int i = 0;
		// Rows follow the map's iteration order, which for a LinkedHashMap is insertion order. A
		// null key or value would throw when unboxed.
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			ret[i][0] = entry.getKey();
			ret[i][1] = entry.getValue();
			++i;
		}
		return ret;
	}

	public static byte[] copyOfRange(byte[] original, int start, int end) {

		// The caller must keep 0 <= start <= end <= original.length, or the allocation or
		// arraycopy throws; for example, start 2 and end 5 copy three bytes.
		byte[] newArr = new byte[end-start];
		System.arraycopy(original, start, newArr, 0, end-start);

		return newArr;
	}

	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 gives pixels per dp; at 480 dpi the factor is 3, so 30 px gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	@SuppressLint("MissingPermission")
	public static void vibrate(Context context, int amplitude, int duration) {

		// Amplitude is clamped to the range -1 through 255, where -1 is
		// VibrationEffect.DEFAULT_AMPLITUDE and 255 is the strongest; duration is floored at 0.
		if ( amplitude < -1 ) {
			amplitude = -1;
		}

		if ( amplitude > 255 ) {
			amplitude = 255;
		}

		if ( duration < 0 ) {
			duration = 0;
		}


		//Get instance of Vibrator from current Context
		Vibrator vibrator = (Vibrator) context.getSystemService(PopupWindows.decode(""));
		// Without a vibrator service the lookup returns null and the method does nothing.
		if ( vibrator == null ) {
			return;
		}

		// From API 26 a one-shot effect carries the amplitude; older versions take only a duration
		// and ignore the amplitude.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));

		}
		else{
			vibrator.vibrate(duration);
		}
	}

	public static byte[] hexToByteArray(String hex) {
		if( hex == null || hex.length() == 0 ) {
			return null;
		}

		// Each byte takes two characters, so an odd final character is dropped; "abc" yields the
		// single byte 0xAB.
		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			// Each pair is parsed in base 16 and then cast to byte, so "7f80" gives {127, -128},
			// and non-hex text throws NumberFormatException.
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}

		return ba;
	}

	public static String byteArrayToHex(byte[] ba) {
		if (ba == null || ba.length == 0) {
			return null;
		}

		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;
		for (int x = 0; x < ba.length; x++) {
			// Masking with 0xff keeps toHexString from sign-extending, so byte -1 gives ff instead
			// of ffffffff; the substring then keeps the last two characters.
			hexNumber = PopupWindows.decode("")
					+ Integer.toHexString(0xff & ba[x] );

			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}

	public static void saveDummyNumberIndexList(Context context, List<Integer> indexList) {
		saveIntListPrefs(MessageTable.decode(""), context, indexList);
	}

	public static void saveDummyTextIndexList(Context context, List<Integer> indexList) {
		saveIntListPrefs(PopupWindows.decode(""), context, indexList);
	}

	public static void saveDummySymbolIndexList(Context context, List<Integer> indexList, int inputType) {
		saveIntListPrefs(MessageTable.decode(""), context, indexList);
		// The input type is stored beside the list so that loadDummySymbolIndexList can compare
		// against it.
		saveIntPrefs(PopupWindows.decode(""), context, inputType);
	}

	public static ArrayList<Integer> loadDummyNumberIndexList(Context context) {
		ArrayList<Integer> indexList = Utils.readIntArrayPrefs(MessageTable.decode(""), context);
		if (indexList == null) {
			indexList = new ArrayList<>();
		}
		return indexList;
	}

	public static ArrayList<Integer> loadDummyTextIndexList(Context context) {
		ArrayList<Integer> indexList = Utils.readIntArrayPrefs(MessageTable.decode(""), context);
		if (indexList == null) {
			indexList = new ArrayList<>();
		}
		return indexList;
	}

	public static ArrayList<Integer> loadDummySymbolIndexList(Context context, int inputType) {
		ArrayList<Integer> indexList = null;
		int savedInputType = getIntPref(PopupWindows.decode(""), context);
		// The saved list is returned only when the caller's input type equals the stored one.
		// Otherwise, or when none was stored and -1 comes back, the result is an empty list.
		if (inputType == savedInputType) {
			indexList = Utils.readIntArrayPrefs(MessageTable.decode(""), context);
		}
		if (indexList == null) {
			indexList = new ArrayList<>();
		}
		return indexList;
	}
}
