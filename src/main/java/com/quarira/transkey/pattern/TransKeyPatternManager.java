/*
 * Embeds the pattern view in a caller-supplied ViewGroup instead of running an activity. The
 * constructor reads intent extras to choose the cipher key and style the view. addPatternCtrlView
 * runs a license check and attaches the view once, and removePatternCtrlView clears and detaches
 * it. When a pattern ends, onPatternDetected builds the same result Intent as the activity and
 * passes it to the action listener's done or cancel, then posts a delayed clear. The
 * patternInProgress flag is shared between the callbacks and that delayed task.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.LabelTable;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.KeypadOptions;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;
import com.quarira.transkey.util.LicenseChecker;
import com.quarira.transkey.crypto.RsaMessageCipher;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternManager implements PatternEventListener {
	private final String tag = getClass().getSimpleName();

	private ViewGroup parentView;

	private TransKeyPatternView patternView;

	private Context context;

    /**
     * Static and mutable, so every instance shares it, and each loadIntentData call overwrites it
     * with patternClearDelayMillis.
     */
    public static int CLEAR_PATTERN_DELAY_MILLI = 700;

	protected KeypadOptions transKeyViewData;

	/**
	 * Guards against adding the view to the parent twice or removing it when it is not attached.
	 */
	private boolean viewAdded = false;

	/**
	 * Set at pattern start and cleared at detection, so a stroke begun during the clear delay is
	 * not wiped by the pending task.
	 */
	private boolean patternInProgress = false;

	private final Runnable clearPatternTask = new Runnable() {
		@Override
		public void run() {
			if (!patternInProgress) {
				patternView.clearPattern();
			}
		}
	};

	/**
	 * When null, the built result intents are discarded.
	 */
	private ITransKeyActionListener actionListener;

	public TransKeyPatternManager(Context context, Intent intent, ViewGroup parentView) {
		this.context = context;

		// The view is created before loadIntentData because that method configures it.
		patternView = new TransKeyPatternView(context);
		this.parentView = parentView;

		loadIntentData(intent);

		patternView.setTransKeyViewData(transKeyViewData);
		patternView.setOnPatternListener(this);
	}

    public byte[] generateKey(byte[] credentials, byte[] salt, int inalVector) throws GeneralSecurityException {
        // PBKDF2 over the HMAC algorithm named by HmacDispatcher, with the caller's salt and
        // inalVector and 16 as the last argument.
        return PBKDF.pbkdf2(HmacDispatcher.getAlgorithmName(), credentials, salt, inalVector, 16);
    }

    public byte[] generateKey(byte[] credentials) throws GeneralSecurityException {
        // Same derivation with an empty salt and a fixed 1024 in the slot the other overload fills
        // with inalVector.
        return PBKDF.pbkdf2(HmacDispatcher.getAlgorithmName(), credentials, new byte[]{}, 1024, 16);
    }

    private void loadIntentData(Intent intent) {
        Bundle extras = intent.getExtras();

        // Without extras, the cipher and options are never created, and no styling is applied.
        if (extras != null) {
            Logger.debug(tag, LicenseChecker.decode(""));
            int cryptType = extras.getInt("mTK_cryptType", 0);
            Logger.debug(tag, LabelTable.decode(""));

            String cryptAlgorithm = extras.getString("mTK_cryptAlgorithm");
            if (null == cryptAlgorithm) {
                // A missing algorithm extra falls back to "SEED".
                cryptAlgorithm = "SEED";
            }

            Logger.debug(tag, LicenseChecker.decode(""));
            TransKeyCipher cipher = new TransKeyCipher(cryptAlgorithm);

            byte[] passwordBytes = (extras.getByteArray(""));

            byte[] salt = (extras.getByteArray(""));

            int initalVector = extras.getInt("mTK_Pbkdf_initalVector", 0);

            // Without password bytes, the supplied mTK_secureKey is used when present; otherwise a
            // new key is generated.
            if (null == passwordBytes) {
                byte[] secureKey = (extras.getByteArray("mTK_secureKey"));
                Logger.debug(tag, LabelTable.decode("") + secureKey);
                if (null != secureKey) {
                    Logger.debug(tag, LicenseChecker.decode(""));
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
                    // Any derivation failure leaves pbkdfKey null and falls back to the
                    // mTK_secureKey extra, which may itself be null.
                    Logger.debug(tag, LabelTable.decode("") + e.getMessage());
                }

                if (null != pbkdfKey) {
                    cipher.setSecureKey(pbkdfKey);
                } else {
                    //fail to use pbkdf2
                    byte[] secureKey = (extras.getByteArray("mTK_secureKey"));
                    cipher.setSecureKey(secureKey);
                }
            }

            transKeyViewData = new KeypadOptions(extras);
            // Holds only the masked night-mode value, compared against UI_MODE_NIGHT_YES below.
            transKeyViewData.inputCount = getUIMode(context);

            Logger.debug(tag, LicenseChecker.decode("") + transKeyViewData.useTalkBack);
            patternView.setTalkBack(transKeyViewData.useTalkBack);

            patternView.setTransKeyViewData(transKeyViewData);

            // In night mode with patternDarkMode, both the view background and the default pattern
            // color are overridden.
            if (transKeyViewData.inputCount == Configuration.UI_MODE_NIGHT_YES && transKeyViewData.patternDarkMode) {
                patternView.setBackgroundColor(Color.parseColor(LabelTable.decode("")));
            }

            patternView.setTransKeyCipher(cipher);

            if (transKeyViewData.inputCount == Configuration.UI_MODE_NIGHT_YES && transKeyViewData.patternDarkMode) {
                transKeyViewData.patternDefaultColor = Color.parseColor(LicenseChecker.decode(""));
            }

            patternView.setPatternColor(transKeyViewData.patternDefaultColor, transKeyViewData.patternWrongColor);
            patternView.setLineColor(transKeyViewData.patternLineColor);

            patternView.setInStealthMode(transKeyViewData.patternStealthMode);

            patternView.setDotSizeRatio(transKeyViewData.patternDotSizeRatio);
            patternView.setLineSizeRatio(transKeyViewData.patternLineSizeRatio);
            patternView.setHitFactor(transKeyViewData.patternHitFactor);

            // Changes the delay for every manager instance, not only this one.
            CLEAR_PATTERN_DELAY_MILLI = transKeyViewData.patternClearDelayMillis;
        }
    }

    private Intent buildResultIntent() {
        // cipherData is hex of keyStates; cipherDataEx prefixes it with a 16-length HMAC keyed by
        // the secure key; secureData adds the key's hex; and a padded variant appends encrypted
        // filler blocks.
        Intent data = new Intent();

        TransKeyCipher cipher = patternView.getTransKeyCipher();
        KeypadOptions viewData = patternView.getTransKeyViewData();

        data.putExtra("mTK_secureKey", (cipher.getSecureKey()));
        data.putExtra("mTK_dataLength", viewData.inputLength);

        String cipherDataString = TransKeyCipher.asHexString(viewData.keyStates);

        data.putExtra("mTK_cipherData", cipherDataString);

        byte[] secureKey = cipher.getSecureKey();

        // Hashing the lowercased hex keeps the checksum independent of letter case.
        byte[] cSum = HmacDispatcher.hmac(cipherDataString.toLowerCase(), secureKey, 16);

        String cipherDataEx = TransKeyCipher.asHexString(cSum) + cipherDataString;

        data.putExtra("mTK_cipherDataEx", cipherDataEx);

        String secureData = LabelTable.decode("") + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(viewData.keyStates);

        data.putExtra("mTK_secureData", secureData);

        String timestamp = cipher.getEncHexTimestamp();

        data.putExtra("mTK_secureDataWithTimestamp", timestamp + secureData);

        // The RSA packet wraps the unpadded cipherDataEx and is added only for a non-empty public
        // key.
        if (null != viewData.rsaPublicKey && !viewData.rsaPublicKey.equals("")) {
            data.putExtra("mTK_rsa_data_format", RsaMessageCipher.buildPacket(viewData.rsaPublicKey, cipherDataEx, secureKey));
        }

        // For inputLength 2 and maxLength 5, three encrypted 16-byte blocks are appended; with
        // inputLength 0 or at least maxLength, the padded extra equals cipherDataEx.
        if (viewData.inputLength > 0 && viewData.inputLength < viewData.maxLength) {
            //should add padding blocks up to the maximum length
            int paddingCount = viewData.maxLength - viewData.inputLength;

            for (int cc = 0; cc < paddingCount; cc++) {
                byte[] value = new byte[16];

                // Two leading zero bytes; with sameKeyEncrypt the remaining 14 bytes are random,
                // otherwise they stay zero.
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

        // The HMAC is recomputed over the extended string for mTK_cipherDataExPadding.
        cSum = HmacDispatcher.hmac(cipherDataString.toLowerCase(), secureKey, 16);

        cipherDataEx = TransKeyCipher.asHexString(cSum) + cipherDataString;

        data.putExtra("mTK_cipherDataExPadding", cipherDataEx);

        return data;
    }

    /**
     * patternView to control visibility.
     *
     * @param layoutParams layout parameters
     */
    public int addPatternCtrlView(RelativeLayout.LayoutParams layoutParams) {
        // The license is checked on every call; a negative code is shown in a toast and returned
        // without adding the view.
        LicenseChecker licenseChecker = new LicenseChecker(context, transKeyViewData.licenseFileName);
        int result = licenseChecker.isFeatureEnabled(CheckType.PATTERN);

        if (result < 0) {
            Toast.makeText(context, LabelTable.decode("") + result, Toast.LENGTH_LONG).show();

            return result;
        }

        // Only the first successful call attaches the view, so layoutParams from later calls are
        // ignored while it is attached.
        if (!viewAdded) {
            patternView.setLayoutParams(layoutParams);
            parentView.addView(patternView);

            viewAdded = true;
        }

        return 0;
    }

    /**
     * patternView to control visibility.
     */
    public void removePatternCtrlView() {
        if (viewAdded) {
            // The pattern is cleared before detaching, so a later add shows an empty grid.
            patternView.clearPattern();
            parentView.removeView(patternView);
            viewAdded = false;
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        patternView.setPadding(left, top, right, bottom);
    }

    public void setiTransKeyActionListener(ITransKeyActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onPatternStart() {
        Logger.debug(tag, LicenseChecker.decode(""));
        // Blocks the pending clear task from wiping this new stroke.
        patternInProgress = true;
    }

    @Override
    public void onPatternCleared() {
        Logger.debug(tag, LicenseChecker.decode(""));
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> pattern) {
        Logger.debug(tag, LabelTable.decode(""));
        // Vibrates once per added cell, with amplitude and duration taken from the options.
        if (transKeyViewData.patternVibration) {
            Utils.vibrate(context, transKeyViewData.patternVibrationAmplitude, transKeyViewData.patternVibrationMillis);
        }
    }

    @Override
    public void onPatternDetected(List<PatternCell> pattern) {
        Logger.debug(tag, LicenseChecker.decode(""));
        // Cleared before the length check, so the clear posted below runs in both branches.
        patternInProgress = false;
        // With patternMinLength 4, a 3-cell pattern shows the wrong color and goes to cancel; 4 or
        // more cells go to done. Both receive a full result intent.
        if (pattern.size() < transKeyViewData.patternMinLength) {
            Logger.debug(tag, LabelTable.decode(""));
        	
			/*
             * show wrong color feedback.
			 * 
			 */
            patternView.setDisplayMode(DisplayModes.WRONG);

            if (actionListener != null) {
                actionListener.cancel(buildResultIntent());
            }
        } else {
            if (actionListener != null) {
                actionListener.done(buildResultIntent());
            }
        }

        // Runs after CLEAR_PATTERN_DELAY_MILLI on the view's message queue and clears only if no
        // new stroke has started by then.
        patternView.postDelayed(clearPatternTask, CLEAR_PATTERN_DELAY_MILLI);
    }

    public static int getUIMode(final Context context) {
        // Masking uiMode leaves only the night bits: UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
        // UI_MODE_NIGHT_UNDEFINED.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
