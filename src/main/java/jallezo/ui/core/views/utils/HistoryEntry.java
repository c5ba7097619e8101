/*
 * Pairs a query with its languages in final fields; the array is stored and returned as passed,
 * without copying.
 */
package jallezo.ui.core.views.utils;

import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;

public class HistoryEntry {

	private final Query m_query;

	private final Language[] m_languages;

	public HistoryEntry(Query query, Language[] languages) {
		m_query = query;
		m_languages = languages;
	}

	public Query getQuery() {
		return m_query;
	}

	public Language[] getLanguages() {
		return m_languages;
	}

}
