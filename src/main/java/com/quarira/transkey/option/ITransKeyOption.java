/*
 * Names the settings for a secure on-screen keypad and its results. Int codes cover input type,
 * resource style, keypad layout, language, orientation, listener kind, crypt location, unique-id
 * use, finish or continue, and alignment; String constants are the keys under which settings and
 * results are named. Every field of an interface is implicitly public static final, so each one is
 * a compile-time constant that the compiler copies into the classes that read it. Changing a value
 * therefore takes effect only after those classes are recompiled. Different groups reuse the same
 * small numbers, so a code has meaning only within its own group.
 */
package com.quarira.transkey.option;

/**
 * Holds no methods or state, so an implementing class gains nothing but unqualified access to
 * these constants.
 */
public interface ITransKeyOption {

    /**
     * Input-type codes run from 0 to 4 with no gaps, so a new one should take 5 to stay distinct.
     */
    int mTK_TYPE_TEXT_IMAGE = 0;
    int mTK_TYPE_TEXT_PASSWORD = 1;
    int mTK_TYPE_TEXT_PASSWORD_EX = 2;
    int mTK_TYPE_TEXT_PASSWORD_IMAGE = 3;
    int mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE = 4;

    /**
     * Resource codes 0 to 2 share numbers with the input-type codes above, so a bare 1 could mean
     * either group.
     */
    int mTK_TYPE_RESOURSE_NORMAL = 0;
    int mTK_TYPE_RESOURSE_NEW = 1;
    int mTK_TYPE_RESOURSE_RANDOM = 2;

    /**
     * Keypad-layout codes run from 4 to 10 and the older codes below run from 0 to 3, so an int
     * value alone shows which of the two numbering schemes it belongs to.
     */
    int mTK_TYPE_KEYPAD_NUMBER = 4;
    int mTK_TYPE_KEYPAD_QWERTY_LOWER = 5;
    int mTK_TYPE_KEYPAD_QWERTY_UPPER = 6;
    int mTK_TYPE_KEYPAD_ABCD_LOWER = 7;
    int mTK_TYPE_KEYPAD_ABCD_UPPER = 8;
    int mTK_TYPE_KEYPAD_SYMBOL = 9;
    int mTK_TYPE_KEYPAD_PATTERN = 10;

    /**
     * The older scheme has two symbol codes (2 and 3), while the newer one has a single symbol
     * code (9) plus a pattern code (10) that has no older match.
     */
    int mTK_OLD_TYPE_ABCD_LOWER = 0;
    int mTK_OLD_TYPE_ABCD_UPPER = 1;
    int mTK_OLD_TYPE_SYMBOL1 = 2;
    int mTK_OLD_TYPE_SYMBOL2 = 3;

    /**
     * Module selector: the default is 0 and the alternative is 1.
     */
    int mTK_CMVP_MODULE = 1;
    int mTK_DEFAULT_MODULE = 0;

    /**
     * Fifteen language codes run from 0 to 14 in order with no gaps, so the next free value is 15.
     */
    int mTK_Language_Korean = 0;
    int mTK_Language_English = 1;
    int mTK_Language_Chinese = 2;
    int mTK_Language_Japanese = 3;
    int mTK_Language_Vietnames = 4;
    int mTK_Language_Mongolian = 5;
    int mTK_Language_Thai = 6;
    int mTK_Language_Indonesian = 7;
    int mTK_Language_Uzbek = 8;
    int mTK_Language_Philippines = 9;
    int mTK_Language_Cambodian = 10;
    int mTK_Language_Russian = 11;
    int mTK_Language_Nepalese = 12;
    int mTK_Language_Srilankan = 13;
    int mTK_Language_Myanmar = 14;

    /////////////////////
    // input parameters
    /////////////////////
    String mTK_PARAM_TYPE_KEYBOARD_RESOURCE = "mTK_new_type_keyboard";
    /**
     * Each key matches only by its literal text, so the quoted string, not the constant name, is
     * what must stay fixed when a name changes.
     */
    String mTK_PARAM_LANGUAGE = "mTK_Language";
    String mTK_PARAM_INPUT_TYPE = "mTK_inputType";
    /**
     * The max and min length keys are separate entries, so either bound can be given without the
     * other.
     */
    String mTK_PARAM_INPUT_MAXLENGTH = "mTK_maxLength";
    String mTK_PARAM_INPUT_MINLENGTH = "mTK_minLength";
    String mTK_PARAM_DATA_LENGTH = "mTK_dataLength";
    String mTK_PARAM_SHOW_COMPLETE = "mTK_showComplete";
    String mTK_PARAM_SHOW_CURSOR = "mTK_showCursor";
    String mTK_PARAM_USE_CUSTOM_DUMMY = "mTK_use_custom_dummy";
    String mTK_PARAM_USE_CUSTOM_DUMMY_COMPLETE = "mTK_use_custom_dummy_complete";
    String mTK_PARAM_SAMEKEY_ENCRYPT_ENABLE = "mTK_SameKeyEncrypt";
    String mTK_PARAM_ERROR_MESSAGE = "mTK_errorMessage";
    String mTK_PARAM_MAX_LENGTH_MESSAGE = "mTK_maxLengthMessage";
    String mTK_PARAM_MIN_LENGTH_MESSAGE = "mTK_minLengthMessage";
    String mTK_PARAM_INFO_MESSAGE = "mTK_InfoMessage";
    String mTK_PARAM_DUMMY_DATA = "mTK_dummyData";
    String mTK_PARAM_RS_SECUREDATA = "mTK_securedata";
    String mTK_PARAM_USE_CUSTOM_MAX_ALERT = "mTK_use_custom_max_alert";
    String mTK_PARAM_USE_CUSTOM_MIN_ALERT = "mTK_use_custom_min_alert";
    String mTK_PARAM_LICENSE_FILE_NAME = "mTK_license_file_name";
    String mTK_PARAM_DISABLE_COMPLETE_CLOSE = "mTK_disable_complete_close";
    String mTK_PARAM_USE_CUSTOM_CURSOR = "mTK_use_custom_cursor";
    String mTK_PARAM_SET_HINT = "mTK_setHint";
    String mTK_PARAM_SET_HINT_TEXT_SIZE = "mTK_setHintTextSize";
    
    /////////////////////
    // keypad parameters
    /////////////////////
    String mTK_PARAM_KEYPAD_TYPE = "mTK_keypadType";
    String mTK_PARAM_RANDOM_NUMPAD = "mTK_random_numpad";
    String mTK_PARAM_DISABLE_SYMBOL = "mTK_disableSymbol";
    String mTK_PARAM_DISABLE_SYMBOL_MESSAGE = "mTK_disableSymbolMessage";
    String mTK_PARAM_USE_LANDSCAPE_SCALE = "mTK_use_landscape_scale";
    String mTK_PARAM_USE_RANDOM_NUMPAD_COMPLETE_BUTTON = "mTK_use_random_numpad_complete_button";
    String mTK_PARAM_RANDOM_NUMPAD_SWAP_BACKSPACE_COMPLETE = "mTK_number_swap_backspace_complete";
    String mTK_PARAM_RANDOM_NUMPAD_CHANGE_COMPLETE_TO_REARRANGE = "mTK_random_number_change_complete_to_rearrange";
    String mTK_PARAM_CUSTOM_NAVIIMAGE_PREFIX = "mTK_Custom_NaviImage_Prefix";
    /**
     * The literal spelling here differs from the constant name, and the literal is the part that
     * any lookup compares.
     */
    String mTK_PARAM_SEQUENTIALKEY = "mTK_sequencialkey";
    String mTK_PARAM_SET_BUSAN_BANK = "mTK_set_busan_bank";

    /////////////////////
    // Qwerty Keypad Parameters
    /////////////////////
    String mTK_PARAM_QWERTY_SWAP_SYMBOL_REARRANGE = "mTK_querty_swap_symbol_rearrage";

    /////////////////////
    // result values and option values
    /////////////////////
    int mTK_ERROR_NONE = 1;
    /**
     * Success is 1 and failure is 0, which is the reverse of a zero-means-success convention, so a
     * check should compare against mTK_ERROR_NONE by name.
     */
    int mTK_ERROR = 0;
    String mTK_PARAM_ERROR = "mTK_error";

    /**
     * Zero means both orientations are allowed; 1 and 2 each fix a single one.
     */
    int mTK_Orientation_PortraitAndLandscape = 0;
    int mTK_Orientation_Portrait = 1;
    int mTK_Orientation_Landscape = 2;

    /**
     * The two listener kinds are 0 and 1, which is the same pair of values used by several other
     * two-way groups here.
     */
    int mTK_ONTOUCH_LISTENER = 0;
    int mTK_ONCLICK_LISTENER = 1;

    /**
     * Local is 0 and server is 1; the int gives no other link to the key it is paired with.
     */
    int mTK_TYPE_CRYPT_LOCAL = 0;
    int mTK_TYPE_CRYPT_SERVER = 1;

    /**
     * Flags 0 and 1 for not using or using a unique id, next to the two keys that name it.
     */
    int mTK_TYPE_UNIQUEID_NOTUSE = 0;
    int mTK_TYPE_UNIQUEID_USE = 1;
    String mTK_PARAM_UNIQUEID = "mTK_uniqueId";
    String mTK_PARAM_UNIQUEID_EX = "mTK_uniqueIdEx";
    
    /**
     * Finish is 0 and continue is 1, a two-state choice kept apart from the error codes, which use
     * 1 for success.
     */
    int mTK_TYPE_FINISH = 0;
    int mTK_TYPE_CONTINUE = 1;

    /**
     * Params and results each have their own array key, so input and output values stay under
     * separate names.
     */
    String mTK_PARAM_PARAMS_ARRAY = "mTK_ParamsArray";
    String mTK_PARAM_RESULTS_ARRAY = "mTK_ResultsArray";

    /**
     * Three cipher-data keys differ only by their suffix, and the exact suffix decides which value
     * is read.
     */
    String mTK_PARAM_CIPHER_DATA = "mTK_cipherData";
    String mTK_PARAM_CIPHER_DATA_EX = "mTK_cipherDataEx";
    String mTK_PARAM_CIPHER_DATA_EX_PADDING = "mTK_cipherDataExPadding";
    String mTK_PARAM_SECURE_KEY = "mTK_secureKey";
    String mTK_PARAM_SECURE_DATA = "mTK_secureData";
    String mTK_PARAM_SECURE_DATA_WITH_TIMESTAMP = "mTK_secureDataWithTimestamp";
    /**
     * The constant names contain "PUBLICK" but the literals say "public"; only the literal text is
     * compared.
     */
    String mTK_PARAM_RSA_PUBLICK_KEY = "mTK_rsa_public_key";
    String mTK_PARAM_ECC_PUBLICK_KEY = "mTK_ecc_public_key";
    String mTK_PARAM_ECC_DATA = "mTK_ecc_data_format";
    
    String mTK_PARAM_KEYPAD_BG_COLOR = "mTK_keypad_bg_color";
    String mTK_PARAM_NUMBER_HEIGHT = "mTK_number_height";
    String mTK_PARAM_NUMBER_HORIZONTAL_HEIGHT = "mTK_number_horizontal_height";
    String mTK_PARAM_NUMBER_BUTTON_MARGIN = "mTK_number_button_margin";
    String mTK_PARAM_QWERTY_HEIGHT = "mTK_qwerty_height";
    String mTK_PARAM_QWERTY_HORIZONTAL_HEIGHT = "mTK_qwerty_horizontal_height";
    String mTK_PARAM_QWERTY_BUTTON_MARGIN = "mTK_qwerty_button_margin";
    String mTK_PARAM_DISABLE_SPACE = "mTK_disableSpace";
    String mTK_PARAM_USE_SHIFT_OPTION = "mTK_UseShiftOption";

    String mTK_PARAM_USE_ATM_MODE = "mTK_Use_ATM_Mode";
    String mTK_PARAM_WIDTH_SCALE_PORTRAIT = "mTK_width_scale_portrait";
    String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_PORTRAIT = "mTK_keypad_max_width_pixel_portrait";
    String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_LANDSCAPE = "mTK_keypad_max_width_pixel_landscape";
    String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_PORTRAIT_ALIGNMENT = "mTK_keypad_max_width_pixel_portrait_alignment";
    String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_LANDSCAPE_ALIGNMENT = "mTK_keypad_max_width_pixel_landscape_alignment";
    String mTK_PARAM_KEYPAD_MARGIN = "mTK_SetKeypadMargin";
    String mTK_PARAM_KEYPAD_TOP_MARGIN = "mTK_SetKeypadTopMargin";
    String mTK_PARAM_KEYPAD_LEFT_RIGHT_MARGIN = "mTK_LeftRightMargin";
    String mTK_PARAM_KEYPAD_HIGHEST_TOP_MARGIN = "mTK_SetKeypadHighestTopMargin";
    String mTK_PARAM_EDIT_CHAR_REDUCE_RATE = "mTK_SetEditCharReduceRate";
    String mTK_PARAM_DIALOG_KEYPAD_WIDTH = "mTK_Dialog_Keypad_Width"; 
    String mTK_PARAM_QWERTY_USE_CANCEL_BUTTON = "mTK_QwertyUseCancelBtn";
    String mTK_PARAM_NUMPAD_USE_CANCEL_BUTTON = "mTK_NumpadUseCancelBtn";
    String mTK_PARAM_NOTICE_MESSAGE = "mTK_Notice_Message";
    
    String mTK_PARAM_USE_FULLSCREEN_THEME = "mTK_use_fullscreen_theme";
    String mTK_PARAM_CRYPT_ALGORITHM = "mTK_cryptAlgorithm";
    String mTK_PARAM_CRYPT_TYPE = "mTK_cryptType";

    String mTK_PARAM_USE_NAVIBAR = "mTK_Use_Navibar";
    String mTK_PARAM_PREVENT_CAPTURE = "mTK_Prevent_Capture";
    String mTK_PARAM_USE_CLEAR_BUTTON = "mTK_Use_ClearButton";
    String mTK_PARAM_DISABLE_BUTTON_EFFECT = "mTK_DisableButtonEffect";
    String mTK_PARAM_USE_LEGACY_EFFECT_LAYOUT = "mTK_use_legacy_effect_layout";
    /**
     * The three PBKDF2 keys are separate, so the salt, the count-named entry and the random key
     * can each be set alone.
     */
    String mTK_PARAM_PBKDF2_SALT = "mTK_Pbkdf_salt";
    /**
     * The literal ends in "initalVector", not in the "IT" of the constant name, and any lookup
     * depends on that literal.
     */
    String mTK_PARAM_PBKDF2_IT = "mTK_Pbkdf_initalVector";
    String mTK_PARAM_PBKDF2_RANDKEY = "mTK_Pbkdf_randkey";
    String mTK_PARAM_USE_AUTO_FOCUSING = "mTK_use_auto_focusing";
    String mTK_PARAM_USE_TALKBACK = "mTK_UseTalkBack";
    String mTK_PARAM_SUPPORT_ORIENTATION = "mTK_support_orientation";
    String mTK_PARAM_SUPPORT_ACCESSIBILITY_SPEAK_PASSWORD = "mTK_SupportSpeakPassword";

    /////////////////////
    // Pattern parameters
    /////////////////////
    String mTK_PARAM_PLAY_RES_BUTTON_SOUND = "mTK_PlayResButtonSound";
    String mTK_PARAM_ALERTDIALOG_TITLE = "mTK_alertdialog_title";
    String mTK_PARAM_USE_TOAST_MAX_ALERT = "mTK_toastMaxAlert";
    String mTK_PARAM_USE_TOAST_MIN_ALERT = "mTK_toastMinAlert";
    String mTK_PARAM_PATTERN_MIN_LENGTH = "mTK_pattern_min_length";
    String mTK_PARAM_PATTERN_CALLBACK_LISTENER = "mTK_pattern_callback_listener";
    String mTK_PARAM_PATTERN_HIT_FACTOR = "mTK_pattern_hit_factor";
    String mTK_PARAM_USE_ANIMATION_WATER_EFFECT = "mTK_use_animation_water_effect";
    String mTK_PARAM_USE_FORCE_LANDSCAPE_IMAGE = "mTK_use_force_landscape_image";
    /**
     * The constant name says EVENT but the literal says "effect"; the literal is what is stored
     * and compared.
     */
    String mTK_PARAM_DISABLE_DRAG_EVENT = "mTK_disable_drag_effect";
    
    /**
     * The literal for this key omits the word "title" that appears in the constant name.
     */
    String mTK_PARAM_PATTERN_TITLE_DEFAULT_TEXT = "mTK_pattern_default_label";
    String mTK_PARAM_PATTERN_TITLE_DEFAULT_COLOR = "mTK_pattern_title_default_color";
    String mTK_PARAM_PATTERN_TITLE_WRONG_TEXT = "mTK_pattern_wrong_label";
    String mTK_PARAM_PATTERN_TITLE_WRONG_COLOR = "mTK_pattern_title_wrong_color";

    /**
     * Default, line and wrong colours have separate keys, so each state of the pattern can be
     * styled alone.
     */
    String mTK_PARAM_PATTERN_DEFAULT_COLOR = "mTK_pattern_default_color";
    String mTK_PARAM_PATTERN_LINE_COLOR = "mTK_pattern_line_color";
    String mTK_PARAM_PATTERN_WRONG_COLOR = "mTK_pattern_wrong_color";
    /**
     * The literal ends in "millis", which gives the unit expected for the delay value.
     */
    String mTK_PARAM_PATTERN_CLEAR_DELAY_MILLIS = "mTK_pattern_clear_delay_millis";
    String mTK_PARAM_PATTERN_DOT_SIZE_RATIO = "mTK_pattern_dot_size_ratio";
    String mTK_PARAM_PATTERN_LINE_SIZE_RATIO = "mTK_pattern_line_size_ratio";

    String mTK_PARAM_PATTERN_USE_DARKMODE = "mTK_pattern_use_darkmode";
    String mTK_PARAM_PATTERN_USE_LOGO_ANIMATION = "mTK_pattern_use_logo_animation";
    String mTK_PARAM_PATTERN_USE_VIBRATION = "mTK_pattern_use_vibration";
    /**
     * Amplitude and duration are separate keys, so either can be set without the other.
     */
    String mTK_PARAM_PATTERN_VIBRATION_AMPLITUDE = "mTK_pattern_vibration_amplitude";
    String mTK_PARAM_PATTERN_VIBRATION_MILLISECONDS = "mTK_pattern_vibration_milliseconds";
    String mTK_PARAM_PATTERN_USE_STEALTH_MODE = "mTK_pattern_use_stealth_mode";

    //////////////////////
    // dummy string and RSA data parameters
    //////////////////////
    String mTK_PARAM_CUSTOM_DUMMY_STRING = "mTK_use_dummy_string";
    /**
     * Pairs with the ECC data-format key above, with RSA in place of ECC.
     */
    String mTK_PARAM_RSA_DATA = "mTK_rsa_data_format";

    /////////////////////////////////////////////////
    // keypad animation and vibration parameters
    /////////////////////////////////////////////////
    String mTK_PARAM_HIDE_TIMER_DELAY = "mTK_Hide_Timer_Delay";
    /**
     * The delay, animation and vibration keys are independent, with one string per setting.
     */
    String mTK_PARAM_USE_KEYPAD_ANIMATION = "mTK_Use_Keypad_Animation";
    String mTK_PARAM_KEYPAD_USE_VIBRATION = "mTK_keypad_use_vibration";
    String mTK_PARAM_KEYPAD_VIBRATION_AMPLITUDE = "mTK_keypad_vibration_amplitude";
    String mTK_PARAM_KEYPAD_VIBRATION_MILLISECONDS = "mTK_keypad_vibration_milliseconds";

    /**
     * A key whose literal matches the listener-type codes by name; the code alone does not link it
     * to those values.
     */
    String mTK_PARAM_BUTTON_EVENT_LISTENER_TYPE = "mTK_ButtonEventListenerType";

    ///////////////////////////////////////////
    // Custom Label
    ///////////////////////////////////////////
    String mTK_PARAM_NAME_LABEL = "mTK_label";
    String mTK_PARAM_TITLE_LABEL = "mTK_title_label";
    /**
     * The sign of each value gives its direction: center is 0, right is positive and left is
     * negative.
     */
    int mTK_ALIGN_CENTER = 0x0;
    int mTK_ALIGN_RIGHT = 0x1;
    int mTK_ALIGN_LEFT = -1;
    
    /**
     * The last key stands alone and is not grouped with the alignment codes just above it.
     */
    String mTK_PARAM_POPOVER_INPUTLABEL_HIDE = "mTK_popover_inputLabel_hide";
}
