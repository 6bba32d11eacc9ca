/*
 * String key-value store backed by Properties, with typed getters that return the caller's default
 * when a key is missing or can't be parsed.
 */
package cm.android.logging;

import java.util.Properties;

public final class PropertyStore {

	private final Properties props = new Properties();

	PropertyStore() {
		// It's package private to make it non-instantiable publicly
	}

	public void put(String key, String value) {
		// Null values are skipped, since Properties, being a Hashtable, rejects null.
		if (value != null) {
			this.props.put(key, value);
		}
	}

	public void clear() {
		this.props.clear();
	}

	public String get(String key) {
		return this.props.getProperty(key);
	}

	public int getInt(String key, int defaultValue) {
		String value = get(key);
		if (value != null) {
			try {
				// "7" gives 7; "7d" or a number too large for an int falls back to the default.
				return Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key);

		if (value == null) {
			return defaultValue;
		}

		if ("true".equalsIgnoreCase(value)) {
			return true;
		}

		if ("false".equalsIgnoreCase(value)) {
			return false;
		}

		// Any value other than true or false in any case, such as "yes", gives the default.
		return defaultValue;
	}

	public String getString(String key, String defaultValue) {
		String value = get(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

}
