package com.landalin.pub.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses "key=value;key=value" text.
 */
public class ESPKeyValueUtil {

	public static Map getKeyValue(String text) {
		return getKeyValue("=", ";", text);
	}

	/**
	 * The pairs of text, separated by pairSep, each split at its first kvSep; an empty map for
	 * null.
	 */
	public static Map getKeyValue(String kvSep, String pairSep, String text) {
		Map map = new LinkedHashMap();
		if (text == null) return map;
		for (String pair : com.jaltatec.pub.util.StringFunction.convertFromStringToStringArrayBySymbolNO(text, pairSep)) {
			// Only the first kvSep splits. A pair without kvSep, or with an empty key, is dropped,
			// and a repeated key takes the later value but keeps its first place. "a=1;;b=x=y;=z"
			// gives {a=1, b=x=y}.
			int index = pair.indexOf(kvSep);
			if (index > 0) map.put(pair.substring(0, index), pair.substring(index + kvSep.length()));
		}
		return map;
	}
}
