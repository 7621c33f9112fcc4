package com.quarira.transkey.pattern.zhanghai;

import android.util.Base64;

import com.quarira.transkey.LabelTable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternCodec
{
  public static List<PatternCell> decodeCells(String paramString)
  {
    return decodeCells(paramString, 3);
  }

  public static List<PatternCell> decodeCells(String paramString, int localList)
  {
    return decodeCells(base64Decode(paramString), localList);
  }

  public static List<PatternCell> decodeCells(byte[] paramArrayOfByte, int paramInt)
  {
    List localList = new ArrayList();
    int i = paramArrayOfByte.length;
    int j = 0;
    while (j < i)
    {
      byte b = paramArrayOfByte[j];
      int k = b / paramInt;
      int m = b % paramInt;
      PatternCell c = PatternCell.create(k, m);
      localList.add(c);
      ++j;
    }
    return localList;
  }

  public static List<PatternCell> decodeCells(byte[] paramArrayOfByte)
  {
    return decodeCells(paramArrayOfByte, 3);
  }

  private static byte[] base64Decode(String paramString)
  {
    return Base64.decode(paramString, 0);
  }

  private static String base64Encode(byte[] paramArrayOfByte)
  {
    return Base64.encodeToString(paramArrayOfByte, 2);
  }

  public static String encodeCells(List<PatternCell> paramList)
  {
    return encodeCells(paramList, 3);
  }

  public static String encodeCells(List<PatternCell> paramList, int localList)
  {
    return base64Encode(cellsToBytes(paramList, localList));
  }

  public static String encodeHashedCells(List<PatternCell> paramList)
  {
    return encodeHashedCells(paramList, 3);
  }

  public static String encodeHashedCells(List<PatternCell> paramList, int localList)
  {
    return base64Encode(hashCells(paramList, localList));
  }

  public static byte[] cellsToBytes(List<PatternCell> paramList, int paramInt)
  {
    int i = paramList.size();
    byte[] arrayOfByte = new byte[i];
    int j = 0;
    while (j < i)
    {
      PatternCell localPatternCell = (PatternCell)paramList.get(j);
      arrayOfByte[j] = ((byte)(localPatternCell.getRow() * paramInt + localPatternCell.getColumn()));
      ++j;
    }
    return arrayOfByte;
  }

  public static byte[] cellsToBytes(List<PatternCell> paramList)
  {
    return cellsToBytes(paramList, 3);
  }

  public static byte[] hashCells(List<PatternCell> paramList, int paramInt)
  {
    return digest2(cellsToBytes(paramList, paramInt));
  }
  
  public static byte[] hashCells(List<PatternCell> paramList)
  {
    return hashCells(paramList, 3);
  }

  private static byte[] digest2(byte[] paramArrayOfByte)
  {
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance(LabelTable.decode(""));
      return localMessageDigest.digest(paramArrayOfByte);
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      throw new RuntimeException(localNoSuchAlgorithmException);
    }
  }
  
  private PatternCodec()
  {
  }
}
