/*
 * Callback contract that a pattern view uses to report drawing start, each added cell, clearing
 * and completion.
 */
package com.quarira.transkey.pattern;

import com.quarira.transkey.pattern.zhanghai.PatternCell;

import java.util.List;

public interface PatternEventListener {
    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List<PatternCell> pattern);

    void onPatternDetected(List<PatternCell> pattern);
}
