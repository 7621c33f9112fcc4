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
  private int blockCount;
  private final int threshold = 5;
  public TransKeyCipher cipher;
  public KeypadOptions viewData;
  private final String simpleName;
  
  public TransKeyPatternView(Context paramContext)
  {
    this(paramContext, null);
  }
  
  public TransKeyPatternView(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }
  
  public TransKeyPatternView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.simpleName = getClass().getSimpleName();
    this.blockCount = 0;
    this.view = this;
  }
  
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
        data[0] = ((byte)(1 + patternCell.size));
        data[1] = ((byte)(1 + patternCell.index));
      }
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
        	viewData.resetCounter++;
        this.blockCount++;
      }
      catch (Exception e)
      {
        Logger.debug(this.simpleName, e.getStackTrace().toString());
      }
    }
  }

  @Override
  public void addCellToPattern(PatternCell paramCell)
  {
    if (RandomSource.getInstance().nextInt(10) < this.threshold)
      recordCell(paramCell, Boolean.valueOf(true));
    recordCell(paramCell, Boolean.valueOf(false));
    super.addCellToPattern(paramCell);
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
    this.viewData.resetKeyStates();
    this.blockCount = 0;
  }

  @Override
  public void setInStealthMode(boolean paramBoolean)
  {
    super.setInStealthMode(paramBoolean);
  }

  public void setLineColor(int paramInt)
  {
    this.lineColor = paramInt;
    this.activeLineColor = this.lineColor;
  }

  public void setPatternColor(int paramInt1, int paramInt2)
  {
    this.patternColorPrimary = paramInt1;
    this.patternColorSecondary = paramInt2;
  }

  public void setTalkBack(boolean paramBoolean)
  {
    this.talkBack = paramBoolean;
  }

  public void setTransKeyViewData(KeypadOptions viewData)
  {
    this.viewData = viewData;
  }
}
