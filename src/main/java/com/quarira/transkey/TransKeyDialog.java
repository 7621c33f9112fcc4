/*
 * Shows an on-screen keypad inside a dialog and turns each accepted key press into a 16-byte block
 * that is encrypted with the session key and appended to options.keyStates, while the input row
 * shows only dots, key images or mask images. init(intent) has to run before any show call,
 * because loadArguments creates options and the cipher that onCreate, onStart and every key
 * handler read. showKeypad checks the license, fixes dialogType and the pixel width, and calls
 * show(); onCreate then binds and configures the views, and onStart builds the keypad view through
 * showKeypadView. Key events return through onKey, which routes them to input, delete, shift,
 * layout, symbol or finish handling and then to sound, vibration and hint updates.
 * finishWithResult packs hex cipher data, HMACs, padding and an optional RSA packet into an Intent
 * for the action listener, and cancelWithError reports cancellation. A Handler timer masks the
 * newest shown character after hideTimerDelay seconds.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.crypto.RsaMessageCipher;
import com.quarira.transkey.pattern.zhanghai.MessageTable;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.util.LicenseChecker;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;
import com.quarira.transkey.option.ITransKeyOption;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name rather than this
     * one.
     */
    private final String logTag = getClass().getSimpleName();
    private static final String CTRL_LOG_TAG = "TransKeyCtrl";
    private Context context;
    Resources resources;
    private KeypadViewDialog keypadView;
    ITransKeyActionListener actionListener;
    /**
     * Created on the constructing thread's Looper and used only to run hideTimerTask, which edits
     * views; the dialog therefore has to be built on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Posted by addDotView and addImageView, and it masks the newest character when it fires.
     * Delete, clear, finish and cancel remove it first, so it never runs against a row that has
     * since changed.
     */
    private Runnable hideTimerTask = new Runnable() {
        @Override
        public void run() {
            replaceLastDot();
        }
    };
    /**
     * Drawable name of the mask image used for hidden characters and for the invisible spacer that
     * addCursorView places after the cursor.
     */
    static String passwordImageName = "transkey_input_password";

    /**
     * Name prefixes for per-character images; addMaskImages appends a numeric index to entries 0
     * to 3 to build a drawable name.
     */
    static String[] imagePrefixes = { DeviceProperty.decodeString(""), MessageTable.decode(""),
            DeviceProperty.decodeString(""), MessageTable.decode(""), DeviceProperty.decodeString("") };

    /**
     * Created by loadSounds; a later load releases it and replaces it.
     */
    private SoundPool soundPool;
    /**
     * Read in onCreate to choose the complete button's visibility; after creation,
     * setCompleteNaviBtnEnable changes only its enabled state.
     */
    private boolean completeEnabled;
    /**
     * scaledDensity, so it follows the user's font scale; used to turn margin extras and the
     * 3-unit dot spacing into pixels.
     */
    private float density;
    String pendingName;
    String pendingError;
    /**
     * Holds both the configuration and the live input state (keyStates, inputCount, pendingText).
     * It is null until init runs, and nearly every method reads it.
     */
    private KeypadOptions options;
    /**
     * Set by showKeypad before show(); 4 selects the alternate layout and the smaller width
     * limits, and onStart builds the keypad with this kind.
     */
    int dialogType;
    int mode;
    /**
     * Row that gets one child per entered character and, with showCursor, a cursor view plus a
     * spacer at its end.
     */
    private LinearLayout dotContainer;
    private EditText editText;
    private FrameLayout keypadContainer;
    Toast toast;
    /**
     * Text size of editText in pixels, read before the hint size is applied; dot sizes are derived
     * from it.
     */
    private float defaultTextSize;
    ImageButton clearButton;
    private int soundId;
    /**
     * True once enter, close, back or a navigation button has closed the dialog; cancelWithError
     * clears the input only then, and each showKeypad resets it.
     */
    private boolean dismissed;
    private HorizontalScrollView scrollView;
    /**
     * Keypad width in pixels passed to every keypad rebuild; 0 means it is computed from the
     * display width.
     */
    private int keypadWidthPx;
    protected static String dummyString = "";
    private final int fixedWidth = 600;
    private final int fallbackWidth = 300;
    /**
     * Upper limit in dp for a computed width, taken from the mTK_Dialog_Keypad_Width extra and
     * clamped in showKeypad(int, int).
     */
    private int keypadWidth;
    private final String emptyString;
    /**
     * True while shift is locked on an upper-case keypad; it stops handleKeyInput from dropping
     * back to lower case after each key.
     */
    boolean shiftToggled;
    /**
     * Holds the session key and does the block encryption, decryption and timestamp work; it is
     * created in loadArguments.
     */
    private TransKeyCipher cipher;
    boolean reArrange;
    /**
     * Side margin already in pixels, copied from options.keypadMargin and passed to every
     * non-number keypad.
     */
    int keypadMarginPx;
    private View cancelButton;
    private View completeButton;
    private boolean cancelEnabled;
    /**
     * Called at the end of onCreate with this dialog and its root view.
     */
    DialogClickListener dialogListener;
    boolean useClearButton;
    boolean preventCapture;
    ITransKeyCallbackListener callbackListener;
    /**
     * Delay in seconds before the newest character is masked; multiplied by 1000, so the default 2
     * gives 2000 ms.
     */
    int hideTimerDelay;
    /**
     * When true, bytes 2 to 15 of each key block are random, so the same key pressed twice gives
     * different plaintext blocks; when false those bytes stay zero.
     */
    boolean sameKeyEncrypt;
    /**
     * Raw bytes from an intent extra; with cipher type 1 the session key is derived from them by
     * generateKey.
     */
    byte[] passwordKey;
    /**
     * When non-null and non-empty, fillResultIntent also adds an RSA-wrapped packet of the result.
     */
    private String rsaPublicKey;
    private String alertTitle;
    ITransKeyActionListenerEx listenerEx;
    String pendingText;

    /**
     * Sets only defaults and the resource handles; options and cipher stay null until init(intent)
     * runs.
     */
    public TransKeyDialog(Context context) {
        super(context);
        this.pendingName = null;
        this.pendingError = null;
        this.pendingText = null;
        this.options = null;
        this.mode = 0;
        this.keypadMarginPx = 0;
        this.toast = null;
        this.clearButton = null;
        this.dismissed = false;
        this.keypadWidthPx = 0;
        this.emptyString = "";
        this.shiftToggled = false;
        this.useClearButton = true;
        this.preventCapture = false;
        this.hideTimerDelay = 2;
        this.reArrange = true;
        this.cancelButton = null;
        this.cancelEnabled = false;
        this.completeButton = null;
        this.completeEnabled = false;
        this.keypadWidth = 0;
        this.sameKeyEncrypt = true;
        this.passwordKey = null;
        this.rsaPublicKey = "";
        this.alertTitle = "";

        this.context = context;
        resources = context.getResources();
        // scaledDensity includes the font-scale setting, so margins that use it grow with larger
        // system text.
        density = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Runs on first show. It picks the layout from dialogType, binds the views, makes sure a
     * session key exists, applies the navigation button flags and language-specific backgrounds,
     * and finally hands the root view to the dialog listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // dialogType 4 takes its own layout resource, and any other value takes the default one;
        // both are looked up by name at runtime.
        if (dialogType == 4) {
            setContentView(resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                    context.getPackageName()));
        } else {
            setContentView(resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                    context.getPackageName()));
        }
        // getIdentifier resolves a drawable by name, and that drawable becomes the background of a
        // container view in the layout.
        int styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                context.getPackageName());
        findViewById(resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                context.getPackageName())).setBackgroundResource(styleId);

        // bindViews must come first, because initViews reads editText and dotContainer and resets
        // the row.
        bindViews();
        initViews();

        // A key already supplied through init or setSecureKey is kept; a new one is generated only
        // when the cipher holds none or an empty one.
        byte[] secureKey = cipher.getSecureKey();
        if ((secureKey == null) || (secureKey.length == 0)) {
            cipher.generateSecureKey();
        }

        cancelButton = findViewById(resources.getIdentifier(DeviceProperty.decodeString(""),
                MessageTable.decode(""), context.getPackageName()));
        // Visibility follows cancelEnabled as it stands now, so setCancelNaviBtnEnable has to be
        // called before the first show to change it.
        if (cancelButton != null) {
            cancelButton.setEnabled(cancelEnabled);
            if (!cancelEnabled) {
                cancelButton.setVisibility(View.INVISIBLE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            cancelButton.setOnClickListener(cancelClickListener);
        }

        completeButton = findViewById(resources.getIdentifier(DeviceProperty.decodeString(""),
                MessageTable.decode(""), context.getPackageName()));
        if (completeButton != null) {
            completeButton.setEnabled(completeEnabled);
            if (!completeEnabled) {
                completeButton.setVisibility(View.INVISIBLE);
            } else {
                completeButton.setVisibility(View.VISIBLE);
            }
            completeButton.setOnClickListener(completeClickListener);
        }

        // With both navigation buttons disabled, their bar is set to GONE so it takes no layout
        // space.
        if (!(completeEnabled || cancelEnabled)) {
            RelativeLayout layout = (RelativeLayout) findViewById(resources.getIdentifier(
                    DeviceProperty.decodeString(""), MessageTable.decode(""), context.getPackageName()));
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }

        // language-specific backgrounds of the navigation buttons
        switch (options.language) {
        // Each language code from 1 to 14 looks up its own pair of backgrounds by name, always
        // complete first and then cancel, and skips a button that is absent from the layout.
        case 1: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 2: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 3: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 4: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 5: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 6: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 7: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 8: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 9: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 10: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 11: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 12: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 13: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }
        case 14: {
            if (completeButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                completeButton.setBackgroundResource(styleId);
            }
            if (cancelButton != null) {
                styleId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                        context.getPackageName());
                cancelButton.setBackgroundResource(styleId);
            }
            break;
        }

        // Codes outside 1 to 14, including 0, leave the backgrounds defined in the layout.
        default:
            break;
        }

        // The root view is looked up even when no listener is set; the listener gets the dialog
        // and this view after every other view has been configured.
        int rootViewId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                context.getPackageName());
        if (dialogListener != null) {
            View rootView = (View) findViewById(rootViewId);
            dialogListener.onClick(this, rootView);
        }
    }


    /**
     * Resolves the row, edit field, scroll view, clear button and keypad container by resource
     * name and wires or hides the clear button according to useClearButton.
     */
    private void bindViews() {
        dotContainer = (LinearLayout) findViewById(resources.getIdentifier(DeviceProperty.decodeString(""),
                MessageTable.decode(""), context.getPackageName()));
        editText = (EditText) findViewById(resources.getIdentifier(DeviceProperty.decodeString(""),
                MessageTable.decode(""), context.getPackageName()));
        scrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(DeviceProperty.decodeString(""),
                MessageTable.decode(""), context.getPackageName()));
        int clearButtonId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                context.getPackageName());
        clearButton = (ImageButton) findViewById(clearButtonId);
        // getIdentifier returns 0 when no such resource exists; the whole clear-button block is
        // then skipped and the scroll view keeps its layout margins.
        if (clearButtonId != 0) {
            if (clearButton != null && useClearButton) {
                clearButton.setOnClickListener(this);
            }

            // The button is hidden and the scroll view gets 8 dp margins on the left and right; at
            // a density of 2.0 that is 16 px on each side.
            if (!useClearButton) {
                if (clearButton != null) {
                    clearButton.setVisibility(View.GONE);
                }

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
                Resources r = context.getResources();
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        r.getDisplayMetrics());
                mlp.setMargins(px, 0, px, 0);

            }
        }
        // Container whose single child showKeypadView replaces on every keypad change.
        keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(
                DeviceProperty.decodeString(""), MessageTable.decode(""), context.getPackageName()));

    }

    /**
     * Resets the input state, records the base text size, applies the hint text size and loads
     * sounds when requested.
     */
    private void initViews() {
        clearAllData();
        // Read before any resize so dot sizes scale from the layout's own size, not from
        // hintTextSize.
        defaultTextSize = editText.getTextSize();
        if ((options.hintTextSize > 0) && (editText != null)) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.hintTextSize);
        }
        if (options.pendingText.length() > 0) {
            if ((options.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE)
                    || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX)
                    || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE)
                    || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)) {
                addMaskImages();
            } else {
                addTextPlaceholders();
            }
        }
        // The keypad stays invisible until onStart makes it visible and rebuilds it.
        if (keypadView != null) {
            keypadView.setVisibility(View.INVISIBLE);
        }
        // soundId stays 0 without this load, and playKeySound then plays nothing.
        if (options.playButtonSound) {
            loadSounds(context);
        }
    }

    /**
     * Shows the dialog with a width given in dp (widthUnit 1), in pixels (0), or computed from the
     * display (any other value). The action listener must already be set, because the license
     * failure path calls it directly.
     */
    public void showKeypad(int keypadKind, float width, int widthUnit) {
        // A negative license code aborts the show: the listener gets a cancel Intent whose
        // mTK_errorMessage ends with the code, and a long toast shows the code too.
        final int licenseCode = new LicenseChecker(context, options.licenseFileName).isLicensed();
        if (licenseCode < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage", MessageTable.decode("") + licenseCode);
            actionListener.cancel(intent);
            Toast.makeText(context, DeviceProperty.decodeString("") + licenseCode, Toast.LENGTH_LONG).show();
            return;
        }

        // The same key guard as in onCreate, so the key exists before the dialog is created.
        byte[] secureKey = cipher.getSecureKey();
        if ((secureKey == null) || (secureKey.length == 0)) {
            cipher.generateSecureKey();
        }

        Display display = ((WindowManager) context.getSystemService(MessageTable.decode(""))).getDefaultDisplay();
        // Stored before show() because onCreate and onStart both read dialogType.
        dialogType = keypadKind;
        // widthUnit 1: width in dp, 0: width in pixels, otherwise computed from the display
        if (widthUnit == 1) {
            keypadWidthPx = (int) Utils.convertDpToPixel(width, context);
        } else if (widthUnit == 0) {
            keypadWidthPx = (int) width;
        } else {
            // Computed width is 90% of the display in dp, capped at 600 dp, or 300 dp for type 4.
            // On a 360 dp display that gives 324 dp, which type 4 lowers to 300 dp before
            // conversion to pixels. A width left from an earlier call is kept.
            int maxWidthDp = 600;
            if (dialogType == 4) {
                maxWidthDp = 300;
            }
            if (keypadWidthPx == 0) {
                float widthDp = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9F;
                if (widthDp > maxWidthDp) {
                    widthDp = maxWidthDp;
                }
                keypadWidthPx = (int) Utils.convertDpToPixel(widthDp, context);
            }
        }
        // show() triggers onCreate on first use and onStart every time; dismissed is reset so a
        // later cancel does not clear input on its own.
        show();
        dismissed = false;
    }

    /**
     * Shows the dialog with a pixel width, or with 0 to compute it from the display capped at the
     * clamped keypadWidth limit. Same license and key checks as the other overload.
     */
    @SuppressLint("NewApi")
    public void showKeypad(int keypadKind, int keypadWidthPx) {
        final int licenseCode = new LicenseChecker(context, options.licenseFileName).isLicensed();
        if (licenseCode < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage", MessageTable.decode("") + licenseCode);
            actionListener.cancel(intent);
            Toast.makeText(context, DeviceProperty.decodeString("") + licenseCode, Toast.LENGTH_LONG).show();
            return;
        }

        byte[] secureKey = cipher.getSecureKey();
        if ((secureKey == null) || (secureKey.length == 0)) {
            cipher.generateSecureKey();
        }

        Display display = ((WindowManager) context.getSystemService(MessageTable.decode(""))).getDefaultDisplay();
        dialogType = keypadKind;
        this.keypadWidthPx = keypadWidthPx;
        /* 사이즈가 너무 작아질 경우를 보완 */
        if (dialogType == 4) {
            // For type 4 the dp limit is clamped to 200..400; an extra of 450 becomes 400 and one
            // of 150 becomes 200.
            if (this.keypadWidth >= 400) {
                this.keypadWidth = 400;
            } else if (this.keypadWidth <= 200) {
                this.keypadWidth = 200;
            }
            Logger.debug(logTag, DeviceProperty.decodeString("") + this.keypadWidth);
        } else {
            // Other types clamp to 500..1000, so the number-keypad default of 300 from
            // loadArguments becomes 500 here.
            if (this.keypadWidth >= 1000) {
                this.keypadWidth = 1000;
            } else if (this.keypadWidth <= 500) {
                this.keypadWidth = 500;
            }
            Logger.debug(logTag, DeviceProperty.decodeString("") + this.keypadWidth);
        }

        // Only a width of 0 is computed: on an 800 dp wide display 90% gives 720 dp, and a limit
        // of 600 lowers it to 600 dp before conversion to pixels.
        if (this.keypadWidthPx == 0) {
            int rotation = ((WindowManager) context.getSystemService(MessageTable.decode(""))).getDefaultDisplay()
                    .getRotation();

            float resultWidthDp = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9f;

            DisplayMetrics dm = resources.getDisplayMetrics();
            if (resultWidthDp > keypadWidth) {
                resultWidthDp = keypadWidth;
            }
            this.keypadWidthPx = (int) Utils.convertDpToPixel(resultWidthDp, context);
        }

        show();
        dismissed = false;
    }

    /**
     * Shown when enter is pressed below minLength. The button text depends on language 0 or 2, and
     * the message is minLength plus a fixed suffix unless minLengthMessage is non-empty.
     */
    private void showMinLengthAlert() {
        String alertOkMessage = MessageTable.decode("");

        switch (options.language) {
        case 0: {
            alertOkMessage = MessageTable.decode("");
            break;
        }
        case 2: {
            alertOkMessage = DeviceProperty.decodeString("");
            break;
        }
        default:
            break;
        }
        String alertMessage = options.minLength + DeviceProperty.decodeString("");
        if (options.minLengthMessage != null && options.minLengthMessage.length() > 0) {
            alertMessage = options.minLengthMessage;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(alertTitle);
        alert.setMessage(alertMessage);

        alert.setPositiveButton(alertOkMessage, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Receives every key press from the current keypad view and dispatches on keyCode; most
     * branches fall through to the shared sound, vibration and hint updates at the end.
     */
    @Override
    public void onKey(AutoRepeatImageView key) {
        Logger.debug(logTag, DeviceProperty.decodeString(""));

        // Delete reports code 1 to the extended listener; handleKeyInput success reports 0 and the
        // clear button reports 2.
        if (key.keyCode == TransKeyPad.KEY_CODE_DELETE) {
            deleteLastChar();

            if (listenerEx != null) {
                listenerEx.input(1);
            }
        } else if (key.keyCode == TransKeyPad.KEY_CODE_SHIFT) {
            handleShift();
        } else if (key.keyCode == TransKeyPad.KEY_CODE_ENTER) {
            // A minLength of 0 turns the check off. With minLength 4 and 3 keys entered the alert
            // appears, the dialog stays open and no sound plays.
            if ((options.minLength > 0) && (options.inputCount < options.minLength)) {
                showMinLengthAlert();
                return;
            }

            if (options.showCursor) {
                removeCursorView(dotContainer);
            }

            // The sound plays after the result is delivered, and the early return skips vibration
            // and hint updates because the dialog is already closed.
            dismissed = true;
            dismiss();
            finishWithResult(null);

            playKeySound(key);

            return;
        } else if (key.keyCode == TransKeyPad.KEY_CODE_CLOSE_2COLUM) {
            if (options.showCursor) {
                removeCursorView(dotContainer);
            }
            dismissed = true;
            dismiss();
            cancelWithError(null);
            return;
        } else if (key.keyCode == TransKeyPad.KEY_CODE_LAYOUT_CHANGE) {
            // Without sequentialKey the same kind is rebuilt through showKeypadView. With it,
            // QWERTY and ABCD swap, always landing on lower case, while other kinds ignore the
            // key.
            if (!options.sequentialKey) {
                showKeypadOfType(keypadView.keypadKind);
            } else {
                if ((keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER) || (keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER)) {
                    showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
                } else if ((keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER) || (keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER)) {
                    showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
                }
            }
        } else if (key.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE) {

            // With symbols disabled an alert is shown and the current keypad stays; language 0 or
            // 2 picks the button text, and disableSymbolMessage overrides the message when
            // non-empty.
            if (options.disableSymbol) {
                String alertOkMessage = MessageTable.decode("");
                switch (options.language) {
                case 0: {
                    alertOkMessage = MessageTable.decode("");
                    break;
                }
                case 2: {
                    alertOkMessage = DeviceProperty.decodeString("");
                    break;
                }
                default:
                    break;
                }
                String alertMessage = DeviceProperty.decodeString("");
                if (options.disableSymbolMessage != null && options.disableSymbolMessage.length() > 0) {
                    alertMessage = options.disableSymbolMessage;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(alertTitle);
                alert.setMessage(alertMessage);
                alert.setPositiveButton(alertOkMessage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            } else {
                // The current kind is saved so the alphabet key can return to it; pressing again
                // while on symbols changes nothing, so the saved kind is never overwritten with
                // the symbol kind.
                if (keypadView.keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) {
                    options.previousKeypadType = keypadView.keypadKind;
                    showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL);
                }
            }
        } else if (key.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE_ALPHA) {
            // 0 means no kind was recorded, so QWERTY lower case is used.
            if (options.previousKeypadType == 0) {
                options.previousKeypadType = ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER;
            }
            showKeypadOfType(options.previousKeypadType);
        } else if (options.disableSpace && key.keyCode == TransKeyPad.KEY_CODE_SPACE) {
            return;
        } else {
            // Every other key code goes to handleKeyInput, and the listener hears code 0 only when
            // it returns true.
            boolean bSuccess = handleKeyInput(key);
            if (bSuccess && listenerEx != null) {
                listenerEx.input(0);
            }
        }

        playKeySound(key);

        vibrateIfEnabled();

        updateHint();
    }

    /**
     * Makes the space key unclickable on non-number keypads once inputCount equals maxLength, say
     * 16 of 16, and clickable again otherwise. Does nothing before a keypad exists.
     */
    private void updateClearButton() {
        if ((keypadView != null) && (options != null)) {
            if ((keypadView.keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) && (options.maxLength == options.inputCount)) {

                AutoRepeatImageView key = keypadView.findSpaceKey();
                if (key != null) {
                    key.setClickable(false);
                }
            } else {

                AutoRepeatImageView key = keypadView.findSpaceKey();
                if (key != null) {
                    key.setClickable(true);
                }
            }
        }
    }

    /**
     * Returns the cipher's current session key, which is also placed in the result Intent.
     */
    public byte[] getSecureKey() {
        return cipher.getSecureKey();
    }

    /**
     * Closes the dialog from code or from the navigation buttons; true delivers the result through
     * finishWithResult, false cancels. dismissed is set first, so a cancel also clears the input.
     */
    public void finishTransKey(boolean bFinish) {
        updateHint();
        dismissed = true;
        dismiss();
        if (bFinish) {
            finishWithResult(null);
        } else {
            cancelWithError(null);
        }

    }

    /**
     * Reads every mTK_ extra into options and fields, sets up the cipher and its key, then resets
     * the input state and reapplies view settings when views already exist.
     */
    private void loadArguments(Intent intent) {
        options = new KeypadOptions(intent.getExtras());

        int cipherType = intent.getIntExtra("mTK_cryptType", 0);
        String cipherAlg = intent.getStringExtra("mTK_cryptAlgorithm");

        // Only cipher types 0 and 1 are kept; any other value, such as 2, becomes 0 and gets a
        // fresh key.
        if ((cipherType != 0) && (cipherType != 1)) {
            cipherType = 0;
        }
        // Without an algorithm extra a fixed default name is passed to the cipher.
        if (cipherAlg == null) {
            cipherAlg = "SEED";
        }

        cipher = new TransKeyCipher(cipherAlg);

        passwordKey = intent.getByteArrayExtra("");
        // Type 0 always generates a fresh key and ignores any key or password extras.
        if (cipherType == 0) {
            cipher.generateSecureKey();
        } else {
            // Type 1 without a password uses the mTK_secureKey extra when present and otherwise
            // generates a key.
            if (passwordKey == null) {
                byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
                if (secureKey != null) {
                    cipher.setSecureKey(secureKey);
                } else {
                    cipher.generateSecureKey();
                }
            } else {
                // With a password the key comes from generateKey; if that throws, the exception is
                // logged and the mTK_secureKey extra is used as given.
                byte[] pbkdfKey = null;
                try {
                    pbkdfKey = generateKey(passwordKey);
                } catch (Exception e) {
                    Logger.debug(MessageTable.decode(""), e.getStackTrace().toString());
                }
                if (pbkdfKey != null) {
                    cipher.setSecureKey(pbkdfKey);
                } else {
                    byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
                    cipher.setSecureKey(secureKey);
                }
            }
        }

        // Defaults: keypad type 5, input type 0, maxLength 16, minLength 0.
        int keypadType = intent.getIntExtra("mTK_keypadType", 5);
        int inputType = intent.getIntExtra("mTK_inputType", 0);
        int maxLength = intent.getIntExtra("mTK_maxLength", 16);
        int minLength = intent.getIntExtra("mTK_minLength", 0);
        String label = intent.getStringExtra("mTK_label");
        boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
        boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
        boolean sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
        boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
        rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
        // A non-positive maxLength such as 0 or -3 becomes 16, and a negative minLength becomes 0.
        if (maxLength <= 0) {
            maxLength = 16;
        }
        if (minLength < 0) {
            minLength = 0;
        }
        // Any input type outside the five known ones falls back to 0, which the row shows as dots.
        if ((inputType != ITransKeyOption.mTK_TYPE_TEXT_IMAGE) && (inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD) && (inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX) && (inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE) && (inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)) {
            inputType = 0;
        }
        if (label == null) {
            label = emptyString;
        }

        // Only mode 1 is kept; anything else becomes 0. Mode 1 adds device-hash extras to the
        // result.
        int keyboardMode = intent.getIntExtra("", 0);
        if (keyboardMode != 1) {
            keyboardMode = 0;
        }
        String sdkHint = intent.getStringExtra("mTK_setHint");
        int sdkHintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);

        String maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");

        String minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");

        // A built-in default hint is used when the extra is absent.
        if (sdkHint == null) {
            sdkHint = "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4.";
        }
        int sdkKeypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        int sdkTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        int sdkHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
        // Margin extras are scaled by density and truncated; 10 at a density of 2.625 becomes 26
        // px.
        sdkKeypadMargin = (int) (sdkKeypadMargin * density);
        sdkTopMargin = (int) (sdkTopMargin * density);
        sdkHighestTopMargin = (int) (sdkHighestTopMargin * density);

        // Default 40, allowed 30 to 100; values outside it, such as 20 or 120, become 30.
        int editCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        if ((editCharReduceRate < 30) || (editCharReduceRate > 100)) {
            editCharReduceRate = 30;
        }

        boolean playKeySound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
        int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
        boolean isUseATM = intent.getBooleanExtra("mTK_UseTalkBack", false);
        boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
        boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
        int language = intent.getIntExtra("mTK_Language", 0);

        // The clear button is on unless the extra turns it off.
        useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);

        preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
        // Seconds before the newest character is masked; the default is 2.
        hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);

        // The dp width limit defaults to 300 for the number keypad and 600 otherwise;
        // showKeypad(int, int) clamps it later.
        if (keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
            this.keypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", 300);
        } else {
            this.keypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", 600);
        }
        // dummyString is static, so the last init of any instance sets it for all of them, to null
        // when the extra is missing.
        this.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        dummyString = intent.getStringExtra("mTK_use_dummy_string");
        alertTitle = intent.getStringExtra("mTK_alertdialog_title");
        // alertTitle may be null when the extra is absent; it is used as the title of both alerts.
        options.alertTitle = alertTitle;

        options.keypadType = keypadType;
        options.inputType = inputType;
        options.label = label;
        options.currentKeypadType = keypadType;
        options.maxLength = maxLength;
        options.minLength = minLength;
        options.keyboardMode = keyboardMode;
        options.disableSymbol = disableSymbol;
        options.disableSpace = disableSpace;
        options.sequentialKey = sequentialKey;
        options.hint = sdkHint;
        options.hintTextSize = sdkHintTextSize;
        options.maxLengthMessage = maxLengthMessage;
        options.minLengthMessage = minLengthMessage;

        options.keypadMargin = sdkKeypadMargin;
        options.topMargin = sdkTopMargin;
        options.highestTopMargin = sdkHighestTopMargin;

        options.editCharReduceRate = editCharReduceRate;

        options.showCursor = showCursor;

        options.disableSymbolMessage = disableSymbolMessage;

        options.playButtonSound = playKeySound;
        options.buttonEventListenerType = buttonEventListenerType;
        options.useTalkBack = isUseATM;
        options.speakPassword = supportSpeakPassword;
        options.useShiftOption = useShiftOption;
        options.language = language;
        options.useClearButton = useClearButton;

        // Side margin copied in pixels for the keypad constructors.
        keypadMarginPx = options.keypadMargin;

        this.useClearButton = options.useClearButton;
        // Starts each init with empty input regardless of what KeypadOptions read from the extras.
        clearAllData();
        // editText is still null when init runs before the first show; initViews then applies the
        // hint size in onCreate.
        if (editText != null) {
            defaultTextSize = editText.getTextSize();
            if (options.hintTextSize > 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.hintTextSize);
            }
        }

        if (options.pendingText.length() > 0) {
            if ((options.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE)
                    || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX)
                    || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE)
                    || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)) {
                addMaskImages();
            } else {
                addTextPlaceholders();
            }
        }

        // Rewires or hides the clear button only when init runs again after the views have been
        // bound.
        if ((clearButton != null) && useClearButton) {
            clearButton.setOnClickListener(this);
        }

        if (!useClearButton) {
            if (clearButton != null) {
                clearButton.setVisibility(View.GONE);
            }
        }

        if (keypadView != null) {
            keypadView.setVisibility(View.INVISIBLE);
        }
        // Loads sounds again on every init that asks for them; loadSounds releases any earlier
        // pool.
        if (options.playButtonSound) {
            loadSounds(context);
        }

    }

    /**
     * Adds one blank TextView per pendingText character to rebuild a dot row, then appends the
     * cursor pair when enabled.
     */
    private void addTextPlaceholders() {
        if (options.pendingText.length() > 0) {
            for (int i = 0; i < options.pendingText.length(); i++) {
                TextView textView = new TextView(context) {
                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        // Scrolling in onSizeChanged waits until the new view has its width, so
                        // the row scrolls to its true end.
                        super.onSizeChanged(w, h, oldw, oldh);
                        scrollToEnd();
                    }
                };
                textView.setText("");
                textView.setTextColor(Color.BLACK);

                // With defaultTextSize 48 and rate 40 the size is 48 * 60 / 100 = 28.8 times the
                // keypad scale; setTextSize(float) takes this value in sp.
                float textSize = defaultTextSize;
                if (options.editCharReduceRate > 0) {
                    float size = (float) (textSize * (100 - options.editCharReduceRate) / 100)
                            * keypadView.getScale();
                    textView.setTextSize(size);
                } else {
                    textView.setTextSize(textSize);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gap of 3 density units after each dot, truncated, for example 6 px at a density
                // of 2.
                layoutParams.rightMargin = (int) (density * 3);
                textView.setLayoutParams(layoutParams);
                dotContainer.addView(textView);
            }
            if (options.showCursor) {
                addCursorView(dotContainer, context);
            }
        }
    }

    /* 인풋테스크(backspace)를 눌렀을 때 */
    private void deleteLastChar() {
        // Removes the last character's view and its 16-byte block. Image and text input types take
        // the same row steps: cancel the mask timer, take out the cursor pair, drop the last
        // child, then put the cursor back and scroll.
        if ((options.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE)
                || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX)
                || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE)
                || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)) {
            handler.removeCallbacks(hideTimerTask);
            if (options.showCursor) {
                removeCursorView(dotContainer);
            }

            // Counted after the cursor pair is gone, so count is the number of character views.
            int count = dotContainer.getChildCount();
            if (count > 0) {
                dotContainer.removeViewAt(count - 1);
                if (options.showCursor) {
                    addCursorView(dotContainer, context);
                }

                scrollToEnd();
            } else {
                if ((count == 0) && (options.showCursor)) {
                    addCursorView(dotContainer, context);
                }
            }
        } else {
            handler.removeCallbacks(hideTimerTask);
            if (options.showCursor) {
                removeCursorView(dotContainer);
            }

            int count = dotContainer.getChildCount();
            if (count > 0) {
                dotContainer.removeViewAt(count - 1);
                if (options.showCursor) {
                    addCursorView(dotContainer, context);
                }

                scrollToEnd();
            } else {
                if ((count == 0) && (options.showCursor)) {
                    addCursorView(dotContainer, context);
                }
            }
        }

        // Encrypted state is trimmed only when there is input; with empty pendingText the row
        // change is all that happens.
        if (options.pendingText.length() > 0) {

            try {
                // With 3 blocks (48 bytes) the first 32 bytes are copied and inputCount becomes 2;
                // from 1 the state goes to null and 0.
                if (options.inputCount > 1) {
                    byte[] encoded = new byte[16 * (options.inputCount - 1)];

                    System.arraycopy(options.keyStates, 0, encoded, 0, (16 * (options.inputCount - 1)));
                    options.keyStates = encoded;
                    options.inputCount--;
                } else {
                    options.keyStates = null;
                    options.inputCount = 0;
                }
            } catch (Exception e) {
                // A copy failure is reported through done() with mTK_error and the message, and
                // pendingText is left unchanged.
                finishWithResult(e.getMessage());
                Logger.debug(MessageTable.decode(""), e.getStackTrace().toString());
                return;
            }

            // Dropping one random character keeps pendingText's length equal to inputCount.
            options.pendingText = options.pendingText.substring(0, options.pendingText.length() - 1);
        }
    }

    /**
     * Appends a blank TextView as the dot for one character and restarts the mask timer unless
     * hideLastCharAtOnce is set.
     */
    private void addDotView(AutoRepeatImageView key) {
        if (options.showCursor) {
            removeCursorView(dotContainer);
        }
        TextView textView = new TextView(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                scrollToEnd();
            }
        };
        textView.setText(emptyString);
        textView.setTextColor(Color.BLACK);
        float textSize = defaultTextSize;
        if (options.editCharReduceRate > 0) {
            float size = (float) (textSize * (100 - options.editCharReduceRate) / 100) * keypadView.getScale();
            textView.setTextSize(size);
        } else {
            textView.setTextSize(textSize);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) (density * 3);
        textView.setLayoutParams(layoutParams);
        dotContainer.addView(textView);

        if (options.showCursor) {
            addCursorView(dotContainer, context);
        }

        // Removing the earlier callback first means only the newest character waits; LAST_IMAGE
        // never posts one, so its last character stays until the next key or finish.
        if (!options.hideLastCharAtOnce) {
            handler.removeCallbacks(hideTimerTask);

            if (options.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                handler.postDelayed(hideTimerTask, hideTimerDelay * 1000);
            }
        }
    }

    /**
     * Appends a 2 px blinking cursor and after it an invisible mask-sized spacer; removeCursorView
     * always removes the two together.
     */
    private void addCursorView(LinearLayout dotView, Context context) {
        View child = new BlinkingCursorView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = 2;
        child.setLayoutParams(layoutParams);
        dotView.addView((View) child);

        // The spacer holds the row at mask-image height while the cursor is the last visible
        // child.
        int resId_passwd = this.context.getResources().getIdentifier(passwordImageName, MessageTable.decode(""),
                this.context.getPackageName());
        Drawable dl_passwd = this.context.getResources().getDrawable(resId_passwd);
        ImageView passImageView = new ImageView(context);

        passImageView.setImageDrawable(dl_passwd);
        if (options.editCharReduceRate > 0) {
            // Intrinsic 40 x 40 with rate 40 and key scale 1.5 gives 40 * 60 / 100 * 1.5 = 36 px
            // per side.
            int size = (int) (dl_passwd.getIntrinsicWidth() * (100 - options.editCharReduceRate) / 100.0F
                    * keypadView.getKeyScale());
            int sizey = (int) (dl_passwd.getIntrinsicHeight() * (100 - options.editCharReduceRate) / 100.0F
                    * keypadView.getKeyScale());
            float editTextHeight = this.editText.getHeight();
            // If that exceeds the edit field's height, both sides scale to 75% of it: a height of
            // 30 gives ratio 30 * 0.75 / 36 = 0.625 and 22 x 22 px.
            if (sizey > editTextHeight) {
                float ratio = (float) (editTextHeight * 0.75 / sizey);
                size = (int) (ratio * size);
                sizey = (int) (ratio * sizey);
            }
            passImageView.setLayoutParams(new LinearLayout.LayoutParams(size, sizey));
        }

        passImageView.setVisibility(View.INVISIBLE);
        dotView.addView(passImageView);
    }

    /**
     * Removes the first cursor view and the view right after it, returning whether a cursor was
     * found; getChildAt past the end returns null, so a trailing cursor is removed alone.
     */
    private boolean removeCursorView(LinearLayout dotView) {
        boolean bRet = false;
        int childViewCount = dotView.getChildCount();
        for (int i = 0; i < childViewCount; i++) {
            View v = dotView.getChildAt(i);
            View next = dotView.getChildAt(i + 1);
            if (v instanceof BlinkingCursorView) {
                dotView.removeView(v);
                if (next != null) {
                    dotView.removeView(next);
                }
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    /**
     * Appends the image for the pressed key, or the mask image for PASSWORD_IMAGE, after masking
     * the previous character, then schedules or applies masking of the new one.
     */
    private void addImageView(AutoRepeatImageView key) {

        // Masking the previous character first means at most the newest one shows its key image.
        replaceLastDot();

        // The drawable name comes from the current keypad kind and the key code; getDrawable needs
        // a name that exists.
        String label = ITranskeyCommon.getKeyLabel(keypadView.keypadKind, key.keyCode);
        int resId = context.getResources().getIdentifier(label, DeviceProperty.decodeString(""),
                context.getPackageName());

        Drawable dl = context.getResources().getDrawable(resId);

        int resId_passwd = 0;
        if (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE) {
            resId_passwd = context.getResources().getIdentifier(passwordImageName, MessageTable.decode(""),
                    context.getPackageName());
            dl = context.getResources().getDrawable(resId_passwd);
        }

        if (options.showCursor) {
            removeCursorView(dotContainer);
        }

        ImageView imageView = new ImageView(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                scrollToEnd();
            }
        };

        // On API 3 and below a 7 px top margin is set; a reduce rate above 0 replaces these params
        // with a fixed size just after.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 7;
            imageView.setLayoutParams(layoutParams);
        }

        // Same scale-and-clamp sizing as addCursorView, so character images and the spacer line
        // up.
        if (options.editCharReduceRate > 0) {
            int size = (int) (dl.getIntrinsicWidth() * (100 - options.editCharReduceRate) / 100.0F
                    * keypadView.getKeyScale());
            int sizey = (int) (dl.getIntrinsicHeight() * (100 - options.editCharReduceRate) / 100.0F
                    * keypadView.getKeyScale());
            float editTextHeight = this.editText.getHeight();
            if (sizey > editTextHeight) {
                float ratio = (float) (editTextHeight * 0.75 / sizey);
                size = (int) (ratio * size);
                sizey = (int) (ratio * sizey);
            }
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, sizey));
        }

        imageView.setImageDrawable(dl);

        dotContainer.addView(imageView);

        // hideLastCharAtOnce masks the new image at once; otherwise the timer does it, except for
        // LAST_IMAGE, which waits for the next key or finish.
        if (options.hideLastCharAtOnce) {
            replaceLastDot();
        } else {
            handler.removeCallbacks(hideTimerTask);

            if (options.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                handler.postDelayed(hideTimerTask, hideTimerDelay * 1000);
            }
        }
        if (options.showCursor) {
            addCursorView(dotContainer, context);
        }

    }

    /**
     * Rebuilds the image row from options.keyStates by decrypting each block to find which image
     * to show.
     */
    private void addMaskImages() {
        byte[] encData = new byte[16];
        if (options.inputCount > 0) {
            for (int i = 0; i < options.inputCount; i++) {
                Drawable dl = null;
                // EX and PASSWORD_IMAGE mask every character but the last; TEXT_IMAGE and
                // LAST_IMAGE decrypt and show every block.
                if (((options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX) || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE))
                        && (i != (options.inputCount - 1))) {
                    int resId_passwd = context.getResources().getIdentifier(passwordImageName,
                            DeviceProperty.decodeString(""), context.getPackageName());
                    dl = context.getResources().getDrawable(resId_passwd);
                } else {
                    // Block i is bytes 16*i to 16*i+15; subtracting 1 from bytes 0 and 1 undoes
                    // the +1 that handleKeyInput added to keypad kind and key code.
                    System.arraycopy(options.keyStates, 16 * i, encData, 0, 16);
                    byte[] decodedData = cipher.decryptData(encData, 16);
                    int keyIndex = decodedData[0] - 1;
                    int charIndex = decodedData[1] - 1;
                    char ch;

                    // Kinds 4 to 9 look up their character table at charIndex; any other kind
                    // gives DEC_WORD(0). A space block (bytes 6 and 37) decodes to kind 5 and
                    // index 36.
                    switch (keyIndex) {
                    case 4:
                        ch = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.spaceOrder[charIndex]);
                        break;
                    case 5:
                        ch = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.digitOrder[charIndex]);
                        break;
                    case 6:
                        ch = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.shuffleOrder[charIndex]);
                        break;
                    case 7:
                        ch = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.layoutOrder[charIndex]);
                        break;
                    case 8:
                        ch = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.keyMapping[charIndex]);
                        break;
                    case 9:
                        ch = (char) TransKeyCipher.DEC_WORD(TransKeyActivity.keypadOrder[charIndex]);
                        break;
                    default:
                        ch = (char) TransKeyCipher.DEC_WORD(0);
                        break;
                    }

                    String maskImageName;
                    // Letters index by alphabet position, so 'c' gives prefix 0 plus 2 and 'C'
                    // gives prefix 1 plus 2; digits and charIndex 10 to 20 use prefix 2 plus
                    // charIndex.
                    if (Character.isLowerCase(ch)) {
                        maskImageName = imagePrefixes[0] + (ch - 97);
                    } else if (Character.isUpperCase(ch)) {
                        maskImageName = imagePrefixes[1] + (ch - 65);
                    } else if (Character.isDigit(ch)) {
                        maskImageName = imagePrefixes[2] + charIndex;
                    } else if (Character.isSpace(ch)) {
                        maskImageName = MessageTable.decode("");
                    } else if ((charIndex >= 10) && (charIndex < (10 + 11))) {
                        maskImageName = imagePrefixes[2] + charIndex;
                    } else {
                        // The rest use prefix 3, with indexes of 21 or more shifted down by 11:
                        // charIndex 25 gives 14, while charIndex 5 stays 5.
                        maskImageName = imagePrefixes[3] + ((charIndex >= (10 + 11)) ? charIndex - 11 : charIndex);
                    }

                    int resId_fqdn = context.getResources().getIdentifier(maskImageName,
                            DeviceProperty.decodeString(""), context.getPackageName());
                    dl = context.getResources().getDrawable(resId_fqdn);
                }

                ImageView view = new ImageView(context) {
                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        scrollToEnd();
                    }
                };

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 7;
                    view.setLayoutParams(layoutParams);
                }

                if (options.editCharReduceRate > 0) {
                    int size = (int) (dl.getIntrinsicWidth() * (100 - options.editCharReduceRate) / 100.0F
                            * keypadView.getKeyScale());
                    int sizey = (int) (dl.getIntrinsicHeight() * (100 - options.editCharReduceRate) / 100.0F
                            * keypadView.getKeyScale());
                    // No edit-field height clamp is applied here, unlike addImageView.
                    view.setLayoutParams(new LinearLayout.LayoutParams(size, sizey));
                }

                view.setImageDrawable(dl);
                dotContainer.addView(view);
            }
        }
    }

    /**
     * True while the dialog window is showing.
     */
    public boolean isShowKeypad() {
        return isShowing();
    }

    /**
     * Scrolls to the right edge so the newest character stays in view.
     */
    private void scrollToEnd() {
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Stored only; nothing in this class reads it again.
     */
    public void setTransKeyListenerCallback(ITransKeyCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Clears all input when the clear button is tapped and an action listener is set; other views
     * are ignored.
     */
    @Override
    public void onClick(View v) { // 키패드 클리어키를 클릭하면 실행
        if ((actionListener != null) && ((clearButton != null)) && (v.getId() == clearButton.getId())) {
            if (toast != null) {
                toast.cancel();
            }

            handler.removeCallbacks(hideTimerTask);

            clearAllData();
            // removeAllViews also dropped the cursor pair, so it is added again.
            resumeCursor();
            updateHint();
            if (listenerEx != null) {
                // Code 2 tells the extended listener the input was cleared.
                listenerEx.input(2);
            }
            return;
        }
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
        listenerEx = listener;
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        actionListener = listener;
    }

    /**
     * Empties the row and resets keyStates, inputCount and pendingText together so all three stay
     * consistent. options must already exist.
     */
    public void clearAllData() { /* 키패드 clear 버튼을 누를 때 */
        if ((dotContainer != null) && (dotContainer.getChildCount() > 0)) {
            dotContainer.removeAllViews();
        }

        options.keyStates = null;
        options.inputCount = 0;
        options.pendingText = "";

        updateHint();
    }

    /**
     * Each call appends a new cursor pair, so it must follow a row reset or pauseCursor to avoid
     * two cursors.
     */
    public void resumeCursor() {
        if (options.showCursor) {
            addCursorView(dotContainer, context);
        }
    }

    /**
     * Removes the cursor pair if one is present.
     */
    public void pauseCursor() {
        if (options.showCursor) {
            removeCursorView(dotContainer);
        }
    }

    /**
     * Empty input shows the hint in gray and hides the clear button; any input clears the hint and
     * shows the button. The space key state is refreshed unless inputCount exceeds maxLength.
     */
    private void updateHint() {
        if (options.inputCount == 0) {
            if (editText != null) {
                editText.setHint(options.hint);
                editText.setVisibility(View.VISIBLE);
                editText.setHintTextColor(Color.GRAY);
            }
            if (clearButton != null && useClearButton) {
                clearButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (editText != null) {
                editText.setHint("");
            }
            if (clearButton != null && useClearButton) {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
        if (options.maxLength < options.inputCount) {
            return;
        }
        updateClearButton();
    }

    /** Replaces the last shown character with the password mask image. */
    private void replaceLastDot() {
        boolean cursor = false;
        if ((options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX)
                || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE)
                || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)) {
            if (options.showCursor) {
                cursor = removeCursorView(dotContainer);
            }

            // Counted after the cursor pair is gone, so the last child is the newest character.
            int count = dotContainer.getChildCount();
            if (count > 0) {
                if (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {

                    // 마지막 문자 뷰를 제거하고 그 자리에 마스크 이미지를 넣는다.
                    if (count >= 1) {
                        // The last character view is dropped, and the new mask goes to index count
                        // - 1, the end of the row after the removal.
                        dotContainer.removeViewAt(count - 1);
                    }
                    int resId_passwd = context.getResources().getIdentifier(passwordImageName,
                            MessageTable.decode(""), context.getPackageName());
                    Drawable dl_passwd = context.getResources().getDrawable(resId_passwd);
                    ImageView passImageView = new ImageView(context) {
                        @Override
                        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                            super.onSizeChanged(w, h, oldw, oldh);
                            scrollToEnd();
                        }
                    };

                    if (options.editCharReduceRate > 0) {
                        int size = (int) (dl_passwd.getIntrinsicWidth() * (100 - options.editCharReduceRate) / 100.0F
                                * keypadView.getKeyScale());
                        int sizey = (int) (dl_passwd.getIntrinsicHeight() * (100 - options.editCharReduceRate) / 100.0F
                                * keypadView.getKeyScale());
                        float editTextHeight = this.editText.getHeight();
                        if (sizey > editTextHeight) {
                            float ratio = (float) (editTextHeight * 0.75 / sizey);
                            size = (int) (ratio * size);
                            sizey = (int) (ratio * sizey);
                        }
                        passImageView.setLayoutParams(new LinearLayout.LayoutParams(size, sizey));
                    }

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = 7;

                        passImageView.setLayoutParams(layoutParams);
                    }

                    passImageView.setImageDrawable(dl_passwd);
                    if (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                        if (count >= 1) {
                            dotContainer.addView(passImageView, count - 1);
                        }
                    } else {
                        dotContainer.addView(passImageView);
                    }

                    // The cursor returns only if it had been present, so a row without one never
                    // gains one here.
                    if (options.showCursor && cursor) {
                        addCursorView(dotContainer, context);
                    }
                } else {
                    // EX and PASSWORD_IMAGE path: the last view is replaced by a mask image at the
                    // end of the row, with the same sizing.
                    dotContainer.removeViewAt(count - 1);
                    int resId_passwd = context.getResources().getIdentifier(passwordImageName,
                            MessageTable.decode(""), context.getPackageName());
                    Drawable dl_passwd = context.getResources().getDrawable(resId_passwd);
                    ImageView passImageView = new ImageView(context) {
                        @Override
                        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                            super.onSizeChanged(w, h, oldw, oldh);
                            scrollToEnd();
                        }
                    };
                    if (options.editCharReduceRate > 0) {
                        int size = (int) (dl_passwd.getIntrinsicWidth() * (100 - options.editCharReduceRate) / 100.0F
                                * keypadView.getKeyScale());
                        int sizey = (int) (dl_passwd.getIntrinsicHeight() * (100 - options.editCharReduceRate) / 100.0F
                                * keypadView.getKeyScale());
                        float editTextHeight = this.editText.getHeight();
                        if (sizey > editTextHeight) {
                            float ratio = (float) (editTextHeight * 0.75 / sizey);
                            size = (int) (ratio * size);
                            sizey = (int) (ratio * sizey);
                        }
                        passImageView.setLayoutParams(new LinearLayout.LayoutParams(size, sizey));
                    }

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = 7;

                        passImageView.setLayoutParams(layoutParams);
                    }

                    passImageView.setImageDrawable(dl_passwd);
                    if (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                        if (count >= 1) {
                            dotContainer.addView(passImageView, count - 1);
                        }
                    } else {
                        dotContainer.addView(passImageView);
                    }

                    if (options.showCursor && cursor) {
                        addCursorView(dotContainer, context);
                    }
                }
            }
        }

    }

    /**
     * Stores the flag and persists it through ViewHelper.saveFlag; showKeypadView saves it again
     * before each rebuild.
     */
    public void setReArrangeKeapad(boolean bReArrange) {
        reArrange = bReArrange;
        ViewHelper.saveFlag(context, bReArrange);
    }

    /**
     * Lower case goes to upper case. On upper case with useShiftOption, the first press locks
     * shift and the second unlocks it back to lower; without the option upper simply returns to
     * lower. Other kinds ignore shift.
     */
    private void handleShift() {
        switch (keypadView.keypadKind) {
        case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER:
            showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER);
            break;
        case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER:
            if (options.useShiftOption) {
                if (!shiftToggled) {
                    shiftToggled = true;
                    options.shiftLocked = true;
                    showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER);
                } else {
                    shiftToggled = false;
                    options.shiftLocked = false;
                    showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
                }
            } else {
                showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
            }
            break;

        case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER:
            showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER);
            break;

        case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER:
            if (options.useShiftOption) {
                if (!shiftToggled) {
                    shiftToggled = true;
                    options.shiftLocked = true;
                    showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER);
                } else {
                    shiftToggled = false;
                    options.shiftLocked = false;
                    showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
                }
            } else {
                showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reports cancellation: cursor and timer off, clear button hidden, cancel Intent with error
     * extras only for a non-empty message, then input cleared if the dialog was dismissed.
     */
    private void cancelWithError(String errorMessage) {
        if (options.showCursor) {
            removeCursorView(dotContainer);
        }

        handler.removeCallbacks(hideTimerTask);
        if ((clearButton != null) && useClearButton) {
            clearButton.setVisibility(View.INVISIBLE);
        }
        if (actionListener != null) {
            Intent data = new Intent();
            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                data.putExtra("mTK_error", 0);
                data.putExtra("mTK_errorMessage", errorMessage);
            }
            actionListener.cancel(data);
        }
        // Only dismissing paths set dismissed first; the license failure in showKeypadView calls
        // the listener directly and never reaches here.
        if (dismissed) {
            clearAllData();
        }
    }

    /**
     * Masks the newest shown character, stops the timer, hides the clear button and passes a
     * filled result Intent to done(); it does not dismiss the dialog itself.
     */
    private void finishWithResult(String errorMessage) {
        if (options.showCursor) {
            removeCursorView(dotContainer);
        }

        replaceLastDot();

        handler.removeCallbacks(hideTimerTask);
        if ((clearButton != null) && useClearButton) {
            clearButton.setVisibility(View.INVISIBLE);
        }

        if (actionListener != null) {
            Intent data = new Intent();
            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                data.putExtra("mTK_error", 0);
                data.putExtra("mTK_errorMessage", errorMessage);
            }

            fillResultIntent(data);
            actionListener.done(data);
        }
    }

    /**
     * Fills the result Intent. With input it adds hex cipher data, HMAC-prefixed forms with and
     * without padding, an optional RSA packet, random characters, key, length and secure data;
     * without input it adds empty values and the key.
     */
    private void fillResultIntent(Intent data) {
        if (options.pendingText.length() > 0) {
            String encHex = TransKeyCipher.asHexString(options.keyStates);
            data.putExtra("mTK_cipherData", encHex);
            byte[] secureKey = cipher.getSecureKey();

            // The HMAC is computed over the lower-cased hex with the session key and a length
            // argument of 16; its hex is prefixed to the cipher hex to form mTK_cipherDataEx.
            byte[] hmac = HmacDispatcher.hmac(encHex.toLowerCase(), secureKey, 16);
            String cipherDataEx = TransKeyCipher.asHexString(hmac) + encHex;

            data.putExtra("mTK_cipherDataEx", cipherDataEx);
            if (rsaPublicKey != null && !rsaPublicKey.equals("")) {
                String packet = RsaMessageCipher.buildPacket(rsaPublicKey, cipherDataEx, secureKey);
                data.putExtra("mTK_rsa_data_format", packet);
            }

            // Padding adds maxLength - inputCount encrypted blocks whose first two bytes are 0;
            // with max 16 and 6 keys, 10 blocks grow the hex from 192 to 512 characters.
            int intLeftLength = options.maxLength - options.inputCount;
            // pad the cipher data up to the maximum length
            if (options.inputCount > 0 && options.inputCount < options.maxLength) {
                for (int i = 0; i < intLeftLength; i++) {
                    byte[] paddingArray = new byte[16];
                    paddingArray[0] = 0;
                    paddingArray[1] = 0;
                    // options.sameKeyEncrypt, not the field of the same name, decides whether
                    // padding bytes 2 to 15 are random or left zero.
                    if (options.sameKeyEncrypt) {
                        RandomSource random = RandomSource.getInstance();
                        byte[] temp = new byte[14];
                        random.fillRandom(temp);
                        System.arraycopy(temp, 0, paddingArray, 2, temp.length);
                    } else {
                        byte[] temp = new byte[] { };
                        System.arraycopy(temp, 0, paddingArray, 2, temp.length); // 2바이트 이후
                    }

                    byte[] encPaddingArray = cipher.encryptData(paddingArray, 16);
                    encHex += Utils.byteArrayToHex(encPaddingArray);
                }
            }

            // The padded form gets its own HMAC over the longer hex, so it differs from
            // mTK_cipherDataEx.
            byte[] paddingHmac = HmacDispatcher.hmac(encHex.toLowerCase(), secureKey, 16);
            String cipherDataExPadding = TransKeyCipher.asHexString(paddingHmac) + encHex;
            data.putExtra("mTK_cipherDataExPadding", cipherDataExPadding);

            data.putExtra("mTK_dummyData", options.pendingText);
            data.putExtra("mTK_secureKey", cipher.getSecureKey());
            data.putExtra("mTK_dataLength", options.inputCount);

            // secureData is a fixed prefix, then the key hex, then the unpadded key-state hex; a
            // cipher timestamp hex is prefixed for the timestamped variant.
            String secureData = DeviceProperty.decodeString("")
                    + TransKeyCipher.asHexString(cipher.getSecureKey())
                    + TransKeyCipher.asHexString(options.keyStates);
            data.putExtra("mTK_secureData", secureData);
            data.putExtra("mTK_secureDataWithTimestamp", cipher.getEncHexTimestamp() + secureData);
            // Mode 1 adds the device hash and an HMAC-prefixed copy of it.
            if (options.keyboardMode == 1) {
                String deviceId = deviceHash();
                byte[] hmacDeviceId = HmacDispatcher.hmac(deviceId.toLowerCase(), secureKey, 16);
                String hashDeviceId = TransKeyCipher.asHexString(hmacDeviceId) + deviceId;
                data.putExtra("", deviceId);
                data.putExtra("", hashDeviceId);
                return;
            }
        } else {
            // Without input every data extra is empty and length is 0, but the session key is
            // still returned.
            data.putExtra("mTK_cipherData", "");
            data.putExtra("mTK_secureKey", cipher.getSecureKey());
            data.putExtra("mTK_dummyData", "");
            data.putExtra("mTK_dataLength", 0);
            data.putExtra("mTK_secureData", "");
            data.putExtra("mTK_secureDataWithTimestamp", "");
            data.putExtra("mTK_cipherDataEx", "");
            if (options.keyboardMode == 1) {
                byte[] secureKey = cipher.getSecureKey();

                String deviceId = deviceHash();
                byte[] hmacDeviceId = HmacDispatcher.hmac(deviceId.toLowerCase(), secureKey, 16);
                String hashDeviceId = TransKeyCipher.asHexString(hmacDeviceId) + deviceId;
                data.putExtra("", deviceId);
                data.putExtra("", hashDeviceId);
            }
        }

    }

    /**
     * Number of key blocks stored, which equals pendingText's length.
     */
    public int getInputLength() {
        return options.inputCount;
    }

    /**
     * Turns a character key into an encrypted block and a row entry. Returns false when input is
     * full or encryption fails, and true otherwise, including for non-character keys.
     */
    private boolean handleKeyInput(AutoRepeatImageView key) {

        // Only non-negative key codes and space add input; other negative codes go straight to the
        // shift reset below.
        if ((key.keyCode >= 0) || (key.keyCode == TransKeyPad.KEY_CODE_SPACE)) {
            if (options.maxLength <= options.inputCount) {
                if (options.maxLengthMessage == null) {
                    return false;
                } else if (options.maxLengthMessage.length() == 0) {
                    return false;
                } else {
                    if (toast != null) {
                        toast.setText(options.maxLengthMessage);
                    } else {
                        toast = Toast.makeText(context, options.maxLengthMessage, Toast.LENGTH_LONG);
                    }
                    // The toast sits a tenth of the keypad height above its default place; a
                    // height of 800 gives a y offset of -80.
                    int offset = 0 - (keypadView.displayHelper.height / 10);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, offset);
                    toast.show();
                    return false;
                }
            }

            // Block layout: byte 0 is keypad kind + 1, byte 1 is key code + 1, bytes 2 to 15
            // random or zero. The +1 keeps valid entries non-zero, as padding blocks start with 0
            // and 0.
            byte[] in = new byte[16];
            in[0] = (byte) (keypadView.keypadKind + 1);
            in[1] = (byte) (key.keyCode + 1);
            if (sameKeyEncrypt) {
                RandomSource random = RandomSource.getInstance();
                byte[] temp = new byte[14];
                random.fillRandom(temp);
                System.arraycopy(temp, 0, in, 2, temp.length);
            }

            // Space is always stored as bytes 6 and 37, whatever keypad it was typed on.
            if (key.keyCode == TransKeyPad.KEY_CODE_SPACE) {
                in[0] = 6;
                in[1] = 37;
            }

            try {
                byte[] encData = cipher.encryptData(in, 16);
                // Blocks are appended, so after three keys keyStates is 48 bytes with the newest
                // block last.
                if (options.inputCount > 0) {
                    byte[] temp = new byte[(options.inputCount + 1) * 16];
                    System.arraycopy(options.keyStates, 0, temp, 0, options.keyStates.length);
                    System.arraycopy(encData, 0, temp, options.keyStates.length, encData.length);
                    options.keyStates = temp;
                } else {
                    options.keyStates = encData;
                }
                options.inputCount++;
            } catch (Exception e) {
                // On failure the result goes out with the error message, and the row and count
                // stay unchanged.
                finishWithResult(e.getMessage());
                Logger.debug(DeviceProperty.decodeString(""), e.getStackTrace().toString());
                return false;
            }

            maybePlaySound(key);
            // A random printable character is appended so pendingText grows by one per block.
            char randomChar = randomChar(key.keyCode);
            options.pendingText = "" + options.pendingText + randomChar;
            if ((options.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE)
                    || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX)
                    || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE)
                    || (options.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)) {
                addImageView(key);
            } else {
                addDotView(key);
            }
        }

        // Without a lock, shift applies to one key: after it the upper-case keypad returns to
        // lower case.
        if (options.useShiftOption && (!shiftToggled)) {
            if (keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
                showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
            } else if (keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER) {
                showKeypadOfType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
            }
        }

        return true;
    }

    /**
     * Returns a random character with code 33 to 125 from SecureRandom; if the named algorithm is
     * missing it logs and returns char 0.
     */
    private char randomChar(int startCode) {
        char keyCode = 0;
        try {
            SecureRandom secureRandom;
            secureRandom = SecureRandom.getInstance(MessageTable.decode(""));
            keyCode = (char) (33 + secureRandom.nextInt(93));
        } catch (NoSuchAlgorithmException e) {
            Logger.debug(DeviceProperty.decodeString(""), e.getStackTrace().toString());
        }
        return keyCode;

    }

    /**
     * Stores the flag for onCreate's visibility choice; after creation it only enables or disables
     * the button.
     */
    public void setCancelNaviBtnEnable(boolean bEnable) {
        cancelEnabled = bEnable;
        if (cancelButton != null) {
            cancelButton.setEnabled(bEnable);
        }
    }

    /**
     * Same as the cancel setter, for the complete button.
     */
    public void setCompleteNaviBtnEnable(boolean bEnable) {
        completeEnabled = bEnable;
        if (completeButton != null) {
            completeButton.setEnabled(bEnable);
        }
    }

    /**
     * Only logs; popups need no action in this dialog.
     */
    @Override
    public void onDrawPopup(AutoRepeatImageView key) {
        Logger.debug(CTRL_LOG_TAG, DeviceProperty.decodeString(""));
    }

    private void maybePlaySound(AutoRepeatImageView key) {
        if (!options.playButtonSound) {
            return;
        }
    }

    /**
     * Plays the loaded click only in normal ringer mode and only if sound is on and a sound id was
     * loaded; vibrate and silent modes play nothing.
     */
    private void playKeySound(AutoRepeatImageView key) {
        AudioManager am = (AudioManager) context.getSystemService(MessageTable.decode(""));
        switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_NORMAL:
            if (options.playButtonSound && (soundId != 0)) {
                soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            break;
        case AudioManager.RINGER_MODE_SILENT:
            break;
        }
    }

    /**
     * Returning true reports the event as fully populated, so the dialog adds none of its own
     * content to accessibility events.
     */
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * Releases any earlier pool, then makes a pool of up to 5 streams; if the named raw resource
     * is missing, soundId keeps its old value.
     */
    private void loadSounds(Context context) {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int resId = this.context.getResources().getIdentifier(MessageTable.decode(""),
                DeviceProperty.decodeString(""), context.getPackageName());
        if (resId != 0) {
            soundId = soundPool.load(context, resId, 1);
        }
    }

    /**
     * Decodes two hex digits per byte, high digit first: "0aff" gives 0x0A and 0xFF. The input is
     * expected to have an even length.
     */
    public byte[] toByteArray(String hex) {
        int hexLen = hex.length();

        byte[] buf = new byte[hexLen / 2];
        for (int j = 0; j < hexLen; j += 2) {
            buf[(j / 2)] = (byte) ((Character.digit(hex.charAt(j), 16) << 4)
                    + Character.digit(hex.charAt(j + 1), 16));
        }
        return buf;
    }

    /**
     * Delegates to the shared helper; used only for keyboard mode 1.
     */
    private String deviceHash() {
        return ITranskeyCommon.getDeviceHash(context);
    }

    /**
     * Runs on every show: resets input, rebuilds the keypad, sizes the container to it, sets the
     * label and refreshes cursor and hint.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (keypadView != null) {
            keypadView.setVisibility(View.VISIBLE);
        }
        clearAllData();
        // The keypad is rebuilt here each time, so a reopened dialog starts on dialogType's
        // keypad.
        showKeypadView(dialogType, keypadWidthPx);
        // The container is the keypad's total width plus padding on both sides, say 900 + 2 * 16 =
        // 932 px; with no total width it uses keypadWidthPx.
        if ((int) keypadView.getTotalWidth() > 0) {
            int paddingId = resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                    context.getPackageName());
            int padding = (int) resources.getDimension(paddingId);
            findViewById(resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                    context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams(
                            (int) keypadView.getTotalWidth() + padding * 2, FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            findViewById(resources.getIdentifier(DeviceProperty.decodeString(""), MessageTable.decode(""),
                    context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams(keypadWidthPx,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        TextView labelView = (TextView) findViewById(resources.getIdentifier(DeviceProperty.decodeString(""),
                MessageTable.decode(""), context.getPackageName()));
        if (labelView != null) {
            labelView.setText(options.label);
        }
        resumeCursor();
        updateHint();
        // An invalid keypad clears the input state once more and stops here.
        if (!keypadView.isValid()) {
            clearAllData();
            return;
        }
    }

    /**
     * The base class cancels the dialog; this then closes it and reports cancellation, clearing
     * input because dismissed is set.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (options.showCursor) {
            removeCursorView(dotContainer);
        }
        dismissed = true;
        dismiss();
        cancelWithError(null);
    }

    public void setTransKeyDialogListener(DialogClickListener dialogClickListener) {
        dialogListener = dialogClickListener;
    }

    /**
     * Cancel navigation button: closes without a result.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishTransKey(false);
        }
    };

    /**
     * Complete navigation button: closes and delivers the result.
     */
    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishTransKey(true);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Must run before any show or setter that touches options or the cipher. FLAG_SECURE, applied
     * only with preventCapture on API 14 or higher, blocks screenshots and non-secure displays of
     * the window.
     */
    public void init(Intent intent) {
        loadArguments(intent);
        if (preventCapture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Derives a 16-byte key with PBKDF2 using the dispatcher's HMAC algorithm, an empty salt and
     * 1024 iterations.
     */
    public byte[] generateKey(byte[] input) throws GeneralSecurityException {
        String alg = HmacDispatcher.getAlgorithmName();
        return PBKDF.pbkdf2(alg, input, (new byte[] { }), 1024, 16);
    }

    /**
     * Reports the keypad view's own shown state; false before the first keypad is built.
     */
    public boolean isShown() {
        if (keypadView != null) {
            return keypadView.isShown();
        } else {
            return false;
        }
    }

    /**
     * Replaces the session key; the cipher must exist, so init has to come first.
     */
    public void setSecureKey(byte[] key) {
        cipher.setSecureKey(key);
    }

    /**
     * Rebuilds the keypad for another kind at the current pixel width.
     */
    private void showKeypadOfType(int keypadKind) {
        showKeypadView(keypadKind, keypadWidthPx);
    }

    /**
     * Vibrates with the configured amplitude and duration only when options.useVibration is set.
     */
    private void vibrateIfEnabled() {
        if (options.useVibration) {
            Utils.vibrate(context, options.vibrationAmplitude, options.vibrationMillis);
        }
    }

    /**
     * Checks the license, hides the old keypad and builds a new one for the kind with the current
     * options, routes its key events back to onKey, and swaps it into the container.
     */
    private void showKeypadView(int keypadKind, int keypadWidthPx) {
        final int licenseCode = new LicenseChecker(context, options.licenseFileName).isLicensed();
        if (licenseCode < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage", DeviceProperty.decodeString("") + licenseCode);
            actionListener.cancel(intent);
            Toast.makeText(context, MessageTable.decode("") + licenseCode,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The re-arrange flag is saved before construction, on every rebuild.
        ViewHelper.saveFlag(context, reArrange);
        if (keypadView != null) {
            keypadView.setVisibility(View.INVISIBLE);
        }
        // The number keypad uses its own constructor with code 4 and no side margin; the others
        // use codes 5 to 9 and share the long constructor.
        if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
            keypadView = new KeypadViewDialog(context, 4, 2,
                    options.inputCount, options.sequentialKey, keypadWidthPx, options.playButtonSound,
                    options.buttonEventListenerType, options.topMargin, options.highestTopMargin,
                    options.useTalkBack, options.speakPassword, options.language);
            keypadView.setActionListener(this);
            options.inputBuffers[0] = keypadView.keyChars;
        } else {
            if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER) {
                keypadView = new KeypadViewDialog(context, 5, 5,
                        options.inputCount, options.sequentialKey, keypadMarginPx, options.topMargin,
                        options.highestTopMargin, options.disableSymbol, keypadWidthPx,
                        options.playButtonSound, options.buttonEventListenerType, options.useTalkBack,
                        options.speakPassword, shiftToggled, options.language, options.swapSymbolRearrange);
                keypadView.setActionListener(this);
                options.inputBuffers[0] = keypadView.keyChars;
            } else if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
                keypadView = new KeypadViewDialog(context, 6, 5,
                        options.inputCount, options.sequentialKey, keypadMarginPx, options.topMargin,
                        options.highestTopMargin, options.disableSymbol, keypadWidthPx,
                        options.playButtonSound, options.buttonEventListenerType, options.useTalkBack,
                        options.speakPassword, shiftToggled, options.language, options.swapSymbolRearrange);
                keypadView.setActionListener(this);
            } else if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER) {
                keypadView = new KeypadViewDialog(context, 7, 5,
                        options.inputCount, options.sequentialKey, keypadMarginPx, options.topMargin,
                        options.highestTopMargin, options.disableSymbol, keypadWidthPx,
                        options.playButtonSound, options.buttonEventListenerType, options.useTalkBack,
                        options.speakPassword, shiftToggled, options.language, options.swapSymbolRearrange);
                keypadView.setActionListener(this);
            } else if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER) {
                keypadView = new KeypadViewDialog(context, 8, 5,
                        options.inputCount, options.sequentialKey, keypadMarginPx, options.topMargin,
                        options.highestTopMargin, options.disableSymbol, keypadWidthPx,
                        options.playButtonSound, options.buttonEventListenerType, options.useTalkBack,
                        options.speakPassword, shiftToggled, options.language, options.swapSymbolRearrange);
                keypadView.setActionListener(this);
            } else if (keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) {
                keypadView = new KeypadViewDialog(context, 9, 5,
                        options.inputCount, options.sequentialKey, keypadMarginPx, options.topMargin,
                        options.highestTopMargin, options.disableSymbol, keypadWidthPx,
                        options.playButtonSound, options.buttonEventListenerType, options.useTalkBack,
                        options.speakPassword, shiftToggled, options.language, options.swapSymbolRearrange);
                keypadView.setActionListener(this);
            }

            // A kind outside the five handled ones leaves the previous keypad in place, which is
            // made visible again and recorded as current.
            keypadView.setVisibility(View.VISIBLE);
            options.currentKeypadType = keypadView.keypadKind;
        }

        // The container keeps one child, so the old keypad is detached before the new one is
        // added.
        if (keypadContainer != null) {
            keypadContainer.removeAllViews();
            keypadContainer.addView(keypadView);
        }
    }

}
