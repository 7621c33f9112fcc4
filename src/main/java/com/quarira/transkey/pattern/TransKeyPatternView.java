/*
 * Records each cell the user adds to the pattern as an encrypted 16-byte block in the shared
 * KeypadOptions, instead of keeping the plain cell values. addCellToPattern may first append a
 * dummy block, then appends the real one, then lets PatternView handle the cell. handleActionUp
 * wipes the collected blocks when the gesture ends. viewData and cipher must be set before any
 * cell is added, because recordCell dereferences both.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quarira.transkey.KeypadOptions;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.PatternView;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;

public class TransKeyPatternView extends PatternView
{
  private View view;
  /**
   * Counts the blocks appended to viewData.keyStates since the last reset. recordCell sizes the
   * grown buffer from it, so it must stay equal to keyStates.length / 16.
   */
  private int blockCount;
  /**
   * Counted out of 10 in addCellToPattern: a dummy block is requested when nextInt(10) returns a
   * value below 5.
   */
  private final int threshold = 5;
  public TransKeyCipher cipher;
  public KeypadOptions viewData;
  private final String simpleName;
  
  public TransKeyPatternView(Context context)
  {
    this(context, null);
  }
  
  public TransKeyPatternView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public TransKeyPatternView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.simpleName = getClass().getSimpleName();
    this.blockCount = 0;
    this.view = this;
  }
  
  /**
   * When b is true a dummy block is requested, and it is written only when sameKeyEncrypt is on. A
   * dummy has -1 (0xFF) in bytes 0 and 1 and does not count toward inputLength.
   */
  private void recordCell(PatternCell patternCell, Boolean b)
  {
    if ((b) && (!viewData.sameKeyEncrypt))
      return;
    if ((patternCell.index >= 0) || (patternCell.index == -4))
    {
      byte[] data = new byte[16];
      if (b)
      {
        data[0] = -1;
        data[1] = -1;
      }
      else
      {
        // For a real cell, byte 0 is size + 1 = 11 and byte 1 is index + 1, so row 1, column 2
        // (index 5) gives 11, 6.
        data[0] = ((byte)(1 + patternCell.size));
        data[1] = ((byte)(1 + patternCell.index));
      }
      // Bytes 2 to 15 stay zero unless random filler is copied in here.
      if (viewData.sameKeyEncrypt)
      {
        RandomSource randomSource = RandomSource.getInstance();
        byte[] dataGarbage = new byte[14];
        randomSource.fillRandom(dataGarbage);
        System.arraycopy(dataGarbage, 0, data, 2, dataGarbage.length);
      }
      try
      {
		byte[] encryptedData = this.cipher.encryptData(data, data.length);
		
        // Grows keyStates by one block. With two blocks stored, a 48-byte buffer takes the old 32
        // bytes, and the new block goes at offset 32.
        if (this.blockCount > 0)
        {
          byte[] dataTemp = new byte[16 * (1 + this.blockCount)];
          System.arraycopy(viewData.keyStates, 0, dataTemp, 0, viewData.keyStates.length);
          System.arraycopy(encryptedData, 0, dataTemp, viewData.keyStates.length, encryptedData.length);
          viewData.keyStates = dataTemp;
        }
        else
        {
          viewData.keyStates = encryptedData;
        }
        if (!b)
        	viewData.inputLength++;
        this.blockCount++;
      }
      catch (Exception e)
      {
        Logger.debug(this.simpleName, e.getStackTrace().toString());
      }
    }
  }

  @Override
  public void addCellToPattern(PatternCell cell)
  {
    // When a dummy block is made, it lands in keyStates before the real one.
    if (RandomSource.getInstance().nextInt(10) < this.threshold)
      recordCell(cell, Boolean.valueOf(true));
    recordCell(cell, Boolean.valueOf(false));
    super.addCellToPattern(cell);
  }

  public KeypadOptions getTransKeyViewData()
  {
    return this.viewData;
  }
  
  public TransKeyCipher getTransKeyCipher()
  {
	return this.cipher;
}

public void setTransKeyCipher(TransKeyCipher cipher)
{
	this.cipher = cipher;
}

  @Override
  public void handleActionUp()
  {
    super.handleActionUp();
    // Resetting the counter together with keyStates keeps the next append from copying stale
    // blocks.
    this.viewData.resetKeyStates();
    this.blockCount = 0;
  }

  @Override
  public void setInStealthMode(boolean inStealthMode)
  {
    super.setInStealthMode(inStealthMode);
  }

  public void setLineColor(int lineColor)
  {
    this.lineColor = lineColor;
    // The normal and the active line colors both take the same value.
    this.activeLineColor = this.lineColor;
  }

  public void setPatternColor(int primaryColor, int secondaryColor)
  {
    this.patternColorPrimary = primaryColor;
    this.patternColorSecondary = secondaryColor;
  }

  public void setTalkBack(boolean talkBack)
  {
    this.talkBack = talkBack;
  }

  public void setTransKeyViewData(KeypadOptions viewData)
  {
    this.viewData = viewData;
  }
}
