/*
 * Runs a popover secure keypad that takes the user's characters without ever storing them in plain
 * form, and hands the encrypted result to a listener. One of the init methods binds the host views
 * and calls loadSettings, which reads every option from the Intent and builds the cipher and the
 * keypadSettings state. That must happen before showKeypad, which builds a KeypadViewDialog inside
 * the QuickAction popup. Each key press comes back through onKey and is encrypted into a 16-byte
 * block appended to keypadSettings.keyStates, while a dummy character goes into pendingText and a
 * masked view goes into dotContainer. On done or cancel, fillResultIntent packs the hex cipher
 * data, HMACs and session key into the Intent given to the action listener.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.graphics.Color;
import android.view.Gravity;

import com.quarira.transkey.crypto.RsaMessageCipher;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.sha.Sha1Digest;
import com.quarira.transkey.util.LicenseChecker;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;
import com.quarira.transkey.option.ITransKeyOption;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TransKeyPopOver
implements View.OnClickListener,
IKeypadActionListener {
    /**
     * Current keypad view. It stays null until the first createKeypadView, and each layout switch
     * replaces it with a new instance.
     */
    private KeypadViewDialog keypadView;
    private static final String logTag = "TransKeyCtrl";
    /**
     * Keypad type from the last showKeypad call, reused by changeOrientation so a rotation
     * rebuilds the same layout.
     */
    private int keypadType;
    /**
     * Keypad side margin in pixels, taken from mTK_SetKeypadMargin multiplied by density in
     * loadSettings.
     */
    private int keypadMargin = 0;
    private Context context;
    private Resources resources;
    /**
     * Created in loadSettings. Its session key encrypts every 16-byte key block and also keys the
     * HMACs in fillResultIntent.
     */
    private TransKeyCipher cipher;
    private QuickAction quickAction;
    /**
     * Written through ViewHelper.saveFlag before every keypad is built, so each new
     * KeypadViewDialog sees the current value.
     */
    private boolean reArrangeKeypad = true;
    /**
     * Set to true just before a programmatic dismiss so the dismiss listener does not report a
     * second cancel. It also makes cancelInput wipe the input. It is reset to false after each
     * show.
     */
    private boolean dismissedByUser = false;
    /**
     * Holds both the options read from the Intent and the live input state (keyStates,
     * inputLength, pendingText). It is null until loadSettings runs, so almost every method needs
     * init first.
     */
    private KeypadOptions keypadSettings = null;
    /**
     * Animation style from showKeypad. It is only passed to QuickAction when it lies in that
     * class's animation range.
     */
    private int animStyle;
    /**
     * Caps-lock state, used only with useShiftOption. It is passed into each new keypad and stops
     * handleCharKey from dropping back to lower case after one character.
     */
    private boolean shiftActive = false;
    /**
     * Holds one child view per entered character and, when showCursor is set, a cursor followed by
     * its invisible placeholder image.
     */
    private LinearLayout dotContainer;
    private EditText inputField;
    /**
     * Scrolled to its right edge whenever a character view is sized, so the newest character stays
     * visible.
     */
    private HorizontalScrollView scrollView;
    /**
     * Pixel width of the keypad last shown. showKeypadType reuses it when switching layouts.
     */
    private int keypadWidth = 0;
    /**
     * When true, bytes 2 to 15 of each key block are random, so two presses of the same key never
     * produce identical plaintext blocks.
     */
    private boolean sameKeyEncrypt = true;
    private boolean labelHidden = false;
    /**
     * Read from an Intent byte-array extra. When present and cryptType is 1, the session key is
     * derived from it through generateKey.
     */
    private byte[] saltBytes = null;
    /**
     * Delay in seconds before the newest visible character is masked. It is multiplied by 1000 for
     * postDelayed.
     */
    private int hideDelaySeconds = 2;
    private boolean showClearButton = true;
    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, so
     * hideRunnable runs on the UI thread when the object is created there.
     */
    private Handler handler = new Handler();
    /**
     * Masks the most recently shown character once the hide delay passes. It is removed whenever
     * input is deleted, cleared, finished or cancelled.
     */
    private Runnable hideRunnable = new Runnable(){

        @Override
        public void run() {
            TransKeyPopOver.this.refreshLastKeyImage();
        }
    };
    private ImageButton clearButton = null;
    /**
     * Text size captured from the input field in loadSettings before any hint size is applied. It
     * is the base for the dummy character views.
     */
    private float textSize;
    /**
     * Reused for the max-length message so that repeated presses update one toast. It is cancelled
     * when the clear button is pressed.
     */
    private Toast toast = null;
    /**
     * Scaled display density. It converts the dp margins from the Intent into pixels and sizes the
     * 2-density side margins of the dummy views.
     */
    private float density;
    /**
     * When set, init adds FLAG_SECURE to the host window, which blocks screenshots and screen
     * recording of it.
     */
    private boolean preventCapture = false;
    private SoundPool soundPool;
    /**
     * Stays 0 when the click sound resource is not found, and playKeySound then stays silent.
     */
    private int soundId;
    /**
     * Receives done and cancel Intents. The exListener below receives 0 when a character is added,
     * 1 on delete and 2 on clear.
     */
    ITransKeyActionListener actionListener;
    ITransKeyActionListenerEx exListener;
    ITransKeyCallbackListener callbackListener;
    /**
     * Drawable name used for every masked character and for the invisible placeholder placed after
     * the cursor.
     */
    static String passwordImageName;
    /**
     * Name prefixes for character images. restoreKeyImages uses index 0 for lower case, 1 for
     * upper case, 2 for digits and number keys, and 3 for other symbols.
     */
    static String[] charImagePrefixes;
    private String alertTitle = "";
    private final String blankText = "";
    /**
     * Static value read from mTK_use_dummy_string. Because it is static, it is shared by every
     * instance.
     */
    protected static String dummyString;
    /**
     * When non-empty, fillResultIntent adds an RSA-wrapped packet of the cipher data.
     */
    private String rsaPublicKey = "";
    /**
     * Upper bound in dp for an auto-sized full keypad. The next field is the bound for the number
     * keypad.
     */
    private final int wideKeypadWidth = 700;
    private final int narrowKeypadWidth = 200;

    /**
     * Looks up the host views by id, so the Context must be an Activity whose layout is already
     * set, or the casts and lookups fail. loadSettings then reads the options and sets up the
     * cipher. Both init forms end by applying FLAG_SECURE when capture prevention was requested
     * and the device runs Ice Cream Sandwich or later.
     */
    public void init(Intent intent, int editTextId, int scrollViewId, int linearLayoutId, int imageButtonId, int n) {
        this.inputField = (EditText)((Activity)this.context).findViewById(editTextId);
        this.dotContainer = (LinearLayout)((Activity)this.context).findViewById(linearLayoutId);
        this.scrollView = (HorizontalScrollView)((Activity)this.context).findViewById(scrollViewId);
        this.clearButton = (ImageButton)((Activity)this.context).findViewById(imageButtonId);
        this.loadSettings(intent);
        if (this.preventCapture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((Activity)this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Same as the id-based init, but the caller passes the views directly. The Context given to
     * the constructor still has to be an Activity for the FLAG_SECURE step.
     */
    public void init(Intent intent, EditText editText, HorizontalScrollView horizontalScrollView, LinearLayout linearLayout, ImageButton imageButton) {
        this.inputField = editText;
        this.dotContainer = linearLayout;
        this.scrollView = horizontalScrollView;
        this.clearButton = imageButton;
        this.loadSettings(intent);
        if (this.preventCapture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((Activity)this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Appends a 2-pixel-wide blinking cursor followed by an invisible copy of the masked character
     * image. The placeholder reserves a character's space, and removeCursor removes it together
     * with the cursor.
     */
    private void addCursor(LinearLayout linearLayout, Context context) {
        BlinkingCursorView cursorView = new BlinkingCursorView(context);
        cursorView.setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(cursorView);
        int n = context.getResources().getIdentifier(passwordImageName, PopupWindows.unscrambleString(""), context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(n);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        // Scales the placeholder to match the masked characters. Take an intrinsic size of 30x30,
        // a reduce rate of 40 and a key scale of 1.0: the result is 18x18. If the field is only 16
        // pixels tall, scale = 16 * 0.75 / 18 ≈ 0.67, giving 12x12.
        if (this.keypadSettings.editCharReduceRate > 0) {
            n = (int)(drawable.getIntrinsicWidth() * (100 - this.keypadSettings.editCharReduceRate) / 100.0f * this.keypadView.getKeyScale());
            int height = (int)(drawable.getIntrinsicHeight() * (100 - this.keypadSettings.editCharReduceRate) / 100.0f * this.keypadView.getKeyScale());
            float fieldHeight = this.inputField.getHeight();
            if ((float)height > fieldHeight) {
                float scale = (float)(fieldHeight * 0.75 / height);
                n = (int)(scale * (float)n);
                height = (int)(scale * (float)height);
            }
            imageView.setLayoutParams(new LinearLayout.LayoutParams(n, height));
        }
        imageView.setVisibility(View.INVISIBLE);
        linearLayout.addView(imageView);
    }

    /**
     * Shows one plain password character as a TextView. The cursor is removed first so the new
     * view lands before it, and is re-added at the end. The hide timer then restarts.
     */
    private void addDummyCharView(AutoRepeatImageView autoRepeatImageView) {
        if (this.keypadSettings.showCursor) {
            this.removeCursor(this.dotContainer);
        }
        TextView textView = new TextView(this.context){

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                TransKeyPopOver.this.scrollToEnd();
            }
        };
        textView.setText("");
        textView.setTextColor(Color.BLACK);
        float charTextSize = this.textSize;
        // Shrinks the text by the reduce rate, then applies the keypad scale. For example, a text
        // size of 40 with a rate of 40 gives 24 before scaling.
        if (this.keypadSettings.editCharReduceRate > 0) {
            charTextSize = charTextSize * (float)(100 - this.keypadSettings.editCharReduceRate) / 100.0f;
            textView.setTextSize(charTextSize * this.keypadView.getScale());
        } else {
            textView.setTextSize(charTextSize);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int)(this.density * 2.0f);
        layoutParams.leftMargin = (int)(this.density * 2.0f);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        this.dotContainer.addView(textView);
        if (this.keypadSettings.showCursor) {
            this.addCursor(this.dotContainer, this.context);
        }
        // Restarting the timer means only the last character's timer is pending. LAST_IMAGE input
        // never posts it, so the newest character stays until the next key or completion.
        if (!this.keypadSettings.hideLastCharAtOnce) {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.keypadSettings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                this.handler.postDelayed(this.hideRunnable, this.hideDelaySeconds * 1000);
            }
        }
    }

    /**
     * Rebuilds one text view per character already in pendingText, then puts the cursor back after
     * them. Nothing is drawn when pendingText is empty.
     */
    private void addDummyCharViews() {
        if (this.keypadSettings.pendingText.length() > 0) {
            for (int j = 0; j < this.keypadSettings.pendingText.length(); ++j) {
                TextView textView = new TextView(this.context){

                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        TransKeyPopOver.this.scrollToEnd();
                    }
                };
                textView.setText("");
                textView.setTextColor(Color.BLACK);
                float charTextSize = this.textSize;
                if (this.keypadSettings.editCharReduceRate > 0) {
                    charTextSize = charTextSize * (float)(100 - this.keypadSettings.editCharReduceRate) / 100.0f;
                    textView.setTextSize(charTextSize * this.keypadView.getScale());
                } else {
                    textView.setTextSize(charTextSize);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = (int)(this.density * 2.0f);
                layoutParams.leftMargin = (int)(this.density * 2.0f);
                layoutParams.gravity = Gravity.CENTER;
                textView.setLayoutParams(layoutParams);
                this.dotContainer.addView(textView);
            }
            if (this.keypadSettings.showCursor) {
                this.addCursor(this.dotContainer, this.context);
            }
        }
    }

    /**
     * Caches resources and density and creates the popup. The dismiss listener turns any dismissal
     * not started by this class, such as an outside tap or back press, into a cancel that keeps
     * the typed data, because dismissedByUser is still false then.
     */
    public TransKeyPopOver(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.density = context.getResources().getDisplayMetrics().scaledDensity;
        this.quickAction = new QuickAction(context);
        this.quickAction.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                if (!TransKeyPopOver.this.dismissedByUser) {
                    TransKeyPopOver.this.cancelInput(null);
                }
            }
        });
    }

    /**
     * Reports whether the popup window is showing, whereas isShown asks the keypad view itself and
     * returns false before any keypad exists.
     */
    public boolean isShowKeypad() {
        return this.quickAction.isShowing();
    }

    public boolean isShown() {
        if (this.keypadView != null) {
            return this.keypadView.isShown();
        }
        return false;
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener iTransKeyCallbackListener) {
        this.callbackListener = iTransKeyCallbackListener;
    }

    public void setTransKeyListener(ITransKeyActionListener iTransKeyActionListener) {
        this.actionListener = iTransKeyActionListener;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx iTransKeyActionListenerEx) {
        this.exListener = iTransKeyActionListenerEx;
    }

    /**
     * Produces a random printable ASCII character for pendingText. The key code does not affect
     * it. nextInt(93) + 33 spans 33 ('!') to 125 ('}'). If the algorithm is unavailable, the
     * exception is logged and '\0' is returned.
     */
    private char generateDummyChar(int keyCode) {
        char c = '\0';
        try {
            SecureRandom secureRandom = SecureRandom.getInstance(PopupWindows.unscrambleString(""));
            c = (char)(secureRandom.nextInt(93) + 33);
            return c;
        }
        catch (NoSuchAlgorithmException exception) {
            Logger.debug(Sha1Digest.unscrambleString(""), exception.getStackTrace().toString());
            return c;
        }
    }

    /**
     * Ends input as a cancel. It removes the cursor and stops the hide timer, then sends the
     * action listener an Intent with optional error extras (code 0 plus the message) and the
     * current result data. The clear button is hidden. The stored input is wiped only when the
     * cancel came from this class (dismissedByUser), so an outside dismissal keeps it for the next
     * show.
     */
    private void cancelInput(String errorMessage) {
        if (this.keypadSettings.showCursor) {
            this.removeCursor(this.dotContainer);
        }
        this.handler.removeCallbacks(this.hideRunnable);
        if (this.actionListener != null) {
            Intent intent = new Intent();
            if (errorMessage != null && errorMessage.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", errorMessage);
            }
            this.fillResultIntent(intent);
            this.actionListener.cancel(intent);
        }
        if (this.clearButton != null && this.showClearButton) {
            this.clearButton.setVisibility(View.INVISIBLE);
        }
        if (this.dismissedByUser) {
            this.clearAllData();
        }
    }

    /**
     * Device hash used only in keyboard mode 1, where fillResultIntent adds it and its HMAC to the
     * result.
     */
    private String getCommonValue() {
        return ITranskeyCommon.getDeviceHash(this.context);
    }

    /**
     * Ends input as done. refreshLastKeyImage masks any character still shown before the result is
     * built. Unlike cancelInput, it never clears the stored input.
     */
    private void notifyDone(String errorMessage) {
        if (this.keypadSettings.showCursor) {
            this.removeCursor(this.dotContainer);
        }
        this.refreshLastKeyImage();
        this.handler.removeCallbacks(this.hideRunnable);
        if (this.clearButton != null && this.showClearButton) {
            this.clearButton.setVisibility(View.INVISIBLE);
        }
        if (this.actionListener != null) {
            Intent intent = new Intent();
            if (errorMessage != null && errorMessage.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", errorMessage);
            }
            this.fillResultIntent(intent);
            this.actionListener.done(intent);
        }
    }

    /**
     * Stores the flag and also persists it at once through ViewHelper, as createKeypadView does
     * before every build.
     */
    public void setReArrangeKeapad(boolean reArrange) {
        this.reArrangeKeypad = reArrange;
        ViewHelper.saveFlag(this.context, reArrange);
    }

    /**
     * Wipes all input: character views, encrypted blocks, length and dummy text. refreshInputState
     * then restores the hint and hides the clear button. It needs keypadSettings and dotContainer,
     * so it is only valid after init.
     */
    public void clearAllData() {
        if (this.dotContainer.getChildCount() > 0) {
            this.dotContainer.removeAllViews();
        }
        this.keypadSettings.keyStates = null;
        this.keypadSettings.inputLength = 0;
        this.keypadSettings.pendingText = "";
        this.refreshInputState();
    }

    /**
     * Shows the keypad. A negative license result reports a cancel with the code appended and a
     * toast, and shows nothing. That path calls actionListener without a null check, so a listener
     * must be set before this call. A session key is created if none is held.
     */
    public void showKeypad(int keypadType, int width, View anchor, int anchorMode, int animStyle, boolean clear) {
        int n5 = new LicenseChecker(this.context, this.keypadSettings.licenseFileName).isLicensed();
        if (n5 < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage", new StringBuilder().insert(0, Sha1Digest.unscrambleString("")).append(n5).toString());
            this.actionListener.cancel(intent);
            Toast.makeText(this.context, new StringBuilder().insert(0, PopupWindows.unscrambleString("")).append(n5).toString(), Toast.LENGTH_LONG).show();
            return;
        }
        byte[] secureKey = this.cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }
        if (this.keypadView != null) {
            this.keypadView.setVisibility(View.VISIBLE);
        }
        if (clear) {
            this.clearAllData();
        }
        this.keypadType = keypadType;
        this.animStyle = animStyle;
        Display display = ((WindowManager)this.context.getSystemService(Sha1Digest.unscrambleString(""))).getDefaultDisplay();
        int maxWidthDp = this.wideKeypadWidth;
        if (keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
            maxWidthDp = this.narrowKeypadWidth;
        }
        // A width of 0 means auto size: 90% of the screen width in dp, capped per keypad. For
        // example, a 1080 px screen at density 3 is 360 dp, and 90% of that is 324 dp. The number
        // keypad is capped to 200 dp (600 px). A full keypad keeps 324 dp (972 px).
        if (width == 0) {
            float widthDp = (int)(Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9f);
            if (widthDp > maxWidthDp) {
                widthDp = maxWidthDp;
            }
            width = (int)Utils.convertDpToPixel(widthDp, this.context);
        }
        this.keypadWidth = width;
        this.createKeypadView(keypadType, width);
        // The cursor and hint are set before the popup appears, so the first frame already shows
        // the right state.
        this.resumeCursor();
        this.refreshInputState();
        if (animStyle >= QuickAction.ANIM_GROW_FROM_LEFT && animStyle <= QuickAction.ANIM_AUTO) {
            this.quickAction.setAnimStyle(animStyle);
        }
        // An invalid keypad view wipes the input and returns without showing the popup, so
        // dismissedByUser keeps its previous value.
        if (!this.keypadView.isValid()) {
            this.clearAllData();
            return;
        }
        int labelId = this.resources.getIdentifier(PopupWindows.unscrambleString(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
        TextView labelView = (TextView)this.quickAction.getRootView().findViewById(labelId);
        // Sets the label text in both cases. When the label is hidden, its view is collapsed with
        // GONE instead of left empty.
        if (this.labelHidden) {
            if (labelView != null) {
                labelView.setText(this.keypadSettings.label);
                labelView.setVisibility(View.GONE);
            }
        } else {
            if (labelView != null) {
                labelView.setText(this.keypadSettings.label);
            }
        }
        // dismissedByUser is reset only after show, so a later outside dismissal again counts as a
        // cancel.
        this.quickAction.show(anchor, anchorMode, width);
        this.dismissedByUser = false;
    }

    /**
     * Rebuilds the keypad after a screen size change, keeping the stored keypad type and animation
     * style. Unlike showKeypad, it skips the license check and never clears the input, so typed
     * characters survive rotation.
     */
    public void changeOrientation(View anchor, int anchorMode, int width) {
        WindowManager windowManager = (WindowManager)this.context.getSystemService(Sha1Digest.unscrambleString(""));
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        Logger.debug(PopupWindows.unscrambleString(""), new StringBuilder().insert(0, Sha1Digest.unscrambleString("")).append(screenWidth).append(PopupWindows.unscrambleString("")).append(screenHeight).toString());
        byte[] secureKey = this.cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }
        if (this.keypadView != null) {
            this.keypadView.setVisibility(View.VISIBLE);
        }
        Display display = ((WindowManager)this.context.getSystemService(Sha1Digest.unscrambleString(""))).getDefaultDisplay();
        int maxWidthDp = this.wideKeypadWidth;
        if (this.keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
            maxWidthDp = this.narrowKeypadWidth;
        }
        if (width == 0) {
            float widthDp = (int)(Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9f);
            if (widthDp > maxWidthDp) {
                widthDp = maxWidthDp;
            }
            width = (int)Utils.convertDpToPixel(widthDp, this.context);
        }
        // Here the view is rebuilt before keypadWidth is updated, while showKeypad does it the
        // other way round. Either way, both calls receive the same width.
        this.createKeypadView(this.keypadType, width);
        this.keypadWidth = width;
        this.resumeCursor();
        this.refreshInputState();
        if (this.animStyle >= QuickAction.ANIM_GROW_FROM_LEFT && this.animStyle <= QuickAction.ANIM_AUTO) {
            this.quickAction.setAnimStyle(this.animStyle);
        }
        if (!this.keypadView.isValid()) {
            this.clearAllData();
            return;
        }
        int labelId = this.resources.getIdentifier(PopupWindows.unscrambleString(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
        ((TextView)this.quickAction.getRootView().findViewById(labelId)).setText(this.keypadSettings.label);
        this.quickAction.show(anchor, anchorMode, width);
        this.dismissedByUser = false;
    }

    /**
     * Builds a keypad of the given type and makes it the popup's only item. The second constructor
     * argument (4 to 9) selects the layout. Only the number and QWERTY-lower keypads publish their
     * keyChars into inputBuffers[0], and only non-number keypads update currentKeypadType. For a
     * type that matches no branch, the previous view is made visible again and re-added.
     */
    private void createKeypadView(int keypadType, int width) {
        // Persists the rearrange flag first so the new KeypadViewDialog reads the current value
        // when it is built.
        ViewHelper.saveFlag(this.context, this.reArrangeKeypad);
        if (this.keypadView != null) {
            this.keypadView.setVisibility(View.INVISIBLE);
        }
        if (keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
            this.keypadView = new KeypadViewDialog(this.context, 4, 2, this.keypadSettings.inputLength, this.keypadSettings.sequentialKey, width, this.keypadSettings.playButtonSound, this.keypadSettings.buttonEventListenerType, this.keypadSettings.topMargin, this.keypadSettings.highestTopMargin, this.keypadSettings.useTalkBack, this.keypadSettings.speakPassword, this.keypadSettings.language);
            this.keypadView.setActionListener(this);
            this.keypadSettings.inputBuffers[0] = this.keypadView.keyChars;
        } else {
            if (keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER) {
                this.keypadView = new KeypadViewDialog(this.context, 5, 5, this.keypadSettings.inputLength, this.keypadSettings.sequentialKey, this.keypadMargin, this.keypadSettings.topMargin, this.keypadSettings.highestTopMargin, this.keypadSettings.disableSymbol, width, this.keypadSettings.playButtonSound, this.keypadSettings.buttonEventListenerType, this.keypadSettings.useTalkBack, this.keypadSettings.speakPassword, this.shiftActive, this.keypadSettings.language, this.keypadSettings.swapSymbolRearrange);
                this.keypadView.setActionListener(this);
                this.keypadSettings.inputBuffers[0] = this.keypadView.keyChars;
            } else if (keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
                this.keypadView = new KeypadViewDialog(this.context, 6, 5, this.keypadSettings.inputLength, this.keypadSettings.sequentialKey, this.keypadMargin, this.keypadSettings.topMargin, this.keypadSettings.highestTopMargin, this.keypadSettings.disableSymbol, width, this.keypadSettings.playButtonSound, this.keypadSettings.buttonEventListenerType, this.keypadSettings.useTalkBack, this.keypadSettings.speakPassword, this.shiftActive, this.keypadSettings.language, this.keypadSettings.swapSymbolRearrange);
                this.keypadView.setActionListener(this);
            } else if (keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER) {
                this.keypadView = new KeypadViewDialog(this.context, 7, 5, this.keypadSettings.inputLength, this.keypadSettings.sequentialKey, this.keypadMargin, this.keypadSettings.topMargin, this.keypadSettings.highestTopMargin, this.keypadSettings.disableSymbol, width, this.keypadSettings.playButtonSound, this.keypadSettings.buttonEventListenerType, this.keypadSettings.useTalkBack, this.keypadSettings.speakPassword, this.shiftActive, this.keypadSettings.language, this.keypadSettings.swapSymbolRearrange);
                this.keypadView.setActionListener(this);
            } else if (keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER) {
                this.keypadView = new KeypadViewDialog(this.context, 8, 5, this.keypadSettings.inputLength, this.keypadSettings.sequentialKey, this.keypadMargin, this.keypadSettings.topMargin, this.keypadSettings.highestTopMargin, this.keypadSettings.disableSymbol, width, this.keypadSettings.playButtonSound, this.keypadSettings.buttonEventListenerType, this.keypadSettings.useTalkBack, this.keypadSettings.speakPassword, this.shiftActive, this.keypadSettings.language, this.keypadSettings.swapSymbolRearrange);
                this.keypadView.setActionListener(this);
            } else if (keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) {
                this.keypadView = new KeypadViewDialog(this.context, 9, 5, this.keypadSettings.inputLength, this.keypadSettings.sequentialKey, this.keypadMargin, this.keypadSettings.topMargin, this.keypadSettings.highestTopMargin, this.keypadSettings.disableSymbol, width, this.keypadSettings.playButtonSound, this.keypadSettings.buttonEventListenerType, this.keypadSettings.useTalkBack, this.keypadSettings.speakPassword, this.shiftActive, this.keypadSettings.language, this.keypadSettings.swapSymbolRearrange);
                this.keypadView.setActionListener(this);
            }
            this.keypadView.setVisibility(View.VISIBLE);
            this.keypadSettings.currentKeypadType = this.keypadView.keypadKind;
        }
        this.quickAction.removeAllActionItem();
        this.quickAction.addActionItem(this.keypadView);
    }

    /**
     * Recreates the image views for input already held in keyStates. For PASSWORD_EX and
     * PASSWORD_IMAGE, only the last character is decrypted and shown as its own image, and the
     * earlier ones get the masked image. Other image types decrypt and show every character.
     */
    private void restoreKeyImages() {
        byte[] block = new byte[16];
        if (this.keypadSettings.inputLength > 0) {
            for (int i = 0; i < this.keypadSettings.inputLength; ++i) {
                Drawable drawable;
                if (this.keypadSettings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX && this.keypadSettings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE || i == this.keypadSettings.inputLength - 1) {
                    // Copies the i-th 16-byte block out of keyStates, so block 2 comes from offset
                    // 32. Each block is decrypted on its own.
                    System.arraycopy(this.keypadSettings.keyStates, i * 16, block, 0, 16);
                    byte[] plain = this.cipher.decryptData(block, 16);
                    // first byte holds the keypad type + 1, second byte the key index + 1
                    int keypadKind = plain[0] - 1;
                    int keyIndex = plain[1] - 1;
                    int encodedChar;
                    // Maps the key index through the per-keypad table, then DEC_WORD gives the
                    // real character. An unknown keypad kind yields 0.
                    switch (keypadKind) {
                        case ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER: {
                            encodedChar = TransKeyActivity.digitOrder[keyIndex];
                            break;
                        }
                        case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER: {
                            encodedChar = TransKeyActivity.shuffleOrder[keyIndex];
                            break;
                        }
                        case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER: {
                            encodedChar = TransKeyActivity.layoutOrder[keyIndex];
                            break;
                        }
                        case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER: {
                            encodedChar = TransKeyActivity.keyMapping[keyIndex];
                            break;
                        }
                        case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER: {
                            encodedChar = TransKeyActivity.keypadOrder[keyIndex];
                            break;
                        }
                        case ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL: {
                            encodedChar = TransKeyActivity.symbolOrder[keyIndex];
                            break;
                        }
                        default: {
                            encodedChar = 0;
                            break;
                        }
                    }
                    char c = (char)TransKeyCipher.DEC_WORD(encodedChar);
                    String imageName;
                    // Names the image after the character's position. For example, 'c' gives
                    // prefix 0 plus 2 (99 - 97), and 'C' gives prefix 1 plus 2 (67 - 65). Digits
                    // use the key index instead.
                    if (Character.isLowerCase(c)) {
                        imageName = new StringBuilder().insert(0, charImagePrefixes[0]).append(c - 97).toString();
                    } else if (Character.isUpperCase(c)) {
                        imageName = new StringBuilder().insert(0, charImagePrefixes[1]).append(c - 65).toString();
                    } else if (Character.isDigit(c)) {
                        imageName = new StringBuilder().insert(0, charImagePrefixes[2]).append(keyIndex).toString();
                    } else if (Character.isSpace(c)) {
                        imageName = Sha1Digest.unscrambleString("");
                    } else if (keyIndex >= 10 && keyIndex < 21) {
                        imageName = new StringBuilder().insert(0, charImagePrefixes[2]).append(keyIndex).toString();
                    } else {
                        int symbolIndex;
                        if (keyIndex >= 21) {
                            symbolIndex = keyIndex - 11;
                        } else {
                            symbolIndex = keyIndex;
                        }
                        imageName = new StringBuilder().insert(0, charImagePrefixes[3]).append(symbolIndex).toString();
                    }
                    int imageId = this.context.getResources().getIdentifier(imageName, PopupWindows.unscrambleString(""), this.context.getPackageName());
                    drawable = this.context.getResources().getDrawable(imageId);
                } else {
                    int imageId = this.context.getResources().getIdentifier(passwordImageName, PopupWindows.unscrambleString(""), this.context.getPackageName());
                    drawable = this.context.getResources().getDrawable(imageId);
                }
                ImageView imageView = new ImageView(this.context){

                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        TransKeyPopOver.this.scrollToEnd();
                    }
                };
                // On very old platform versions, the image gets a 7-pixel top margin instead of
                // the reduced size. If the reduce rate is set, the size below overrides it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 7;
                    imageView.setLayoutParams(layoutParams);
                }
                // Uses the same reduce-rate sizing as addKeyImageView, but without limiting the
                // height to the input field.
                if (this.keypadSettings.editCharReduceRate > 0) {
                    int width = (int)(drawable.getIntrinsicWidth() * (100 - this.keypadSettings.editCharReduceRate) / 100.0f * this.keypadView.getKeyScale());
                    int height = (int)(drawable.getIntrinsicHeight() * (100 - this.keypadSettings.editCharReduceRate) / 100.0f * this.keypadView.getKeyScale());
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                imageView.setImageDrawable(drawable);
                this.dotContainer.addView(imageView);
            }
        }
    }

    @Override
    public void onKey(AutoRepeatImageView autoRepeatImageView) {
        if (autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_DELETE) {
            this.deleteLast();
            if (this.exListener != null) {
                this.exListener.input(1);
            }
        } else if (autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_SHIFT) {
            this.toggleShiftKeypad();
        } else if (autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_ENTER) {
            // Enforces the minimum length only when one is set. Too short an input shows the
            // dialog and keeps the keypad open.
            if (this.keypadSettings.minLength > 0 && this.keypadSettings.inputLength < this.keypadSettings.minLength) {
                this.showErrorDialog();
                return;
            }
            if (this.keypadSettings.showCursor) {
                this.removeCursor(this.dotContainer);
            }
            // Marks the dismissal as deliberate so the dismiss listener stays quiet. Then done is
            // reported once through notifyDone.
            this.dismissedByUser = true;
            this.quickAction.dismiss();
            this.notifyDone(null);
            this.playKeySound(autoRepeatImageView);
            return;
        } else if (autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_CLOSE_2COLUM) {
            if (this.keypadSettings.showCursor) {
                this.removeCursor(this.dotContainer);
            }
            // Close also counts as a deliberate dismissal, so cancelInput both reports the cancel
            // and wipes the stored input.
            this.dismissedByUser = true;
            this.quickAction.dismiss();
            this.cancelInput(null);
            return;
        } else if (autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_LAYOUT_CHANGE) {
            // Without sequential layout, this rebuilds the same kind of keypad. With it, QWERTY
            // keypads switch to ABCD lower case and ABCD keypads to QWERTY lower case. Number and
            // symbol keypads are left as they are.
            if (!this.keypadSettings.sequentialKey) {
                this.showKeypadType(this.keypadView.keypadKind);
            } else if (this.keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER || this.keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
                this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
            } else if (this.keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER || this.keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER) {
                this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
            }
        } else if (autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE) {
            // Remembers the alphabet keypad before switching to symbols so the return key can
            // restore it. While symbols are disabled, a dialog is shown instead.
            if (!this.keypadSettings.disableSymbol) {
                if (this.keypadView.keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) {
                    this.keypadSettings.previousKeypadType = this.keypadView.keypadKind;
                    this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL);
                }
            } else {
                String buttonLabel = PopupWindows.unscrambleString("");
                // Language 0 and 2 choose their own button label, and any other value keeps the
                // default set above.
                switch (this.keypadSettings.language) {
                    case 0: {
                        buttonLabel = PopupWindows.unscrambleString("");
                        break;
                    }
                    case 2: {
                        buttonLabel = Sha1Digest.unscrambleString("");
                        break;
                    }
                    default: {
                        break;
                    }
                }
                String message = Sha1Digest.unscrambleString("");
                // A caller-supplied disableSymbolMessage replaces the default text when it is
                // non-empty.
                if (this.keypadSettings.disableSymbolMessage != null && this.keypadSettings.disableSymbolMessage.length() > 0) {
                    message = this.keypadSettings.disableSymbolMessage;
                }
                // With a custom title, the message goes in the body. Otherwise the message itself
                // is used as the dialog title.
                if (this.alertTitle != null && this.alertTitle.length() > 0) {
                    new AlertDialog.Builder(this.context).setTitle(this.alertTitle).setMessage(message).setPositiveButton(buttonLabel, new DialogInterface.OnClickListener(){

                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(this.context).setTitle(message).setPositiveButton(buttonLabel, new DialogInterface.OnClickListener(){

                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }
            }
        } else if (autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE_ALPHA) {
            // A previousKeypadType of 0 is replaced with QWERTY lower case before it is used, so
            // the symbol keypad always has a layout to return to.
            if (this.keypadSettings.previousKeypadType == 0) {
                this.keypadSettings.previousKeypadType = ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER;
            }
            this.showKeypadType(this.keypadSettings.previousKeypadType);
        } else {
            // A space key pressed while spaces are disabled is dropped before encryption, with no
            // sound, vibration or refresh.
            if (this.keypadSettings.disableSpace && autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_SPACE) {
                return;
            }
            boolean added = this.handleCharKey(autoRepeatImageView);
            if (added && this.exListener != null) {
                this.exListener.input(0);
            }
        }
        this.playKeySound(autoRepeatImageView);
        this.vibrateIfNeeded();
        this.refreshInputState();
    }

    /**
     * Acts only on the clear button, and only when an action listener is set. It drops any toast
     * and pending hide, wipes the input, restores the cursor and hint, and then reports code 2 to
     * the extended listener.
     */
    public void onClick(View view) {
        if (this.actionListener != null && this.clearButton != null && view.getId() == this.clearButton.getId()) {
            if (this.toast != null) {
                this.toast.cancel();
            }
            this.handler.removeCallbacks(this.hideRunnable);
            this.clearAllData();
            this.resumeCursor();
            this.refreshInputState();
            if (this.exListener != null) {
                this.exListener.input(2);
            }
        }
    }

    @Override
    public void onDrawPopup(AutoRepeatImageView autoRepeatImageView) {
        Logger.debug("TransKeyCtrl", PopupWindows.unscrambleString(""));
    }

    /**
     * Encrypts and stores one character key and shows its view. Non-negative key codes and the
     * space key count as characters. Any other code skips encryption but still goes through the
     * shift reset and returns true. Returns false when the input is full or encryption fails.
     */
    private boolean handleCharKey(AutoRepeatImageView autoRepeatImageView) {
        if (autoRepeatImageView.keyCode >= 0 || autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_SPACE) {
            // Once inputLength reaches maxLength, the key is refused. The toast appears only for a
            // non-empty maxLengthMessage. Its offset is a tenth of the keypad height above center,
            // so an 800-pixel keypad gives -80.
            if (this.keypadSettings.maxLength <= this.keypadSettings.inputLength) {
                if (this.keypadSettings.maxLengthMessage == null) {
                    return false;
                }
                if (this.keypadSettings.maxLengthMessage.length() == 0) {
                    return false;
                }
                if (this.toast != null) {
                    this.toast.setText(this.keypadSettings.maxLengthMessage);
                } else {
                    this.toast = Toast.makeText(this.context, this.keypadSettings.maxLengthMessage, Toast.LENGTH_LONG);
                }
                int yOffset = 0 - this.keypadView.displayHelper.height / 10;
                this.toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
                this.toast.show();
                return false;
            }
            // block layout: keypad type + 1, key index + 1, then random filler
            byte[] block = new byte[16];
            block[0] = (byte)(this.keypadView.keypadKind + 1);
            block[1] = (byte)(autoRepeatImageView.keyCode + 1);
            if (this.sameKeyEncrypt) {
                RandomSource randomSource = RandomSource.getInstance();
                byte[] filler = new byte[14];
                randomSource.fillRandom(filler);
                System.arraycopy(filler, 0, block, 2, filler.length);
            }
            // Space is stored with fixed type and index bytes, whatever keypad it came from, so
            // every space decrypts the same way in restoreKeyImages.
            if (autoRepeatImageView.keyCode == TransKeyPad.KEY_CODE_SPACE) {
                block[0] = 6;
                block[1] = 37;
            }
            try {
                byte[] encrypted = this.cipher.encryptData(block, 16);
                // Grows keyStates by one block. With 2 characters, 32 bytes become 48, and the new
                // block goes at offset 32. The merge assumes the cipher output is exactly 16
                // bytes.
                if (this.keypadSettings.inputLength > 0) {
                    byte[] merged = new byte[(this.keypadSettings.inputLength + 1) * 16];
                    System.arraycopy(this.keypadSettings.keyStates, 0, merged, 0, this.keypadSettings.keyStates.length);
                    System.arraycopy(encrypted, 0, merged, this.keypadSettings.keyStates.length, encrypted.length);
                    this.keypadSettings.keyStates = merged;
                } else {
                    this.keypadSettings.keyStates = encrypted;
                }
                ++this.keypadSettings.inputLength;
            }
            catch (Exception exception) {
                this.notifyDone(exception.getMessage());
                Logger.debug(PopupWindows.unscrambleString(""), exception.getStackTrace().toString());
                return false;
            }
            this.prepareKeySound(autoRepeatImageView);
            char dummyChar = this.generateDummyChar(autoRepeatImageView.keyCode);
            this.keypadSettings.pendingText = new StringBuilder().append(this.keypadSettings.pendingText).append(dummyChar).toString();
            // Image input types get a key image view. Plain password input gets a dummy text view.
            if (this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE || this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX || this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE || this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                this.addKeyImageView(autoRepeatImageView);
            } else {
                this.addDummyCharView(autoRepeatImageView);
            }
        }
        // With the shift option and no caps lock, an upper-case keypad drops back to lower case
        // after one character.
        if (this.keypadSettings.useShiftOption && !this.shiftActive) {
            if (this.keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
                this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
            } else if (this.keypadView.keypadKind == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER) {
                this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
            }
        }
        return true;
    }

    /**
     * Handles shift. A lower-case keypad goes to upper case. With useShiftOption, a press on upper
     * case locks caps and rebuilds upper case, and the next press unlocks it and goes to lower
     * case. Without the option, upper case goes straight back to lower case. Number and symbol
     * keypads ignore shift.
     */
    private void toggleShiftKeypad() {
        switch (this.keypadView.keypadKind) {
            case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER: {
                this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER);
                return;
            }
            case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER: {
                if (this.keypadSettings.useShiftOption) {
                    if (!this.shiftActive) {
                        this.shiftActive = true;
                        this.keypadSettings.shiftLocked = true;
                        this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER);
                        return;
                    }
                    this.shiftActive = false;
                    this.keypadSettings.shiftLocked = false;
                    this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
                    return;
                }
                this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
                return;
            }
            case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER: {
                this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER);
                return;
            }
            case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER: {
                if (this.keypadSettings.useShiftOption) {
                    if (!this.shiftActive) {
                        this.shiftActive = true;
                        this.keypadSettings.shiftLocked = true;
                        this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER);
                        return;
                    }
                    this.shiftActive = false;
                    this.keypadSettings.shiftLocked = false;
                    this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
                    return;
                }
                this.showKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Rebuilds the keypad at the stored width inside the popup that is already showing. It does
     * not call show again.
     */
    private void showKeypadType(int keypadType) {
        this.createKeypadView(keypadType, this.keypadWidth);
    }

    /**
     * Turns each pair of hex characters into one byte. For example, "0aFF" gives 0x0a and 0xff,
     * with either letter case accepted.
     */
    public byte[] toByteArray(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        int i = 0;
        while (i < length) {
            bytes[i / 2] = (byte)((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
            i += 2;
        }
        return bytes;
    }

    /**
     * Shown when Enter is pressed below the minimum length. The default message starts with
     * minLength, and a non-empty minLengthMessage replaces it. The button label and title follow
     * the same rules as the symbol-disabled dialog.
     */
    private void showErrorDialog() {
        String buttonLabel = Sha1Digest.unscrambleString("");
        switch (this.keypadSettings.language) {
            case 0: {
                buttonLabel = Sha1Digest.unscrambleString("");
                break;
            }
            case 2: {
                buttonLabel = PopupWindows.unscrambleString("");
                break;
            }
            default: {
                break;
            }
        }
        String message = this.keypadSettings.minLength + PopupWindows.unscrambleString("");
        if (this.keypadSettings.minLengthMessage != null && this.keypadSettings.minLengthMessage.length() > 0) {
            message = this.keypadSettings.minLengthMessage;
        }
        if (this.alertTitle != null && this.alertTitle.length() > 0) {
            new AlertDialog.Builder(this.context).setTitle(this.alertTitle).setMessage(message).setPositiveButton(buttonLabel, new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }).show();
        } else {
            new AlertDialog.Builder(this.context).setTitle(message).setPositiveButton(buttonLabel, new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }

    /**
     * Called from each character view's onSizeChanged, so the scroll happens once the new view has
     * its size rather than before layout.
     */
    private void scrollToEnd() {
        this.scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Vibrates with the configured amplitude and duration only when vibration is enabled.
     */
    private void vibrateIfNeeded() {
        if (this.keypadSettings.useVibration) {
            Utils.vibrate(this.context, this.keypadSettings.vibrationAmplitude, this.keypadSettings.vibrationMillis);
        }
    }

    /**
     * Public so the host can hide and restore the cursor, for example when pausing. Both do
     * nothing unless showCursor is set.
     */
    public void resumeCursor() {
        if (this.keypadSettings.showCursor) {
            this.addCursor(this.dotContainer, this.context);
        }
    }

    public void pauseCursor() {
        if (this.keypadSettings.showCursor) {
            this.removeCursor(this.dotContainer);
        }
    }

    /**
     * Removes the first cursor found and the view right after it, which is the placeholder
     * addCursor put there. The next view is fetched before any removal, so the index still refers
     * to the original order. getChildAt past the end returns null. Returns whether a cursor was
     * found.
     */
    private boolean removeCursor(LinearLayout linearLayout) {
        View next;
        View child;
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            child = linearLayout.getChildAt(i);
            next = linearLayout.getChildAt(i + 1);
            if (!(child instanceof BlinkingCursorView)) continue;
            linearLayout.removeView(child);
            if (next != null) {
                linearLayout.removeView(next);
            }
            return true;
        }
        return false;
    }

    /**
     * Shows one character as an image. First the previous last character is masked, so only the
     * newest character is visible. PASSWORD_IMAGE input uses the masked image at once. The cursor
     * is taken out and re-added so it stays last.
     */
    private void addKeyImageView(AutoRepeatImageView autoRepeatImageView) {
        this.refreshLastKeyImage();
        int keyCode = autoRepeatImageView.keyCode;
        String keyLabel = ITranskeyCommon.getKeyLabel(this.keypadView.keypadKind, keyCode);
        int n = this.context.getResources().getIdentifier(keyLabel, Sha1Digest.unscrambleString(""), this.context.getPackageName());
        Drawable drawable = this.context.getResources().getDrawable(n);
        if (this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE) {
            n = this.context.getResources().getIdentifier(passwordImageName, PopupWindows.unscrambleString(""), this.context.getPackageName());
            drawable = this.context.getResources().getDrawable(n);
        }
        if (this.keypadSettings.showCursor) {
            this.removeCursor(this.dotContainer);
        }
        ImageView imageView = new ImageView(this.context){

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                TransKeyPopOver.this.scrollToEnd();
            }
        };
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 7;
            imageView.setLayoutParams(layoutParams);
        }
        // Scales like addCursor: intrinsic size times (100 - rate) / 100 times the key scale. If
        // that is taller than the field, both sides shrink so the height becomes three quarters of
        // the field.
        if (this.keypadSettings.editCharReduceRate > 0) {
            n = (int)(drawable.getIntrinsicWidth() * (100 - this.keypadSettings.editCharReduceRate) / 100.0f * this.keypadView.getKeyScale());
            int height = (int)(drawable.getIntrinsicHeight() * (100 - this.keypadSettings.editCharReduceRate) / 100.0f * this.keypadView.getKeyScale());
            float fieldHeight = this.inputField.getHeight();
            if ((float)height > fieldHeight) {
                float scale = (float)(fieldHeight * 0.75 / height);
                n = (int)(scale * (float)n);
                height = (int)(scale * (float)height);
            }
            imageView.setLayoutParams(new LinearLayout.LayoutParams(n, height));
        }
        imageView.setImageDrawable(drawable);
        this.dotContainer.addView(imageView);
        // With hideLastCharAtOnce, the new image is masked immediately. Otherwise a new hide delay
        // starts, except for LAST_IMAGE, where the newest character stays until the next key.
        if (!this.keypadSettings.hideLastCharAtOnce) {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.keypadSettings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                this.handler.postDelayed(this.hideRunnable, this.hideDelaySeconds * 1000);
            }
        } else {
            // For TEXT_IMAGE input, refreshLastKeyImage does nothing, so those images stay
            // visible.
            this.refreshLastKeyImage();
        }
        if (this.keypadSettings.showCursor) {
            this.addCursor(this.dotContainer, this.context);
        }
    }

    /**
     * Removes the last character view and, when any input exists, its encrypted block and dummy
     * character. The cursor and its placeholder are removed first, so the view removed is the
     * character, and then the cursor is put back. With no characters, only the cursor is restored.
     */
    private void deleteLast() {
        if (this.keypadSettings.inputType != ITransKeyOption.mTK_TYPE_TEXT_IMAGE && this.keypadSettings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX && this.keypadSettings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE && this.keypadSettings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.keypadSettings.showCursor) {
                this.removeCursor(this.dotContainer);
            }
            int childCount = this.dotContainer.getChildCount();
            if (childCount > 0) {
                this.dotContainer.removeViewAt(childCount - 1);
                if (this.keypadSettings.showCursor) {
                    this.addCursor(this.dotContainer, this.context);
                }
                this.scrollToEnd();
            } else if (childCount == 0 && this.keypadSettings.showCursor) {
                this.addCursor(this.dotContainer, this.context);
            }
        } else {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.keypadSettings.showCursor) {
                this.removeCursor(this.dotContainer);
            }
            int childCount = this.dotContainer.getChildCount();
            if (childCount > 0) {
                this.dotContainer.removeViewAt(childCount - 1);
                if (this.keypadSettings.showCursor) {
                    this.addCursor(this.dotContainer, this.context);
                }
                this.scrollToEnd();
            } else if (childCount == 0 && this.keypadSettings.showCursor) {
                this.addCursor(this.dotContainer, this.context);
            }
        }
        // The state changes only when pendingText has characters, so delete on empty input changes
        // nothing. Three characters hold 48 bytes, which are cut to the first 32. A single
        // character resets keyStates to null.
        if (this.keypadSettings.pendingText.length() > 0) {
            try {
                if (this.keypadSettings.inputLength > 1) {
                    byte[] remaining = new byte[(this.keypadSettings.inputLength - 1) * 16];
                    System.arraycopy(this.keypadSettings.keyStates, 0, remaining, 0, (this.keypadSettings.inputLength - 1) * 16);
                    this.keypadSettings.keyStates = remaining;
                    --this.keypadSettings.inputLength;
                } else {
                    this.keypadSettings.keyStates = null;
                    this.keypadSettings.inputLength = 0;
                }
            }
            catch (Exception exception) {
                this.notifyDone(exception.getMessage());
                Logger.debug(Sha1Digest.unscrambleString(""), exception.getStackTrace().toString());
                return;
            }
            this.keypadSettings.pendingText = this.keypadSettings.pendingText.substring(0, this.keypadSettings.pendingText.length() - 1);
        }
    }

    /**
     * Plays the loaded click at full volume only when the ringer mode is normal, the sound option
     * is on and a sound was loaded.
     */
    private void playKeySound(AutoRepeatImageView autoRepeatImageView) {
        AudioManager audioManager = (AudioManager)this.context.getSystemService(Sha1Digest.unscrambleString(""));
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && this.keypadSettings.playButtonSound && this.soundId != 0) {
            this.soundPool.play(this.soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * Releases any earlier pool before creating a new one that allows up to 5 streams on the music
     * stream. If the resource name is not found, getIdentifier returns 0 and soundId is left as it
     * was.
     */
    private void loadKeySound(Context context) {
        if (this.soundPool != null) {
            this.soundPool.release();
        }
        this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int soundResId = context.getResources().getIdentifier(Sha1Digest.unscrambleString(""), PopupWindows.unscrambleString(""), context.getPackageName());
        if (soundResId != 0) {
            this.soundId = this.soundPool.load(context, soundResId, 1);
        }
    }

    /**
     * Reads every option from the Intent into keypadSettings and the fields, builds the cipher,
     * then resets the views. The typed input is cleared here, so each init starts empty. It must
     * run before any show, because most methods read keypadSettings.
     */
    private void loadSettings(Intent intent) {
        this.keypadSettings = new KeypadOptions(intent.getExtras());
        int cryptType = intent.getIntExtra("mTK_cryptType", 0);
        // Only crypt types 0 and 1 are recognized, and anything else is treated as 0. The
        // algorithm name defaults to "SEED" when absent.
        if (cryptType != 0 && cryptType != 1) {
            cryptType = 0;
        }
        String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
        if (cryptAlgorithm == null) {
            cryptAlgorithm = "SEED";
        }
        this.cipher = new TransKeyCipher(cryptAlgorithm);
        this.saltBytes = intent.getByteArrayExtra("");
        // Type 0 always makes a fresh key. Type 1 without salt uses the caller's mTK_secureKey, or
        // a fresh key if none is given. Type 1 with salt derives the key with generateKey and
        // falls back to mTK_secureKey, which may be absent, if derivation fails.
        if (cryptType == 0) {
            this.cipher.generateSecureKey();
        } else if (this.saltBytes == null) {
            byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
            if (secureKey != null) {
                this.cipher.setSecureKey(secureKey);
            } else {
                this.cipher.generateSecureKey();
            }
        } else {
            byte[] derivedKey = null;
            try {
                derivedKey = this.generateKey(this.saltBytes);
            }
            catch (Exception exception) {
                Logger.debug(PopupWindows.unscrambleString(""), exception.getStackTrace().toString());
            }
            if (derivedKey != null) {
                this.cipher.setSecureKey(derivedKey);
            } else {
                byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
                this.cipher.setSecureKey(secureKey);
            }
        }
        int initialKeypadType = intent.getIntExtra("mTK_keypadType", 5);
        int inputType = intent.getIntExtra("mTK_inputType", 0);
        int maxLength = intent.getIntExtra("mTK_maxLength", 16);
        int minLength = intent.getIntExtra("mTK_minLength", 0);
        String label = intent.getStringExtra("mTK_label");
        boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
        boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
        boolean sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
        boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
        // A non-positive maxLength becomes 16, a negative minLength becomes 0, and an unknown
        // input type becomes 0.
        if (maxLength <= 0) {
            maxLength = 16;
        }
        if (minLength < 0) {
            minLength = 0;
        }
        if (inputType != ITransKeyOption.mTK_TYPE_TEXT_IMAGE && inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD && inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX && inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE && inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
            inputType = 0;
        }
        if (label == null) {
            label = "";
        }
        int keyboardMode = intent.getIntExtra("", 0);
        // Keyboard mode is kept only when it is 1. Any other value becomes 0, which leaves out the
        // device hash in the result.
        if (keyboardMode != 1) {
            keyboardMode = 0;
        }
        String hint = intent.getStringExtra("mTK_setHint");
        int hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
        String maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
        String minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
        if (hint == null) {
            hint = "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4.";
        }
        int keypadMarginDp = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        int topMarginDp = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        int highestTopMarginDp = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
        // Margins arrive in dp and are stored in pixels. For example, 10 dp at density 2.0 gives
        // 20 px.
        int keypadMarginPx = (int)(keypadMarginDp * this.density);
        int topMarginPx = (int)(topMarginDp * this.density);
        int highestTopMarginPx = (int)(highestTopMarginDp * this.density);
        int editCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        // The reduce rate defaults to 40. Values outside 30 to 100 become 30, so 20 becomes 30.
        // 100 is kept and gives zero-sized character images.
        if (editCharReduceRate < 30 || editCharReduceRate > 100) {
            editCharReduceRate = 30;
        }
        boolean playButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
        int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
        boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
        boolean speakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
        boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
        int language = intent.getIntExtra("mTK_Language", 0);
        this.showClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
        this.labelHidden = intent.getBooleanExtra("mTK_popover_inputLabel_hide", false);
        this.preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
        this.hideDelaySeconds = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
        this.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        this.alertTitle = intent.getStringExtra("mTK_alertdialog_title");
        dummyString = intent.getStringExtra("mTK_use_dummy_string");
        this.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
        this.keypadSettings.keypadType = initialKeypadType;
        this.keypadSettings.inputType = inputType;
        this.keypadSettings.label = label;
        this.keypadSettings.currentKeypadType = initialKeypadType;
        this.keypadSettings.maxLength = maxLength;
        this.keypadSettings.minLength = minLength;
        this.keypadSettings.keyboardMode = keyboardMode;
        this.keypadSettings.disableSymbol = disableSymbol;
        this.keypadSettings.disableSpace = disableSpace;
        this.keypadSettings.sequentialKey = sequentialKey;
        this.keypadSettings.hint = hint;
        this.keypadSettings.hintTextSize = hintTextSize;
        this.keypadSettings.maxLengthMessage = maxLengthMessage;
        this.keypadSettings.minLengthMessage = minLengthMessage;
        this.keypadSettings.keypadMargin = keypadMarginPx;
        this.keypadMargin = keypadMarginPx;
        this.keypadSettings.topMargin = topMarginPx;
        this.keypadSettings.highestTopMargin = highestTopMarginPx;
        this.keypadSettings.editCharReduceRate = editCharReduceRate;
        this.keypadSettings.showCursor = showCursor;
        this.keypadSettings.disableSymbolMessage = disableSymbolMessage;
        this.keypadSettings.playButtonSound = playButtonSound;
        this.keypadSettings.buttonEventListenerType = buttonEventListenerType;
        this.keypadSettings.useTalkBack = useTalkBack;
        this.keypadSettings.speakPassword = speakPassword;
        this.keypadSettings.useShiftOption = useShiftOption;
        this.keypadSettings.alertTitle = this.alertTitle;
        this.keypadSettings.language = language;
        this.keypadSettings.useClearButton = this.showClearButton;
        // Wipes the input before reading the text size. Because of this, pendingText is empty at
        // the restore step below.
        this.clearAllData();
        // Reads the field's own text size before applying any hint size, so later character views
        // are not sized from the hint.
        this.textSize = this.inputField.getTextSize();
        if (this.keypadSettings.hintTextSize > 0) {
            this.inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.keypadSettings.hintTextSize);
        }
        if (this.keypadSettings.pendingText.length() > 0) {
            if (this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE || this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX || this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE || this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                this.restoreKeyImages();
            } else {
                this.addDummyCharViews();
            }
        }
        if (this.clearButton != null && this.showClearButton) {
            this.clearButton.setOnClickListener(this);
        }
        // Without a clear button, the button is removed from layout and the scroll view gets an 8
        // dp margin on each side to fill the space.
        if (!this.showClearButton) {
            if (this.clearButton != null) {
                this.clearButton.setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.scrollView.getLayoutParams();
            int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, this.context.getResources().getDisplayMetrics());
            layoutParams.setMargins(margin, 0, margin, 0);
        }
        if (this.keypadView != null) {
            this.keypadView.setVisibility(View.INVISIBLE);
        }
        if (this.keypadSettings.playButtonSound) {
            this.loadKeySound(this.context);
        }
    }

    /**
     * Fills the result Intent. With input, cipherData is the hex of every block, and cipherDataEx
     * prefixes an HMAC of its lower-cased hex made with the session key. The padded variant, the
     * dummy text, key, length and secureData forms follow. Without input, every data extra is
     * blank while the key is still included.
     */
    private void fillResultIntent(Intent intent) {
        if (this.keypadSettings.pendingText.length() > 0) {
            String cipherData = TransKeyCipher.asHexString(this.keypadSettings.keyStates);
            intent.putExtra("mTK_cipherData", cipherData);
            byte[] secureKey = this.cipher.getSecureKey();
            String mac = TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherData.toLowerCase(), secureKey, 16));
            String cipherDataEx = new StringBuilder().insert(0, mac).append(cipherData).toString();
            intent.putExtra("mTK_cipherDataEx", cipherDataEx);
            if (this.rsaPublicKey != null && !this.rsaPublicKey.equals("")) {
                intent.putExtra("mTK_rsa_data_format", RsaMessageCipher.buildPacket(this.rsaPublicKey, cipherDataEx, secureKey));
            }
            // pad the cipher data with encrypted filler blocks up to the maximum length
            if (this.keypadSettings.inputLength > 0 && this.keypadSettings.inputLength < this.keypadSettings.maxLength) {
                int padCount = this.keypadSettings.maxLength - this.keypadSettings.inputLength;
                for (int i = 0; i < padCount; ++i) {
                    byte[] padBlock = new byte[16];
                    padBlock[0] = 0;
                    padBlock[1] = 0;
                    if (this.keypadSettings.sameKeyEncrypt) {
                        RandomSource randomSource = RandomSource.getInstance();
                        byte[] filler = new byte[14];
                        randomSource.fillRandom(filler);
                        System.arraycopy(filler, 0, padBlock, 2, filler.length);
                    } else {
                        byte[] filler = new byte[]{};
                        System.arraycopy(filler, 0, padBlock, 2, filler.length);
                    }
                    String padHex = Utils.byteArrayToHex(this.cipher.encryptData(padBlock, 16));
                    cipherData = new StringBuilder().insert(0, cipherData).append(padHex).toString();
                }
            }
            // The padded MAC is computed over the padded hex, so cipherDataExPadding verifies on
            // its own, separately from cipherDataEx.
            String paddedMac = TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherData.toLowerCase(), secureKey, 16));
            intent.putExtra("mTK_cipherDataExPadding", new StringBuilder().insert(0, paddedMac).append(cipherData).toString());
            intent.putExtra("mTK_dummyData", this.keypadSettings.pendingText);
            intent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
            intent.putExtra("mTK_dataLength", this.keypadSettings.inputLength);
            // secureData joins a prefix, the hex key and the unpadded hex blocks. The timestamp
            // variant puts the cipher's encrypted timestamp in front of the same string.
            String secureData = new StringBuilder().insert(0, PopupWindows.unscrambleString("")).append(TransKeyCipher.asHexString(this.cipher.getSecureKey())).append(TransKeyCipher.asHexString(this.keypadSettings.keyStates)).toString();
            intent.putExtra("mTK_secureData", secureData);
            intent.putExtra("mTK_secureDataWithTimestamp", new StringBuilder().insert(0, this.cipher.getEncHexTimestamp()).append(secureData).toString());
            // Keyboard mode 1 adds the device hash and an HMAC-prefixed copy of it. The early
            // return only ends the method.
            if (this.keypadSettings.keyboardMode == 1) {
                String commonValue = this.getCommonValue();
                String commonMac = TransKeyCipher.asHexString(HmacDispatcher.hmac(commonValue.toLowerCase(), secureKey, 16));
                String commonKey = new StringBuilder().insert(0, commonMac).append(commonValue).toString();
                intent.putExtra("", commonValue);
                intent.putExtra("", commonKey);
                return;
            }
        } else {
            intent.putExtra("mTK_cipherData", "");
            intent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
            intent.putExtra("mTK_dummyData", "");
            intent.putExtra("mTK_dataLength", 0);
            intent.putExtra("mTK_secureData", "");
            intent.putExtra("mTK_secureDataWithTimestamp", "");
            intent.putExtra("mTK_cipherDataEx", "");
            if (this.keypadSettings.keyboardMode == 1) {
                byte[] secureKey = this.cipher.getSecureKey();
                String commonValue = this.getCommonValue();
                String commonMac = TransKeyCipher.asHexString(HmacDispatcher.hmac(commonValue.toLowerCase(), secureKey, 16));
                String commonKey = new StringBuilder().insert(0, commonMac).append(commonValue).toString();
                intent.putExtra("", commonValue);
                intent.putExtra("", commonKey);
            }
        }
    }

    /**
     * Replaces the last character view with the masked image for the three password image types,
     * and does nothing for other types. The cursor and placeholder are removed first so the last
     * child is the character. The cursor is re-added only if one had been removed.
     */
    private void refreshLastKeyImage() {
        boolean cursorRemoved = false;
        if (this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX || this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE || this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
            if (this.keypadSettings.showCursor) {
                cursorRemoved = this.removeCursor(this.dotContainer);
            }
            int n = this.dotContainer.getChildCount();
            if (n <= 0) return;
            if (this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                if (n >= 1) {
                    this.dotContainer.removeViewAt(n - 1);
                }
            } else {
                this.dotContainer.removeViewAt(n - 1);
            }
            int identifier = this.context.getResources().getIdentifier(passwordImageName, Sha1Digest.unscrambleString(""), this.context.getPackageName());
            Drawable drawable = this.context.getResources().getDrawable(identifier);
            ImageView view = new ImageView(this.context){

                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    TransKeyPopOver.this.scrollToEnd();
                }
            };
            // Same sizing as addKeyImageView. For example, a 20-pixel height in a 16-pixel field
            // scales by 16 * 0.75 / 20 = 0.6.
            if (this.keypadSettings.editCharReduceRate > 0) {
                int width = (int)(drawable.getIntrinsicWidth() * (100 - this.keypadSettings.editCharReduceRate) / 100.0f * this.keypadView.getKeyScale());
                int height = (int)(drawable.getIntrinsicHeight() * (100 - this.keypadSettings.editCharReduceRate) / 100.0f * this.keypadView.getKeyScale());
                float fieldHeight = this.inputField.getHeight();
                if ((float)height > fieldHeight) {
                    float scale = (float)(fieldHeight * 0.75 / height);
                    width = (int)(scale * (float)width);
                    height = (int)(scale * (float)height);
                }
                view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
            // On very old platform versions, the 7-pixel top-margin parameters replace any reduced
            // size set above.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 7;
                view.setLayoutParams(layoutParams);
            }
            view.setImageDrawable(drawable);
            // For LAST_IMAGE, the masked image is inserted where the removed view was. The other
            // types append it, which is the same position once the cursor is gone.
            if (this.keypadSettings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
                if (n >= 1) {
                    this.dotContainer.addView(view, n - 1);
                }
            } else {
                this.dotContainer.addView(view);
            }
            if (this.keypadSettings.showCursor && cursorRemoved) {
                this.addCursor(this.dotContainer, this.context);
            }
        }
    }

    /**
     * Lets the host end input itself. The dismissal is marked as deliberate, and then exactly one
     * done or cancel is reported. The cancel path also wipes the input.
     */
    public void finishTransKey(boolean complete) {
        this.refreshInputState();
        this.dismissedByUser = true;
        this.quickAction.dismiss();
        if (complete) {
            this.notifyDone(null);
        } else {
            this.cancelInput(null);
        }
    }

    public void setSecureKey(byte[] secureKey) {
        this.cipher.setSecureKey(secureKey);
    }

    public byte[] getSecureKey() {
        return this.cipher.getSecureKey();
    }

    /**
     * At full length, the space key is made unclickable on every keypad except the number keypad.
     * Below full length, it is made clickable again.
     */
    private void updateKeyClickable() {
        if (this.keypadView != null && this.keypadSettings != null) {
            if (this.keypadView.keypadKind != ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER && this.keypadSettings.maxLength == this.keypadSettings.inputLength) {
                AutoRepeatImageView autoRepeatImageView = this.keypadView.findSpaceKey();
                if (autoRepeatImageView != null) {
                    autoRepeatImageView.setClickable(false);
                }
            } else {
                AutoRepeatImageView autoRepeatImageView = this.keypadView.findSpaceKey();
                if (autoRepeatImageView != null) {
                    autoRepeatImageView.setClickable(true);
                }
            }
        }
    }

    private void prepareKeySound(AutoRepeatImageView autoRepeatImageView) {
        if (!this.keypadSettings.playButtonSound) {
        }
    }

    /**
     * Syncs the field with the input length. Empty input shows the gray hint and hides the clear
     * button. Otherwise the hint is blanked and the clear button shown. The space key update is
     * skipped when the length somehow exceeds the maximum.
     */
    private void refreshInputState() {
        if (this.keypadSettings.inputLength == 0) {
            if (this.inputField != null) {
                this.inputField.setHint(this.keypadSettings.hint);
                this.inputField.setVisibility(View.VISIBLE);
                this.inputField.setHintTextColor(Color.GRAY);
            }
            if (this.clearButton != null && this.showClearButton) {
                this.clearButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (this.inputField != null) {
                this.inputField.setHint("");
            }
            if (this.clearButton != null && this.showClearButton) {
                this.clearButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.keypadSettings.maxLength < this.keypadSettings.inputLength) return;
        this.updateKeyClickable();
    }

    public int getInputLength() {
        return this.keypadSettings.inputLength;
    }

    /**
     * Derives a key with PBKDF.pbkdf2, using HmacDispatcher's algorithm name, the given bytes as
     * the password and an empty salt. The same bytes therefore always give the same key.
     */
    public byte[] generateKey(byte[] password) throws GeneralSecurityException {
        return PBKDF.pbkdf2(HmacDispatcher.getAlgorithmName(), password, new byte[0], 1024, 16);
    }

    static {
        // The password image name is a fixed drawable name. The prefix table and dummyString are
        // filled when the class loads.
        passwordImageName = "transkey_input_password";
        charImagePrefixes = new String[]{Sha1Digest.unscrambleString(""), PopupWindows.unscrambleString(""), Sha1Digest.unscrambleString(""), PopupWindows.unscrambleString(""), Sha1Digest.unscrambleString("")};
        dummyString = "";
    }

}
