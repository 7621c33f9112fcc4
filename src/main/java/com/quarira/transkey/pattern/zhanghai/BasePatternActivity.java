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
	protected TextView messageView;
	protected TextView infoView;
	protected LinearLayout container;
	protected Button button;
	
	private PatternFailure stage;
	public static int clearDelayMs = 700;
	public Context context;
	public String defaultText;
	public int errorColor;
	public String infoText;
	public int infoColor;
	public int resourceId;
	public int pending;
	
	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
			messageView.setText(defaultText);
			messageView.setTextColor(errorColor);
			infoView.setVisibility(View.INVISIBLE);
		}
	};
	public TransKeyPatternView patternView;
	public ImageView imageView;
	
	public BasePatternActivity() {}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		this.messageView = (TextView)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.infoView = (TextView)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.patternView = (TransKeyPatternView) this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.container = (LinearLayout)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.button = (Button)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.imageView = (ImageView)this.findViewById(r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn));
		this.resourceId = r.getIdentifier(MessageTable.decodeString(""), Sha1Digest.unscrambleString(""), pn);
		messageView.setText(MessageTable.decodeString(""));
		infoView.setVisibility(View.INVISIBLE);
	}
	
	protected void cancelScheduledClear() {
		this.patternView.removeCallbacks(this.clearRunnable);
	}
	     
	protected void applyStage(PatternFailure stage) {
		PatternFailure lastStage = this.stage;
		this.stage = stage;
		if (this.stage == PatternFailure.SHOW_INFO) {
			this.infoView.setText(this.infoText);
			infoView.setTextColor(infoColor);
			this.infoView.setVisibility(View.VISIBLE);
		} else {
			this.messageView.setText(this.stage.message);
		}
		this.patternView.setInputEnabled(this.stage.inputEnabled);
		switch (this.stage) {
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
		this.cancelScheduledClear();
		this.patternView.postDelayed(this.clearRunnable, BasePatternActivity.clearDelayMs);
	}
}
