package com.quarira.transkey.sha;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * SEED in CBC mode over whole 16-byte blocks. Each call chains from the IV it is given;
 * an IV shorter than a block is taken as zero-filled.
 */
public class SSCrypto_SeedCBC {

	private static final int BLOCK_SIZE = 16;

	private BlockCipher encryptEngine;
	private BlockCipher decryptEngine;

	public void SeedContext_SetKey(byte[] key) {
		encryptEngine = new SEEDEngine();
		encryptEngine.init(true, new KeyParameter(key));
		decryptEngine = new SEEDEngine();
		decryptEngine.init(false, new KeyParameter(key));
	}

	public void SeedContext_EncryptCbc(byte[] iv, byte[] input, int length, byte[] output) {
		byte[] chain = initialVector(iv);
		byte[] block = new byte[BLOCK_SIZE];
		for (int offset = 0; offset + BLOCK_SIZE <= length; offset += BLOCK_SIZE) {
			System.arraycopy(input, offset, block, 0, BLOCK_SIZE);
			SEEDXor(block, block, chain, BLOCK_SIZE);
			encryptEngine.processBlock(block, 0, output, offset);
			System.arraycopy(output, offset, chain, 0, BLOCK_SIZE);
		}
	}

	public void SeedContext_DecryptCbc(byte[] iv, byte[] input, int length, byte[] output) {
		byte[] chain = initialVector(iv);
		byte[] block = new byte[BLOCK_SIZE];
		for (int offset = 0; offset + BLOCK_SIZE <= length; offset += BLOCK_SIZE) {
			decryptEngine.processBlock(input, offset, block, 0);
			SEEDXor(block, block, chain, BLOCK_SIZE);
			System.arraycopy(input, offset, chain, 0, BLOCK_SIZE);
			System.arraycopy(block, 0, output, offset, BLOCK_SIZE);
		}
	}

	// Encrypts the decrypted key buffer again under the key set last, for the PBKDF2 output
	public void SeedContext_PBKDFEncryptCbc(byte[] iv, byte[] input, int length, byte[] output) {
		SeedContext_EncryptCbc(iv, input, length, output);
	}

	public static void SEEDXor(byte[] output, byte[] a, byte[] b, int length) {
		for (int i = 0; i < length; i++)
			output[i] = (byte) (a[i] ^ b[i]);
	}

	private static byte[] initialVector(byte[] iv) {
		byte[] chain = new byte[BLOCK_SIZE];
		if (iv != null)
			System.arraycopy(iv, 0, chain, 0, Math.min(iv.length, BLOCK_SIZE));
		return chain;
	}
}
