/*
 * Hosts a secure on-screen keypad as an Android activity. onCreate builds a TransKeyCipher from
 * one of three sources: a restored key state, a key the cipher generates, or a key from the intent
 * (raw or derived with PBKDF2 from a password). It then shows a TransKeyView configured by
 * KeypadOptions. When the intent carries a list of TranskeyParams, several keypads run in sequence
 * on one screen: the view's cancel and done callbacks move currentIndex back or forward, save each
 * step's options as a parcel and keep its output as a TranskeyResultData. The key data, the
 * current options, the step lists and the index are shared by all steps and survive recreation
 * through onSaveInstanceState and onRestoreInstanceState. The sequence ends with setResult and
 * finish carrying the per-step results, and any failure goes through finishWithError, which
 * reports the message via done.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quarira.transkey.option.ITransKeyOption;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.IntentHolder;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.LicenseChecker;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * Acts as its own ITransKeyActionListener: every TransKeyView it creates is given this activity
 * through setTransKeyListener, and the cancel and done callbacks below then drive the step
 * sequence and the final result.
 */
public class TransKeyActivity extends Activity implements ITransKeyActionListener, ITransKeyOption {

    /**
     * Keypad currently on screen. Stepping to another keypad in cancel or done replaces it, so the
     * messages, listener, window, navigation prefix and button setup must be applied again to each
     * new instance.
     */
    private TransKeyView transKeyView = null;
    protected static int[] digitOrder = {};
    protected static int[] shuffleOrder = {};
    protected static int[] spaceOrder = {};
    protected static int[] layoutOrder = {};
    protected static int[] keyMapping = {};
    protected static int[] keypadOrder = {};
    protected static int[] symbolOrder = {};
    /**
     * Algorithm name handed to TransKeyCipher when the intent supplies no cipher algorithm.
     */
    public static final String DEFAULT_CIPHER_ALGORITHM = "";
    /**
     * Set only from a restored bundle in onCreate and passed to reloadLastInput. It is null on a
     * fresh start, so reloadLastInput then receives null.
     */
    private String lastInputValue;
    /**
     * Password bytes from the intent. With key type 1 and a non-null value, the secure key is
     * derived from them with PBKDF2 instead of being taken as raw key bytes.
     */
    private byte[] keyPassword;
    /**
     * Key data taken from cipher.keyData once a key is set. Every view, including those rebuilt
     * for earlier or later steps, gets a fresh TransKeyCipher built from this value, so all steps
     * share one key.
     */
    private Serializable cipherState;
    /**
     * KeypadOptions of the step on screen, held as Serializable. When a view is built fresh this
     * is the very object stored in transKeyView.transKeyViewData, so dataToParcel sees the view's
     * current state rather than its starting options.
     */
    private Serializable viewDataState;

    /**
     * Whether the navigation bar with cancel, confirm and done buttons is shown. On a fresh start
     * it comes from options.useNavibar, and updateButtonVisibility and applyButtonBackgrounds both
     * return early when it is false.
     */
    private boolean buttonsVisible = false;
    private ImageButton cancelButton, confirmButton, doneButton;
    /**
     * Per-step keypad parameters from the intent. Null selects single-keypad mode, in which cancel
     * and done finish at once; finishWithError also sets it to null to force that path.
     */
    private ArrayList<TranskeyParams> paramsList;
    /**
     * Position in paramsList of the step on screen, and the slot that cancel and done write in
     * viewDataParcels and resultDataList.
     */
    private int currentIndex;
    /**
     * Saved options of each visited step, indexed like paramsList, used to rebuild a step exactly
     * when the user returns to it.
     */
    private ArrayList<TransKeyViewDataParcel> viewDataParcels;
    /**
     * Output of each finished or cancelled step, indexed like paramsList. The whole list is
     * attached to the intent that ends the sequence.
     */
    private ArrayList<TranskeyResultData> resultDataList;
    /**
     * When true, onCreate sets FLAG_SECURE on the window. It is read from the intent on a fresh
     * start and from the bundle after recreation.
     */
    private boolean secureFlag = false;
    /**
     * Prefix passed to setCustomNaviImagePrefix on every view. It stays at its initial value
     * unless the options or the restored bundle provide a non-null one.
     */
    private String naviImagePrefix = "";
    /**
     * Applied to each new view and again in onResume, so text restored by onRestoreInstanceState
     * reaches the view built in onCreate.
     */
    private String noticeMessage = "";
    private String infoMessage = "";

    /**
     * Derives the secure key with PBKDF.pbkdf2, using the HMAC algorithm named by HmacDispatcher
     * and a requested output length of 16. The iteration count is passed through unchanged, so
     * when the intent lacks one it arrives here as 0.
     */
    public byte[] generateKey(byte[] password, byte[] salt, int iterations) throws GeneralSecurityException {
        return PBKDF.pbkdf2(HmacDispatcher.getAlgorithmName(), password, salt,
                iterations, 16);
    }

    /**
     * Variant for callers without a salt: it uses an empty salt and a fixed 1024 iterations.
     * onCreate picks it when the intent's salt is null or has length 0.
     */
    public byte[] generateKey(byte[] password) throws GeneralSecurityException {
        return PBKDF.pbkdf2(HmacDispatcher.getAlgorithmName(), password, new byte[]{},
                1024, 16);
    }

    /**
     * Android creates activities through a public no-argument constructor; all setup happens in
     * onCreate.
     */
    public TransKeyActivity() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onRestoreInstanceState, which is where the messages are read back
        // after recreation, so pushing them here shows the restored text on the view built in
        // onCreate.
        transKeyView.setNoticeMessage(noticeMessage);
        transKeyView.setInfoMessage(infoMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = null;
        // requestWindowFeature has to come before the setContentView call later in this method;
        // Android throws if a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Empties the shared IntentHolder at the start of each session. done fills it again only
        // when a sequence or single keypad ends with RESULT_OK.
        IntentHolder.getInstance().clear();
        try {
            // With a saved bundle, the key data, view options and flags are restored and the
            // intent is not read, so extras stays null. The key and view branches below read
            // extras only when cipherState and viewDataState are null.
            if (savedInstanceState != null) {
                cipherState = savedInstanceState.getSerializable(PBKDF.decode(""));
                viewDataState = savedInstanceState.getSerializable(PBKDF.decode(""));
                lastInputValue = savedInstanceState.getString(PBKDF.decode(""));
                buttonsVisible = savedInstanceState.getBoolean(PBKDF.decode(""));
                secureFlag = savedInstanceState.getBoolean(PBKDF.decode(""));
                naviImagePrefix = savedInstanceState.getString(PBKDF.decode(""), "");
            } else {
                extras = getIntent().getExtras();
                secureFlag = extras.getBoolean("", false);

                // requested orientation: 2 landscape, 1 portrait, anything else keeps the device's own
                int screenOrientation = extras.getInt("", Configuration.ORIENTATION_UNDEFINED);

                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // Also writes the requested value into the current Configuration, so reads of
                    // the configuration later in this method already report that orientation
                    // before the system has applied the request.
                    getResources().getConfiguration().orientation = screenOrientation;
                } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getResources().getConfiguration().orientation = screenOrientation;
                }
            }

            TransKeyCipher cipher;
            // A restored key state is reused as it is. Otherwise a new cipher is created from the
            // intent's algorithm name and given a key according to the key type.
            if (cipherState != null) {
                cipher = new TransKeyCipher(cipherState);
            } else {
                Logger.debug("", PBKDF.decode(""));

                // key type: 0 generates a key, 1 uses a supplied one, other values fall back to 0
                int secureKeyType = extras.getInt("", 0);
                if (secureKeyType != 0 && secureKeyType != 1)
                    secureKeyType = 0;


                Logger.debug("", PBKDF.decode(""));
                String cipherAlgorithm = extras.getString("");
                if (cipherAlgorithm == null)
                    cipherAlgorithm = TransKeyActivity.DEFAULT_CIPHER_ALGORITHM;

                Logger.debug("", PBKDF.decode(""));
                cipher = new TransKeyCipher(cipherAlgorithm);


                // Read on every fresh start but used only when the key type is 1.
                keyPassword = extras.getByteArray("");

                // Key type 0 ignores every key-related extra and lets the cipher produce its own
                // key.
                if (secureKeyType == 0) {
                    cipher.generateSecureKey();
                } else {
                    // Type 1 without a password: raw key bytes from the intent are installed
                    // directly. If those are missing too, the cipher generates a key, as with type
                    // 0.
                    if (keyPassword == null) {
                        byte[] secureKeyBytes = extras.getByteArray("");
                        Logger.debug(PBKDF.decode(""), PBKDF.decode("") + secureKeyBytes);
                        if (secureKeyBytes != null)
                            Logger.debug(PBKDF.decode(""), PBKDF.decode("") + secureKeyBytes.length);
                        if (secureKeyBytes != null) {
                            cipher.setSecureKey(secureKeyBytes);
                        } else {
                            cipher.generateSecureKey();
                        }
                    } else {
                        byte[] generatedKey = null;

                        byte[] salt = extras.getByteArray("");
                        int iterCount = extras.getInt("", 0);

                        // Example: a null or zero-length salt gives 1024 iterations with an empty
                        // salt, whatever count the intent holds. Any non-empty salt uses the
                        // intent's iteration count, which defaults to 0 when absent.
                        if (salt == null || salt.length == 0) {
                            generatedKey = generateKey(keyPassword);
                        } else {
                            generatedKey = generateKey(keyPassword, salt, iterCount);
                        }

                        // A null derived key falls back to the raw key bytes extra, so the
                        // password path can still end with a supplied key.
                        if (generatedKey == null)
                            cipher.setSecureKey(extras.getByteArray(""));
                        else
                            cipher.setSecureKey(generatedKey);
                    }
                }
                // Storing the key data here lets cancel and done rebuild a cipher with the same
                // key for each step. onSaveInstanceState writes it out, so the key also survives
                // recreation.
                cipherState = cipher.keyData;
            }

            KeypadOptions options;
            Logger.debug("", PBKDF.decode(""));
            // Restored options rebuild the exact keypad through copyFromData. In that case
            // paramsList, currentIndex and the messages are not set here; onRestoreInstanceState
            // fills them after onStart.
            if (viewDataState != null) {
                Logger.debug("", PBKDF.decode(""));
                Logger.debug("", PBKDF.decode("") + asViewData(viewDataState).keypadType);
                transKeyView = TransKeyView.copyFromData(this, cipher, viewDataState);
            } else {
                // A null list means a single keypad. Otherwise the fields of step 0 overwrite the
                // matching intent-built options below, and currentIndex starts at that step.
                paramsList = extras.getParcelableArrayList("");
                currentIndex = 0;

                options = new KeypadOptions(extras);
                // The navigation bar setting also decides whether updateButtonVisibility wires up
                // the three buttons and whether applyButtonBackgrounds styles them.
                buttonsVisible = options.useNavibar;

                infoMessage = options.infoMessage;
                noticeMessage = options.noticeMessage;


                // Values outside 30 to 100 are reset to 30. For example, 20 or 120 become 30,
                // while 30, 65 and 100 are kept.
                if (options.editCharReduceRate < 30 || options.editCharReduceRate > 100) {
                    options.editCharReduceRate = 30;
                }

                if (options.naviImagePrefix != null) {
                    naviImagePrefix = options.naviImagePrefix;
                }

                // Only the first step's fields are copied here. done later copies a similar set
                // for each new step, and also passes useRandomNumpad and useAutoFocusing, which
                // this block leaves as the intent-built options have them.
                if (paramsList != null && currentIndex < paramsList.size()) {
                    options.keypadType = paramsList.get(currentIndex).keypadType;
                    options.inputType = paramsList.get(currentIndex).inputType;
                    options.label = paramsList.get(currentIndex).nameLabel;
                    options.maxLength = paramsList.get(currentIndex).inputMaxLength;
                    options.minLength = paramsList.get(currentIndex).inputMinLength;
                    options.disableSymbol = paramsList.get(currentIndex).disableSymbol;
                    options.disableSpace = paramsList.get(currentIndex).disableSpace;
                    options.disableSymbolMessage = paramsList.get(currentIndex).disableSymbolMessage;
                    options.hint = paramsList.get(currentIndex).hint;
                    options.maxLengthMessage = paramsList.get(currentIndex).maxLengthMessage;
                    options.minLengthMessage = paramsList.get(currentIndex).minLengthMessage;
                    options.alertTitle = paramsList.get(currentIndex).popupTitle;
                }

                LicenseChecker checker = new LicenseChecker(this, options.licenseFileName);
                int licenseResult = checker.isLicensed();

                // A negative license result ends the activity before any view exists: the result
                // is RESULT_CANCELED with a message that includes the code. The return also skips
                // the FLAG_SECURE step at the end of this method.
                if (licenseResult < 0) {
                    Intent intent = new Intent();
                    intent.putExtra("", PBKDF.decode("") + licenseResult);
                    setResult(RESULT_CANCELED, intent);
                    Toast.makeText(this, PBKDF.decode("") + licenseResult, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                Logger.debug("", PBKDF.decode(""));
                transKeyView = new TransKeyView(this, cipher, options);

                // viewDataState becomes the view's own options object, not a copy. The inputCount
                // assigned on the next line and all later input are therefore visible through
                // viewDataState.
                viewDataState = asSerializable(transKeyView.transKeyViewData);

                Logger.debug("", PBKDF.decode(""));
                // The UI mode from getUIMode is stored in inputCount. done copies that value into
                // each later step's options.
                transKeyView.transKeyViewData.inputCount = TransKeyView.getUIMode(getApplicationContext());
            }

            // The same setup runs after every view replacement in cancel and done. Without
            // setTransKeyListener the view's cancel and done callbacks would not reach this
            // activity.
            transKeyView.setCustomNaviImagePrefix(naviImagePrefix);
            transKeyView.setNoticeMessage(noticeMessage);
            transKeyView.setInfoMessage(infoMessage);
            transKeyView.setTransKeyListener(this);
            transKeyView.setWindow(getWindow());

            // setContentView must come before updateButtonVisibility, whose findViewById calls
            // search the content set here.
            setContentView(transKeyView);

            updateButtonVisibility();
            applyButtonBackgrounds();

            // lastInputValue is null unless it was restored from a bundle.
            transKeyView.reloadLastInput(lastInputValue);
        } catch (Exception e) {
            e.printStackTrace();

            Logger.debug(PBKDF.decode(""), String.valueOf(e.getMessage()));
            finishWithError(e.getMessage());
        }

        // Runs both after a normal setup and after a caught exception, but not after the license
        // failure's return. FLAG_SECURE keeps the window's content out of screenshots and
        // non-secure displays, and is applied only on API level 11 and later.
        if (secureFlag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            }
            Logger.info("", PBKDF.decode(""));
        } else {
            Logger.info("", PBKDF.decode(""));
        }
    }

    /**
     * The cancel button plays the view's click sound and asks the view to finish with false. The
     * confirm and done buttons below do the same with true.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (transKeyView != null) {
                transKeyView.playBtnEffectOnlyResSound();
                transKeyView.finishTransKey(false);
            }
        }
    };

    /**
     * Confirm and done behave the same, so either button completes the current step.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (transKeyView != null) {
                transKeyView.playBtnEffectOnlyResSound();
                transKeyView.finishTransKey(true);
            }
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (transKeyView != null) {
                transKeyView.playBtnEffectOnlyResSound();
                transKeyView.finishTransKey(true);
            }
        }
    };

    /**
     * Finds the navigation bar and its buttons by resource name with getIdentifier in the app's
     * own package, so the names resolve against that package's resources at run time. It must run
     * again after every setContentView, because each new view brings new button instances that
     * need listeners.
     */
    private void updateButtonVisibility() {
        String buttonPackage = getPackageName();

        Logger.debug("", buttonPackage);

        if (!buttonsVisible) {
            View view = findViewById(getResources().getIdentifier(PBKDF.decode(""),
                    PBKDF.decode(""), buttonPackage));
            if (view != null) {
                // INVISIBLE hides the bar but keeps its layout space. The button fields are not
                // assigned on this path, so on a first run they stay null.
                view.setVisibility(View.INVISIBLE);
            }
            return;
        } else {
            View view = findViewById(getResources().getIdentifier(PBKDF.decode(""),
                    PBKDF.decode(""), buttonPackage));
            // When the bar is shown, each button that exists in the current content gets its
            // listener; a missing one is skipped.
            view.setVisibility(View.VISIBLE);

            cancelButton = (ImageButton) findViewById(getResources().getIdentifier(PBKDF.decode(""),
                    PBKDF.decode(""), buttonPackage));
            if (cancelButton != null) {
                cancelButton.setOnClickListener(cancelClickListener);
            }

            confirmButton = (ImageButton) findViewById(getResources().getIdentifier(PBKDF.decode(""),
                    PBKDF.decode(""), buttonPackage));
            if (confirmButton != null) {
                confirmButton.setOnClickListener(confirmClickListener);
            }

            doneButton = (ImageButton) findViewById(getResources().getIdentifier(PBKDF.decode(""),
                    PBKDF.decode(""), buttonPackage));
            if (doneButton != null) {
                doneButton.setOnClickListener(doneClickListener);
            }

            // With playButtonSound on, the platform's own click sound is turned off on all three
            // buttons, leaving only the sound that the listeners play through
            // playBtnEffectOnlyResSound.
            if (asViewData(viewDataState).playButtonSound) {
                doneButton.setSoundEffectsEnabled(false);
                confirmButton.setSoundEffectsEnabled(false);
                cancelButton.setSoundEffectsEnabled(false);
            }
        }
    }

    // each keypad UI type has its own button images; a second name is looked up when the first is missing
    private void applyButtonBackgrounds() {
        // There is nothing to style when the bar is hidden, because the buttons are not looked up
        // in that case.
        if (!buttonsVisible) {
            return;
        }

        // The value of language picks the case. Cases 1 to 14 look up a preferred and a fallback
        // resource name for each button, and any other value uses the default branch, which has a
        // single name per button.
        switch (transKeyView.transKeyViewData.language) {
            case 1:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    // getIdentifier returns 0 when no resource has the given name, which triggers
                    // the fallback lookup. If both lookups fail, resId stays 0, and
                    // setBackgroundResource(0) removes the button's background.
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 2:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 3:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 4:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 5:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 6:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 7:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 8:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 9:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 10:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 11:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 12:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 13:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            case 14:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    if (resId == 0) {
                        resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    }
                    cancelButton.setBackgroundResource(resId);
                }
                break;
            // The default branch has no fallback name, so a missing resource leaves resId at 0 and
            // clears that button's background.
            default:
                if (doneButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    doneButton.setBackgroundResource(resId);
                }
                if (confirmButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    confirmButton.setBackgroundResource(resId);
                }
                if (cancelButton != null) {
                    int resId = getResources().getIdentifier(PBKDF.decode(""), PBKDF.decode(""), getPackageName());
                    cancelButton.setBackgroundResource(resId);
                }
                break;
        }
    }

    /**
     * Saves a step's options into a TransKeyViewDataParcel, which cancel and done store in
     * viewDataParcels. Only the fields listed here are carried; others, such as shiftLocked and
     * autoFocusing, are not.
     */
    private TransKeyViewDataParcel dataToParcel(Serializable viewData) {
        KeypadOptions keypadOptions = asViewData(viewData);
        TransKeyViewDataParcel parcel = new TransKeyViewDataParcel();

        parcel.keypadType = keypadOptions.keypadType;
        parcel.previousKeypadType = keypadOptions.previousKeypadType;
        parcel.inputType = keypadOptions.inputType;
        parcel.currentKeypadType = keypadOptions.currentKeypadType;
        parcel.label = keypadOptions.label;
        // Input buffers become Strings, and null entries stay null. Indexes 0 and 1 are read, so
        // inputBuffers must hold at least two entries.
        parcel.inputBuffers = new String[]{
            keypadOptions.inputBuffers[0] == null ? null : keypadOptions.inputBuffers[0].toString(),
            keypadOptions.inputBuffers[1] == null ? null : keypadOptions.inputBuffers[1].toString()
        };
        parcel.pendingText = keypadOptions.pendingText;
        parcel.keyStates = keypadOptions.keyStates;
        parcel.inputLength = keypadOptions.inputLength;
        parcel.maxLength = keypadOptions.maxLength;
        parcel.minLength = keypadOptions.minLength;
        parcel.disableSymbol = keypadOptions.disableSymbol;
        parcel.disableSpace = keypadOptions.disableSpace;
        parcel.sequentialKey = keypadOptions.sequentialKey;
        parcel.hint = keypadOptions.hint;
        parcel.maxLengthMessage = keypadOptions.maxLengthMessage;
        parcel.minLengthMessage = keypadOptions.minLengthMessage;
        parcel.keyboardMode = keypadOptions.keyboardMode;
        parcel.keypadMargin = keypadOptions.keypadMargin;
        parcel.topMargin = keypadOptions.topMargin;
        parcel.highestTopMargin = keypadOptions.highestTopMargin;
        parcel.editCharReduceRate = keypadOptions.editCharReduceRate;
        parcel.showCursor = keypadOptions.showCursor;
        parcel.hideLastCharAtOnce = keypadOptions.hideLastCharAtOnce;
        parcel.disableSymbolMessage = keypadOptions.disableSymbolMessage;
        parcel.hintTextSize = keypadOptions.hintTextSize;
        parcel.playButtonSound = keypadOptions.playButtonSound;
        parcel.buttonEventListenerType = keypadOptions.buttonEventListenerType;
        parcel.leftRightMargin = keypadOptions.leftRightMargin;
        parcel.useTalkBack = keypadOptions.useTalkBack;
        parcel.speakPassword = keypadOptions.speakPassword;
        parcel.useShiftOption = keypadOptions.useShiftOption;
        parcel.language = keypadOptions.language;
        parcel.sameKeyEncrypt = keypadOptions.sameKeyEncrypt;
        parcel.alertTitle = keypadOptions.alertTitle;
        parcel.randomNumpad = keypadOptions.randomNumpad;
        parcel.playButtonSound = keypadOptions.playButtonSound;
        parcel.inputCount = keypadOptions.inputCount;
        parcel.forceLandscapeImage = keypadOptions.forceLandscapeImage;
        parcel.useClearButton = keypadOptions.useClearButton;
        parcel.numpadUseCancelButton = keypadOptions.numpadUseCancelButton;
        parcel.useVibration = keypadOptions.useVibration;
        parcel.vibrationAmplitude = keypadOptions.vibrationAmplitude;
        parcel.vibrationMillis = keypadOptions.vibrationMillis;
        parcel.landscapeScale = keypadOptions.landscapeScale;
        parcel.useNavibar = keypadOptions.useNavibar;
        return parcel;
    }

    /**
     * Reverses dataToParcel into a new KeypadOptions. Fields the parcel lacks keep whatever the
     * no-argument KeypadOptions constructor gives them.
     */
    private Serializable parcelToData(TransKeyViewDataParcel parcel) {
        KeypadOptions options = new KeypadOptions();


        options.keypadType = parcel.keypadType;
        options.previousKeypadType = parcel.previousKeypadType;
        options.inputType = parcel.inputType;
        options.currentKeypadType = parcel.currentKeypadType;
        options.label = parcel.label;
        // Each stored String becomes a new StringBuffer, so typing in the restored view does not
        // change the text held in the stored parcel.
        options.inputBuffers = new StringBuffer[]{
            parcel.inputBuffers[0] == null ? null : new StringBuffer(parcel.inputBuffers[0]),
            parcel.inputBuffers[1] == null ? null : new StringBuffer(parcel.inputBuffers[1])
        };
        options.pendingText = parcel.pendingText;
        options.keyStates = parcel.keyStates;
        options.inputLength = parcel.inputLength;
        options.maxLength = parcel.maxLength;
        options.minLength = parcel.minLength;
        options.disableSymbol = parcel.disableSymbol;
        options.disableSpace = parcel.disableSpace;
        options.sequentialKey = parcel.sequentialKey;
        options.hint = parcel.hint;
        options.maxLengthMessage = parcel.maxLengthMessage;
        options.minLengthMessage = parcel.minLengthMessage;
        options.keyboardMode = parcel.keyboardMode;
        options.keypadMargin = parcel.keypadMargin;
        options.topMargin = parcel.topMargin;
        options.highestTopMargin = parcel.highestTopMargin;
        options.editCharReduceRate = parcel.editCharReduceRate;
        options.showCursor = parcel.showCursor;
        options.hideLastCharAtOnce = parcel.hideLastCharAtOnce;
        options.disableSymbolMessage = parcel.disableSymbolMessage;
        options.hintTextSize = parcel.hintTextSize;
        options.playButtonSound = parcel.playButtonSound;
        options.buttonEventListenerType = parcel.buttonEventListenerType;
        options.leftRightMargin = parcel.leftRightMargin;
        options.useTalkBack = parcel.useTalkBack;
        options.speakPassword = parcel.speakPassword;
        options.useShiftOption = parcel.useShiftOption;
        options.language = parcel.language;
        options.sameKeyEncrypt = parcel.sameKeyEncrypt;
        options.alertTitle = parcel.alertTitle;
        options.randomNumpad = parcel.randomNumpad;
        options.playButtonSound = parcel.playButtonSound;
        options.inputCount = parcel.inputCount;
        options.forceLandscapeImage = parcel.forceLandscapeImage;
        options.useClearButton = parcel.useClearButton;
        options.numpadUseCancelButton = parcel.numpadUseCancelButton;
        options.useVibration = parcel.useVibration;
        options.vibrationAmplitude = parcel.vibrationAmplitude;
        options.vibrationMillis = parcel.vibrationMillis;
        options.landscapeScale = parcel.landscapeScale;
        options.useNavibar = parcel.useNavibar;

        return options;
    }

    /**
     * Plain upcast that returns the same object, not a copy.
     */
    private Serializable asSerializable(KeypadOptions keypadOptions) {
        return keypadOptions;
    }

    /**
     * The cast throws ClassCastException unless the value is a KeypadOptions, which is what
     * parcelToData and asSerializable supply.
     */
    private KeypadOptions asViewData(Serializable serializable) {
        return (KeypadOptions) serializable;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so onCreate has already built the view from the same
        // bundle. It fills the step lists, the index and the messages, which onCreate does not
        // read from the bundle, and it needs transKeyView to be non-null.
        super.onRestoreInstanceState(savedInstanceState);

        buttonsVisible = savedInstanceState.getBoolean(PBKDF.decode(""));
        transKeyView.lastImageStr = savedInstanceState.getString(PBKDF.decode(""));
        viewDataState = savedInstanceState.getSerializable(PBKDF.decode(""));
        cipherState = savedInstanceState.getSerializable(PBKDF.decode(""));
        paramsList = savedInstanceState.getParcelableArrayList(PBKDF.decode(""));
        viewDataParcels = savedInstanceState.getParcelableArrayList(PBKDF.decode(""));
        resultDataList = savedInstanceState.getParcelableArrayList(PBKDF.decode(""));
        currentIndex = savedInstanceState.getInt(PBKDF.decode(""));
        noticeMessage = savedInstanceState.getString(PBKDF.decode(""));
        infoMessage = savedInstanceState.getString(PBKDF.decode(""));
        secureFlag = savedInstanceState.getBoolean(PBKDF.decode(""), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saves the navigation flag, the view's last image string, the current options, the key
        // data, the per-step lists and index, the messages, the secure flag and the prefix.
        // super.onSaveInstanceState runs last.
        outState.putBoolean(PBKDF.decode(""), buttonsVisible);
        outState.putString(PBKDF.decode(""), transKeyView.lastImageStr);
        outState.putSerializable(PBKDF.decode(""), viewDataState);
        outState.putSerializable(PBKDF.decode(""), cipherState);
        outState.putParcelableArrayList(PBKDF.decode(""), paramsList);
        outState.putParcelableArrayList(PBKDF.decode(""), viewDataParcels);
        outState.putParcelableArrayList(PBKDF.decode(""), resultDataList);
        outState.putInt(PBKDF.decode(""), currentIndex);
        outState.putString(PBKDF.decode(""), noticeMessage);
        outState.putString(PBKDF.decode(""), infoMessage);
        outState.putBoolean(PBKDF.decode(""), secureFlag);
        outState.putString(PBKDF.decode(""), naviImagePrefix);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by the view when the user cancels the current keypad. In single-keypad mode it
     * finishes with RESULT_CANCELED and the view's intent. In a sequence it records this step,
     * then either steps back or ends the whole sequence.
     */
    @Override
    public void cancel(Intent intent) {
        Logger.debug("", PBKDF.decode(""));
        if (paramsList != null) {
            try {
                TranskeyResultData resultData = new TranskeyResultData();

                resultData.cipherData = intent.getStringExtra("");
                resultData.cipherDataEx = intent.getStringExtra("");
                resultData.cipherDataExWithPadding = intent.getStringExtra("");
                resultData.dummyData = intent.getStringExtra("");
                resultData.secureKey = intent.getByteArrayExtra("");
                resultData.dataLength = intent.getIntExtra("", 0);
                resultData.errorMessage = intent.getStringExtra("");
                resultData.error = intent.getIntExtra("", 0);
                // Each step keeps its own result code, so the final list shows which steps were
                // completed and which were cancelled.
                resultData.resultCode = RESULT_CANCELED;

                if (resultDataList == null)
                    resultDataList = new ArrayList<TranskeyResultData>();
                // add appends when currentIndex equals the list size, as on the first visit to a
                // step. set replaces the entry when a step is revisited; for example, returning to
                // index 1 of a list of size 3 overwrites element 1.
                if (currentIndex >= resultDataList.size()) {
                    resultDataList.add(resultData);
                } else {
                    resultDataList.set(currentIndex, resultData);
                }

                // The options of the step being left are saved so that done can restore them if
                // the user moves forward to this step again.
                TransKeyViewDataParcel viewData = dataToParcel(viewDataState);
                if (viewDataParcels == null)
                    viewDataParcels = new ArrayList<TransKeyViewDataParcel>();
                if (currentIndex >= viewDataParcels.size()) {
                    viewDataParcels.add(viewData);
                } else {
                    viewDataParcels.set(currentIndex, viewData);
                }

                TranskeyParams currentParams = paramsList.get(currentIndex);
                // Steps back only when this is not the first step and its cancelBtnOption is 1.
                // Example: at index 2 of three steps with option 1, the index becomes 1 and the
                // view is rebuilt from viewDataParcels[1]. At index 0, or with any other option
                // value, the sequence ends cancelled.
                if (currentIndex - 1 >= 0 && currentParams.cancelBtnOption == 1) {
                    currentIndex--;

                    viewDataState = parcelToData(viewDataParcels.get(currentIndex));
                    // A new cipher built from the shared key data, so the returning step encrypts
                    // with the same key as before.
                    TransKeyCipher cipher = new TransKeyCipher(cipherState);
                    // parcelToData does not carry shiftLocked, so it is set to false on the
                    // rebuilt options before the view reads them.
                    asViewData(viewDataState).shiftLocked = false;

                    transKeyView = TransKeyView.copyFromData(TransKeyActivity.this,
                            cipher, viewDataState);
                    transKeyView.setNoticeMessage(noticeMessage);
                    transKeyView.setInfoMessage(infoMessage);
                    transKeyView.setTransKeyListener(this);
                    transKeyView.setWindow(getWindow());
                    transKeyView.setCustomNaviImagePrefix(naviImagePrefix);
                    setContentView(transKeyView);

                    // The new view replaced the content, so the buttons are looked up, wired and
                    // styled again.
                    updateButtonVisibility();
                    applyButtonBackgrounds();
                } else {
                    // The list of every step's result goes on the view's intent. IntentHolder is
                    // cleared, because only a successful end fills it.
                    intent.putParcelableArrayListExtra("", resultDataList);
                    IntentHolder.getInstance().clear();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            } catch (Exception exception) {
                Logger.debug(PBKDF.decode(""), exception.getStackTrace().toString());
                // The index moves back before finishWithError, whose null paramsList makes done
                // finish the activity with the error instead of changing steps.
                currentIndex--;
                finishWithError(exception.getMessage());
            }
        } else {
            // Single-keypad mode returns the view's intent unchanged, with no result list.
            IntentHolder.getInstance().clear();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Called by the view when the user completes the current keypad. It mirrors cancel, but also
     * keeps secureData and secureDataWithTimestamp, marks the step RESULT_OK and moves forward
     * instead of back.
     */
    @Override
    public void done(Intent intent) {
        Logger.debug("", PBKDF.decode(""));
        if (paramsList != null) {
            try {
                TranskeyResultData resultData = new TranskeyResultData();

                resultData.cipherData = intent.getStringExtra("");
                resultData.cipherDataEx = intent.getStringExtra("");
                resultData.cipherDataExWithPadding = intent.getStringExtra("");
                resultData.dummyData = intent.getStringExtra("");
                resultData.secureKey = intent.getByteArrayExtra("");
                resultData.secureData = intent.getStringExtra("");
                resultData.secureDataWithTimestamp = intent.getStringExtra("");
                resultData.dataLength = intent.getIntExtra("", 0);
                resultData.errorMessage = intent.getStringExtra("");
                resultData.error = intent.getIntExtra("", 0);
                resultData.resultCode = RESULT_OK;

                if (resultDataList == null)
                    resultDataList = new ArrayList<TranskeyResultData>();
                if (currentIndex >= resultDataList.size()) {
                    resultDataList.add(resultData);
                } else {
                    resultDataList.set(currentIndex, resultData);
                }

                TransKeyViewDataParcel viewData = dataToParcel(viewDataState);
                if (viewDataParcels == null)
                    viewDataParcels = new ArrayList<TransKeyViewDataParcel>();
                if (currentIndex >= viewDataParcels.size()) {
                    viewDataParcels.add(viewData);
                } else {
                    viewDataParcels.set(currentIndex, viewData);
                }

                TranskeyParams currentParams = paramsList.get(currentIndex);
                // Advances only when a later step exists and this step's completeBtnOption is 1;
                // otherwise the sequence ends with RESULT_OK. Example: with three steps all set to
                // 1, done at index 0 or 1 advances, and done at index 2 ends.
                if (currentIndex + 1 < paramsList.size() && currentParams.completeBtnOption == 1) {
                    currentIndex++;

                    TranskeyParams nextParam = paramsList.get(currentIndex);
                    // A result already stored at the new index means the user has reached this
                    // step before and then went back, so its saved options are restored. The check
                    // reads resultDataList's size but indexes viewDataParcels; cancel and done
                    // write both lists at the same index together.
                    if (currentIndex < resultDataList.size()) {
                        viewDataState = parcelToData(viewDataParcels.get(currentIndex));

                        transKeyView = TransKeyView.copyFromData(TransKeyActivity.this,
                                new TransKeyCipher(cipherState), viewDataState);
                    } else {
                        // On a first visit, the step's own fields come from its parameters, while
                        // display and feedback settings are carried over from the step just
                        // finished through its saved options.
                        KeypadOptions options = new KeypadOptions();

                        options.keypadType = nextParam.keypadType;
                        options.inputType = nextParam.inputType;
                        options.label = nextParam.nameLabel;
                        options.maxLength = nextParam.inputMaxLength;
                        options.minLength = nextParam.inputMinLength;
                        options.disableSymbol = nextParam.disableSymbol;
                        options.disableSpace = nextParam.disableSpace;
                        options.hint = nextParam.hint;
                        options.maxLengthMessage = nextParam.maxLengthMessage;
                        options.minLengthMessage = nextParam.minLengthMessage;
                        options.disableSymbolMessage = nextParam.disableSymbolMessage;
                        options.randomNumpad = nextParam.useRandomNumpad;
                        options.alertTitle = nextParam.popupTitle;

                        options.language = viewData.language;
                        options.inputCount = viewData.inputCount;
                        options.forceLandscapeImage = viewData.forceLandscapeImage;
                        options.useClearButton = viewData.useClearButton;
                        options.numpadUseCancelButton = viewData.numpadUseCancelButton;
                        options.showCursor = viewData.showCursor;
                        options.useVibration = viewData.useVibration;
                        options.vibrationAmplitude = viewData.vibrationAmplitude;
                        options.vibrationMillis = viewData.vibrationMillis;
                        options.playButtonSound = viewData.playButtonSound;
                        options.autoFocusing = nextParam.useAutoFocusing;
                        options.landscapeScale = viewData.landscapeScale;
                        options.useNavibar = viewData.useNavibar;
                        transKeyView = new TransKeyView(TransKeyActivity.this,
                                new TransKeyCipher(cipherState), options);

                        // As in onCreate, the new view's own options object becomes viewDataState.
                        viewDataState = asSerializable(transKeyView.transKeyViewData);
                    }

                    transKeyView.setNoticeMessage(noticeMessage);
                    transKeyView.setInfoMessage(infoMessage);
                    transKeyView.setCustomNaviImagePrefix(naviImagePrefix);
                    transKeyView.setTransKeyListener(this);
                    transKeyView.setWindow(getWindow());
                    setContentView(transKeyView);

                    updateButtonVisibility();
                    applyButtonBackgrounds();
                } else {
                    // Successful end: the per-step results go on the view's intent, which is also
                    // stored with RESULT_OK in the IntentHolder singleton before setResult and
                    // finish.
                    intent.putParcelableArrayListExtra("", resultDataList);
                    IntentHolder.getInstance().setCode(RESULT_OK);
                    IntentHolder.getInstance().setIntent(intent);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Exception exception) {
                Logger.debug("", exception.getStackTrace().toString());
                // The index moves forward before finishWithError hands the error to done with
                // paramsList set to null.
                currentIndex++;
                finishWithError(exception.getMessage());
            }
        } else {
            // Single-keypad mode stores the view's intent and code in IntentHolder and returns the
            // intent unchanged.
            IntentHolder.getInstance().setCode(RESULT_OK);
            IntentHolder.getInstance().setIntent(intent);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Reports a failure through done: the intent holds the message and an error value of 1.
     * Setting paramsList to null first makes done take its single-result branch, which finishes
     * with RESULT_OK instead of advancing; that branch has no catch, so a failure there cannot
     * call back into this method.
     */
    private void finishWithError(String errorMessage) {
        Intent errorIntent = new Intent();
        errorIntent.putExtra("", errorMessage);
        errorIntent.putExtra("", 1);
        paramsList = null;
        done(errorIntent);
    }
}
