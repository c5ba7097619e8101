/*
 * The search view's ID, and the ways other parts hand it a query or a search-history entry.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.search.Query;
import jallezo.ui.core.views.utils.HistoryEntry;

public interface ISearchView {

	String ID = "jalleZo.ui.views.search"; //$NON-NLS-1$

	void setQuery(Query query);

	void setHistoryEntry(HistoryEntry entry);

}
