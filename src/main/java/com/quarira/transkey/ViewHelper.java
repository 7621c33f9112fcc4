/*
 * Static UI helpers: a factory that picks a TransKeyPad subclass by type, matching array creation,
 * unconstrained view measurement, and unwrapping a Context to its Activity. It also stores and
 * reads a boolean in private SharedPreferences and makes an accessibility announcement that works
 * on old and new API levels.
 */
package com.quarira.transkey;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class ViewHelper {
  public static TransKeyPad createKeypadView(int type, Context context,
                                             KeypadOptions keypadOptions,
                                             boolean useKeypadForSoftKeyboard,
                                             StringBuffer imeiBuf)
  {
    // Types 1 and 2 choose the variants; 0 and any other value fall back to KeypadView.
    switch(type) {
      case 0:
        return new KeypadView(context, keypadOptions, useKeypadForSoftKeyboard, imeiBuf);
      case 1:
        return new KeypadViewVariantA(context, keypadOptions, useKeypadForSoftKeyboard, imeiBuf);
      case 2:
        return new KeypadViewVariantB(context, keypadOptions, useKeypadForSoftKeyboard, imeiBuf);
      default:
        return new KeypadView(context, keypadOptions, useKeypadForSoftKeyboard, imeiBuf);
    }
  }

  /**
   * The array has five null slots, and its element type follows the same type mapping, so storing
   * a different TransKeyPad subclass in it throws ArrayStoreException.
   */
  public static TransKeyPad[] createKeypadArray(int type) {
    switch(type) {
      case 0:
        return new KeypadView[5];
      case 1:
        return new KeypadViewVariantA[5];
      case 2:
        return new KeypadViewVariantB[5];
      default:
        return new KeypadView[5];
    }
  }

  public static int measureHeight(View view) {
    // A spec of 0 is UNSPECIFIED with size 0, so the view reports the size it wants, with no limit
    // from a parent.
    view.measure(0, 0);
    return view.getMeasuredHeight();
  }

  public static int measureWidth(View view) {
    view.measure(0, 0);
    return view.getMeasuredWidth();
  }

  public static Activity getActivity(Context context) {
    // Unwraps ContextWrapper layers until an Activity is found. A null context returns null, while
    // a chain that ends in a non-Activity base makes the cast throw ClassCastException.
    while(!(context instanceof Activity) && context instanceof ContextWrapper) {
      context = ((ContextWrapper) context).getBaseContext();
    }

    return (Activity) context;
  }

  public static void saveFlag(final Context context, final boolean flag) {
    final SharedPreferences.Editor myEidtor =
            context.getSharedPreferences(DeviceProperty.decodeString(""), Context.MODE_PRIVATE).edit();

    myEidtor.putBoolean(LabelTable.decode(""), flag);
    // commit writes synchronously on the calling thread, and its success result is not checked.
    myEidtor.commit();
  }

  /** Announces text for accessibility; before API 16 an accessibility event is sent instead. */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void announceText(final View view, final CharSequence text){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.announceForAccessibility(text);
    } else {
      final Context context = view.getContext();
      final AccessibilityManager manager = (AccessibilityManager)context.getSystemService(DeviceProperty.decodeString(""));
      // When accessibility is off, nothing is sent.
      if (manager.isEnabled()) {
        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setSource(view);
        event.setClassName(view.getClass().getName());
        event.setPackageName(context.getPackageName());
        event.setEnabled(view.isEnabled());
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
      }
    }
  }

  public static boolean loadFlag(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(LabelTable.decode(""), Context.MODE_PRIVATE);

    boolean isAccessibility;
    try {
      // Defaults to true when the key is absent or reading it throws, for example when the value
      // was stored as another type.
      isAccessibility = prefs.getBoolean(DeviceProperty.decodeString(""), true);
    } catch(Exception e) { isAccessibility = true; }

    return isAccessibility;
  }
}
