/*
 * Binds the native cipher module. The static block loads both native libraries when the class
 * first initializes, before any native method can run.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;

import java.io.File;

/**
 * CMVP Interface
 */
public class TransKeyCMVP {

	private static final String keySharpLibName = "KeySharpCryptoV1_4";
	private static final String transKeyLibName = "TransKeyCMVP";

	static {
		// cmvp loadlibrary
		System.loadLibrary(keySharpLibName);
		System.loadLibrary(transKeyLibName);

	}

	public native int InitModule(String path);
	public native byte[] GenerateSeedKey();
	public native byte[] decryptData(byte[] data, int size, int mode,
			byte[] iv, int iv_len);
	public native byte[] encryptData(byte[] data, int size, int mode,
			byte[] iv, int iv_len);
	public native byte[] getRandom(int len);
	public String getLibraryPath(Context context) {
		StringBuilder fullPath = new StringBuilder().append(context.getApplicationInfo().nativeLibraryDir);
		// Joins nativeLibraryDir with the platform file name of the first library, which on
		// Android is lib + name + .so.
		return fullPath.append(File.separator).append(
				System.mapLibraryName(keySharpLibName)).toString();
	}
}
