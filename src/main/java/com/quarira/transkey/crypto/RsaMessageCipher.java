/*
 * Encrypts two inputs with the same Base64 X.509 public key and joins the results into one text
 * packet. Cipher and key factory are looked up by algorithm name only, so JCA picks the first
 * installed provider that supports them. buildPacket encrypts hashedData and lays out a size
 * field, the formatted ciphertext, random filler up to 256 characters, a size field for randomKey,
 * and randomKey itself. encrypt then appends a formatted block of the encrypted nbcaData. Every
 * failure is printed and returns null.
 */
package com.quarira.transkey.crypto;

import android.util.Base64;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.pattern.zhanghai.MessageTable;
import com.quarira.transkey.util.RandomSource;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Builds RSA-encrypted TransKey packets.
 */
public class RsaMessageCipher 
{
	private static String rsaTag = "TransKeyRSA";

	/**
	 * The public key is parsed twice, once for each encryption. A null from buildPacket stops the
	 * method before nbcaData is encrypted. An exception from the second encryption falls to the
	 * catch blocks, which also return null.
	 */
	public static String encrypt(String certPemBase64, String randomKey, byte[] hashedData, byte[] nbcaData) 
	{
		try 
		{
			String packet = buildPacket(certPemBase64, randomKey, hashedData);
			if (packet == null)
				return null;
			String encDeviceInfo = formatKeyBlock(packet, rsaEncrypt(certPemBase64, nbcaData));
			
			// The decoded substring is removed from the whole result, including the appended key
			// block.
			return encDeviceInfo.replace(MessageTable.decode(""), "");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (InvalidKeySpecException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (InvalidKeyException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The encrypted bytes are Base64-encoded, placed into a decoded format string, and appended
	 * after the payload.
	 */
	private static String formatKeyBlock(String payload, byte[] nbcaData) 
	{
		String keyBlock = String.format(PopupWindows.decode(""), Base64.encodeToString(nbcaData, Base64.DEFAULT));
		return new StringBuilder().insert(0, payload).append(keyBlock).toString();
	}

	public static String buildPacket(String certPemBase64, String randomKey, byte[] hashedData) 
	{
		try 
		{
			byte[] cipherPack = rsaEncrypt(certPemBase64, hashedData);
			String encryptPack = String.format(PopupWindows.decode(""), Base64.encodeToString(cipherPack, Base64.DEFAULT));
			
			encryptPack = encryptPack.replace(MessageTable.decode(""), "");
			// The filler count uses the stripped length. For example, a length of 172 gives 84
			// filler characters, and a length of 256 or more gives none. The size fields are then
			// padded with one prefix per digit below four.
			String encryptPack2 = randomString(256 - encryptPack.length());
			String encryptPackSize = String.valueOf(encryptPack.length());
			String keyPadSize = String.valueOf(randomKey.length());
			int payloadSizePadding = 4 - encryptPackSize.length();
			int keyPadSizePadding = 4 - keyPadSize.length();
			
			for (int i = 0; i < payloadSizePadding; i++) 
				encryptPackSize = new StringBuilder().insert(0, PopupWindows.decode("")).append(encryptPackSize).toString();
			for (int i = 0; i < keyPadSizePadding; i++) 
				keyPadSize = new StringBuilder().insert(0, MessageTable.decode("")).append(keyPadSize).toString();
			
			encryptPackSize = new StringBuilder().insert(0, encryptPackSize).append(encryptPack).append(encryptPack2).append(keyPadSize).append(randomKey).toString();
			
			// This final replace covers the whole assembled string, including randomKey and the
			// filler, not just the ciphertext.
			return encryptPackSize.replace(PopupWindows.decode(""), "");
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (InvalidKeySpecException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (InvalidKeyException e) 
		{
			e.printStackTrace();
			return null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Exceptions are thrown, not caught here, so each caller decides the outcome. A malformed
	 * Base64 key, an unknown algorithm, or input too long for the key ends in a null return from
	 * the callers.
	 */
	private static byte[] rsaEncrypt(String certPemBase64, byte[] deviceInfo) 
		throws Exception 
	{
		PublicKey publicKey = KeyFactory.getInstance(MessageTable.decode("")).generatePublic(
			new X509EncodedKeySpec(Base64.decode(certPemBase64, Base64.DEFAULT)));
		Cipher cp = Cipher.getInstance(PopupWindows.decode(""));
		
		cp.init(Cipher.ENCRYPT_MODE, publicKey);

		return cp.doFinal(deviceInfo);
	}
	
	/**
	 * Each character is a lowercase letter or a single digit, chosen by a coin flip. A zero or
	 * negative pLen returns an empty string.
	 */
	private static String randomString(int pLen) 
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
			{
				stringbuffer.append(random.nextInt(10));
			}
		}

		return stringbuffer.toString();
	}
}
