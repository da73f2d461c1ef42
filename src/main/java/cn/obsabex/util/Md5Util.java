/*
 * MD5 digest of a string's UTF-8 bytes as 32 lowercase hex digits.
 */
package cn.obsabex.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

	public static String getMd5(String s) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// MD5 is present on every Java platform, so this only turns the checked exception into
			// an unchecked one.
			throw new IllegalStateException(e);
		}
		byte[] digest = md.digest(s.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// `& 0xff` makes the byte non-negative, and %02x pads it to two digits, so the 16
			// digest bytes give 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
