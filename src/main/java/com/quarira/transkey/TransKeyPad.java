/*
 * Builds and runs an image-based on-screen keypad inside a RelativeLayout. The constructor copies
 * KeypadOptions into fields and calls initKeypad. initKeypad fills keyChars from the code table
 * for the keypad type, inserts spaces that become dummy keys at random or saved positions,
 * inflates the keypad view, computes scale and gaps, and then calls createKeyboardLayout, which
 * creates one AutoRepeatImageView per slot and registers character keys in keyMap through
 * KeyInfoAddList. onInterceptTouchEvent hit-tests touches against keyMap and reports them to the
 * IKeypadActionListener, and onClick handles taps that start and end on one view. reArrangeKey
 * later moves the dummy keys to fresh random slots, and dummy positions are saved through Utils
 * unless ViewHelper.loadFlag returns true.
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
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.option.ITransKeyOption;
import com.quarira.transkey.pattern.zhanghai.MessageTable;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.util.DebugLog;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The class is its own click and touch listener for every key it creates. It reads the
 * mTK_TYPE_KEYPAD_* constants that select the keypad type from ITransKeyOption.
 */
public class TransKeyPad extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, ITransKeyOption {
    /**
     * Function keys use these negative codes, while character keys carry a non-negative code
     * (their character index or a shuffled digit). setKeyImage relies on that split by testing
     * keyCode >= 0.
     */
    public static final int KEY_CODE_LAYOUT_CHANGE = -1;
    public static final int KEY_CODE_SYMBOL_CHANGE = -2;
    public static final int KEY_CODE_SYMBOL_CHANGE_ALPHA = -3;
    public static final int KEY_CODE_SPACE = -4;
    public static final int KEY_CODE_ENTER = -5;
    public static final int KEY_CODE_SHIFT = -6;
    public static final int KEY_CODE_SHIFT_ON = -7;
    public static final int KEY_CODE_DELETE = -8;
    /**
     * Placeholder keys get this code when created from a space in keyChars. Disabled symbols are
     * also switched to -9 in createKeyboardLayout, so both kinds are skipped by
     * onInterceptTouchEvent and collected by collectDummyPositions.
     */
    public static final int KEY_CODE_DUMMY = -9;
    public static final int KEY_CODE_CLOSE_2COLUM = -10;

    // Indices into the image name prefix table
    static int lowerPrefixIndex;
    static int upperPrefixIndex;
    static int numberPrefixIndex;
    static int symbolPrefixIndex;
    static int pinPrefixIndex;
    static int functionPrefixIndex;
    static int pinFunctionPrefixIndex;

    /**
     * Each prefix table has seven slots, read through the *PrefixIndex fields above. Any of the
     * three tables therefore fits createKeyboardLayout(String[]).
     */
    static String[] keyPrefixes;
    static String[] alternatePrefixes;
    static String[] secondaryPrefixes;
    /**
     * Names of five row layouts in the inflated view. Slots 0 to 3 hold character rows and slot 4
     * holds the function-key row used by createKeyboardLayout and findSpaceKey.
     */
    static final String[] rowLayoutNames;
    static String dummyImage;
    static String pinDummyImage;
    static String backgroundImage;

    // Encoded key characters per keypad type
    private static final int[] numberKeyCodes;
    private static int[] type5KeyCodes;
    private static int[] type6KeyCodes;
    private static int[] type7KeyCodes;
    private static int[] type8KeyCodes;
    private static final int[] symbolKeyCodes;
    /**
     * Lengths are stored in the order type 5, 6, 7, 8, symbol. They are taken when the static
     * block runs, so the code tables must be assigned before this line.
     */
    static int[] keyCodeLengths;

    // Function key tables: {image index, key code}
    protected static final int[][] qwertyFunctionKeys;
    protected static final int[][] symbolFunctionKeys;
    protected static final int[][] numberFunctionKeys;
    protected static final int[][] compactNumberFunctionKeys;
    protected static final int[][] alternateQwertyFunctionKeys;
    protected static final int[][] alternateSymbolFunctionKeys;
    protected static final int[][] alternateNumberFunctionKeys;

    /**
     * Read as 0, 1 or 2. With 0, isSupportedDevice rejects the four listed screen sizes and
     * resolutionType 3. With 1, it rejects only resolutionType 3. The default 2 rejects neither.
     */
    protected static int galaxyTabSupport = 2;

    /**
     * Set from options.keypadMargin minus 5 and clamped to [-5, 50] in the constructor. In
     * portrait it is added under row 3 in setKeyMargins and to the top of rows above 3 in
     * KeyInfoAddList.
     */
    private int bottomRowMargin;
    /**
     * Maps n to the pixel width of n adjacent keys plus the n-1 gaps between them.
     * calculateLayoutMetrics fills it, and snapKeyWidth reads it.
     */
    protected Map<Integer, Integer> keyWidthSteps;
    protected boolean accessibilityEnabled;
    boolean hideStateImages;
    protected int backgroundColor;
    private final int gapPinDefault;
    protected LinearLayout[] rowLayouts;
    int languageIndex;
    protected String[] keyImageNames;
    private final int gapQwertyPhone;
    private String disabledSymbols;
    /**
     * Counts character keys placed so far and indexes layoutChars and keyImageNames. Only the
     * constructor sets it to 0.
     */
    protected int charKeyCount;
    protected int pinKeyBackgroundId;
    protected float keyHeightScale;
    private double aspectRatio;
    protected float pinKeyHeightScale;
    private boolean touchHandled;
    float density;
    private final int pinColumnCount;
    /**
     * Next free slot in keys. initKeypad resets it, and createKeyboardLayout advances it for every
     * key, including function keys. Existing AutoRepeatImageView objects in a slot are reused
     * instead of recreated.
     */
    protected int keyIndex;
    protected float smallScreenKeyHeightScale;
    protected DeviceProperty deviceInfo;
    protected boolean closeKeyEnabled;
    private final int gapQwertyTablet;
    private float pinGapScale;
    /**
     * Ratio between the available width and the natural width of one full row of key images plus
     * gaps. All image sizes are multiplied by it.
     */
    protected float scaleRate;
    LayoutInflater inflater;
    int functionKeyGap;
    int touchMode;
    public boolean useCustomDummyComplete;
    private final int gapSmallPhone;
    private int topOffset;
    View keypadView;
    /**
     * Holds one encoded character per key slot. A ' ' marks a dummy slot, inserted by
     * insertRandomDummies, insertSavedDummies or insertSpaces.
     */
    protected StringBuffer keyChars;
    protected boolean shiftLocked;
    protected boolean shuffleNumbers;
    private boolean movedOutOfKey;
    /**
     * The key under the finger at ACTION_DOWN, or null. In fixedPressMode it is the key reported
     * on release, and onClick falls back to it for clicks on rowLayouts[0].
     */
    protected AutoRepeatImageView pressedKey;
    protected int charKeyBackgroundId;
    boolean showCloseKey;
    protected boolean fixedPressMode;
    /**
     * Decoded character of each character key in creation order, parallel to keyImageNames.
     * reArrangeKey reads both back to re-register keys after moving dummies. Both arrays hold 50
     * entries.
     */
    protected char[] layoutChars;
    protected int pinKeyPressedBackgroundId;
    protected ViewGroup contentView;
    protected float smallScreenPinKeyHeightScale;
    int screenHeight;
    private int portraitRowMargin;
    boolean shiftPressed;
    private final int gapPinHighDensity;
    protected boolean useTabletImages;
    protected int shiftKeyWidth;
    boolean showCloseKeyOnPin;
    protected boolean numberedDummyImages;
    protected View topBarView;
    protected int hoverIndex;
    private boolean useAltEnterKey;
    int subType;
    int rowOffsetY;
    Context context;
    int keyGap;
    /**
     * In reArrangeKey these are the current indices of dummy keys in keys, collected in ascending
     * order. newDummyPositions below holds the freshly drawn target slots.
     */
    protected ArrayList<Integer> dummyPositions;
    int pinKeyGap;
    protected RelativeLayout overlayLayout;
    int screenWidth;
    /**
     * Maps key code to key for every key registered by KeyInfoAddList. A second key with the same
     * code replaces the first. GetCurrentKeyInfo only hit-tests keys in this map.
     */
    protected Map<Integer, Object> keyMap;
    protected int dummyImageIndex;
    private final int gapPinPhone;
    protected boolean customFunctionKeys;
    String pkgName;
    int leftPadding;
    private final int gapPinTablet;
    boolean muteSound;
    protected boolean compactNumberPad;
    protected AutoRepeatImageView enterKey;
    protected int lastHoverIndex;
    /**
     * Snapshot of keys taken in reArrangeKey, so keys can be rewritten in a new order while
     * reading from the old one.
     */
    protected AutoRepeatImageView[] keysCopy;
    protected final String logTag = getClass().getSimpleName();
    int rowGap;
    boolean shuffleOption;
    private final int qwertyColumnCount;
    private float gapScale;
    private final int gapQwertyHighDensity;
    protected AutoRepeatImageView[] keys;
    protected int extraTopOffset;
    protected ArrayList<Integer> newDummyPositions;
    IKeypadActionListener listener;
    /**
     * Same literal as the tag key and value used in initKeypad to find or mark the shared overlay
     * layout under the activity content view.
     */
    private final int tagKey = 2103231224;
    /**
     * When true, initReArrange draws new random dummy positions instead of loading saved ones. It
     * is cleared after each use.
     */
    boolean reshuffle;
    boolean noSymbolPressedImage;
    public int keyPadType;
    protected int keyPressedBackgroundId;
    private final int gapQwertyWide;
    Resources resources;
    protected KeypadOptions options;
    /**
     * Number of disabled symbols per character row. Rows are picked by original key code ranges
     * 0-8, 9-18, 19-27 and 28-31. reArrangeKey adds these counts to the dummies it must place.
     */
    protected int[] disabledPerRow;
    protected boolean useExtendedKeys;
    protected boolean specialMode;
    int sidePadding;
    boolean alternateLayout;
    float dpi;
    protected boolean secondaryMode;
    protected int touchX;
    protected int touchY;
    protected int numberKeyBackgroundId;

    static {
        // Prefix and name tables are built from MessageTable.decode and PBKDF.decode results when
        // the class loads, before any instance is made.
        rowLayoutNames = new String[]{MessageTable.decode(""), PBKDF.decode(""),
                MessageTable.decode(""), PBKDF.decode(""),
                MessageTable.decode("")};
        pinDummyImage = "";
        dummyImage = "";
        lowerPrefixIndex = 0;
        upperPrefixIndex = 1;
        numberPrefixIndex = 2;
        symbolPrefixIndex = 3;
        pinPrefixIndex = 4;
        functionPrefixIndex = 5;
        pinFunctionPrefixIndex = 6;
        keyPrefixes = new String[]{PBKDF.decode(""),
                MessageTable.decode(""),
                PBKDF.decode(""),
                MessageTable.decode(""),
                PBKDF.decode(""),
                MessageTable.decode(""),
                PBKDF.decode("")};
        alternatePrefixes = new String[]{MessageTable.decode(""),
                PBKDF.decode(""),
                MessageTable.decode(""),
                PBKDF.decode(""),
                MessageTable.decode(""),
                PBKDF.decode(""),
                MessageTable.decode("")};
        secondaryPrefixes = new String[]{PBKDF.decode(""),
                MessageTable.decode(""),
                PBKDF.decode(""),
                MessageTable.decode(""),
                PBKDF.decode(""),
                MessageTable.decode(""),
                PBKDF.decode("")};
        backgroundImage = "";
        numberKeyCodes = new int[]{};
        type5KeyCodes = new int[]{};
        type6KeyCodes = new int[]{};
        type7KeyCodes = new int[]{};
        type8KeyCodes = new int[]{};
        symbolKeyCodes = new int[]{};
        // This line must stay after the five table assignments above, since it reads their
        // lengths.
        keyCodeLengths = new int[]{type5KeyCodes.length, type6KeyCodes.length, type7KeyCodes.length,
                type8KeyCodes.length, symbolKeyCodes.length};
        qwertyFunctionKeys = new int[][]{};
        symbolFunctionKeys = new int[][]{};
        numberFunctionKeys = new int[][]{};
        compactNumberFunctionKeys = new int[][]{};
        alternateQwertyFunctionKeys = new int[][]{};
        alternateSymbolFunctionKeys = new int[][]{};
        alternateNumberFunctionKeys = new int[0][];
    }

    /**
     * createKeyboardLayout calls this and aborts with a toast when it returns false. Example: with
     * galaxyTabSupport 0 a 600x1024 screen gives false, with 1 it gives true, and with 2 every
     * screen passes unless resolutionType is 3 and support is 0 or 1.
     */
    private boolean isSupportedDevice() {
        if (deviceInfo.resolutionType == 3 && (galaxyTabSupport == 0 || galaxyTabSupport == 1)) {
            return false;
        }
        if (screenWidth == 1024 && screenHeight == 600 || screenWidth == 600 && screenHeight == 1024
                || screenWidth == 800 && screenHeight == 600 || screenWidth == 600 && screenHeight == 800) {
            return galaxyTabSupport != 0;
        }
        return true;
    }

    /**
     * INVISIBLE keeps the enter key's space in the row, so other keys do not shift. Nothing
     * happens until applyContentDescription has recorded enterKey.
     */
    protected void setCompleteVisibility(boolean invisible) {
        if (enterKey != null) {
            if (invisible) {
                enterKey.setVisibility(View.INVISIBLE);
                return;
            }
            enterKey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a key image by name, may rescale its height, and installs it. Character keys get a
     * shared background plus the glyph as foreground; function and dummy keys get the image itself
     * as a state-dependent background. Returns the drawable's intrinsic size, which callers
     * multiply by scaleRate. Any exception, including a missing resource (id 0), is logged and
     * yields an empty rect, so the key is sized 0.
     */
    public Rect setKeyImage(AutoRepeatImageView key, String imageName, String pressedImageName) {
        // On a tablet in portrait both names get the same suffix before lookup, so the pressed
        // image follows the normal one.
        if (isTabletPortrait()) {
            pressedImageName = pressedImageName + PBKDF.decode("");
            imageName = imageName + MessageTable.decode("");
        }
        int identifier = resources.getIdentifier(imageName, PBKDF.decode(""), pkgName);
        Logger.debug(logTag, MessageTable.decode("") + identifier);
        try {
            Drawable drawable = resources.getDrawable(identifier);
            // A scale of 0 turns height scaling off. The number pad uses pinKeyHeightScale and
            // every other type uses keyHeightScale. Even 1.0 goes through scaleDrawableHeight and
            // produces a new bitmap.
            if (keyPadType != mTK_TYPE_KEYPAD_NUMBER && keyHeightScale != 0.0F) {
                drawable = scaleDrawableHeight(drawable, keyHeightScale);
            } else if (keyPadType == mTK_TYPE_KEYPAD_NUMBER && pinKeyHeightScale != 0.0F) {
                drawable = scaleDrawableHeight(drawable, pinKeyHeightScale);
            } else {
                Logger.debug(logTag, PBKDF.decode("") + keyPadType
                        + MessageTable.decode("") + keyHeightScale
                        + PBKDF.decode("") + pinKeyHeightScale);
            }
            // Non-negative codes are character keys. An image equal to dummyImage is treated like
            // a function key, so dummy slots get no character background.
            if (key.keyCode >= 0 && !imageName.equals(dummyImage)) {
                int backgroundId;
                // Background choice: the number pad always uses the pin background. Other
                // non-symbol pads use the number background for codes 0 to 9, and every remaining
                // key uses the character background.
                if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                    backgroundId = pinKeyBackgroundId;
                } else if (keyPadType != mTK_TYPE_KEYPAD_SYMBOL && key.keyCode < 10) {
                    backgroundId = numberKeyBackgroundId;
                } else {
                    backgroundId = charKeyBackgroundId;
                }
                Drawable backgroundDrawable = resources.getDrawable(backgroundId);
                StateListDrawable background = new StateListDrawable();
                // -16842919: not android.R.attr.state_pressed
                background.addState(new int[]{-16842919}, backgroundDrawable);
                // setBackground exists only from API 16 (JELLY_BEAN), so older releases take the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    key.setBackgroundDrawable(background);
                } else {
                    key.setBackground(background);
                }
                key.setImageDrawable(drawable);
            } else {
                StateListDrawable states = new StateListDrawable();
                if (drawable != null) {
                    states.addState(new int[]{-16842919}, drawable);
                }
                // A pressed image is added only when effects are on and getIdentifier finds the
                // resource (non-zero id). noSymbolPressedImage also keeps it off the symbol-change
                // key.
                if (!hideStateImages) {
                    int pressedId = resources.getIdentifier(pressedImageName, MessageTable.decode(""), pkgName);
                    Drawable pressedDrawable = null;
                    if (pressedId != 0) {
                        pressedDrawable = resources.getDrawable(pressedId);
                    }
                    if ((!noSymbolPressedImage || key.keyCode != KEY_CODE_SYMBOL_CHANGE) && pressedDrawable != null) {
                        // 16842919: android.R.attr.state_pressed
                        states.addState(new int[]{16842919}, pressedDrawable);
                    }
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    key.setBackgroundDrawable(states);
                } else {
                    key.setBackground(states);
                }
            }
            // Width and height come from the possibly rescaled drawable. A null drawable throws
            // here and is caught below, producing the empty rect.
            return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } catch (Exception e) {
            Logger.error(logTag, PBKDF.decode("") + e.toString());
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Scales only the height and keeps the width. Example: a 90x100 bitmap with scale 1.2 becomes
     * 90x120. The cast requires a BitmapDrawable; otherwise the ClassCastException reaches
     * setKeyImage's catch. Filtering is off, so pixels are picked by nearest neighbour.
     */
    private Drawable scaleDrawableHeight(Drawable source, float scale) {
        Bitmap bitmap = ((BitmapDrawable) source).getBitmap();
        int width = bitmap.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, Math.round(bitmap.getHeight() * scale), false);
        return new BitmapDrawable(resources, scaled);
    }

    public static int getGalaxyTabSupport() {
        return galaxyTabSupport;
    }

    /**
     * The order of steps matters. keyChars is filled first so initReArrange and insertSpaces can
     * insert dummy spaces into it. resources and pkgName must be set before calculateLayoutMetrics
     * and createKeyboardLayout. keypadView must be attached before the row layouts can be found by
     * id.
     */
    protected void initKeypad(int keypadType, StringBuffer layout, int subType, boolean shuffleOption, boolean muteSound,
            int touchMode) {
        Logger.debug(logTag, MessageTable.decode(""));
        keyPadType = keypadType;
        this.subType = subType;
        this.shuffleOption = shuffleOption;
        this.muteSound = muteSound;
        this.touchMode = touchMode;
        // Clearing the buffer lets a second call rebuild from the code table instead of appending
        // a second copy.
        keyChars.delete(0, keyChars.length());
        keyIndex = 0;
        switch (keypadType) {
            case mTK_TYPE_KEYPAD_NUMBER:
                for (int code : numberKeyCodes) {
                    keyChars.append((char) code);
                }
                break;
            case mTK_TYPE_KEYPAD_QWERTY_LOWER:
                for (int code : type5KeyCodes) {
                    keyChars.append((char) code);
                }
                break;
            case mTK_TYPE_KEYPAD_QWERTY_UPPER:
                for (int code : type6KeyCodes) {
                    keyChars.append((char) code);
                }
                break;
            case mTK_TYPE_KEYPAD_ABCD_LOWER:
                for (int code : type7KeyCodes) {
                    keyChars.append((char) code);
                }
                break;
            case mTK_TYPE_KEYPAD_ABCD_UPPER:
                for (int code : type8KeyCodes) {
                    keyChars.append((char) code);
                }
                break;
            case mTK_TYPE_KEYPAD_SYMBOL:
                for (int code : symbolKeyCodes) {
                    keyChars.append((char) code);
                }
                break;
            default:
                break;
        }
        // Removes the previous child views and inserts dummy spaces into keyChars, at random or
        // from the saved list.
        initReArrange(keypadType);
        // A caller-supplied layout string puts spaces at the same indices in keyChars, adding
        // extra dummy slots.
        if (layout != null && layout.length() > 0) {
            Logger.debug(logTag, PBKDF.decode("") + layout.toString());
            insertSpaces(layout, keyChars);
        }
        resources = getResources();
        pkgName = context.getPackageName();
        Logger.debug(logTag, MessageTable.decode(""));
        int identifier = resources.getIdentifier(PBKDF.decode(""), MessageTable.decode(""), pkgName);
        inflater = (LayoutInflater) context.getSystemService(PBKDF.decode(""));
        if (inflater != null) {
            keypadView = inflater.inflate(identifier, null);
        }
        // DeviceProperty is created once and kept across re-initialisation, then queried for size,
        // dpi and scaled density.
        if (deviceInfo == null) {
            deviceInfo = new DeviceProperty();
        }
        deviceInfo.logDeviceInfo(context);
        screenHeight = deviceInfo.getHeight();
        screenWidth = deviceInfo.getWidth();
        dpi = deviceInfo.getDensityDpi();
        density = deviceInfo.getScaledDensity();
        // Rounded to one decimal. Example: 1024/768 = 1.333 → 13.33 → 13 → 1.3, which passes the
        // <= 1.3 tablet checks, while 1920/1080 gives 1.8.
        aspectRatio = Math.round((double) screenHeight / screenWidth * 10.0) / 10.0;
        // -1 selects the image background. A color value of -1 (opaque white as ARGB) therefore
        // also selects the image.
        if (backgroundColor == -1) {
            int backgroundId = resources.getIdentifier(backgroundImage, MessageTable.decode(""), pkgName);
            keypadView.setBackgroundResource(backgroundId);
        } else {
            keypadView.setBackgroundColor(backgroundColor);
        }
        addView(keypadView);
        // Must run before createKeyboardLayout, because it sets scaleRate, keyGap, rowGap,
        // leftPadding and keyWidthSteps, which key sizing reads.
        calculateLayoutMetrics();
        // In landscape the key heights come from the horizontal-height options, and 0 there means
        // no scaling (1.0). In portrait the constructor's values stay.
        if (!deviceInfo.portrait) {
            if (smallScreenKeyHeightScale == 0.0F) {
                keyHeightScale = 1.0F;
            } else {
                keyHeightScale = smallScreenKeyHeightScale;
            }
            if (smallScreenPinKeyHeightScale == 0.0F) {
                pinKeyHeightScale = 1.0F;
            } else {
                pinKeyHeightScale = smallScreenPinKeyHeightScale;
            }
        }
        int topBarId = resources.getIdentifier(PBKDF.decode(""), MessageTable.decode(""), pkgName);
        if (topBarId != 0) {
            topBarView = findViewById(topBarId);
        }
        createKeyboardLayout();
        // Rows are padded after creation. KeyInfoAddList may have changed leftPadding in the
        // new-type layout, so that value is the one applied. Slots left null are skipped, such as
        // row 3 of the number pad.
        for (LinearLayout row : rowLayouts) {
            if (row != null) {
                row.setPadding(leftPadding, 0, 0, 0);
            }
        }
        setOnTouchListener(this);
        keypadView.setOnTouchListener(this);
        // 16908290: android.R.id.content
        contentView = (ViewGroup) ViewHelper.getActivity(context).getWindow().getDecorView().findViewById(16908290);
        // An overlay is reused if any child of the content view carries the tag; if several do,
        // the last one found wins. Otherwise a full-size RelativeLayout is created, tagged and
        // added, so later keypads find it.
        if (overlayLayout == null) {
            for (int i = 0; i < contentView.getChildCount(); i++) {
                Object tag = contentView.getChildAt(i).getTag(2103231224);
                if (tag != null && ((Integer) tag).intValue() == 2103231224) {
                    overlayLayout = (RelativeLayout) contentView.getChildAt(i);
                }
            }
            if (overlayLayout == null) {
                overlayLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                overlayLayout.setLayoutParams(params);
                overlayLayout.setTag(2103231224, 2103231224);
                contentView.addView(overlayLayout);
            }
        }
    }

    /**
     * Linear scan of keyMap values in HashMap order. Returns the first key whose code matches, or
     * null when no registered key has it.
     */
    protected AutoRepeatImageView findKeyByCode(int keyCode) {
        for (Map.Entry<Integer, Object> entry : keyMap.entrySet()) {
            AutoRepeatImageView key = (AutoRepeatImageView) entry.getValue();
            if (keyCode == key.keyCode) {
                return key;
            }
        }
        return null;
    }

    /**
     * Returns the intrinsic bounds of a drawable resource, null if the drawable is null, or an
     * empty rect when lookup throws. KeyInfoAddList relies on this when no size is given.
     */
    public Rect getImageSize(String imageName) {
        int identifier = resources.getIdentifier(imageName, PBKDF.decode(""), getContext().getPackageName());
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

    public float getScaleRate() {
        return scaleRate;
    }

    /**
     * Tracks a gesture across the keypad. DOWN records the key under the finger. MOVE updates
     * hover and the popup. UP reports a key through listener.onKey when the finger changed keys,
     * and otherwise returns false so the key's own click reaches onClick.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In fixedPressMode moves are ignored entirely, so the popup never follows the finger and
        // release reports the key pressed at DOWN.
        if (fixedPressMode && event.getAction() == MotionEvent.ACTION_MOVE) {
            return super.onInterceptTouchEvent(event);
        }
        // Raw screen coordinates are used because GetCurrentKeyInfo compares against
        // getLocationOnScreen.
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();
        DebugLog.logDebug(MessageTable.decode("") + touchX + PBKDF.decode("") + touchY);
        AutoRepeatImageView key = GetCurrentKeyInfo(touchX, touchY);
        // touchMode 1 turns the custom gesture handling off; the hit-test above is then unused.
        if (touchMode == 1) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchHandled = false;
                pressedKey = key;
                movedOutOfKey = false;
                break;
            case MotionEvent.ACTION_UP: {
                // Example: press 'a' and lift on 'a' returns false, and the click runs onClick.
                // Press 'a', slide to 's' and lift sets touchHandled and reports 's', or 'a' in
                // fixedPressMode. touchHandled stays set until the next DOWN, so onClick ignores
                // the trailing click.
                if (key == pressedKey && !movedOutOfKey) {
                    return false;
                }
                touchHandled = true;
                AutoRepeatImageView releasedKey;
                if (fixedPressMode) {
                    releasedKey = pressedKey;
                } else {
                    releasedKey = GetCurrentKeyInfo(touchX, touchY);
                }
                if (releasedKey != null) {
                    listener.onKey(releasedKey);
                }
                // Resetting both hover indices makes the next press redraw its popup even on the
                // same key.
                lastHoverIndex = 0;
                hoverIndex = 0;
                return super.onInterceptTouchEvent(event);
            }
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return super.onInterceptTouchEvent(event);
        }
        // Reached only for DOWN and MOVE. On DOWN pressedKey equals key, so the flag is set only
        // once the finger leaves the first key.
        if (pressedKey != key) {
            movedOutOfKey = true;
        }
        // Dummy keys give no popup and do not change the hover state.
        if (key != null && key.keyCode == KEY_CODE_DUMMY) {
            return false;
        }
        // Outside every registered key the hover is cleared and onDrawPopup(null) is sent.
        if (key == null) {
            lastHoverIndex = 0;
            hoverIndex = 0;
            listener.onDrawPopup(null);
            return super.onInterceptTouchEvent(event);
        }
        // The popup is redrawn only when the hovered key's index changes, so moving within one key
        // sends nothing. hideStateImages suppresses the popup but still updates the index.
        hoverIndex = key.index;
        if (lastHoverIndex != hoverIndex) {
            lastHoverIndex = hoverIndex;
            if (hideStateImages) {
                return super.onInterceptTouchEvent(event);
            }
            listener.onDrawPopup(key);
            return super.onInterceptTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Hit-tests screen coordinates against every key in keyMap, so function keys, which
     * createKeyboardLayout does not register, are never found. Edges are inclusive, so a point on
     * a shared edge goes to whichever key HashMap order yields first. Width is multiplied by this
     * view's scaleX; height is not.
     */
    public AutoRepeatImageView GetCurrentKeyInfo(int x, int y) {
        for (Map.Entry<Integer, Object> entry : keyMap.entrySet()) {
            AutoRepeatImageView key = (AutoRepeatImageView) entry.getValue();
            int[] location = new int[2];
            key.getLocationOnScreen(location);
            if (x < location[0]) {
                continue;
            }
            if (x > location[0] + key.getWidth() * getScaleX()) {
                continue;
            }
            if (y < location[1]) {
                continue;
            }
            if (y <= location[1] + key.getHeight()) {
                return key;
            }
        }
        return null;
    }

    public int getKeypadType() {
        return keyPadType;
    }

    /**
     * Computes a key's position in the keypad and registers it in keyMap through setLayout. A
     * width or height of 0 means both are measured from the image: the width is times scaleRate
     * unless newTypeKeyboard is 2, and the height is times scaleRate and the active height scale.
     * Example: a 60x50 image, scaleRate 1.5, keyHeightScale 1.2 gives 90x90.
     */
    public void KeyInfoAddList(AutoRepeatImageView key, int keyCode, String imageName, int row, int column,
            int width, int height) {
        int yOffset = 0;
        if (isTabletPortrait()) {
            imageName = imageName + MessageTable.decode("");
        }
        if (width == 0 || height == 0) {
            Rect imageSize = getImageSize(imageName);
            height = imageSize.bottom - imageSize.top;
            width = imageSize.right - imageSize.left;
            if (options.newTypeKeyboard != 2) {
                width = Math.round(width * scaleRate);
            }
            if (keyPadType != mTK_TYPE_KEYPAD_NUMBER) {
                if (keyHeightScale != 0.0F) {
                    height = Math.round(height * scaleRate * keyHeightScale);
                } else {
                    height = Math.round(height * scaleRate);
                }
            } else {
                if (pinKeyHeightScale != 0.0F) {
                    height = Math.round(height * scaleRate * pinKeyHeightScale);
                } else {
                    height = Math.round(height * scaleRate);
                }
            }
        }
        // Row 3 starts with the shift key, so character columns shift right by one, and by two
        // when shift is wider than 1.5 keys. Example: key width 60 and shiftKeyWidth 100 > 90
        // moves column 1 to 3.
        if (row == 3 && options.newTypeKeyboard != 2) {
            float shiftWidth = shiftKeyWidth;
            column++;
            if (shiftWidth > width * 1.5F) {
                column++;
            }
        }
        // New-type layout lays out three columns and recomputes the shared leftPadding field.
        // Example: screenWidth 800, width 200 and centre alignment give (800 - 600) / 2 = 100. It
        // also zeroes pinKeyGap and adds extraTopOffset.
        if (options.newTypeKeyboard == 2) {
            int fixedWidth = deviceInfo.isPortrait() ? options.portraitMaxWidth : options.landscapeMaxWidth;
            if (aspectRatio <= 1.3 && fixedWidth > 0 && fixedWidth < screenWidth) {
                int align = deviceInfo.isPortrait() ? options.portraitAlignment : options.landscapeMaxWidthAlignment;
                if (align == -1) {
                    leftPadding = 0;
                } else if (align == 1) {
                    leftPadding = screenWidth - Math.round(width) * 3;
                } else {
                    leftPadding = (screenWidth - Math.round(width) * 3) / 2;
                }
            } else {
                leftPadding = 0;
            }
            pinKeyGap = 0;
            yOffset += extraTopOffset;
        }
        int left;
        if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
            left = leftPadding + width * column + pinKeyGap * column;
        } else {
            left = leftPadding + width * column + keyGap * column;
        }
        // top = rowOffsetY + rowGap*(row+1) + height*row. Example: rowGap 4, height 50, row 2
        // gives 112 plus rowOffsetY. Portrait then adds portraitRowMargin per row, bottomRowMargin
        // for rows above 3, and topOffset below.
        int top = yOffset + (rowOffsetY + rowGap + height * row + rowGap * row);
        if (deviceInfo.isPortrait()) {
            top += portraitRowMargin * (row + 1);
            if (row > 3) {
                top += bottomRowMargin;
            }
        }
        key.setLayout(keyCode, left, top + topOffset, width, height, row, column, imageName);
        keyMap.put(Integer.valueOf(keyCode), key);
    }

    /**
     * Only symbol pads can disable keys. The constructor maps a null option to an empty string, so
     * an unset option disables nothing.
     */
    protected Boolean isDisabledSymbol(char c) {
        if (disabledSymbols == null) {
            return false;
        }
        if (keyPadType != mTK_TYPE_KEYPAD_SYMBOL) {
            return false;
        }
        return disabledSymbols.contains(Character.toString(c));
    }

    /**
     * Gives each function key its spoken label by code and records the enter key for
     * setCompleteVisibility. With accessibility on and alternateLayout, the three layout/symbol
     * keys are relabelled. With accessibility off, every code outside the excluded list gets one
     * generic label; space is not in that list, so its label from the chain above is replaced.
     */
    protected AutoRepeatImageView applyContentDescription(AutoRepeatImageView key) {
        if (key.keyCode == KEY_CODE_LAYOUT_CHANGE) {
            key.setContentDescription(PBKDF.decode(""));
        } else if (key.keyCode == KEY_CODE_SYMBOL_CHANGE) {
            key.setContentDescription(MessageTable.decode(""));
        } else if (key.keyCode == KEY_CODE_SYMBOL_CHANGE_ALPHA) {
            key.setContentDescription(PBKDF.decode(""));
        } else if (key.keyCode == KEY_CODE_ENTER) {
            if (useAltEnterKey) {
                key.setContentDescription(MessageTable.decode(""));
            } else {
                key.setContentDescription(PBKDF.decode(""));
            }
            enterKey = key;
        } else if (key.keyCode == KEY_CODE_CLOSE_2COLUM) {
            key.setContentDescription(MessageTable.decode(""));
        } else if (key.keyCode == KEY_CODE_DELETE) {
            key.setContentDescription(PBKDF.decode(""));
        } else if (key.keyCode == KEY_CODE_SPACE) {
            key.setContentDescription(MessageTable.decode(""));
        }
        if (accessibilityEnabled) {
            if (alternateLayout) {
                if (key.keyCode == KEY_CODE_LAYOUT_CHANGE) {
                    key.setContentDescription(PBKDF.decode(""));
                    return key;
                }
                // keys[keyIndex] is the same key passed in from createKeyboardLayout, so this
                // tests the argument's code.
                if (keys[keyIndex].keyCode == KEY_CODE_SYMBOL_CHANGE) {
                    key.setContentDescription(MessageTable.decode(""));
                    return key;
                }
                if (keys[keyIndex].keyCode == KEY_CODE_SYMBOL_CHANGE_ALPHA) {
                    key.setContentDescription(PBKDF.decode(""));
                    return key;
                }
            }
        } else if (key.keyCode != KEY_CODE_LAYOUT_CHANGE && key.keyCode != KEY_CODE_SYMBOL_CHANGE && key.keyCode != KEY_CODE_SYMBOL_CHANGE_ALPHA && key.keyCode != KEY_CODE_ENTER
                && key.keyCode != KEY_CODE_CLOSE_2COLUM && key.keyCode != KEY_CODE_DELETE) {
            key.setContentDescription(MessageTable.decode(""));
        }
        return key;
    }

    public void createKeyboardLayout() {
        createKeyboardLayout(keyPrefixes);
    }

    /**
     * True only on a portrait screen with aspect ratio at most 1.3 and forceLandscapeImage set. It
     * controls the image-name suffixes and the reference width.
     */
    protected boolean isTabletPortrait() {
        return aspectRatio <= 1.3 && useTabletImages && deviceInfo.isPortrait();
    }

    @Override
    public void onClick(View view) {
        // Set when onInterceptTouchEvent has already reported this gesture, so the click that
        // follows is dropped instead of reported twice.
        if (touchHandled) {
            return;
        }
        // A click on rowLayouts[0] itself maps to the key recorded at ACTION_DOWN; if none was
        // recorded, nothing is sent.
        if (listener != null && (view instanceof AutoRepeatImageView || view == rowLayouts[0])) {
            AutoRepeatImageView key;
            if (view instanceof AutoRepeatImageView) {
                key = (AutoRepeatImageView) view;
            } else {
                if (pressedKey == null) {
                    return;
                }
                key = pressedKey;
            }
            listener.onKey(key);
            lastHoverIndex = 0;
            hoverIndex = 0;
        }
    }

    /**
     * onInterceptTouchEvent calls the listener without a null check, so it must be set before the
     * first touch reaches the keypad.
     */
    public void setKeypadActionListener(IKeypadActionListener listener) {
        this.listener = listener;
    }

    /**
     * Searches the function-key row for the space key. Returns null when that row or a space key
     * is absent.
     */
    protected AutoRepeatImageView findSpaceKey() {
        int identifier = resources.getIdentifier(rowLayoutNames[4], PBKDF.decode(""), pkgName);
        Logger.debug(logTag, MessageTable.decode("") + identifier);
        LinearLayout layout = (LinearLayout) findViewById(identifier);
        if (layout == null) {
            return null;
        }
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AutoRepeatImageView child = (AutoRepeatImageView) layout.getChildAt(i);
            if (child.keyCode == KEY_CODE_SPACE) {
                return child;
            }
        }
        return null;
    }

    /**
     * Clears all five rows and this view's children, then chooses dummy placement. Reshuffle or
     * loadFlag gives fresh random slots; otherwise the list saved for the keypad type is loaded,
     * and an empty list falls back to random. Types 2 and 3 share the symbol list. reshuffle is
     * cleared at the end.
     */
    public void initReArrange(int keypadType) {
        Logger.debug(logTag, PBKDF.decode(""));
        for (int i = 0; i < 5; i++) {
            if (rowLayouts[i] != null) {
                rowLayouts[i].removeAllViews();
            }
        }
        removeAllViews();
        if (!reshuffle) {
            if (ViewHelper.loadFlag(context)) {
                insertRandomDummies();
            } else {
                ArrayList<Integer> saved;
                if (keypadType != mTK_TYPE_KEYPAD_QWERTY_UPPER && keypadType != mTK_TYPE_KEYPAD_QWERTY_LOWER && keypadType != mTK_TYPE_KEYPAD_ABCD_UPPER && keypadType != mTK_TYPE_KEYPAD_ABCD_LOWER) {
                    if (keypadType != 2 && keypadType != 3 && keypadType != mTK_TYPE_KEYPAD_SYMBOL) {
                        saved = Utils.loadDummyNumberIndexList(context);
                    } else {
                        // The saved symbol list is looked up with the length of disabledSymbols,
                        // so a different disabled set reads a different entry.
                        saved = Utils.loadDummySymbolIndexList(context, disabledSymbols.length());
                    }
                } else {
                    saved = Utils.loadDummyTextIndexList(context);
                }
                if (saved.size() == 0) {
                    insertRandomDummies();
                } else {
                    insertSavedDummies(saved);
                }
            }
        } else {
            insertRandomDummies();
        }
        reshuffle = false;
    }

    /**
     * Adds an alternate-enter suffix when useAltEnterKey applies. Then, for one fixed set of
     * fourteen names, it appends a language suffix for languageIndex 1 to 14. Index 0 or any other
     * value leaves the name unchanged. createKeyboardLayout falls back to the unsuffixed name when
     * no such resource exists.
     */
    protected String appendLanguageSuffix(String imageName) {
        if (useAltEnterKey && imageName.contains(MessageTable.decode("")) && imageName.endsWith(PBKDF.decode(""))) {
            imageName = imageName + MessageTable.decode("");
        }
        if (imageName.equals(PBKDF.decode(""))
                || imageName.equals(MessageTable.decode(""))
                || imageName.equals(PBKDF.decode(""))
                || imageName.equals(MessageTable.decode(""))
                || imageName.equals(PBKDF.decode(""))
                || imageName.equals(MessageTable.decode(""))
                || imageName.equals(PBKDF.decode(""))
                || imageName.equals(MessageTable.decode(""))
                || imageName.equals(PBKDF.decode(""))
                || imageName.equals(MessageTable.decode(""))
                || imageName.equals(PBKDF.decode(""))
                || imageName.equals(MessageTable.decode(""))
                || imageName.equals(PBKDF.decode(""))
                || imageName.equals(MessageTable.decode(""))) {
            switch (languageIndex) {
                case 1:
                    return imageName + PBKDF.decode("");
                case 2:
                    return imageName + MessageTable.decode("");
                case 3:
                    return imageName + PBKDF.decode("");
                case 4:
                    return imageName + PBKDF.decode("");
                case 5:
                    return imageName + PBKDF.decode("");
                case 6:
                    return imageName + MessageTable.decode("");
                case 7:
                    return imageName + MessageTable.decode("");
                case 8:
                    return imageName + MessageTable.decode("");
                case 9:
                    return imageName + PBKDF.decode("");
                case 10:
                    return imageName + MessageTable.decode("");
                case 11:
                    return imageName + PBKDF.decode("");
                case 12:
                    return imageName + MessageTable.decode("");
                case 13:
                    return imageName + PBKDF.decode("");
                case 14:
                    return imageName + MessageTable.decode("");
                default:
                    break;
            }
        }
        return imageName;
    }

    /**
     * Snaps a width to the closest multiple-key width. It scans upward for the first step at or
     * above the width, then picks the nearer of that step and the one below, with ties going to
     * the lower. Example: steps 60, 124, 188 and width 130 give 124; width 50 gives 60. Steps 1 to
     * size()-1 are examined; larger widths come back unchanged.
     */
    protected int snapKeyWidth(int width) {
        if (keyWidthSteps == null) {
            return width;
        }
        for (int i = 1; i < keyWidthSteps.size(); i++) {
            if (keyWidthSteps.get(i) != null && keyWidthSteps.get(i).intValue() >= width) {
                if (i == 1) {
                    return keyWidthSteps.get(i).intValue();
                }
                if (keyWidthSteps.get(i).intValue() - width < width - keyWidthSteps.get(i - 1).intValue()) {
                    return keyWidthSteps.get(i).intValue();
                }
                return keyWidthSteps.get(i - 1).intValue();
            }
        }
        return width;
    }

    /**
     * Builds the spoken label of a character key. Exact matches in the first table return a fixed
     * label. Otherwise upper-case letters get a prefix chosen by languageIndex, and the second
     * table appends a suffix to prefix + key. A key matched by neither is returned as is, without
     * the prefix. The key must be non-empty, because charAt(0) is read first.
     */
    protected String getKeyDescription(String key) {
        String prefix = "";
        if (!Character.isDigit(key.charAt(0)) && Character.isUpperCase(key.charAt(0))) {
            if (languageIndex == 0) {
                prefix = PBKDF.decode("");
            } else {
                prefix = MessageTable.decode("");
            }
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return MessageTable.decode("");
        }
        String base = prefix + key + PBKDF.decode("");
        if (key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode("")) || key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode("")) || key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode("")) || key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode("")) || key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode("")) || key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode("")) || key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode("")) || key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode("")) || key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode("")) || key.equals(MessageTable.decode(""))) {
            return base + PBKDF.decode("");
        }
        if (key.equals(MessageTable.decode("")) || key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        if (key.equals(PBKDF.decode(""))) {
            return base + MessageTable.decode("");
        }
        return key;
    }

    /**
     * Copies the space positions of source into target. Insertions run left to right, so each
     * later index already counts earlier spaces. Example: source "ab c" and target "xyz" give "xy
     * z". An index past target's current length throws.
     */
    private void insertSpaces(StringBuffer source, StringBuffer target) {
        int length = source.length();
        for (int i = 0; i < length; i++) {
            if (source.charAt(i) == ' ') {
                target.insert(i, ' ');
            }
        }
    }

    /**
     * Every touch-listened view (this layout, keypadView, dummy and character keys) defers to this
     * layout's onTouchEvent, and its result decides whether the event is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Number of encoded characters for the type. Unknown types return 0, so createKeyboardLayout
     * creates no character keys for them.
     */
    protected int getKeyCodeCount(int keypadType) {
        switch (keypadType) {
            case mTK_TYPE_KEYPAD_NUMBER:
                return numberKeyCodes.length;
            case mTK_TYPE_KEYPAD_QWERTY_LOWER:
                return type5KeyCodes.length;
            case mTK_TYPE_KEYPAD_QWERTY_UPPER:
                return type6KeyCodes.length;
            case mTK_TYPE_KEYPAD_ABCD_LOWER:
                return type7KeyCodes.length;
            case mTK_TYPE_KEYPAD_ABCD_UPPER:
                return type8KeyCodes.length;
            case mTK_TYPE_KEYPAD_SYMBOL:
                return symbolKeyCodes.length;
            default:
                return 0;
        }
    }

    /**
     * Slot positions run 11 per row. Example: position 25 goes to row 2 at child index 3. The row
     * is stored in key.style for reArrangeKey. If that index is past the row's current children,
     * addView throws and the key is appended instead.
     */
    private void addKeyToRow(int position, AutoRepeatImageView key, boolean atPosition) {
        int row = position / 11;
        key.style = row;
        if (!atPosition) {
            rowLayouts[row].addView(key);
            return;
        }
        try {
            rowLayouts[row].addView(key, position % 11);
        } catch (Exception e) {
            rowLayouts[row].addView(key);
        }
    }

    /**
     * Scans the 43 main slots in order, so the positions come out in ascending order;
     * reArrangeKey's walks depend on this.
     */
    private void collectDummyPositions(ArrayList<Integer> positions) {
        for (int i = 0; i < 43; i++) {
            if (keys[i].keyCode == KEY_CODE_DUMMY) {
                positions.add(Integer.valueOf(i));
            }
        }
    }

    /**
     * Moves the dummy keys to new random slots. QWERTY and ABCD pads draw 5 (1, 1, 2, 1 across
     * rows 0-3); symbol pads draw 9 plus the disabled counts; other types draw none. The steps
     * are: rebuild rows 0-3 with the non-dummy keys, insert each dummy at its new slot, permute
     * keys to the same order, and re-register every character key.
     */
    public void reArrangeKey() {
        Logger.debug(logTag, PBKDF.decode(""));
        if (Global.debug) {
            Global.memoryStatusPrint(context);
        }
        int dummyCount = disabledPerRow[0] + disabledPerRow[1] + disabledPerRow[2] + disabledPerRow[3];
        newDummyPositions.clear();
        dummyPositions.clear();
        int dummyIndex = 0;
        for (int i = 0; i < 4; i++) {
            rowLayouts[i].removeAllViews();
        }
        collectDummyPositions(dummyPositions);
        if (keyPadType != mTK_TYPE_KEYPAD_QWERTY_LOWER && keyPadType != mTK_TYPE_KEYPAD_QWERTY_UPPER && keyPadType != mTK_TYPE_KEYPAD_ABCD_LOWER && keyPadType != mTK_TYPE_KEYPAD_ABCD_UPPER) {
            if (keyPadType == mTK_TYPE_KEYPAD_SYMBOL) {
                dummyCount += 9;
                addRandomDummyPositions(newDummyPositions, 0, 2 + disabledPerRow[0]);
                addRandomDummyPositions(newDummyPositions, 1, 1 + disabledPerRow[1]);
                addRandomDummyPositions(newDummyPositions, 2, 2 + disabledPerRow[2]);
                addRandomDummyPositions(newDummyPositions, 3, 4 + disabledPerRow[3]);
            }
        } else {
            dummyCount += 5;
            addRandomDummyPositions(newDummyPositions, 0, 1);
            addRandomDummyPositions(newDummyPositions, 1, 1);
            addRandomDummyPositions(newDummyPositions, 2, 2);
            addRandomDummyPositions(newDummyPositions, 3, 1);
        }
        Collections.sort(newDummyPositions);
        // Non-dummy keys are re-added in their original order. dummyIndex follows the ascending
        // dummyPositions list so each dummy slot is skipped exactly once.
        for (int i = 0; i < 43; i++) {
            if (dummyIndex < dummyCount && i == dummyPositions.get(dummyIndex).intValue()) {
                dummyIndex++;
            } else {
                addKeyToRow(i, keys[i], false);
            }
        }
        // The i-th old dummy goes to the i-th smallest new slot. Ascending order means each insert
        // index is correct given the keys already inserted.
        for (int i = 0; i < dummyPositions.size(); i++) {
            int target = newDummyPositions.get(i).intValue();
            int source = dummyPositions.get(i).intValue();
            addKeyToRow(target, keys[source], true);
        }
        System.arraycopy(keys, 0, keysCopy, 0, keys.length);
        int sourceIndex = 0;
        int targetIndex = 0;
        int dummyCursor = 0;
        // For each target slot, takes the next old dummy if the slot is a new dummy position, else
        // the next non-dummy source key. Source indices found in dummyPositions are skipped.
        // Example: old dummies {3, 4} and new {0}: target 0 takes old key 3, and target 1 takes
        // key 0. When the source reaches 3, both 3 and 4 are skipped in one pass because the list
        // is ascending.
        for (int n = 0; n < 43; n++) {
            for (int k = 0; k < dummyPositions.size(); k++) {
                if (sourceIndex == dummyPositions.get(k).intValue()) {
                    sourceIndex++;
                }
            }
            if (newDummyPositions.contains(targetIndex)) {
                keys[targetIndex] = keysCopy[dummyPositions.get(dummyCursor).intValue()];
                targetIndex++;
                dummyCursor++;
            } else {
                keys[targetIndex] = keysCopy[sourceIndex];
                targetIndex++;
                sourceIndex++;
            }
        }
        // Positions 33 and 42 carry no character and step the column back. Position 34 therefore
        // gets column 34 - 1 = 33, and 33 % 11 = 0, the first column of row 3. Dummy slots advance
        // the column without taking a character, leaving their gap.
        int charIndex = 0;
        int column = -1;
        keyMap.clear();
        for (int position = 0; position < 43; position++) {
            column++;
            if (!newDummyPositions.contains(position)) {
                if (position != 33 && position != 42) {
                    AutoRepeatImageView key = keys[position];
                    char c = layoutChars[charIndex];
                    String imageName = keyImageNames[charIndex];
                    int row = keys[position].style;
                    charIndex++;
                    KeyInfoAddList(key, c, imageName, row, column % 11);
                } else {
                    column--;
                }
            }
        }
        // The new slots are saved under the same keys insertRandomDummies uses, so the next
        // initReArrange can restore them.
        if (!ViewHelper.loadFlag(context)) {
            if (keyPadType == mTK_TYPE_KEYPAD_QWERTY_LOWER || keyPadType == mTK_TYPE_KEYPAD_QWERTY_UPPER || keyPadType == mTK_TYPE_KEYPAD_ABCD_LOWER || keyPadType == mTK_TYPE_KEYPAD_ABCD_UPPER) {
                Utils.saveDummyTextIndexList(context, newDummyPositions);
                return;
            }
            if (keyPadType == mTK_TYPE_KEYPAD_SYMBOL) {
                Utils.saveDummySymbolIndexList(context, newDummyPositions, disabledSymbols.length());
            }
        }
    }

    /**
     * Creates every key. Rows 0-3 are built from keyChars, with shift at column 0 and delete at
     * column 8 of row 3; the number pad stops after row 2. The function-key row is then built from
     * a table chosen by type and options. It aborts with a toast on an unsupported device.
     */
    public void createKeyboardLayout(String[] prefixes) {
        Logger.debug(logTag, MessageTable.decode(""));
        if (!isSupportedDevice()) {
            Toast.makeText(context, PBKDF.decode(""),
                    1).show();
            return;
        }
        int columns = 11;
        int charIndex = 0;
        // shuffledDigits ends as a permutation of 0-9 by rejection: a candidate already present
        // retries the same slot (n--), otherwise it is stored when the scan reaches k == 9. The -1
        // start values never match a candidate.
        int[] shuffledDigits = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        int keyCharIndex = 0;
        Rect rect = new Rect();
        if (shuffleNumbers && keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
            RandomSource random = RandomSource.getInstance();
            for (int n = 0; n < shuffledDigits.length; n++) {
                int candidate = random.nextInt(10);
                for (int k = 0; k < shuffledDigits.length; k++) {
                    if (shuffledDigits[k] == candidate) {
                        n--;
                        break;
                    }
                    if (k == 9) {
                        shuffledDigits[n] = candidate;
                    }
                }
            }
        }
        int[][] functionKeys;
        if (alternateLayout) {
            functionKeys = alternateQwertyFunctionKeys;
        } else if (customFunctionKeys) {
            // LinkedHashMap keeps insertion order, so the entries reach Utils.convertMapToArray as
            // shift, delete, symbol, layout, space, close, enter, paired with image indices 1, 0,
            // 2, 3, 4, 9, 5.
            LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
            map.put(1, KEY_CODE_SHIFT);
            map.put(0, KEY_CODE_DELETE);
            map.put(2, KEY_CODE_SYMBOL_CHANGE);
            map.put(3, KEY_CODE_LAYOUT_CHANGE);
            map.put(4, KEY_CODE_SPACE);
            map.put(9, KEY_CODE_CLOSE_2COLUM);
            map.put(5, KEY_CODE_ENTER);
            functionKeys = Utils.convertMapToArray(map);
        } else {
            functionKeys = qwertyFunctionKeys;
        }
        int functionIndex = 0;
        // The number pad uses 3 columns in new-type layout and 4 otherwise. calculateLayoutMetrics
        // always assumes 4.
        if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
            if (options.newTypeKeyboard == 2) {
                columns = 3;
            } else {
                columns = 4;
            }
            if (alternateLayout) {
                functionKeys = alternateNumberFunctionKeys;
            } else if (compactNumberPad) {
                functionKeys = compactNumberFunctionKeys;
            } else {
                functionKeys = numberFunctionKeys;
            }
        } else if (keyPadType == mTK_TYPE_KEYPAD_SYMBOL) {
            if (alternateLayout) {
                functionKeys = alternateSymbolFunctionKeys;
            } else if (customFunctionKeys) {
                LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
                map.put(1, KEY_CODE_SHIFT);
                map.put(0, KEY_CODE_DELETE);
                map.put(7, KEY_CODE_SYMBOL_CHANGE_ALPHA);
                map.put(3, KEY_CODE_LAYOUT_CHANGE);
                map.put(4, KEY_CODE_SPACE);
                map.put(9, KEY_CODE_CLOSE_2COLUM);
                map.put(5, KEY_CODE_ENTER);
                functionKeys = Utils.convertMapToArray(map);
            } else {
                functionKeys = symbolFunctionKeys;
            }
        }
        int keyCodeCount = getKeyCodeCount(keyPadType);
        String imageName = null;
        int row = 0;
        // Background ids must be loaded before the first setKeyImage call. dummyImageIndex
        // restarts so numbered dummy images count from 0.
        loadResourceIds();
        dummyImageIndex = 0;
        while (row < 4) {
            if (keyPadType == mTK_TYPE_KEYPAD_NUMBER && row == 3) {
                break;
            }
            int identifier = resources.getIdentifier(rowLayoutNames[row], MessageTable.decode(""), pkgName);
            // Row layouts are found in the inflated keypadView. Their background is removed so
            // only key images and the keypad background show.
            rowLayouts[row] = (LinearLayout) findViewById(identifier);
            rowLayouts[row].setBackgroundDrawable(null);
            for (int column = 0; column < columns; column++) {
                LinearLayout.LayoutParams functionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setKeyMargins(row, column, functionParams, keyParams);
                // Shift and delete keys sit at the start and column 8 of the fourth row
                if (row == 3 && (column == 0 || column == 8)) {
                    if (column == 0) {
                        // A key object is created only when its slot is empty. Reused keys keep
                        // their old code and get new images and listeners.
                        if (keys[keyIndex] == null) {
                            keys[keyIndex] = new AutoRepeatImageView(context, qwertyFunctionKeys[0][1]);
                        }
                        // Lower-case pads always show the plain shift image. Upper-case pads
                        // choose the image by shiftPressed and the spoken label by shiftLocked.
                        if (keyPadType != mTK_TYPE_KEYPAD_QWERTY_UPPER && keyPadType != mTK_TYPE_KEYPAD_ABCD_UPPER) {
                            imageName = prefixes[functionPrefixIndex] + PBKDF.decode("");
                            keys[keyIndex].setContentDescription(MessageTable.decode(""));
                        } else {
                            if (shiftLocked) {
                                keys[keyIndex].setContentDescription(PBKDF.decode(""));
                                Logger.debug(logTag, MessageTable.decode(""));
                            } else {
                                keys[keyIndex].setContentDescription(PBKDF.decode(""));
                                Logger.debug(logTag, MessageTable.decode(""));
                            }
                            if (!shiftPressed) {
                                imageName = prefixes[functionPrefixIndex] + PBKDF.decode("");
                            } else {
                                imageName = prefixes[functionPrefixIndex] + MessageTable.decode("");
                            }
                        }
                    } else {
                        if (keys[keyIndex] == null) {
                            keys[keyIndex] = new AutoRepeatImageView(context, qwertyFunctionKeys[1][1]);
                        }
                        imageName = prefixes[functionPrefixIndex] + qwertyFunctionKeys[1][0];
                    }
                    rect = setKeyImage(keys[keyIndex], imageName, imageName + PBKDF.decode(""));
                    if (column == 0) {
                        // The shift width is recorded for KeyInfoAddList, which shifts row-3
                        // columns by one or two key widths.
                        shiftKeyWidth = Math.round((rect.right - rect.left) * scaleRate);
                    }
                    keys[keyIndex].setOnClickListener(this);
                    functionParams.width = snapKeyWidth(Math.round(rect.right * scaleRate));
                    functionParams.height = Math.round(rect.bottom * scaleRate);
                    keys[keyIndex].setLayoutParams(functionParams);
                    keys[keyIndex].setFocusable(false);
                    rowLayouts[row].addView(keys[keyIndex]);
                    if (muteSound) {
                        keys[keyIndex].setSoundEffectsEnabled(false);
                    }
                    // Delete ends row 3 through the break. For column 0 the pass continues below,
                    // so shift and a character key are both added in that iteration. functionIndex
                    // also advances for both keys, so the function-key row later starts at entry 2
                    // of its table; for the number pad, which never reaches row 3, it starts at 0.
                    if (column == 8) {
                        if (accessibilityEnabled) {
                            keys[keyIndex].setContentDescription(MessageTable.decode(""));
                        } else {
                            keys[keyIndex].setContentDescription(PBKDF.decode(""));
                        }
                        functionIndex++;
                        keyIndex++;
                        break;
                    }
                    functionIndex++;
                    keyIndex++;
                }
                // Once keyChars is used up, the row ends; any later rows end at once too.
                if (keyCharIndex >= keyChars.length()) {
                    break;
                }
                char c = keyChars.charAt(keyCharIndex);
                keyCharIndex++;
                // A space becomes a dummy key. With numbered dummy images each gets its own index
                // (0, 1, 2 …); otherwise all share one image. Dummies get the touch listener but
                // no click listener.
                if (c == ' ') {
                    if (keys[keyIndex] == null) {
                        keys[keyIndex] = new AutoRepeatImageView(context, KEY_CODE_DUMMY);
                    }
                    if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                        if (numberedDummyImages) {
                            imageName = pinDummyImage + MessageTable.decode("") + dummyImageIndex++;
                        } else {
                            imageName = pinDummyImage;
                        }
                    } else if (numberedDummyImages) {
                        imageName = dummyImage + PBKDF.decode("") + dummyImageIndex++;
                    } else {
                        imageName = dummyImage;
                    }
                    rect = setKeyImage(keys[keyIndex], imageName, imageName);
                    keys[keyIndex].setOnTouchListener(this);
                    keyParams.width = snapKeyWidth(Math.round(rect.right * scaleRate));
                    keyParams.height = Math.round(rect.bottom * scaleRate);
                    keys[keyIndex].setContentDescription("");
                    rowLayouts[row].addView(keys[keyIndex]);
                } else if (keyCodeCount > charIndex) {
                    // keyChars holds encoded values; DEC_WORD returns the character used for the
                    // image name and the spoken label.
                    char decoded = (char) TransKeyCipher.DEC_WORD(c);
                    if (Character.isLowerCase(decoded)) {
                        // Image index from the character. Example: 'c' gives lower prefix + 2, and
                        // 'C' gives upper prefix + 2. Digits use charIndex, or the shuffled digit
                        // on a shuffled number pad. Other characters at index 10-20 use the number
                        // prefix, and from 21 the symbol index is charIndex - 11 (25 → 14).
                        imageName = prefixes[lowerPrefixIndex] + (decoded - 97);
                    } else if (Character.isUpperCase(decoded)) {
                        imageName = prefixes[upperPrefixIndex] + (decoded - 65);
                    } else if (Character.isDigit(decoded)) {
                        if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                            if (shuffleNumbers) {
                                imageName = prefixes[pinPrefixIndex] + shuffledDigits[charIndex];
                            } else {
                                imageName = prefixes[pinPrefixIndex] + charIndex;
                            }
                            Logger.debug(logTag, MessageTable.decode("") + charIndex);
                        } else {
                            imageName = prefixes[numberPrefixIndex] + charIndex;
                        }
                    } else if (Character.isSpace(decoded)) {
                        // keeps the previous image name
                    } else if (charIndex >= 10 && charIndex < 21) {
                        imageName = prefixes[numberPrefixIndex] + charIndex;
                    } else {
                        int symbolIndex;
                        if (charIndex >= 21) {
                            symbolIndex = charIndex - 11;
                        } else {
                            symbolIndex = charIndex;
                        }
                        imageName = prefixes[symbolPrefixIndex] + symbolIndex;
                    }
                    if (keys[keyIndex] == null) {
                        if (shuffleNumbers && keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                            keys[keyIndex] = new AutoRepeatImageView(context, shuffledDigits[charIndex]);
                        } else {
                            keys[keyIndex] = new AutoRepeatImageView(context, charIndex);
                        }
                    }
                    // A disabled symbol keeps its slot but gets the dummy image and no listeners.
                    // Its original code picks the row counter (example: code 12 counts for row 1)
                    // before the code is set to -9.
                    if (!isDisabledSymbol(decoded)) {
                        keys[keyIndex].setClickable(true);
                        keys[keyIndex].setOnTouchListener(this);
                        keys[keyIndex].setOnClickListener(this);
                    } else {
                        // disabled symbols become dummy keys; count them per row
                        imageName = dummyImage;
                        if (keys[keyIndex].keyCode <= 8) {
                            disabledPerRow[0]++;
                        } else if (keys[keyIndex].keyCode <= 18) {
                            disabledPerRow[1]++;
                        } else if (keys[keyIndex].keyCode <= 27) {
                            disabledPerRow[2]++;
                        } else if (keys[keyIndex].keyCode <= 31) {
                            disabledPerRow[3]++;
                        }
                        keys[keyIndex].keyCode = -9;
                    }
                    if (keys[keyIndex].keyCode != KEY_CODE_DUMMY) {
                        if (accessibilityEnabled) {
                            String description;
                            if (shuffleNumbers && keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                                // Shuffled slot values 0-9 are labelled one higher with 10
                                // wrapping to 0. Example: value 9 is read as "0" and value 0 as
                                // "1".
                                int digit = shuffledDigits[charIndex] + 1;
                                if (digit == 10) {
                                    digit = 0;
                                }
                                description = getKeyDescription(String.valueOf(digit));
                            } else {
                                description = getKeyDescription(String.valueOf(decoded));
                            }
                            keys[keyIndex].setContentDescription(description);
                        } else {
                            keys[keyIndex].setContentDescription(PBKDF.decode(""));
                        }
                    }
                    rect = setKeyImage(keys[keyIndex], imageName, imageName + MessageTable.decode(""));
                    rowLayouts[row].addView(keys[keyIndex]);
                    // Stored at charKeyCount so reArrangeKey can re-register the same character
                    // and image after moving dummies.
                    layoutChars[charKeyCount] = decoded;
                    keyImageNames[charKeyCount] = imageName;
                    KeyInfoAddList(keys[keyIndex], decoded, imageName, row, column);
                    charIndex++;
                    charKeyCount++;
                }
                // Dummy and character keys share this sizing; new-type layout uses the unscaled
                // image size instead.
                keyParams.width = snapKeyWidth(Math.round(rect.right * scaleRate));
                keyParams.height = Math.round(rect.bottom * scaleRate);
                if (options.newTypeKeyboard == 2) {
                    keyParams.width = rect.width();
                    keyParams.height = rect.height();
                }
                keys[keyIndex].setLayoutParams(keyParams);
                keys[keyIndex].setFocusable(false);
                if (keys[keyIndex] != null && muteSound) {
                    keys[keyIndex].setSoundEffectsEnabled(false);
                }
                keyIndex++;
            }
            row++;
        }
        // The function-key row is the fifth named layout. Its keys are added left to right with
        // gaps only between them.
        int identifier = resources.getIdentifier(rowLayoutNames[4], PBKDF.decode(""), pkgName);
        rowLayouts[4] = (LinearLayout) findViewById(identifier);
        rowLayouts[4].setBackgroundDrawable(null);
        int addedCount = 0;
        while (functionIndex < functionKeys.length) {
            // A close key that should not be shown is skipped by advancing functionIndex, and the
            // following entry is used in the same pass.
            if (functionKeys[functionIndex][1] == KEY_CODE_CLOSE_2COLUM) {
                if (deviceInfo.resolutionType == 8 && galaxyTabSupport == 1) {
                    functionIndex++;
                } else if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                    if (!showCloseKeyOnPin) {
                        functionIndex++;
                    }
                } else if (!showCloseKey) {
                    functionIndex++;
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (keyPadType != mTK_TYPE_KEYPAD_NUMBER) {
                params.topMargin = rowGap;
                params.bottomMargin = rowGap;
            } else {
                params.topMargin = pinKeyGap;
                params.bottomMargin = pinKeyGap;
            }
            if (addedCount > 0) {
                if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                    params.leftMargin = pinKeyGap;
                } else {
                    params.leftMargin = functionKeyGap;
                }
            }
            addedCount++;
            params.rightMargin = 0;
            // Image index 11 becomes 12 when subType > 0. The table and its row are cloned first,
            // so the shared static table stays unchanged for later keypads.
            if (functionKeys[functionIndex][0] == 11 && subType > 0) {
                functionKeys = functionKeys.clone();
                functionKeys[functionIndex] = functionKeys[functionIndex].clone();
                functionKeys[functionIndex][0] = 12;
            }
            if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                if (!alternateLayout) {
                    imageName = prefixes[pinFunctionPrefixIndex] + functionKeys[functionIndex][0];
                    // These ored comparisons hold for any resolutionType of 1 or more, so with
                    // showCloseKeyOnPin the delete image gets a suffix unless resolutionType 8 is
                    // combined with galaxyTabSupport 1.
                    if (functionKeys[functionIndex][1] == KEY_CODE_DELETE && (deviceInfo.resolutionType >= 8
                            || deviceInfo.resolutionType >= 1 || deviceInfo.resolutionType >= 2 || deviceInfo.resolutionType >= 3
                            || deviceInfo.resolutionType >= 4 || deviceInfo.resolutionType >= 5
                            || deviceInfo.resolutionType >= 11 || deviceInfo.resolutionType >= 6) && showCloseKeyOnPin) {
                        if (deviceInfo.resolutionType != 8 || galaxyTabSupport != 1) {
                            imageName = prefixes[pinFunctionPrefixIndex] + functionKeys[functionIndex][0]
                                    + MessageTable.decode("");
                        }
                    }
                }
            } else if (functionKeys[functionIndex][1] == KEY_CODE_SPACE && deviceInfo.resolutionType >= 8) {
                if (deviceInfo.resolutionType == 8 && galaxyTabSupport == 1) {
                    if (alternateLayout) {
                        imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0] + PBKDF.decode("");
                    } else {
                        imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0];
                    }
                } else if (alternateLayout) {
                    imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0]
                            + MessageTable.decode("");
                } else if (showCloseKey) {
                    imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0] + PBKDF.decode("");
                } else {
                    imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0];
                }
            } else if (deviceInfo.resolutionType < 8) {
                imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0];
                if (imageName.equals(MessageTable.decode(""))) {
                    if (alternateLayout) {
                        imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0]
                                + PBKDF.decode("");
                    } else if (showCloseKey) {
                        imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0]
                                + MessageTable.decode("");
                    } else {
                        imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0];
                    }
                }
            } else {
                imageName = prefixes[functionPrefixIndex] + functionKeys[functionIndex][0];
                if (imageName.equals(PBKDF.decode("")) && alternateLayout) {
                    imageName = imageName + MessageTable.decode("");
                }
            }
            if (keys[keyIndex] == null) {
                keys[keyIndex] = new AutoRepeatImageView(context, functionKeys[functionIndex][1]);
            }
            assert imageName != null;
            if (useCustomDummyComplete && imageName.endsWith(PBKDF.decode(""))) {
                imageName = imageName + MessageTable.decode("");
            }
            String baseName = imageName;
            imageName = appendLanguageSuffix(imageName);
            // getIdentifier returns 0 for a missing resource, so a language-suffixed name without
            // an image falls back to the base name.
            if (resources.getIdentifier(imageName, PBKDF.decode(""), pkgName) == 0) {
                imageName = baseName;
            }
            Rect keyRect = setKeyImage(keys[keyIndex], imageName, imageName + MessageTable.decode(""));
            // Images ending in the checked suffix get no click listener, so such keys only show an
            // image.
            if (!imageName.endsWith(PBKDF.decode(""))) {
                keys[keyIndex].setOnClickListener(this);
            }
            params.width = snapKeyWidth(Math.round(keyRect.right * scaleRate));
            params.height = Math.round(keyRect.bottom * scaleRate);
            if (options.newTypeKeyboard == 2) {
                params.width = keyRect.width();
                params.height = keyRect.height();
            }
            keys[keyIndex].setLayoutParams(params);
            keys[keyIndex].setFocusable(false);
            // Sets the spoken label and records the enter key.
            keys[keyIndex] = applyContentDescription(keys[keyIndex]);
            // With alternateLayout, enter, close and delete keys are still created and take a slot
            // in keys, but are not added to the row.
            if (alternateLayout) {
                if (keys[keyIndex].keyCode != KEY_CODE_ENTER && keys[keyIndex].keyCode != KEY_CODE_CLOSE_2COLUM && keys[keyIndex].keyCode != KEY_CODE_DELETE) {
                    rowLayouts[4].addView(keys[keyIndex]);
                }
            } else {
                rowLayouts[4].addView(keys[keyIndex]);
            }
            // Only the delete key is made long-clickable.
            if (functionKeys[functionIndex][1] == KEY_CODE_DELETE) {
                keys[keyIndex].setLongClickable(true);
            }
            if (muteSound) {
                keys[keyIndex].setSoundEffectsEnabled(false);
            }
            keyIndex++;
            functionIndex++;
        }
    }

    /**
     * Decodes the resource, copies it with 12-pixel rounded corners, and recycles the source,
     * since the returned drawable only uses the copy.
     */
    public static Drawable getRoundedDrawable(Resources res, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        Bitmap roundedCornerBitmap = getRoundedCornerBitmap(bitmap, 12.0F);
        BitmapDrawable drawable = new BitmapDrawable(res, roundedCornerBitmap);
        bitmap.recycle();
        return drawable;
    }

    /**
     * Reinserts saved dummy slots into keyChars. On the number pad each saved index is inserted as
     * is, in list order. On text pads the five saved values are row offsets plus row bases 0, 11,
     * 22, 22 and 33 (example: saved 4 for the second gives index 15), and each reduced value is
     * appended to the list, so it grows from 5 to 10 entries. Symbol pads append extra characters
     * first, then insert at each saved index.
     */
    private void insertSavedDummies(ArrayList<Integer> positions) {
        Logger.debug(logTag, MessageTable.decode("") + Arrays.toString(positions.toArray()));
        switch (keyPadType) {
            case mTK_TYPE_KEYPAD_NUMBER:
                for (Integer position : positions) {
                    keyChars.insert(position.intValue(), ' ');
                }
                break;
            case mTK_TYPE_KEYPAD_QWERTY_LOWER:
            case mTK_TYPE_KEYPAD_QWERTY_UPPER:
            case mTK_TYPE_KEYPAD_ABCD_LOWER:
            case mTK_TYPE_KEYPAD_ABCD_UPPER: {
                int first = positions.get(0).intValue();
                keyChars.insert(first, ' ');
                positions.add(Integer.valueOf(first));
                Logger.debug(logTag, PBKDF.decode("") + first);
                int second = positions.get(1).intValue() % 11;
                keyChars.insert(11 + second, ' ');
                positions.add(Integer.valueOf(second));
                Logger.debug(logTag, MessageTable.decode("") + second);
                int third = positions.get(2).intValue() % 22;
                keyChars.insert(22 + third, ' ');
                positions.add(Integer.valueOf(third));
                Logger.debug(logTag, PBKDF.decode("") + third);
                int fourth = positions.get(3).intValue() % 22;
                keyChars.insert(22 + fourth, ' ');
                positions.add(Integer.valueOf(fourth));
                Logger.debug(logTag, MessageTable.decode("") + fourth);
                int fifth = positions.get(4).intValue() % 34;
                keyChars.insert(33 + fifth, ' ');
                positions.add(Integer.valueOf(fifth));
                Logger.debug(logTag, PBKDF.decode("") + fifth);
                break;
            }
            case mTK_TYPE_KEYPAD_SYMBOL: {
                keyChars.append(MessageTable.decode(""));
                for (Integer value : positions) {
                    int position = value;
                    Log.d(logTag, PBKDF.decode("") + position);
                    Log.d(logTag, MessageTable.decode("") + keyChars.length());
                    keyChars.insert(position, ' ');
                }
                break;
            }
            default:
                Logger.debug(logTag, PBKDF.decode(""));
                break;
        }
        Logger.debug(logTag, MessageTable.decode("") + keyChars);
    }

    /**
     * Inserts spaces at random slots in keyChars using SecureRandom. New-type layout gets none.
     * Each index counts the spaces inserted before it, and text and symbol pads store row-relative
     * offsets instead of absolute indices. If the algorithm is unavailable the error is logged and
     * the list, possibly empty, is still saved.
     */
    private void insertRandomDummies() {
        if (options.newTypeKeyboard == 2) {
            return;
        }
        Logger.debug(logTag, PBKDF.decode(""));
        int length = keyChars.length();
        int dummyCount = 5;
        if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
            dummyCount = 2;
        }
        int targetLength = length + dummyCount;
        ArrayList<Integer> positions = new ArrayList<>();
        try {
            SecureRandom random = SecureRandom.getInstance(MessageTable.decode(""));
            switch (keyPadType) {
                case mTK_TYPE_KEYPAD_QWERTY_LOWER:
                case mTK_TYPE_KEYPAD_QWERTY_UPPER:
                case mTK_TYPE_KEYPAD_ABCD_LOWER:
                case mTK_TYPE_KEYPAD_ABCD_UPPER: {
                    // Text pads place one space per row band. Ranges: 0-10, 11-21, 22-31, 22-32
                    // and 33-40.
                    int first = random.nextInt(11);
                    keyChars.insert(first, ' ');
                    positions.add(Integer.valueOf(first));
                    int second = random.nextInt(11);
                    keyChars.insert(11 + second, ' ');
                    positions.add(Integer.valueOf(second));
                    int third = random.nextInt(10);
                    keyChars.insert(22 + third, ' ');
                    positions.add(Integer.valueOf(third));
                    int fourth = random.nextInt(11);
                    keyChars.insert(22 + fourth, ' ');
                    positions.add(Integer.valueOf(fourth));
                    int fifth = random.nextInt(8);
                    keyChars.insert(33 + fifth, ' ');
                    positions.add(Integer.valueOf(fifth));
                    break;
                }
                case mTK_TYPE_KEYPAD_SYMBOL: {
                    int first = random.nextInt(10);
                    keyChars.insert(first, ' ');
                    positions.add(Integer.valueOf(first));
                    int second = random.nextInt(10);
                    keyChars.insert(second, ' ');
                    positions.add(Integer.valueOf(second));
                    int third = random.nextInt(10);
                    keyChars.insert(11 + third, ' ');
                    positions.add(Integer.valueOf(third));
                    int fourth = random.nextInt(10);
                    keyChars.insert(22 + fourth, ' ');
                    positions.add(Integer.valueOf(fourth));
                    int fifth = random.nextInt(8);
                    keyChars.insert(22 + fifth, ' ');
                    positions.add(Integer.valueOf(fifth));
                    keyChars.append(PBKDF.decode(""));
                    break;
                }
                default:
                    // Other types insert dummyCount spaces anywhere. Example: length 10 gives
                    // targetLength 12, first a slot in 0-10, then 0-11.
                    while (length < targetLength) {
                        Logger.debug(logTag, MessageTable.decode("") + length
                                + PBKDF.decode("") + targetLength);
                        int position = random.nextInt(length + 1);
                        keyChars.insert(position, ' ');
                        positions.add(Integer.valueOf(position));
                        int newLength = keyChars.length();
                        if (length < newLength) {
                            length = newLength;
                        }
                    }
                    break;
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error(logTag, Arrays.toString(e.getStackTrace()));
        }
        Logger.debug(logTag, MessageTable.decode("") + Arrays.toString(positions.toArray()));
        // Saved per keypad type unless loadFlag is set, so initReArrange can restore the same
        // slots next time.
        if (!ViewHelper.loadFlag(context)) {
            if (keyPadType == mTK_TYPE_KEYPAD_QWERTY_UPPER || keyPadType == mTK_TYPE_KEYPAD_QWERTY_LOWER || keyPadType == mTK_TYPE_KEYPAD_ABCD_UPPER || keyPadType == mTK_TYPE_KEYPAD_ABCD_LOWER) {
                Utils.saveDummyTextIndexList(context, positions);
                return;
            }
            if (keyPadType == 2 || keyPadType == 3 || keyPadType == mTK_TYPE_KEYPAD_SYMBOL) {
                Utils.saveDummySymbolIndexList(context, positions, disabledSymbols.length());
                return;
            }
            Utils.saveDummyNumberIndexList(context, positions);
        }
    }

    /**
     * Derives gaps, scaleRate, leftPadding and keyWidthSteps from screen size, density and
     * options. Example: width 1080, density 3 and padding 4 give leftPadding 12. Gap 3 gives
     * keyGap (int)(3*3/1.5) = 6. An intrinsic key width of 90 over 11 columns then gives scaleRate
     * = (1080 - 24) / (990 + 60) ≈ 1.0057. The return value is screenWidth.
     */
    protected int calculateLayoutMetrics() {
        int padding = 4;
        // sidePadding starts at 0 and is only set positive by the constructor, so the default of 4
        // applies only to a negative value.
        if (sidePadding >= 0) {
            padding = sidePadding;
        }
        int columns = 11;
        if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
            columns = 4;
        }
        int gap;
        if (deviceInfo.resolutionType >= 9 && density < 2.0) {
            if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                gap = 4;
                if (!deviceInfo.portrait) {
                    gap = 3;
                }
            } else {
                gap = 4;
                if (!deviceInfo.portrait) {
                    gap = 12;
                }
            }
        } else if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
            gap = 7;
            if (!deviceInfo.portrait) {
                gap = 4;
            }
        } else {
            gap = 3;
            if (!deviceInfo.portrait) {
                gap = 4;
            }
        }
        int scaledGap;
        if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
            scaledGap = (int) (gap * pinGapScale);
        } else {
            scaledGap = (int) (gap * gapScale);
        }
        // This first gap only feeds the scaleRate denominator; it is recomputed below once
        // scaleRate is known.
        keyGap = (int) (scaledGap * density / 1.5F);
        leftPadding = (int) (padding * density);
        int identifier;
        if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
            identifier = resources.getIdentifier(keyPrefixes[pinPrefixIndex] + PBKDF.decode(""),
                    MessageTable.decode(""), pkgName);
        } else {
            identifier = resources.getIdentifier(keyPrefixes[numberPrefixIndex] + PBKDF.decode(""),
                    MessageTable.decode(""), pkgName);
        }
        if (isTabletPortrait()) {
            if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                identifier = resources.getIdentifier(keyPrefixes[pinPrefixIndex] + PBKDF.decode(""),
                        MessageTable.decode(""), pkgName);
            } else {
                identifier = resources.getIdentifier(keyPrefixes[numberPrefixIndex] + PBKDF.decode(""),
                        MessageTable.decode(""), pkgName);
            }
        }
        // A digit key image serves as the reference width for one column, with a tablet-portrait
        // variant when isTabletPortrait holds.
        int intrinsicWidth = resources.getDrawable(identifier).getIntrinsicWidth();
        int width = screenWidth;
        if ((deviceInfo.resolutionType == 2 || deviceInfo.resolutionType == 3) && deviceInfo.isLandscape()) {
            width = 320;
        } else if (deviceInfo.resolutionType == 6 && deviceInfo.isLandscape()) {
            width = 800;
        } else if (deviceInfo.resolutionType == 8 && galaxyTabSupport == 1) {
            if (deviceInfo.isPortrait()) {
                width = 480;
            } else {
                width = 800;
            }
        } else if (deviceInfo.resolutionType == 11) {
            if (deviceInfo.isPortrait()) {
                width = 748;
            } else {
                width = 1024;
            }
        }
        Logger.debug(logTag, PBKDF.decode("") + width);
        float margin = 0.0F;
        int fixedWidth = deviceInfo.isPortrait() ? options.portraitMaxWidth : options.landscapeMaxWidth;
        int align = 0;
        // A positive maximum width smaller than the available width replaces it and enables the
        // matching alignment option.
        if (fixedWidth > 0 && fixedWidth < width) {
            width = fixedWidth;
            align = deviceInfo.isPortrait() ? options.portraitAlignment : options.landscapeMaxWidthAlignment;
        }
        // The numerator is computed in float because margin is a float, so scaleRate is a fraction
        // rather than an integer quotient.
        scaleRate = (width - margin * 2.0F - leftPadding * 2) / (intrinsicWidth * columns + keyGap * (columns - 1));
        keyGap = (int) (scaledGap * scaleRate * density / 1.5F);
        rowGap = keyGap;
        functionKeyGap = keyGap;
        pinKeyGap = keyGap;
        // Alignment is measured against screenWidth. Example: key width round(90*1.0057) = 91
        // gives 91*11 + 6*10 = 1061, so centring yields (1080 - 1061) / 2 = 9; -1 puts the keys
        // flush left and 1 flush right.
        if (align == -1) {
            leftPadding = 0;
        } else if (align == 1) {
            leftPadding = screenWidth - (Math.round(intrinsicWidth * scaleRate) * columns + keyGap * (columns - 1));
        } else {
            leftPadding = (screenWidth - (Math.round(intrinsicWidth * scaleRate) * columns + keyGap * (columns - 1))) / 2;
        }
        int keyWidth = Math.round(intrinsicWidth * scaleRate);
        if (keyWidthSteps == null) {
            keyWidthSteps = new HashMap<>();
        }
        // Widths of 1..n adjacent keys including the gaps between them
        for (int n = 0; n < columns; n++) {
            float stepWidth = keyWidth * (n + 1) + keyGap * n;
            keyWidthSteps.put(n + 1, Math.round(stepWidth));
        }
        return screenWidth;
    }

    /**
     * Each id is 0 when the resource is missing; setKeyImage then fails to load the background and
     * sizes that key 0.
     */
    protected void loadResourceIds() {
        numberKeyBackgroundId = resources.getIdentifier(MessageTable.decode(""),
                PBKDF.decode(""), pkgName);
        charKeyBackgroundId = resources.getIdentifier(MessageTable.decode(""),
                PBKDF.decode(""), pkgName);
        keyPressedBackgroundId = resources.getIdentifier(MessageTable.decode(""),
                PBKDF.decode(""), pkgName);
        pinKeyBackgroundId = resources.getIdentifier(MessageTable.decode(""),
                PBKDF.decode(""), pkgName);
        pinKeyPressedBackgroundId = resources.getIdentifier(MessageTable.decode(""),
                PBKDF.decode(""), pkgName);
    }

    /**
     * Sets the margins of the next function key and character key. Top margins are rowGap, plus
     * portraitRowMargin in portrait, and row 0 character keys add topOffset. Only columns after 0
     * get left gaps, except the first key of row 3 on non-number pads. Row 3 in portrait gets
     * bottomRowMargin below it.
     */
    protected void setKeyMargins(int row, int column, LinearLayout.LayoutParams functionParams,
            LinearLayout.LayoutParams keyParams) {
        if (deviceInfo.isPortrait()) {
            keyParams.topMargin = rowGap + portraitRowMargin;
            functionParams.topMargin = rowGap + portraitRowMargin;
        } else {
            keyParams.topMargin = rowGap;
            functionParams.topMargin = rowGap;
        }
        functionParams.bottomMargin = 0;
        keyParams.bottomMargin = 0;
        keyParams.rightMargin = 0;
        if (row == 0) {
            keyParams.topMargin += topOffset;
        }
        if (column == 0) {
            if (row == 3 && keyPadType != mTK_TYPE_KEYPAD_NUMBER) {
                keyParams.leftMargin = keyGap;
            }
        } else {
            functionParams.leftMargin = functionKeyGap;
            if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
                keyParams.leftMargin = pinKeyGap;
                if (alternateLayout && row == 2) {
                    keyParams.bottomMargin = 15;
                }
            } else {
                keyParams.leftMargin = keyGap;
            }
        }
        if (row == 3 && deviceInfo.isPortrait() && screenHeight != 0 && screenWidth != 0) {
            Logger.debug(logTag, MessageTable.decode("") + bottomRowMargin);
            keyParams.bottomMargin = bottomRowMargin;
            functionParams.bottomMargin = bottomRowMargin;
        }
    }

    /**
     * Sets defaults, overrides them from options, and builds the keypad through initKeypad. The
     * options must be fully set before construction. The keys array has 100 slots and the
     * character arrays 50.
     */
    public TransKeyPad(Context context, KeypadOptions options, boolean reshuffle, StringBuffer layout) {
        super(context);
        keys = new AutoRepeatImageView[100];
        keysCopy = new AutoRepeatImageView[100];
        rowLayouts = new LinearLayout[5];
        layoutChars = new char[50];
        keyImageNames = new String[50];
        newDummyPositions = new ArrayList<>();
        dummyPositions = new ArrayList<>();
        keyMap = new HashMap<>();
        movedOutOfKey = false;
        keyIndex = 0;
        charKeyCount = 0;
        shiftKeyWidth = 0;
        touchX = 0;
        touchY = 0;
        lastHoverIndex = 0;
        hoverIndex = 0;
        this.reshuffle = false;
        showCloseKeyOnPin = false;
        showCloseKey = true;
        touchHandled = false;
        keyHeightScale = 1.0F;
        pinKeyHeightScale = 1.0F;
        smallScreenKeyHeightScale = 1.0F;
        smallScreenPinKeyHeightScale = 1.0F;
        gapScale = 1.0F;
        pinGapScale = 1.0F;
        numberedDummyImages = false;
        fixedPressMode = false;
        dummyImageIndex = 0;
        bottomRowMargin = 0;
        portraitRowMargin = 0;
        topOffset = 0;
        accessibilityEnabled = false;
        noSymbolPressedImage = false;
        muteSound = false;
        touchMode = 0;
        keyChars = new StringBuffer();
        screenWidth = 0;
        screenHeight = 0;
        dpi = 0.0F;
        density = 1.0F;
        rowOffsetY = 0;
        rowGap = 0;
        leftPadding = 0;
        keyGap = 0;
        pinKeyGap = 0;
        functionKeyGap = 0;
        sidePadding = 0;
        subType = 0;
        shuffleOption = false;
        shiftPressed = false;
        alternateLayout = false;
        languageIndex = 0;
        hideStateImages = false;
        disabledSymbols = "";
        disabledPerRow = new int[4];
        shiftLocked = false;
        shuffleNumbers = false;
        compactNumberPad = false;
        extraTopOffset = 0;
        backgroundColor = -1;
        customFunctionKeys = false;
        secondaryMode = false;
        specialMode = false;
        closeKeyEnabled = true;
        useTabletImages = false;
        aspectRatio = 0.0;
        useCustomDummyComplete = false;
        useExtendedKeys = false;
        qwertyColumnCount = 11;
        pinColumnCount = 4;
        gapSmallPhone = 3;
        gapPinHighDensity = 4;
        gapPinTablet = 7;
        gapPinPhone = 4;
        gapQwertyHighDensity = 4;
        gapQwertyWide = 12;
        gapPinDefault = 4;
        gapQwertyTablet = 3;
        gapQwertyPhone = 4;
        scaleRate = 0.0F;
        keyChars = new StringBuffer();
        this.options = options;
        this.context = context;
        alternateLayout = options.customerVariant;
        // Example: keypadMargin 60 gives 55, clamped to 50; keypadMargin 2 gives -3; 0 leaves
        // bottomRowMargin at 0.
        if (options.keypadMargin != 0) {
            bottomRowMargin = options.keypadMargin - 5;
        }
        noSymbolPressedImage = options.noSymbolPressedImage;
        portraitRowMargin = options.highestTopMargin;
        topOffset = options.topMargin;
        if (options.leftRightMargin != 0) {
            sidePadding = options.leftRightMargin + 2;
        }
        accessibilityEnabled = options.useTalkBack;
        languageIndex = options.language;
        shiftPressed = options.shiftLocked;
        this.reshuffle = reshuffle;
        showCloseKeyOnPin = options.numpadUseCancelButton;
        showCloseKey = options.qwertyUseCancelButton;
        hideStateImages = options.disableButtonEffect;
        numberedDummyImages = options.customDummy;
        disabledSymbols = options.disabledSymbols == null ? "" : options.disabledSymbols;
        fixedPressMode = options.disableDragEffect;
        keyHeightScale = options.qwertyHeight;
        pinKeyHeightScale = options.numberHeight;
        smallScreenKeyHeightScale = options.qwertyHorizontalHeight;
        smallScreenPinKeyHeightScale = options.numberHorizontalHeight;
        useAltEnterKey = options.useAltEnterKey;
        gapScale = options.qwertyButtonMargin;
        pinGapScale = options.numberButtonMargin;
        shiftLocked = options.shiftLocked;
        shuffleNumbers = options.randomNumpad;
        compactNumberPad = options.compactNumberPad;
        backgroundColor = options.keypadBgColor;
        customFunctionKeys = options.swapSymbolRearrange;
        secondaryMode = options.numberCompleteRearrange;
        specialMode = options.numberSwapBackspace;
        closeKeyEnabled = options.numpadUseCancelButton;
        useTabletImages = options.forceLandscapeImage;
        useExtendedKeys = options.randomNumpadCompleteButton;
        useCustomDummyComplete = options.customDummyComplete;
        if (bottomRowMargin > 50) {
            bottomRowMargin = 50;
        } else if (bottomRowMargin < -5) {
            bottomRowMargin = -5;
        }
        initKeypad(options.keypadType, layout, options.subType, options.shuffleOption, options.playButtonSound, options.buttonEventListenerType);
    }

    /**
     * The canvas starts fully transparent and an anti-aliased rounded rectangle is drawn at the
     * given radius. SRC_IN then keeps bitmap pixels only where that rectangle has coverage, so the
     * corners stay transparent. The input bitmap is only read.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static String getVersion() {
        return "";
    }

    /**
     * Draws count distinct slots in row band [11*row, 11*row + 10] by rejection. Slots 33, 42, 43
     * and any already chosen are skipped, leaving 11 slots in rows 0-2 and only 34-41 (8 slots) in
     * row 3.
     */
    private void addRandomDummyPositions(ArrayList<Integer> positions, int row, int count) {
        RandomSource random = RandomSource.getInstance();
        int offset = 11 * row;
        int added = 0;
        while (added < count) {
            int position = random.nextInt(11) + offset;
            // 33, 42 and 43 are never used for dummy keys
            if (position == 33 || position == 42 || position == 43) {
                continue;
            }
            if (!positions.contains(position)) {
                positions.add(Integer.valueOf(position));
                added++;
            }
        }
    }

    /**
     * Only shows a toast under the same device conditions isSupportedDevice checks; the argument
     * does not change the keypad.
     */
    public void SetCompleteButton(boolean enabled) {
        if (deviceInfo.resolutionType == 3 && (galaxyTabSupport == 0 || galaxyTabSupport == 1)) {
            Toast.makeText(context, PBKDF.decode(""),
                    1).show();
            return;
        }
        if ((screenWidth == 1024 && screenHeight == 600 || screenWidth == 600 && screenHeight == 1024
                || screenWidth == 800 && screenHeight == 600 || screenWidth == 600 && screenHeight == 800)
                && galaxyTabSupport == 0) {
            Toast.makeText(context, MessageTable.decode(""), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Passing width and height 0 makes the full overload measure the key from its image.
     */
    public void KeyInfoAddList(AutoRepeatImageView key, int keyCode, String imageName, int row, int column) {
        KeyInfoAddList(key, keyCode, imageName, row, column, 0, 0);
    }
}
