/*
 * Builds an encryption key and a MAC key with matching Cipher and Mac objects in one of three
 * ways: from a password through one PBKDF2 run, from a packed byte array, or from two ready keys.
 * deriveKeys stretches the password to 64 bytes and splits it in half, and loadKeys splits a
 * supplied array the same way. Subclasses such as Sha1KeySet vary only the protected algorithm,
 * salt and size getters.
 */
package com.quarira.transkey.pbkdf;

import android.annotation.SuppressLint;

import com.quarira.transkey.Utils;
import com.quarira.transkey.sha.Sha1Digest;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.spec.SecretKeySpec;

public class FixedPbkdf2KeySet extends KeySet {
    /**
     * Iteration code given to deriveKeys, or -1 after loadKeys or setKeys, so getIterations can
     * tell derived keys from imported ones.
     */
    protected int iterations = -1;

    protected String getMacAlgorithm() {
        return "";
    }

    @Override
    public void loadKeys(byte[] byteKeys) throws NoSuchAlgorithmException,
            InvalidKeySpecException, UnsupportedEncodingException,
            GeneralSecurityException {
        // The length must equal one encryption key plus one MAC key, 32 + 32 = 64 bytes by
        // default; anything else throws before any field changes.
        if (byteKeys.length != getEncKeyBits() / 8 + getMacKeyBits() / 8)
            throw new InvalidKeySpecException(Sha1Digest.unscrambleString(""));
        this.cipher = javax.crypto.Cipher.getInstance(getCipherTransformation());
        this.cipherKey = new SecretKeySpec(byteKeys, 0,
                getEncKeyBits() / 8, getEncKeyAlgorithm());
        this.mac = javax.crypto.Mac.getInstance(getMacAlgorithm());
        this.macKey = new SecretKeySpec(byteKeys, getEncKeyBits() / 8,
                getMacKeyBits() / 8, getMacAlgorithm());
        // The number of iterations when loading from bytes is defaulted to -1
        this.iterations = -1;
    }

    @Override
    public int getKeyLength() {
        return (getEncKeyBits() + getMacKeyBits()) / 8;
    }

    protected int getEncKeyBits() {
        return 256;
    }

    @Override
    public int getIterations() {
        return iterations;
    }


    protected String getEncKeyAlgorithm() {
        return Sha1Digest.unscrambleString("");
    }

    @Override
    public void setKeys(SecretKeySpec cipherKey, SecretKeySpec macKey) throws NoSuchAlgorithmException,
            InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        this.cipher = javax.crypto.Cipher.getInstance(getCipherTransformation());
        this.cipherKey = cipherKey;
        this.mac = javax.crypto.Mac.getInstance(getMacAlgorithm());
        this.macKey = macKey;
        this.iterations = -1;
    }

    @Override
    public String getKdfName() {
        return Sha1Digest.unscrambleString("");
    }

    @Override
    public KeySet newInstance() {
        return new FixedPbkdf2KeySet();
    }

    protected String getCipherTransformation() {
        return Sha1Digest.unscrambleString("");
    }

    @Override
    public boolean initCipher() {
        // Reports failure as false instead of throwing, and the earlier cipher field stays
        // unchanged when getInstance fails.
        boolean success = true;
        try {
            this.cipher = javax.crypto.Cipher.getInstance(getCipherTransformation());
        }
        catch (Exception e) {
            success = false;
        }
        return success;
    }

    protected String getPrfAlgorithm() {
        return Sha1Digest.unscrambleString("");
    }

    protected byte[] getSalt() {
        return new byte[]{};
    }

    @SuppressLint("NewApi")
    @Override
    public void deriveKeys(String password, int minIterations) throws NoSuchAlgorithmException,
            InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        if (password.length() == 0)
            throw new IllegalArgumentException(Sha1Digest.unscrambleString(""));
        // Values from 1 to 31 are treated as a power of two and values of 64 or more as a literal
        // count, so 10 gives 1 << 10 = 1024 rounds and 100 gives 100; zero, negatives and 32 to 63
        // are rejected.
        if (minIterations < 1 || (minIterations >= 32 && minIterations < 64))
            throw new IllegalArgumentException(Sha1Digest.unscrambleString(""));
        byte[] passwd = password.getBytes(Sha1Digest.unscrambleString(""));
        // Derive 64 bytes: the first 32 form the cipher key, the rest the MAC key.
        byte[] key = PBKDF.pbkdf2(getPrfAlgorithm(),
                passwd,
                getSalt(),
                minIterations < 64 ? 1 << minIterations : minIterations, 64);
        // The fixed 32-byte halves match the 256-bit getEncKeyBits and getMacKeyBits, so keys
        // derived here have the same layout that loadKeys accepts.
        this.cipher = javax.crypto.Cipher.getInstance(getCipherTransformation());
        this.cipherKey = new SecretKeySpec(Utils.copyOfRange(key, 0, 32),
                getEncKeyAlgorithm());
        this.mac = javax.crypto.Mac.getInstance(getMacAlgorithm());
        this.macKey = new SecretKeySpec(Utils.copyOfRange(key, 32, 64),
                getMacAlgorithm());
        // Stores the code as passed, not the expanded count, so 10 is recorded rather than 1024.
        this.iterations = minIterations;
    }

    protected int getMacKeyBits() {
        return 256;
    }
}
