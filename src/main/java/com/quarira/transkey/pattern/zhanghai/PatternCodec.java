/*
 * Converts patterns between cell lists, one byte per cell, Base64 text and a message digest.
 * cellsToBytes writes row * columnCount + column for each cell and decodeCells reverses this. A
 * list encoded and decoded with the same column count therefore keeps its rows and columns. The
 * overloads without a count use 3.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.util.Base64;

import com.quarira.transkey.LabelTable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternCodec
{
  public static List<PatternCell> decodeCells(String string)
  {
    return decodeCells(string, 3);
  }

  public static List<PatternCell> decodeCells(String string, int columnCount)
  {
    return decodeCells(base64Decode(string), columnCount);
  }

  /**
   * With 3 columns, byte 5 gives row 5 / 3 = 1 and column 5 % 3 = 2. Bytes are signed, so stored
   * values of 0x80 and up read as negative and give a row and column of zero or below. Empty input
   * gives an empty list.
   */
  public static List<PatternCell> decodeCells(byte[] bytes, int columnCount)
  {
    List<PatternCell> pattern = new ArrayList<PatternCell>();
    int i = bytes.length;
    int j = 0;
    while (j < i)
    {
      byte b = bytes[j];
      int row = b / columnCount;
      int column = b % columnCount;
      PatternCell c = PatternCell.create(row, column);
      pattern.add(c);
      ++j;
    }
    return pattern;
  }

  public static List<PatternCell> decodeCells(byte[] bytes)
  {
    return decodeCells(bytes, 3);
  }

  private static byte[] base64Decode(String string)
  {
    return Base64.decode(string, Base64.DEFAULT);
  }

  private static String base64Encode(byte[] bytes)
  {
    // NO_WRAP keeps the output on one line, and the DEFAULT decoding in base64Decode accepts it.
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  public static String encodeCells(List<PatternCell> pattern)
  {
    return encodeCells(pattern, 3);
  }

  public static String encodeCells(List<PatternCell> pattern, int columnCount)
  {
    return base64Encode(cellsToBytes(pattern, columnCount));
  }

  public static String encodeHashedCells(List<PatternCell> pattern)
  {
    return encodeHashedCells(pattern, 3);
  }

  public static String encodeHashedCells(List<PatternCell> pattern, int columnCount)
  {
    return base64Encode(hashCells(pattern, columnCount));
  }

  public static byte[] cellsToBytes(List<PatternCell> pattern, int columnCount)
  {
    int i = pattern.size();
    byte[] bytes = new byte[i];
    int j = 0;
    while (j < i)
    {
      PatternCell cell = pattern.get(j);
      // The cast keeps only the low 8 bits, so a grid of more than 256 cells would wrap.
      bytes[j] = ((byte)(cell.getRow() * columnCount + cell.getColumn()));
      ++j;
    }
    return bytes;
  }

  public static byte[] cellsToBytes(List<PatternCell> pattern)
  {
    return cellsToBytes(pattern, 3);
  }

  /**
   * Hashes the byte encoding, so the result depends on the column count as well as on the cells.
   */
  public static byte[] hashCells(List<PatternCell> pattern, int columnCount)
  {
    return digest(cellsToBytes(pattern, columnCount));
  }
  
  public static byte[] hashCells(List<PatternCell> pattern)
  {
    return hashCells(pattern, 3);
  }

  private static byte[] digest(byte[] bytes)
  {
    try
    {
      // The algorithm is named by LabelTable.decode. A missing algorithm is rethrown as an
      // unchecked RuntimeException, so callers need no throws clause.
      MessageDigest messageDigest = MessageDigest.getInstance(LabelTable.decode(""));
      return messageDigest.digest(bytes);
    }
    catch (NoSuchAlgorithmException exception)
    {
      throw new RuntimeException(exception);
    }
  }
  
  private PatternCodec()
  {
  }
}
