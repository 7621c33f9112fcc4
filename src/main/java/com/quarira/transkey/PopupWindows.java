/*
 * Wraps one PopupWindow together with the context, window manager and content view it needs.
 * Content set through either setContentView overload goes straight to the popup and is also kept
 * in contentView. Subclasses call prepareWindow before showing; it refuses to run without content,
 * calls the onPrepare hook, and then fills in background, size and touch settings.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.view.ViewGroup;

import com.quarira.transkey.pattern.zhanghai.MessageTable;

public class PopupWindows {
	public static String unscrambleString(String encoded)
	{
		return decode(encoded);
	}

	// XORs the characters from the end backwards with two alternating keys
	public static String decode(String encoded)
	{
		int i = 4 << 4 ^ (3 << 2 ^ 1);
		char[] chars = new char[encoded.length()];
		int j = 1 << 3 ^ (2 ^ 5);
		int k = chars.length - 1;
		int m = 1 << 3 ^ (3 ^ 5);
		while (k >= 0)
		{
			chars[k] = ((char)(encoded.charAt(k) ^ m));
			k--;
			if (k < 0)
				break;
			chars[k] = ((char)(encoded.charAt(k) ^ j));
			k--;
		}
		return new String(chars);
	}

	protected Context context;
	protected PopupWindow popupWindow;
	protected View contentView;
	protected WindowManager windowManager;
	protected Drawable backgroundDrawable;

	protected void onInit()
	{
	}

	protected void onPrepare()
	{
	}

	public void setContentView(int layoutResId)
	{
		// Inflates with a null parent and hands the result to the View overload, so both
		// contentView and the popup receive it.
		setContentView(((LayoutInflater)this.context.getSystemService(MessageTable.decodeString(""))).inflate(layoutResId, null));
	}

	public void dismiss()
	{
		this.popupWindow.dismiss();
	}

	public void setContentView(View view)
	{
		// Kept so that prepareWindow can check for content and set it on the popup again.
		this.contentView = view;
		this.popupWindow.setContentView(view);
	}

	public void setBackgroundDrawable(Drawable drawable)
	{
		// Only stored here; it reaches the popup at the next prepareWindow call.
		this.backgroundDrawable = drawable;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener)
	{
		this.popupWindow.setOnDismissListener(listener);
	}

	public PopupWindows(Context context)
	{
		this.context = context;
		this.backgroundDrawable = null;
		// The popup is created here, so dismiss, setOnDismissListener and setContentView can be
		// used right after construction.
		this.popupWindow = new PopupWindow(context);
		this.windowManager = ((WindowManager)context.getSystemService(LabelTable.decode("")));
	}

	protected void prepareWindow(int width)
	{
		// Throws before any popup setting changes, so a window without content is never
		// configured.
		if (this.contentView == null)
			throw new IllegalStateException(MessageTable.decodeString(""));
		onPrepare();
		// With no drawable supplied, a new BitmapDrawable is set so the popup always gets a
		// non-null background.
		if (this.backgroundDrawable == null)
			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			this.popupWindow.setBackgroundDrawable(this.backgroundDrawable);
		// A width of 0 or less means WRAP_CONTENT; for example 300 gives a 300-pixel popup and 0
		// gives one sized to its content.
		if (width > 0)
			this.popupWindow.setWidth(width);
		else
			this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Accepts touches on its own content but takes no focus and does not take touches outside
		// its bounds.
		this.popupWindow.setTouchable(true);
		this.popupWindow.setFocusable(false);
		this.popupWindow.setOutsideTouchable(false);
		this.popupWindow.setContentView(this.contentView);
	}
}
