/*
 * Computes an HMAC over SHA-1 with the Sha1Digest class. The key is fitted to one 64-byte block,
 * XORed with 0x36 and 0x5c, and the message is hashed in an inner keyed pass whose digest feeds an
 * outer keyed pass.
 */
package com.quarira.transkey.sha;

public class HmacSha1 {

	public static byte[] hmacSha1(String message, byte[] key, int keyLen) {
		byte[] o_key_pad = new byte[64];
		byte[] i_key_pad = new byte[64];
		byte[] msgBytes;
		byte[] keyBytes = new byte[64];
		Sha1Digest sHA1Digest = new Sha1Digest();
		// Keys longer than the 64-byte block are first replaced by their 20-byte digest, and
		// shorter keys are zero-filled. When the key is not replaced, keyLen must not exceed
		// key.length or the copy throws.
		if (keyLen > 64) {
			key = sHA1Digest.digest(key);
			keyLen = key.length;
		}
		int ctr;
		for (ctr = 0; ctr < keyLen; ctr++) {
			keyBytes[ctr] = key[ctr];
		}

		while (ctr < 64)
			keyBytes[ctr++] = 0;
		for (ctr = 0; ctr < 64; ctr++) {
			i_key_pad[ctr] = (byte) (keyBytes[ctr] ^ 0x36);
			o_key_pad[ctr] = (byte) (keyBytes[ctr] ^ 0x5c);
		}

		msgBytes = message.getBytes();
		return sHA1Digest.digest(concat(o_key_pad,
				sHA1Digest.digest(concat(i_key_pad, msgBytes))));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte bytes[] = new byte[a.length + b.length];
		int ctr;
		for (ctr = 0; ctr < a.length; ctr++)
			bytes[ctr] = a[ctr];

		for (ctr = 0; ctr < b.length; ctr++)
			bytes[ctr + a.length] = b[ctr];

		return bytes;
	}
}
