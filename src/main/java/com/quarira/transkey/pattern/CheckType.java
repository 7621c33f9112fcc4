package com.quarira.transkey.pattern;

/**
 * Features a licence can enable: each is named in the licence's schema options and owns one bit
 * of the feature mask.
 */
public enum CheckType {
    PATTERN("pattern", 0x1);

    private final String optionName;
    public final int mask;

    CheckType(String optionName, int mask) {
        this.optionName = optionName;
        this.mask = mask;
    }

    public String getOptionName() {
        return optionName;
    }

    public int getMask() {
        return mask;
    }
}
