/*
 * FixedPbkdf2KeySet variant that makes HmacSHA1 the MAC and MAC-key algorithm, while the PRF and
 * cipher settings stay inherited.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.DeviceProperty;

public class Sha1KeySet extends FixedPbkdf2KeySet {

    @Override
    protected String getMacAlgorithm() {
        return "HmacSHA1";
    }

    @Override
    public KeySet newInstance() {
        return new Sha1KeySet();
    }

    @Override
    public String getKdfName() {
        return DeviceProperty.decodeString("");
    }
}
