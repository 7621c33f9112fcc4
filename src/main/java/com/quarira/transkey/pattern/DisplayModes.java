package com.quarira.transkey.pattern;

/**
 * How the pattern view shows the pattern drawn: as taken, or in the wrong-pattern colour.
 */
public enum DisplayModes {
    CORRECT,
    WRONG,
    ERROR
}
