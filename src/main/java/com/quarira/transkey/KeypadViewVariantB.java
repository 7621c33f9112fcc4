/*
 * Builds a numeric PIN pad whose ten digit keys are placed in a new random order each time
 * createKeyboardLayout(String[]) runs. That method shuffles the digits 0–9 into keysIndex, binds
 * the five row layouts, and optionally fills row 0 with a close button. It then adds nine digits
 * to rows 1–3 and a function key, the tenth digit and another function key to row 4. addNumberKey
 * and addKeyFromLayout share the counters keyIndex, charKeyCount, charIndex and digitIndex, so
 * keys must be added in that order. The first digit key fixes keyWidth and keyHeight, and every
 * later key reuses them.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.view.Gravity;

import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;

public class KeypadViewVariantB extends TransKeyPad {

	/**
	 * Screen height divided by width, rounded to one decimal in createKeyboardLayout; for example
	 * 1920/1080 = 1.78 becomes 1.8.
	 */
	private double screenRatio = 0;
	/**
	 * Next position in keyChars, advanced once per digit key in addNumberKey.
	 */
	int charIndex = 0;
	/**
	 * Key size in pixels; 0 means not yet computed, and the first addNumberKey call fills both
	 * width and height.
	 */
	float keyWidth = 0;
	float keyHeight = 0;
	/**
	 * Position in keysIndex of the next shuffled digit to place.
	 */
	int digitIndex = 0;
	int columnIndex = 0;
	private final static String EMPTY = "";

	/**
	 * Left empty, so the parent's visibility requests change nothing on this pad.
	 */
	@Override
	protected void setCompleteVisibility(boolean visible) {
	}

	/**
	 * True only when screenRatio is at most 1.3 and the orientation's max width is positive and
	 * below screenWidth; for example ratio 1.3, max 600, width 1080 gives true, while ratio 1.8
	 * gives false.
	 */
	private boolean useScaledLayout() {
		int maxWidth = (deviceInfo.isPortrait())?options.portraitMaxWidth:options.landscapeMaxWidth;
		return (screenRatio > 1.3 || maxWidth <= 0 || maxWidth >= screenWidth)?false:true;
	}

	@Override
	public void createKeyboardLayout() {
		Logger.debug(logTag, LabelTable.decode(""));
		createKeyboardLayout(keyPrefixes);
	}

	/**
	 * Adds the function key keyLayout[index] to row 4; [0] forms the image name and [1] is the key
	 * code. A type 5 entry without extended keys gets its image and no click listener, while other
	 * entries get a listener and a description. Both branches advance keyIndex.
	 */
	private void addKeyFromLayout(String prefixs[], int[][] keyLayout, int index) {
		// Width 0 with weight 1 makes the row split its width equally among keys, with one pixel
		// of margin on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)keyHeight);
		params.weight = 1f;
		params.rightMargin = 1;
		params.leftMargin = 1;

		Logger.debug(logTag, LabelTable.decode("") + keyLayout[index][0]);
		if (keyLayout[index][0] == 5 && useExtendedKeys == false) {
			String prefix = prefixs[pinFunctionPrefixIndex]+LabelTable.decode("");
			// An existing view in the slot is reused rather than recreated.
			if (this.keys[keyIndex] == null) {
				this.keys[keyIndex] = new AutoRepeatImageView(context, keyLayout[index][1]);
			}
			Logger.debug(logTag, LabelTable.decode("") + this.keys[keyIndex] + LabelTable.decode("") + prefix + LabelTable.decode("") + prefix + LabelTable.decode(""));
			setKeyImage(this.keys[keyIndex], prefix, prefix+LabelTable.decode(""));
	        this.keys[keyIndex].setLayoutParams(params);
	        this.keys[keyIndex].setFocusable(false);
	        rowLayouts[4].addView(this.keys[keyIndex++]);
		} else  {
			String prefix = prefixs[pinFunctionPrefixIndex]+keyLayout[index][0];
			if (this.keys[keyIndex] == null) {
				this.keys[keyIndex] = new AutoRepeatImageView(context, keyLayout[index][1]);
			}

			// 이미지를 적용한 soft key 일 경우
			String imageName = prefix;
			// The language-suffixed image is tried first; getIdentifier returns 0 when it is
			// missing, which restores the plain name.
			prefix = appendLanguageSuffix(imageName);
			int softKeyImg = resources.getIdentifier(prefix, LabelTable.decode(""), pkgName);
			if (softKeyImg == 0) {
				prefix = imageName;
			}

			// With waterEffect the same image serves as the normal and the pressed state.
			if (options.waterEffect) {
				setKeyImage(this.keys[keyIndex], prefix, prefix);
			} else {
				setKeyImage(this.keys[keyIndex], prefix, prefix+LabelTable.decode(""));
			}

			this.keys[keyIndex].setOnClickListener(this);
			this.keys[keyIndex].setLayoutParams(params);
			this.keys[keyIndex].setFocusable(false);

			// The returned view replaces the stored one, so the later steps act on it.
			this.keys[keyIndex] = applyContentDescription(this.keys[keyIndex]);

			if (keyLayout[index][1] == KEY_CODE_DELETE) {
				this.keys[keyIndex].setLongClickable(true);
			}

			this.keys[keyIndex].setSoundEffectsEnabled(false);

			// Index 2 is the key placed after the tenth digit in row 4.
			if (index == 2) {
				enterKey = this.keys[keyIndex];
			}

			rowLayouts[4].addView(this.keys[keyIndex]);

			if (options.waterEffect) {
				KeyInfoAddList(this.keys[keyIndex], (index+1), prefix, 4, index, (int)keyWidth, (int)keyHeight);
			}
			keyIndex = keyIndex + 1;
			Logger.debug(logTag, LabelTable.decode("") + keyIndex);
		}
	}

	/**
	 * Only when closeKeyEnabled is set does this style row 0 and add a square image button. The
	 * button's side equals row 0's measured height, and that height is also stored in rowOffsetY.
	 */
	private void addRandomDummies() {
		AutoRepeatImageView imageView = new AutoRepeatImageView(context, KEY_CODE_CLOSE_2COLUM);
		if( closeKeyEnabled ) {
			int id = resources.getIdentifier( LabelTable.decode(""), LabelTable.decode(""), pkgName);
			this.rowLayouts[0].setBackgroundResource(id);
			this.rowLayouts[0].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			this.rowLayouts[0].setOnClickListener(this);
			int idNormal = resources.getIdentifier( LabelTable.decode(""), LabelTable.decode(""), pkgName);
			Drawable imageNormal = resources.getDrawable(idNormal);
			int idFocus = resources.getIdentifier( LabelTable.decode(""), LabelTable.decode(""), pkgName);
			Drawable imageFoucs = resources.getDrawable(idFocus);
			StateListDrawable states = new StateListDrawable();
			// StateListDrawable uses the first matching state set, so the not-pressed image shows
			// until the view is pressed.
			states.addState( new int[] {-android.R.attr.state_pressed}, imageNormal );
			states.addState( new int[] {android.R.attr.state_pressed}, imageFoucs );

			final float scale = getContext().getResources().getDisplayMetrics().density;
			int tempHeight = ViewHelper.measureHeight(this.rowLayouts[0]);

			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mParams.width = tempHeight;
			mParams.height = tempHeight;
			// A 14dp right margin converted to pixels, with +0.5 rounding; at density 2.0 this
			// gives 28.5, truncated to 28.
			mParams.setMargins(0, 0, (int)(14*scale + 0.5f), 0);
			imageView.setLayoutParams(mParams);

	    	// View.setBackground exists only from API 16, so older versions use
	    	// setBackgroundDrawable.
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
	    		imageView.setBackgroundDrawable(states);
	    	else
	    		imageView.setBackground(states);

			imageView.setOnClickListener(this);
			imageView.setContentDescription(LabelTable.decode(""));

			if(muteSound)
				imageView.setSoundEffectsEnabled( false );

			rowOffsetY = tempHeight;
			this.rowLayouts[0].addView(imageView);
		}
	}

	@Override
	protected void initKeypad(int orientation, StringBuffer charCodes,
			int currentLength, boolean hasDecPoint, boolean hasSymbol, int padType) {
		// Random order and keypad type 4 are forced, and 4 is passed on in place of the
		// orientation argument.
		dummyImage = EMPTY;
		options.randomNumpad = true;
		options.keypadType = 4;
		super.initKeypad( 4, charCodes, currentLength, hasDecPoint, hasSymbol, padType);
	}

	public KeypadViewVariantB(Context context, KeypadOptions option, boolean certify, StringBuffer pbkInfo) {
		super( context, option, certify, pbkInfo );

		Logger.debug(logTag, LabelTable.decode(""));
    }

	@Override
	public void createKeyboardLayout(String symbols[]) {

		Logger.debug(logTag, LabelTable.decode(""));

		int keysIndex[] = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	    int normIndex = 0;
		// clone on int[][] is shallow: replacing or swapping rows below leaves numberFunctionKeys
		// intact, but the inner arrays are shared.
		int[][] new_keys1 = (int[][])this.numberFunctionKeys.clone();

	    screenRatio = (double)(screenHeight) / (double)(screenWidth);
		screenRatio = Math.round(screenRatio*10)/10.0;

		if( secondaryMode == true )
			new_keys1[2] = new int[]{ 3, -1 };

		// Swaps the two function keys so they trade sides around the tenth digit in row 4.
		if( specialMode == true ) {
			int arrTemp[] = new_keys1[0];
			new_keys1[0] = new_keys1[2];
			new_keys1[2] = arrTemp;
		}

        RandomSource rand = RandomSource.getInstance();
        // fill keysIndex with ten distinct random values, retrying on duplicates
	    for (int k = 0; k < keysIndex.length; k++) {
	        int rCase = rand.nextInt(10);
	        for (int j2 = 0; j2 < keysIndex.length; j2++) {
	            if (keysIndex[j2] == rCase) {
	                k--;
	                break;
	            }
	            if (j2 == 9) keysIndex[k] = rCase;
	        }
	    }

	    // In landscape the small-screen scales apply, with 0 treated as a scale of 1.
	    if( deviceInfo.portrait != true ) {
			if(smallScreenPinKeyHeightScale == 0) pinKeyHeightScale = 1;
			else pinKeyHeightScale = smallScreenPinKeyHeightScale;
			if(smallScreenKeyHeightScale == 0) keyHeightScale = 1;
			else keyHeightScale = smallScreenKeyHeightScale;
	    }

	    // Background ids must be loaded before any key image is set.
	    loadResourceIds();

		for(int i = 0; i < 5; i ++) {
			int keyId = resources.getIdentifier(rowLayoutNames[i], LabelTable.decode(""), pkgName);
			this.rowLayouts[i] = (LinearLayout) findViewById(keyId);
		}

		int rTop = 0;

		if (options.numpadUseCancelButton) {
			addRandomDummies();
			int rHeight = 0;
			rHeight = ViewHelper.measureHeight(this.rowLayouts[0]);
			rTop += rHeight;
		}

		this.rowLayouts[1].setPadding( 0, 1, 0, 0 );

		// Rows 1–3 take three digits each, consuming keysIndex[0] through keysIndex[8].
		for( int i = 1; i < 4; i ++)
			for( int j = 0; j < 3; j ++)
				addNumberKey( i, j, symbols, keysIndex);

		Display mDisplay = ((WindowManager)context.getSystemService(LabelTable.decode(""))).getDefaultDisplay();
		Point size = new Point();
		mDisplay.getSize( size );

		// Row 4 is built left to right, so this order sets the key positions and uses keysIndex[9]
		// for the middle digit.
		addKeyFromLayout( symbols, new_keys1, 0 );
		addNumberKey( 4, 1, symbols, keysIndex);
		addKeyFromLayout( symbols, new_keys1, 2 );

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The pad is scaled and centred; for example a 1080-wide display with scaleRate 0.8 gives
		// a width of 864 and a left margin of 108.
		if( useScaledLayout() ) {
			params.width = (int) (size.x * scaleRate);
			params.leftMargin = (size.x-params.width)/2;
		}
		keypadView.setLayoutParams(params);
	}

	/**
	 * Adds the next shuffled digit to rowLayouts[i]; that digit forms the image name and the
	 * view's value. The char recorded for the key is the next keyChars character decoded by
	 * TransKeyCipher.DEC_WORD, and j serves only as the column in KeyInfoAddList.
	 */
	private void addNumberKey(int i, int j, String symbols[], int[] keysIndex) {

        int keyIndex_1 = (char) TransKeyCipher.DEC_WORD(keyChars.charAt(charIndex++));
		String prefix = symbols[numberPrefixIndex]+keysIndex[digitIndex ];

		if (keys[keyIndex] == null) {
			keys[keyIndex] = new AutoRepeatImageView(context, keysIndex[digitIndex]);
		}

		keys[keyIndex].setClickable(true);
		keys[keyIndex].setOnClickListener(this);
		if(muteSound)
			keys[keyIndex].setSoundEffectsEnabled( false );

		if( accessibilityEnabled == true ) {
			final int DESC_ADD = 1;
			int index = keysIndex[digitIndex] + DESC_ADD;
			// The spoken label is the digit plus one with 10 wrapped to 0, so value 9 is read as 0
			// and value 4 as 5.
			if( index == 10 ) index = 0;
			String desc = getKeyDescription(String.valueOf(index));
			keys[keyIndex].setContentDescription( desc );
		} else
			keys[keyIndex].setContentDescription(LabelTable.decode(""));

	    Rect mRect = setKeyImage(keys[keyIndex], prefix, prefix+LabelTable.decode(""));

		Display mDisplay = ((WindowManager)context.getSystemService(LabelTable.decode(""))).getDefaultDisplay();
		Point size = new Point();
		mDisplay.getSize( size );

		// Width is a third of the display and height keeps the image's aspect ratio; a 1080
		// display with a 240×160 image gives 360 by 240 before scaleRate is applied.
		if( keyWidth == 0 ) {
			keyWidth = size.x/3f;
			keyHeight = 0;
			keyHeight = (int)(mRect.height()*(keyWidth/mRect.width()));
			if( useScaledLayout() ) keyHeight = Math.round(keyHeight*scaleRate);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)keyHeight);
		params.weight = 1f;
		params.rightMargin = 1;
		params.leftMargin = 1;

		keys[keyIndex].setLayoutParams(params);
		keys[keyIndex].setScaleType(ImageView.ScaleType.FIT_XY);
		keys[keyIndex].setAdjustViewBounds(false);

		rowLayouts[i].addView(keys[keyIndex]);

		// layoutChars and keyImageNames share the index charKeyCount, so their entries stay paired
		// per digit key.
		layoutChars[charKeyCount] = (char)keyIndex_1;
		keyImageNames[charKeyCount] = prefix;
		KeyInfoAddList( keys[keyIndex], (char)keyIndex_1, prefix, i-1, j, (int)keyWidth, (int)keyHeight);

		keyIndex = keyIndex + 1;
		charKeyCount = charKeyCount + 1;
		digitIndex++;
	}

	@Override
	protected void loadResourceIds() {
		numberKeyBackgroundId = resources.getIdentifier( LabelTable.decode(""), LabelTable.decode(""), pkgName);
		charKeyBackgroundId = resources.getIdentifier( LabelTable.decode(""), LabelTable.decode(""), pkgName);
		keyPressedBackgroundId = resources.getIdentifier( LabelTable.decode(""), LabelTable.decode(""), pkgName);
		pinKeyBackgroundId = resources.getIdentifier( LabelTable.decode(""), LabelTable.decode(""), pkgName);
		pinKeyPressedBackgroundId = resources.getIdentifier( LabelTable.decode(""), LabelTable.decode(""), pkgName);
	}
}
