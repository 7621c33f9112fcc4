/*
 * Gathers the string keys, empty-text defaults, numeric setting values and shared int arrays that
 * other keypad code refers to by name, with no behaviour of its own. Every member is static. The
 * string and int members are compile-time constants, while the arrays are mutable fields shared by
 * the whole process. Class loading does nothing beyond creating the six empty arrays.
 */
package com.quarira.transkey.keypad;

import android.app.Activity;

/**
 * Extends Activity but declares no lifecycle methods, so an instance behaves as a plain Activity.
 * The constants are reachable without any instance.
 */
public class KeypadSettings extends Activity {
	/**
	 * Each key is a fixed text beginning with mTK_, and a lookup matches on that exact,
	 * case-sensitive text. The spelling inside the quotes, not the constant name, is what other
	 * code must agree with. The texts mix camelCase, snake_case and capitalised forms, so a key
	 * cannot be derived from its constant name.
	 */
	public static final String KEY_MAX_LENGTH = "mTK_maxLength";
	public static final String KEY_MIN_LENGTH = "mTK_minLength";
	public static final String KEY_MAX_LENGTH_MESSAGE = "mTK_maxLengthMessage";
	public static final String KEY_MIN_LENGTH_MESSAGE = "mTK_minLengthMessage";
	public static final String KEY_CIPHER_DATA = "mTK_cipherData";
	public static final String KEY_SET_HINT = "mTK_setHint";
	public static final String KEY_SHOW_COMPLETE = "mTK_showComplete";
	/**
	 * This text and the one below differ only in the case of one letter. Because string matching
	 * is case-sensitive they are two distinct keys, and swapping the constants would read a
	 * different entry.
	 */
	public static final String KEY_SECURE_DATA_LOWER = "mTK_securedata";
	public static final String KEY_SECURE_DATA = "mTK_secureData";
	public static final String KEY_SECURE_KEY = "mTK_secureKey";
	public static final String KEY_INFO_MESSAGE = "mTK_InfoMessage";
	public static final String KEY_TITLE_LABEL = "mTK_title_label";
	public static final String KEY_SHOW_CURSOR = "mTK_showCursor";
	public static final String KEY_ERROR_MESSAGE = "mTK_errorMessage";
	public static final String KEY_LABEL = "mTK_label";
	public static final String KEY_RESULTS_ARRAY = "mTK_ResultsArray";
	public static final String KEY_INPUT_TYPE = "mTK_inputType";
	public static final String KEY_DATA_LENGTH = "mTK_dataLength";
	public static final String KEY_CIPHER_DATA_EX = "mTK_cipherDataEx";
	public static final String KEY_PARAMS_ARRAY = "mTK_ParamsArray";		
	public static final String KEY_DISABLE_SYMBOL = "mTK_disableSymbol";
	public static final String KEY_DISABLE_SYMBOL_MESSAGE = "mTK_disableSymbolMessage";	
	public static final String KEY_USE_CLEAR_BUTTON = "mTK_Use_ClearButton";
	public static final String KEY_ERROR = "mTK_error";	
	public static final String KEY_CIPHER_DATA_EX_PADDING = "mTK_cipherDataExPadding";	
	public static final String KEY_NOTICE_MESSAGE	= "mTK_Notice_Message";
	public static final String KEY_RSA_PUBLIC_KEY = "mTK_rsa_public_key";
	public static final String KEY_CRYPT_TYPE	= "mTK_cryptType";											  			
	public static final String KEY_CRYPT_ALGORITHM = "mTK_cryptAlgorithm";
	public static final String KEY_USE_KEYPAD_ANIMATION = "mTK_Use_Keypad_Animation";										
	public static final String KEY_USE_SHIFT_OPTION = "mTK_UseShiftOption";
	public static final String KEY_LANGUAGE="mTK_Language";
	public static final String KEY_USE_NAVIBAR = "mTK_Use_Navibar";	
	public static final String KEY_NUMBER_SWAP_BACKSPACE_COMPLETE = "mTK_number_swap_backspace_complete";
	public static final String KEY_NUMBER_BUTTON_MARGIN = "mTK_number_button_margin";
	public static final String KEY_SET_KEYPAD_TOP_MARGIN = "mTK_SetKeypadTopMargin";
	public static final String KEY_LEFT_RIGHT_MARGIN = "mTK_LeftRightMargin";
	public static final String KEY_NUMPAD_USE_CANCEL_BTN = "mTK_NumpadUseCancelBtn";
	public static final String KEY_PREVENT_CAPTURE = "mTK_Prevent_Capture";
	public static final String KEY_DUMMY_DATA = "mTK_dummyData";
	public static final String KEY_USE_DUMMY_STRING = "mTK_use_dummy_string";
	/**
	 * Here the quoted text is spelled differently from the constant name, as it also is for the
	 * initial-vector and symbol-rearrange keys below. Referencing the constant keeps callers on
	 * the exact text.
	 */
	public static final String KEY_SEQUENTIAL_KEY = "mTK_sequencialkey";
	public static final String KEY_DISABLE_DRAG_EFFECT = "mTK_disable_drag_effect";
	public static final String KEY_SAME_KEY_ENCRYPT = "mTK_SameKeyEncrypt";
	public static final String KEY_BUTTON_EVENT_LISTENER_TYPE = "mTK_ButtonEventListenerType";
	public static final String KEY_USE_RANDOM_NUMPAD_COMPLETE_BUTTON = "mTK_use_random_numpad_complete_button";
	public static final String KEY_USE_TALK_BACK = "mTK_UseTalkBack";
	public static final String KEY_DISABLE_BUTTON_EFFECT = "mTK_DisableButtonEffect";	
	public static final String KEY_USE_CUSTOM_DUMMY = "mTK_use_custom_dummy";
	public static final String KEY_USE_AUTO_FOCUSING = "mTK_use_auto_focusing";
	public static final String KEY_SET_HINT_TEXT_SIZE ="mTK_setHintTextSize";
	public static final String KEY_DISABLE_SPACE = "mTK_disableSpace";
	public static final String KEY_DIALOG_KEYPAD_WIDTH = "mTK_Dialog_Keypad_Width";	
	public static final String KEY_TOAST_MIN_ALERT = "mTK_toastMinAlert";
	public static final String KEY_TOAST_MAX_ALERT = "mTK_toastMaxAlert";
	public static final String KEY_CUSTOM_NAVI_IMAGE_PREFIX = "mTK_Custom_NaviImage_Prefix";
	public static final String KEY_USE_CUSTOM_CURSOR = "mTK_use_custom_cursor";
	public static final String KEY_USE_CUSTOM_MIN_ALERT = "mTK_use_custom_min_alert";
	public static final String KEY_USE_CUSTOM_MAX_ALERT = "mTK_use_custom_max_alert";
	/**
	 * This constant and the next hold identical text, so they address one and the same entry.
	 * Writing through one name and reading through the other sees the same value.
	 */
	public static final String KEY_RSA_DATA_FORMAT = "mTK_rsa_data_format";
	public static final String KEY_RSA_DATA_FORMAT_2 = "mTK_rsa_data_format";
	
	public static final String KEY_PBKDF_INITIAL_VECTOR = "mTK_Pbkdf_initalVector";
	public static final String KEY_ALERT_DIALOG_TITLE = "mTK_alertdialog_title";
	
	public static final String KEY_NUMBER_HEIGHT =  "mTK_number_height";
	public static final String KEY_QWERTY_HEIGHT = "mTK_qwerty_height";
	public static final String KEY_QWERTY_BUTTON_MARGIN = "mTK_qwerty_button_margin";
	public static final String KEY_SUPPORT_ORIENTATION = "mTK_support_orientation";
	public static final String KEY_SET_KEYPAD_HIGHEST_TOP_MARGIN = "mTK_SetKeypadHighestTopMargin";
	
	public static final String KEY_PLAY_RES_BUTTON_SOUND = "mTK_PlayResButtonSound";
	public static final String KEY_SUPPORT_SPEAK_PASSWORD = "mTK_SupportSpeakPassword";
	public static final String KEY_SET_KEYPAD_MARGIN = "mTK_SetKeypadMargin";
	
	public static final String KEY_KEYPAD_TYPE = "mTK_keypadType";
	
	public static final String KEY_POPOVER_INPUT_LABEL_HIDE = "mTK_popover_inputLabel_hide";
	
	public static final String KEY_HIDE_TIMER_DELAY = "mTK_Hide_Timer_Delay";
	
	public static final String KEY_QWERTY_SWAP_SYMBOL_REARRANGE = "mTK_querty_swap_symbol_rearrage";
	
	public static final String KEY_SET_EDIT_CHAR_REDUCE_RATE = "mTK_SetEditCharReduceRate";
	
	/**
	 * All five hold the same empty text, so a value read back can't show which of them served as
	 * the default.
	 */
	public static final String EMPTY_LABEL="";
	public static final String EMPTY_VALUE = "";
	public static final String EMPTY_DEFAULT = "";
	public static final String EMPTY_HINT = "";
	public static final String EMPTY_DUMMY = "";
	
	/**
	 * The numeric settings are grouped in blocks of three or four. Values repeat across names,
	 * with 0 and 1 appearing many times, so code branching on a value alone can't tell which named
	 * setting produced it.
	 */
	public static final int SETTING_PHI = 0;
	public static final int SETTING_RHO = 0;
	public static final int SETTING_TAU = 2;
	public static final int SETTING_XI = 9;
	
	public static final int SETTING_DELTA = 0;
	public static final int SETTING_THETA = 1;
	public static final int SETTING_IOTA = 1;
	public static final int SETTING_KAPPA = 3;
	
	public static final int SETTING_MU = 1;
	public static final int SETTING_NU = 1;
	public static final int SETTING_OMICRON = 3;
	public static final int SETTING_PI = 2;
	
	public static final int SETTING_ALPHA = 1;
	public static final int SETTING_BETA = 0;
	public static final int SETTING_GAMMA = 2;
	public static final int SETTING_EPSILON = 1;
	
	public static final int SETTING_UPSILON = 0;
	public static final int SETTING_PSI = 5;
	public static final int SETTING_OMEGA = 7;
	public static final int SETTING_ZETA = 0;
	
	public static final int SETTING_HET = 0;
	public static final int SETTING_ETA = 6;
	public static final int SETTING_TET = 0;
	
	public static final int SETTING_YOD = 0;
	public static final int SETTING_KAF = 1;
	public static final int SETTING_LAMBDA = 6;
	public static final int SETTING_MEM = 4;
	
	public static final int SETTING_NUN_ALT = 4;
	public static final int SETTING_SIGMA = 8;
	public static final int SETTING_LAMED = 5;
	public static final int SETTING_CHI = 4;
	
	public static final int SETTING_TET2 = 0;
	public static final int SETTING_BET2 = 1;
	public static final int SETTING_GIMEL = 1;
	public static final int SETTING_VAV = 1;
	
	public static final int SETTING_ZAYIN = 2;
	public static final int SETTING_HE = 3;
	public static final int SETTING_DALET = 7;
	

	/**
	 * These arrays start with length zero, so any index access throws
	 * ArrayIndexOutOfBoundsException until a caller assigns a longer array. They are public,
	 * static and not final: a reassignment replaces the array for every reader in the process, and
	 * writes into an assigned array are shared the same way.
	 */
	public static int[] keypadCodes = new int[] {};
	public static int[] buttonIds = new int[] {};
	public static int[] swapIndices = new int[] {};
	public static int[] sequenceBuffer = new int[] {};
	public static int[] charCodes = new int[] {};
	public static int[] scratchInts = new int[] {};
}
