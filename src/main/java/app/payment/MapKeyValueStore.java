/*
 * In-memory KeyValueStore backed by a HashMap; getJson returns the stored value only when it is a
 * JSONObject, and null for a missing key or any other type.
 */
package app.payment;

import java.util.HashMap;

import org.json.JSONObject;

public final class MapKeyValueStore implements KeyValueStore{
	public HashMap<String, Object> store;
	public MapKeyValueStore()
	{
		this.store = new HashMap<String, Object>();
	}
	public final JSONObject getJson(String key)
	{
		Object obj = this.store.get(key);
		if (obj != null && (obj instanceof JSONObject)) {
			return (JSONObject) obj;
		}
		return null;
	}
	public final void put(String key, Object value)
	{
		this.store.put(key, value);
	}
}
