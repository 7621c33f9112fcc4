/*
 * Carries every keypad setting as public fields that other code reads and writes directly. The
 * no-argument constructor only assigns defaults. The Bundle constructor assigns the same defaults,
 * then overwrites most fields from mTK_-prefixed bundle keys, each with its own fallback, and
 * finally forces several values into allowed ranges. The source Bundle is kept for getBundle, and
 * resetKeyStates clears the per-key byte array and the input counter. Fields prefixed with pattern
 * carry labels, colours, size ratios, vibration settings and a callback for pattern input.
 */
package com.quarira.transkey;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.quarira.transkey.option.ITransKeyOption;
import com.quarira.transkey.pbkdf.PBKDF;

import java.io.Serializable;
import java.util.Arrays;

public class KeypadOptions implements Serializable, ITransKeyOption, Parcelable {
    /**
     * Fixed stream version for Java serialization; changing it makes objects serialized with the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = -5132722754018720241L;

    public boolean sameKeyEncrypt;

    public int keypadType;
    public int language;
    public String naviImagePrefix;
    public int hideTimerDelay;
    public int landscapeMaxWidth;
    public String minLengthMessage;
    public float numberButtonMargin;

    public boolean showCursor;



    public int maxLength;
    public int inputType;
    public boolean disableSpace;
    public boolean shiftLocked;

    /**
     * Both constructors allocate two slots, each starting null; nothing in this class fills them.
     */
    public StringBuffer[] inputBuffers;
    public String pendingText;
    public String rsaPublicKey;
    public boolean legacyEffectLayout;



    public boolean keypadAnimation;

    public boolean numpadUseCancelButton;

    /**
     * Neither constructor assigns this field or previousKeypadType, so both start at 0.
     */
    public int currentKeypadType;

    public int buttonEventListenerType;



    public boolean randomNumpadCompleteButton;

    public int previousKeypadType;


    /**
     * Comes from the bundle's serializable entry; the no-argument constructor leaves it null.
     */
    public ITransKeyActionListener patternListener;
    public boolean disableDragEffect;
    /**
     * Set to 0 by both constructors and never read from the bundle.
     */
    public int inputCount;
    public int minLength;
    public boolean customCursor;
    public int hintTextSize;

    public float numberHeight;
    public String noticeMessage;
    public String infoMessage;
    public boolean customMinAlert;
    public boolean showMinAlert;
    public boolean customMaxAlert;
    public boolean showMaxAlert;

    public boolean disableButtonEffect;

    public boolean autoFocusing;
    public boolean speakPassword;

    public boolean emptyKeyFlag;

    public boolean playButtonSound;
    public boolean qwertyUseCancelButton;




    public boolean sequentialKey;
    public int patternClearDelayMillis;

    public float qwertyButtonMargin;

    /**
     * This class never allocates the array; it stays null until assigned elsewhere, a case
     * resetKeyStates allows for.
     */
    public byte[] keyStates;


    /**
     * Reset to 0 by resetKeyStates and never read from the bundle.
     */
    public int inputLength;




    public boolean customDummyComplete;
    public boolean numberCompleteRearrange;
    public boolean useTalkBack;

    public int vibrationAmplitude;
    public int vibrationMillis;
    public boolean swapSymbolRearrange;
    public boolean disableSymbol;
    public String disableSymbolMessage;
    public boolean forceLandscapeImage;
    public boolean disableCompleteClose;
    public boolean customDummy;

    public int patternDefaultColor;
    public String titleLabel;

    public String patternDefaultLabel;
    public String patternWrongLabel;
    public int keypadBgColor;

    public int patternWrongColor;
    public int patternTitleDefaultColor;
    public int patternTitleWrongColor;
    public int keypadMargin;
    public int leftRightMargin;
    public int topMargin;
    public int highestTopMargin;
    public int editCharReduceRate;
    public String dummyString;
    public boolean fullscreenTheme;
    public String maxLengthMessage;
    public int patternLineColor;
    public boolean patternStealthMode;

    public float numberHorizontalHeight;
    public String licenseFileName;
    public int newTypeKeyboard;

    public boolean hideLastCharAtOnce;
    public String label;
    public float qwertyHeight;
    public boolean preventCapture;
    public boolean useShiftOption;
    public int patternMinLength;

    public float patternDotSizeRatio;
    public float patternLineSizeRatio;

    public boolean useClearButton;
    public String alertTitle;
    public boolean randomNumpad;
    public boolean patternLogoAnimation;
    public int keyboardMode;
    public float qwertyHorizontalHeight;
    public boolean landscapeScale;
    public boolean useNavibar;
    public boolean useVibration;
    public int portraitMaxWidth;
    public boolean patternVibration;
    public int patternVibrationAmplitude;
    public int patternVibrationMillis;
    public boolean patternDarkMode;
    public String hint;
    public boolean waterEffect;
    public float widthScalePortrait;
    public boolean customerVariant;
    public String eccPublicKey;


    public boolean numberSwapBackspace;
    public int landscapeMaxWidthAlignment;


    public int portraitAlignment;

    /**
     * Set only by the Bundle constructor, so getBundle returns null for an instance built without
     * one.
     */
    private Bundle bundle;


    public float patternHitFactor;

    // keypad layout options that no parameter sets
    public String disabledSymbols = "";
    public boolean compactNumberPad;
    public boolean noSymbolPressedImage;
    public boolean useAltEnterKey;
    public boolean shuffleOption;
    public int subType;


    public Bundle getBundle() {
        return this.bundle;
    }

    // Overwrites the stored key bytes and clears the counter.
    public void resetKeyStates() {
        // Every byte becomes 1, not 0. With no array, only inputLength is reset.
        if (this.keyStates != null) {
            Arrays.fill(this.keyStates, (byte)1);
        }

        this.inputLength = 0;
    }


    /**
     * Assigns defaults only and runs none of the range checks. Fields it skips keep Java defaults,
     * so keypadType, inputType, maxLength and minLength are 0, and label and hint are null.
     */
    public KeypadOptions() {
        this.inputBuffers = new StringBuffer[2];
        this.pendingText = "";
        this.maxLengthMessage = "";
        this.minLengthMessage = "";
        this.keypadMargin = 0;
        this.topMargin = 0;
        this.highestTopMargin = 0;
        // 40 lies inside the 30 to 100 range that the Bundle constructor enforces.
        this.editCharReduceRate = 40;
        this.showCursor = false;
        this.hideLastCharAtOnce = false;
        this.disableSymbolMessage = "";
        this.hintTextSize = 0;
        this.playButtonSound = false;
        this.buttonEventListenerType = 0;
        this.leftRightMargin = 0;
        this.useTalkBack = false;
        this.speakPassword = false;
        this.useShiftOption = false;
        this.shiftLocked = false;
        this.language = 0;
        this.useClearButton = false;
        this.numpadUseCancelButton = false;
        this.qwertyUseCancelButton = true;
        this.sameKeyEncrypt = false;
        this.alertTitle = "";
        this.disableButtonEffect = false;
        this.customCursor = false;
        this.rsaPublicKey = "";
        this.eccPublicKey = "";
        this.autoFocusing = false;
        this.titleLabel = "";
        this.qwertyHeight = 1.0F;
        this.numberHeight = 1.0F;
        this.qwertyHorizontalHeight = 1.0F;
        this.numberHorizontalHeight = 1.0F;
        this.qwertyButtonMargin = 1.0F;
        this.numberButtonMargin = 1.0F;
        this.useNavibar = false;
        this.naviImagePrefix = "";
        this.hideTimerDelay = 2;
        this.noticeMessage = "";
        this.infoMessage = "";
        this.customDummy = false;
        this.disableDragEffect = false;
        this.dummyString = "";
        this.emptyKeyFlag = false;
        this.preventCapture = false;
        this.keypadAnimation = false;
        this.showMaxAlert = true;
        this.showMinAlert = false;
        this.customMaxAlert = false;
        this.customMinAlert = false;
        this.randomNumpad = false;
        this.customerVariant = false;
        this.newTypeKeyboard = 0;
        this.disableCompleteClose = false;
        this.landscapeScale = false;
        this.fullscreenTheme = false;
        // As an ARGB colour int, -1 is 0xFFFFFFFF, opaque white.
        this.keypadBgColor = -1;
        this.swapSymbolRearrange = false;
        this.numberSwapBackspace = false;
        this.randomNumpadCompleteButton = false;
        this.numberCompleteRearrange = false;
        this.forceLandscapeImage = false;
        this.customDummyComplete = false;
        this.inputCount = 0;
        this.widthScalePortrait = 1.0F;
        this.portraitMaxWidth = 0;
        this.landscapeMaxWidth = 0;
        this.portraitAlignment = 0;
        this.landscapeMaxWidthAlignment = 0;
        this.patternMinLength = 4;
        this.patternDotSizeRatio = 1.0F;
        this.patternLineSizeRatio = 1.0F;
        this.patternHitFactor = 1.0F;
    }

    /**
     * bundle must not be null, because the first read dereferences it. The assignments before the
     * reads repeat the no-argument defaults, so fields with no bundle read, such as pendingText or
     * shiftLocked, still get them.
     */
    public KeypadOptions(Bundle bundle) {
        this.inputBuffers = new StringBuffer[2];
        this.pendingText = "";
        this.maxLengthMessage = "";
        this.minLengthMessage = "";
        this.keypadMargin = 0;
        this.topMargin = 0;
        this.highestTopMargin = 0;
        this.editCharReduceRate = 40;
        this.showCursor = false;
        this.hideLastCharAtOnce = false;
        this.disableSymbolMessage = "";
        this.hintTextSize = 0;
        this.playButtonSound = false;
        this.buttonEventListenerType = 0;
        this.leftRightMargin = 0;
        this.useTalkBack = false;
        this.speakPassword = false;
        this.useShiftOption = false;
        this.shiftLocked = false;
        this.language = 0;
        this.useClearButton = false;
        this.numpadUseCancelButton = false;
        this.qwertyUseCancelButton = true;
        this.sameKeyEncrypt = false;
        this.alertTitle = "";
        this.disableButtonEffect = false;
        this.customCursor = false;
        this.rsaPublicKey = "";
        this.eccPublicKey = "";
        this.autoFocusing = false;
        this.titleLabel = "";
        this.qwertyHeight = 1.0F;
        this.numberHeight = 1.0F;
        this.qwertyHorizontalHeight = 1.0F;
        this.numberHorizontalHeight = 1.0F;
        this.qwertyButtonMargin = 1.0F;
        this.numberButtonMargin = 1.0F;
        this.useNavibar = false;
        this.naviImagePrefix = "";
        this.hideTimerDelay = 2;
        this.noticeMessage = "";
        this.infoMessage = "";
        this.customDummy = false;
        this.disableDragEffect = false;
        this.dummyString = "";
        this.emptyKeyFlag = false;
        this.preventCapture = false;
        this.keypadAnimation = false;
        this.showMaxAlert = true;
        this.showMinAlert = false;
        this.customMaxAlert = false;
        this.customMinAlert = false;
        this.randomNumpad = false;
        this.customerVariant = false;
        this.newTypeKeyboard = 0;
        this.disableCompleteClose = false;
        this.landscapeScale = false;
        this.fullscreenTheme = false;
        this.keypadBgColor = -1;
        this.swapSymbolRearrange = false;
        this.numberSwapBackspace = false;
        this.randomNumpadCompleteButton = false;
        this.numberCompleteRearrange = false;
        this.forceLandscapeImage = false;
        this.customDummyComplete = false;
        this.inputCount = 0;
        this.widthScalePortrait = 1.0F;
        this.portraitMaxWidth = 0;
        this.landscapeMaxWidth = 0;
        this.portraitAlignment = 0;
        this.landscapeMaxWidthAlignment = 0;
        this.patternMinLength = 4;
        this.patternDotSizeRatio = 1.0F;
        this.patternLineSizeRatio = 1.0F;
        this.patternHitFactor = 1.0F;
        this.bundle = bundle;
        // A missing key falls back to the second argument, so keypadType becomes 5 here and
        // maxLength 16 below.
        this.keypadType = bundle.getInt("mTK_keypadType", 5);
        this.inputType = bundle.getInt("mTK_inputType", 0);
        this.maxLength = bundle.getInt("mTK_maxLength", 16);
        this.minLength = bundle.getInt("mTK_minLength", 0);
        this.label = bundle.getString("mTK_label");
        this.disableSymbol = bundle.getBoolean("mTK_disableSymbol", false);
        // Bundle.getString without a fallback returns null for a missing key. This read and the
        // other one-argument string reads below therefore replace the empty-string defaults with
        // null, and only label and hint are restored afterwards.
        this.disableSymbolMessage = bundle.getString("mTK_disableSymbolMessage");
        this.disableSpace = bundle.getBoolean("mTK_disableSpace", false);
        this.sequentialKey = bundle.getBoolean("mTK_sequencialkey", false);
        this.showCursor = bundle.getBoolean("mTK_showCursor", false);
        this.keyboardMode = bundle.getInt("", 0);
        this.hint = bundle.getString("mTK_setHint");
        this.hintTextSize = bundle.getInt("mTK_setHintTextSize", 0);
        this.maxLengthMessage = bundle.getString("mTK_maxLengthMessage");
        this.minLengthMessage = bundle.getString("mTK_minLengthMessage");
        // One-argument getInt yields 0 for a missing key, which matches the defaults above.
        this.keypadMargin = bundle.getInt("mTK_SetKeypadMargin");
        this.topMargin = bundle.getInt("mTK_SetKeypadTopMargin");
        this.highestTopMargin = bundle.getInt("mTK_SetKeypadHighestTopMargin");
        this.editCharReduceRate = bundle.getInt("mTK_SetEditCharReduceRate", 40);
        this.playButtonSound = bundle.getBoolean("mTK_PlayResButtonSound", false);
        this.buttonEventListenerType = bundle.getInt("mTK_ButtonEventListenerType", 0);
        // Falls back to -1, unlike the 0 that the no-argument constructor leaves.
        this.leftRightMargin = bundle.getInt("mTK_LeftRightMargin", -1);
        this.useTalkBack = bundle.getBoolean("mTK_UseTalkBack", false);
        this.speakPassword = bundle.getBoolean("mTK_SupportSpeakPassword", false);
        this.useShiftOption = bundle.getBoolean("mTK_UseShiftOption", false);
        this.disableButtonEffect = bundle.getBoolean("mTK_DisableButtonEffect", false);
        this.language = bundle.getInt("mTK_Language");
        // Here the bundle fallbacks differ from the defaults above: a missing key turns on
        // useClearButton and, below, sameKeyEncrypt, though both start false.
        this.useClearButton = bundle.getBoolean("mTK_Use_ClearButton", true);
        this.useNavibar = bundle.getBoolean("mTK_Use_Navibar", false);
        this.sameKeyEncrypt = bundle.getBoolean("mTK_SameKeyEncrypt", true);
        this.naviImagePrefix = bundle.getString("mTK_Custom_NaviImage_Prefix");
        this.hideTimerDelay = bundle.getInt("mTK_Hide_Timer_Delay", 2);
        // The four height factors fall back to 0.0 here, not the 1.0 of the no-argument
        // constructor, and no range check follows.
        this.qwertyHeight = bundle.getFloat("mTK_qwerty_height", 0.0F);
        this.numberHeight = bundle.getFloat("mTK_number_height", 0.0F);
        this.qwertyHorizontalHeight = bundle.getFloat("mTK_qwerty_horizontal_height", 0.0F);
        this.numberHorizontalHeight = bundle.getFloat("mTK_number_horizontal_height", 0.0F);
        this.customDummy = bundle.getBoolean("mTK_use_custom_dummy", false);
        this.disableDragEffect = bundle.getBoolean("mTK_disable_drag_effect", false);
        this.dummyString = bundle.getString("mTK_use_dummy_string", "");
        this.rsaPublicKey = bundle.getString("mTK_rsa_public_key");
        this.eccPublicKey = bundle.getString("mTK_ecc_public_key");
        this.autoFocusing = bundle.getBoolean("mTK_use_auto_focusing", false);
        this.numpadUseCancelButton = bundle.getBoolean("mTK_NumpadUseCancelBtn", false);
        this.qwertyUseCancelButton = bundle.getBoolean("mTK_QwertyUseCancelBtn", true);
        this.alertTitle = bundle.getString("mTK_alertdialog_title", PopupWindows.unscrambleString(""));
        this.autoFocusing = bundle.getBoolean("mTK_use_auto_focusing", false);
        this.qwertyButtonMargin = bundle.getFloat("mTK_qwerty_button_margin", 1.0F);
        this.numberButtonMargin = bundle.getFloat("mTK_number_button_margin", 1.0F);
        this.titleLabel = bundle.getString("mTK_title_label");
        this.customCursor = bundle.getBoolean("mTK_use_custom_cursor");
        this.infoMessage = bundle.getString("mTK_InfoMessage");
        this.noticeMessage = bundle.getString("mTK_Notice_Message");
        this.showMaxAlert = bundle.getBoolean("mTK_toastMaxAlert", true);
        this.showMinAlert = bundle.getBoolean("mTK_toastMinAlert", false);
        this.customMaxAlert = bundle.getBoolean("mTK_use_custom_max_alert");
        this.customMinAlert = bundle.getBoolean("mTK_use_custom_min_alert");
        this.randomNumpad = bundle.getBoolean("mTK_random_numpad");
        this.licenseFileName = bundle.getString("mTK_license_file_name", PBKDF.unscrambleString(""));
        this.customerVariant = bundle.getBoolean("mTK_set_busan_bank", false);
        this.newTypeKeyboard = bundle.getInt("mTK_new_type_keyboard", 0);
        this.disableCompleteClose = bundle.getBoolean("mTK_disable_complete_close", false);
        this.preventCapture = bundle.getBoolean("mTK_Prevent_Capture", false);
        this.emptyKeyFlag = bundle.getBoolean("", false);
        this.keypadAnimation = bundle.getBoolean("mTK_Use_Keypad_Animation", false);
        this.landscapeScale = bundle.getBoolean("mTK_use_landscape_scale", false);
        this.fullscreenTheme = bundle.getBoolean("mTK_use_fullscreen_theme", false);
        this.keypadBgColor = bundle.getInt("mTK_keypad_bg_color", -1);
        this.swapSymbolRearrange = bundle.getBoolean("mTK_querty_swap_symbol_rearrage", false);
        this.numberSwapBackspace = bundle.getBoolean("mTK_number_swap_backspace_complete", false);
        this.randomNumpadCompleteButton = bundle.getBoolean("mTK_use_random_numpad_complete_button", false);
        this.forceLandscapeImage = bundle.getBoolean("mTK_use_force_landscape_image", false);
        this.numberCompleteRearrange = bundle.getBoolean("mTK_random_number_change_complete_to_rearrange", false);
        this.customDummyComplete = bundle.getBoolean("mTK_use_custom_dummy_complete", false);
        this.widthScalePortrait = bundle.getFloat("mTK_width_scale_portrait", 1.0F);
        this.useVibration = bundle.getBoolean("mTK_keypad_use_vibration", false);
        // Falls back to -1 when missing, and vibrationMillis falls back to 50.
        this.vibrationAmplitude = bundle.getInt("mTK_keypad_vibration_amplitude", -1);
        this.vibrationMillis = bundle.getInt("mTK_keypad_vibration_milliseconds", 50);
        this.waterEffect = bundle.getBoolean("mTK_use_animation_water_effect", false);
        // The width limits and their alignments fall back to 0, the same as the no-argument
        // defaults.
        this.portraitMaxWidth = bundle.getInt("mTK_keypad_max_width_pixel_portrait", 0);
        this.landscapeMaxWidth = bundle.getInt("mTK_keypad_max_width_pixel_landscape", 0);
        this.portraitAlignment = bundle.getInt("mTK_keypad_max_width_pixel_portrait_alignment", 0);
        this.landscapeMaxWidthAlignment = bundle.getInt("mTK_keypad_max_width_pixel_landscape_alignment", 0);
        // Type 2 re-reads keypadType with fallback 4 instead of 5 and forces randomNumpad on.
        // Without the key the type becomes 4; with the key stored as 7 it stays 7.
        if (this.newTypeKeyboard == 2) {
            this.keypadType = bundle.getInt("mTK_keypadType", 4);
            this.randomNumpad = true;
        }

        this.legacyEffectLayout = bundle.getBoolean("mTK_use_legacy_effect_layout", false);
        this.patternMinLength = bundle.getInt("mTK_pattern_min_length", 4);
        this.patternDefaultLabel = bundle.getString("mTK_pattern_default_label", PopupWindows.unscrambleString(""));
        this.patternWrongLabel = bundle.getString("mTK_pattern_wrong_label", PBKDF.unscrambleString(""));
        this.patternDefaultColor = bundle.getInt("mTK_pattern_default_color", Color.parseColor(PopupWindows.unscrambleString("")));
        this.patternWrongColor = bundle.getInt("mTK_pattern_wrong_color", Color.parseColor(PBKDF.unscrambleString("")));
        // Falls back to 700, which the 0 to 2000 clamp below leaves unchanged.
        this.patternClearDelayMillis = bundle.getInt("mTK_pattern_clear_delay_millis", 700);
        this.patternTitleDefaultColor = bundle.getInt("mTK_pattern_title_default_color", Color.parseColor(PopupWindows.unscrambleString("")));
        this.patternTitleWrongColor = bundle.getInt("mTK_pattern_title_wrong_color", Color.parseColor(PBKDF.unscrambleString("")));
        // Falls back to true, unlike most boolean reads here.
        this.patternLogoAnimation = bundle.getBoolean("mTK_pattern_use_logo_animation", true);
        this.patternLineColor = bundle.getInt("mTK_pattern_line_color", Color.parseColor(PopupWindows.unscrambleString("")));
        this.patternStealthMode = bundle.getBoolean("mTK_pattern_use_stealth_mode", false);
        this.patternDotSizeRatio = bundle.getFloat("mTK_pattern_dot_size_ratio", 1.0F);
        this.patternLineSizeRatio = bundle.getFloat("mTK_pattern_line_size_ratio", 1.0F);
        this.patternVibration = bundle.getBoolean("mTK_pattern_use_vibration", false);
        this.patternVibrationAmplitude = bundle.getInt("mTK_pattern_vibration_amplitude", -1);
        this.patternVibrationMillis = bundle.getInt("mTK_pattern_vibration_milliseconds", 50);
        this.patternDarkMode = bundle.getBoolean("mTK_pattern_use_darkmode", false);
        this.patternHitFactor = bundle.getFloat("mTK_pattern_hit_factor", 1.0F);
        // A missing key gives null; a stored value that does not implement ITransKeyActionListener
        // throws ClassCastException here.
        this.patternListener = (ITransKeyActionListener)bundle.getSerializable("mTK_pattern_callback_listener");
        // Values below 1 become 1 and values above 8 become 9, so the result lies in 1 to 9. For
        // example, 0 gives 1, 8 stays 8, and 12 gives 9.
        if (this.patternMinLength < 1) {
            this.patternMinLength = 1;
        } else if (this.patternMinLength > 8) {
            this.patternMinLength = 9;
        }

        // Out-of-range values reset to 30, not to the nearer bound: 20 and 150 both give 30, while
        // 75 stays.
        if (this.editCharReduceRate < 30 || this.editCharReduceRate > 100) {
            this.editCharReduceRate = 30;
        }

        // Clamped to 0 to 2000 ms: -50 gives 0 and 5000 gives 2000.
        if (this.patternClearDelayMillis > 2000) {
            this.patternClearDelayMillis = 2000;
        } else if (this.patternClearDelayMillis < 0) {
            this.patternClearDelayMillis = 0;
        }

        // Zero or a negative value, including a stored 0, falls back to 16.
        if (this.maxLength <= 0) {
            this.maxLength = 16;
        }

        // Negative values become 0; no comparison against maxLength follows.
        if (this.minLength < 0) {
            this.minLength = 0;
        }

        // Any value other than the five accepted mTK_TYPE_TEXT_ constants becomes 0.
        if (this.inputType != mTK_TYPE_TEXT_IMAGE && this.inputType != mTK_TYPE_TEXT_PASSWORD && this.inputType != mTK_TYPE_TEXT_PASSWORD_EX && this.inputType != mTK_TYPE_TEXT_PASSWORD_IMAGE && this.inputType != mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
            this.inputType = 0;
        }

        if (this.label == null) {
            this.label = "";
        }

        // Only 1 is kept; any other value, such as 2, becomes 0.
        if (this.keyboardMode != 1) {
            this.keyboardMode = 0;
        }

        // A missing hint becomes a fixed Korean prompt, while an empty string passes through
        // unchanged.
        if (this.hint == null) {
            this.hint = "보안입력필드입니다.";
        }

        if (this.editCharReduceRate < 30 || this.editCharReduceRate > 100) {
            this.editCharReduceRate = 30;
        }

        // Both size ratios are clamped to 0.3 to 2.5: 3.0 gives 2.5, 0.1 gives 0.3, and 1.0 stays.
        if (this.patternDotSizeRatio > 2.5F) {
            this.patternDotSizeRatio = 2.5F;
        }

        if (this.patternDotSizeRatio < 0.3F) {
            this.patternDotSizeRatio = 0.3F;
        }

        if (this.patternLineSizeRatio > 2.5F) {
            this.patternLineSizeRatio = 2.5F;
        }

        if (this.patternLineSizeRatio < 0.3F) {
            this.patternLineSizeRatio = 0.3F;
        }

    }

    /**
     * Returns 0, reporting that the parcel content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
