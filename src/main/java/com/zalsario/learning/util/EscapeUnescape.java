/*
 * Decodes %uXXXX and %XX escapes back to single characters and keeps every other character as it
 * is.
 */
package com.zalsario.learning.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscapeUnescape {
	// escape()编码的两种形式：%uXXXX 与 %XX
	private static final Pattern ESCAPED = Pattern.compile("%u([0-9a-fA-F]{4})|%([0-9a-fA-F]{2})");

	/**
	 * 解码服务器以escape()编码返回的字符串，其余字符原样保留
	 * @param src
	 * @return
	 */
	public static String unescape(String src) {
		Matcher m = ESCAPED.matcher(src);
		StringBuffer sb = new StringBuffer(src.length());
		while (m.find()) {
			String hex = m.group(1) != null ? m.group(1) : m.group(2);
			// %u0041 and %41 both become A; quoteReplacement stops a decoded $ or backslash from
			// being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(hex, 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
