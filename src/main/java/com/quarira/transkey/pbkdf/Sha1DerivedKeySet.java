/*
 * Pbkdf2KeySet variant whose Mac and the key type of its derived MAC key use HmacSHA1; newInstance
 * keeps copies of this type.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.util.LicenseChecker;

public class Sha1DerivedKeySet extends Pbkdf2KeySet {

    @Override
    protected String getMacAlgorithm() {
        return "HmacSHA1";
    }

    @Override
    public KeySet newInstance() {
        return new Sha1DerivedKeySet();
    }

    @Override
    public String getKdfName() {
        return LicenseChecker.decode("");
    }


}
