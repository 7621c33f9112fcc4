/*
 * Turns hex cipher text from a secure keypad into decoded characters: each 16-byte block is
 * decrypted, its first two bytes pick one of the TransKeyActivity order tables and a 1-based
 * position in it, and DEC_WORD unscrambles the table value into one output character. A
 * per-instance 16-byte secureKey drives both the SSCrypto_SeedCBC context and, when
 * Global.useModule is 1, the CMVP_Wrapper path. That key comes from setSecureKey,
 * generateSecureKey or a restored LabelTable, and it must be in place before any encrypt or
 * decrypt call. The Ex variants first check a hex HMAC prefix against the rest of the input. The
 * PBKDF2 variants collect the characters in the shared static workBuffer, re-encrypt them padded
 * to a multiple of 16 bytes and return lowercase hex.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;

import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.SSCrypto_SeedCBC;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.util.Logger;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

@SuppressLint("NewApi")
public class TransKeyCipher {

    /**
     * Holds the label and the 16-byte secureKey; it is the object the Serializable constructor
     * accepts back, so a key can be restored without generating a new one.
     */
    LabelTable keyData;

    /**
     * Rebuilt from keyData.secureKey every time the key changes; it stays null after the String
     * and no-argument constructors until a key is set, so module-0 calls before that throw
     * NullPointerException.
     */
    SSCrypto_SeedCBC seedCipher;

    /**
     * Zero-length IV array passed to every CBC call in this class, including the final PBKDF
     * encryption.
     */
    private final static byte[] iv = new byte[0]; //empty IV

    /**
     * Returned as the failure value by decryptSecureData and getDecryptCipherDataOld, and used as
     * the default label.
     */
    public static final String emptyString = "";

    /**
     * Shared by all instances: the PBKDF2 methods decode into it, encrypt its first paddSize bytes
     * and then zero it, so those methods must not run at the same time. A write past its 256 bytes
     * is caught inside the block loop, and the method returns null.
     */
    static byte[] workBuffer = new byte[256];

    /**
     * Static, so the no-argument constructor clears it for every instance.
     */
    static byte[] cachedKey = null;


    /**
     * Moves bit groups of the low byte: bits 7-6 go to 1-0, 5-4 to 3-2, 2-1 to 5-4, bit 3 to 6 and
     * bit 0 to 7. For example, 0x08 becomes 0x40 and 0x40 becomes 0x01. Higher input bits are
     * masked away, so the result is always 0..255.
     */
    static int permuteByteBits(int byteVal) {
        return ((byteVal & 0xc0) >> 6) | ((byteVal & 0x30) >> 2) | ((byteVal & 0x6) << 3)
                | ((byteVal & 0x8) << 3) | ((byteVal & 0x1) << 7) & 0xff;
    }


    /**
     * Leaves secureKey and seedCipher unset; call setSecureKey or generateSecureKey before
     * decrypting.
     */
    public TransKeyCipher(String label) {
        keyData = new LabelTable();
        keyData.label = label;
    }

    /**
     * Same as the labelled constructor with an empty label, but it also drops the static
     * cachedKey.
     */
    public TransKeyCipher() {
        keyData = new LabelTable();
        keyData.label = emptyString;
        if (cachedKey != null)
            cachedKey = null;
    }

    /**
     * Restores a LabelTable and rebuilds the cipher context from its stored key; any other
     * Serializable type is rejected with InvalidParameterException.
     */
    public TransKeyCipher(Serializable ot) throws InvalidParameterException {
        if (ot instanceof LabelTable) {
            keyData = (LabelTable) ot;
            seedCipher = new SSCrypto_SeedCBC();
            seedCipher.SeedContext_SetKey(keyData.secureKey);
        } else {
            throw new InvalidParameterException(DeviceProperty.decodeString(""));
        }
    }


    /**
     * Parses a self-contained string: 8 hex characters of marker, 32 hex characters of key, then
     * the cipher text. Inputs shorter than 40 characters or with the wrong marker give
     * emptyString; otherwise the key is installed on a fresh instance and the remainder goes to
     * getDecryptCipherDataOld.
     */
    public static String decryptSecureData(String data) {
        if (data == null || data.length() < 40)
            return emptyString;

        String cipherHex = emptyString;
        String cipherData = emptyString;

        // The 8 hex characters become 4 bytes, which are read as a string with the platform
        // charset and compared case-insensitively with the marker from PBKDF.decodeString.
        byte[] encodedCipherSalt = toByteArray(data.substring(0, 8));
        String cipherSalt = new String(encodedCipherSalt);
        if (!cipherSalt.equalsIgnoreCase(PBKDF.decodeString(""))) {
            System.out.println(DeviceProperty.decodeString(""));
            return emptyString;
        }
        // Characters 8 to 39 give exactly the 16 bytes that setSecureKey expects.
        byte[] encodedCipherHex = toByteArray(data.substring(8, 40));

        cipherData = data.substring(40);
        TransKeyCipher transKeyCipher = new TransKeyCipher(emptyString);

        transKeyCipher.setSecureKey(encodedCipherHex);

        return transKeyCipher.getDecryptCipherDataOld(cipherData);
    }


    /**
     * Stores the array itself, not a copy, and builds a new cipher context from it, so later
     * encrypt and decrypt calls use this key.
     */
    public void setSecureKey(byte[] b) {
        keyData.secureKey = b;
        seedCipher = new SSCrypto_SeedCBC();
        seedCipher.SeedContext_SetKey(keyData.secureKey);
    }

    /**
     * Fills a fresh 16-byte key from the source chosen by Global.useModule, then builds seedCipher
     * from it on every path, including module 1.
     */
    public void generateSecureKey() {
        keyData.secureKey = new byte[16];
        if (Global.useModule == 0) {
            try {
                // Module 0: the key comes from generateSeed(16) of the named SecureRandom
                // algorithm; if that algorithm is unavailable, a default SecureRandom fills the
                // key instead.
                SecureRandom sr = SecureRandom.getInstance(DeviceProperty.decodeString(""));

                byte[] randomData = new byte[16];

                sr.nextBytes(randomData);

                System.arraycopy(sr.generateSeed(16), 0, keyData.secureKey, 0, 16);
            } catch (NoSuchAlgorithmException nsae) {
                new SecureRandom().nextBytes(keyData.secureKey);
            }

        } else {
            if (Global.useModule == 1) {
                try {
                    // Module 1: the first 16 bytes of the CMVP_Wrapper key are copied; a
                    // NullPointerException on that path falls back to a default SecureRandom.
                    System.arraycopy(CMVP_Wrapper.getInstance().GenerateSecureKey(), 0, keyData.secureKey, 0, 16);
                } catch (NullPointerException npe) {
                    new SecureRandom().nextBytes(keyData.secureKey);
                }
            }
        }
        seedCipher = new SSCrypto_SeedCBC();
        seedCipher.SeedContext_SetKey(keyData.secureKey);
    }

    public byte[] getSecureKey() {
        return keyData.secureKey;
    }

    /**
     * Under module 0 it encrypts len bytes of out into a 16-byte result, so callers here pass a
     * single 16-byte block. Under module 1 it returns whatever array CMVP_Wrapper produces with
     * the same key.
     */
    public byte[] encryptData(byte[] out, int len) throws NullPointerException {
        byte[] res = new byte[16];
        if (Global.useModule == 0) {
            seedCipher.SeedContext_EncryptCbc(iv, out, len, res);
        } else if (Global.useModule == 1) {
            res = CMVP_Wrapper.getInstance().encryptData(out, len, keyData.secureKey);
        }
        return res;
    }

    /**
     * Mirror of encryptData for one block, using the same module switch and key.
     */
    public byte[] decryptData(byte[] out, int len) {
        byte[] res = new byte[16];
        if (Global.useModule == 0) {
            seedCipher.SeedContext_DecryptCbc(iv, out, len, res);
        } else if (Global.useModule == 1) {
            res = CMVP_Wrapper.getInstance().decryptData(out, len, keyData.secureKey);
        }
        return res;
    }


    /**
     * Encrypts the current Unix time in seconds as ASCII digits: a 10-digit value fills bytes 0 to
     * 9 and bytes 10 to 15 stay zero. The hex of the encrypted block is returned after a prefix
     * from PBKDF.decodeString.
     */
    public String getEncHexTimestamp() throws NullPointerException {
        byte[] buf = new byte[16];
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        System.arraycopy(timeStamp.getBytes(), 0, buf, 0, timeStamp.length());
        return PBKDF.decodeString("") + asHexString(encryptData(buf, 16));
    }

    /**
     * Gives two lowercase hex digits per byte for values 0x10 and above. For smaller values
     * Long.toString gives one digit, and the prefix from PBKDF.decodeString is put in front of it.
     * The Ex methods compare HMACs in this form.
     */
    public static String asHexString(byte[] nums) {
        StringBuilder sb = new StringBuilder(nums.length * 2);
        for (int i = 0; i < nums.length; i++) {
            if ((nums[i] & 0xff) < 0x10)
                sb.append(PBKDF.decodeString(""));
            sb.append(Long.toString(nums[i] & 0xff, 16));
        }
        return sb.toString();
    }


    //reverses the order of the four nibbles of a 16-bit word
    static int swapNibbles(int a) {
        // Applying it twice gives the input back; for example, 0x0800 becomes 0x0080 and then
        // 0x0800 again.
        return ((((a & 0x0F) << 12) | ((a & 0xF0) << 4) | ((a & 0xF00) >> 4) | ((a & 0xF000) >> 12))) & 0xffff;
    }

    /**
     * Swaps the two bytes of a 16-bit word and runs each through unpermuteByteBits twice. For
     * 0x0001 the low byte goes 0x01 to 0x40 to 0x08 and becomes the high byte, giving 0x0800.
     */
    static int scrambleWord(int a) {
        return ((unpermuteByteBits(unpermuteByteBits(a))) << 8 | (unpermuteByteBits(unpermuteByteBits(a >> 8)))) & 0xffff;
    }


    /**
     * Inverse of ENC_WORD for 16-bit words: it undoes the nibble reversal, then applies
     * unscrambleWord. DEC_WORD(0x0080) swaps to 0x0800, which unscrambles back to 0x0001.
     * DEC_WORD(0) is 0, which is what a block with an unknown table number decodes to.
     */
    public static int DEC_WORD(int a) {
        return unscrambleWord(swapNibbles(a)) & 0xffff;
    }

    /**
     * Exact inverse of permuteByteBits: bits 1-0 go to 7-6, 3-2 to 5-4, 5-4 to 2-1, bit 6 to 3 and
     * bit 7 to 0.
     */
    static int unpermuteByteBits(int byteVal) {
        return ((byteVal & 0x3) << 6) | ((byteVal & 0xc) << 2) | ((byteVal & 0x30) >> 3) | ((byteVal & 0x40) >> 3) | ((byteVal & 0x80) >> 7) & 0xff;
    }

    /**
     * Undoes scrambleWord by swapping the bytes back and applying permuteByteBits twice to each.
     */
    static int unscrambleWord(int a) {
        return ((permuteByteBits(permuteByteBits(a))) << 8 | (permuteByteBits(permuteByteBits(a >> 8)))) & 0xffff;
    }

    /**
     * Encodes a 16-bit word with scrambleWord followed by swapNibbles; ENC_WORD(0x0001) is 0x0080,
     * and DEC_WORD reverses it.
     */
    public static int ENC_WORD(int a) {
        return swapNibbles(scrambleWord(a)) & 0xffff;
    }


    /**
     * Parses pairs of hex digits into bytes, e.g. "0aff" gives {0x0a, (byte) 0xff}. An odd length
     * throws StringIndexOutOfBoundsException on the last pair. A non-hex character yields -1 from
     * Character.digit, which is folded into that byte's value without an error.
     */
    public static byte[] toByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }


    /**
     * Checks the HMAC prefix and decodes every block into workBuffer. It returns the characters
     * re-encrypted with SeedContext_PBKDFEncryptCbc as lowercase hex, or null on a bad length, a
     * failed HMAC, a (0,0) block or any exception in the loop.
     */
    public String getPBKDF2DataEncryptCipherDataEx(String encryptedInput) {

        // Needs at least 72 characters, and the length modulo 32 must match the digest length
        // modulo 32; this leaves the part after the HMAC as a whole number of 32-hex-character
        // (16-byte) blocks.
        if (encryptedInput == null || encryptedInput.length() < 72 || (encryptedInput.length() % 32) != (HmacDispatcher.getDigestLength() % 32))
            return null;

        //the input starts with the hex HMAC of the remaining cipher text
        String hmac = encryptedInput.substring(0, HmacDispatcher.getDigestLength());
        encryptedInput = encryptedInput.substring(HmacDispatcher.getDigestLength());

        // The HMAC is computed over the lowercased cipher hex with the secureKey, so the case of
        // the cipher hex does not change the tag; the result is hex-encoded for comparison with
        // the prefix.
        byte[] computedHMAC = HmacDispatcher.hmac(encryptedInput.toLowerCase(), keyData.secureKey, 16);
        byte[] computedHMAC2 = (asHexString(computedHMAC)).getBytes();
        String finalHMACTemp = new String(computedHMAC2);


        if (!hexEquals(finalHMACTemp, hmac))
            return null;


        {
            // Clears leftover characters so the bytes after the decoded ones are zero when the
            // padded length is encrypted.
            Arrays.fill(workBuffer, (byte) 0);

            byte[] encryptedInputByte = toByteArray(encryptedInput);
            byte[] buf = new byte[16];

            int produceStringPos = 0;

            // One 16-byte block per 32 hex characters; encryptedInput no longer includes the HMAC
            // here.
            for (int i = 0; i < encryptedInput.length() / 32; i++) {
                try {
                    System.arraycopy(encryptedInputByte, i * 16, buf, 0, 16);

                    byte[] decInputData = new byte[16];

                    if (Global.useModule == 0) {
                        seedCipher.SeedContext_DecryptCbc(iv, buf, 16, decInputData);
                    } else if (Global.useModule == 1) {
                        decInputData = CMVP_Wrapper.getInstance().decryptData(buf, 16, keyData.secureKey);
                    }

                    // A block beginning (0,0) rejects the whole input here, unlike the WithPadding
                    // variant, which stops at it.
                    if (decInputData[0] == 0 && decInputData[1] == 0)
                        return null;

                    // A block beginning 0xFF 0xFF is filler: it writes no character but still
                    // counts toward paddSize.
                    if (decInputData[0] == -1 && decInputData[1] == -1) {
                        Arrays.fill(decInputData, (byte) 0);
                        Arrays.fill(buf, (byte) 0);
                    } else {

                        int index = 0;
                        // The first byte picks the table, from 5 for spaceOrder through 11 for
                        // symbolOrder, and the second is a 1-based position in it; bytes 6 and 3
                        // read digitOrder[2]. Any other first byte leaves index 0, which decodes
                        // to a zero byte. A position of 0 or below throws, which ends in null.
                        switch (decInputData[0] - 1) {
                            case 4:
                                index = TransKeyActivity.spaceOrder[decInputData[1] - 1];
                                break;
                            case 5:
                                index = TransKeyActivity.digitOrder[decInputData[1] - 1];
                                break;
                            case 6:
                                index = TransKeyActivity.shuffleOrder[decInputData[1] - 1];
                                break;
                            case 7:
                                index = TransKeyActivity.layoutOrder[decInputData[1] - 1];
                                break;
                            case 8:
                                index = TransKeyActivity.keyMapping[decInputData[1] - 1];
                                break;
                            case 9:
                                index = TransKeyActivity.keypadOrder[decInputData[1] - 1];
                                break;
                            case 10:
                                index = TransKeyActivity.symbolOrder[decInputData[1] - 1];
                                break;
                        }
                        // Only the low byte of the decoded word is kept.
                        workBuffer[produceStringPos++] = (byte) DEC_WORD(index);
                        decInputData[0] = 0;
                        decInputData[1] = 0;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            // Rounds the block count up to a multiple of 16: 3 blocks give 16, 16 give 16 and 17
            // give 32.
            int paddSize = (encryptedInput.length() / 32) % 16 == 0 ? (encryptedInput.length() / 32) : ((encryptedInput.length() / (32 * 16)) * 16 + 16);

            byte[] finalResp = new byte[paddSize];

            // Reloads the key into the context before the final encryption pass.
            seedCipher.SeedContext_SetKey(getSecureKey());
            byte[] paddedData = new byte[paddSize - 0];
            System.arraycopy(workBuffer, 0, paddedData, 0,
                    paddedData.length);

            // Encrypts the first paddSize bytes of workBuffer, decoded characters followed by
            // zeros, into finalResp.
            seedCipher.SeedContext_PBKDFEncryptCbc(iv, workBuffer, paddSize, finalResp);

            Arrays.fill(paddedData, (byte) 0);
            // Zeroes the shared buffer so the decoded characters do not remain in it for the next
            // call.
            Arrays.fill(workBuffer, (byte) 0);
            return bytesToHex(finalResp);
        }
    }


    /**
     * HMAC-checked entry to getDecryptCipherData, with the same length rule and tag check as the
     * PBKDF2 Ex method; it logs and returns false if either check fails.
     */
    public boolean getDecryptCipherDataEx(String encryptedInput, byte[] produceString) {

        if (encryptedInput == null || encryptedInput.length() < 72 || (encryptedInput.length() % 32) != (HmacDispatcher.getDigestLength() % 32)) {
            Logger.debug(PBKDF.decodeString(""), DeviceProperty.decodeString(""));
            return false;
        }


        String hmac = encryptedInput.substring(0, HmacDispatcher.getDigestLength());
        encryptedInput = encryptedInput.substring(HmacDispatcher.getDigestLength());

        byte[] computedHMAC = HmacDispatcher.hmac(encryptedInput.toLowerCase(), keyData.secureKey, 16);
        byte[] computedHMAC2 = (asHexString(computedHMAC)).getBytes();
        String finalHMACTemp = new String(computedHMAC2);


        if (!hexEquals(finalHMACTemp, hmac)) {
            Logger.debug(PBKDF.decodeString(""), DeviceProperty.decodeString(""));
            return false;
        }


        // Passes only the cipher text after the HMAC, which the length check has made a whole
        // number of blocks.
        return getDecryptCipherData(encryptedInput, produceString);
    }


    /**
     * Same checks as getDecryptCipherDataEx, but without logging, and the HMAC is hex-encoded
     * directly before comparing.
     */
    public boolean getDecryptCipherDataExWithPadding(String encryptedInput, byte[] produceString) {

        if (encryptedInput == null || encryptedInput.length() < 72 || (encryptedInput.length() % 32) != (HmacDispatcher.getDigestLength() % 32))
            return false;


        String hmac = encryptedInput.substring(0, HmacDispatcher.getDigestLength());
        encryptedInput = encryptedInput.substring(HmacDispatcher.getDigestLength());

        byte[] computedHMAC = HmacDispatcher.hmac(encryptedInput.toLowerCase(), keyData.secureKey, 16);
        String finalHMACTemp = asHexString(computedHMAC);


        if (!hexEquals(finalHMACTemp, hmac))
            return false;


        return getDecryptCipherData(encryptedInput, produceString);
    }


    /**
     * Decodes each 16-byte block into one byte of the caller's produceString and returns true on
     * success. The array needs room for one byte per block. An overflow, a bad table position or a
     * decrypt failure is caught and gives false, and bytes already written stay. Bytes past the
     * last written one are not cleared.
     */
    public boolean getDecryptCipherData(String encryptedInput, byte[] produceString) {

        // Needs at least one block and a whole number of 32-hex-character blocks.
        if (encryptedInput == null || encryptedInput.length() < 32 || (encryptedInput.length() % 32) != 0)
            return false;

        byte[] encryptedInputByte = toByteArray(encryptedInput);
        byte[] buf = new byte[16];

        int produceStringPos = 0;

        for (int i = 0; i < encryptedInput.length() / 32; i++) {
            try {
                System.arraycopy(encryptedInputByte, i * 16, buf, 0, 16);
                byte[] decInputData = new byte[16];


                if (Global.useModule == 0) {
                    seedCipher.SeedContext_DecryptCbc(iv, buf, 16, decInputData);
                } else if (Global.useModule == 1) {
                    decInputData = CMVP_Wrapper.getInstance().decryptData(buf, 16, keyData.secureKey);
                }

                // A (0,0) block ends decoding with success; later blocks are not read.
                if (decInputData[0] == 0 && decInputData[1] == 0)
                    return true;


                // Filler block: nothing is written.
                if (decInputData[0] == -1 && decInputData[1] == -1) {
                    decInputData[0] = 0;
                    decInputData[1] = 0;
                    Arrays.fill(decInputData, (byte) 0);
                    Arrays.fill(buf, (byte) 0);
                } else {

                    int index = 0;

                    //encryption numbers are 1-based, so decrement by 1 to get them into 0-based
                    switch (decInputData[0] - 1) {
                        case 4:
                            index = TransKeyActivity.spaceOrder[decInputData[1] - 1];
                            break;
                        case 5:
                            index = TransKeyActivity.digitOrder[decInputData[1] - 1];
                            break;
                        case 6:
                            index = TransKeyActivity.shuffleOrder[decInputData[1] - 1];
                            break;
                        case 7:
                            index = TransKeyActivity.layoutOrder[decInputData[1] - 1];
                            break;
                        case 8:
                            index = TransKeyActivity.keyMapping[decInputData[1] - 1];
                            break;
                        case 9:
                            index = TransKeyActivity.keypadOrder[decInputData[1] - 1];
                            break;
                        case 10:
                            index = TransKeyActivity.symbolOrder[decInputData[1] - 1];
                            break;
                    }
                    // Only the low byte of the decoded word is stored.
                    produceString[produceStringPos++] = (byte) DEC_WORD(index);

                    decInputData[0] = 0;
                    decInputData[1] = 0;
                    // Wipes the decrypted block and the cipher copy before the next block.
                    Arrays.fill(decInputData, (byte) 0);
                    Arrays.fill(buf, (byte) 0);
                }

            } catch (Exception e) {
                if (Global.debug)
                    e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * Same as getPBKDF2DataEncryptCipherDataEx, except that a (0,0) block ends the loop and the
     * characters decoded so far are still encrypted and returned.
     */
    public String getPBKDF2DataEncryptCipherDataExWithPadding(String encryptedInput) {

        if (encryptedInput == null || encryptedInput.length() < 72 || (encryptedInput.length() % 32) != (HmacDispatcher.getDigestLength() % 32))
            return null;


        String hmac = encryptedInput.substring(0, HmacDispatcher.getDigestLength());
        encryptedInput = encryptedInput.substring(HmacDispatcher.getDigestLength());

        byte[] computedHMAC = HmacDispatcher.hmac(encryptedInput.toLowerCase(), keyData.secureKey, 16);
        byte[] computedHMAC2 = (asHexString(computedHMAC)).getBytes();
        String finalHMACTemp = new String(computedHMAC2);


        if (!hexEquals(finalHMACTemp, hmac))
            return null;


        {
            Arrays.fill(workBuffer, (byte) 0);

            byte[] encryptedInputByte = toByteArray(encryptedInput);
            byte[] buf = new byte[16];

            int produceStringPos = 0;

            for (int i = 0; i < encryptedInput.length() / 32; i++) {
                try {
                    System.arraycopy(encryptedInputByte, i * 16, buf, 0, 16);

                    byte[] decInputData = new byte[16];

                    if (Global.useModule == 0) {
                        seedCipher.SeedContext_DecryptCbc(iv, buf, 16, decInputData);
                    } else if (Global.useModule == 1) {
                        decInputData = CMVP_Wrapper.getInstance().decryptData(buf, 16, keyData.secureKey);
                    }

                    //a zero block ends the input
                    if (decInputData[0] == 0 && decInputData[1] == 0)
                        break;

                    if (decInputData[0] == -1 && decInputData[1] == -1) {
                        Arrays.fill(decInputData, (byte) 0);
                        Arrays.fill(buf, (byte) 0);
                    } else {

                        int index = 0;
                        switch (decInputData[0] - 1) {
                            case 4:
                                index = TransKeyActivity.spaceOrder[decInputData[1] - 1];
                                break;
                            case 5:
                                index = TransKeyActivity.digitOrder[decInputData[1] - 1];
                                break;
                            case 6:
                                index = TransKeyActivity.shuffleOrder[decInputData[1] - 1];
                                break;
                            case 7:
                                index = TransKeyActivity.layoutOrder[decInputData[1] - 1];
                                break;
                            case 8:
                                index = TransKeyActivity.keyMapping[decInputData[1] - 1];
                                break;
                            case 9:
                                index = TransKeyActivity.keypadOrder[decInputData[1] - 1];
                                break;
                            case 10:
                                index = TransKeyActivity.symbolOrder[decInputData[1] - 1];
                                break;
                        }
                        workBuffer[produceStringPos++] = (byte) DEC_WORD(index);
                        decInputData[0] = 0;
                        decInputData[1] = 0;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            // paddSize counts every block after the HMAC, including filler blocks and any after
            // the (0,0) block; for example, 5 blocks give 16.
            int paddSize = (encryptedInput.length() / 32) % 16 == 0 ? (encryptedInput.length() / 32) : ((encryptedInput.length() / (32 * 16)) * 16 + 16);

            byte[] finalResp = new byte[paddSize];

            seedCipher.SeedContext_SetKey(getSecureKey());
            byte[] paddedData = new byte[paddSize - 0];
            System.arraycopy(workBuffer, 0, paddedData, 0,
                    paddedData.length);

            seedCipher.SeedContext_PBKDFEncryptCbc(iv, workBuffer, paddSize, finalResp);

            Arrays.fill(paddedData, (byte) 0);
            Arrays.fill(workBuffer, (byte) 0);
            return bytesToHex(finalResp);
        }

    }


    /**
     * PBKDF2 re-encryption without an HMAC: the input must be whole 32-hex-character blocks, and a
     * (0,0) block returns null.
     */
    public String getPBKDF2DataEncryptCipherData(String encryptedInput) {

        if (encryptedInput == null || encryptedInput.length() < 32 || (encryptedInput.length() % 32) != 0)
            return null;

        {
            Arrays.fill(workBuffer, (byte) 0);

            byte[] encryptedInputByte = toByteArray(encryptedInput);
            byte[] buf = new byte[16];

            int produceStringPos = 0;

            for (int i = 0; i < encryptedInput.length() / 32; i++) {
                try {
                    System.arraycopy(encryptedInputByte, i * 16, buf, 0, 16);

                    byte[] decInputData = new byte[16];

                    if (Global.useModule == 0) {
                        seedCipher.SeedContext_DecryptCbc(iv, buf, 16, decInputData);
                    } else if (Global.useModule == 1) {
                        decInputData = CMVP_Wrapper.getInstance().decryptData(buf, 16, keyData.secureKey);
                    }
                    if (decInputData[0] == 0 && decInputData[1] == 0) {
                        return null;
                    } else if (decInputData[0] == -1 && decInputData[1] == -1) {
                        decInputData[0] = 0;
                        decInputData[1] = 0;
                        Arrays.fill(decInputData, (byte) 0);
                        Arrays.fill(buf, (byte) 0);
                    } else {

                        int index = 0;
                        switch (decInputData[0] - 1) {
                            case 4:
                                index = TransKeyActivity.spaceOrder[decInputData[1] - 1];
                                break;
                            case 5:
                                index = TransKeyActivity.digitOrder[decInputData[1] - 1];
                                break;
                            case 6:
                                index = TransKeyActivity.shuffleOrder[decInputData[1] - 1];
                                break;
                            case 7:
                                index = TransKeyActivity.layoutOrder[decInputData[1] - 1];
                                break;
                            case 8:
                                index = TransKeyActivity.keyMapping[decInputData[1] - 1];
                                break;
                            case 9:
                                index = TransKeyActivity.keypadOrder[decInputData[1] - 1];
                                break;
                            case 10:
                                index = TransKeyActivity.symbolOrder[decInputData[1] - 1];
                                break;
                        }
                        workBuffer[produceStringPos++] = (byte) DEC_WORD(index);
                        decInputData[0] = 0;
                        decInputData[1] = 0;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            // Same rounding as the Ex variants, written differently: 20 blocks become 20 / 16 * 16
            // + 16 = 32.
            int paddSize = (encryptedInput.length() / 32) % 16 == 0 ? (encryptedInput.length() / 32) : ((encryptedInput.length() / 32) / 16 * 16 + 16);

            byte[] finalResp = new byte[paddSize];

            seedCipher.SeedContext_SetKey(getSecureKey());
            byte[] paddedData = new byte[paddSize - 0];
            System.arraycopy(workBuffer, 0, paddedData, 0,
                    paddedData.length);

            // Only paddSize bytes of workBuffer are encrypted, e.g. 16 bytes for anywhere from 1
            // to 16 blocks.
            seedCipher.SeedContext_PBKDFEncryptCbc(iv, workBuffer, paddSize, finalResp);

            Arrays.fill(paddedData, (byte) 0);
            Arrays.fill(workBuffer, (byte) 0);
            return bytesToHex(finalResp);
        }
    }


    /**
     * Decodes every block into one char of a string for decryptSecureData. It has no terminator or
     * filler handling and no symbolOrder case, so a first byte of 11 or any unknown value appends
     * char 0. Any exception discards the partial result and returns emptyString.
     */
    public String getDecryptCipherDataOld(String encryptedInput) {
        if (encryptedInput == null || encryptedInput.length() < 32)
            return emptyString;

        StringBuilder produceString = new StringBuilder();

        byte[] encryptedInputByte = toByteArray(encryptedInput);
        byte[] buf = new byte[16];

        // Trailing hex characters that do not fill a 32-character block are not decrypted.
        for (int i = 0; i < encryptedInput.length() / 32; i++) {
            try {
                System.arraycopy(encryptedInputByte, i * 16, buf, 0, 16);
                byte[] decInputData = new byte[16];

                if (Global.useModule == 0) {
                    seedCipher.SeedContext_DecryptCbc(iv, buf, 16, decInputData);
                } else if (Global.useModule == 1) {
                    decInputData = CMVP_Wrapper.getInstance().decryptData(buf, 16, keyData.secureKey);
                }

                int index = 0;
                switch (decInputData[0] - 1) {
                    case 4:
                        index = TransKeyActivity.spaceOrder[decInputData[1] - 1];
                        break;
                    case 5:
                        index = TransKeyActivity.digitOrder[decInputData[1] - 1];
                        break;
                    case 6:
                        index = TransKeyActivity.shuffleOrder[decInputData[1] - 1];
                        break;
                    case 7:
                        index = TransKeyActivity.layoutOrder[decInputData[1] - 1];
                        break;
                    case 8:
                        index = TransKeyActivity.keyMapping[decInputData[1] - 1];
                        break;
                    case 9:
                        index = TransKeyActivity.keypadOrder[decInputData[1] - 1];
                        break;
                }
                // The full 16-bit decoded word becomes the char, unlike the byte-oriented methods,
                // which keep only its low byte.
                produceString.append((char) DEC_WORD(index));
            } catch (Exception e) {
                return emptyString;
            }
        }
        return produceString.toString();
    }


    //compares two hex strings case-insensitively in constant time
    private static boolean hexEquals(String a, String b) {
        // Both sides are lowercased, so the HMAC prefix may be in either case; strings of
        // different lengths compare unequal.
        return MessageDigest.isEqual(a.toLowerCase().getBytes(), b.toLowerCase().getBytes());
    }

    //return the string with hex characters
    private static String bytesToHex(byte[] b) {
        // Concatenates two lowercase digits per byte with no prefix, so the output is always
        // exactly twice the input length.
        String result = emptyString;
        for (int i = 0; i < b.length; i++) {
            result += byteToHex(b[i]);
        }
        return result;
    }

    //convert byte to hex
    private static String byteToHex(byte num) {
        char[] hexDigits = new char[2];
        // The byte is sign-extended to an int before >>>, so the mask is needed: for (byte) 0xFF,
        // (-1 >>> 4) & 0xF is 15, giving "ff".
        hexDigits[0] = Character.forDigit((num >>> 4) & 0xF, 16);
        hexDigits[1] = Character.forDigit((num & 0xF), 16);
        return new String(hexDigits);
    }
}
