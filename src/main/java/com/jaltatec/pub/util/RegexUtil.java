/*
 * Wraps java.util.regex to test a pattern against text, treating a null pattern or text as empty
 * and a bad pattern as no match.
 */
package com.jaltatec.pub.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexUtil {
	/**
	 * 匹配目标,pattern为正则表达式，content为要匹配的内容 以^$匹配整个目标
	 *
	 * @param pattern
	 * @param content
	 * @return 是否匹配
	 */
	public static boolean isMatch(String pattern, String content) {
		pattern = (pattern == null) ? "" : pattern;
		content = (content == null) ? "" : content;

		try {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(content);
			// matches needs the whole text to fit, so an empty pattern matches only empty text.
			return m.matches();
		} catch (PatternSyntaxException e) {
			return false;
		}
	}
	/**
	 * 匹配目标内是否有对应的字符 pattern为正则表达式，content为要匹配的内容
	 *
	 * @param pattern
	 * @param content
	 * @return 是否匹配
	 */
	public static boolean isFind(String pattern, String content) {
		pattern = (pattern == null) ? "" : pattern;
		content = (content == null) ? "" : content;
		
		try {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(content);
			// find accepts any matching substring, so an empty pattern always succeeds.
			return m.find();
		} catch (PatternSyntaxException e) {
			return false;
		}
	}
	/**
	 * Prints true, since the anchored four-digit pattern fits "1234".
	 */
	public static void main(String[] args) {
		String pattern = "^\\d{4}$";
		String content = "1234";
		System.out.println(isFind(pattern, content));
	}
}
