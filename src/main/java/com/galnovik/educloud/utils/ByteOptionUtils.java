package com.galnovik.educloud.utils;

/**
 * Reads the binary ints of the CHNL service's replies: 4-byte big-endian (network order).
 */
public class ByteOptionUtils {

	/** The int at offset; fewer than 4 bytes there give -1, which no reply uses as success. */
	public static int byteArrayToInt(byte[] bytes, int offset) {
		if (bytes == null || bytes.length < offset + 4) {
			return -1;
		}
		return (bytes[offset] & 0xff) << 24
				| (bytes[offset + 1] & 0xff) << 16
				| (bytes[offset + 2] & 0xff) << 8
				| (bytes[offset + 3] & 0xff);
	}

	/** Every whole int from offset on, e.g. status and percent. */
	public static int[] byteArrayToIntArray(byte[] bytes, int offset) {
		int[] values = new int[(bytes.length - offset) / 4];
		for (int i = 0; i < values.length; i++) {
			values[i] = byteArrayToInt(bytes, offset + i * 4);
		}
		return values;
	}
}
