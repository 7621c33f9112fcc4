/*
 * An ImageView that blinks by switching between visible and invisible every 500 ms while it is
 * attached to a window. Attaching creates a Handler on the attaching thread's looper if none
 * exists, then starts the loop. The runnable flips visibility and reposts itself while running is
 * true. Detaching clears running and drops both the queued tick and the handler.
 */
package com.quarira.transkey;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.graphics.Color;

import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.Sha1Digest;
import com.quarira.transkey.util.Logger;

public class BlinkingCursorView extends ImageView {
    private static final String cursorLogTag = "CursorView";
    private final int blinkIntervalMillis = 500;
    private boolean cursorVisible = true;
    private boolean running = false;
    private Handler handler = null;
    /**
     * When false, startBlinking paints the background black; setting it has effect only before the
     * view is attached.
     */
    public boolean useBlackBackground = false;
    private static final String baseLogTag = "TransKey";
    private Runnable blinkRunnable = new Runnable() {
        public void run() {
            BlinkingCursorView.this.toggleVisibility();
            if(BlinkingCursorView.this.running) {
                BlinkingCursorView.this.handler.postDelayed(this, 500L);
            }

        }
    };

    /**
     * Applies the flag before flipping it: starting from true, ticks at 0.5, 1.0 and 1.5 s give
     * visible, invisible, visible.
     */
    private void toggleVisibility() {
        if(this.cursorVisible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.INVISIBLE);
        }

        this.cursorVisible = !this.cursorVisible;
        this.invalidate();
    }

    protected void onAttachedToWindow() {
        Logger.debug(Sha1Digest.unscrambleString(""), PBKDF.unscrambleString(""));
        super.onAttachedToWindow();
        if(this.handler == null) {
            this.handler = new Handler();
        }

        this.startBlinking();
    }

    protected void onDetachedFromWindow() {
        Logger.debug(PBKDF.unscrambleString(""), Sha1Digest.unscrambleString(""));
        super.onDetachedFromWindow();
        // With running false the runnable stops reposting, and removeCallbacks drops the tick
        // already queued.
        this.running = false;
        if(this.handler != null) {
            this.handler.removeCallbacks(this.blinkRunnable);
        }
        // Cleared so the next attach creates a fresh handler.
        this.handler = null;
    }

    private void startBlinking() {
        Logger.debug("CursorView", Sha1Digest.unscrambleString(""));
        this.running = true;
        if(!this.useBlackBackground) {
            this.setBackgroundColor(Color.BLACK);
        }

        // The first toggle comes after 500 ms, so the view keeps its current visibility for that
        // first half second.
        this.handler.postDelayed(this.blinkRunnable, 500L);
    }

    public BlinkingCursorView(Context context) {
        super(context);
    }

    public BlinkingCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
