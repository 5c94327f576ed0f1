package eye.util.collection;

import java.util.HashMap;

public class MapUtil {

	/**
	 * A new map holding the one entry. The value is kept as text, because such maps carry the
	 * parameters of a request to the server.
	 */
	public static HashMap<String, String> create(String key, Object value) {
		HashMap<String, String> map = new HashMap<>();
		// A null value stays null instead of becoming the text "null".
		map.put(key, value == null ? null : value.toString());
		return map;
	}
}
