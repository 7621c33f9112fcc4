/*
 * Builds an on-screen keypad as a RelativeLayout. setup copies a per-kind character table into
 * keyChars, inserts blank dummy slots (either random or copied from a given buffer), inflates a
 * layout resource, computes scale, gaps and column stops from the screen, and then builds the
 * keys. layoutKeys creates one image view per key, row by row, followed by a bottom row of
 * function keys. Character keys are also stored in keyViews with computed coordinates, so
 * onInterceptTouchEvent can hit-test by position, highlight the key under the finger and report a
 * key to the IKeypadActionListener on release. initScreenMetrics must run before layoutKeys,
 * because every key size depends on scale and columnStops.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.pattern.zhanghai.MessageTable;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.option.ITransKeyOption;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeypadViewDialog extends RelativeLayout implements
		View.OnTouchListener, View.OnClickListener {
	/**
	 * Compared against the ITransKeyOption keypad constants to choose the character table, the row
	 * layout, the column count and the margins.
	 */
	public int keypadKind;
	/**
	 * Extra bottom margin for row 3 keys, which applyMargins clamps to at most 50. placeKey also
	 * adds it to y for rows above 3.
	 */
	int bottomPadding;

	/**
	 * Key characters in display order, where ' ' marks a blank dummy slot. layoutKeys consumes it
	 * left to right, one character per key.
	 */
	StringBuffer keyChars;
	/**
	 * Key under the finger at ACTION_DOWN; at ACTION_UP it decides whether the view's own click
	 * handling is left to run.
	 */
	protected AutoRepeatImageView lastDownKey;
	/**
	 * Added to the top margin of row 0 character keys and to every y computed in placeKey.
	 */
	private int topOffset;

	/**
	 * onInterceptTouchEvent calls this without a null check on ACTION_UP, so it must be set before
	 * keys are released when layoutMode is not 1.
	 */
	IKeypadActionListener actionListener;
	/**
	 * When true, measureKey gives the symbol-change key no pressed-state image.
	 */
	boolean compactLabels;
	View rootView;
	LayoutInflater inflater;
	Resources resources;
	String packageName;
	Context context;
	private float totalWidth;
	/**
	 * Added to the top margin of every row and, in placeKey, once per row index plus one.
	 */
	private int verticalGap;
	/**
	 * Selects which content description each key gets.
	 */
	private boolean showHints;
	private boolean compactMode;
	private static final String EMPTY_LABEL = "";
	private static final String EMPTY_NAME = "";
	/**
	 * Resource names of the five row LinearLayouts. Indexes 0 to 3 are character rows and index 4
	 * is the bottom function row.
	 */
	static final String[] rowIdNames = { PBKDF.decode(""),
			MessageTable.decode(""), PBKDF.decode(""),
			MessageTable.decode(""), PBKDF.decode("") };

	/**
	 * Set once the finger has been over a key other than the one it went down on. A tap without
	 * movement is then left to onClick.
	 */
	protected boolean moved;
	/**
	 * Holds the aDummyOffset argument passed to setup.
	 */
	int keypadType;
	boolean shuffle;

	/**
	 * Character keys registered by placeKey, keyed by the value passed as its keyCode argument. A
	 * repeated key replaces the earlier entry, and findKeyAt scans these in HashMap order.
	 */
	Map<Integer, Object> keyViews = new HashMap<Integer, Object>();
	/**
	 * Per-row count of symbol keys hidden as secret characters. Rows are bucketed by key code: up
	 * to 8, up to 18, up to 27 and up to 31.
	 */
	private int[] rowKeyCounts = new int[4];

	/**
	 * Set by initScreenMetrics. applyMargins applies bottomPadding only once both dpi and
	 * screenWidth are non-zero.
	 */
	int screenWidth = 0;
	int dpi = 0;
	float layoutScale = 0;

	float density = 1.0f;

	/**
	 * Multiplier from a drawable's intrinsic pixels to on-screen pixels. It stays 0 until
	 * initScreenMetrics runs, so keys measured earlier would get zero size.
	 */
	float scale = 0.0f;
	/**
	 * Screen width relative to a 480-pixel reference in portrait, or an 800-pixel reference in
	 * landscape.
	 */
	private float keyScale = 0.0f;
	/**
	 * Scaled width of the first special key in row 3. placeKey shifts row 3 characters one extra
	 * column when this is wider than 1.5 key widths.
	 */
	int lastKeyWidth;
	int keypadWidth;
	/**
	 * Number of blanks the looping branches of insertRandomSpaces add.
	 */
	int targetLength = 4;

	/**
	 * With value 1, keys get state-list backgrounds and touch interception is left entirely to
	 * RelativeLayout.
	 */
	int layoutMode;
	boolean useAltLabels;
	int labelStyle;

	private boolean useAltMap;

	public float getScale() {
		return scale;
	}

	public float getKeyScale() {
		return keyScale;
	}

	/**
	 * Indexes into keyPrefixes that select the resource-name prefix for each kind of key image.
	 */
	static int TYPE_LOWER = 0;
	static int TYPE_UPPER = 1;
	static int TYPE_DIGIT = 2;
	static int TYPE_SYMBOL = 3;
	static int TYPE_DIGIT_ALT = 4;
	static int TYPE_SPECIAL = 5;
	static int TYPE_ALT = 6;

	/**
	 * Rows of {image suffix, key code}: layoutKeys appends element 0 to a prefix to form the image
	 * name and uses element 1 as the key code.
	 */
	static final int[][] defaultLayout = {};

	static final int[][] pinLayout = {};

	static final int[][] specialLayout = {};

	/**
	 * Resource-name prefixes indexed by the TYPE_ constants; a key's image name is a prefix plus a
	 * number or suffix.
	 */
	static String[] keyPrefixes = { MessageTable.decode(""),
			PBKDF.decode(""),
			MessageTable.decode(""),
			PBKDF.decode(""),
			MessageTable.decode(""),
			PBKDF.decode(""),
			MessageTable.decode("") };

	/**
	 * Per-kind character tables copied into keyChars by setup. Their lengths also cap how many
	 * character keys layoutKeys creates.
	 */
	private static int[] row4Chars = {};
	private static int[] charsRow5 = {};
	private static int[] charsRow6 = {};
	private static int[] charsRow7 = {};
	private static int[] charsRow8 = {};
	private static int[] charsRow9 = {};
	static String shiftKeyName = "";
	static String spaceKeyName = "";
	/**
	 * Lengths of the five tables, captured when the class is initialized.
	 */
	static int[] rowLengths = { charsRow5.length, charsRow6.length,
			charsRow7.length, charsRow8.length, charsRow9.length };

	/**
	 * All of these gaps are set by initScreenMetrics. After scaling, keyGap, keyGapV, keyGapLeft
	 * and keyGapLeft4 hold the same value.
	 */
	int horizontalPadding;
	int keyGapV;
	int keyGap;
	int keyGapLeft;
	int keyGapLeft4;

	DeviceProperty displayHelper;
	/**
	 * Scaled size of one character key, computed lazily by placeKey from the first key it places.
	 */
	int keyHeight = 0;
	int keyWidth = 0;
	/**
	 * Becomes false when layoutKeys aborts before building any key.
	 */
	private boolean valid = true;
	/**
	 * Characters that the symbol keypad shows as blank dummy keys, loaded at the start of
	 * layoutKeys.
	 */
	private String secretChars = "";

	boolean soundDisabled;

	/**
	 * Passing aRealKeyString copies its blank positions into the new keypad instead of drawing
	 * random ones, so two keypads can share the same dummy layout.
	 */
	public KeypadViewDialog(Context aContext, int aKeypadKind,
			int aTargetLength, StringBuffer aRealKeyString, int aDummyOffset,
			boolean shuffle, int width, boolean aSoundDisabled,
			int layoutMode, boolean useAltMap) {
		super(aContext);
		keypadWidth = width;
		this.useAltMap = useAltMap;
		setup(aKeypadKind, aTargetLength, aRealKeyString, aDummyOffset,
				shuffle, aSoundDisabled, layoutMode);
	}

	/**
	 * No source buffer is given, so setup inserts blanks at random; useAltMap keeps its default
	 * false.
	 */
	public KeypadViewDialog(Context aContext, int aKeypadKind,
			int aTargetLength, int aDummyOffset, boolean shuffle, int width,
			boolean aSoundDisabled, int layoutMode, int verticalGap,
			int topOffset, boolean showHints, boolean compactMode,
			int labelStyle) {
		super(aContext);
		keypadWidth = width;
		this.verticalGap = verticalGap;
		this.topOffset = topOffset;
		this.topOffset = topOffset;
		this.showHints = showHints;
		this.compactMode = compactMode;
		this.labelStyle = labelStyle;
		setup(aKeypadKind, aTargetLength, null, aDummyOffset, shuffle,
				aSoundDisabled, layoutMode);
	}

	/**
	 * Takes every layout option explicitly, then inserts blanks at random because no source buffer
	 * is passed.
	 */
	public KeypadViewDialog(Context aContext, int aKeypadKind,
			int aTargetLength, int aDummyOffset, boolean shuffle,
			int bottomPadding, int verticalGap, int topOffset,
			boolean compactLabels, int width, boolean aSoundDisabled,
			int layoutMode, boolean showHints, boolean compactMode,
			boolean useAltLabels, int labelStyle, boolean useAltMap) {
		super(aContext);
		this.bottomPadding = bottomPadding;
		this.compactLabels = compactLabels;
		this.verticalGap = verticalGap;
		this.topOffset = topOffset;
		this.showHints = showHints;
		this.compactMode = compactMode;
		this.labelStyle = labelStyle;
		this.useAltLabels = useAltLabels;
		keypadWidth = width;
		this.useAltMap = useAltMap;
		setup(aKeypadKind, aTargetLength, null, aDummyOffset, shuffle,
				aSoundDisabled, layoutMode);
	}

	/**
	 * Copies the blank positions from aRealKeys, as the first constructor does, and also sets the
	 * bottom padding and label options.
	 */
	public KeypadViewDialog(Context aContext, int aKeypadKind,
			int aTargetLength, StringBuffer aRealKeys, int aDummyOffset,
			boolean shuffle, int bottomPadding, int verticalGap,
			boolean compactLabels, int width, boolean aSoundDisabled,
			int layoutMode, boolean useAltMap) {
		super(aContext);
		this.bottomPadding = bottomPadding;
		this.compactLabels = compactLabels;
		this.verticalGap = verticalGap;
		keypadWidth = width;
		this.useAltMap = useAltMap;
		setup(aKeypadKind, aTargetLength, aRealKeys, aDummyOffset, shuffle,
				aSoundDisabled, layoutMode);
	}

	/* Snaps a width to the nearest column boundary. */
	private int snapToColumn(final int x) {
		// Before initScreenMetrics builds columnStops, widths pass through unchanged.
		if (columnStops == null) {
			return x;
		}
		// Stops are keyed from 1, one per column. The first stop at or beyond x is compared with
		// the stop before it, and ties go to the lower stop. For stops 40 and 84, x = 70 gives 84
		// (14 < 30), while x = 60 gives 40. Any x up to the first stop returns the first stop, and
		// x beyond the last stop is returned unchanged.
		for (int i = 1; i < columnStops.size(); i++) {
			final Integer nextColumn = columnStops.get(i);
			if (nextColumn != null && nextColumn.intValue() >= x) {
				if (i == 1) {
					return columnStops.get(i).intValue();
				}
				if ((columnStops.get(i).intValue() - x) < (x - columnStops.get(i - 1)
						.intValue())) {
					return columnStops.get(i).intValue();
				}
				return columnStops.get(i - 1).intValue();
			}
		}
		return x;
	}

	/**
	 * Scanning left to right, each space at index i in from is inserted at index i in to, shifting
	 * the rest right. "a b" applied to "xy" yields "x y". The target must be long enough at each
	 * insertion point.
	 */
	private void copySpaces(final StringBuffer from, final StringBuffer to) {
		int end = from.length();
		for (int i = 0; i < end; i++) {
			if (from.charAt(i) == ' ') {
				to.insert(i, ' ');
			}
		}
	}

	/* Inserts blank (dummy) keys at random positions. */
	private void insertRandomSpaces() {
		// QWERTY kinds always get five blanks, whatever targetLength is. ABCD kinds get one blank
		// in the first 11 positions plus targetLength more. Every other kind gets targetLength
		// blanks.
		int currentLength = keyChars.length();
		int end = currentLength + targetLength;
		SecureRandom r;
		try {
			r = SecureRandom.getInstance(MessageTable.decode(""));
			switch (keypadKind) {
			case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER:
			case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER: {
				// Each offset is added to a row base of 11 × row, so the blanks land in the
				// segments starting at 0, 11, 22, 22 and 33. For example, offset0 = 4 puts a blank
				// at index 4.
				int offset0 = r.nextInt(11);
				keyChars.insert(0 * 11 + offset0, ' ');
				int offset1 = r.nextInt(11);
				keyChars.insert(1 * 11 + offset1, ' ');
				int offset2 = r.nextInt(10);
				keyChars.insert(2 * 11 + offset2, ' ');
				int offset3 = r.nextInt(11);
				keyChars.insert(2 * 11 + offset3, ' ');
				int offset4 = r.nextInt(7 + 1);
				keyChars.insert(3 * 11 + offset4, ' ');
				break;
			}
			case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER:
			case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER: {
				int offset0 = r.nextInt(11);
				keyChars.insert(0 * 11 + offset0, ' ');
				// The range is fixed from the original length, so later blanks land between index
				// 11 and 11 + range − 1, even as the buffer grows.
				int range = currentLength - 11;
				while (currentLength < end) {
					int offset1 = r.nextInt(range);
					keyChars.insert(1 * 11 + offset1, ' ');
					int end1 = keyChars.length();
					if (currentLength < end1) {
						currentLength = end1;
					}
				}
				break;
			}
			default:
				while (currentLength < end) {
					// nextInt(currentLength) never picks the end of the buffer, so a blank is
					// never appended last. The buffer must be non-empty here. Updating
					// currentLength after each insert widens the range, and the loop stops once
					// targetLength blanks are in.
					int offset = r.nextInt(currentLength);
					keyChars.insert(offset, ' ');
					int end1 = keyChars.length();
					if (currentLength < end1) {
						currentLength = end1;
					}
				}
				break;
			}
		} catch (NoSuchAlgorithmException e) {
			// If the random algorithm is unavailable, no blanks are inserted and only a debug
			// entry is written.
			Logger.debug(PBKDF.decode(""), e
					.getStackTrace().toString());
		}
		// The symbol kind gets a fixed string appended after any blanks, so those characters also
		// become keys.
		if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) {
			keyChars.append(MessageTable.decode(""));
		}
	}

	public void setActionListener(IKeypadActionListener aActionListener) {
		actionListener = aActionListener;
	}

	/**
	 * Only AutoRepeatImageView keys are reported, and only when a listener is set. The highlight
	 * and press tracking are reset before onKey so the next touch starts clean.
	 */
	public void onClick(View view) {
		boolean isKey = view instanceof AutoRepeatImageView;
		if (actionListener != null && isKey) {
			final AutoRepeatImageView key = (AutoRepeatImageView) view;
			setKeyBackground(key, false);
			pressedKey = null;
			pressDepth = 0;
			currentKeyDepth = 0;
			actionListener.onKey(key);
		}
	}

	/**
	 * Builds the key views of the keypad.
	 */
	protected void layoutKeys() {
		String keyName = null;
		int totalCols = 11;
		int currentLetter = 0;
		int currentIndex = 0;

		// Unless KeypadView reports a support value of 2, the method shows a message, marks the
		// keypad invalid and builds no keys.
		if (KeypadView.getGalaxyTabSupport() != 2) {
			Toast.makeText(context, PBKDF.decode(""),
					Toast.LENGTH_LONG).show();
			valid = false;
			return;
		}

		boolean isFirstKey = true;
		secretChars = TransKeyDialog.dummyString;

		int[][] layout;
		// The alternate map lists function keys by position and key code; Utils.convertMapToArray
		// turns it into the same {suffix, code} row format as the static layouts.
		if (useAltMap) {
			LinkedHashMap layoutMap0 = new LinkedHashMap();
			layoutMap0.put(1, TransKeyPad.KEY_CODE_SHIFT);
			layoutMap0.put(0, TransKeyPad.KEY_CODE_DELETE);
			layoutMap0.put(2, TransKeyPad.KEY_CODE_SYMBOL_CHANGE);
			layoutMap0.put(3, TransKeyPad.KEY_CODE_LAYOUT_CHANGE);
			layoutMap0.put(4, TransKeyPad.KEY_CODE_SPACE);
			layoutMap0.put(9, TransKeyPad.KEY_CODE_CLOSE_2COLUM);
			layoutMap0.put(5, TransKeyPad.KEY_CODE_ENTER);
			layout = Utils.convertMapToArray(layoutMap0);
		} else {
			layout = defaultLayout;
		}

		/* Index into the bottom row layout, advanced by the special keys of row 3 */
		int layoutIndex = 0;
		// The number kind uses 4 columns and specialLayout. The getIdentifier results in these
		// branches are not stored.
		if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
			totalCols = 4;
			layout = specialLayout;
			resources.getIdentifier(shiftKeyName, MessageTable.decode(""),
					packageName);
		} else {
			if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) {
				if (useAltMap) {
					LinkedHashMap layoutMap0 = new LinkedHashMap();
					layoutMap0.put(1, TransKeyPad.KEY_CODE_SHIFT);
					layoutMap0.put(0, TransKeyPad.KEY_CODE_DELETE);
					layoutMap0.put(2, TransKeyPad.KEY_CODE_SYMBOL_CHANGE_ALPHA);
					layoutMap0.put(3, TransKeyPad.KEY_CODE_LAYOUT_CHANGE);
					layoutMap0.put(4, TransKeyPad.KEY_CODE_SPACE);
					layoutMap0.put(9, TransKeyPad.KEY_CODE_CLOSE_2COLUM);
					layoutMap0.put(5, TransKeyPad.KEY_CODE_ENTER);
					layout = Utils.convertMapToArray(layoutMap0);
				} else {
					layout = pinLayout;
				}
			}
			resources.getIdentifier(spaceKeyName, PBKDF.decode(""),
					packageName);
		}

		// Number of entries in this kind's character table; stops a row once more character keys
		// than that would be created.
		int firstKeyList = 0;
		switch (keypadKind) {
		case ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER:
			firstKeyList = row4Chars.length;
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER:
			firstKeyList = charsRow5.length;
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER:
			firstKeyList = charsRow6.length;
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER:
			firstKeyList = charsRow7.length;
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER:
			firstKeyList = charsRow8.length;
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL:
			firstKeyList = charsRow9.length;
			break;
		default:
			break;
		}

		// Background resource ids must be loaded before measureKey, which uses them through
		// setKeyDrawable and setKeyBackground.
		loadBackgrounds();
		for (int currentRow = 0; currentRow < 4; currentRow++) {
			// The number keypad has only three character rows.
			if ((keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) && (currentRow == 3))
				break;

			int rowid = resources.getIdentifier(rowIdNames[currentRow],
					MessageTable.decode(""), packageName);
			// Row containers come from the inflated root view, so setup must add rootView before
			// calling this method.
			LinearLayout row = (LinearLayout) findViewById(rowid);

			for (int currentColumn = 0; currentColumn < totalCols; currentColumn++) {
				LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// layoutParams0 is used for special keys and layoutParams1 for character and dummy
				// keys.
				applyMargins(layoutParams0, layoutParams1, currentColumn,
						currentRow);
				/* Row 3 starts with a special key and ends with the space bar */
				if (currentRow == 3) {
					// The shift-like special key in column 0 is added in front of the character
					// keyed into the same column. Its image suffix depends on whether the keypad
					// is an upper-case kind and on useAltLabels.
					if (currentColumn == 0) {
						if ((keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER) && (keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER)) {
							keyName = new StringBuilder()
									.insert(0, keyPrefixes[TYPE_SPECIAL])
									.append(PBKDF.decode("")).toString();
						} else if (useAltLabels) {
							keyName = new StringBuilder()
									.insert(0, keyPrefixes[TYPE_SPECIAL])
									.append(PBKDF.decode("")).toString();
						} else {
							keyName = new StringBuilder()
									.insert(0, keyPrefixes[TYPE_SPECIAL])
									.append(MessageTable.decode("")).toString();
						}
						AutoRepeatImageView currentKey = new AutoRepeatImageView(context,
								defaultLayout[0][1]);
						Rect bounds = measureKey(currentKey, keyName,
								new StringBuilder().insert(0, keyName)
								.append(MessageTable.decode("")).toString());
						currentKey.setOnClickListener(this);
						int xPosition = Math.round(bounds.right * scale);
						xPosition = snapToColumn(xPosition);
						layoutParams0.width = xPosition;
						layoutParams0.height = Math.round(bounds.bottom * scale);
						currentKey.setLayoutParams(layoutParams0);
						currentKey.setFocusable(false);
						if ((keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER) && (keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER)) {
							currentKey.setContentDescription(MessageTable.decode(""));
						} else {
							currentKey.setContentDescription(PBKDF.decode(""));
						}
						row.addView(currentKey);
						if (soundDisabled) {
							currentKey.setSoundEffectsEnabled(false);
						}
						// Each row 3 special key advances layoutIndex, so the bottom row skips one
						// layout entry per special key added here.
						layoutIndex++;
						// Unscaled drawable width times scale, for example 90 px × 1.1 rounds to
						// 99. placeKey compares it with keyWidth.
						lastKeyWidth = (bounds.right - bounds.left);
						lastKeyWidth = Math.round(lastKeyWidth * scale);
					}
					// The second special key ends row 3 at column 8, so row 3 holds at most eight
					// character slots, in columns 0 to 7.
					if (currentColumn == 8) {
						keyName = new StringBuilder()
								.insert(0, keyPrefixes[TYPE_SPECIAL])
								.append(defaultLayout[1][0]).toString();
						AutoRepeatImageView currentKey = new AutoRepeatImageView(context,
								defaultLayout[1][1]);
						Rect bounds = measureKey(currentKey, keyName,
								new StringBuilder().insert(0, keyName)
								.append(PBKDF.decode(""))
								.toString());
						currentKey.setOnClickListener(this);
						int xPosition = Math.round(bounds.right * scale);
						xPosition = snapToColumn(xPosition);
						layoutParams0.width = xPosition;
						layoutParams0.height = Math.round(bounds.bottom * scale);
						currentKey.setLayoutParams(layoutParams0);
						currentKey.setFocusable(false);
						if (showHints) {
							currentKey.setContentDescription(MessageTable.decode(""));
						} else {
							currentKey.setContentDescription(PBKDF.decode(""));
						}
						row.addView(currentKey);
						if (soundDisabled) {
							currentKey.setSoundEffectsEnabled(false);
						}
						layoutIndex++;
						break;
					}
				}
				// The row stops early once keyChars is used up.
				if (currentIndex >= keyChars.length())
					break;
				char rawChar = keyChars.charAt(currentIndex);
				currentIndex++;
				// A blank slot becomes a dummy key with only a touch listener. It is not added to
				// keyViews and does not advance currentLetter, so later keys keep their letter
				// indexes.
				if (rawChar == ' ') {
					AutoRepeatImageView currentKey = new AutoRepeatImageView(context, TransKeyPad.KEY_CODE_DUMMY);
					if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
						keyName = shiftKeyName;
					} else {
						keyName = spaceKeyName;
					}
					Rect bounds = measureKey(currentKey, keyName,
							keyName);
					currentKey.setOnTouchListener(this);
					int xPosition = Math.round(bounds.right * scale);
					xPosition = snapToColumn(xPosition);
					layoutParams1.width = xPosition;
					layoutParams1.height = Math.round(bounds.bottom * scale);
					currentKey.setLayoutParams(layoutParams1);
					if (showHints) {
						currentKey.setContentDescription("");
					} else {
						currentKey.setContentDescription("");
					}
					row.addView(currentKey);
					continue;
				}
				// When more letters have been placed than the table holds, the rest of this row is
				// skipped.
				if (firstKeyList <= currentLetter)
					break;
				// The stored character goes through TransKeyCipher.DEC_WORD. The returned value,
				// not the stored one, drives the image name, the description and the keyViews key.
				rawChar = (char) TransKeyCipher
						.DEC_WORD(rawChar);
				{
					// Letters are named by their offset from 'a' or 'A' ('c' gives 2). Digits and
					// other characters are named by their position currentLetter.
					if (Character.isLowerCase(rawChar)) {
						keyName = new StringBuilder()
								.insert(0, keyPrefixes[TYPE_LOWER])
								.append((int) rawChar - (int) 'a').toString();
					} else if (Character.isUpperCase(rawChar)) {
						keyName = new StringBuilder()
								.insert(0, keyPrefixes[TYPE_UPPER])
								.append((int) rawChar - (int) 'A').toString();
					} else if (Character.isDigit(rawChar)) {
						if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
							keyName = new StringBuilder()
									.insert(0, keyPrefixes[TYPE_DIGIT_ALT])
									.append(currentLetter).toString();
						} else {
							keyName = new StringBuilder()
									.insert(0, keyPrefixes[TYPE_DIGIT])
									.append(currentLetter).toString();
						}
					} else if (Character.isSpace(rawChar)) {
					} else {
						// Other characters are named by position: positions 10 to 20 use the digit
						// prefix, positions 21 and up use the symbol prefix with position − 11 (25
						// gives 14), and lower positions use the symbol prefix unchanged.
						if ((currentLetter >= 10)
								&& (currentLetter < (11 + 10)))
							keyName = new StringBuilder()
									.insert(0, keyPrefixes[TYPE_DIGIT])
									.append(currentLetter).toString();
						else if (currentLetter >= (11 + 10))
							keyName = new StringBuilder()
									.insert(0, keyPrefixes[TYPE_SYMBOL])
									.append(currentLetter - 11).toString();
						else
							keyName = new StringBuilder()
									.insert(0, keyPrefixes[TYPE_SYMBOL])
									.append(currentLetter).toString();
					}
					// The key code is the running position among character keys, not the character
					// itself.
					AutoRepeatImageView currentKey = new AutoRepeatImageView(context, currentLetter);
					if (showHints) {
						// Nothing in this method sets isFirstKey to false, so with showHints every
						// character key is described by mapLabel of its character.
						if (isFirstKey) {
							currentKey
									.setContentDescription(mapLabel(String
											.valueOf(rawChar)));
						} else {
							currentKey.setContentDescription(MessageTable.decode(""));
						}
					} else {
						currentKey.setContentDescription(MessageTable.decode(""));
					}

					// A secret character is drawn as a blank, gets no listeners and is not
					// clickable. Its position is counted in rowKeyCounts before its key code
					// becomes the dummy code.
					if (!isSecretChar(rawChar)) {
						currentKey.setClickable(true);
						currentKey.setOnTouchListener(this);
						currentKey.setOnClickListener(this);
					} else {
						/* Secret characters are shown as blank keys */
						keyName = spaceKeyName;
						if (currentKey.keyCode <= 8)
							rowKeyCounts[0]++;
						else if (currentKey.keyCode <= 18)
							rowKeyCounts[1]++;
						else if (currentKey.keyCode <= 27)
							rowKeyCounts[2]++;
						else if (currentKey.keyCode <= 31)
							rowKeyCounts[3]++;
						currentKey.keyCode = TransKeyPad.KEY_CODE_DUMMY;
					}

					Rect bounds = measureKey(currentKey, keyName,
							new StringBuilder().insert(0, keyName)
							.append(PBKDF.decode(""))
							.toString());
					// Character keys keep their exact scaled size; only special and dummy keys are
					// snapped to columnStops.
					layoutParams1.width = Math.round(bounds.right * scale);
					layoutParams1.height = Math.round(bounds.bottom * scale);
					currentKey.setLayoutParams(layoutParams1);
					currentKey.setFocusable(false);

					row.addView(currentKey);
					currentLetter++;
					// The decoded character is passed as the key code, so keyViews is keyed by
					// character value and findKeyAt returns views whose layout carries that
					// character.
					placeKey(currentKey, rawChar, keyName,
							currentRow, currentColumn);
					if (soundDisabled) {
						currentKey.setSoundEffectsEnabled(false);
					}
				}
			}
		}

		int rowid = resources.getIdentifier(rowIdNames[4],
				MessageTable.decode(""), packageName);
		LinearLayout row = (LinearLayout) findViewById(rowid);

		/* Bottom row of function keys */
		int separatorCount = 0;
		// An entry whose code is KEY_CODE_CLOSE_2COLUM is skipped, and the next entry is used in
		// its place.
		for (; layoutIndex < layout.length; layoutIndex++) {
			if (layout[layoutIndex][1] == TransKeyPad.KEY_CODE_CLOSE_2COLUM)
				layoutIndex++;
			LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams0.topMargin = keyGapV;
			layoutParams0.bottomMargin = keyGapV;
			// Only the first bottom key gets the outer left padding; the others are separated by
			// the column gap.
			if (separatorCount++ == 0) {
				layoutParams0.leftMargin = horizontalPadding;
				layoutParams0.rightMargin = 0;
			} else {
				if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
					layoutParams0.leftMargin = keyGapLeft4;
					layoutParams0.rightMargin = 0;
				} else {
					layoutParams0.leftMargin = keyGapLeft;
					layoutParams0.rightMargin = 0;
				}
			}
			String activeKey;
			if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
				activeKey = new StringBuilder().insert(0, keyPrefixes[TYPE_ALT])
						.append(layout[layoutIndex][0]).toString();
			} else {
				activeKey = new StringBuilder()
						.insert(0, keyPrefixes[TYPE_SPECIAL])
						.append(layout[layoutIndex][0]).toString();
			}
			AutoRepeatImageView currentKey = new AutoRepeatImageView(context,
					layout[layoutIndex][1]);
			String originalKey = activeKey;

			/* Some keys have an image variant per label style */
			if (activeKey.equals(PBKDF.decode(""))
					|| activeKey.equals(MessageTable.decode(""))
					|| activeKey.equals(PBKDF.decode(""))
					|| activeKey.equals(MessageTable.decode(""))
					|| activeKey.equals(PBKDF.decode(""))
					|| activeKey.equals(MessageTable.decode(""))
					|| activeKey.equals(PBKDF.decode(""))
					|| activeKey.equals(MessageTable.decode(""))
					|| activeKey.equals(PBKDF.decode(""))
					|| activeKey.equals(MessageTable.decode(""))) {
				// labelStyle values 1 to 14 each append their own image suffix; any other value
				// keeps the plain name.
				switch (labelStyle) {
				case 1:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(PBKDF.decode("")).toString();
					break;
				case 2:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(MessageTable.decode("")).toString();
					break;
				case 3:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(PBKDF.decode("")).toString();
					break;
				case 4:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(PBKDF.decode("")).toString();
					break;
				case 5:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(PBKDF.decode("")).toString();
					break;
				case 6:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(MessageTable.decode("")).toString();
					break;
				case 7:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(MessageTable.decode("")).toString();
					break;
				case 8:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(MessageTable.decode("")).toString();
					break;
				case 9:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(PBKDF.decode("")).toString();
					break;
				case 10:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(MessageTable.decode("")).toString();
					break;
				case 11:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(PBKDF.decode("")).toString();
					break;
				case 12:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(MessageTable.decode("")).toString();
					break;
				case 13:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(PBKDF.decode("")).toString();
					break;
				case 14:
					activeKey = new StringBuilder().insert(0, activeKey)
							.append(MessageTable.decode("")).toString();
					break;
				default:
					break;
				}
			}

			/* Fall back to the plain image if the variant does not exist */
			if (resources.getIdentifier(activeKey,
					PBKDF.decode(""),
					packageName) == 0) {
				// When the styled image name has no resource, the plain name is used.
				activeKey = originalKey;
			}

			Rect bounds = measureKey(currentKey, activeKey,
					new StringBuilder().insert(0, activeKey)
					.append(MessageTable.decode(""))
					.toString());
			currentKey.setOnClickListener(this);
			// Only the last layout entry gets the outer right padding, which closes the row
			// symmetrically.
			if (layoutIndex == layout.length - 1) {
				layoutParams0.rightMargin = horizontalPadding;
			}
			int xPosition = Math.round(bounds.right * scale);
			xPosition = snapToColumn(xPosition);
			layoutParams0.width = xPosition;
			layoutParams0.height = Math.round(bounds.bottom * scale);
			currentKey.setLayoutParams(layoutParams0);
			currentKey.setFocusable(false);
			// Function keys are described by key code, and a space key is only given a description
			// when showHints is on.
			if (currentKey.keyCode == TransKeyPad.KEY_CODE_LAYOUT_CHANGE) {
				currentKey.setContentDescription(PBKDF.decode(""));
			} else if (currentKey.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE) {
				currentKey.setContentDescription(MessageTable.decode(""));
			} else if (currentKey.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE_ALPHA) {
				currentKey.setContentDescription(PBKDF.decode(""));
			} else if (currentKey.keyCode == TransKeyPad.KEY_CODE_ENTER) {
				currentKey.setContentDescription(MessageTable.decode(""));
			} else if (currentKey.keyCode == TransKeyPad.KEY_CODE_CLOSE_2COLUM) {
				currentKey.setContentDescription(PBKDF.decode(""));
			} else if (currentKey.keyCode == TransKeyPad.KEY_CODE_DELETE) {
				currentKey.setContentDescription(MessageTable.decode(""));
			}
			if (showHints) {
				if (currentKey.keyCode == TransKeyPad.KEY_CODE_SPACE) {
					if (isFirstKey == true) {
						currentKey.setContentDescription(PBKDF.decode(""));
					} else {
						currentKey.setContentDescription(MessageTable.decode(""));
					}
				}
			} else {
				// Without hints, every key other than the six described above, the space key
				// included, gets the same fixed description.
				if ((currentKey.keyCode != TransKeyPad.KEY_CODE_LAYOUT_CHANGE)
						&& (currentKey.keyCode != TransKeyPad.KEY_CODE_SYMBOL_CHANGE)
						&& (currentKey.keyCode != TransKeyPad.KEY_CODE_SYMBOL_CHANGE_ALPHA)
						&& (currentKey.keyCode != TransKeyPad.KEY_CODE_ENTER)
						&& (currentKey.keyCode != TransKeyPad.KEY_CODE_CLOSE_2COLUM)
						&& (currentKey.keyCode != TransKeyPad.KEY_CODE_DELETE)) {
					currentKey.setContentDescription(PBKDF.decode(""));
				}
			}
			row.addView(currentKey);
			// Only the delete key is long-clickable.
			if (layout[layoutIndex][1] == TransKeyPad.KEY_CODE_DELETE) {
				currentKey.setLongClickable(true);
			}
			if (soundDisabled) {
				currentKey.setSoundEffectsEnabled(false);
			}
		}
	}

	/**
	 * Sets the key images and returns the unscaled size of the key image.
	 */
	private Rect measureKey(AutoRepeatImageView aKeyView, String aDrawableResourceID,
			String aFallbackResourceID) {
		Drawable keyDrawable = null;
		// For the blank-key image, the pressed and unpressed images are the same resource.
		if (aDrawableResourceID.equals(spaceKeyName)) {
			aFallbackResourceID = aDrawableResourceID;
		}
		try {
			// Resources.getDrawable throws for an unknown id. The catch below then returns an
			// empty rectangle, which snapToColumn turns into the first column stop.
			int msg_id = resources.getIdentifier(aDrawableResourceID,
					MessageTable.decode(""), packageName);
			keyDrawable = resources.getDrawable(msg_id);
			if (keyDrawable == null) {
				return null;
			}
			// Function keys (negative codes) and blank keys get a two-state background. The
			// unpressed state shows the main image and the pressed state shows the fallback image.
			if ((aKeyView.keyCode < 0)
					|| (aDrawableResourceID.equals(spaceKeyName))) {
				StateListDrawable d = new StateListDrawable();
				int msg_id_fall = resources.getIdentifier(
						aFallbackResourceID,
						PBKDF.decode(""),
						packageName);
				Drawable fallbackDrawable = resources.getDrawable(msg_id_fall);

				if (keyDrawable != null) {
					d.addState(new int[] { -android.R.attr.state_pressed },
							keyDrawable);
				}
				if ((!compactLabels) || (aKeyView.keyCode != TransKeyPad.KEY_CODE_SYMBOL_CHANGE)) {
					if (fallbackDrawable != null) {
						d.addState(new int[] { android.R.attr.state_pressed },
								fallbackDrawable);
					}
				}
				aKeyView.setBackgroundDrawable(d);
			} else {
				// Character keys keep their image as the foreground. The background comes from
				// setKeyDrawable in layoutMode 1, and otherwise from the unpressed background
				// chosen by setKeyBackground.
				if (layoutMode == 1) {
					setKeyDrawable(aKeyView);
				} else {
					setKeyBackground(aKeyView, false);
				}
				aKeyView.setImageDrawable(keyDrawable);
			}
		} catch (Exception ex) {
			Logger.error("", new StringBuilder()
					.insert(0, MessageTable.decode(""))
					.append(ex.toString()).toString());
			return new Rect(0, 0, 0, 0);
		}

		// The size is the drawable's intrinsic size, unscaled; callers multiply by scale.
		return new Rect(0, 0, keyDrawable.getIntrinsicWidth(),
				keyDrawable.getIntrinsicHeight());
	}

	/**
	 * Maps a key character to its spoken description by exact match against a fixed list of pairs.
	 * A label with no match is returned unchanged.
	 */
	private String mapLabel(final String label) {
		if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else if (label.equals(PBKDF.decode(""))) {
			return MessageTable.decode("");
		} else
			return label;
	}

	/**
	 * Returning false lets touches on keys continue to the view's normal click handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Bounds are inclusive on all four edges. The first key in HashMap order whose box contains
	 * the point is returned, and null is returned where there is no key, dummy slots included.
	 */
	public AutoRepeatImageView findKeyAt(int x, int y) {
		AutoRepeatImageView foundKey = null;
		Iterator<Map.Entry<Integer, Object>> keyMapIter = keyViews.entrySet()
				.iterator();
		while (keyMapIter.hasNext()) {
			Map.Entry me = (Map.Entry) keyMapIter.next();
			AutoRepeatImageView aKey = (AutoRepeatImageView) me.getValue();
			if (x < aKey.left) {
				continue;
			}
			if (x > aKey.right) {
				continue;
			}
			if (y < aKey.top) {
				continue;
			}
			if (y > aKey.bottom) {
				continue;
			}
			foundKey = aKey;
			return foundKey;
		}
		return null;
	}

	/**
	 * Returns a copy of the bitmap with rounded corners.
	 *
	 * @param sourceBitmap
	 * @param radius
	 * @return
	 */
	public static Bitmap roundCorners(Bitmap sourceBitmap, float radius) {
		// The source is drawn with SRC_IN over an opaque rounded rectangle, so it survives only
		// inside the rectangle and the corners become transparent. Only the paint colour's full
		// alpha affects the result. The output is a new ARGB_8888 bitmap of the same size.
		Bitmap inputBitmap = sourceBitmap;
		int inputWidth = inputBitmap.getWidth();
		int inputHeight = inputBitmap.getHeight();
		Bitmap outputBitmap = Bitmap.createBitmap(inputWidth, inputHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outputBitmap);
		final int color = 0xff424242;
		float roundPX = radius;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, inputWidth, inputHeight);
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(inputBitmap, rect, rect, paint);
		return outputBitmap;
	}

	public static Drawable getRoundedDrawable(Resources res, int resId) {
		// The radius is 12 pixels, regardless of density. The decoded bitmap is recycled because
		// roundCorners drew it into a separate bitmap.
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		Bitmap rounded = roundCorners(bitmap, 12.0F);
		BitmapDrawable drawable = new BitmapDrawable(res, rounded);
		bitmap.recycle();
		return drawable;
	}

	/*
	 * Finds the space key view in the bottom row.
	 */
	protected AutoRepeatImageView findSpaceKey() {
		// Every child of the bottom row is cast to AutoRepeatImageView. Null is returned when no
		// child has the space key code.
		int msg_id = resources.getIdentifier(rowIdNames[4],
				PBKDF.decode(""), packageName);
		LinearLayout row = (LinearLayout) findViewById(msg_id);
		int childCount = row.getChildCount();
		for (int i = 0; i < childCount; i++) {
			AutoRepeatImageView keyView = (AutoRepeatImageView) row.getChildAt(i);
			if (keyView.keyCode == TransKeyPad.KEY_CODE_SPACE) {
				return keyView;
			}
		}
		return null;
	}

	private void applyMargins(LinearLayout.LayoutParams layoutParams0,
			LinearLayout.LayoutParams layoutParams1, int currentColumn,
			int currentRow) {
		// Every row gets the key gap plus verticalGap above it. Only row 0 character keys also get
		// topOffset.
		layoutParams1.topMargin = keyGapV + verticalGap;
		layoutParams1.bottomMargin = 0;
		layoutParams0.topMargin = keyGapV + verticalGap;
		layoutParams0.bottomMargin = 0;

		if (currentRow == 0) {
			layoutParams1.topMargin += topOffset;
		}

		// Column 0 gets the outer padding. Row 3 character keys use keyGap instead, because the
		// special key already sits before them.
		if (currentColumn == 0) {
			layoutParams0.leftMargin = horizontalPadding;
			layoutParams0.rightMargin = 0;
			if ((currentRow == 3) && (keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER)) {
				layoutParams1.leftMargin = keyGap;
				layoutParams1.rightMargin = 0;
			} else {
				layoutParams1.leftMargin = horizontalPadding;
				layoutParams1.rightMargin = 0;
			}
		} else {
			if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
				layoutParams1.leftMargin = keyGapLeft4;
				layoutParams1.rightMargin = 0;

				layoutParams0.leftMargin = keyGapLeft;
				layoutParams0.rightMargin = 0;
			} else {

				layoutParams1.leftMargin = keyGap;
				layoutParams1.rightMargin = 0;
				layoutParams0.leftMargin = keyGapLeft;
				layoutParams0.rightMargin = 0;
			}
		}

		if (currentRow == 3) {
			Logger.debug("",
					new StringBuilder().insert(0, MessageTable.decode(""))
							.append(screenWidth)
							.append(PBKDF.decode(""))
							.append(dpi)
							.append(MessageTable.decode(""))
							.append(bottomPadding).toString());
			// The bottom margin applies only once screen metrics are known and bottomPadding is at
			// least 1. A value of 80 is stored back as 50, so the clamp persists for later calls.
			if ((dpi != 0) && (screenWidth != 0)) {
				if (bottomPadding >= 1) {

					if (bottomPadding >= 50) {
						bottomPadding = 50;
						Logger.debug(
								"",
								new StringBuilder()
										.insert(0, PBKDF.decode(""))
										.append(bottomPadding).toString());
						layoutParams1.bottomMargin = bottomPadding;

						layoutParams0.bottomMargin = bottomPadding;
						return;
					}
					Logger.debug("",
							new StringBuilder()
									.insert(0, MessageTable.decode(""))
									.append(bottomPadding).toString());
					layoutParams1.bottomMargin = bottomPadding;

					layoutParams0.bottomMargin = bottomPadding;
				}
			}
		}
	}

	/* Background drawables for images for keys. */
	private int keyBgDefault;
	private int keyBgAlt;
	private int keyBgNormal;
	private int keyBgSpecial;

	private int keyBgPressed;

	private void loadBackgrounds() {
		keyBgDefault = resources.getIdentifier(PBKDF.decode(""),
				MessageTable.decode(""), packageName);

		keyBgAlt = resources.getIdentifier(PBKDF.decode(""),
				MessageTable.decode(""), packageName);

		keyBgNormal = resources.getIdentifier(PBKDF.decode(""),
				MessageTable.decode(""), packageName);

		keyBgSpecial = resources.getIdentifier(PBKDF.decode(""),
				MessageTable.decode(""), packageName);

		keyBgPressed = resources.getIdentifier(PBKDF.decode(""),
				MessageTable.decode(""), packageName);
	}

	/* Sets a pressed/unpressed background state list on a character key. */
	private void setKeyDrawable(AutoRepeatImageView aKeyView) {
		// Only keys with non-negative codes change; function keys keep the backgrounds measureKey
		// gave them.
		if (aKeyView == null) {
			return;
		}
		if (aKeyView.keyCode >= 0) {
			Drawable unselectedBg = null;
			Drawable selectedBg = null;
			if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
				unselectedBg = resources.getDrawable(keyBgSpecial);
				selectedBg = resources.getDrawable(keyBgPressed);
				StateListDrawable statelistDrawable = new StateListDrawable();
				statelistDrawable.addState(
						new int[] { -android.R.attr.state_pressed }, unselectedBg);
				statelistDrawable.addState(
						new int[] { android.R.attr.state_pressed }, selectedBg);
				aKeyView.setBackgroundDrawable(statelistDrawable);
				return;
			}
			// Codes below 10 outside the symbol keypad use the default background, and all other
			// keys use the alternate one. Both share the same pressed image.
			if ((keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) && (aKeyView.keyCode < 10)) {
				unselectedBg = resources.getDrawable(keyBgDefault);
			} else {
				unselectedBg = resources.getDrawable(keyBgAlt);
			}
			selectedBg = resources.getDrawable(keyBgNormal);
			StateListDrawable statelistDrawable = new StateListDrawable();
			statelistDrawable.addState(
					new int[] { -android.R.attr.state_pressed }, unselectedBg);
			statelistDrawable.addState(
					new int[] { android.R.attr.state_pressed }, selectedBg);
			aKeyView.setBackgroundDrawable(statelistDrawable);
		}
	}

	/* Sets the normal or pressed background of a character key. */
	private void setKeyBackground(AutoRepeatImageView aKeyView, boolean pressedFlag) {
		if (aKeyView == null) {
			return;
		}
		// Uses the same background choice as setKeyDrawable, but sets one state directly;
		// onInterceptTouchEvent switches between the two states.
		if (aKeyView.keyCode >= 0) {
			int backgroundID = 0;
			if (pressedFlag) {
				if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
					backgroundID = keyBgPressed;
				} else {
					backgroundID = keyBgNormal;
				}
			} else {
				if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
					backgroundID = keyBgSpecial;
				} else if ((keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) && (aKeyView.keyCode < 10)) {
					backgroundID = keyBgDefault;
				} else {
					backgroundID = keyBgAlt;
				}
			}
			aKeyView.setBackgroundResource(backgroundID);
		}
	}

	public void placeKey(AutoRepeatImageView aKeyView, int keyCode, String keyName,
			int currentRow, int currentColumn) {
		// The size is taken once, from the first key placed, and reused for every later key. A
		// missing drawable gives a zero size, which is measured again on the next call.
		if (keyWidth == 0 || keyHeight == 0) {
			Rect rect = getDrawableBounds(keyName);
			keyWidth = rect.right - rect.left;
			keyHeight = rect.bottom - rect.top;
			keyWidth = Math.round(keyWidth * scale);
			keyHeight = Math.round(keyHeight * scale);
		}
		// Row 3 starts after its special key, so characters shift one column, or two when that key
		// is wider than 1.5 key widths. 99 px against a 60 px key (90 px limit) shifts two.
		if (currentRow == 3) {
			float specialWidth = lastKeyWidth;
			currentColumn++;
			if (specialWidth > keyWidth * 1.5F) {
				currentColumn++;
			}
		}
		int x;
		if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
			x = horizontalPadding + keyWidth * currentColumn
					+ keyGapLeft4 * currentColumn;
		} else {
			// For example, with 4 px padding, 40 px keys and a 5 px gap, column 2 starts at 4 + 80
			// + 10 = 94.
			x = horizontalPadding + keyWidth * currentColumn + keyGap
					* currentColumn;
		}
		// For example, with 60 px keys, a 5 px gap, verticalGap 2 and keypadYOffset 0, row 1 gives
		// 5 + 60 + 5 + 4 = 74, before topOffset is added.
		int y = keypadYOffset + keyGapV + keyHeight * currentRow + keyGapV
				* currentRow + verticalGap * (currentRow + 1);
		if (currentRow > 3) {
			y += bottomPadding;
		}
		aKeyView.setLayout(keyCode, x, y + topOffset, keyWidth, keyHeight,
				currentRow, currentColumn, keyName);
		keyViews.put(Integer.valueOf(keyCode), aKeyView);
	}

	private final int defaultCols = 4;

	/**
	 * pressDepth is the index of the highlighted key (0 when none), and currentKeyDepth is the
	 * index of the key under the finger.
	 */
	int pressDepth = 0;
	int currentKeyDepth = 0;
	int touchX = 0;

	int touchY = 0;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		Logger.info("",
				new StringBuilder().insert(0, PBKDF.decode(""))
						.append(event.getAction()).toString());
		// In layoutMode 1 the state-list backgrounds handle pressing, so no tracking is done here.
		if (layoutMode == 1)
			return super.onInterceptTouchEvent(event);
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		AutoRepeatImageView key = findKeyAt(touchX, touchY);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastDownKey = key;
			moved = false;
			break;
		case MotionEvent.ACTION_UP:
			// A release on the same key that went down, without moving, returns false, so the
			// key's own onClick reports it. A slide onto another key reports the key under the
			// finger here instead.
			if ((key == lastDownKey) && (!moved)) {
				return false;
			}
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			key = findKeyAt(touchX, touchY);
			if (key != null) {
				actionListener.onKey(key);
				setKeyBackground(key, false);
				pressedKey = null;
			} else {
				setKeyBackground(pressedKey, false);
				pressedKey = null;
			}
			pressDepth = 0;
			currentKeyDepth = 0;
			return super.onInterceptTouchEvent(event);
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			return super.onInterceptTouchEvent(event);
		}
		/* Down and move: highlight the key under the finger */
		if (lastDownKey != key) {
			moved = true;
		}
		// A dummy key under the finger clears the highlight but keeps pressedKey, and returns
		// false.
		if ((key != null) && (key.keyCode == TransKeyPad.KEY_CODE_DUMMY)) {
			setKeyBackground(pressedKey, false);
			return false;
		}
		if (key == null) {
			pressDepth = 0;
			currentKeyDepth = 0;
			setKeyBackground(pressedKey, false);
			pressedKey = null;
			return super.onInterceptTouchEvent(event);
		}
		currentKeyDepth = key.index;
		// The highlight is redrawn only when the finger reaches a key with a different index. The
		// old key is reset before the new one is pressed.
		if (pressDepth != currentKeyDepth) {
			pressDepth = currentKeyDepth;
			setKeyBackground(pressedKey, false);
			setKeyBackground(key, true);
			pressedKey = key;
			return super.onInterceptTouchEvent(event);
		}
		return super.onInterceptTouchEvent(event);
	}

	public float getTotalWidth() {
		return totalWidth;
	}

	public boolean isValid() {
		return valid;
	}

	public int getKeypadKind() {
		return keypadKind;
	}

	/**
	 * Returns the drawable's intrinsic size, unscaled. An unknown name makes getDrawable throw,
	 * which gives an empty rectangle.
	 */
	public Rect getDrawableBounds(String name) {
		int identifier = resources.getIdentifier(name, PBKDF.decode(""),
				getContext().getPackageName());
		try {
			Drawable drawable = resources.getDrawable(identifier);
			if (drawable == null) {
				return null;
			}
			Rect rect = new Rect();
			rect.left = 0;
			rect.right = drawable.getIntrinsicWidth();
			rect.top = 0;
			rect.bottom = drawable.getIntrinsicHeight();
			return rect;
		} catch (Exception e) {
			return new Rect(0, 0, 0, 0);
		}
	}

	private final int defaultRows = 4;
	private final int rowLength = 11;
	private final int edgePadding = 10;

	/**
	 * Maps column number (1 to cols) to the scaled right edge of that column, measured from the
	 * first key's left edge.
	 */
	Map<Integer, Integer> columnStops;

	private final int maxCols = 4;
	private final float referenceWidth = 480.0F;
	private final float referenceHeight = 800.0F;

	private AutoRepeatImageView pressedKey = null;

	/**
	 * Added to every y in placeKey.
	 */
	int keypadYOffset = 0;

	private Boolean isSecretChar(char pressedTKey) {
		if (secretChars == null)
			return false;
		// Only the symbol keypad hides characters; every other kind returns false.
		if (keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) {
			return false;
		}
		if (secretChars.contains(Character.toString(pressedTKey)))
			return true;
		return false;
	}

	/* Reads the screen metrics and computes the key scale and gaps. */
	protected int initScreenMetrics() {
		displayHelper = new DeviceProperty();
		displayHelper.logDeviceInfo(context);
		this.dpi = (int) displayHelper.getDensityDpi();
		this.screenWidth = displayHelper.getWidth();
		layoutScale = displayHelper.getLayoutScale();
		density = displayHelper.getScaledDensity();
		// With a 1080-pixel portrait width, keyScale = 1080 / 480 = 2.25.
		if (displayHelper.isPortrait()) {
			keyScale = screenWidth / referenceWidth;
		} else {
			keyScale = screenWidth / referenceHeight;
		}
		if (displayHelper.screenSize > 6) {
		}
		int cols = 11;
		if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
			cols = 4;
		}
		int gap = 4;
		keyGap = (int) (gap * density / 1.5F);
		horizontalPadding = gap;
		// A width of 0, or one wider than the screen, falls back to the screen width.
		keypadWidth = keypadWidth != 0 && keypadWidth <= screenWidth ? keypadWidth
				: screenWidth;
		keyGap = gap;
		int identifier;
		if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
			identifier = resources.getIdentifier(new StringBuilder()
					.insert(0, keyPrefixes[TYPE_DIGIT_ALT])
					.append(PBKDF.decode("")).toString(),
					MessageTable.decode(""), packageName);
		} else {
			identifier = resources.getIdentifier(new StringBuilder()
					.insert(0, keyPrefixes[TYPE_DIGIT])
					.append(PBKDF.decode("")).toString(),
					MessageTable.decode(""), packageName);
		}
		int intrinsicWidth = resources.getDrawable(identifier)
				.getIntrinsicWidth();
		float sideMargin = 10.0F * density;
		// This fits cols key images and cols − 1 gaps into the width minus side margins. For
		// example, width 1080 and density 3 give a numerator of 1080 − 60 − 8 = 1012. With an 80
		// px image and 11 columns the denominator is 880 + 40 = 920, so scale ≈ 1.1, keyGap = 4
		// and keySize = 88.
		scale = (keypadWidth - sideMargin * 2.0F - horizontalPadding * 2)
				/ (intrinsicWidth * cols + keyGap * (cols - 1));
		keyGap = Math.round(gap * scale);
		keyGapV = keyGap;
		keyGapLeft = keyGap;
		keyGapLeft4 = keyGap;
		int keySize = Math.round(intrinsicWidth * scale);
		columnStops = new HashMap<Integer, Integer>();
		// With keySize 88 and gap 4, the stops are 88, 180, 272, and so on.
		for (int i = 0; i < cols; i++) {
			float stop = keySize * (i + 1) + keyGap * i;
			columnStops.put(i + 1, Math.round(stop));
		}
		// With the numbers above, 88 × 11 + 4 × 10 + 8 gives 1016.
		totalWidth = keySize * cols + keyGap * (cols - 1) + horizontalPadding
				* 2;
		return screenWidth;
	}

	private void setup(int aKeypadKind, int aTargetLength, StringBuffer required,
			int aDummyOffset, boolean shuffle, boolean aSoundDisabled,
			int layoutMode) {
		keypadKind = aKeypadKind;
		targetLength = aTargetLength;
		// keyChars is rebuilt from this kind's character table on every call.
		keyChars = new StringBuffer(50);
		keypadType = aDummyOffset;
		this.shuffle = shuffle;
		soundDisabled = aSoundDisabled;
		this.layoutMode = layoutMode;

		switch (aKeypadKind) {
		case ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER:
			for (int i = 0; i < row4Chars.length; i++) {
				keyChars.append((char) row4Chars[i]);
			}
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER:
			for (int i = 0; i < charsRow5.length; i++) {
				keyChars.append((char) charsRow5[i]);
			}
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER:
			for (int i = 0; i < charsRow6.length; i++) {
				keyChars.append((char) charsRow6[i]);
			}
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER:
			for (int i = 0; i < charsRow7.length; i++) {
				keyChars.append((char) charsRow7[i]);
			}
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER:
			for (int i = 0; i < charsRow8.length; i++) {
				keyChars.append((char) charsRow8[i]);
			}
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL:
			for (int i = 0; i < charsRow9.length; i++) {
				keyChars.append((char) charsRow9[i]);
			}
			break;
		default:
			break;
		}

		context = getContext();
		resources = getResources();
		packageName = context.getPackageName();
		// Blank positions are either copied from the given buffer or drawn at random, and this
		// must happen before layoutKeys reads keyChars.
		if (required == null) {
			insertRandomSpaces();
		} else {
			copySpaces(required, keyChars);
		}

		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		int layoutID = resources.getIdentifier(MessageTable.decode(""),
				PBKDF.decode(""), packageName);
		inflater = (LayoutInflater) context
				.getSystemService(MessageTable.decode(""));

		// rootView is added as a child so that layoutKeys can find the row layouts with
		// findViewById.
		rootView = inflater.inflate(layoutID, null);

		addView(rootView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		// Scale, gaps and column stops must exist before layoutKeys sizes any key.
		initScreenMetrics();

		layoutKeys();

		setOnTouchListener(this);
	}

}
