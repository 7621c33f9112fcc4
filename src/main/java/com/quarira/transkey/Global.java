/*
 * Holds process-wide static switches and a helper that logs Java and native heap figures plus a
 * used-versus-total pair, doing nothing unless debug is true.
 */
package com.quarira.transkey;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

public class Global {

    public static boolean debug = false;
    public static int HMAC_ALGORITHM = 0;
    public static int useModule = "".split(LabelTable.decode(""))[2].equals(PopupWindows.decode("")) ? 0 : 1;

    public static void memoryStatusPrint(Context context) {
      if (!debug) {
        return;
      }
      Log.d(LabelTable.decode("" +
              ""), PopupWindows.decode("")+ Runtime.getRuntime().freeMemory());
      Log.d(LabelTable.decode("" +
              ""), PopupWindows.decode("") + Runtime.getRuntime().maxMemory());
      Log.d(LabelTable.decode("" +
              ""), PopupWindows.decode("") + Runtime.getRuntime().totalMemory());

      Log.d(LabelTable.decode("" +
              ""), PopupWindows.decode("") + Debug.getNativeHeapFreeSize());
      Log.d(LabelTable.decode("" +
              ""), PopupWindows.decode("") + Debug.getNativeHeapAllocatedSize()/1024/1024);
      Log.d(LabelTable.decode("" +
              ""), PopupWindows.decode("") + Debug.getNativeHeapSize()/1024/1024);

      long totalKB = 0;
      long availKB = Debug.getNativeHeapAllocatedSize();
      // Before API 11 the total is ActivityManager's per-app memory class and the used figure is
      // the native heap allocation. From API 11 on, both come from the Java runtime, with used
      // being total minus free.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(LabelTable.decode(""));
        totalKB = activityManager.getMemoryClass();
      } else {
        totalKB = Runtime.getRuntime().totalMemory();
        availKB = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
      }

      Log.d(PopupWindows.decode("" + "" +
              ""), LabelTable.decode("") + availKB + PopupWindows.decode("") + totalKB);

      Log.d(LabelTable.decode(""), PopupWindows.decode(""));
    }
}
