/*
 * Turns each typed character into a 16-byte block that carries a keypad code, a key index and 14
 * random bytes. Each block is encrypted with a TransKeyCipher keyed by the caller's secure key,
 * and the encrypted blocks are joined and hex-encoded. An HMAC over the lowercase hex is placed in
 * front of it. A second output adds random filler blocks up to 32 entries, with its own HMAC. The
 * instance keeps the result strings, the reused block and salt buffers, and the last error code
 * between calls, so one instance should not run two encryptions at once. Static helpers pass a
 * cipher string and secure key to RSA or ECC packet builders.
 */
package com.quarira.transkey.encrypt;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.crypto.PacketBuilder;
import com.quarira.transkey.crypto.RsaMessageCipher;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HmacDispatcher;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TransKeyEncrypt {
   public static final int ENCODING_CIPHER = 1;
   public static final int ENCODING_CIPHER_EX = 2;
   public static final int ENCODING_CIPHER_EX_WITHPADDING = 3;
   public static final int QWERTY_UPPER_KEYPAD_TYPE = 6;
   public static final int QWERTY_LOWER_KEYPAD_TYPE = 5;
   public static final int SYMBOL_KEYPAD_TYPE = 9;
   public static final int ERR_MTKENCRYPT_NORMAL = 0;
   public static final int ERR_MTKENCRYPT_ENCRYPT = -4;
   public static final int ERR_MTKENCRYPT_CREATESECURERANDOM = -3;
   public static final int ERR_MTKENCRYPT_INVALIDENCODINGTYPE = -2;
   public static final int ERR_MTKENCRYPT_INVALIDPLAIN = -1;
   private final String emptyString = "";
   private static int[] lowerKeyCodes = new int[0];
   private static int[] upperKeyCodes = new int[0];
   private static int[] symbolKeyCodes = new int[0];
   private int lastError;
   private byte[] cipherBytes = null;
   private byte[] salt;
   private byte[] block;
   private String cipherHex;
   private int blockCount;
   private String paddedHex;
   private String fullCipher;

   /**
    * Scans the table in order and returns the first matching position, so with duplicate codes the
    * earliest one wins; it returns 0 both for a match in the first slot and for no match.
    */
   private int indexOf(int[] table, int word) {
      int index = 0;

      for(index = 0; index < table.length; ++index) {
         if(table[index] == word) {
            return index;
         }
      }

      return 0;
   }

   /**
    * Returns null for a null or empty array; otherwise it keeps only the last two characters of
    * each byte's hex text, so the output length is twice the byte count.
    */
   private static String bytesToHex(byte[] bytes) {
      if(bytes != null && bytes.length != 0) {
         StringBuffer buf = new StringBuffer(bytes.length * 2);

         for(int i = 0; i < bytes.length; ++i) {
            String s = PopupWindows.decode("") + Integer.toHexString(255 & bytes[i]);
            int idx = s.length() - 2;
            buf.append(s.substring(idx));
         }

         return buf.toString();
      } else {
         return null;
      }
   }

   /**
    * Resets only the per-call results and error, and keeps the salt and block buffers, which the
    * constructor allocates before it calls this.
    */
   public void clear() {
      this.lastError = ERR_MTKENCRYPT_NORMAL;
      this.cipherBytes = null;
      this.blockCount = 0;
      this.cipherHex = null;
      this.fullCipher = null;
      this.paddedHex = null;
   }

   public TransKeyEncrypt() {
      this.blockCount = 0;
      this.salt = new byte[14];
      this.block = new byte[16];
      this.clear();
   }

   public String getVersion() {
      return "";
   }

   public int getLastError() {
      return this.lastError;
   }

   /**
    * A character that matches neither pattern, including a space or digit, falls through to the
    * symbol keypad type.
    */
   private int keypadTypeOf(char key) {
      String sKey = String.valueOf(key);
      if(sKey.matches(PBKDF.decode(""))) {
         return QWERTY_LOWER_KEYPAD_TYPE;
      } else if(sKey.matches(PopupWindows.decode(""))) {
         return QWERTY_UPPER_KEYPAD_TYPE;
      } else {
         return SYMBOL_KEYPAD_TYPE;
      }
   }

   public String encrypt(char[] plain, byte[] secureKey, int encodingMode) {
      // Clearing first means getLastError and the result fields describe only this call, even when
      // it returns early with null.
      this.clear();
      if(plain != null && plain.length >= 1) {
         TransKeyCipher cipher = new TransKeyCipher();
         cipher.setSecureKey(secureKey);
         char[] keys = plain;
         int count = plain.length;

         for(int i = 0; i < count; ++i) {
            char key = keys[i];
            int keypadType = this.keypadTypeOf(key);
            int keyIndex;
            // The stored type byte is the constant plus one: lower 5 becomes 6, upper 6 becomes 7
            // and symbol 9 becomes 10. The index byte is also shifted by one, so a match at
            // position 0 is stored as 1.
            switch(keypadType) {
            case 5:
               this.block[0] = (byte)(keypadType + 1);
               keyIndex = this.indexOf(lowerKeyCodes, TransKeyCipher.ENC_WORD(key));
               this.block[1] = (byte)(keyIndex + 1);
               break;
            case 6:
               this.block[0] = (byte)(keypadType + 1);
               keyIndex = this.indexOf(upperKeyCodes, TransKeyCipher.ENC_WORD(key));
               this.block[1] = (byte)(keyIndex + 1);
               break;
            case 9:
               this.block[0] = (byte)(keypadType + 1);
               keyIndex = this.indexOf(symbolKeyCodes, TransKeyCipher.ENC_WORD(key));
               this.block[1] = (byte)(keyIndex + 1);
            }

            try {
               // Bytes 2 to 15 of the block receive the 14 random bytes, leaving the two code
               // bytes untouched. If the named algorithm is missing, a default SecureRandom fills
               // them instead; any other failure aborts with the secure-random error.
               SecureRandom secureRandom = SecureRandom.getInstance(PBKDF.decode(""));
               secureRandom.nextBytes(this.salt);
               System.arraycopy(this.salt, 0, this.block, 2, this.salt.length);
            } catch (NoSuchAlgorithmException ex) {
               SecureRandom fallback = new SecureRandom();
               byte[] seed = new byte[14];
               fallback.nextBytes(seed);
               System.arraycopy(seed, 0, this.block, 2, seed.length);
               ex.printStackTrace();
            } catch (Exception ex) {
               this.lastError = ERR_MTKENCRYPT_CREATESECURERANDOM;
               ex.printStackTrace();
               return null;
            }

            // A fresh zeroed salt replaces the one just copied, so no random bytes are carried
            // into the next block.
            this.salt = new byte[14];
            // the space key is always sent with a fixed keypad code
            if(key == 32) {
               this.block[0] = (byte)QWERTY_UPPER_KEYPAD_TYPE;
               this.block[1] = 37;
            }

            try {
               byte[] encrypted = cipher.encryptData(this.block, this.block.length);
               byte[] joined;
               // The first encrypted block becomes the whole buffer. Each later block is appended
               // into a new array that holds 16 bytes for every block counted so far plus one; for
               // example, the third key gets a 48-byte array.
               if(this.blockCount <= 0) {
                  this.cipherBytes = encrypted;
               } else {
                  joined = new byte[(this.blockCount + 1) * this.block.length];
                  System.arraycopy(this.cipherBytes, 0, joined, 0, this.cipherBytes.length);
                  System.arraycopy(encrypted, 0, joined, this.cipherBytes.length, encrypted.length);
                  this.cipherBytes = joined;
               }

               ++this.blockCount;
            } catch (Exception ex) {
               this.lastError = ERR_MTKENCRYPT_ENCRYPT;
               ex.printStackTrace();
               return null;
            }
         }

         // Zeroing the block means each filler block carries zero in its two code bytes and only
         // the fresh random bytes after them.
         this.block = new byte[this.block.length];
         this.cipherHex = TransKeyCipher.asHexString(this.cipherBytes);
         this.paddedHex = this.cipherHex;
         // The HMAC input is the lowercase hex text, not the raw bytes. The 16 is passed through
         // to HmacDispatcher.
         byte[] mac = HmacDispatcher.hmac(this.cipherHex.toLowerCase(), secureKey, 16);
         String macHex = TransKeyCipher.asHexString(mac);
         this.fullCipher = macHex + this.cipherHex;

         // pad the output with random blocks up to 32 entries
         for(int i = 0; i < 32 - plain.length; ++i) {
            try {
               SecureRandom secureRandom = SecureRandom.getInstance(PopupWindows.decode(""));
               secureRandom.nextBytes(this.salt);
               System.arraycopy(this.salt, 0, this.block, 2, this.salt.length);
            } catch (NoSuchAlgorithmException ex) {
               SecureRandom fallback = new SecureRandom();
               byte[] seed = new byte[14];
               fallback.nextBytes(seed);
               System.arraycopy(seed, 0, this.block, 2, seed.length);
               ex.printStackTrace();
            } catch (Exception ex) {
               this.lastError = ERR_MTKENCRYPT_CREATESECURERANDOM;
               ex.printStackTrace();
               return null;
            }

            this.salt = new byte[14];
            byte[] padBlock = cipher.encryptData(this.block, this.block.length);
            String padHex = bytesToHex(padBlock);
            this.paddedHex = this.paddedHex + padHex;
         }

         // The block is zeroed again so no key-derived bytes from the last filler remain in the
         // instance's buffer.
         this.block = new byte[this.block.length];
         // The padded form gets its own HMAC computed over the filler as well, so its prefix
         // differs from the one in fullCipher.
         byte[] paddedMac = HmacDispatcher.hmac(this.paddedHex.toLowerCase(), secureKey, 16);
         String paddedMacHex = TransKeyCipher.asHexString(paddedMac);
         this.paddedHex = paddedMacHex + this.paddedHex;
         // The mode is checked only after all three forms are built, so an invalid mode still does
         // the full work, then sets the error and returns null.
         if(encodingMode == ENCODING_CIPHER) {
            return this.cipherHex;
         } else if(encodingMode == ENCODING_CIPHER_EX) {
            return this.fullCipher;
         } else if(encodingMode == ENCODING_CIPHER_EX_WITHPADDING) {
            return this.paddedHex;
         } else {
            this.lastError = ERR_MTKENCRYPT_INVALIDENCODINGTYPE;
            return null;
         }
      } else {
         this.lastError = ERR_MTKENCRYPT_INVALIDPLAIN;
         return null;
      }
   }

   /**
    * Both RSA overloads, and the ECC method below, simply return what their builder returns for
    * the given cipher text, secure key and public key material.
    */
   public static String encryptSecureKeyByRSA(String cipher, String secureKey, byte[] publicKey) {
      return RsaMessageCipher.buildPacket(cipher, secureKey, publicKey);
   }

   public static String encryptSecureKeyByECC(String cipher, String secureKey, byte[] pubKey) {
      return PacketBuilder.buildEncryptedPacket(cipher, secureKey, pubKey);
   }

   public static String encryptSecureKeyByRSA(String cipher, String secureKey, byte[] modulus, byte[] exponent) {
      return RsaMessageCipher.encrypt(cipher, secureKey, modulus, exponent);
   }
}
