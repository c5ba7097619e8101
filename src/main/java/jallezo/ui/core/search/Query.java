/*
 * Search options keyed by field name; the linked map keeps keys in the order they were first
 * inserted, and putting a key again replaces its value.
 */
package jallezo.ui.core.search;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Query {

	private final Map<String, String> m_options = new LinkedHashMap<String, String>();

	public void putQueryOption(String key, String value) {
		m_options.put(key, value);
	}

	public String getQueryOption(String key) {
		return m_options.get(key);
	}

	public Set<String> getQueryKeySet() {
		return m_options.keySet();
	}

}
