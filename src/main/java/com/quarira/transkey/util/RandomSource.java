/*
 * Gives the package one shared SecureRandom-backed source of random booleans, bytes and bounded
 * ints, created through SecureRandomHolder on the first getInstance call.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.LabelTable;
import com.quarira.transkey.pattern.zhanghai.MessageTable;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomSource {

    private final String TAG = getClass().getSimpleName();

    /**
     * Static, so every RandomSource shares the generator the constructor assigns.
     */
    private static SecureRandom secureRandom = null;

    RandomSource()
    {

        try
        {
            String msg = LabelTable.decode("");
            Logger.debug(TAG,msg);

            String ins = MessageTable.decode("");
            // If the platform lacks this algorithm, the exception is only logged and no generator
            // is assigned.
            secureRandom = SecureRandom.getInstance(ins);
        }
        catch (NoSuchAlgorithmException e)
        {
            String msg = LabelTable.decode("");
            msg += e.getMessage();
            Logger.debug(TAG,msg);
        }

    }

    public boolean nextBoolean()
    {
        return secureRandom.nextBoolean();
    }

    public void fillRandom(byte[] buf)
    {
        secureRandom.nextBytes(buf);
    }

    public int nextInt(int maxBound)
	{
		// Returns a value from 0 inclusive to maxBound exclusive; a non-positive maxBound makes
		// SecureRandom throw IllegalArgumentException.
		return secureRandom.nextInt(maxBound);
	}

	public static RandomSource getInstance()
	{
		return SecureRandomHolder.INSTANCE;
	}

}
