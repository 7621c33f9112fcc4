/*
 * Produces an encryption key and a MAC key from a password by running PBKDF2 twice, once per key,
 * each with its own salt getter and key size. It also accepts keys as a packed byte array or as
 * two ready keys. deriveKey does the validation and stretching, and deriveKeys calls it for the
 * cipher key, then the MAC key, and records the iteration code. Subclasses such as
 * Sha1DerivedKeySet vary only the protected algorithm, salt and size getters.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.DeviceProperty;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.spec.SecretKeySpec;

public class Pbkdf2KeySet extends KeySet {
    /**
     * The iteration code from the last deriveKeys call, or -1 after loadKeys or setKeys.
     */
    private int iterations = -1;

    private static SecretKeySpec deriveKey(String prfAlgo,
                                           String keyAlgo,
                                           String password,
                                           byte[] salt,
                                           int iterations,
                                           int keySize)
            throws  NoSuchAlgorithmException,
            InvalidKeySpecException,
            UnsupportedEncodingException,
            GeneralSecurityException {
        if (password.length() == 0)
            throw new IllegalArgumentException(DeviceProperty.decodeString(""));
        // Iteration codes 1 to 31 are exponents and codes from 64 up are literal counts, so 12
        // means 4096 rounds and 5000 means 5000; 0, negatives and 32 to 63 throw.
        if (iterations < 1 || (iterations >= 32 && iterations < 64))
            throw new IllegalArgumentException(PBKDF.decodeString(""));
        byte[] passwd = password.getBytes(DeviceProperty.decodeString(""));
        // keySize is in bits, so the default 256 asks PBKDF2 for 32 bytes.
        byte[] key = PBKDF.pbkdf2(prfAlgo,
                passwd,
                salt,
                iterations < 64 ? 1 << iterations : iterations,
                keySize / 8);
        return new SecretKeySpec(key, keyAlgo);
    }

    @Override
    public String getKdfName() {
        return PBKDF.decodeString("");
    }

    @Override
    public KeySet newInstance() {
        return new Pbkdf2KeySet();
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

    protected int getEncKeyBits() {
        return 256;
    }

    protected int getMacKeyBits() {
        return 256;
    }

    protected  String getMacAlgorithm() {
        return "";
    }

    protected  String getEncKeyAlgorithm() {
        return PBKDF.decodeString("");
    }

    protected byte[] getMacSalt() {
        return new byte[] {};
    }

    protected byte[] getEncSalt() {
        return new byte[]{};
    }

    protected String getPrfAlgorithm() {
        return "";
    }

    protected String getCipherTransformation() {
        return PBKDF.decodeString("");
    }

    @Override
    public void deriveKeys(String password, int minIterations) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        // The cipher is created first, so if derivation then fails, the object holds a new cipher
        // alongside its earlier keys.
        this.cipher = javax.crypto.Cipher.getInstance(getCipherTransformation());
        this.cipherKey = deriveKey(getPrfAlgorithm(),
                getEncKeyAlgorithm(),
                password,
                getEncSalt(),
                minIterations,
                getEncKeyBits());
        this.mac = javax.crypto.Mac.getInstance(getMacAlgorithm());
        // The MAC key uses the same password and iteration code but getMacSalt instead of
        // getEncSalt, and its algorithm name comes from getMacAlgorithm.
        this.macKey = deriveKey(getPrfAlgorithm(),
                getMacAlgorithm(),
                password,
                getMacSalt(),
                minIterations,
                getMacKeyBits());
        // Records the code as given, not the expanded round count.
        this.iterations = minIterations;
    }

    @Override
    public boolean initCipher() {
        boolean success = true;
        try {
            // Returns false rather than throwing if the transformation can't be instantiated, and
            // the old cipher stays in place.
            this.cipher = javax.crypto.Cipher.getInstance(getCipherTransformation());
        }
        catch (Exception e) {
            success = false;
        }
        return success;
    }

    @Override
    public void loadKeys(byte[] byteKeys) throws NoSuchAlgorithmException,
            InvalidKeySpecException, UnsupportedEncodingException,
            GeneralSecurityException {
        // Expects exactly getEncKeyBits/8 + getMacKeyBits/8 bytes, 64 by default; the first 32
        // become the cipher key and the next 32 the MAC key.
        if (byteKeys.length != getEncKeyBits() / 8 + getMacKeyBits() / 8)
            throw new InvalidKeySpecException(DeviceProperty.decodeString(""));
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

    @Override
    public int getIterations() {
        return iterations;
    }


}
