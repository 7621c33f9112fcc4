/*
 * Computes HMAC-SHA256 through the platform's javax.crypto Mac. Any failure, such as a null key
 * rejected by SecretKeySpec, is logged and turns into a null result, so callers must check for
 * null.
 */
package com.quarira.transkey.sha;

import com.quarira.transkey.util.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256 {

	private static final String LOG_TAG = "SSCrypto_HMACSHA256";

	public static byte[] hmacSha256(String message, byte[] key) {
		byte result[] = null;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret = new SecretKeySpec(key, "HmacSHA256");
			mac.init(secret);
			result = mac.doFinal(message.getBytes());
		}
		catch (Exception ex) {
			Logger.debug(LOG_TAG,ex.getMessage());
		}
		return result;

	}

}
