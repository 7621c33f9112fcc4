/*
 * Static helpers: a reversible character transform that turns stored strings into resource names
 * and labels, and an accessibility announcement that also works below Jelly Bean.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.quarira.transkey.pbkdf.PBKDF;

public class MessageTable
{
  public static String decode(String encoded)
  {
    return decodeString(encoded);
  }

  public static String getText(String encoded)
  {
    return decodeString(encoded);
  }

  public static String decodeString(String encoded)
  {
	  // Works from the last character to the first, XORing characters alternately with xorKey and
	  // xorMask. For length 3, indices 2 and 0 use xorKey and index 1 uses xorMask. The i < 0
	  // check ends odd lengths after their final xorKey step. The output has the same length as
	  // the input, and applying the method twice gives back the input.
	  int xorKey = 5<<1^(3^5)<<4;
		int xorMask = 3<<3^1;
	  int length = encoded.length();
	  char[] chars = new char[length];
	  for (int i = length - 1; i >= 0; ) {
	    chars[i] = (char)(encoded.charAt(i--) ^ xorKey);
	    if (i < 0) break;
	    chars[i] = (char)(encoded.charAt(i--) ^ xorMask);
	  }
	  return new String(chars);
  }

  private MessageTable()
  {
  }
  
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void announceForAccessibility(View view, CharSequence text)
  {
    // From Jelly Bean on, the view announces itself; older versions build the event by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
      view.announceForAccessibility(text);
      return;
    }
    Context context = view.getContext();
    AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(PBKDF.decodeString(""));
    // Nothing is sent while accessibility is turned off.
    if (!accessibilityManager.isEnabled())
      return;
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
    event.setSource(view);
    event.setClassName(view.getClass().getName());
    event.setPackageName(context.getPackageName());
    event.setEnabled(view.isEnabled());
    event.getText().add(text);
    accessibilityManager.sendAccessibilityEvent(event);
  }
}
