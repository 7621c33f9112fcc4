/*
 * Runs a pattern-entry screen as an activity. onCreate reads intent extras to pick the cipher key
 * (a supplied key, a PBKDF2 key derived from password bytes, or a freshly generated one), styles
 * the view from KeypadOptions and runs a license check. A finished pattern at least
 * minPatternLength cells long goes to deliverResult, which builds the result Intent from the
 * cipher and options held by the view. The result goes to the listener in the options if one is
 * set; otherwise the activity finishes with it. The callbacks and buildResultIntent rely on
 * viewData and cipher having been set from extras in onCreate.
 */
package com.quarira.transkey.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quarira.transkey.DeviceProperty;
import com.quarira.transkey.ViewHelper;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.KeypadOptions;
import com.quarira.transkey.pattern.zhanghai.MessageTable;
import com.quarira.transkey.pattern.zhanghai.BasePatternActivity;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;
import com.quarira.transkey.util.LicenseChecker;
import com.quarira.transkey.crypto.RsaMessageCipher;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternActivity extends BasePatternActivity implements PatternEventListener {
    public static final int REQUEST_PATTERN = 1;

    /**
     * Uses the runtime simple class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Parsed from extras in onCreate; its inputCount field is overwritten with the night-mode bits
     * from getUIMode.
     */
    KeypadOptions viewData;

    /**
     * Handed to patternView in onCreate; buildResultIntent reads the cipher back from the view,
     * not from this field.
     */
    TransKeyCipher cipher;

    /**
     * A non-null value makes onCreate derive the key with PBKDF2 instead of using mTK_secureKey.
     */
    private byte[] passwordBytes = null;

    /**
     * Overridable hook; the default accepts every pattern.
     */
    protected boolean isPatternValid(List<com.quarira.transkey.pattern.zhanghai.PatternCell> pattern) {
        return true;
    }

    /**
     * Applied at the start of onCreate, but when extras exist patternStealthMode from the options
     * replaces it.
     */
    protected boolean isStealthModeEnabled() {
        return false;
    }

    @Override
    public void onPatternDetected(List<com.quarira.transkey.pattern.zhanghai.PatternCell> pattern) {
        // minPatternLength comes from the patternMinLength option; with a minimum of 4, a 3-cell
        // pattern moves to the TOO_SHORT stage and builds no result, while a 4-cell pattern is
        // delivered.
        if (pattern.size() < minPatternLength) {
            ViewHelper.announceText(patternView, MessageTable.decode(""));
            Logger.debug(tag, DeviceProperty.decodeString(""));
            applyStage(PatternFailure.TOO_SHORT);
            return;
        }

        ViewHelper.announceText(patternView, MessageTable.decode(""));

        deliverResult();
    }

    @Override
    public void onPatternStart() {
        // Drops any clear still pending from the base class and puts the view back in CORRECT mode
        // for the new stroke.
        cancelPendingClear();
        patternView.setDisplayMode(DisplayModes.CORRECT);
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> pattern) {
        // Vibrates once per added cell, with amplitude and duration taken from the options.
        if (viewData.patternVibration) {
            Utils.vibrate(context, viewData.patternVibrationAmplitude, viewData.patternVibrationMillis);
        }
    }

    @Override
    public void onPatternCleared() {
        cancelPendingClear();
    }

    public byte[] generateKey(byte[] credentials, byte[] salt, int inalVector) throws GeneralSecurityException {
        // PBKDF2 over the HMAC algorithm named by HmacDispatcher, with the caller's salt and
        // inalVector and 16 as the last argument.
        return PBKDF.pbkdf2(HmacDispatcher.getAlgorithmName(), credentials, salt, inalVector, 16);
    }

    public byte[] generateKey(byte[] credentials) throws GeneralSecurityException {
        // Same derivation with an empty salt and a fixed 1024 in the slot the three-argument
        // overload fills with inalVector.
        return PBKDF.pbkdf2(HmacDispatcher.getAlgorithmName(), credentials, new byte[]{}, 1024, 16);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields used below belong to BasePatternActivity, so super.onCreate runs first.
        super.onCreate(savedInstanceState);

        patternView.setInStealthMode(isStealthModeEnabled());
        // Routes all four PatternEventListener callbacks from the view to this activity.
        patternView.setOnPatternListener(this);

        cancelButton.setContentDescription(DeviceProperty.decodeString(""));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reports to the options listener if one is set, or else finishes with
                // RESULT_CANCELED.
                onCancel();
            }
        });

        Bundle extras = getIntent().getExtras();

        // Without extras, no cipher, options, styling or license check is set up.
        if (extras != null) {
            Logger.debug(tag, MessageTable.decode(""));
            int cryptType = extras.getInt("mTK_cryptType", 0);
            Logger.debug(tag, DeviceProperty.decodeString(""));

            String cryptAlgorithm = extras.getString("mTK_cryptAlgorithm");
            if (null == cryptAlgorithm) {
                // A missing algorithm extra falls back to "SEED".
                cryptAlgorithm = "SEED";
            }

            Logger.debug(tag, MessageTable.decode(""));
            cipher = new TransKeyCipher(cryptAlgorithm);

            passwordBytes = (extras.getByteArray(""));

            byte[] salt = (extras.getByteArray(""));

            // Defaults to 0 and is used only when a non-empty salt is present.
            int initalVector = extras.getInt("mTK_Pbkdf_initalVector", 0);

            // Without password bytes, the supplied mTK_secureKey is used when present; otherwise
            // the cipher generates its own key.
            if (null == passwordBytes) {
                byte[] secureKey = (extras.getByteArray("mTK_secureKey"));
                Logger.debug(tag, DeviceProperty.decodeString("") + secureKey);
                if (null != secureKey) {
                    Logger.debug(tag, MessageTable.decode(""));
                }
                if (null != secureKey) {
                    cipher.setSecureKey(secureKey);
                } else {
                    cipher.generateSecureKey();
                }
            } else {
                byte[] pbkdfKey = null;
                try {
                    // A null or zero-length salt selects the overload with the fixed empty salt
                    // and 1024.
                    if (null == salt || salt.length == 0) {
                        pbkdfKey = generateKey(passwordBytes);
                    } else {
                        pbkdfKey = generateKey(passwordBytes, salt, initalVector);
                    }
                } catch (Exception e) {
                    // Any derivation failure is logged and leaves pbkdfKey null, which selects the
                    // fallback below.
                    Logger.debug(tag, DeviceProperty.decodeString("") + e.getMessage());
                }

                if (null != pbkdfKey) {
                    cipher.setSecureKey(pbkdfKey);
                } else {
                    //fail to use pbkdf2
                    byte[] secureKey = (extras.getByteArray("mTK_secureKey"));
                    // The fallback key is the mTK_secureKey extra, which is null when that extra
                    // is absent.
                    cipher.setSecureKey(secureKey);
                }
            }

            viewData = new KeypadOptions(extras);
            // inputCount is compared against UI_MODE_NIGHT_YES below, so it holds only the masked
            // night-mode value.
            viewData.inputCount = getUIMode(context);

            patternView.setTransKeyViewData(viewData);
            patternView.setTalkBack(viewData.useTalkBack);
            patternView.setTransKeyCipher(cipher);

            // The dark-mode color override applies only when the device is in night mode and
            // patternDarkMode is on.
            if (viewData.inputCount == Configuration.UI_MODE_NIGHT_YES && viewData.patternDarkMode) {
                viewData.patternDefaultColor = Color.parseColor(MessageTable.decode(""));
            }

            patternView.setPatternColor(viewData.patternDefaultColor, viewData.patternWrongColor);
            patternView.setLineColor(viewData.patternLineColor);

            // Replaces the stealth value set from isStealthModeEnabled at the top of onCreate.
            patternView.setInStealthMode(viewData.patternStealthMode);

            patternView.setDotSizeRatio(viewData.patternDotSizeRatio);
            patternView.setLineSizeRatio(viewData.patternLineSizeRatio);
            patternView.setHitFactor(viewData.patternHitFactor);

            // These base-class fields drive the delayed clear, the length check in
            // onPatternDetected and the title label and colors.
            clearDelayMillis = viewData.patternClearDelayMillis;
            minPatternLength = viewData.patternMinLength;
            defaultLabel = viewData.patternDefaultLabel;
            wrongLabel = viewData.patternWrongLabel;
            titleDefaultColor = viewData.patternTitleDefaultColor;
            titleWrongColor = viewData.patternTitleWrongColor;

            titleText.setText(defaultLabel);
            // Same night-mode condition as the pattern color; the color is applied after the
            // default label is set.
            if (viewData.inputCount == Configuration.UI_MODE_NIGHT_YES && viewData.patternDarkMode) {
                titleDefaultColor = Color.parseColor(DeviceProperty.decodeString(""));
            }
            titleText.setTextColor(titleDefaultColor);

            if (viewData.patternLogoAnimation) {
                logoView.setBackgroundResource(logoAnimationRes);
                // The cast throws ClassCastException if the background from logoAnimationRes is
                // not an AnimationDrawable.
                AnimationDrawable frameAnimation = (AnimationDrawable) logoView.getBackground();
                frameAnimation.start();
            } else {
                Resources res = context.getResources();

                // getIdentifier returns 0 when no resource matches the name and type.
                int resID = res.getIdentifier(MessageTable.decode(""), DeviceProperty.decodeString(""), context.getPackageName());
                logoView.setBackgroundResource(resID);
            }

            LicenseChecker licenseChecker = new LicenseChecker(context, viewData.licenseFileName);

            int ret = licenseChecker.isFeatureEnabled(CheckType.PATTERN);

            // A negative check result cancels the screen: the error extra carries the code, a
            // toast shows it, and the activity finishes even though setup above has already run.
            if (ret < 0) {
                Intent data = new Intent();
                data.putExtra("mTK_errorMessage", MessageTable.decode("") + ret);
                setResult(Activity.RESULT_CANCELED, data);

                Toast.makeText(context, DeviceProperty.decodeString("") + ret, Toast.LENGTH_LONG).show();

                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves no extra state; on recreation onCreate rebuilds the cipher and options from the
        // intent, so a generated key is generated again.
        super.onSaveInstanceState(outState);
    }

    private Intent buildResultIntent() {
        // Packs several encodings of the pattern. cipherData is hex of keyStates; cipherDataEx
        // prefixes it with a 16-length HMAC keyed by the secure key; secureData adds the key's
        // hex; and a padded variant appends encrypted filler blocks.
        Intent data = new Intent();

        TransKeyCipher cipher = patternView.getTransKeyCipher();
        KeypadOptions viewData = patternView.getTransKeyViewData();

        data.putExtra("mTK_secureKey", (cipher.getSecureKey()));
        data.putExtra("mTK_dataLength", viewData.inputLength);

        String cipherDataString = TransKeyCipher.asHexString(viewData.keyStates);

        data.putExtra("mTK_cipherData", cipherDataString);

        byte[] secureKey = cipher.getSecureKey();

        // Hex is lowercased before hashing, so the checksum does not depend on the letter case
        // asHexString produces.
        byte[] cSum = HmacDispatcher.hmac(cipherDataString.toLowerCase(), secureKey, 16);

        String cipherDataEx = TransKeyCipher.asHexString(cSum) + cipherDataString;

        data.putExtra("mTK_cipherDataEx", cipherDataEx);

        String secureData = MessageTable.decode("") + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(viewData.keyStates);

        data.putExtra("mTK_secureData", secureData);

        String timestamp = cipher.getEncHexTimestamp();

        data.putExtra("mTK_secureDataWithTimestamp", timestamp + secureData);

        // The RSA packet is added only for a non-null, non-empty public key and wraps the unpadded
        // cipherDataEx.
        if (null != viewData.rsaPublicKey && !viewData.rsaPublicKey.equals("")) {
            data.putExtra("mTK_rsa_data_format", RsaMessageCipher.buildPacket(viewData.rsaPublicKey, cipherDataEx, secureKey));
        }

        // For inputLength 4 and maxLength 6, two 16-byte blocks are encrypted and their hex
        // appended; when inputLength is 0 or at least maxLength, nothing is appended and the
        // padded extra equals cipherDataEx.
        if (viewData.inputLength > 0 && viewData.inputLength < viewData.maxLength) {
            //should add padding blocks up to the maximum length
            int paddingCount = viewData.maxLength - viewData.inputLength;

            for (int cc = 0; cc < paddingCount; cc++) {
                byte[] value = new byte[16];

                // Each block starts with two zero bytes; with sameKeyEncrypt the other 14 bytes
                // are random, otherwise the zero-length copy leaves them zero.
                value[0] = (byte) 0;
                value[1] = (byte) 0;

                if (viewData.sameKeyEncrypt) {
                    byte[] seedSource = new byte[14];
                    RandomSource.getInstance().fillRandom(seedSource);

                    System.arraycopy(seedSource, 0, value, 2, seedSource.length);
                } else {
                    byte[] seedSource = new byte[0];
                    System.arraycopy(seedSource, 0, value, 2, seedSource.length);
                }

                cipherDataString = cipherDataString + Utils.byteArrayToHex(cipher.encryptData(value, value.length));
            }
        }

        // The checksum is recomputed over the extended string, so mTK_cipherDataExPadding has its
        // own HMAC prefix.
        cSum = HmacDispatcher.hmac(cipherDataString.toLowerCase(), secureKey, 16);

        cipherDataEx = TransKeyCipher.asHexString(cSum) + cipherDataString;

        data.putExtra("mTK_cipherDataExPadding", cipherDataEx);

        return data;
    }

    protected void deliverResult() {
        Intent data = buildResultIntent();

        // With a listener, the intent is passed to done and the activity stays open; without one
        // it finishes with RESULT_OK.
        if (viewData.patternListener != null) {
            viewData.patternListener.done(data);
        } else {
            setResult(Activity.RESULT_OK, data);

            finish();
        }
    }

    protected void onCancel() {
        if (viewData.patternListener != null) {
            // The listener's cancel receives null rather than an intent.
            viewData.patternListener.cancel(null);
        } else {
            setResult(Activity.RESULT_CANCELED);

            finish();
        }
    }

    protected void finishWithRetry() {
        // RESULT_FIRST_USER gives the caller a code apart from OK and CANCELED.
        setResult(Activity.RESULT_FIRST_USER);

        finish();
    }

    public static int getUIMode(final Context context) {
        // Masking uiMode leaves only the night bits: UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
        // UI_MODE_NIGHT_UNDEFINED.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
