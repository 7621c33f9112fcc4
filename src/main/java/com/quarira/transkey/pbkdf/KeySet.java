/*
 * Abstract holder of one cipher key, one MAC key and their JCE Cipher and Mac objects. A subclass
 * fills them from a password, a packed byte array or two given keys.
 */
package com.quarira.transkey.pbkdf;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeySet {

    protected SecretKeySpec cipherKey;
    protected SecretKeySpec macKey;
    protected Mac mac;
    /**
     * The subclasses here create cipher and mac with getInstance only; initialising them with
     * cipherKey and macKey is left to the caller.
     */
    protected Cipher cipher;
    public abstract boolean initCipher();

    public abstract int getKeyLength();

    public abstract int getIterations();

    public abstract void loadKeys(byte[] keySet) throws NoSuchAlgorithmException,
            InvalidKeySpecException,
            UnsupportedEncodingException,
            GeneralSecurityException;

    public abstract void setKeys(SecretKeySpec cipherKey, SecretKeySpec macKey)throws NoSuchAlgorithmException,
            InvalidKeySpecException,
            UnsupportedEncodingException,
            GeneralSecurityException;

    // Name of the KDF.
    public abstract String getKdfName();

    /**
     * Returns a fresh, keyless object of the same concrete class.
     */
    public abstract KeySet newInstance();

    public abstract void deriveKeys(String password, int minIterations)
            throws NoSuchAlgorithmException,
            InvalidKeySpecException,
            UnsupportedEncodingException,
            GeneralSecurityException;
}
