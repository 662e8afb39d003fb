package com.jaltatec.pub.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class StringFunction {

	/**
	 * The non-empty pieces of src between the separators Symbol; null for null.
	 */
	public static String[] convertFromStringToStringArrayBySymbolNO(String src, String Symbol) {
		if (src == null) return null;
		List list = new ArrayList();
		int start = 0;
		// The loop runs until start passes the end of src, so a piece that ends the text is kept.
		// Empty pieces between adjacent or edge separators are skipped, so "a,,b," split by ","
		// gives [a, b].
		while (start <= src.length()) {
			int end = src.indexOf(Symbol, start);
			if (end < 0) end = src.length();
			if (end > start) list.add(src.substring(start, end));
			start = end + Symbol.length();
		}
		return (String[]) list.toArray(new String[0]);
	}

	public static String[] splitStringByToken(String src, String token) {
		return convertFromStringToStringArrayBySymbolNO(src, token);
	}

	/**
	 * src with every occurrence of find replaced by replace; src itself for a null or empty find.
	 */
	public static String replaceString(String src, String find, String replace) {
		if (src == null || find == null || find.length() == 0) return src;
		return src.replace(find, replace == null ? "" : replace);
	}

	/**
	 * The code cut to its first level levels, by the code structure (the length of each level's
	 * part, as "2222" or "2,2,2"); level 0 gives "".
	 */
	public static String GetSubBMfromBM(String code, String bmStru, int level) {
		// Without a comma, each character is one level's length, so "2222" means four levels of 2
		// and no level can be 10 or longer. Levels past the structure add nothing. With "2,3,2"
		// and level 2, the length is 5 and "0102030" gives "01020".
		String[] parts = bmStru.indexOf(',') >= 0 ? bmStru.split(",") : bmStru.split("");
		int length = 0;
		for (int i = 0; i < level && i < parts.length; i++) length += Integer.parseInt(parts[i].trim());
		return code.length() <= length ? code : code.substring(0, length);
	}
}
