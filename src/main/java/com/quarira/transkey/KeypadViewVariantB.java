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

import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;

public class KeypadViewVariantB extends TransKeyPad {

	private double screenRatio = 0;
	int charIndex = 0;
	float keyWidth = 0;
	float keyHeight = 0;
	int keyIndex = 0;
	int columnIndex = 0;
	private final static String EMPTY = "";

	@Override
	protected void setCompleteVisibility(boolean visible) {
	}

	private boolean useScaledLayout() {
		int maxWidth = (deviceProfile.isPortrait())?config.portraitMaxWidth:config.landscapeMaxWidth;
		return (screenRatio > 1.3 || maxWidth <= 0 || maxWidth >= screenWidth)?false:true;
	}

	@Override
	public void createKeyboardLayout() {
		Logger.debug(tag, TextDecoder.decode(""));
		createKeyboardLayout(numberLabelNames);
	}

	private void addKeyFromLayout(String prefixs[], int[][] keys1, int index) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)keyHeight);
		params.weight = 1f;
		params.rightMargin = 1;
		params.leftMargin = 1;

		Logger.debug(tag, TextDecoder.decode("") + keys1[index][0]);
		if (keys1[index][0] == 5 && useFixedLayout == false) {
			String prefix = prefixs[labelPrefixIndex]+TextDecoder.decode("");
			if (this.keys[buttonIndex] == null) {
				this.keys[buttonIndex] = new AutoRepeatImageView(context, keys1[index][1]);
			}
			Logger.debug(tag, TextDecoder.decode("") + this.keys[buttonIndex] + TextDecoder.decode("") + prefix + TextDecoder.decode("") + prefix + TextDecoder.decode(""));
			setKeyImage(this.keys[buttonIndex], prefix, prefix+TextDecoder.decode(""));
	        this.keys[buttonIndex].setLayoutParams(params);
	        this.keys[buttonIndex].setFocusable(false);
	        keyRows[4].addView(this.keys[buttonIndex++]);
		} else  {
			String prefix = prefixs[labelPrefixIndex]+keys1[index][0];
			if (this.keys[buttonIndex] == null) {
				this.keys[buttonIndex] = new AutoRepeatImageView(context, keys1[index][1]);
			}

			// 이미지를 적용한 soft key 일 경우
			String imageName = prefix;
			prefix = adjustKeyLabel(imageName);
			int softKeyImg = resources.getIdentifier(prefix, TextDecoder.decode(""), packageName);
			if (softKeyImg == 0) {
				prefix = imageName;
			}

			if (config.waterEffect) {
				setKeyImage(this.keys[buttonIndex], prefix, prefix);
			} else {
				setKeyImage(this.keys[buttonIndex], prefix, prefix+TextDecoder.decode(""));
			}

			this.keys[buttonIndex].setOnClickListener(this);
			this.keys[buttonIndex].setLayoutParams(params);
			this.keys[buttonIndex].setFocusable(false);

			this.keys[buttonIndex] = setKeyDescription(this.keys[buttonIndex]);

			if (keys1[index][1] == -8) {
				this.keys[buttonIndex].setLongClickable(true);
			}

			this.keys[buttonIndex].setSoundEffectsEnabled(false);

			if (index == 2) {
				middleKey = this.keys[buttonIndex];
			}

			keyRows[4].addView(this.keys[buttonIndex]);

			if (config.waterEffect) {
				KeyInfoAddList(this.keys[buttonIndex], (index+1), prefix, 4, index, (int)keyWidth, (int)keyHeight);
			}
			buttonIndex = buttonIndex + 1;
			Logger.debug(tag, TextDecoder.decode("") + buttonIndex);
		}
	}

	private void addRandomDummies() {
		AutoRepeatImageView imageView = new AutoRepeatImageView(context, -10);
		if( useDefaultLayout ) {
			int id = resources.getIdentifier( TextDecoder.decode(""), TextDecoder.decode(""), packageName);
			this.keyRows[0].setBackgroundResource(id);
			this.keyRows[0].setGravity(21);
			this.keyRows[0].setOnClickListener(this);
			int idNormal = resources.getIdentifier( TextDecoder.decode(""), TextDecoder.decode(""), packageName);
			Drawable imageNormal = resources.getDrawable(idNormal);
			int idFocus = resources.getIdentifier( TextDecoder.decode(""), TextDecoder.decode(""), packageName);
			Drawable imageFoucs = resources.getDrawable(idFocus);
			StateListDrawable states = new StateListDrawable();
			states.addState( new int[] {-android.R.attr.state_pressed}, imageNormal );
			states.addState( new int[] {android.R.attr.state_pressed}, imageFoucs );

			final float scale = getContext().getResources().getDisplayMetrics().density;
			int tempHeight = ViewHelper.measureHeight(this.keyRows[0]);

			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mParams.width = tempHeight;
			mParams.height = tempHeight;
			mParams.setMargins(0, 0, (int)(14*scale + 0.5f), 0);
			imageView.setLayoutParams(mParams);

	    	if (Build.VERSION.SDK_INT < 16)
	    		imageView.setBackgroundDrawable(states);
	    	else
	    		imageView.setBackground(states);

			imageView.setOnClickListener(this);
			imageView.setContentDescription(TextDecoder.decode(""));

			if(silentKeys)
				imageView.setSoundEffectsEnabled( false );

			rowOffset = tempHeight;
			this.keyRows[0].addView(imageView);
		}
	}

	@Override
	protected void initKeypad(int orientation, StringBuffer charCodes,
			int currentLength, boolean hasDecPoint, boolean hasSymbol, int padType) {
		emptyLabel = EMPTY;
		config.randomNumpad = true;
		config.keypadType = 4;
		super.initKeypad( 4, charCodes, currentLength, hasDecPoint, hasSymbol, padType);
	}

	public KeypadViewVariantB(Context context, KeypadOptions option, boolean certify, StringBuffer pbkInfo) {
		super( context, option, certify, pbkInfo );

		Logger.debug(tag, TextDecoder.decode(""));
    }

	@Override
	public void createKeyboardLayout(String symbols[]) {

		Logger.debug(tag, TextDecoder.decode(""));

		int keysIndex[] = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	    int normIndex = 0;
		int[][] new_keys1 = (int[][])this.pinKeyCodes.clone();

	    screenRatio = (double)(screenHeight) / (double)(screenWidth);
		screenRatio = Math.round(screenRatio*10)/10.0;

		if( dimmed == true )
			new_keys1[2] = new int[]{ 3, -1 };

		if( hasCustomFont == true ) {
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

	    if( deviceProfile.portrait != true ) {
			if(numberScaleBase == 0) numberScale = 1;
			else numberScale = numberScaleBase;
			if(symbolScaleBase == 0) symbolScale = 1;
			else symbolScale = symbolScaleBase;
	    }

	    loadResourceIds();

		for(int i = 0; i < 5; i ++) {
			int keyId = resources.getIdentifier(keyRowNames[i], TextDecoder.decode(""), packageName);
			this.keyRows[i] = (LinearLayout) findViewById(keyId);
		}

		int rTop = 0;

		if (config.numpadUseCancelButton) {
			addRandomDummies();
			int rHeight = 0;
			rHeight = ViewHelper.measureHeight(this.keyRows[0]);
			rTop += rHeight;
		}

		this.keyRows[1].setPadding( 0, 1, 0, 0 );

		for( int i = 1; i < 4; i ++)
			for( int j = 0; j < 3; j ++)
				addNumberKey( i, j, symbols, keysIndex);

		Display mDisplay = ((WindowManager)context.getSystemService(TextDecoder.decode(""))).getDefaultDisplay();
		Point size = new Point();
		mDisplay.getSize( size );

		addKeyFromLayout( symbols, new_keys1, 0 );
		addNumberKey( 4, 1, symbols, keysIndex);
		addKeyFromLayout( symbols, new_keys1, 2 );

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		if( useScaledLayout() ) {
			params.width = (int) (size.x * keyScaleRate);
			params.leftMargin = (size.x-params.width)/2;
		}
		keypadView.setLayoutParams(params);
	}

	private void addNumberKey(int i, int j, String symbols[], int[] keysIndex) {

        int keyIndex_1 = (char) TransKeyCipher.DEC_WORD(keyBuffer.charAt(charIndex++));
		String prefix = symbols[numberPrefixIndex]+keysIndex[keyIndex ];

		if (keys[buttonIndex] == null) {
			keys[buttonIndex] = new AutoRepeatImageView(context, keysIndex[keyIndex]);
		}

		keys[buttonIndex].setClickable(true);
		keys[buttonIndex].setOnClickListener(this);
		if(silentKeys)
			keys[buttonIndex].setSoundEffectsEnabled( false );

		if( showDescriptions == true ) {
			final int DESC_ADD = 1;
			int index = keysIndex[keyIndex] + DESC_ADD;
			if( index == 10 ) index = 0;
			String desc = localizeLabel(String.valueOf(index));
			keys[buttonIndex].setContentDescription( desc );
		} else
			keys[buttonIndex].setContentDescription(TextDecoder.decode(""));

	    Rect mRect = setKeyImage(keys[buttonIndex], prefix, prefix+TextDecoder.decode(""));

		Display mDisplay = ((WindowManager)context.getSystemService(TextDecoder.decode(""))).getDefaultDisplay();
		Point size = new Point();
		mDisplay.getSize( size );

		if( keyWidth == 0 ) {
			keyWidth = size.x/3f;
			keyHeight = 0;
			keyHeight = (int)(mRect.height()*(keyWidth/mRect.width()));
			if( useScaledLayout() ) keyHeight = Math.round(keyHeight*keyScaleRate);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)keyHeight);
		params.weight = 1f;
		params.rightMargin = 1;
		params.leftMargin = 1;

		keys[buttonIndex].setLayoutParams(params);
		keys[buttonIndex].setScaleType(ImageView.ScaleType.FIT_XY);
		keys[buttonIndex].setAdjustViewBounds(false);

		keyRows[i].addView(keys[buttonIndex]);

		keyChars[keyCounter] = (char)keyIndex_1;
		keyLabels[keyCounter] = prefix;
		KeyInfoAddList( keys[buttonIndex], (char)keyIndex_1, prefix, i-1, j, (int)keyWidth, (int)keyHeight);

		buttonIndex = buttonIndex + 1;
		keyCounter = keyCounter + 1;
		keyIndex++;
	}

	@Override
	protected void loadResourceIds() {
		emptyImageIdB = resources.getIdentifier( TextDecoder.decode(""), TextDecoder.decode(""), packageName);
		emptyImageId = resources.getIdentifier( TextDecoder.decode(""), TextDecoder.decode(""), packageName);
		imageId = resources.getIdentifier( TextDecoder.decode(""), TextDecoder.decode(""), packageName);
		pressedImageId = resources.getIdentifier( TextDecoder.decode(""), TextDecoder.decode(""), packageName);
		backgroundImageId = resources.getIdentifier( TextDecoder.decode(""), TextDecoder.decode(""), packageName);
	}
}
