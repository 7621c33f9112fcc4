/*
 * Public-key encrypts device data and wraps it in a text packet; the static block installs the
 * Spongy Castle provider first, so the provider name used below can be resolved.
 * buildEncryptedPacket parses a Base64 X.509 public key and encrypts devInfo with it. It then lays
 * out the packet in this order: a size field, the formatted ciphertext, random filler, a size
 * field for inputMsg, and inputMsg itself. Any exception is logged and turns into a null return,
 * so callers must check for null.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomSource;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Builds RSA-encrypted packets through an explicitly named provider.
 */
public class PacketBuilder 
{
	private static final String tag = "";
	
	static
	{
		// Position 1 is the most preferred slot. If a provider with the same name is already
		// installed, JCA leaves the list unchanged and the call returns -1.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}
	
	/**
	 * Each of the pLen characters is picked by a coin flip: either a lowercase letter ('a' is 97,
	 * plus 0 to 25) or a single digit. A zero or negative pLen yields an empty string.
	 */
	private static String randomCode(int pLen) 
	{
		RandomSource random = RandomSource.getInstance();
		StringBuffer stringbuffer = new StringBuffer();

		for (int i = 0; i < pLen; i++)
		{
		      if (random.nextBoolean()) 
		      {
		        char c = (char)(random.nextInt(26) + 97);
		        stringbuffer.append(c);
		      } 
		      else 
		        stringbuffer.append(random.nextInt(10));
		}

		return stringbuffer.toString();
	}

	public static String buildEncryptedPacket(String rsaPublicKey, String inputMsg, byte[] devInfo) 
	{
		try 
		{
			PublicKey pubKey = KeyFactory.getInstance(PBKDF.decode(""), PopupWindows.decode(""))
					.generatePublic(new X509EncodedKeySpec(android.util.Base64.decode(rsaPublicKey, android.util.Base64.DEFAULT)));
			
			Cipher cp = Cipher.getInstance(PBKDF.decode(""), PopupWindows.decode(""));
			// The mode value 1 is Cipher.ENCRYPT_MODE. doFinal throws if devInfo is too long for
			// the key, and that exception ends in a null return.
			cp.init(1, pubKey);
			
			byte[] encrypted = cp.doFinal(devInfo);
			String encryptPack = String.format(PBKDF.decode(""), android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT));
			// The substring is stripped before the length is measured, so the size field and the
			// filler count below both refer to the stripped text.
			encryptPack = encryptPack.replace(PopupWindows.decode(""), "");

			// Filler brings the ciphertext part up to 256 characters. For example, a length of 180
			// gives 76 filler characters; a length of 256 or more gives no filler.
			String encryptPack2 = randomCode(256 - encryptPack.length());
			
			String payloadSize = String.valueOf(encryptPack.length());
			String inputMsgSize = String.valueOf(inputMsg.length());
			int payloadSizeDigits = payloadSize.length();
			int inputMsgSizeDigits = inputMsgSize.length();

			// The loop adds one prefix string per missing digit below four. A three-digit size
			// such as "180" gets one prefix.
			for (int i = 0; i < 4 - payloadSizeDigits; i++)
				payloadSize = new StringBuilder().insert(0, PBKDF.decode("")).append(payloadSize).toString();

			for (int i = 0; i < 4 - inputMsgSizeDigits; i++)
				inputMsgSize = new StringBuilder().insert(0, PopupWindows.decode("")).append(inputMsgSize).toString();

			return new StringBuilder().insert(0, payloadSize).append(encryptPack).append(encryptPack2).append(inputMsgSize).append(inputMsg).toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			
			Logger.debug(tag, new StringBuilder().insert(0, PBKDF.decode("")).append(e.getMessage()).toString());
			return null;
		}	
	}
}
