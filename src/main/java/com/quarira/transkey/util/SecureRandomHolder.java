/*
 * Holds the single RandomSource, built when this class is initialized.
 */
package com.quarira.transkey.util;

class SecureRandomHolder
{
    public static final RandomSource INSTANCE = new RandomSource();

    private SecureRandomHolder() {}
}
