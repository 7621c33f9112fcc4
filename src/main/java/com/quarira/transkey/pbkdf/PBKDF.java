package com.quarira.transkey.pbkdf;

import com.quarira.transkey.LabelTable;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PBKDF {

    /*
    * Computes the PBKDF2 algorithm described in PKCS#5 V2.0
     */

    static public byte[] pbkdf2(String hmacName,
                                byte[] key,
                                byte[] salt,
                                int iterations,
                                int szKey) throws GeneralSecurityException {
        // Instantiate javax.crypto.Mac
        Mac mac = Mac.getInstance(hmacName);
        Key hmacKey = new SecretKeySpec(key, hmacName);
        mac.init(hmacKey);
        // Compute the key
        byte[] dk = new byte[szKey];
        pbkdf2(mac, salt, iterations, dk, szKey);
        return dk;
    }

    static public void pbkdf2(Mac mac,
                              byte[] salt,
                              int iterations,
                              byte[] dk,
                              int szKey)
            throws GeneralSecurityException {
        int u_len = mac.getMacLength();
        // Check the derived key length.
        if (szKey > (Math.pow(2., 32) - 1.) * ((double) u_len))
            throw new GeneralSecurityException(LabelTable.decode(""));
        // A prerequisite check was done. We cast back to an integer.
        int blk_count = (int) Math.ceil(szKey / (double) u_len);
        // Set the size of the last block.
        int lastBlock = szKey - (blk_count - 1) * u_len;
        // Message to the PRF is composed of the salt and a 4 byte integer.
        byte[] data = new byte[salt.length + 4];
        System.arraycopy(salt, 0, data, 0, salt.length);
        // For each block of hash required by szKey, compute the data
        // to be passed to the PRF and invoke the PRF iteration times.
        byte[] U = new byte[u_len];
        byte[] U1 = new byte[u_len];
        for (int ib = 1; ib <= blk_count; ++ib) {
            // Set the current block to big endian order.
            data[salt.length+0] = (byte) ((ib >> 24) & 0xff);
            data[salt.length+1] = (byte) ((ib >> 16) & 0xff);
            data[salt.length+2] = (byte) ((ib >>  8) & 0xff);
            data[salt.length+3] = (byte) ((ib >>  0) & 0xff);
            // Iteration #1
            mac.update(data);
            mac.doFinal(U, 0);
            System.arraycopy(U, 0, U1, 0, u_len);
            for (int ic = 1; ic < iterations; ++ic) {
                // Iteration #ic > 1
                mac.update(U);
                mac.doFinal(U, 0);
                for (int xx = 0; xx < u_len; ++xx)
                    U1[xx] ^= U[xx];
            }
            System.arraycopy(U1, 0, dk, (ib-1)*u_len, ib == blk_count ? lastBlock : u_len);
        }
    }

    public static String decode(String encoded) {
        return decodeString(encoded);
    }

    public static String unscrambleString(String encoded) {
        return decodeString(encoded);
    }

    public static String decodeString(String encoded) {
        int decoy = 3 << 3 ^ 2;
        int len = encoded.length();
        char[] strChar = new char[len];
        int key1 = 4 << 4 ^ 3;
        int j = 5 << 4 ^ 4 << 1;
        for (int i = len-1; i >= 0; ) {
            strChar[i] = (char) (encoded.charAt(i) ^ j);
            i--;
            if (i < 0) {
                break;
            }
            strChar[i] = (char) (encoded.charAt(i) ^ key1);
            i--;
        }
        return new String(strChar);
    }
}
