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
  public static String decode(String paramString)
  {
    return decodeString(paramString);
  }

  public static String getText(String paramString)
  {
    return decodeString(paramString);
  }

  public static String decodeString(String paramString)
  {
	  int __xor_key = 5<<1^(3^5)<<4;
		int __xor_mask = 3<<3^1;
	  int __str_len = paramString.length();
	  char[] __new_str = new char[__str_len];
	  for (int i = __str_len - 1; i >= 0; ) {
	    __new_str[i] = (char)(paramString.charAt(i--) ^ __xor_key);
	    if (i < 0) break;
	    __new_str[i] = (char)(paramString.charAt(i--) ^ __xor_mask);
	  }
	  return new String(__new_str);
  }

  private MessageTable()
  {
  }
  
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void announceForAccessibility(View paramView, CharSequence paramCharSequence)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    {
      paramView.announceForAccessibility(paramCharSequence);
      return;
    }
    Context localContext = paramView.getContext();
    AccessibilityManager localAccessibilityManager = (AccessibilityManager)localContext.getSystemService(PBKDF.decodeString(""));
    if (!localAccessibilityManager.isEnabled())
      return;
    AccessibilityEvent localAccessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
    localAccessibilityEvent.setSource(paramView);
    localAccessibilityEvent.setClassName(paramView.getClass().getName());
    localAccessibilityEvent.setPackageName(localContext.getPackageName());
    localAccessibilityEvent.setEnabled(paramView.isEnabled());
    localAccessibilityEvent.getText().add(paramCharSequence);
    localAccessibilityManager.sendAccessibilityEvent(localAccessibilityEvent);
  }
}
