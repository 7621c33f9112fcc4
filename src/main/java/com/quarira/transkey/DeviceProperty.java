/*
 * Measures the running device's screen in pixels, its orientation, densities and diagonal size,
 * parses the OS major version, and sorts the pixel size into one of the RES_TYPE constants with a
 * matching description. All of this happens in detectDevice, which only logDeviceInfo calls. Until
 * logDeviceInfo has run, the public fields and getters keep their defaults: zero sizes, RES_TYPE_0
 * and a null description. Each later call overwrites them. The static decodeString helper does not
 * touch that state; other classes use it to turn stored strings into text.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.content.res.Configuration;

import com.quarira.transkey.util.LicenseChecker;
import com.quarira.transkey.util.Logger;

public class DeviceProperty { // find device property and resolution
    private static final String TAG_DEVICE = "DeviceProperty";
    private static final String TAG_TRANSKEY = "TransKey";
    
    public static final int RES_TYPE_0 = 0;
    public static final int RES_TYPE_1 = 1;
    public static final int RES_TYPE_2 = 2;
    public static final int RES_TYPE_3 = 3;
    /**
     * Has the same value as RES_TYPE_3, so a stored resolution type cannot tell the two apart, and
     * the two cannot both label cases in one switch.
     */
    public static final int RES_TYPE_3_ALT = 3;
    public static final int RES_TYPE_4 = 4;
    public static final int RES_TYPE_5 = 5;
    public static final int RES_TYPE_6 = 6;
    public static final int RES_TYPE_7 = 7;
    public static final int RES_TYPE_8 = 8;
    public static final int RES_TYPE_9 = 9;
    public static final int RES_TYPE_10 = 10;
    public static final int RES_TYPE_11= 11; // MotoXoom - 1024 * 768

    public int width = 0;
    public int height = 0;
    public int resolutionType = RES_TYPE_0;
    public float densityDpi = 0;
    public boolean portrait = false;
	public float scaledDensity;
	public float layoutScale;
	public float screenSize; // diagonal, in inches

    /**
     * Stays 2 when the release string cannot be parsed, because the exception is caught before the
     * assignment.
     */
    public int androidMajorVersion = 2; // default 2
    public String description = null;

    public int getResolutionType() {return resolutionType;}
    public int getWidth() {return width;}
    public int getHeight() {return height;}
    public float getDensityDpi() {return densityDpi;}
    public boolean isPortrait() {return portrait;}
    public boolean isLandscape() {return !portrait;}
    public float getScaledDensity() { return  scaledDensity; }
    public float getLayoutScale() { return layoutScale; }
    public String getDescription() {return description;}
  
    private void detectDevice(final Context context) {
        try {
            String release = new String(Build.VERSION.RELEASE);
            if(release != null) {
                // The first element of the split release string is parsed as the major version.
                // Non-numeric text throws NumberFormatException, which the catch below logs,
                // leaving androidMajorVersion unchanged.
                String[] versions = release.split(LicenseChecker.decode(""));
                if(versions != null && versions.length > 0) {
                    androidMajorVersion = Integer.valueOf(versions[0]);
                }
            }
        } catch(Exception e) { Logger.debug(PopupWindows.decode(""), e.getStackTrace().toString()); }

        WindowManager wm = (WindowManager)context.getSystemService(LicenseChecker.decode(""));
        Display display = wm.getDefaultDisplay();
    	width = display.getWidth();
        height = display.getHeight();
        portrait = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        densityDpi = metrics.densityDpi;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        layoutScale = metrics.density;
        // Diagonal in inches, from the pixel counts divided by each axis's physical dpi; for
        // example, 480 by 800 pixels at 240 dpi on both axes gives hypot(2, 3.33), about 3.89.
        screenSize = (float) Math.hypot(width / metrics.xdpi, height / metrics.ydpi);

        resolutionType = RES_TYPE_0; // unknown device
		// Each size is matched in both orientations to the same type, so 480x800 and 800x480 both
		// give RES_TYPE_5; a pair not listed leaves resolutionType at RES_TYPE_0.
		switch(width)
		{
		case 240:				
			if(height == 400) {
				resolutionType = RES_TYPE_2;
			} else if(height == 432) {
				resolutionType = RES_TYPE_3;
			} else if(height == 320) {
				resolutionType = RES_TYPE_1;
			}
			break;
		case 320:				
			if(height == 480) {
				 // RES 320x480 device(ex. Optimus One...)
				resolutionType = RES_TYPE_4;
			} else if(height == 240) {
				 // RES 240x320
				resolutionType = RES_TYPE_1;
			}
			break;
		case 400:
			if(height == 240) {
				resolutionType = RES_TYPE_2;
			}
			break;
		case 432:
			if(height == 240) {
				resolutionType = RES_TYPE_3;
			}
			break;
		case 480:
			if(height == 800) {
				// RES 480x800 device(ex. Galaxy S...)
				resolutionType = RES_TYPE_5;
			} else if(height == 854) {
				// RES 480x854 device(ex. Motoroi...)
				resolutionType = RES_TYPE_6;
			} else if(height == 320) {
				// RES 480x320 device
				resolutionType = RES_TYPE_4;
			}
			break;
		case 540:
			// RES 540x960 device(ex. Atrix...)
			if(height == 960)
				resolutionType = RES_TYPE_7;
			break;
		case 600:
			if(height == 1024) {
				// RES 600x1024 device(ex. Galaxy Tab...)
				resolutionType = RES_TYPE_8;
			}
			break;

		case 854:
			// RES 854x480 device(ex. Motoroi...)
			if(height == 480)
				resolutionType = RES_TYPE_6;
			break;
		case 960:
			// RES 960x540 device(ex. Atrix...)
			if(height == 540) {
				resolutionType = RES_TYPE_7;
			}
			break;
		case 1024:
			if(height == 600) {
				// RES 1024x600 device(ex. Galaxy tab...)
				resolutionType = RES_TYPE_8;
			} else if(height == 768) {
				// RES 1024x768 device
				resolutionType = RES_TYPE_11;
			}
			break;

		// Widths 720 and 768 share the 800 branch, so 720x1280 becomes RES_TYPE_9 and 768x1024
		// becomes RES_TYPE_11, the same as 800x1280 and 800x1024.
		case 720:
		case 768:
		case 800:
			if(height == 480) {
				// RES 480x800 device(ex. Galaxy S...)
				resolutionType = RES_TYPE_5;
			} else if(height == 1280 || height == 1232) {
				// RES 800x1280 device(ex. Motorola Xoom...)
				resolutionType = RES_TYPE_9;
			} else if(height == 1024) {
				// RES 768x1024 device
				resolutionType = RES_TYPE_11;
			} 
			break;

		case 1280:
			if(height == 800 || height == 752 || height == 720)
				// RES 800x1280 device(ex. Motorola Xoom...)
				resolutionType = RES_TYPE_9;
			break;
		}

    	// larger screens not matched above
        if(resolutionType == RES_TYPE_0 && (width > 1024 || height > 1024)) {
          // Only an unmatched size can reach here, so 1280x800 keeps RES_TYPE_9 while 1080x1920
          // becomes RES_TYPE_10; an exact 1024x1024 is not larger than 1024 and stays RES_TYPE_0.
          resolutionType = RES_TYPE_10;
        }

        // large types on old SDKs without large screen support: scale down to a phone resolution
        if(resolutionType >= RES_TYPE_8 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 &&
        		(context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS) <= 0)
        {
        	// Applies to types 8 through 11 on API 10 or lower when the app does not declare
        	// large-screen support. The type is replaced only for a scaled density of exactly 1.5
        	// or 2.0, while the size below is replaced in every case that enters this block.
        	if(scaledDensity == 1.5)
        		resolutionType = RES_TYPE_5;
        	else if(scaledDensity == 2.0)
        		resolutionType = RES_TYPE_7;

        	// The original width is kept because width is overwritten before height is computed;
        	// for example, 800x1280 at scaled density 1.5 becomes RES_TYPE_5 with width 320*1.5 =
        	// 480 and height 480*1.5 = 720.
        	int screenWidth = width;
        	width = width >= height ? (int)(480 * scaledDensity) : (int)(320 * scaledDensity);
        	height = height > screenWidth ? (int)(480 * scaledDensity) : (int)(320 * scaledDensity);
        }
        
        // Uses the type after any down-scaling above; RES_TYPE_0 and RES_TYPE_10 fall to the
        // default.
        switch(resolutionType) {
            case RES_TYPE_1:
                description = "RES 240x320 device(ex. Sony X10...)"; break;
            case RES_TYPE_2:
                description = ""; break;
            case RES_TYPE_3:
                description = ""; break;
            case RES_TYPE_4:
                description = "RES 320x480 device(ex. Optimus One...)"; break;
            case RES_TYPE_5:
                description = "RES 480x800 device(ex. Galaxy S...)"; break;
            case RES_TYPE_6:
                description = "RES 480x854 device(ex. Motoroi...)"; break;
            case RES_TYPE_7:
                description = "RES 540x960 device(ex. Atrix...)"; break;
            case RES_TYPE_8:
                description = "RES 600x1024 device(ex. Galaxy Tab...)"; break;
            case RES_TYPE_9:
                description = "RES 800x1280 device(ex. Motorola Xoom...)"; break;
            case RES_TYPE_11:
                description = "RES 768x1024 device(ex. Motorola Xoom...)"; break;
            default:
                description = "unknown device";
        }
    }

    /**
     * Runs detection first, so the logged values come from this call, then writes five info lines:
     * description, type, orientation, pixel size and densityDpi.
     */
    public void logDeviceInfo(Context context) {
        detectDevice(context);

        Logger.info(TAG_DEVICE, new StringBuilder().insert(0, PopupWindows.decode("")).append(description).toString());
        Logger.info(TAG_DEVICE, new StringBuilder().insert(0, LicenseChecker.decode("")).append(resolutionType).toString());
        Logger.info(TAG_DEVICE, new StringBuilder().insert(0, PopupWindows.decode("")).append(portrait).toString());
        Logger.info(TAG_DEVICE, new StringBuilder().insert(0, LicenseChecker.decode("")).
        	append(width).append(PopupWindows.decode("")).append(height).append(LicenseChecker.decode("")).toString());
        Logger.info(TAG_DEVICE, new StringBuilder().insert(0, PopupWindows.decode("")).append(densityDpi).toString());
    }

    /**
     * Gives the same result as decodeString under a shorter name.
     */
    public static String decode(String str) {
        return decodeString(str);
    }

    // decodes from the end, alternating two XOR keys
    public static String decodeString(String str) {
        // Works backwards from the last character: indexes strLen-1, strLen-3 and so on are XORed
        // with evenKey, and the ones between with oddKey. For a three-character string, indexes 2
        // and 0 use evenKey and index 1 uses oddKey. XOR with the same key undoes itself, so
        // passing the result through again returns the input. A null argument throws
        // NullPointerException at length().
        int strLen = str.length();
        char[] decodedChars = new char[strLen];
        int oddKey = (2 ^ 5) << 4 ^ (3 ^ 5) << 1;
        int idx = strLen - 1;
        int evenKey = 5 << 3 ^ 4;

        while(idx >= 0) {
            decodedChars[idx] = (char)(str.charAt(idx) ^ evenKey);
            idx--;
            if(idx < 0) {
                break;
            }

            decodedChars[idx] = (char)(str.charAt(idx) ^ oddKey);
            idx--;
        }

        return new String(decodedChars);
    }
}
