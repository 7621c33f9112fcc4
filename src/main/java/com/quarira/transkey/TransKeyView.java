/*
 * Shows an on-screen secure keypad: it inflates a portrait or landscape layout, places one
 * TransKeyPad at a time in a container and gets key events back through the IKeypadActionListener
 * callbacks onKey and onDrawPopup. Each character key becomes a 16-byte block that TransKeyCipher
 * encrypts and appends to transKeyViewData.keyStates. Only a random printable dummy character goes
 * into pendingText, and the screen shows only images or blank text views. All input state lives in
 * the shared KeypadOptions object, so a view built from the same object through copyFromData
 * redraws the existing input. When the user finishes or cancels, setIntentData packs the encrypted
 * blocks, their HMACs and padding into an Intent for the ITransKeyActionListener; init, run from
 * the constructor, must resolve every view before any handler runs.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.sha.Sha1Digest;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;
import com.quarira.transkey.crypto.RsaMessageCipher;
import com.quarira.transkey.crypto.PacketBuilder;
import com.quarira.transkey.option.ITransKeyOption;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Handles clicks on the done, cancel and clear buttons as an OnClickListener, and handles the
 * keypad's key and popup events as an IKeypadActionListener; both paths change the same
 * KeypadOptions state and report to the one ITransKeyActionListener.
 */
public class TransKeyView extends LinearLayout implements View.OnClickListener, IKeypadActionListener
{
    /**
     * Drawable name of the masking image that stands in for a character once it is hidden;
     * addCursorView also uses it as the invisible spacer after the default cursor. Because it is
     * static and not final, an assignment changes it for every instance.
     */
    static String KEY_PRE_STRING_INPUT_PASSWORD = "";

    private static final String TAG = "";
    private static final String LOG_TAG = "";

    final private String passwordChar = "";

    Context context;
    Resources resources;

    private String cipherPadding = "";
    /**
     * Popup frames loaded by getPopupRes or getPopupRes_land and chosen in TouchZoomDown: the
     * number keypad always uses m_dNumberPopup, and other keypads pick left, right or mid by the
     * key's flags value (0, 10, anything else).
     */
    private Drawable m_dNumberPopup;
    private Drawable m_dLeftQuertyPopup;
    private Drawable m_dMidQuertyPopup;
    private Drawable m_dRightQuertyPopup;
    /**
     * Holds the popup buttons, tagged 0 for the frame and 1 for the key image; when the layout
     * lacks it, TouchZoomDown and TouchZoomUp return without drawing.
     */
    private RelativeLayout m_containerZoom;

    /**
     * Stays true until the first addCursorView call, so only the very first custom cursor gets
     * WRAP_CONTENT by FILL_PARENT layout params.
     */
    private boolean bFirstCursor = true;
    /**
     * Text size of the edit field in pixels, read in init before the hint size is applied; addText
     * and displayText scale their blank placeholder views from it.
     */
    private float inputTextSize = 0;
    String popupTitleMsg = "";
    /**
     * Prefix put in front of a key's image name to find an alternative last-input image; empty
     * means the bare image name is looked up.
     */
    String m_CustomNaviLastInputImage_Prefix = "";
    boolean m_useClearButton = true;
    private boolean m_useCustomCursor = false;

    private ImageButton m_btnClearAll = null;
    private ImageView m_lastInputView;

    /**
     * A single toast reused by the min and max length messages, so a new message replaces the text
     * of the old one instead of stacking; clearing input and setIntentData cancel it.
     */
    Toast m_toast = null;
    /**
     * Scaled density used to turn option values into pixels; with a density of 3.0 a keypadMargin
     * of 5 becomes 15 px in m_line3Padding.
     */
    private float m_iScale;

    ITransKeyActionListener listener;
    protected String lastImageStr = null;
    /**
     * Top of the window's visible frame, refreshed by getStatusBarHeight before each popup and
     * subtracted from the popup's screen Y so it lines up inside the window.
     */
    int m_iStatusBarHeight = 0;
    boolean m_isGetStatusBar = false;
    boolean m_UseNumpadCancelBtn = false;
    /**
     * Delay in seconds before the newest shown character is masked; init overwrites the default
     * with hideTimerDelay, and it is multiplied by 1000 when threadTask is posted.
     */
    protected int m_hideTimerDelay = 2;
    /**
     * When true, bytes 2 to 15 of each plaintext block are random, so pressing the same key twice
     * gives different blocks; when false those bytes stay zero.
     */
    boolean m_SameKeyEncryptEnable = true;
    /**
     * Created on the thread that builds the view, so threadTask runs on that thread's looper and
     * may touch views.
     */
    private Handler handler = new Handler();
    private int m_line3Padding = 0;
    int m_topPadding = 0;
    int m_highestTopPadding = 0;
    /**
     * The keypad now shown; most handlers use it without a null check, so init must set it before
     * any key event arrives.
     */
    private TransKeyPad curKeyPad;
    /**
     * Cache of keypads filled lazily by showKeypad, where keypad type 5 to 9 maps to slot 0 to 4;
     * a cached keypad is rearranged instead of being rebuilt.
     */
    private TransKeyPad[] normalKeypad;
    private FrameLayout keypadContainer;
    private LinearLayout imageKeyContainer;
    private HorizontalScrollView keyscrollView;
    private EditText editText;
    /**
     * Scale for keypad, navigation bar and popup height; it stays 1.0 unless showKeypad finds
     * landscape with the landscapeScale option and sets 0.7.
     */
    private float landKeypadScale = 1.0f;
    /**
     * The pool exists only after loadSound, which init calls only when playButtonSound is set;
     * soundid 0 means no sound resource was loaded, and playback then does nothing.
     */
    private SoundPool sound_pool;
    private int soundid;
    ImageButton m_buttonDone = null;
    ImageButton m_buttonCancel = null;
    /**
     * A non-empty key makes setIntentData add an RSA or an ECC packet wrapping the HMAC-prefixed
     * key states.
     */
    private String rsaPubKey = "";
    private String eccPubKey = "";
    TransKeyCipher transKeyCipher;
    KeypadOptions transKeyViewData;
    boolean bDisableButtonEffect = false;

    /**
     * Drawable name prefixes for DisplayImage: index 0 takes a lowercase letter's offset from 'a',
     * 1 an uppercase letter's offset from 'A', 2 a digit or a key index from 10 to 20, and 3 the
     * remaining symbols; DisplayImage reads only indices 0 to 3.
     */
    static String[] KEY_PRE_STRING_INPUT = new String[]{ Sha1Digest.unscrambleString(""),
            DeviceProperty.decodeString(""),
            Sha1Digest.unscrambleString(""),
            DeviceProperty.decodeString(""),
            Sha1Digest.unscrambleString(""),
    };

    /**
     * Drawable name of the cursor image used when the custom cursor option is on.
     */
    static String COMMON_INPUT_CURSOR = "";

    /**
     * Forwards the prefix unchanged to setCustomNaviImagePrefix.
     */
    public void setCustumNaviImagePrefix(String prefix)
    {
        setCustomNaviImagePrefix(prefix);
    }

    public void setCustomNaviImagePrefix(String prefix)
    {
        // Null or empty clears the prefix, so later lookups use the bare image name; any other
        // prefix gets a fixed suffix appended once here.
        if (prefix == null || prefix.length() == 0)
            m_CustomNaviLastInputImage_Prefix = "";
        else
            m_CustomNaviLastInputImage_Prefix = prefix + DeviceProperty.decodeString("");
    }

    /**
     * Shows the last-input image for the given name with the current prefix. A null name returns
     * without changing lastImageStr, and a name with no matching drawable (id 0) leaves the old
     * image in place.
     */
    public void reloadLastInput(String naviImageName)
    {
        if (naviImageName == null)
            return;

        lastImageStr = naviImageName;

        int id = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + lastImageStr, Sha1Digest.unscrambleString(""), context.getPackageName());
        if (id != 0)
        {
            Drawable temp = resources.getDrawable( id);
            m_lastInputView.setImageDrawable(temp);
        }
    }

    public boolean m_isUpperFixMode = false;

    // set left and right popup and large popup
    private void getPopupRes()
    {
        // Finds the popup container by name and clears its background so only the popup frames
        // show.
        String packageName = context.getPackageName();
        int popupId = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        m_containerZoom = (RelativeLayout)findViewById(popupId);
        if (m_containerZoom != null)
            m_containerZoom.setBackground(null);

        // newTypeKeyboard values 0, 1 and 2 each select their own number popup drawable.
        switch (transKeyViewData.newTypeKeyboard)
        {
        case 0:
            popupId = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
            break;
        case 1:
            popupId = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
            break;
        case 2:
            popupId = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
            break;
        }
        m_dNumberPopup = resources.getDrawable(popupId);

        // The number popup is stretched only outside landscape and only when numberHeight is
        // non-zero; resize multiplies its height by that factor.
        if ((resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) && (transKeyViewData.numberHeight != 0.0f))
        {
            m_dNumberPopup = resize(m_dNumberPopup);
        }
        int leftPopupRes = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        m_dLeftQuertyPopup = resources.getDrawable(leftPopupRes);

        // When the first mid popup name has no resource (id 0), a second name is tried before the
        // drawable is loaded.
        int midPopupRes;
        midPopupRes = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        if(midPopupRes == 0){
        	midPopupRes = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        }
        m_dMidQuertyPopup = resources.getDrawable(midPopupRes);

        int rightPopupRes = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        m_dRightQuertyPopup = resources.getDrawable(rightPopupRes);
    }

    /**
     * With a non-empty message, an integer 0 extra and the message go into the intent before the
     * normal result extras. With no listener set, nothing happens, so setTransKeyListener must run
     * first.
     */
    private void handleCancel(String msg)
    {
        if (listener != null) {
            Intent intent = new Intent();
            if ( (msg != null) && (msg.length() > 0) )
            {
                intent.putExtra("", 0);
                intent.putExtra("", msg);
            }

            setIntentData(intent);

            listener.cancel(intent);
        }
    }

    /**
     * Ignores every click until a listener is set. The clear button is checked first and only if
     * the layout has it, then done, then cancel; the same click path cannot match two buttons.
     */
    @Override
    public void onClick(View v)
    {
        if (listener != null)
        {
            if (m_btnClearAll != null && (v.getId() == m_btnClearAll.getId()))
            {
                // Wipes the shown characters and all input state together, so screen and encrypted
                // buffer stay in step. Cancelling threadTask stops a pending hide from masking a
                // view that no longer exists.
                if (m_lastInputView != null)
                    m_lastInputView.setImageDrawable(null);
                imageKeyContainer.removeAllViews();
                transKeyViewData.keyStates = null;
                transKeyViewData.inputLength = 0;
                transKeyViewData.pendingText = "";
                if (m_toast != null)
                    m_toast.cancel();
                handler.removeCallbacks(threadTask);

                // resumeCursor puts the cursor back into the now empty row, and FetchComplete
                // shows the hint and hides the clear button because inputLength is 0.
                resumeCursor();
                FetchComplete();
            }
            // ok button
            else if (v.getId() == m_buttonDone.getId())
            {
                // A minLength of 0 turns the check off; with minLength 4 and three keys entered,
                // the message shows and the keypad stays open without calling the listener.
                if ( (transKeyViewData.minLength > 0) && (transKeyViewData.inputLength < transKeyViewData.minLength) )
                {
                    showMinMessageDialog();
                }
                else
                {
                    if (m_lastInputView != null)
                        m_lastInputView.setImageDrawable(null);
                    Intent intent = new Intent();
                    setIntentData(intent);
                    listener.done(intent);
                }
            }
            else if (v.getId() == m_buttonCancel.getId())
            {
                if (m_lastInputView != null)
                    m_lastInputView.setImageDrawable(null);
                Intent intent = new Intent();
                setIntentData(intent);
                listener.cancel(intent);
            }
        }
    }

    /**
     * Scales the current keypad by landKeypadScale about its centre and, only while its Y is still
     * 0, moves it down by half of the height it lost. With a measured height of 600 and scale 0.7
     * the offset is 180 and Y becomes 90; after that Y is non-zero, so later calls do not move it
     * again.
     */
    private void setKeypadScale()
    {
        curKeyPad.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float keypadHeight = curKeyPad.getMeasuredHeight();
        curKeyPad.setScaleX(landKeypadScale);
        curKeyPad.setScaleY(landKeypadScale);
        if (curKeyPad.getY() == 0.0f)
        {
            float offset = keypadHeight * (1.0f - landKeypadScale);
            curKeyPad.setY(curKeyPad.getY() + offset / 2.0f);
            if (transKeyViewData.useNavibar)
            {
                // The navigation bar is scaled the same way, placed below the lost keypad height
                // plus half of its own lost height, and aligned with the keypad's X.
                View naviView = findViewById(getResources().getIdentifier(DeviceProperty.decodeString(""),
                    Sha1Digest.unscrambleString(""), context.getPackageName()));
                naviView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                float naviOffset = naviView.getMeasuredHeight() * (1.0f - landKeypadScale);
                naviView.setScaleX(landKeypadScale);
                naviView.setScaleY(landKeypadScale);
                naviView.setY(offset + naviOffset / 2.0f);
                naviView.setX(curKeyPad.getX());
            }
        }
    }

    /**
     * Same as handleCancel but reports through listener.done; handleCharacter and handleBackspace
     * also use it to report an encryption failure, passing the exception message.
     */
    private void handleClose(String msg)
    {
        if(listener != null)
        {
            Intent intent = new Intent();
            if ( (msg != null) && (msg.length() > 0) )
            {
                intent.putExtra("", 0);
                intent.putExtra("", msg);
            }

            setIntentData(intent);
            listener.done(intent);
        }
    }

    /**
     * Picks one printable ASCII character: nextInt(93) gives 0 to 92, and adding 0x21 maps it onto
     * '!' to '}'. If the named SecureRandom algorithm is missing, the char 0 is returned, which
     * still counts as one character of pendingText.
     */
    private char createDummy()
    {
        char dummy = 0;
        try {
            SecureRandom rand = SecureRandom.getInstance(Sha1Digest.unscrambleString(""));
            dummy = (char)(rand.nextInt(93) + 0x21);
        } catch (NoSuchAlgorithmException e) {
            Logger.debug(DeviceProperty.decodeString(""), e.getStackTrace().toString());
        }
        return dummy;
    }

    /**
     * Plays the loaded key sound only when the option is on and the ringer mode is normal, so
     * silent and vibrate modes stay quiet; both volumes 1.0, priority 0, no loop, normal rate.
     */
    public void playBtnEffectOnlyResSound()
    {
        if (transKeyViewData.playButtonSound == false)
        {
            return;
        }

        AudioManager am = (AudioManager)context.getSystemService(Sha1Digest.unscrambleString(""));

        switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_NORMAL :
            Logger.debug(TAG, DeviceProperty.decodeString(""));
            if (soundid != 0)
                sound_pool.play(soundid, 1.0f, 1.0f, 0, 0, 1);
            break;
        default :
            break;
        }
    }

    /**
     * Writes to a notice text view looked up by name; if the layout lacks it, the message is
     * dropped.
     */
    public void setNoticeMessage(String msg)
    {
        String packageName = context.getPackageName();
        TextView stateView = (TextView)findViewById(resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName));
        if (stateView != null)
            stateView.setText(msg);
    }

    /**
     * Masks the newest shown character: for the three password image types it swaps the last child
     * of the row for the mask image. Any other input type only closes the key popup. threadTask
     * calls it after the hide delay, and addImage calls it before and sometimes after adding a
     * character.
     */
    private void ReplaceLastCharToAsterisk() {
        if (transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)
        {
            // The cursor is removed first so that the last child is the character and not the
            // cursor.
            if (transKeyViewData.showCursor)
                removeCursorView(imageKeyContainer);
            int count = imageKeyContainer.getChildCount();

            // In both branches the last child is removed and the mask is put back at the end: for
            // the last-image type the insert index count - 1 equals the row's new length.
            if (count > 0){
                if (transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE){
                    if (count >= 1){
                        imageKeyContainer.removeViewAt(count - 1); // remove last character
                    }
                }
                else
                    imageKeyContainer.removeViewAt(count - 1); // remove last character
                int drawableID = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, Sha1Digest.unscrambleString(""), this.getContext().getPackageName());
                Drawable temp = resources.getDrawable(drawableID);
                // The row's image views call setScroll when their size changes, so the scroll view
                // follows the newest character once layout has measured it.
                final ImageView img = new ImageView(this.getContext()) {
                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh)
                    {
                        super.onSizeChanged(w, h, oldw, oldh);
                        TransKeyView.this.setScroll();
                    }
                };
                // Adds a 7 px top margin only on API level 3 or lower.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE){
                    LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                    params.topMargin = 7;
                    img.setLayoutParams(params);
                }


                Logger.debug("", DeviceProperty.decodeString("") + transKeyViewData.editCharReduceRate);
                // Shrinks the image by editCharReduceRate percent and then by the keypad scale
                // rate: a 40 by 40 image with rate 25 and scale rate 1.5 becomes 40 * 75 / 100 *
                // 1.5 = 45 px each way.
                if (transKeyViewData.editCharReduceRate > 0)
                {
                    int width = (int)(temp.getIntrinsicWidth() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
                    int height = (int)(temp.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
                    LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    img.setLayoutParams(params);

                }
                img.setImageDrawable(temp);
                if (transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)
                {
                    if (count >= 1)
                    {
                        imageKeyContainer.addView(img, count - 1);
                    }
                }
                else
                    imageKeyContainer.addView(img);

                // Puts the cursor back after the character row has changed.
                resumeCursor();
            }
        }

        // Runs for every input type, so any open key popup closes whenever a character is masked.
        TouchZoomUp();

        Logger.debug("", Sha1Digest.unscrambleString(""));
    }

    /**
     * Casts the data to KeypadOptions, so any other type throws ClassCastException. The new view
     * works on that same object, which carries the existing input into it.
     */
    public static TransKeyView copyFromData(Context context, TransKeyCipher transKeyCipher, Serializable data)
    {
        return new TransKeyView(context, transKeyCipher, (KeypadOptions)data);
    }

    TransKeyView(Context context, TransKeyCipher transKeyCipher, KeypadOptions transKeyViewData)
    {
        super(context);
        // init shows currentKeypadType, so it starts from the configured keypadType here.
        transKeyViewData.currentKeypadType = transKeyViewData.keypadType;
        init(transKeyCipher, transKeyViewData, null);
    }

    /**
     * Adds a cursor only when showCursor is set; callers remove the old one first, so exactly one
     * cursor stays in the row.
     */
    public void resumeCursor()
    {
        if(transKeyViewData.showCursor)
        {
            addCursorView(imageKeyContainer);
        }
    }

    // set left and right popup and large popup
    private void getPopupRes_land()
    {
        String packageName = context.getPackageName();
        int popupId = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        m_containerZoom = (RelativeLayout)findViewById(popupId);
        if (m_containerZoom != null)
            m_containerZoom.setBackground(null);

        switch (transKeyViewData.newTypeKeyboard)
        {
        case 0:
            popupId = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
            break;
        case 1:
            popupId = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
            break;
        case 2:
            popupId = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
            break;
        }
        m_dNumberPopup = resources.getDrawable(popupId);

        if ((resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) && (transKeyViewData.numberHeight != 0.0f))
        {
            m_dNumberPopup = resize(m_dNumberPopup);
        }
        int leftPopupRes = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        m_dLeftQuertyPopup = resources.getDrawable(leftPopupRes);

        int midPopupRes;
        midPopupRes = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        if(midPopupRes == 0){
        	midPopupRes = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        }
        m_dMidQuertyPopup = resources.getDrawable(midPopupRes);

        int rightPopupRes = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        m_dRightQuertyPopup = resources.getDrawable(rightPopupRes);
    }

    /**
     * Brings the hint and the clear button in line with inputLength: with no input the grey hint
     * shows, at hintTextSize when that is positive, and the clear button hides; otherwise the hint
     * clears and the clear button shows. The space key state updates only while inputLength does
     * not exceed maxLength.
     */
    public void FetchComplete()
    {
        if (transKeyViewData.inputLength == 0){
            if (editText != null) {
                if (transKeyViewData.hintTextSize > 0)
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.hintTextSize);
                editText.setHintTextColor(Color.GRAY);
                editText.setHint(transKeyViewData.hint);
            }
            if (m_btnClearAll != null && m_useClearButton)
                m_btnClearAll.setVisibility(View.INVISIBLE);
        }else{
            if (editText != null) {
                editText.setHint("");
            }
            if (m_btnClearAll != null && m_useClearButton)
                m_btnClearAll.setVisibility(View.VISIBLE);
        }

        if (transKeyViewData.maxLength < transKeyViewData.inputLength)
        {
            return;
        }

        setSpaceKeyClickable();
    }

    /**
     * Resize large popup image
     */
    private Drawable resize(Drawable image)
    {
        Bitmap d = ((BitmapDrawable) image).getBitmap();
        int width = d.getWidth();
        int height = Math.round(d.getHeight() * transKeyViewData.numberHeight);
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, width, height, false);
        return new BitmapDrawable(getResources(), bitmapOrig);
    }

    /**
     * Shift cycles the keypads: lower QWERTY goes to type 6 and lower ABCD to type 8. On an upper
     * keypad with useShiftOption, the first press locks shift and stays upper, and the next press
     * unlocks and goes to lower type 5 or 7. Without the option, an upper keypad drops straight to
     * lower.
     */
    private void handleShift()
    {
        Logger.debug("", DeviceProperty.decodeString(""));

        switch (curKeyPad.keyPadType)
        {
        case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER:
            showKeypad(6);
            break;

        case ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER:
            {
                if (transKeyViewData.useShiftOption)
                {
                    if (m_isUpperFixMode == false)
                    {
                        // The lock is kept in both m_isUpperFixMode and
                        // transKeyViewData.shiftLocked, so a view rebuilt from the same options
                        // starts in the same lock state. keys[33] gets a new description and image
                        // to match.
                        m_isUpperFixMode = true;
                        transKeyViewData.shiftLocked = true;
                        String backString = Sha1Digest.unscrambleString("");
                        curKeyPad.keys[33].setContentDescription(DeviceProperty.decodeString(""));
                        Logger.debug("", Sha1Digest.unscrambleString(""));
                        curKeyPad.setKeyImage(curKeyPad.keys[33], backString, backString + DeviceProperty.decodeString(""));
                        showKeypad(6);
                    }
                    else
                    {
                        m_isUpperFixMode = false;
                        transKeyViewData.shiftLocked = false;
                        String backString = Sha1Digest.unscrambleString("");
                        curKeyPad.keys[33].setContentDescription(DeviceProperty.decodeString(""));
                        Logger.debug("", Sha1Digest.unscrambleString(""));
                        curKeyPad.setKeyImage(curKeyPad.keys[33], backString, backString + DeviceProperty.decodeString(""));
                        showKeypad(5);
                    }
                }
                else
                {
                    curKeyPad.keys[33].setContentDescription(Sha1Digest.unscrambleString(""));
                    showKeypad(5);
                }
                break;
            }
        case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER:
            showKeypad(8);
            break;

        case ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER:
            {
                if (transKeyViewData.useShiftOption)
                {
                    if (m_isUpperFixMode == false)
                    {
                        m_isUpperFixMode = true;
                        transKeyViewData.shiftLocked = true;
                        String backString = DeviceProperty.decodeString("");
                        curKeyPad.keys[33].setContentDescription(Sha1Digest.unscrambleString(""));
                        Logger.debug("", DeviceProperty.decodeString(""));
                        curKeyPad.setKeyImage(curKeyPad.keys[33], backString, backString + Sha1Digest.unscrambleString(""));
                        showKeypad(8);
                    }
                    else
                    {
                        m_isUpperFixMode = false;
                        transKeyViewData.shiftLocked = false;
                        String backString = DeviceProperty.decodeString("");
                        curKeyPad.keys[33].setContentDescription(Sha1Digest.unscrambleString(""));
                        Logger.debug("", DeviceProperty.decodeString(""));
                        curKeyPad.setKeyImage(curKeyPad.keys[33], backString, backString + Sha1Digest.unscrambleString(""));
                        showKeypad(7);
                    }
                }
                else
                {
                    curKeyPad.keys[33].setContentDescription(DeviceProperty.decodeString(""));
                    showKeypad(7);
                }
            }
            break;
        }
    }

    /**
     * Appends a character image for the pressed key. The previous character is masked first, so at
     * most the newest one shows its real image. For the plain password image type even the new
     * character shows the mask at once.
     */
    private void addImage(AutoRepeatImageView key)
    {
        ReplaceLastCharToAsterisk();

        int keyCode = key.keyCode;
        // The key's label doubles as its drawable name and is kept in lastImageStr for the
        // last-input view.
        String str = ITranskeyCommon.getKeyLabel(curKeyPad.keyPadType, keyCode);
        int drawableID = resources.getIdentifier(str, Sha1Digest.unscrambleString(""), this.getContext().getPackageName());
        Drawable temp = resources.getDrawable(drawableID);

        if (transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE)
        {
            drawableID = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, DeviceProperty.decodeString(""), this.getContext().getPackageName());
            temp = resources.getDrawable(drawableID);
        }
        if(transKeyViewData.showCursor)
            removeCursorView(imageKeyContainer);
        // Same size-change scroll hook and size reduction as in ReplaceLastCharToAsterisk, so
        // every image in the row has the same size.
        final ImageView img = new ImageView(this.getContext()) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh)
            {
                super.onSizeChanged(w, h, oldw, oldh);
                TransKeyView.this.setScroll();
            }
        };
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE){
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.topMargin = 7;
            img.setLayoutParams(params);
        }

        if (transKeyViewData.editCharReduceRate > 0)
        {
            int width = (int)(temp.getIntrinsicWidth() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
            int height = (int)(temp.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
            LayoutParams params = new LinearLayout.LayoutParams(width, height);
            img.setLayoutParams(params);
        }

        img.setImageDrawable(temp);
        imageKeyContainer.addView(img);

        lastImageStr = str;
        // The last-input view changes only when an image named prefix plus label exists; otherwise
        // it keeps its old image.
        if (m_lastInputView != null)
        {
            Drawable customLastInputDrawable = null;
            int temp_ = 0;
            if ((temp_ = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + str, Sha1Digest.unscrambleString(""), this.getContext().getPackageName())) != 0)
                customLastInputDrawable = resources.getDrawable(temp_);

            if (customLastInputDrawable != null)
                m_lastInputView.setImageDrawable(customLastInputDrawable);
        }

        // Either masks the new character at once or restarts the hide timer. Removing pending
        // callbacks first leaves at most one pending hide, so with a delay of 2 the mask comes
        // 2000 ms after the last key. The last-image type gets no timer, so its newest character
        // stays visible until the next key.
        if (transKeyViewData.hideLastCharAtOnce)
        {
            ReplaceLastCharToAsterisk();
        }
        else 
        {
            // hide last char
            handler.removeCallbacks(threadTask);
			if(transKeyViewData.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)
			{
                handler.postDelayed(threadTask, m_hideTimerDelay*1000);
            }
        }
        resumeCursor();
    }

    /**
     * Without a listener, the buttons, enter, close and auto-submit report nothing.
     */
    public void setTransKeyListener(ITransKeyActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Builds the whole view from the options. The order matters: the layout must be inflated
     * before any findViewById, and the keypad must exist before popups, cursor and sizes that read
     * curKeyPad. The sb buffer goes only to the number keypad's creation.
     */
    private void init(TransKeyCipher transKeyCipher,
                      KeypadOptions transKeyViewData, StringBuffer sb)
    {
        this.transKeyViewData = transKeyViewData;
        this.transKeyCipher = transKeyCipher;
        // The shift lock and hide delay come from the options, so a rebuilt view behaves like the
        // one before it.
        m_isUpperFixMode = transKeyViewData.shiftLocked;
        m_hideTimerDelay = transKeyViewData.hideTimerDelay;
        context = this.getContext();
        resources = this.getResources();
        String packageName = context.getPackageName();

        // A theme background is applied only when that resource exists.
        int themeMap = resources.getIdentifier(DeviceProperty.decodeString(""), Sha1Digest.unscrambleString(""), packageName);
        if (themeMap > 0)
        {
            this.setBackgroundResource(themeMap);
        }
        int keyboardType = 0;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(DeviceProperty.decodeString(""));

        DeviceProperty mc = new DeviceProperty();
        mc.logDeviceInfo(context);
        View keyboard = null;
        // The portrait or landscape keyboard layout is picked from the device orientation that
        // DeviceProperty reports.
        if (mc.isPortrait())
        {
            keyboardType = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
        }
        else
        {
            keyboardType = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
        }
        keyboard = inflater.inflate(keyboardType, null);
        addView(keyboard);

        m_useClearButton = transKeyViewData.useClearButton;

        m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Option margins are given in scaled units and kept here in pixels.
        m_line3Padding = (int)(transKeyViewData.keypadMargin * m_iScale);
        m_topPadding = (int)(transKeyViewData.topMargin * m_iScale);
        m_highestTopPadding = (int)(transKeyViewData.highestTopMargin * m_iScale);

        m_UseNumpadCancelBtn = transKeyViewData.numpadUseCancelButton;

        m_SameKeyEncryptEnable = transKeyViewData.sameKeyEncrypt;
        keypadContainer = (FrameLayout)findViewById(resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName));
        normalKeypad = ViewHelper.createKeypadArray(transKeyViewData.newTypeKeyboard);
        popupTitleMsg = transKeyViewData.alertTitle;
        bDisableButtonEffect = transKeyViewData.disableButtonEffect;
        m_useCustomCursor = transKeyViewData.customCursor;

        rsaPubKey = transKeyViewData.rsaPublicKey;
        eccPubKey = transKeyViewData.eccPublicKey;

        // If the context's theme id equals one of the five listed ids, fullscreenTheme is set;
        // nothing here clears it.
        int themeID = getThemeId();
        if (themeID == 16973834 ||
            themeID == 16973831 ||
            themeID == 16973841 ||
            themeID == 16973920 ||
            themeID == 16973838)

            transKeyViewData.fullscreenTheme = true;
        // handle number pad
        if (transKeyViewData.keypadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER)
        {
            getPopupRes();
            curKeyPad = ViewHelper.createKeypadView(transKeyViewData.newTypeKeyboard, context, transKeyViewData, false, sb);

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                curKeyPad.setScaleX(transKeyViewData.widthScalePortrait);
            // set key listener
            curKeyPad.setKeypadActionListener(this);
            transKeyViewData.inputBuffers[0] = curKeyPad.keyChars;

            keypadContainer.addView(curKeyPad);
        }
        else
        {
            showKeypad(transKeyViewData.currentKeypadType);
        }
        // In landscape the landscape popup set replaces the one loaded above.
        if (curKeyPad.deviceInfo.isLandscape())
            getPopupRes_land();

        // set label msg
        TextView labelMsg = (TextView) findViewById(resources.getIdentifier(Sha1Digest.unscrambleString(""), 
            DeviceProperty.decodeString(""), packageName));
        // The label view must exist in the layout, since its text is set without a null check.
        labelMsg.setText(transKeyViewData.label);


        // set done button image
        int buttonID = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
        // The done button image name is a base name plus a suffix chosen by language 1 to 14;
        // language 0 or any other value keeps the base name. If the combined name has no resource,
        // a fixed default name is used.
        if (buttonID != 0)
        {
            m_buttonDone = (ImageButton) this.findViewById(buttonID);
            // set button image
            String imageName = Sha1Digest.unscrambleString("");
            switch (transKeyViewData.language) {
            case 1:
                imageName += DeviceProperty.decodeString("");
                break;
            case 2:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 3:
                imageName += DeviceProperty.decodeString("");
                break;
            case 4:
                imageName += DeviceProperty.decodeString("");
                break;
            case 5:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 6:
                imageName += DeviceProperty.decodeString("");
                break;
            case 7:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 8:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 9:
                imageName += DeviceProperty.decodeString("");
                break;
            case 10:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 11:
                imageName += DeviceProperty.decodeString("");
                break;
            case 12:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 13:
                imageName += DeviceProperty.decodeString("");
                break;
            case 14:
                imageName += Sha1Digest.unscrambleString("");
                break;
            default:
                break;
            }
            int id = 0;
            id = resources.getIdentifier(imageName, DeviceProperty.decodeString(""), packageName);
            if (id == 0){
				id = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
			}
            if (m_buttonDone != null)
            {
                m_buttonDone.setBackgroundResource(id);
                m_buttonDone.setOnClickListener(this);
            }
        }

        // set cancel button image
        buttonID = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
        if (buttonID != 0)
        {
            m_buttonCancel = (ImageButton) this.findViewById(buttonID);
            // set button image
            String imageName = Sha1Digest.unscrambleString("");
            switch (transKeyViewData.language) {
            case 1:
                imageName += DeviceProperty.decodeString("");
                break;
            case 2:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 3:
                imageName += DeviceProperty.decodeString("");
                break;
            case 4:
                imageName += DeviceProperty.decodeString("");
                break;
            case 5:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 6:
                imageName += DeviceProperty.decodeString("");
                break;
            case 7:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 8:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 9:
                imageName += DeviceProperty.decodeString("");
                break;
            case 10:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 11:
                imageName += DeviceProperty.decodeString("");
                break;
            case 12:
                imageName += Sha1Digest.unscrambleString("");
                break;
            case 13:
                imageName += DeviceProperty.decodeString("");
                break;
            case 14:
                imageName += Sha1Digest.unscrambleString("");
                break;
            default:
                break;
            }
            int id = 0;
            id = resources.getIdentifier(imageName, DeviceProperty.decodeString(""), packageName);
            if (id == 0)
            {
                id = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
            }
            if (m_buttonCancel != null)
            {
                m_buttonCancel.setBackgroundResource(id);
                m_buttonCancel.setOnClickListener(this);
            }
        }




        // A non-empty titleLabel shows as text. Otherwise an image title, with a suffix when
        // language is not 0, is sized from the display width, dividing by 100 before multiplying.
        // A 1080 px width gives 10 * 12 = 120 px in portrait, and a 2340 px width gives 23 * 7 =
        // 161 px in landscape.
        if (transKeyViewData.titleLabel != null && !transKeyViewData.titleLabel.equals(""))
        {
            TextView title = (TextView) findViewById(resources.getIdentifier(Sha1Digest.unscrambleString(""), 
                DeviceProperty.decodeString(""), packageName));
            title.setText(transKeyViewData.titleLabel);
        }
        else
        {
            int titleID = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
            String id = Sha1Digest.unscrambleString("");
            if(transKeyViewData.language != 0){
                id += DeviceProperty.decodeString("");
            }
            int temp = resources.getIdentifier(id, Sha1Digest.unscrambleString(""), packageName);
            ImageView title = (ImageView) findViewById(titleID);
            if (title != null){
                title.setBackgroundResource(temp);
                Display display = ((WindowManager) context.getSystemService(DeviceProperty.decodeString(""))).getDefaultDisplay();
                int titleWidth = display.getWidth();
                int titleHeight = titleWidth / 100 * 12;
                if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    titleHeight = titleWidth / 100 * 7;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(titleWidth, titleHeight);
                title.setLayoutParams(params);
            }
        }

        // set clear button image
        buttonID = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);

        // With the clear option on, the button reports clicks to onClick; with it off, the button
        // is removed from layout (GONE).
        m_btnClearAll = (ImageButton) this.findViewById(buttonID);
        if (buttonID != 0)
        {
            if (m_useClearButton)
                m_btnClearAll.setOnClickListener(this);
            else
                m_btnClearAll.setVisibility(View.GONE);
        }

        // The edit field must exist. Its text size is read before hintTextSize is applied, so
        // typed placeholders keep the layout's size while the hint may differ.
        editText = (EditText) this.findViewById(resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName));
        inputTextSize = editText.getTextSize();

        if(transKeyViewData.hintTextSize > 0)
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.hintTextSize);
        editText.setHintTextColor(Color.GRAY);

        int id = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
        m_lastInputView = (ImageView) this.findViewById(id);

        id = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
        imageKeyContainer = (LinearLayout) this.findViewById(id);

        id = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), packageName);
        keyscrollView = (HorizontalScrollView) this.findViewById(id);
        // Without a clear button, the scroll view gets 8 dp margins on both sides, for example 24
        // px at density 3.
        if(m_useClearButton == false)
        {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) keyscrollView.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            lp.setMargins(margin, 0, margin, 0);
        }

        Logger.debug("", Sha1Digest.unscrambleString("") + transKeyViewData.inputType);

        // Redraws input that already exists. inputCount holds the night mode bits from the last
        // view; if they differ from the current ones, all input is dropped and the new bits are
        // stored. If they match, the row is rebuilt from keyStates for image types or from
        // pendingText for text types.
        if (transKeyViewData.pendingText.length() > 0){
            // handle UI (light/dark) mode change
            int uiModeFlag = TransKeyView.getUIMode(context);
            if (transKeyViewData.inputCount != uiModeFlag){
                if (transKeyViewData.inputCount == 0)
                    Logger.debug("", DeviceProperty.decodeString(""));
                Logger.debug("", Sha1Digest.unscrambleString("") + transKeyViewData.inputCount + DeviceProperty.decodeString("") + uiModeFlag);

				transKeyViewData.inputCount = uiModeFlag; 
                transKeyViewData.keyStates = null;
                transKeyViewData.inputLength = 0;
                transKeyViewData.pendingText = "";
            }else{
                if (transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)
                    DisplayImage();
                else
                    displayText();
            }
        }
        
        // Removes any cursor the redraw added and adds a fresh one, so the row ends with exactly
        // one; FetchComplete then sets hint, clear button and space key for the restored length.
        removeCursorView(imageKeyContainer);
        resumeCursor();
        FetchComplete();

        if (transKeyViewData.playButtonSound)
            loadSound(context);
    }

    /**
     * Hides the popup views instead of removing them, so TouchZoomDown can find them by tag and
     * reuse them.
     */
    public void TouchZoomUp()
    {
        RelativeLayout zoomContainer = m_containerZoom;
        if (zoomContainer == null)
        {
            return;
        }

        int cnt = zoomContainer.getChildCount();
        for(int i = 0; i < cnt ; i++)
        {
            View v = zoomContainer.getChildAt(i);
            v.setVisibility(View.INVISIBLE);
        }
    }
	
	/**
	 * Scrolls fully right so the newest character and the cursor stay visible.
	 */
	private void setScroll() {
        keyscrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    }

    /**
     * Keeps only the night mode bits of uiMode, for example UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO;
     * init compares this against inputCount.
     */
    public static int getUIMode(Context context){
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * Lets the host end input: true submits through handleClose unless minLength is not yet met,
     * and false cancels; both then refresh the hint and buttons.
     */
    public void finishTransKey(boolean resultMode)
    {
        if (resultMode)
        {
            if ( (transKeyViewData.minLength > 0) && (transKeyViewData.inputLength < transKeyViewData.minLength) )
                showMinMessageDialog();
            else
                handleClose(null);
        }
        else
        {
            handleCancel(null);
        }

        FetchComplete();
    }

    /**
     * Reports whether the row holds a BlinkingCursorView anywhere; a null row gives false.
     */
    private boolean existCursorView(LinearLayout rootView)
    {
        boolean retval = false;
        if (rootView == null)
            return retval;
        int childCnt = rootView.getChildCount();
        for(int i = 0; i < childCnt; i++)
        {
            View subView = rootView.getChildAt(i);
            if(subView instanceof BlinkingCursorView)
            {
                retval = true;
                break;
            }
        }

        return retval;
    }

    /**
     * Shows keypad type 5 to 9 from slot type - 5, building it on first use with this view as
     * listener and rearranging it on later use. keypadType is written before the range check, so
     * an unknown type still changes it, while curKeyPad stays as it was. Popups reload on every
     * call.
     */
    private void showKeypad(int type)
    {
        Logger.debug("", DeviceProperty.decodeString("") + type);

        getPopupRes();
        int keypadType = transKeyViewData.newTypeKeyboard;
        transKeyViewData.keypadType = type;

        if (type == 5)
        {
            if (normalKeypad[0] == null)
            {
                normalKeypad[0] = ViewHelper.createKeypadView(transKeyViewData.newTypeKeyboard, context, transKeyViewData, false, null);
                normalKeypad[0].setKeypadActionListener(this);
                // Only slot 0 publishes its key characters into inputBuffers[0].
                transKeyViewData.inputBuffers[0] = normalKeypad[0].keyChars;
            }
            else{
                normalKeypad[0].reArrangeKey();
            }
            // The container holds one keypad at a time, so the old one is removed before the new
            // one is added.
            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[0]);

        }
        else if (type == 6)
        {
            if (normalKeypad[1] == null)
            {
                normalKeypad[1] = ViewHelper.createKeypadView(transKeyViewData.newTypeKeyboard, context, transKeyViewData, false, null);
                normalKeypad[1].setKeypadActionListener(this);
            }
            else{
                normalKeypad[1].reArrangeKey();
            }


            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[1]);
        }
        else if (type == 7)
        {
            if (normalKeypad[2] == null)
            {
                normalKeypad[2] = ViewHelper.createKeypadView(transKeyViewData.newTypeKeyboard, context, transKeyViewData, false, null);
                normalKeypad[2].setKeypadActionListener(this);
            }
            else{
                normalKeypad[2].reArrangeKey();
            }
            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[2]);
        }
        else if (type == 8)
        {
            if (normalKeypad[3] == null)
            {
                normalKeypad[3] = ViewHelper.createKeypadView(transKeyViewData.newTypeKeyboard, context, transKeyViewData, false, null);
                normalKeypad[3].setKeypadActionListener(this);
            }
            else{
                normalKeypad[3].reArrangeKey();
            }
            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[3]);
        }
        else if (type == 9)
        {
            if (normalKeypad[4] == null)
            {
                normalKeypad[4] = ViewHelper.createKeypadView(transKeyViewData.newTypeKeyboard, context, transKeyViewData, false, null);
                normalKeypad[4].setKeypadActionListener(this);
            }
            else{
                normalKeypad[4].reArrangeKey();
            }
            // Each time the symbol keypad (slot 4) is shown, keys[33] gets its description again.
            normalKeypad[4].keys[33].setContentDescription(Sha1Digest.unscrambleString(""));
            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[4]);
        }
        else
        {
            return;
        }
        if (curKeyPad != null)
            curKeyPad.setVisibility(View.INVISIBLE);
        // Type 7, for example, selects slot 2; the old keypad is made invisible before the switch.
        curKeyPad = normalKeypad[type - 5];
        curKeyPad.setVisibility(View.VISIBLE);
        // In landscape with landscapeScale, the keypad shrinks to 0.7, and setKeypadScale shifts
        // it only the first time.
        if ((transKeyViewData.landscapeScale == true) && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
            landKeypadScale = 0.7f;
            setKeypadScale();
        }

        // In portrait the keypad, and the navigation bar when shown, are stretched horizontally by
        // widthScalePortrait, and the bar is aligned to the keypad's X.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            curKeyPad.setScaleX(transKeyViewData.widthScalePortrait);
			if (transKeyViewData.useNavibar)
            {
				View naviView = findViewById(getResources().getIdentifier(DeviceProperty.decodeString(""), 
					Sha1Digest.unscrambleString(""), context.getPackageName()));
                naviView.setScaleX(transKeyViewData.widthScalePortrait);
                naviView.setX(curKeyPad.getX());
            }

        }
        // The shown keypad's own type is stored, so a rebuilt view reopens the same keypad.
        transKeyViewData.currentKeypadType = curKeyPad.keyPadType;

        FetchComplete();
    }

    /**
     * Tells the user that minLength is not reached, as a toast when showMinAlert is set or else as
     * a dialog. A non-empty minLengthMessage replaces the default text made from minLength plus a
     * fixed string.
     */
    private void showMinMessageDialog()
    {
        if (transKeyViewData.showMinAlert)
        {
            String msg = transKeyViewData.minLength + DeviceProperty.decodeString("");
            if (transKeyViewData.minLengthMessage != null && transKeyViewData.minLengthMessage.length() > 0)
                msg = transKeyViewData.minLengthMessage;

            if (m_toast != null)
                m_toast.setText(msg);
            else
                m_toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

            // Lifts the toast by a tenth of the device height; a height of 2000 gives a y offset
            // of -200.
            int height = 0 - curKeyPad.deviceInfo.height / 10;
            m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, height);
            m_toast.show();
        }
        else
        {
            String alertTitle = transKeyViewData.minLength + Sha1Digest.unscrambleString("");
            if (transKeyViewData.minLengthMessage != null && transKeyViewData.minLengthMessage.length() > 0)
                alertTitle = transKeyViewData.minLengthMessage;
            String okText = DeviceProperty.decodeString("");
            // The OK text has its own strings for language 0 and 2; other languages keep the
            // default.
            switch (transKeyViewData.language)
            {
                case 0:
                    okText = DeviceProperty.decodeString("");
                    break;
                case 2:
                    okText = Sha1Digest.unscrambleString("");
                    break;
            }

            // With a popup title, the message goes in the dialog body; without one, the message
            // itself becomes the title.
            if (popupTitleMsg != null && popupTitleMsg.length() > 0)
            {
                new AlertDialog.Builder(context)
                    .setTitle(popupTitleMsg)
                    .setMessage(alertTitle)
                    .setPositiveButton(okText, new DialogInterface.OnClickListener()
                    {
		                public void onClick(DialogInterface dialog,int whichButton)
                        {
			                dialog.dismiss();
		                }
	                })
                    .show();
            }
            else
            {
                new AlertDialog.Builder(context)
                        .setTitle(alertTitle)
                        .setPositiveButton(okText, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int whichButton)
                            {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Appends a cursor to the row. A custom cursor is an image, sized like a character and shrunk
     * to fit the field. The default cursor is a 2 px wide view followed by an invisible mask image
     * used as a spacer. removeCursorView removes the cursor and the child after it, which relies
     * on this pair order.
     */
    private void addCursorView(LinearLayout rootView)
    {
        BlinkingCursorView cursorView = new BlinkingCursorView(context);
        final ImageView prePadding = new ImageView(context);

        if(bFirstCursor && m_useCustomCursor)
        {
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            cursorView.setLayoutParams(params);
        }
        else if(!m_useCustomCursor)
        {
            LinearLayout.LayoutParams cursorViewparms = new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT);
            cursorView.setLayoutParams(cursorViewparms);
        }

        if (m_useCustomCursor)
        {
            cursorView.useBlackBackground = true;
            int retval = context.getResources().getIdentifier(COMMON_INPUT_CURSOR, Sha1Digest.unscrambleString(""), context.getPackageName());
            Drawable cursorImage = context.getResources().getDrawable(retval);
            cursorView.setBackgroundDrawable(cursorImage);

            if (transKeyViewData.editCharReduceRate > 0)
            {
                // The sizing matches the character images; a cursor taller than the field is
                // scaled to 75 percent of the field height. A 40 by 120 cursor in a 100 px field
                // gets scale 0.625 and becomes 25 by 75.
                int width = (int)(cursorImage.getIntrinsicWidth() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
                int height = (int)(cursorImage.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
                float editTextHeight = editText.getHeight();   // shrink the cursor when it is taller than the edit text
                if(height > editTextHeight && editTextHeight != 0.0)
                {
                    float scale = (float)(editTextHeight * 0.75 / height);
                    width = (int)(scale * width);
                    height = (int)(scale * height);
                }

                LayoutParams params = new LinearLayout.LayoutParams(width, height);
                cursorView.setLayoutParams(params);
            }
        }
        else
        {
            cursorView.useBlackBackground = false;

            // The spacer uses the same mask image as the characters, so the cursor sits where the
            // next character would.
            int prePadddingDrawableID = context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, DeviceProperty.decodeString(""), context.getPackageName());
            Drawable prePaddingDrawable = context.getResources().getDrawable(prePadddingDrawableID);
            prePadding.setImageDrawable(prePaddingDrawable);

            if (transKeyViewData.editCharReduceRate > 0)
            {
                int width = (int)(prePaddingDrawable.getIntrinsicWidth() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
                int height = (int)(prePaddingDrawable.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
                float editTextHeight = editText.getHeight();   // shrink the cursor when it is taller than the edit text
                if(height > editTextHeight && editTextHeight != 0.0)
                {
                    float scale = (float)(editTextHeight * 0.75 / height);
                    width = (int)(scale * width);
                    height = (int)(scale * height);
                }

                // Cursor and spacer share one params object, 2 px wide and as high as a scaled
                // character.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(2, height);
                cursorView.setLayoutParams(lp);
                prePadding.setLayoutParams(lp);
            }

            prePadding.setVisibility(View.INVISIBLE);


        }

        // The spacer is added after the cursor, which is the order removeCursorView expects.
        rootView.addView(cursorView);
        if (!m_useCustomCursor)
            rootView.addView(prePadding);

        bFirstCursor = false;
    }

    /**
     * Fills the result intent. With input, it adds the key states as hex, the same hex prefixed
     * with an HMAC made with the cipher's secure key, optional RSA and ECC packets, a padded form,
     * a dummy string, the secure key, the length and token strings. With no input, it adds empty
     * or zero values.
     */
    public void setIntentData(Intent intent)
    {
        if (m_toast != null)
            m_toast.cancel();

        if (transKeyViewData.pendingText.length() > 0)
        {
			String keyStates = TransKeyCipher.asHexString(transKeyViewData.keyStates);
			intent.putExtra("", keyStates);

			byte[] secureKey = transKeyCipher.getSecureKey();
			// The HMAC is taken over the lowercase hex, and its hex goes in front of the key
			// states.
			String keyType = TransKeyCipher.asHexString(
					HmacDispatcher.hmac(keyStates.toLowerCase(), secureKey, 16));
			String secKey = keyType + keyStates;
			intent.putExtra("", secKey);

			if(rsaPubKey != null && rsaPubKey.equals("") == false)
				intent.putExtra("", RsaMessageCipher.buildPacket(rsaPubKey, secKey, secureKey));

			if(eccPubKey != null && eccPubKey.equals("") == false)
				intent.putExtra("", PacketBuilder.buildEncryptedPacket(eccPubKey, secKey, secureKey));

            // pad the key states with encrypted dummy blocks up to the maximum length
            if (transKeyViewData.inputLength > 0 && transKeyViewData.inputLength < transKeyViewData.maxLength)
            {
                // The padding goes only into the local hex string; transKeyViewData.keyStates is
                // unchanged. With maxLength 8 and 5 keys entered, 3 blocks are added. Each begins
                // with two zero bytes, unlike key blocks whose first bytes come from keypad type
                // and key code, and is encrypted like a key block.
                int padMax = transKeyViewData.maxLength - transKeyViewData.inputLength;

                int i = 0;
                while (i < padMax) {
                    byte PreZero[] = new byte[16];
                    PreZero[0] = 0;
                    PreZero[1] = 0;

                    byte[] blockPadding = new byte[14];
                    if (m_SameKeyEncryptEnable) {
                        RandomSource.getInstance().fillRandom(blockPadding);
                        System.arraycopy(blockPadding, 0, PreZero, 2, blockPadding.length);
                    } else {
                        blockPadding = new byte[] {};
                        System.arraycopy(blockPadding, 0, PreZero, 2, blockPadding.length);
                    }

                    String securePadding = Utils.byteArrayToHex(transKeyCipher.encryptData(PreZero, 16));

                    keyStates += securePadding;
                    i++;
                }
            }

            // The padded string gets its own HMAC, so it can be checked apart from the unpadded
            // one.
            String paddedHMAC = TransKeyCipher.asHexString(
                    HmacDispatcher.hmac(keyStates.toLowerCase(), secureKey, 16));
            intent.putExtra("", paddedHMAC + keyStates);

            // One copy of a fixed string per entered character, so this extra reveals only the
            // input length.
            StringBuffer unsecureStr = new StringBuffer();
            for (int i = 0; i < transKeyViewData.pendingText.length(); i++)
            {
                unsecureStr.append(Sha1Digest.unscrambleString(""));
            }

            intent.putExtra("", unsecureStr.length() != 0? unsecureStr.toString() : "");

            intent.putExtra("", transKeyCipher.getSecureKey());

            intent.putExtra("", transKeyViewData.inputLength);

			// The token joins a fixed prefix, the secure key hex and the unpadded key states hex;
			// a second extra puts the cipher's encrypted timestamp in front of it.
			String helperToken = DeviceProperty.decodeString("")
				+ TransKeyCipher.asHexString(transKeyCipher.getSecureKey())
				+ TransKeyCipher.asHexString(transKeyViewData.keyStates);
			intent.putExtra("", helperToken);
            intent.putExtra("", transKeyCipher.getEncHexTimestamp() + helperToken);

            // Keyboard mode 1 also adds the device hash from getUniqueID and the same hash
            // prefixed with its HMAC.
            if (transKeyViewData.keyboardMode == 1)
            {
				String deviceID = getUniqueID();
				
                String deviceHmac = TransKeyCipher.asHexString(
					HmacDispatcher.hmac(deviceID.toLowerCase(), secureKey, 16));
                String secDeviceID = deviceHmac + deviceID;
                intent.putExtra("", deviceID);
                intent.putExtra("", secDeviceID);
            }
        }
        else
        {
            intent.putExtra("", "");
            intent.putExtra("", transKeyCipher.getSecureKey());
            intent.putExtra("", "");
            intent.putExtra("", 0);
            intent.putExtra("", "");
            intent.putExtra("", "");
            intent.putExtra("", "");

            // Even with no input, mode 1 adds the device hash pair, so its extras do not depend on
            // input.
            if (transKeyViewData.keyboardMode == 1)
            {
                byte[] secureKey = transKeyCipher.getSecureKey();

				String deviceID = getUniqueID();
				
                String keyType = TransKeyCipher.asHexString(
					HmacDispatcher.hmac(deviceID.toLowerCase(), secureKey, 16));
                String secDeviceID = keyType + deviceID;

                intent.putExtra("", deviceID);
                intent.putExtra("", secDeviceID);
            }
        }
    }

    /**
     * Deletes the newest character from the screen and then from the encrypted state. Both
     * branches first cancel the hide timer and remove the cursor, so the last child is a
     * character, then put the cursor back; an empty row only gets its cursor back.
     */
    private void handleBackspace()
    {
        if (transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)
        {
            handler.removeCallbacks(threadTask);

            if(transKeyViewData.showCursor)
                removeCursorView(imageKeyContainer);
            int count = imageKeyContainer.getChildCount();
            if (count > 0)
            {
                imageKeyContainer.removeViewAt(count - 1); // remove last character
                resumeCursor();
                setScroll();
            }
            else if (count == 0)
            {
                resumeCursor();
            }
        }
        else
        {
            handler.removeCallbacks(threadTask);

            if(transKeyViewData.showCursor)
                removeCursorView(imageKeyContainer);
            int count = imageKeyContainer.getChildCount();
            if (count > 0)
            {
                imageKeyContainer.removeViewAt(count - 1); // remove last character
                if(transKeyViewData.showCursor)
                    addCursorView(imageKeyContainer);
                setScroll();
            }
            else if (count == 0)
            {
                resumeCursor();
            }
        }

        // State changes only while pendingText is non-empty, so deleting from empty input leaves
        // it untouched. The last 16-byte block is cut off, for example 48 bytes become 32, and one
        // key leaves keyStates null. Any failure is sent through handleClose with the exception
        // message.
        if (transKeyViewData.pendingText.length() > 0)
        {
            try
            {
				if (transKeyViewData.inputLength > 1)
				{
					byte[] temp = new byte[(transKeyViewData.inputLength - 1) * 16];
					System.arraycopy(transKeyViewData.keyStates, 0, temp, 0, (transKeyViewData.inputLength - 1) * 16);
					transKeyViewData.keyStates = temp;
					transKeyViewData.inputLength--;
				}
				else
				{
					transKeyViewData.keyStates = null;
					transKeyViewData.inputLength = 0;
				}
            }
            catch (Exception e)
            {
                handleClose(e.getMessage());
				Logger.debug(Sha1Digest.unscrambleString(""), e.getStackTrace().toString());
                return;
            }

            transKeyViewData.pendingText = transKeyViewData.pendingText.substring(0, transKeyViewData.pendingText.length() - 1);
        }

        // The last-input image clears on every delete, since it may show the deleted key.
        if (m_lastInputView != null)
            m_lastInputView.setImageDrawable(null);
    }

    /**
     * Records one key press. Only non-negative key codes and space are stored. At maxLength the
     * key is dropped, silently when there is no maxLengthMessage, or with showMaxMessage and a
     * closed popup when there is one.
     */
    private void handleCharacter(AutoRepeatImageView key)
    {
        Logger.debug("", DeviceProperty.decodeString(""));

        if (key.keyCode >= 0 || key.keyCode == TransKeyPad.KEY_CODE_SPACE)
        {
            // check max key value
            if (transKeyViewData.maxLength <= transKeyViewData.inputLength)
            {
                if (transKeyViewData.maxLengthMessage == null || transKeyViewData.maxLengthMessage.length() == 0)
                    return;

                showMaxMessage();
                TouchZoomUp();
                return;
            }

            byte carBuffer[] = new byte[16];
            // Plaintext block: byte 0 is keypad type + 1, byte 1 is key code + 1, and bytes 2 to
            // 15 are random or zero by m_SameKeyEncryptEnable. Space always uses 6 and 37 in the
            // first two bytes, whatever keypad is shown.
            carBuffer[0] = (byte)(curKeyPad.keyPadType + 1);
            carBuffer[1] = (byte)(key.keyCode + 1);

            if(m_SameKeyEncryptEnable)
            {
                byte[] bytePadding = new byte[14];
                RandomSource.getInstance().fillRandom(bytePadding);
                System.arraycopy(bytePadding, 0, carBuffer, 2, bytePadding.length);
            }

            if(key.keyCode == TransKeyPad.KEY_CODE_SPACE)
            {
                carBuffer[0] = 6;
                carBuffer[1] = 37;
            }

            try
            {
                // Appends the encrypted block after the existing ones, so block i sits at offset i
                // * 16. With 2 keys entered, the array grows to 48 bytes and the new block starts
                // at 32. An encryption failure closes input with the message and leaves the length
                // unchanged.
                byte[] result = transKeyCipher.encryptData(carBuffer, 16);
			    if (transKeyViewData.inputLength > 0)
			    {
				    byte[] temp = new byte[(transKeyViewData.inputLength + 1) * 16];
				    System.arraycopy(transKeyViewData.keyStates, 0, temp, 0, transKeyViewData.keyStates.length);
				    System.arraycopy(result, 0, temp, transKeyViewData.keyStates.length, result.length);
				    transKeyViewData.keyStates = temp;
			    }
			    else
				    transKeyViewData.keyStates = result;

                transKeyViewData.inputLength++;
            }
            catch (Exception e)
            {
                handleClose(e.getMessage());
			    Logger.debug(Sha1Digest.unscrambleString(""), e.getStackTrace().toString());
                return;
            }

            Logger.debug("", DeviceProperty.decodeString(""));
		
		    if(key.keyCode != TransKeyPad.KEY_CODE_SPACE)
            {
			    // play sound only when not space
                playBtnEffectOnlyInternalSound(key);
            }

		    // pendingText gets a random dummy for each key, so its length always equals
		    // inputLength while the real key exists only in encrypted form.
		    char paddingInput = createDummy();
		    transKeyViewData.pendingText += paddingInput;

		    if (transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_IMAGE || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)
            {
                addImage(key);
            }
            else
            {
                addText();
            }
        }

        // Unless shift is locked, an upper QWERTY or ABCD keypad drops back to lower after any key
        // that reaches this point.
        if (transKeyViewData.useShiftOption == true)
        {
            if (m_isUpperFixMode == false)
            {
                if (curKeyPad.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER)
                    showKeypad(5);
                else if (curKeyPad.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER)
                    showKeypad(7);
            }
        }
    }

    /**
     * Rebuilds the text-type row after restore: one blank, black placeholder per pendingText
     * character, then a cursor. With a reduce rate, the size is inputTextSize * (100 - rate) / 100
     * * scale rate * 0.75, so 48 with rate 20 and scale rate 1 gives 28.8.
     */
    private void displayText()
    {
        if (transKeyViewData.pendingText.length() > 0)
        {
            for(int i = 0; i < transKeyViewData.pendingText.length(); i++)
            {
                final TextView txtPw = new TextView(this.getContext()) {
                    @Override
                    protected void onSizeChanged(int w, int h, int oldw, int oldh)
                    {
                        super.onSizeChanged(w, h, oldw, oldh);
                        TransKeyView.this.setScroll();
                    }
                };
                txtPw.setText("");
                txtPw.setTextColor(Color.BLACK);
                float txtSize = inputTextSize;
                if (transKeyViewData.editCharReduceRate > 0){
                    txtSize = (float)(txtSize * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
                    txtSize *= 0.75f;
                    txtPw.setTextSize(txtSize);
                }else{
                    txtPw.setTextSize(txtSize);
                }
                LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Each placeholder has a 2-unit gap on both sides, turned into pixels with
                // m_iScale.
                lp.rightMargin = (int)(2.0f * m_iScale);
                lp.leftMargin = (int)(2.0f * m_iScale);
                txtPw.setLayoutParams(lp);
                imageKeyContainer.addView(txtPw);
                int id = context.getResources().getIdentifier("", Sha1Digest.unscrambleString(""), context.getPackageName());
                Drawable back = context.getResources().getDrawable(id);
                if (m_lastInputView != null)
                    m_lastInputView.setImageDrawable(back);
            }
            resumeCursor();
        }
    }

    /**
     * Appends one blank placeholder for a text-type key, updates the last-input image, closes the
     * popup and restarts the hide timer unless characters hide at once.
     */
    private void addText()
    {
        Logger.debug("", DeviceProperty.decodeString(""));

        if (transKeyViewData.showCursor)
            removeCursorView(imageKeyContainer);

        final TextView txtPw = new TextView(this.getContext()) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh)
            {
                super.onSizeChanged(w, h, oldw, oldh);
                TransKeyView.this.setScroll();
            }
        };
        txtPw.setText("");
        txtPw.setTextColor(Color.BLACK);
        float txtSize = inputTextSize;
        if (transKeyViewData.editCharReduceRate > 0){
            txtSize = (float)(txtSize * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
            txtSize *= 0.75f;
            txtPw.setTextSize(txtSize);
        }else{
            txtPw.setTextSize(txtSize);
        }
        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = (int)(2.0f * m_iScale);
        lp.leftMargin = (int)(2.0f * m_iScale);
        txtPw.setLayoutParams(lp);
        imageKeyContainer.addView(txtPw);
        int id = context.getResources().getIdentifier("", Sha1Digest.unscrambleString(""), context.getPackageName());
        Drawable back = context.getResources().getDrawable(id);
        if (m_lastInputView != null)
            m_lastInputView.setImageDrawable(back);

        resumeCursor();
        TouchZoomUp();
        if (transKeyViewData.hideLastCharAtOnce == false)
        {
            // hide last char
            handler.removeCallbacks(threadTask);
			if(transKeyViewData.inputType != ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE)
			{
                handler.postDelayed(threadTask, m_hideTimerDelay*1000);
            }
        }
    }

    /**
     * Posted by addImage and addText and cancelled by clear, backspace and the enter reset; when
     * it runs, it masks the newest character on the handler's thread.
     */
    private Runnable threadTask = new Runnable()
    {
        @Override
        public void run()
        {
            ReplaceLastCharToAsterisk();
        }
    };

    /**
     * Needs setWindow to have been called, since it reads the visible frame of kWindow's decor
     * view.
     */
    public void getStatusBarHeight()
    {
        Rect frame = new Rect();
        kWindow.getDecorView().getWindowVisibleDisplayFrame(frame);
        m_iStatusBarHeight = frame.top;
        return;
    }

    /**
     * Places the key popup in m_containerZoom. The number keypad gets one frame at the key's left
     * and its screen top minus the status bar, sized to the frame image times the scale rate.
     * Other keypads get a widened frame (tag 0) and, inside it, the key image (tag 1); existing
     * tagged children are reused and made visible again.
     */
    public void TouchZoomDown(int nResId,AutoRepeatImageView v)
    {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int nX = location[0];

        Rect outRect = new Rect();
        v.getGlobalVisibleRect(outRect);
        int nY = outRect.top;

        int tag = v.flags;

        int nZoomUpWidth = 0;
        int nZoomUpHeight = 0;

        Button mainPopupView = null;
        Drawable firstPopup = null;
        if (curKeyPad.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER)
        {
            firstPopup = m_dNumberPopup;
        }
        else
        {
            switch (tag)
            {
                case 0:
                    firstPopup = m_dLeftQuertyPopup;
                    break;
                case 10:
                    firstPopup = m_dRightQuertyPopup;
                    break;
                default:
                    firstPopup = m_dMidQuertyPopup;
                    break;
            }
        }

        RelativeLayout zoomContainer = m_containerZoom;


        if (zoomContainer == null)
            return;

        int childs = zoomContainer.getChildCount();
        if(childs > 0)
        {
            for(int i = 0; i < childs; i++)
            {
                View child = zoomContainer.getChildAt(i);
                Object tagChild = child.getTag();
                if(tagChild != null && (Integer)tagChild == 0)
                {
                    mainPopupView = (Button)child;
                    child.setVisibility(View.VISIBLE);
                }
            }
        }

        if(mainPopupView == null)
        {
            mainPopupView = new Button(context);
            mainPopupView.setTag(0);
        }

        if(firstPopup == null)
            return;

        mainPopupView.setBackgroundDrawable(firstPopup);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int intrinsicW = firstPopup.getIntrinsicWidth();
        int intrinsicH = firstPopup.getIntrinsicHeight();
        int curRateW = (int)(intrinsicW * curKeyPad.getScaleRate());
        int curRateH = (int)(intrinsicH * curKeyPad.getScaleRate());

        // For the number keypad the X comes from the key's left field rather than its screen
        // location.
        if(curKeyPad.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) {
            nX = v.left;
            nY = nY - m_iStatusBarHeight;

            layoutParams1.width = curRateW;
            layoutParams1.height = curRateH;
            layoutParams1.setMargins(nX, nY, 0, 0);
            if(childs == 0)
                zoomContainer.addView(mainPopupView, layoutParams1);
            else
                mainPopupView.setLayoutParams(layoutParams1);
        }
        else {
            // The frame is 62.5 percent wider than the key: a 100 px key gives 62 extra and 162
            // total. It is raised by 0.7 of its scaled height plus the status bar, so it sits
            // above the key.
            nZoomUpWidth = (int)(v.getWidth() * curKeyPad.getScaleX());
            int extraWidth = (int)(nZoomUpWidth * 0.625);
            nZoomUpWidth += extraWidth;
            nZoomUpHeight = curRateH;
            nZoomUpHeight = (int) (nZoomUpHeight * landKeypadScale);
            nY = (int) (nY - (nZoomUpHeight * 0.7 + m_iStatusBarHeight));
            int keyOffset = nZoomUpWidth - (int)(v.top * landKeypadScale);

            // Keys with flag 0 keep the left edge, keys with flag 10 shift left by the whole extra
            // width, and others shift by half to stay centred; a key at x 300 moves to 269. The
            // left soft bar width is then subtracted.
            if(tag == 10)
                nX = nX - extraWidth;
            else if(tag != 0)
                nX = nX - extraWidth / 2;
            nX = nX - getLeftSoftBarSize();

            layoutParams1.width = nZoomUpWidth;
            layoutParams1.height = nZoomUpHeight;
            layoutParams1.setMargins(nX, nY, 0, 0);
            // A new frame is added only to an empty container; otherwise the reused frame just
            // gets new layout params.
            if(childs == 0)
                zoomContainer.addView(mainPopupView, layoutParams1);
            else
                mainPopupView.setLayoutParams(layoutParams1);

            childs = zoomContainer.getChildCount();
            Button subView = null;
            if(childs > 0)
            {
                for(int i = 0; i < childs; i++)
                {
                    View child = zoomContainer.getChildAt(i);
                    Object tagChild = child.getTag();
                    if(tagChild != null && (Integer)tagChild == 1)
                    {
                        subView = (Button)child;
                        child.setVisibility(View.VISIBLE);
                    }
                }
            }

            if(subView == null) {
                subView = new Button(context);
                subView.setTag(1);
            }

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            double imageScale = 1.0;
            Drawable img = resources.getDrawable(nResId);
            subView.setBackgroundDrawable(img);
            int keyMapImgWidth = (int)(img.getIntrinsicWidth() * imageScale);
            int keyMapImgHeight = (int)(img.getIntrinsicHeight() * imageScale);
            // The key image keeps its own size times the scale rate, centred in the frame: a 120
            // px image in a 162 px frame gets an inset of 21. Its top is inset times 1.1 in
            // landscape or 1.5 in portrait below the frame top.
            int displayScaleW = (int)(keyMapImgWidth * curKeyPad.getScaleRate());
            int displayScaleH = (int)(keyMapImgHeight * curKeyPad.getScaleRate());

            layoutParams2.width = displayScaleW;
            layoutParams2.height = displayScaleH;

            double topRatio;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                topRatio = 1.1;
                // In landscape, edge keys nudge the image a quarter of the extra width further
                // toward the outer edge.
                if (tag == 0)
                    nX -= extraWidth / 4;
                else if (tag == 10)
                    nX += extraWidth / 4;
            }
            else
            {
                topRatio = 1.5;
            }

            int inset = (nZoomUpWidth - displayScaleW) / 2;
            layoutParams2.setMargins(nX + inset, nY + (int)(inset * topRatio), 0, 0); // setMargins(left, top, right, bottom)
            // The image view is added only when the container holds just the frame; otherwise it
            // is reused.
            if(childs == 1)
                zoomContainer.addView(subView, layoutParams2);
            else
                subView.setLayoutParams(layoutParams2);
        }
    }

    /**
     * On any keypad except the number pad, the space key stops taking clicks exactly at maxLength
     * and takes them again below it; with no keypad or options, nothing changes.
     */
    private void setSpaceKeyClickable()
    {
        if((curKeyPad == null) || (transKeyViewData == null))
        {
            return;
        }
        else if((curKeyPad.keyPadType != ITransKeyOption.mTK_TYPE_KEYPAD_NUMBER) &&
                (transKeyViewData.maxLength == transKeyViewData.inputLength))
        {
            AutoRepeatImageView spaceKey;
            spaceKey = curKeyPad.findSpaceKey();
            if (spaceKey != null)
                spaceKey.setClickable(false);
        }
        else
        {
            AutoRepeatImageView spaceKey;
            spaceKey = curKeyPad.findSpaceKey();
            if (spaceKey != null)
                spaceKey.setClickable(true);
        }
    }

    /**
     * Rebuilds the image row from keyStates after restore. The two password image types show the
     * mask at every position, since i never reaches inputLength. The last-image type masks all but
     * the last. Plain image input, and the last-image type's last key, decrypt their block to find
     * the key's own image.
     */
    private void DisplayImage()
    {
        int id = 0;
        byte[] buffer = new byte[16];

        if(transKeyViewData.inputLength > 0)
        {
            String currentString = null;
            for(int i = 0; i < transKeyViewData.inputLength; i++)
            {
                Drawable temp = null;
                if((transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_EX || transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_IMAGE) &&
                   i != transKeyViewData.inputLength)
                {
                    id = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, DeviceProperty.decodeString(""), this.getContext().getPackageName());
                    temp = resources.getDrawable(id);
                }
				else if (transKeyViewData.inputType == ITransKeyOption.mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE &&
                         i != transKeyViewData.inputLength - 1)
                {
					id = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, Sha1Digest.unscrambleString(""), this.getContext().getPackageName());
                    temp = resources.getDrawable(id);
                }
                else
                {
                    // decrypt the 16 byte block of this key
                    System.arraycopy(transKeyViewData.keyStates, i * 16, buffer, 0, 16);
                    {
                        // keyState0 recovers the keypad type and keyState1 the key code that
                        // handleCharacter stored with +1, so a space block (6, 37) gives 5 and 36
                        // and reads keypadOrder[36]. keyState0 values outside 4 to 9 leave
                        // callBackKey at 0.
                        byte[] encByteArray = transKeyCipher.decryptData(buffer, 16);
                        int keyState0 = encByteArray[0] - 1;
                        int keyState1 = encByteArray[1] - 1;
                        int callBackKey = 0;
                        switch (keyState0)
                        {
                            case 4:
                                callBackKey = TransKeyActivity.keyMapping[keyState1];
                                break;
                            case 5:
                                callBackKey = TransKeyActivity.keypadOrder[keyState1];
                                break;
                            case 6:
                                callBackKey = TransKeyActivity.shuffleOrder[keyState1];
                                break;
                            case 7:
                                callBackKey = TransKeyActivity.layoutOrder[keyState1];
                                break;
                            case 8:
                                callBackKey = TransKeyActivity.spaceOrder[keyState1];
                                break;
                            case 9:
                                callBackKey = TransKeyActivity.digitOrder[keyState1];
                                break;
                        }

                        char input = (char) TransKeyCipher.DEC_WORD(callBackKey);
                        // The character's class picks the image name: 'c' gives prefix 0 plus 2,
                        // 'B' gives prefix 1 plus 1, and a digit gives prefix 2 plus its index.
                        // Whitespace gets a fixed name, and indices 10 to 20 use prefix 2. Any
                        // other index of 21 or more is reduced by 11, so 25 gives prefix 3 plus
                        // 14.
                        if (Character.isLowerCase(input) == true) {
                            currentString = KEY_PRE_STRING_INPUT[0] + (input - 97);
                        } else if (Character.isUpperCase(input)) {
                            currentString = KEY_PRE_STRING_INPUT[1] + (input - 65);
                        } else if (Character.isDigit(input)) {
                            currentString = KEY_PRE_STRING_INPUT[2] + keyState1;
                        } else if (Character.isWhitespace(input)) {
                            currentString = DeviceProperty.decodeString("");
                        } else if ((keyState1 >= 10) && (keyState1 < 21)) {
                            currentString = KEY_PRE_STRING_INPUT[2] + keyState1;
                        } else {
                            if (keyState1 >= 21)
                                keyState1 -= 11;
                            currentString = KEY_PRE_STRING_INPUT[3] + keyState1;
                        }
                        id = resources.getIdentifier(currentString, Sha1Digest.unscrambleString(""), context.getPackageName());
                        temp = resources.getDrawable(id);
                    }
				}

                {
                    // Each rebuilt image updates lastImageStr and, when a prefixed image exists,
                    // the last-input view, so both end up showing the final key.
                    lastImageStr = currentString;
                    final ImageView img = new ImageView(this.getContext()) {
                        @Override
                        protected void onSizeChanged(int w, int h, int oldw, int oldh)
                        {
                            super.onSizeChanged(w, h, oldw, oldh);
                            TransKeyView.this.setScroll();
                        }
                    };
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE){
                        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                        params.topMargin = 7;
                        img.setLayoutParams(params);
                    }

                    if (transKeyViewData.editCharReduceRate > 0)
                    {
                        int width = (int)(temp.getIntrinsicWidth() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
                        int height = (int)(temp.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate) / 100.0f * curKeyPad.getScaleRate());
                        LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        img.setLayoutParams(params);

                    }
                    img.setImageDrawable(temp);
                    imageKeyContainer.addView(img);

                    if (m_lastInputView != null)
                    {
                        int tempp = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + currentString, DeviceProperty.decodeString(""), context.getPackageName());
                        if (tempp != 0)
                        {
                            Drawable customLastInputDrawable = resources.getDrawable(tempp);
                            m_lastInputView.setImageDrawable(customLastInputDrawable);
                        }
                    }
                }
            }

            resumeCursor();
        }
    }

    private void playBtnEffectOnlyInternalSound(AutoRepeatImageView key)
    {
        if(!transKeyViewData.playButtonSound)
        {
            Logger.debug("", Sha1Digest.unscrambleString(""));
            return;
        }
    }

    /**
     * Vibrates only when useVibration is set, with the configured amplitude and duration.
     */
    private void vibrate()
    {
        if(transKeyViewData.useVibration)
            Utils.vibrate(context, transKeyViewData.vibrationAmplitude, transKeyViewData.vibrationMillis);
    }

    /**
     * Returns the left edge of the window's visible frame when a named dimension resource exists
     * in the package given by DeviceProperty, and 0 otherwise; the dimension is only logged. Needs
     * kWindow set.
     */
    private int getLeftSoftBarSize()
    {
        Rect frame = new Rect();

        kWindow.getDecorView().getWindowVisibleDisplayFrame(frame);

        Resources res = context.getResources();
        int resourceId = res.getIdentifier(DeviceProperty.decodeString(""), 
            Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""));
        Logger.debug("", Sha1Digest.unscrambleString("") + (resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0) + DeviceProperty.decodeString("") + frame.left);

        if (resourceId > 0)
            return frame.left;
        else
            return 0;
    }

    /**
     * Number of stored encrypted blocks, one for each accepted key.
     */
    public int getInputLength()
    {
        return transKeyViewData.inputLength;
    }

    /**
     * Removes the first cursor and whatever child follows it, which for the default cursor is its
     * spacer; getChildAt past the end gives null, so a cursor at the end is removed alone. Returns
     * whether a cursor was found.
     */
    private boolean removeCursorView(LinearLayout rootView)
    {
        int childCnt = rootView.getChildCount();
        for(int i = 0; i < childCnt; i++)
        {
            View subView = rootView.getChildAt(i);
            View subView2 = rootView.getChildAt(i+1);
            if(subView instanceof BlinkingCursorView)
            {
                rootView.removeView(subView);
                if(subView2 != null)
                    rootView.removeView(subView2);
                return true;
            }
        }

        return false;
    }

    private void loadSound(Context context)
    {
        // Up to 5 streams on the music stream; soundid is set only when the sound resource exists.
        sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int id = 0;
        id = resources.getIdentifier(Sha1Digest.unscrambleString(""), DeviceProperty.decodeString(""), context.getPackageName());

        if(id != 0)
        {
            soundid = sound_pool.load(context, id, 1);
        }
    }

    /**
     * Writes to an info text view looked up by name; if the layout lacks it, the message is
     * dropped.
     */
    public void setInfoMessage(String msg)
    {
        String packageName = context.getPackageName();
        TextView stateView = (TextView) this.findViewById(resources.getIdentifier(DeviceProperty.decodeString(""), 
            Sha1Digest.unscrambleString(""), packageName));
        if (stateView != null)
            stateView.setText(msg);
    }

    /**
     * Window used for status bar and soft bar measurements; setWindow must supply it before any
     * popup is drawn.
     */
    Window kWindow = null;

    public void setWindow(Window win)
    {
        kWindow = win;
    }

    /**
     * Reads the theme id by calling a Context method found by name through reflection; any failure
     * prints the stack trace and gives 0, which matches none of the ids init checks.
     */
    private int getThemeId()
    {
        int themeId = 0;
        try
        {
            Class<?> wrapper = Context.class;
            Method method = wrapper.getMethod(Sha1Digest.unscrambleString(""));
            method.setAccessible(true);
            themeId = (Integer) method.invoke(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return themeId;
    }

	/**
	 * Called when a key is pressed down: it refreshes the status bar offset and hides the old
	 * popup. It stops for a null key or full input, and otherwise looks up the key label's
	 * drawable and draws the popup for it.
	 */
	@Override
    public void onDrawPopup(AutoRepeatImageView key)
    {
        getStatusBarHeight();
        Logger.debug("", Sha1Digest.unscrambleString("") + m_iStatusBarHeight);

        TouchZoomUp();
        if (key == null)
            return;

        if (transKeyViewData.maxLength <= transKeyViewData.inputLength)
            return;

        int keyCode = key.keyCode;
        String str = ITranskeyCommon.getKeyLabel(curKeyPad.keyPadType, keyCode);
        int drawableID = resources.getIdentifier(str, DeviceProperty.decodeString(""), this.getContext().getPackageName());
        TouchZoomDown(drawableID, key);
    }

    /**
     * Dispatches a key: dummy keys are ignored without sound or vibration, and every other key
     * gives feedback first. Delete, shift, layout, symbol and character keys fall through to the
     * common refresh; enter and close return early.
     */
    @Override
    public void onKey(AutoRepeatImageView key)
    {
        if (key.keyCode == TransKeyPad.KEY_CODE_DUMMY)
            return;

        playBtnEffectOnlyResSound();
        vibrate();
        if (key.keyCode == TransKeyPad.KEY_CODE_DELETE)
        {
            handleBackspace();
        }
        else if (key.keyCode == TransKeyPad.KEY_CODE_SHIFT)
        {
            handleShift();
        }
        else if (key.keyCode == TransKeyPad.KEY_CODE_ENTER)
        {
            // With autoFocusing, enter clears all input like the clear button instead of
            // submitting, since in that mode input is sent when maxLength is reached.
            if (transKeyViewData.autoFocusing)
            {
                if (m_lastInputView != null)
                    m_lastInputView.setImageDrawable(null);
                imageKeyContainer.removeAllViews();
                transKeyViewData.keyStates = null;
                transKeyViewData.inputLength = 0;
                transKeyViewData.pendingText = "";
                if (m_toast != null)
                    m_toast.cancel();
                handler.removeCallbacks(threadTask);

                resumeCursor();
                FetchComplete();
                return;
            }

            // Without autoFocusing, enter submits when minLength is met and otherwise shows the
            // min message.
            if ( (transKeyViewData.minLength > 0) && (transKeyViewData.inputLength < transKeyViewData.minLength) )
            {
                showMinMessageDialog();
            }
            else
                handleClose(null);

            Logger.debug("", Sha1Digest.unscrambleString(""));
            return;
        }
        else if (key.keyCode == TransKeyPad.KEY_CODE_CLOSE_2COLUM)
        {
            handleCancel(null);
            return;
        }
        else if (key.keyCode == TransKeyPad.KEY_CODE_LAYOUT_CHANGE)
        {
            // Without sequentialKey, the same keypad is shown again, so a cached one is
            // rearranged. With it, QWERTY switches to lower ABCD (7) and ABCD to lower QWERTY (5);
            // other keypads stay.
            if (transKeyViewData.sequentialKey == false)
            {
                showKeypad(curKeyPad.keyPadType);
            }
            else
            {
                if (curKeyPad.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER || curKeyPad.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_UPPER)
                {
                    showKeypad(7);
                }
                else if (curKeyPad.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_LOWER || curKeyPad.keyPadType == ITransKeyOption.mTK_TYPE_KEYPAD_ABCD_UPPER)
                {
                    showKeypad(5);
                }
            }
        }
        else if (key.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE)  // switch to the symbol keypad
        {
            if(transKeyViewData.disableSymbol == false)
            {
                Logger.debug("", DeviceProperty.decodeString("") + transKeyViewData.disableSymbol);
                // The keypad type is remembered before switching to symbols, so the alpha key can
                // return to it.
                if (curKeyPad.keyPadType != ITransKeyOption.mTK_TYPE_KEYPAD_SYMBOL)
                {
                    transKeyViewData.previousKeypadType = curKeyPad.keyPadType;
                    showKeypad(9);
                }
            }
            else
            {
                // With symbols turned off, a dialog uses disableSymbolMessage when it is non-empty
                // and a default text otherwise, with the same title and OK text rules as the
                // length messages.
                String okText = Sha1Digest.unscrambleString("");
                switch (transKeyViewData.language)
                {
                    case 0:
                        okText = Sha1Digest.unscrambleString("");
                        break;
                    case 2:
                        okText = DeviceProperty.decodeString("");
                        break;
                }

                String alertTitle = DeviceProperty.decodeString("");
                if (transKeyViewData.disableSymbolMessage != null && transKeyViewData.disableSymbolMessage.length() > 0)
                    alertTitle = transKeyViewData.disableSymbolMessage;

                if (popupTitleMsg != null && popupTitleMsg.length() > 0)
                {
                    new AlertDialog.Builder(context)
                            .setTitle(popupTitleMsg)
                            .setMessage(alertTitle)
                            .setPositiveButton(okText, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,int whichButton)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else
                {
                    new AlertDialog.Builder(context)
                            .setTitle(alertTitle)
                            .setPositiveButton(okText, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,int whichButton)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }
        else if (key.keyCode == TransKeyPad.KEY_CODE_SYMBOL_CHANGE_ALPHA)  // return to the previous keypad
        {
            if(transKeyViewData.disableSymbol == false)
            {
                // If no keypad was remembered (0), the alpha key falls back to lower QWERTY.
                if (transKeyViewData.previousKeypadType == 0)
                    transKeyViewData.previousKeypadType = ITransKeyOption.mTK_TYPE_KEYPAD_QWERTY_LOWER;

                showKeypad(transKeyViewData.previousKeypadType);
            }
        }
        else if( (transKeyViewData.disableSpace == true) && (key.keyCode == TransKeyPad.KEY_CODE_SPACE) )
        {
            // space key disable mode
            return;
        }
        else
        {
            handleCharacter(key);
        }

        Logger.debug("", Sha1Digest.unscrambleString(""));
        // Runs after every key that does not return early. With autoFocusing, reaching maxLength
        // submits at once: with maxLength 6, the sixth accepted key calls handleClose unless
        // minLength is still unmet.
        FetchComplete();
        if (transKeyViewData.autoFocusing == true && transKeyViewData.maxLength == transKeyViewData.inputLength)
        {
            if ( (transKeyViewData.minLength > 0) && (transKeyViewData.inputLength < transKeyViewData.minLength) )
            {
                showMinMessageDialog();
            }
            else
                handleClose(null);
            Logger.debug("", DeviceProperty.decodeString(""));
        }
    }

    /**
     * Tells the user that maxLength is reached, as a toast when showMaxAlert is set or else as a
     * dialog. In the dialog branch any non-null maxLengthMessage, even an empty one, replaces the
     * default made from maxLength; the toast branch needs it non-empty.
     */
    private void showMaxMessage()
    {
        if(transKeyViewData.showMaxAlert == true)
        {
            String msg = transKeyViewData.maxLength + DeviceProperty.decodeString("");
            if (transKeyViewData.maxLengthMessage != null && transKeyViewData.maxLengthMessage.length() > 0)
                msg = transKeyViewData.maxLengthMessage;

            if (m_toast != null)
                m_toast.setText(msg);
            else
                m_toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

            int height = 0 - curKeyPad.deviceInfo.height / 10;
            m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, height);
            m_toast.show();
        }
        else
        {
            String alertTitle = transKeyViewData.maxLength + Sha1Digest.unscrambleString("");
            if (transKeyViewData.maxLengthMessage != null)
                alertTitle = transKeyViewData.maxLengthMessage;
            String okText = DeviceProperty.decodeString("");
            switch (transKeyViewData.language)
            {
                case 0:
                    okText = DeviceProperty.decodeString("");
                    break;
                case 2:
                    okText = Sha1Digest.unscrambleString("");
                    break;
            }

            if (popupTitleMsg != null && popupTitleMsg.length() > 0)
            {
                new AlertDialog.Builder(context)
                        .setTitle(popupTitleMsg)
                        .setMessage(alertTitle)
                        .setPositiveButton(okText, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int whichButton)
                            {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            else
            {
                new AlertDialog.Builder(context)
                        .setTitle(alertTitle)
                        .setPositiveButton(okText, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int whichButton)
                            {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Device hash from ITranskeyCommon; setIntentData adds it only in keyboard mode 1.
     */
    public String getUniqueID(){
        return ITranskeyCommon.getDeviceHash(context);
    }
}
