/*
 * Hosts a TransKeyPatternView and drives its feedback for each step of pattern entry. onCreate
 * inflates the layout and finds each view by resource name through getIdentifier. Later calls to
 * applyStage with a PatternFailure set the title or info text, enable or disable input, and pick
 * the pattern's display mode. The error stages post clearRunnable on the pattern view, which after
 * clearDelayMillis clears the pattern and restores the default title.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarira.transkey.pattern.DisplayModes;
import com.quarira.transkey.pattern.PatternFailure;
import com.quarira.transkey.pattern.TransKeyPatternView;
import com.quarira.transkey.sha.Sha1Digest;

public class BasePatternActivity extends Activity {
	protected TextView titleText;
	protected TextView infoView;
	protected LinearLayout container;
	protected Button cancelButton;
	
	/**
	 * Holds the stage passed to the latest applyStage call.
	 */
	private PatternFailure stage;
	/**
	 * Shared by every instance because it is static, so changing it affects every clear scheduled
	 * afterwards.
	 */
	public static int clearDelayMillis = 700;
	public Context context;
	public String defaultLabel;
	public int titleDefaultColor;
	public String wrongLabel;
	public int titleWrongColor;
	public int logoAnimationRes;
	public int minPatternLength;
	
	/**
	 * Runs on the pattern view's message queue. It reads patternView, defaultLabel and
	 * titleDefaultColor at run time, so these must be set before a clear fires.
	 */
	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
			titleText.setText(defaultLabel);
			titleText.setTextColor(titleDefaultColor);
			infoView.setVisibility(View.INVISIBLE);
		}
	};
	public TransKeyPatternView patternView;
	public ImageView logoView;
	
	public BasePatternActivity() {}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this.getApplicationContext();
		this.setContentView(
			this.context.getResources().getIdentifier(
				MessageTable.decodeString(
					""),
				Sha1Digest.unscrambleString(""), this.context.getPackageName()
			)
		);
		Resources r = this.getResources();		
		String pn = this.getPackageName();		
		// Each lookup resolves an id by name in this package. A name with no match gives id 0,
		// findViewById then returns null, and the later calls on that view throw.
		this.titleText = (TextView)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.infoView = (TextView)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.patternView = (TransKeyPatternView) this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.container = (LinearLayout)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.cancelButton = (Button)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.logoView = (ImageView)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		// Only the animation's resource id is stored; nothing is loaded here.
		this.logoAnimationRes = r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn);
		titleText.setText(MessageTable.decodeString(""));
		infoView.setVisibility(View.INVISIBLE);
	}
	
	protected void cancelPendingClear() {
		// Removing works only because scheduleClear posts clearRunnable on this same view.
		this.patternView.removeCallbacks(this.clearRunnable);
	}
	     
	protected void applyStage(PatternFailure stage) {
		PatternFailure lastStage = this.stage;
		this.stage = stage;
		// SHOW_INFO puts wrongLabel in the info line and leaves the title alone, while every other
		// stage replaces the title with its own message.
		if (this.stage == PatternFailure.SHOW_INFO) {
			this.infoView.setText(this.wrongLabel);
			infoView.setTextColor(titleWrongColor);
			this.infoView.setVisibility(View.VISIBLE);
		} else {
			this.titleText.setText(this.stage.message);
		}
		this.patternView.setInputEnabled(this.stage.inputEnabled);
		switch (this.stage) {
		// Both error stages show the pattern in error mode and clear it after the delay, whereas
		// CLEAR and RESET clear it at once.
		case SHOW_ERROR:
			this.patternView.setDisplayMode(DisplayModes.ERROR);
			this.scheduleClear();
			break;
		case SHOW_INFO:
			this.patternView.setDisplayMode(DisplayModes.ERROR);
			this.scheduleClear();
			break;
		case CLEAR:
			this.patternView.clearPattern();
			break;
		case RESET:
			this.patternView.clearPattern();
			break;
		case IDLE:
			break;
		}
	}
	       
	protected void scheduleClear() {
		// Cancelling first keeps at most one clear pending, so repeated errors restart the delay
		// instead of stacking clears.
		this.cancelPendingClear();
		this.patternView.postDelayed(this.clearRunnable, BasePatternActivity.clearDelayMillis);
	}
}
