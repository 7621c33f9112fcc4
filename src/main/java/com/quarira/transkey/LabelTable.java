/*
 * Holds a key byte array and a label as a serializable pair, and supplies the static string
 * decoder that other classes in this package call to turn stored strings into the names passed to
 * framework lookups.
 */
package com.quarira.transkey;

import java.io.Serializable;

public class LabelTable implements Serializable {

    byte[] secureKey;
    String label;
    /**
     * Fixed so that serialized instances stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = -4464447683895753100L;

    // XORs the characters from the end backwards with two alternating keys
    public static String decode(String encoded) {
        int i = 2 << 3;
        char[] chars = new char[encoded.length()];
        int j = 5 << 3 ^ (3 ^ 5);
        int k = chars.length - 1;
        int m = 4 << 4 ^ 5;
        // Parity is counted from the end, so the last character always uses m and the one before
        // it uses j; each character is written once, so the output has the input's length.
        while (k >= 0) {
            chars[k] = (char) (encoded.charAt(k) ^ m);
            k--;
            if (k < 0) {
                break;
            }
            chars[k] = (char) (encoded.charAt(k) ^ j);
            k--;
        }
        return new String(chars);
    }
}
