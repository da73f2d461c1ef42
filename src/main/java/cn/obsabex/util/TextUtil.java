/*
 * Text helpers: a default for null strings, coloured text, e-mail check, and phone numbers and
 * e-mail addresses with their middle hidden behind '*'.
 */
package cn.obsabex.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

public final class TextUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** s, or def when s is null */
	public static String getUnNullString(String s, String def) {
		return s == null ? def : s;
	}

	/** text drawn in the given colour */
	public static SpannableString getSpannableString(String text, int color) {
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static boolean isEMailAddress(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** keeps the first head and the last tail characters: ("13812345678", 2, 4) gives 13*****5678 */
	public static String getSafePhoneText(String phone, int head, int tail) {
		if (phone.length() <= head + tail) {
			return phone;
		}
		return phone.substring(0, head) + stars(phone.length() - head - tail)
				+ phone.substring(phone.length() - tail);
	}

	/** keeps the first head characters of the name before '@': ("abcdef@x.cn", 2) gives ab****@x.cn */
	public static String getSafeEmailText(String email, int head) {
		int at = email.indexOf('@');
		if (at <= head) {
			return email;
		}
		return email.substring(0, head) + stars(at - head) + email.substring(at);
	}

	private static String stars(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append('*');
		}
		return sb.toString();
	}
}
