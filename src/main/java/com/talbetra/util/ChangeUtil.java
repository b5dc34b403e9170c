package com.talbetra.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ChangeUtil {

	public static JSONObject Map2Json(Map<String, String> map) {
		return new JSONObject(map);
	}

	/** Form fields from a flat JSON object, every value as text. */
	public static Map<String, String> parseJSON2Map(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}
}
