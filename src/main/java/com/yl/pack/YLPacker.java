package com.yl.pack;

import android.util.Base64;

/**
 * Wraps the native pack library, converting between its Base64 strings and the hex strings callers
 * use; every failure becomes null rather than an exception.
 */
public class YLPacker {
	static {
		// Loaded once when the class initialises; the native methods fail if the library is
		// absent.
		System.loadLibrary("ylpacker");
	}

	private static native String packJNI(String targetData);

	private static native String unpackJNI(String targetData);

	public static String pack(String targetData) {
		try {
			// The native side returns Base64; callers get hex instead.
			byte[] encodeData = packJNI(targetData).getBytes();
			byte[] resultData = Base64.decode(encodeData, Base64.NO_WRAP);
			return HexUtil.a(resultData);
		} catch (Exception e) {
			// Any failure, including a null native result, yields null.
			return null;
		}
	}

	public static String unpack(String targetData) {
		if (targetData == null)
			return null;
		try {
			// Hex input is turned back into Base64 for the native side.
			byte[] resultData = HexUtil.a(targetData);
			byte[] encodeData = Base64.encode(resultData, Base64.NO_WRAP);
			// Decoded with the platform default charset, which suits Base64's ASCII output.
			targetData = new String(encodeData);
			String unpackResult = unpackJNI(targetData);
			// The native side reports failure with this marker string.
			return "native unpack failed".equals(unpackResult) ? null
					: unpackResult;
		} catch (Exception e) {
			return null;
		}
	}
}
