/*
 * Produces a 16-character hex MD5 of a string's UTF-8 bytes.
 */
package com.galnovik.educloud.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

	/** 16位MD5：32位小写MD5的中间16位 */
	public static String getMd5By16(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		// Two hex digits per byte make 32 characters, so characters 8 to 23 are the middle 16,
		// taken from bytes 4 to 11.
		return sb.substring(8, 24);
	}
}
