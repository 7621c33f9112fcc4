/*
 * An immutable cell of a three-column grid, created only through create. index is row * 3 +
 * column, so row 2, column 1 gives 7, whatever column count PatternCodec is given.
 */
package com.quarira.transkey.pattern.zhanghai;

import com.quarira.transkey.LabelTable;
import com.quarira.transkey.util.LicenseChecker;

public class PatternCell
{
  /**
   * The same constant 10 for every cell; TransKeyPatternView writes size + 1 into each real block.
   */
  public final int size = 10;
  final int column;
  final int row;
  public final int index;

  private PatternCell(int row, int column)
  {
    this.row = row;
    this.column = column;
    this.index = (row * 3 + column);
  }

  public static PatternCell create(int row, int column)
  {
    return new PatternCell(row, column);
  }

  @Override
  public String toString()
  {
    return LicenseChecker.decode("") + this.row + LabelTable.decode("") + this.column + LicenseChecker.decode("") + this.index + LabelTable.decode("");
  }

  public int getColumn()
  {
    return this.column;
  }

  public int getRow()
  {
    return this.row;
  }
}
