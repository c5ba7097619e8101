/*
 * Holds favourite entries in a list that starts empty; addAll appends only entries not already
 * present by equals, then refreshes once.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.search.IndexEntry;

import java.util.ArrayList;

/**
 * The entries that were added as favourites.
 */
public class PreferiteView extends IndexView {

	public PreferiteView() {
		m_entries = new ArrayList<IndexEntry>();
	}

	public void addAll(IndexEntry[] entries) {
		for (IndexEntry entry : entries) {
			if (!m_entries.contains(entry)) {
				m_entries.add(entry);
			}
		}
		refresh();
	}

}
