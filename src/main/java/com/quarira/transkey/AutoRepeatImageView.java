/*
 * An ImageView that stands for one keypad key: it holds the key's code, label, index and pixel
 * geometry, and it turns a held delete key into repeated clicks. On a touch down for that key, it
 * posts a repeat task to the view's own message queue after a delay. The task clicks and reposts
 * itself while the view stays pressed, and a touch up removes it. Each constructor builds that
 * task before initialize stores the key code and context. setLayout fills in the geometry that
 * setCenter later reads.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.TimerTask;

/*
 * Key image view. For the key code -8, holding the key past a delay
 * repeats its click at a fixed interval until the key is released.
 */
public class AutoRepeatImageView extends ImageView {
    private static final int longPressDelayMillis = 900;
    private static final int repeatIntervalMillis = 100;
    protected Context context;
    protected Resources resources;
    public String label;
    protected int keyCode;
    protected int index;
    protected String tag;
    public int repeatCount;
    protected int right;
    protected int bottom;
    protected int centerX;
    protected int centerY;
    protected int flags;
    protected int keyType;
    protected int width;
    protected int height;
    protected int left;
    protected int top;
    protected int style;
    public char keyChar;
    /**
     * Only used through postDelayed and removeCallbacks, so only its Runnable side is ever used.
     */
    private TimerTask repeatTask;

    public int getKeyCode()
    {
        return this.keyCode;
    }
    public AutoRepeatImageView(Context context, int primaryKeyCode, AttributeSet attrs)
    {
        super(context, attrs);
        // Reposts itself every repeatIntervalMillis while isPressed() is true, so the loop also
        // stops once the pressed state clears without an ACTION_UP. Holding for 1.25 s gives
        // repeat clicks at about 0.9, 1.0, 1.1 and 1.2 s.
        repeatTask = new TimerTask()
        {
            public void run()
            {
                if (isPressed())
                {
                    performClick();
                    postDelayed(this, repeatIntervalMillis);
                }
            }
        };

        // Runs after the task exists and sets keyCode, the field onTouchEvent compares against.
        initialize(primaryKeyCode);
    }

    public void setKeyCode(int keyCode) {this.keyCode = keyCode;}
    public AutoRepeatImageView(Context context, int primaryKeyCode, Drawable[] drawables, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        repeatTask = new TimerTask()
        {
            public void run()
            {
                if (isPressed())
                {
                    performClick();
                    postDelayed(this, repeatIntervalMillis);
                }
            }
        };

        initialize(primaryKeyCode);
    }

    private void initialize(int primaryKeyCode)
    {
        keyCode = primaryKeyCode;
        context = getContext();
    }

    /**
     * Needs width from setLayout first. With width 100 and x 20, centerX is 70, while centerY
     * keeps y as given.
     */
    public void setCenter(int x, int y)
    {
        centerX = x + width / 2;
        centerY = y;
    }

    /**
     * right and bottom are derived edges; for example, left 10 and width 80 give right 90. centerY
     * is set to the top edge, not the vertical middle.
     */
    public void setLayout(int idx, int xLeft, int yTop, int keyWidth, int keyHeight, int keyStyle, int flagNum, String contentDesc)
    {
        index = idx;
        width = keyWidth;
        height = keyHeight;
        left = xLeft;
        top = yTop;
        right = xLeft + keyWidth;
        bottom = yTop + keyHeight;
        centerX = xLeft + width / 2;
        centerY = yTop;
        style = keyStyle;
        flags = flagNum;
        label = contentDesc;
    }


    public boolean onTouchEvent(MotionEvent me)
    {
        if (keyCode == TransKeyPad.KEY_CODE_DELETE)
        {
            if (me.getAction() == MotionEvent.ACTION_DOWN)
            {
                // The first repeat waits the full long-press delay, so a short tap lifts before it
                // fires and gets removed.
                postDelayed(repeatTask, longPressDelayMillis);
            }
            else if (me.getAction() == MotionEvent.ACTION_UP)
            {
                removeCallbacks(repeatTask);
            }
        }
        // Always passes the event to the superclass, which sets the pressed state that the repeat
        // task checks.
        return super.onTouchEvent(me);
    }

    public AutoRepeatImageView(Context context, int primaryKeyCode)
    {
        super(context);
        repeatTask = new TimerTask()
        {
            public void run()
            {
                if (isPressed())
                {
                    performClick();
                    postDelayed(this, repeatIntervalMillis);
                }
            }
        };

        initialize(primaryKeyCode);
    }
}
