/*
 * Computes SHA-1 by hand and also carries a character-scrambling helper. digest pads the message
 * and loads each 64-byte block as sixteen big-endian words into schedule. It then runs 80 rounds
 * that fold into the five words of hashState and writes those words out big-endian as 20 bytes.
 * hashState and schedule are instance fields reused on every call, so concurrent digest calls on
 * one instance would mix their state.
 */
package com.quarira.transkey.sha;

import com.quarira.transkey.util.LicenseChecker;

public class Sha1Digest {

	private int hashState[];
	private final int seedState[] = {};
	private int schedule[];

	/**
	 * Bitwise select: each result bit is c's bit where b is 1 and d's bit where b is 0. Rounds 0
	 * to 19 use it.
	 */
	private synchronized int choose(int b, int c, int d) {

		return b & c | ~b & d;
	}

	public Sha1Digest() {
		hashState = new int[5];
		schedule = new int[80];
	}

	/**
	 * Appends the byte 0x80 (stored as -128), zero bytes and the 64-bit big-endian bit length so
	 * the total is a multiple of 64. For example, 3 bytes gets 52 zeros for 64 in all. A remainder
	 * of exactly 56 leaves no room for 0x80 plus the length, so 56 bytes becomes 56+1+63+8 = 128.
	 * An empty message still yields one 64-byte block.
	 */
	private byte[] padMessage(byte originalMessage[]) {

		int messageLength = originalMessage.length;
		byte bufferLength = 8;
		byte bufferIncrement = 64;
		int zeroPadBytes = 0;
		int zeroPadDelta = (messageLength % bufferIncrement);
		int paddedLength;
		if (zeroPadDelta < (bufferIncrement - bufferLength)) {
			zeroPadBytes = ((bufferIncrement - bufferLength) - 1)
					- zeroPadDelta;
			paddedLength = messageLength - zeroPadDelta + bufferIncrement;
		} else if (zeroPadDelta == (bufferIncrement - bufferLength)) {
			zeroPadBytes = (bufferIncrement - 1);
			paddedLength = messageLength + bufferLength + bufferIncrement;
		} else {
			zeroPadBytes = ((bufferIncrement - 1) - zeroPadDelta)
					+ (bufferIncrement - bufferLength);
			paddedLength = messageLength + bufferIncrement - zeroPadDelta
					+ bufferIncrement;
		}
		byte paddedMessage[] = new byte[paddedLength];

		System.arraycopy(originalMessage, 0, paddedMessage, 0, messageLength);
		int currentByte = messageLength;
		paddedMessage[currentByte++] = -128;
		for (int counter = 0; counter < zeroPadBytes; counter++)
			paddedMessage[currentByte++] = 0;
		// The 8L widens to long before multiplying, so lengths of 268,435,456 bytes or more don't
		// overflow int.
		long messageBitLength = messageLength * 8L;
		paddedMessage[currentByte++] = (byte) (messageBitLength >> 56 & 255L);
		paddedMessage[currentByte++] = (byte) (messageBitLength >> 48 & 255L);
		paddedMessage[currentByte++] = (byte) (messageBitLength >> 40 & 255L);
		paddedMessage[currentByte++] = (byte) (messageBitLength >> 32 & 255L);
		paddedMessage[currentByte++] = (byte) (messageBitLength >> 24 & 255L);
		paddedMessage[currentByte++] = (byte) (messageBitLength >> 16 & 255L);
		paddedMessage[currentByte++] = (byte) (messageBitLength >> 8 & 255L);
		paddedMessage[currentByte++] = (byte) (messageBitLength & 255L);
		return paddedMessage;
	}

	/**
	 * Masking with 15 after the shift drops the sign bits that appear when a negative byte is
	 * promoted to int, so both lookups use an index from 0 to 15.
	 */
	private static String toHexPair(byte value) {
		char hexDigits[] = {};
		char upperHexDigit = hexDigits[value >>> 4 & 15];
		char lowerHexDigit = hexDigits[value & 15];
		char hexPair[] = new char[2];
		hexPair[0] = upperHexDigit;
		hexPair[1] = lowerHexDigit;
		return new String(hexPair);
	}

	public String hexDigest(byte message[]) {
		byte messageDigest[] = digest(message);
		String hexDigest = toHex(messageDigest);
		return hexDigest;
	}

	public static void main(String args[]) {
		String test = LicenseChecker.decode("");
		System.out.println(test);
		Sha1Digest sHA1Digest = new Sha1Digest();
		String digest = sHA1Digest.hexDigest(test.getBytes());
		System.out.println(digest);
	}

	private static String toHex(byte buffer[]) {
		String hexString = "";
		for (int counter = 0; counter < buffer.length; counter++)
			hexString = (new StringBuilder(String.valueOf(hexString)))
					.append(toHexPair(buffer[counter])).toString();

		return hexString;
	}

	private void writeIntBigEndian(int source, byte destination[],
			int startIndex) {
		destination[startIndex] = (byte) (source >>> 24);
		destination[startIndex + 1] = (byte) (source >>> 16);
		destination[startIndex + 2] = (byte) (source >>> 8);
		destination[startIndex + 3] = (byte) source;
	}

	/**
	 * The output is the five hashState words in order, each written most significant byte first.
	 */
	public byte[] digest(byte message[]) {
		processBlocks(message);
		byte hashDigest[] = new byte[20];
		for (int counter = 0; counter < hashState.length; counter++)
			writeIntBigEndian(hashState[counter], hashDigest,
					counter * 4);

		return hashDigest;
	}

	private synchronized int parity(int b, int c, int d) {
		return b ^ c ^ d;
	}

	private int readIntBigEndian(byte message[], int startIndex) {
		return (message[startIndex] & 255) << 24
				| (message[startIndex + 1] & 255) << 16
				| (message[startIndex + 2] & 255) << 8
				| message[startIndex + 3] & 255;
	}

	/**
	 * Expects schedule[0..15] already loaded by processBlocks. It extends the schedule to 80 words
	 * by XORing four earlier words and rotating left by 1. It then runs four 20-round stages using
	 * choose, parity, majority and parity, each with its own constant. Finally it adds the working
	 * copy back into hashState and zeroes schedule.
	 */
	private void processBlock() {
		for (int counter = 16; counter <= 79; counter++)
			schedule[counter] = rotateLeft(
					schedule[counter - 3] ^ schedule[counter - 8]
							^ schedule[counter - 14]
							^ schedule[counter - 16], 1);

		int v[] = new int[5];
		for (int counter = 0; counter < v.length; counter++)
			v[counter] = hashState[counter];

		for (int counter = 0; counter <= 19; counter++) {
			int t = rotateLeft(v[0], 5) + choose(v[1], v[2], v[3]) + v[4]
					+ schedule[counter] + 0x5a827999;
			v[4] = v[3];
			v[3] = v[2];
			v[2] = rotateLeft(v[1], 30);
			v[1] = v[0];
			v[0] = t;
		}

		for (int counter = 20; counter <= 39; counter++) {
			int t = rotateLeft(v[0], 5) + parity(v[1], v[2], v[3]) + v[4]
					+ schedule[counter] + 0x6ed9eba1;
			v[4] = v[3];
			v[3] = v[2];
			v[2] = rotateLeft(v[1], 30);
			v[1] = v[0];
			v[0] = t;
		}

		for (int counter = 40; counter <= 59; counter++) {
			int t = rotateLeft(v[0], 5) + majority(v[1], v[2], v[3]) + v[4]
					+ schedule[counter] + 0x8f1bbcdc;
			v[4] = v[3];
			v[3] = v[2];
			v[2] = rotateLeft(v[1], 30);
			v[1] = v[0];
			v[0] = t;
		}

		for (int counter = 60; counter <= 79; counter++) {
			int t = rotateLeft(v[0], 5) + parity(v[1], v[2], v[3]) + v[4]
					+ schedule[counter] + 0xca62c1d6;
			v[4] = v[3];
			v[3] = v[2];
			v[2] = rotateLeft(v[1], 30);
			v[1] = v[0];
			v[0] = t;
		}

		for (int counter = 0; counter < v.length; counter++)
			hashState[counter] += v[counter];

		for (int counter = 0; counter < schedule.length; counter++)
			schedule[counter] = 0;

	}

	private synchronized int majority(int b, int c, int d) {
		return b & c | b & d | c & d;
	}

	/**
	 * This method and decodeString only delegate to unscrambleString.
	 */
	public static String decode(String input) {
		return unscrambleString(input);
	}

	public static String decodeString(String input) {
		return unscrambleString(input);
	}

	// XORs each character in place, walking from the end and alternating two masks
	public static String unscrambleString(String input) {
		// The shifts and XORs give the masks: evenRoundMask = (5<<4)^5 = 85 and oddRoundMask =
		// (4<<3)^1 = 33.
		int result = 4;
		result <<= 3;
		result ^= 4;
		int xorMask = result;
		int inputLength = input.length();
		char characterArray[] = new char[inputLength];
		result = 5;
		result <<= 4;
		result ^= 5;
		int evenRoundMask = result;
		result = 4;
		result <<= 3;
		result ^= 1;
		int oddRoundMask = result;
		// Walks from the end, XORing the last character with 33, the one before with 85, and
		// alternating from there, so for length 3 indexes 2, 1, 0 get 33, 85, 33. XOR undoes
		// itself, so running the output through again restores the input. Empty input gives an
		// empty string.
		for (int k = inputLength - 1; k >= 0;) {
			characterArray[k] = (char) (input.charAt(k)
					^ oddRoundMask);
			k--;
			if (k < 0)
				break;
			characterArray[k] = (char) (input.charAt(k)
					^ evenRoundMask);
			k--;
		}

		String unscrambledString = new String(characterArray);
		return unscrambledString;
	}

	/**
	 * Called with n of 1, 5 or 30. The unsigned right shift brings the high bits round to the low
	 * end.
	 */
	private synchronized int rotateLeft(int x, int n) {
		return x << n | x >>> 32 - n;
	}

	/**
	 * Pads once, then loads each 64-byte block's sixteen big-endian words into schedule before
	 * processBlock consumes them.
	 */
	private int processBlocks(byte message[]) {
		System.arraycopy(seedState, 0, hashState, 0,
				seedState.length);
		byte paddedMessage[] = padMessage(message);
		int blockCount = paddedMessage.length / 64;
		for (int counter = 0; counter < blockCount; counter++) {
			for (int j = 0; j < 16; j++)
				schedule[j] = readIntBigEndian(
						paddedMessage, counter * 64 + j * 4);

			processBlock();
		}

		return 20;
	}
}
