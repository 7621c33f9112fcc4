package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.view.Gravity;
import android.view.WindowManager;

import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.util.LicenseChecker;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;
import com.quarira.transkey.option.ITransKeyOption;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * <b>TransKeyWebCtrl</b> 输入、控制某些操作的类<p><p>
 * <br>
 * 用于提供安全键盘UI的类
 */

@Deprecated
public class TransKeyWebCtrl implements IKeypadActionListener {
	private final String className = getClass().getSimpleName();

	private static final String LOG_TAG = "TransKeyCtrl";

	Resources resources;

	private Context context;

	private FrameLayout keypadContainer;

	private KeypadView keypadView;

	private TransKeyCipher transKeyCipher;

	private Drawable defaultKeyDrawable;

	private Drawable numberKeyDrawable;

	private Drawable refreshDrawable;

	private Drawable completeDrawable;

	private Handler uiHandler = new Handler();

	private KeypadOptions settings;

	private int buttonStyle;

	private LinearLayout.LayoutParams buttonLayoutParams;

	private SoundPool soundPool;

	private int clickSoundId;

	private int currentIndex = 0;

	int windowTop = 0;

	boolean windowOffsetReady = false;

	String naviImagePrefix = "";

	private final String emptyString = "";

	String currentKeyName = "";

	static String[] keyNamePrefixes = {
		PBKDF.decode(""), 
		PopupWindows.decode(""), 
		PBKDF.decode(""), 
		PopupWindows.decode(""), 
		PBKDF.decode("") };

	int hideTimerDelay = 2;

	static String cursorResName = "transkey_cursor";

	boolean rebuildKeypad = false;

	boolean reArrangeKeypad = true;

	private float vibrateFactor = 0.0F;

	int fieldPadding = 0;

	boolean autoHideKeypad = true;

	Window window = null;

	Toast toast = null;

	static String inputPasswordResName = "transkey_input_password";

	RelativeLayout buttonContainer = null;

	boolean shiftActive = false;

	float scaleRate = 0;

	ITransKeyActionListener actionListener;

	public void setTransKeyListener(ITransKeyActionListener listener) {
		actionListener = listener;
	}

	ITransKeyActionListenerEx extendedListener;

	boolean keepKeypadVisible = false;

	@SuppressLint({"InlinedApi", "NewApi"})
	private void refreshCompleteState() {
		if (settings.maxLength < settings.inputCount) {
			return;
		}

		updateKeypadClickable();
	}

	String dialogTitle = "";

	@Deprecated
	public TransKeyWebCtrl(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.window = ((Activity) this.context).getWindow();

		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	boolean useQwertyMargin = false;

	boolean useCustomMaxAlert = false;

	boolean useCustomMinAlert = false;

	@Deprecated
	public void init(Intent intent, FrameLayout keypadContainer, RelativeLayout buttonContainer) {		
		this.keypadContainer = keypadContainer;
		this.buttonContainer = buttonContainer;

		readIntentOptions(intent);

		if (this.settings.preventCapture) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

			Logger.info(LOG_TAG, PBKDF.decode(""));
		} else {
			Logger.info(LOG_TAG, PopupWindows.decode(""));
		}
	}

	private boolean windowOffsetCaptured = false;

	private boolean useKeyPadCache = true;

	private KeypadView[] keypadViews = new KeypadView[5];

	private boolean[] keyPressed = new boolean[5];

	protected static boolean globalSuppressed = false;

	int lastKeypadType;

	private float scaledDensity;

	public String getCipherData() {
		String cipherHexString = null;

		if (settings.pendingText.length() > 0) {
			cipherHexString = TransKeyCipher
					.asHexString(settings.keyStates);
		}

		return cipherHexString;
	}

	public String getCipherDataExWithPadding() {
		StringBuffer strBuff = new StringBuffer();
		
		if (settings.pendingText.length() > 0) {
			StringBuffer strBuff2 = new StringBuffer();
			strBuff2.append(TransKeyCipher.asHexString(this.settings.keyStates));

			byte[] secureKey = this.transKeyCipher.getSecureKey();

			if (this.settings.inputCount > 0 && this.settings.inputCount < this.settings.maxLength) {
				int num = this.settings.maxLength - this.settings.inputCount;
				for (int i = 0; i < num; i++) {
					byte[] block = new byte[16];
					block[0] = 0;
					block[1] = 0;

					RandomSource randomSource = RandomSource.getInstance();
					byte[] filler = new byte[14];
					randomSource.fillRandom(filler);
					System.arraycopy(filler, 0, block, 2,
							filler.length);

					byte[] encrypted = this.transKeyCipher.encryptData(block, 16);
					String cipherDataExPadding = Utils
							.byteArrayToHex(encrypted);
					strBuff2.append(cipherDataExPadding);
				}
			}
			
			strBuff.append(TransKeyCipher.asHexString(HmacDispatcher.hmac(strBuff2.toString().toLowerCase(), secureKey, 16))).append(strBuff2);
		}

		if (strBuff != null) {
			return strBuff.toString();
		}

		return null;
	}

	public String getCipherDataEx() {
		StringBuffer cipherDataExBuffer = null;

		if (this.settings.pendingText.length() > 0) {
			String cipherDataHexString = TransKeyCipher.asHexString(this.settings.keyStates);

			byte[] secureKey = this.transKeyCipher.getSecureKey();

			String hmac = TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherDataHexString.toLowerCase(), secureKey, 16));

			cipherDataExBuffer = new StringBuffer();
			cipherDataExBuffer.append(hmac).append(cipherDataHexString);
		}

		if (cipherDataExBuffer != null) {
			return cipherDataExBuffer.toString();
		}

		return null;
	}

	public int getInputLength() {
		return this.settings.inputCount;
	}

	public byte[] generateKey(byte[] password)
			throws GeneralSecurityException {
		return PBKDF.pbkdf2("HmacSHA1", password, new byte[0], 1024, 16);
	}

	public byte[] generateKey(byte[] password, byte[] salt, int iterations)
			throws GeneralSecurityException {
		return PBKDF.pbkdf2("HmacSHA1", password, salt, iterations, 16);
	}

	public void cancel() {
		this.cancelKeypad(null);
	}

	public void done() {
		if (this.settings.minLength > 0 && this.settings.inputCount < this.settings.minLength) {
			if (this.useCustomMinAlert == false) {
				showMinLengthAlert();
			} else {
				if (this.maxLengthCallback != null) {
					this.maxLengthCallback.minTextSizeCallback();
				}
			}
		} else {
			slideDownKeypad(this.keypadContainer);
			finishWithResult(null);
		}

		AutoRepeatImageView enterKey = new AutoRepeatImageView(
				this.context, TransKeyPad.KEY_CODE_ENTER);
		playButtonSound(enterKey);
	}

	public void finishTransKey(boolean success) {
		this.shiftActive = false;
		refreshCompleteState();

		if (success == true) {
			finishWithResult(null);
		} else {
			cancelKeypad(null);
		}
		
		ViewHelper.saveFlag(this.context, true);
	}

	public int getCurrentIdx() {
		return this.currentIndex;
	}

	public byte[] getSecureKey() {
		return this.transKeyCipher.getSecureKey();
	}

	public boolean isShown() {
		if (this.keypadView != null) {
			return this.keypadView.isShown();
		}

		return false;
	}

	@SuppressLint("NewApi")
	public void showKeypad(int keypadType) {
		this.lastKeypadType = keypadType;

		byte[] secureKey = this.transKeyCipher.getSecureKey();
		if (secureKey == null || secureKey.length == 0) {
			this.transKeyCipher.generateSecureKey();
		}

		slideUpKeypad(keypadContainer);

		if (this.keypadContainer != null) {
			this.keypadContainer.setVisibility(View.VISIBLE);
		}

		if (this.keypadView != null) {
			this.keypadView.setVisibility(View.VISIBLE);
		}

		ClearAllData();
		changeKeypadType(keypadType);

		refreshCompleteState();
	}

	@SuppressLint("NewApi")
	public void showKeypad(int keypadType, int index) {
		if (keypadView != null && keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
			Logger.debug(LOG_TAG, PBKDF.decode("") + this.keypadView);
		} else {
			Logger.debug(LOG_TAG, PopupWindows.decode("") + this.keypadView);
		}

		this.lastKeypadType = keypadType;
		currentIndex = index;
		
		byte[] secureKey = this.transKeyCipher.getSecureKey();
		if (secureKey == null || secureKey.length == 0) {
			this.transKeyCipher.generateSecureKey();
		}

		slideUpKeypad(keypadContainer);

		if (this.keypadContainer != null) {
			this.keypadContainer.setVisibility(View.VISIBLE);
		}

		if (this.keypadView != null) {
			this.keypadView.setVisibility(View.VISIBLE);
		}

		ClearAllData();
		changeKeypadType(keypadType);

		refreshCompleteState();
	}

	public void setSecureKey(byte[] secureKey) {
		this.transKeyCipher.setSecureKey(secureKey);
	}

	public void ClearAllData() {
		this.settings.keyStates = null;
		this.settings.inputCount = 0;
		this.settings.pendingText = emptyString;

		refreshCompleteState();
	}

	public void BackSpace() {
		removeLastChar();

		if (this.extendedListener != null) {
			this.currentIndex -= 1;
			this.extendedListener.input(1);
		}
	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx listenerEx) {
		this.extendedListener = listenerEx;
	}
	
	public void setReArrangeKeapad( boolean reArrangeKeypad ) {
		setReArrangeKeypad(reArrangeKeypad);
	}
	
	public void setTransKeyListenerCallback(ITransKeyCallbackListener callbackListener) {
		this.maxLengthCallback = callbackListener;
	}

	ITransKeyCallbackListener maxLengthCallback;
	
	public void setCustumNaviImagePrefix(String domain) {
		setCustomNaviImagePrefix(domain);
	}

	public void setCustomNaviImagePrefix(String domain) {
		if (domain != null && domain.length() != 0) {
			this.naviImagePrefix = domain
					+ PopupWindows.decode("");
		} else {
			this.naviImagePrefix = emptyString;
		}
	}

	@Override
	public void onDrawPopup(AutoRepeatImageView view) {
		captureWindowTop();

		hideAllButtons();

		if (view == null) {
			return;
		}

		if (this.settings.maxLength <= this.settings.inputCount) {
			return;
		}

		int keyId = view.keyCode;

		this.currentKeyName = ITranskeyCommon.getKeyLabel(
				this.keypadView.keyPadType, keyId);

		int resId = resources.getIdentifier(this.currentKeyName,
				PBKDF.decode(""), context.getPackageName());

		placeKeyButtons(resId, view);
	}

	boolean completeButtonHidden = false;

	public void setCompleteBtnHide(boolean visibility) {

		keypadView.setCompleteVisibility(visibility);
	}

	private void removeLastChar() {
		if (this.settings.pendingText.length() > 0) {
			try {
				if (this.settings.inputCount > 1) {
					byte[] buffer = new byte[16 * (this.settings.inputCount - 1)];
					System.arraycopy(this.settings.keyStates, 0, buffer, 0,
							16 * (this.settings.inputCount - 1));
					this.settings.keyStates = buffer;
					this.settings.inputCount -= 1;
				} else {
					this.settings.keyStates = null;
					this.settings.inputCount = 0;
				}
			} catch (Exception e) {
				finishWithResult(e.getMessage());
                Logger.debug(PBKDF.decode(""), e.getStackTrace().toString());
				return;
			}

			this.settings.pendingText = this.settings.pendingText.substring(0,
					this.settings.pendingText.length() - 1);
		}
	}

	public void setReArrangeKeypad(boolean reArrangeKeypad) {
		this.reArrangeKeypad = reArrangeKeypad;
		ViewHelper.saveFlag(this.context, this.reArrangeKeypad);
	}

	@SuppressLint("NewApi")
	public void showKeypad_changeOrientation() {
		setKeypadPressed(true);

		if (isShown()) {
			byte[] secureKey = this.transKeyCipher.getSecureKey();
			if (secureKey == null || secureKey.length == 0) {
				this.transKeyCipher.generateSecureKey();
			}

			if (this.keypadContainer != null) {
				this.keypadContainer.setVisibility(View.VISIBLE);
			}

			changeKeypadType(this.lastKeypadType);
			refreshCompleteState();
		}
	}

	@Override
	public void onKey(AutoRepeatImageView eventImage) {
		if (eventImage.keyCode == TransKeyPad.KEY_CODE_DUMMY) {
			return;
		}

		if (eventImage.keyCode == TransKeyPad.KEY_CODE_DELETE) {
			removeLastChar();
			if (this.extendedListener != null) {
				this.currentIndex -= 1;
				this.extendedListener.input(1);
			}
		} else if (eventImage.keyCode == TransKeyPad.KEY_CODE_SHIFT) {
			toggleShiftKeypad();
		} else if (eventImage.keyCode == TransKeyPad.KEY_CODE_ENTER) {
			if (globalSuppressed) {
				if (this.toast != null) {
					this.toast.cancel();
				}
				ClearAllData();
				refreshCompleteState();

				if (this.extendedListener != null) {
					this.currentIndex += 1;
					this.extendedListener.input(2);
				}
			} else if (this.settings.minLength > 0 && this.settings.inputCount < this.settings.minLength) {
				if (this.useCustomMinAlert == false) {
					showMinLengthAlert();
				} else {
					if (this.maxLengthCallback != null) {
						this.maxLengthCallback.minTextSizeCallback();
					}
				}
			} else {
				slideDownKeypad(this.keypadContainer);
				finishWithResult(null);
			}

			playButtonSound(eventImage);
			return;
		} else if (eventImage.keyCode == TransKeyPad.KEY_CODE_CLOSE_2COLUM) {
			cancelKeypad(null);
			return;
		} else if (eventImage.keyCode == TransKeyPad.KEY_CODE_LAYOUT_CHANGE) {
			this.rebuildKeypad = true;
			if (this.settings.sequentialKey == false) {
				changeKeypadType(this.keypadView.keyPadType);
			} else {
				if (this.keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER || this.keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
					changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
				} else if (this.keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER
						|| this.keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER) {
					changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
				}
			}
		} else if (eventImage.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE) {
			if (this.settings.disableSymbol == false) {
				if (this.keypadView.keyPadType != ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL) {
					this.settings.previousKeypadType = this.keypadView.keyPadType;
					changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL);
				}
			} else {
				String msg = PopupWindows.decode("");
				if (this.settings.disableSymbolMessage != null
						&& this.settings.disableSymbolMessage.length() > 0) {
					msg = this.settings.disableSymbolMessage;
				}

				String okBtnText = PBKDF.decode("");

				switch (this.settings.language) {
				case 0:
					okBtnText = PBKDF.decode("");
					break;
				case 2:
					okBtnText = PopupWindows.decode("");
				}

				if (this.dialogTitle.length() > 0) {
					new AlertDialog.Builder(context)
							.setTitle(this.dialogTitle)
							.setMessage(msg)
							.setPositiveButton(okBtnText,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).show();
				} else {
					new AlertDialog.Builder(context).setTitle(msg)
							.setPositiveButton(okBtnText,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).show();
				}
			}
		} else if (eventImage.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE_ALPHA) {
			if (this.settings.previousKeypadType == 0) {
				this.settings.previousKeypadType = ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER;
			}
			changeKeypadType(this.settings.previousKeypadType);
		} else {
			if (settings.disableSpace) {
				if (eventImage.keyCode == TransKeyPad.KEY_CODE_SPACE) {
					return;
				}
			}

			boolean inputed = handleKeyInput(eventImage);
			if (inputed && this.extendedListener != null) {
				this.currentIndex += 1;
				this.extendedListener.input(0);
			}
		}

		playButtonSound(eventImage);

		vibrateOnKey();
		refreshCompleteState();

		if (globalSuppressed) {
			if (this.settings.maxLength == this.settings.inputCount) {
				slideDownKeypad(keypadContainer);
				finishWithResult(null);
			}
		}
	}

	private boolean handleKeyInput(AutoRepeatImageView eventImage)
			throws NullPointerException {
		Logger.debug(className, PopupWindows.decode("")
				+ eventImage.keyCode);
		Logger.debug(className, PBKDF
				.decode("")
				+ this.settings.maxLength
				+ PopupWindows.decode("")
				+ this.settings.inputCount);

		if (eventImage.keyCode >= 0 || eventImage.keyCode == TransKeyPad.KEY_CODE_SPACE) {
			hideAllButtons();

			if (this.settings.maxLength <= this.settings.inputCount) {
				if (this.settings.maxLengthMessage == null) {
					return false;
				}

				if (this.settings.maxLengthMessage.length() == 0) {
					return false;
				}

				if (this.useCustomMaxAlert == false) {
					if (this.toast != null) {
						this.toast.setText(this.settings.maxLengthMessage);
					} else {
						this.toast = Toast.makeText(this.context,
								this.settings.maxLengthMessage, 1);
					}

					int offset = 0 - this.keypadView.deviceInfo.height / 10;
					this.toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, offset);
					this.toast.show();
				} else {
					if (this.maxLengthCallback != null) {
						this.maxLengthCallback.maxTextSizeCallback();
					}
				}

				return false;
			}

			int n = this.keypadView.keyPadType;
			byte[] block = new byte[16];
			block[0] = (byte) (n + 1);
			block[1] = (byte) (eventImage.keyCode + 1);

			if (this.settings.sameKeyEncrypt == true) {
				RandomSource randomSource = RandomSource.getInstance();
				byte[] filler = new byte[14];
				randomSource.fillRandom(filler);
				System.arraycopy(filler, 0, block, 2, filler.length);
			}

			if (eventImage.keyCode == TransKeyPad.KEY_CODE_SPACE) {
				block[0] = 6;
				block[1] = 36 + 1;
			}

			try {
				byte[] encrypted = this.transKeyCipher.encryptData(block, 16);

				if (this.settings.inputCount > 0) {
					byte[] merged = new byte[16 * (1 + this.settings.inputCount)];
					System.arraycopy(this.settings.keyStates, 0, merged, 0,
							this.settings.keyStates.length);
					System.arraycopy(encrypted, 0, merged, this.settings.keyStates.length,
							encrypted.length);
					this.settings.keyStates = merged;
				} else {
					this.settings.keyStates = encrypted;
				}

				this.settings.inputCount += 1;
			} catch (Exception e) {
				finishWithResult(e.getMessage());
                Logger.debug(PBKDF
						.decode(""), e
						.getStackTrace().toString());
				return false;
			}

			logKeySound(eventImage);
			char ch = randomChar(eventImage.keyCode);
			this.settings.pendingText += ch;

			if (this.settings.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE || this.settings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX
					|| this.settings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE
					|| this.settings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE) {
				updateDisplayedKey(eventImage);
			} else {
				hideButtonsAfterInput(eventImage);
			}

			if (this.settings.useShiftOption
					&& this.shiftActive == false) {
				if (this.keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
					changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
				} else if (this.keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER) {
					changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
				}
			}

			return true;
		}

		return true;
	}

	private int getKeypadOffset() {
		return this.keypadHeightOffset;
	}

	private void updateKeypadClickable() {
		if (this.keypadView == null || this.settings == null) {
			return;
		}

		if (this.keypadView.keyPadType != ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER 
				&& this.settings.maxLength == this.settings.inputCount) {
			AutoRepeatImageView view = this.keypadView.findSpaceKey();
			if (view != null) {
				view.setClickable(false);
			}
		} else {
			AutoRepeatImageView view = this.keypadView.findSpaceKey();
			if (view != null) {
				view.setClickable(true);
			}
		}
	}

	private void updateDisplayedKey(AutoRepeatImageView view) {
		int key = view.keyCode;
		int keyPressed = this.keypadView.keyPadType;
		this.currentKeyName = ITranskeyCommon.getKeyLabel(keyPressed, key);
	}

	private void showKeyPreviews() {
		byte[] block = new byte[16];
		for (int j = 0;; j += 1) {
			if (j >= this.settings.inputCount) {
				return;
			}
			if (this.settings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX ||
				this.settings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE ||
				this.settings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE ||
				this.settings.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD) {
				if (j != this.settings.inputCount - 1) {
					int id = this.context.getResources().getIdentifier(inputPasswordResName, PopupWindows.decode(""),
							this.context.getPackageName());
					this.context.getResources().getDrawable(id);
					continue;
				}
			}

			System.arraycopy(settings.keyStates, j*16, block,0,16);
			byte[] plain = this.transKeyCipher.decryptData(block, 16);

			int keyPadType = plain[0] - 1;
			int keyIndex = plain[1] - 1;
			int keyCode = 0;
			switch (keyPadType) {
			case ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER:
				keyCode = TransKeyActivity.shuffleOrder[keyIndex];
				break;
			case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER:
				keyCode = TransKeyActivity.layoutOrder[keyIndex];
				break;
			case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER:
				keyCode = TransKeyActivity.keyMapping[keyIndex];
				break;
			case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER:
				keyCode = TransKeyActivity.digitOrder[keyIndex];
				break;
			case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER:
				keyCode = TransKeyActivity.spaceOrder[keyIndex];
				break;
			case ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL:
				keyCode = TransKeyActivity.keypadOrder[keyIndex];
				break;
			}

			char keyChar = (char) TransKeyCipher.DEC_WORD(keyCode);

			if (Character.isLowerCase(keyChar)) {
				this.currentKeyName = (keyNamePrefixes[0] + (keyChar - 'a'));
			} else if (Character.isUpperCase(keyChar)) {
				this.currentKeyName = (keyNamePrefixes[1] + (keyChar - 'A'));
			} else if (Character.isDigit(keyChar)) {
				this.currentKeyName = (keyNamePrefixes[2] + keyIndex);
			} else if (Character.isWhitespace(keyChar)) {
				this.currentKeyName = PBKDF.decode("");
			} else {
				if ((keyIndex >= 10) && (keyIndex < 21)) {
					this.currentKeyName = (keyNamePrefixes[2] + keyIndex);
				} else {
					int symbolIndex = keyIndex;
					if (keyIndex >= 21) {
						symbolIndex = keyIndex - 11;
					}

					this.currentKeyName = (keyNamePrefixes[3] + symbolIndex);
				}
			}

			int id = this.context.getResources().getIdentifier(currentKeyName, PopupWindows.decode(""),
					this.context.getPackageName());
			this.context.getResources().getDrawable(id);
		}
	}

	private void toggleShiftKeypad() {
		switch (this.keypadView.keyPadType) {
		default:
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER:
			changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER);
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER:
			if (this.settings.useShiftOption) {
				if (!this.shiftActive) {
					this.shiftActive = true;
					this.settings.shiftLocked = true;
					changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER);
				} else {
					this.shiftActive = false;
					this.settings.shiftLocked = false;
					changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
				}
			} else {
				changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER);
			}
			break;
		case 7 :
			changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER);
			break;
		case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER:
			if (this.settings.useShiftOption) {
				if (this.shiftActive == false) {
					this.shiftActive = true;
					this.settings.shiftLocked = true;
					changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER);
				} else {
					this.shiftActive = false;
					this.settings.shiftLocked = false;
					changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
				}
			} else {
				changeKeypadType(ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER);
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	private void slideUpKeypad(ViewGroup keypadContainer) {
		if (!this.settings.showCursor || keepKeypadVisible) {
			return;
		}

		AnimationSet animationSet = new AnimationSet(true);

		Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
				1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		slideUp.setDuration(300L);
		animationSet.addAnimation(slideUp);
		keypadContainer.startAnimation(animationSet);
	}

	@SuppressLint("NewApi")
	private void slideDownKeypad(ViewGroup keypadContainer) {
		if (!this.settings.showCursor || keepKeypadVisible) {
			return;
		}

		AnimationSet animationSet = new AnimationSet(true);

		Animation slideDown = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
		slideDown.setDuration(300L);
		animationSet.addAnimation(slideDown);
		keypadContainer.startAnimation(animationSet);
	}

	private void hideAllButtons() {
		int buttonCount = buttonContainer.getChildCount();
		Logger.debug(className, PopupWindows
				.decode("") + buttonCount);
		for (int i = 0; i < buttonCount; i++) {
			Logger.debug(className, PBKDF.decode(""));
			buttonContainer.getChildAt(i).setVisibility(View.GONE);
		}
	}

	private void placeKeyButtons(final int nextResId, AutoRepeatImageView keyButton) {
		if (getKeypadOffset() != 0 && keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER)
			return;

		int x = keyButton.centerX;
		int y = keyButton.centerY;
		int keyIndex = keyButton.flags;
		Drawable currentDrawable = null;

		// the numpad uses its own popup; other keypads pick one by key column
		if (this.keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
			currentDrawable = this.numberKeyDrawable;
		}
		else {
			switch (keyIndex) {
			case 0:
				currentDrawable = this.refreshDrawable;
				break;
			case 10:
				currentDrawable = this.completeDrawable;
				break;
			default:
				currentDrawable = this.defaultKeyDrawable;
			}
		}

		Button actionButton = null;
		int btnCount = buttonContainer.getChildCount();

		if (btnCount > 0) {
			for (int i = 0; i < btnCount; i++) {
				View btn = buttonContainer.getChildAt(i);
				Object tag = btn.getTag();
				if (tag != null) {
					if ((Integer) tag == 0) {
						actionButton = (Button) btn;
						actionButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if (actionButton == null) {
			actionButton = new Button(context);
			actionButton.setTag(0);
		}

		if (currentDrawable == null) {
			return;
		}
		actionButton.setBackgroundDrawable(currentDrawable);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// size of the popup scaled to the keypad
		int realWidth = currentDrawable.getIntrinsicWidth();
		int realHeight = currentDrawable.getIntrinsicHeight();

		int currentKeyWidth = (int) (realWidth * this.scaleRate);
		int currentKeyHeight = (int) (realHeight * this.scaleRate);

		int popupDistance = (int) (currentKeyHeight * 0.8);

		int marginTop = y - popupDistance - windowTop + getKeypadOffset();
		int marginLeft = 0;

		if (keyIndex == 0) {
			marginLeft = keyButton.left;
		} else if (keyIndex == 10) {
			marginLeft = keyButton.right - currentKeyWidth;
		} else {
			marginLeft = x - currentKeyWidth / 2;
		}

		if (this.keypadView.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
			int numPadCustMarginLeft = keyButton.left;
			int numPadCustMarginTop = y - windowTop;

			layoutParams.width = currentKeyWidth;
			layoutParams.height = currentKeyHeight;

			layoutParams.setMargins(numPadCustMarginLeft, numPadCustMarginTop, 0, 0);
			if (btnCount == 0) {
				buttonContainer.addView(actionButton, layoutParams);
			} else {
				actionButton.setLayoutParams(layoutParams);
			}

			return;
		}

		int leftMargin = marginLeft - getVisibleFrameLeft();

		layoutParams.width = currentKeyWidth;
		layoutParams.height = currentKeyHeight;
		layoutParams.setMargins(leftMargin, marginTop, 0, 0);

		if (btnCount == 0) {
			buttonContainer.addView(actionButton, layoutParams);
		} else {
			actionButton.setLayoutParams(layoutParams);
		}

		Button nextButton = null;
		int totalButtons = buttonContainer.getChildCount();

		if (totalButtons > 0) {
			for (int j = 0; j < totalButtons; j++) {
				View currentButton = buttonContainer.getChildAt(j);
				Object refTag = currentButton.getTag();
				if (refTag != null) {
					if ((Integer) refTag == 1) {
						nextButton = (Button) currentButton;
						nextButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if (nextButton == null) {
			nextButton = new Button(context);
			nextButton.setTag(1);
		}

		RelativeLayout.LayoutParams nextBtnLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// image of the pressed key shown inside the popup
		Drawable nextButtonDrawable = resources.getDrawable(nextResId);
		nextButton.setBackgroundDrawable(nextButtonDrawable);

		double popupResize = 1.5;
		int nextBtnWidth = (int) (nextButtonDrawable.getIntrinsicWidth() * popupResize);
		int nextBtnHeight = (int) (nextButtonDrawable.getIntrinsicHeight() * popupResize);

		int nextRealBtnWidth = (int) (nextBtnWidth * this.scaleRate);
		int nextRealBtnHeight = (int) (nextBtnHeight * this.scaleRate);

		nextBtnLayoutParams.width = nextRealBtnWidth;
		nextBtnLayoutParams.height = nextRealBtnHeight;

		double overlapX = 0;
		double overlapY = 0;
		double addM = 0;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			overlapX = 0.7;
			overlapY = 0.3;
			addM = 1.1;
		} else {
			overlapX = 0.65;
			overlapY = 0.38;
			addM = 1.5;
		}

		int nextLayoutMarginX = 0;

		if (currentDrawable == refreshDrawable 
				|| currentDrawable == completeDrawable) {
			nextLayoutMarginX = (int) (currentKeyWidth * overlapX - nextRealBtnWidth) / 2;
		} else {
			nextLayoutMarginX = (currentKeyWidth - nextRealBtnWidth) / 2;
		}
		int nextLayoutMarginY = (currentKeyWidth - nextRealBtnWidth) / 2;

		int correLeftMargin = 0;
		if (currentDrawable == completeDrawable) {
			correLeftMargin = leftMargin + nextLayoutMarginX + (int) (currentKeyWidth * overlapY);
		} else {
			correLeftMargin = leftMargin + nextLayoutMarginX;
		}

		int correTopMargin = marginTop + (int) (nextLayoutMarginY * addM);
		nextBtnLayoutParams.setMargins(correLeftMargin, correTopMargin,
				0, 0);

		if (totalButtons == 1) {
			buttonContainer.addView(nextButton, nextBtnLayoutParams);
		} else {
			nextButton.setLayoutParams(nextBtnLayoutParams);
		}
	}

	private Drawable scaleDrawable(Drawable d) {
		Bitmap b = ((BitmapDrawable) d).getBitmap();

		int width = b.getWidth();
		int height = b.getHeight();

		Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width,
				Math.round(height * settings.numberHeight), false);
		d = new BitmapDrawable(resources, bitmapResized);
		return d;
	}

	private void loadDrawables() {
		String pkg = context.getPackageName();

		int id = resources.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), pkg);
		this.numberKeyDrawable = resources.getDrawable(id);
		if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && settings.numberHeight != 0) {
			this.numberKeyDrawable = scaleDrawable(this.numberKeyDrawable);
		}

		id = resources.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), pkg);
		this.refreshDrawable = resources.getDrawable(id);

		if ((id = resources.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), pkg)) == 0) {
			id = resources.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), pkg);
		}
		this.defaultKeyDrawable = resources.getDrawable(id);

		id = resources.getIdentifier(PBKDF.decode(""), 
				PopupWindows.decode(""), pkg);
		this.completeDrawable = resources.getDrawable(id);
	}

	private void changeKeypadType(int keypadType) {
		LicenseChecker licChecker = new LicenseChecker(
				this.context, this.settings.licenseFileName);
		int licenseStatus = licChecker.isLicensed();

		if (licenseStatus < 0) {
			String error = new StringBuilder().insert(0, PopupWindows.decode(""))
					.append(licenseStatus).toString();
			Toast.makeText(this.context, error, Toast.LENGTH_LONG).show();
			return;
		}

		this.lastKeypadType = keypadType;
		this.settings.keypadType = keypadType;

		loadDrawables();
	
		if (this.keypadView != null) {
			this.keypadView.setVisibility(View.INVISIBLE);
		}

		ViewHelper.saveFlag(this.context, this.reArrangeKeypad);

		if (!rebuildKeypad) {
			recycleView(this.keypadView);
			this.keypadView = new KeypadView(this.context, this.settings,
					this.rebuildKeypad, null);
			this.keypadView.setKeypadActionListener(this);
		} else {
			if (this.keypadView != null) {
				this.keypadView.reArrangeKey();
			}
		}

		this.scaleRate = this.keypadView.getScaleRate();

		this.keypadContainer.removeAllViews();
		this.keypadContainer.addView(this.keypadView);

		this.rebuildKeypad = false;

		this.keypadView.setVisibility(View.VISIBLE);

		Logger.debug(LOG_TAG, PBKDF.decode("")+ keypadType + PopupWindows.decode("")+ this.keypadView);
	}

	public void clearKeypad() {
		recycleView(this.keypadView);
	}

	private char randomChar(int keyModeIndex) {
		char returnChar = '\u0000';
		SecureRandom sr;
		try {
			sr = SecureRandom.getInstance(PBKDF.decode(""));
			returnChar = (char) (33 + sr.nextInt(93));
		} catch (NoSuchAlgorithmException e) {
			Logger.debug(PopupWindows.decode(""), e.getStackTrace().toString());
		}

		return returnChar;
	}

	public byte[] toByteArray(String s) {
		int length = s.length();
		byte[] bytes = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			bytes[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return bytes;
	}

	private void hideButtonsAfterInput(AutoRepeatImageView view) {
		Logger.debug(className, PBKDF.decode(""));
		hideAllButtons();
	}

	private int keypadHeightOffset;

	public int getCurrentKeypadHeight() {
		this.keypadView.measure(0, 0);
		return this.keypadView.keypadView.getMeasuredHeight();
	}

	public void setHeightOnKeypress(int keypadHeightOffset) {
		Logger.debug(PopupWindows.decode(""), PBKDF.decode("")+ keypadHeightOffset + PopupWindows.decode("")+ this);
		this.keypadHeightOffset = keypadHeightOffset;
	}

	private void logKeySound(AutoRepeatImageView view) {
		if (!settings.playButtonSound) {
			Logger.debug(PBKDF.decode(""), PopupWindows.decode(""));
		}
	}
	
	private int getVisibleFrameLeft() {
		Rect rec = new Rect();
		Window win = this.window;
		View view = win.getDecorView();
		view.getWindowVisibleDisplayFrame(rec);
		return rec.left;
	}

	private void captureWindowTop() {
		if (this.windowOffsetReady) {
			return;
		}

		this.windowOffsetReady = true;
		Rect rec = new Rect();
		Window win = this.window;
		View view = win.getDecorView();
		view.getWindowVisibleDisplayFrame(rec);
		this.windowTop = rec.top;
	}

	public void setOption(String title, String maxLastMessage) {
		this.settings.hint = title;
		this.settings.maxLengthMessage = maxLastMessage;

		refreshCompleteState();
	}

	private void vibrateOnKey() {
		if (this.settings.useVibration) {
			Utils.vibrate(this.context, this.settings.vibrationAmplitude, this.settings.vibrationMillis);
		}
	}

	private void setKeypadPressed(boolean pressed) {
		for (int i = 0; i < 5; i++) {
			this.keyPressed[i] = pressed;
		}
	}

	private void finishWithResult(String error) {
		if (this.keypadView == null) {
			return;
		}

		Logger.debug("TransKeyCtrl", PBKDF.decode("")+ this.keypadView.keyPadType + PopupWindows.decode("")+ this.keypadView);

		slideDownKeypad(this.keypadContainer);

		if (!this.keepKeypadVisible) {
			this.keypadContainer.setVisibility(View.GONE);
		}

		if (this.actionListener != null) {
			Intent intent = new Intent();
			
			if (error != null && error.length() > 0) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", error);
			}

			fillResultIntent(intent);
			
			this.actionListener.done(intent);
		}
	}

	private void cancelKeypad(String error) {
		if (this.keypadView == null) {
			return;
		}

		Logger.debug("TransKeyCtrl", PBKDF.decode("")+ this.keypadView.keyPadType + PopupWindows.decode("")+ this.keypadView);

		slideDownKeypad(this.keypadContainer);

		if (!this.keepKeypadVisible) {
			this.keypadContainer.setVisibility(View.GONE);
		}

		if (this.actionListener != null) {
			Intent resultIntent = new Intent();

			if (error != null && error.length() > 0) {
				resultIntent.putExtra("mTK_error", 0);
				resultIntent.putExtra("mTK_errorMessage", error);
			}

			fillResultIntent(resultIntent);

			this.actionListener.cancel(resultIntent);
		}
	}

	private void recycleView(View view) {
		RecycleUtils.recursiveRecycle(view);
		System.gc();
	}

	private void fillResultIntent(Intent resultIntent) {
		if (this.settings.pendingText.length() > 0) {
			String cipherHexString = TransKeyCipher.asHexString(this.settings.keyStates);

			resultIntent.putExtra("mTK_cipherData", cipherHexString);
			
			byte[] secKey = this.transKeyCipher.getSecureKey();

			byte[] hmac = HmacDispatcher.hmac(cipherHexString.toLowerCase(),
					secKey, 16);

			String cipherDataExBuffer = new StringBuilder()
					.insert(0, TransKeyCipher.asHexString(hmac))
					.append(cipherHexString).toString();
			resultIntent.putExtra("mTK_cipherDataEx", cipherDataExBuffer);

			if (this.settings.rsaPublicKey != null
					&& !this.settings.rsaPublicKey.equals("")) {
				String rsaData = encryptWithRsa(cipherDataExBuffer, secKey);

				resultIntent.putExtra("mTK_rsa_data_format", rsaData);
			}

			// pad the cipher data up to the maximum length
			if (this.settings.inputCount > 0) {
				if (this.settings.inputCount < this.settings.maxLength) {
					int num = this.settings.maxLength - this.settings.inputCount;
					for (int i = 0; i < num; i++) {
						byte[] block = new byte[16];
						block[0] = 0;
						block[1] = 0;

						if (this.settings.sameKeyEncrypt == true) {
							RandomSource randomSource = RandomSource.getInstance();
							byte[] randomBytes = new byte[14];
							randomSource.fillRandom(randomBytes);
							System.arraycopy(randomBytes, 0, block, 2, randomBytes.length);
						} else {
							byte[] customBytes = new byte[] {};
							System.arraycopy(customBytes, 0, block, 2, customBytes.length);
						}

						byte[] encData = this.transKeyCipher.encryptData(block, 16);
						String encStrData = Utils.byteArrayToHex(encData);
						cipherHexString = new StringBuilder()
								.insert(0, cipherHexString)
								.append(encStrData).toString();
					}
				}
			}

			byte[] hamc = HmacDispatcher.hmac(cipherHexString.toLowerCase(), secKey, 16);
			
			String cipherDataExPadding = new StringBuilder()
			.insert(0, TransKeyCipher.asHexString(hamc))
			.append(cipherHexString).toString();

			resultIntent.putExtra("mTK_cipherDataExPadding", cipherDataExPadding);

			resultIntent.putExtra("mTK_dummyData", this.settings.pendingText);
			resultIntent.putExtra("mTK_dataLength", this.settings.inputCount);

			String temp = PopupWindows.decode("");
			String tempHex = TransKeyCipher.asHexString(this.transKeyCipher.getSecureKey());

			resultIntent.putExtra("mTK_secureKey", this.transKeyCipher.getSecureKey());

			String secureData = new StringBuilder()
					.insert(0, temp)
					.append(tempHex)
					.append(TransKeyCipher.asHexString(this.settings.keyStates))
					.toString();
			
			resultIntent.putExtra("mTK_secureData", secureData);
			secureData = new StringBuilder().insert(0, this.transKeyCipher.getEncHexTimestamp()).append(secureData).toString();

			resultIntent.putExtra("mTK_secureDataWithTimestamp", secureData);

			if (this.settings.keyboardMode == 1) {
				String keyLabel = getKeyLabel();
				String hmacString = TransKeyCipher.asHexString(
						HmacDispatcher.hmac(keyLabel.toLowerCase(), secKey, 16));

				resultIntent.putExtra("", keyLabel);
				resultIntent.putExtra("", hmacString + keyLabel);
			}
		} else {
			resultIntent.putExtra("mTK_cipherData", "");
			resultIntent.putExtra("mTK_secureKey", this.transKeyCipher.getSecureKey());
			resultIntent.putExtra("mTK_dummyData", "");
			resultIntent.putExtra("mTK_dataLength", 0);
			resultIntent.putExtra("mTK_secureData", "");
			resultIntent.putExtra("mTK_secureDataWithTimestamp", "");
			resultIntent.putExtra("mTK_cipherDataEx", "");

			if (this.settings.keyboardMode == 1) {
				byte[] secureKey = this.transKeyCipher.getSecureKey();
				String keyLabel = getKeyLabel();

				String hmacString = TransKeyCipher.asHexString(
						HmacDispatcher.hmac(keyLabel.toLowerCase(), secureKey, 16));

				resultIntent.putExtra("", keyLabel);
				resultIntent.putExtra("", hmacString + keyLabel);
			}
		}
	}

	private String getKeyLabel() {
		return ITranskeyCommon.getDeviceHash(this.context);
	}

	private String randomLetters(int count) {
		RandomSource randomSource = RandomSource.getInstance();
		StringBuffer letters = new StringBuffer();
		for (int i = 0;; i++) {
			if (i >= count) {
				return letters.toString();
			}
			if (randomSource.nextBoolean()) {
				letters.append((char) (97 + randomSource
						.nextInt(26)));
				continue;
			}

			letters.append(randomSource.nextInt(10));
		}
	}

	private String encryptWithRsa(String cipherDataEx, byte[] aesKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(PBKDF.decode(""));
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
					Base64.decode(this.settings.rsaPublicKey, Base64.DEFAULT));

			PublicKey publicKey = keyFactory.generatePublic(keySpec);

			Cipher rsaCipher = Cipher.getInstance(PopupWindows.decode(""));
			rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);

			byte[] wrappedKey = rsaCipher.doFinal(aesKey);
			String encodedKey = String.format(
					PBKDF.decode(""), 
					Base64.encodeToString(wrappedKey, Base64.DEFAULT));
			
			String keyText = encodedKey.replace(PopupWindows.decode(""), "");
			String padding = randomLetters(256 - keyText.length());
			String keyLength = String.valueOf(keyText.length());
			String dataLength = String.valueOf(cipherDataEx.length());
			int keyLengthDigits = keyLength.length();
			int dataLengthDigits = dataLength.length();
			// left-pad both lengths to four characters
			for (int i = 0; i < 4 - keyLengthDigits; i++) {
				keyLength = new StringBuilder().insert(0, PBKDF.decode("")) 
						.append(keyLength).toString(); 
			}

			for (int j = 0; j < 4 - dataLengthDigits; j++) {
				dataLength = new StringBuilder().insert(0, PopupWindows.decode(""))
						.append(dataLength).toString();
			}

			return keyLength + keyText + padding + dataLength + cipherDataEx;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private void initSoundPool(Context context) {
		if (this.soundPool != null) {
			this.soundPool.release();
		}
		this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int soundId = this.context.getResources().getIdentifier(
				PopupWindows.decode(""), PBKDF.decode(""), context.getPackageName());

		if (soundId != 0) {
			this.clickSoundId = this.soundPool.load(context, soundId, 1);
		}
	}

	private void playButtonSound(AutoRepeatImageView view) {
		AudioManager audio = (AudioManager) context.getSystemService(PBKDF.decode(""));
		int mode = audio.getRingerMode();
		if (mode == AudioManager.RINGER_MODE_NORMAL) {
			if (this.settings.playButtonSound) {
				Logger.debug(PopupWindows.decode(""), PBKDF.decode(""));
				if (this.clickSoundId != 0) {
					this.soundPool.play(clickSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
				}
			}
		}
	}

	private void readIntentOptions(Intent intent) {
		this.settings = new KeypadOptions();

		if (this.buttonContainer != null) {
			this.buttonContainer.setBackground(null);
		}

		int cryptType = intent.getIntExtra("mTK_cryptType", 0);

		String cipherInfo = intent.getStringExtra("mTK_cryptAlgorithm");
		if (cipherInfo == null) {
			cipherInfo = "SEED";
		}
		this.transKeyCipher = new TransKeyCipher(cipherInfo);

		byte[] password = intent.getByteArrayExtra("");
		byte[] salt = intent.getByteArrayExtra("");
		int iterations = intent.getIntExtra("mTK_Pbkdf_initalVector", 0);
		
		if (cryptType == 0) {
			this.transKeyCipher.generateSecureKey();

		} else {
			if (password == null) {
				byte[] secureData = intent.getByteArrayExtra("mTK_secureKey");
				if (secureData != null) {
					this.transKeyCipher.setSecureKey(secureData);

				} else {
					this.transKeyCipher.generateSecureKey();
				}

			} else {
				byte[] secureKey = null;

				try {
					if (salt != null && salt.length != 0) {
						secureKey = generateKey(password, salt, iterations);
					} else {
						secureKey = generateKey(password);
					}

				} catch (NoSuchAlgorithmException | InvalidKeySpecException nse) {
                    Logger.debug(PBKDF.decode(""), nse.getStackTrace().toString());

				} catch (Exception e) {
                    Logger.debug(PopupWindows.decode(""), e.getStackTrace().toString());
				}

				if (secureKey != null) {
					this.transKeyCipher.setSecureKey(secureKey);

				} else {
					secureKey = intent.getByteArrayExtra("mTK_secureKey");
					this.transKeyCipher.setSecureKey(secureKey);
				}
			}
		}
		
		this.settings.keypadType = intent.getIntExtra("mTK_keypadType", 5);
		this.settings.inputType = intent.getIntExtra("mTK_inputType", 0);
		this.settings.maxLength = intent.getIntExtra("mTK_maxLength", 16);
		this.settings.minLength = intent.getIntExtra("mTK_minLength", 0);
		this.settings.label = intent.getStringExtra("mTK_label");
		this.settings.disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		this.settings.disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
		this.settings.disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		this.settings.sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
		this.settings.showCursor = intent.getBooleanExtra("mTK_showCursor", false);
		this.settings.autoFocusing = intent.getBooleanExtra("mTK_use_auto_focusing", false);
		this.settings.customCursor = intent.getBooleanExtra("mTK_use_custom_cursor", false);
		this.settings.qwertyButtonMargin =intent.getFloatExtra("mTK_qwerty_button_margin", 1.0f);
		this.settings.numberButtonMargin = intent.getFloatExtra("mTK_number_button_margin", 1.0f);
		this.settings.randomNumpad = intent.getBooleanExtra("mTK_random_numpad", false);
		this.hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay" , 2);
		this.useCustomMaxAlert = intent.getBooleanExtra("mTK_use_custom_max_alert", false);
		this.useCustomMinAlert = intent.getBooleanExtra("mTK_use_custom_min_alert", false);

		setKeypadPressed(true);

		if (this.settings.maxLength <= 0) {
			this.settings.maxLength = 16;
		}

		if (this.settings.minLength < 0) {
			this.settings.minLength = 0;
		}

		if (this.settings.inputType != ITransKeyOption.mTK_TYPE_TEXT_IMAGE 
				&& this.settings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD 
				&& this.settings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX 
				&& this.settings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE 
				&& this.settings.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE) {
			this.settings.inputType = 0;
		}

		if (this.settings.label == null) {
			this.settings.label = emptyString;
		}

		this.settings.keyboardMode = intent.getIntExtra("", 0);
		if(this.settings.keyboardMode != 1) {
			this.settings.keyboardMode = 0;
		}

		this.settings.hint = intent.getStringExtra("mTK_setHint");
		this.settings.hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
		this.settings.maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		this.settings.minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
		
		this.settings.keypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
		this.settings.topMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
		this.settings.highestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

		this.settings.keypadMargin *= this.scaledDensity;
		this.settings.topMargin *= this.scaledDensity;
		this.settings.highestTopMargin *= this.scaledDensity;

		this.settings.editCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
		if (this.settings.editCharReduceRate < 30 || this.settings.editCharReduceRate > 100) {
			this.settings.editCharReduceRate = 30;
		}

		this.settings.playButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
		this.settings.leftRightMargin = intent.getIntExtra("mTK_LeftRightMargin", 0);
		this.settings.useTalkBack  = intent.getBooleanExtra("mTK_UseTalkBack", false);
		this.settings.buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
		this.settings.speakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
		this.settings.emptyKeyFlag = intent.getBooleanExtra("", false);
		this.settings.language = intent.getIntExtra("mTK_Language", 0);
		this.settings.useClearButton  = intent.getBooleanExtra("mTK_Use_ClearButton", true);
		this.settings.preventCapture  = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		this.settings.keypadAnimation  = intent.getBooleanExtra("mTK_Use_Keypad_Animation", false);
		this.settings.sameKeyEncrypt  = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
		this.settings.numpadUseCancelButton = intent.getBooleanExtra("mTK_NumpadUseCancelBtn", false);

		this.settings.alertTitle = intent.getStringExtra("mTK_alertdialog_title");
		this.settings.disableButtonEffect = intent.getBooleanExtra("mTK_DisableButtonEffect", false);
		this.settings.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
		this.settings.qwertyHeight = intent.getFloatExtra("mTK_qwerty_height", 0.0f );
		this.settings.numberHeight = intent.getFloatExtra("mTK_number_height", 0.0f);
		this.settings.qwertyHorizontalHeight = intent.getFloatExtra("mTK_qwerty_horizontal_height",0.0f);
		this.settings.numberHorizontalHeight = intent.getFloatExtra("mTK_number_horizontal_height",0.0f);
		this.settings.customDummy = intent.getBooleanExtra("mTK_use_custom_dummy", false);
		this.settings.disableDragEffect = intent.getBooleanExtra("mTK_disable_drag_effect", false);
		this.settings.useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
		this.settings.dummyString = intent.getStringExtra("mTK_use_dummy_string");
		this.settings.useVibration = intent.getBooleanExtra("mTK_keypad_use_vibration", false);
		this.settings.vibrationAmplitude = intent.getIntExtra("mTK_keypad_vibration_amplitude", -1);
		this.settings.vibrationMillis = intent.getIntExtra("mTK_keypad_vibration_milliseconds",50);

		if (this.keypadView != null) {
			this.keypadView.setVisibility(View.INVISIBLE);
		}

		if (this.keypadContainer != null) {
			this.keypadContainer.setVisibility(View.INVISIBLE);
		}

		if (settings.playButtonSound) {
			initSoundPool(context);
		}
	}

	private void showMinLengthAlert() {
		String msg = this.settings.minLength + PBKDF.decode("");
		if (this.settings.minLengthMessage != null) {
			if (this.settings.minLengthMessage.length() > 0) {
				msg = this.settings.minLengthMessage;
			}
		}

		String okBtnText = PopupWindows.decode("");

		switch (this.settings.language) {
		case 0:
			okBtnText = PopupWindows.decode("");
			break;
		case 2:
			okBtnText = PBKDF.decode("");
		}

		if (this.dialogTitle != null && this.dialogTitle.length() > 0) {
			new AlertDialog.Builder(this.context)
					.setTitle(this.dialogTitle)
					.setMessage(msg)
					.setPositiveButton(okBtnText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).show();

		} else {
			new AlertDialog.Builder(this.context)
					.setTitle(msg)
					.setPositiveButton(okBtnText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							}).show();
		}
	}
}
