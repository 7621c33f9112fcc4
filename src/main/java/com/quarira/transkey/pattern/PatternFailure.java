package com.quarira.transkey.pattern;

/**
 * The stages that BasePatternActivity shows after a pattern: the title message of the stage and
 * whether the pattern view takes input meanwhile.
 */
public enum PatternFailure {
    IDLE,
    CLEAR,
    RESET,
    SHOW_ERROR,
    SHOW_INFO;

    /** A too-short pattern is told on the info line, in the wrong-pattern label and colour. */
    public static final PatternFailure TOO_SHORT = SHOW_INFO;

    public final String message = "";
    public final boolean inputEnabled = true;
}
