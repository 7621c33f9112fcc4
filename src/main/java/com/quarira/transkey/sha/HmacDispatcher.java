/*
 * Routes HMAC work to the SHA-1 or SHA-256 code by Global.HMAC_ALGORITHM: 0 selects SHA-1 and any
 * other value SHA-256. Each method rereads the flag on every call.
 */
package com.quarira.transkey.sha;

import com.quarira.transkey.Global;

public class HmacDispatcher {

	private static final String LOG_TAG_PREFIX = "SSCrypto_HMACSHA";

	private static final String ALG_SHA1 = "HmacSHA1";
	private static final String ALG_SHA256 = "HmacSHA256";

	private static final int BLOCK_SIZE_SHA256 = 64;	
	private static final int DIGEST_SIZE_SHA1 = 40;
	
	public static String getAlgorithmName() {
		if (Global.HMAC_ALGORITHM == 0)
			return ALG_SHA1;
		else
			return ALG_SHA256;
	}

	public static int getDigestLength() {
		if (Global.HMAC_ALGORITHM == 0)
	         return DIGEST_SIZE_SHA1;
		else
	         return BLOCK_SIZE_SHA256;
	}

	/**
	 * keyLen reaches only the SHA-1 path. The SHA-256 path keys on the whole array and returns
	 * null if its Mac setup fails.
	 */
	public static byte[] hmac(String message, byte[] key, int keyLen) {
      byte result[] = null;
      if (Global.HMAC_ALGORITHM == 0)
         result = HmacSha1.hmacSha1(message, key, keyLen);
      else
         result = HmacSha256.hmacSha256(message, key);

      return result;
	}

}
