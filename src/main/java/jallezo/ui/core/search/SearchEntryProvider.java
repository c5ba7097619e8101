/*
 * The result of one search: the matched entries, the query that produced them (which DetailView
 * reads to mark terms), and whether fuzzy matching was needed.
 */
package jallezo.ui.core.search;

import java.util.List;

public class SearchEntryProvider implements EntryProvider {

	private final List<IndexEntry> m_entries;

	private final Query m_query;

	private final boolean m_fuzzy;

	public SearchEntryProvider(List<IndexEntry> entries, Query query, boolean fuzzy) {
		m_entries = entries;
		m_query = query;
		m_fuzzy = fuzzy;
	}

	public int getSize() {
		return m_entries.size();
	}

	public IndexEntry get(int index) {
		return m_entries.get(index);
	}

	public boolean isFuzzyResult() {
		return m_fuzzy;
	}

	public Query getQuery() {
		return m_query;
	}

}
