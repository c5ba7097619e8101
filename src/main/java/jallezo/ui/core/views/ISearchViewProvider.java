/*
 * Gives access to the search entry provider, whose query DetailView marks.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.search.SearchEntryProvider;

public interface ISearchViewProvider {

	SearchEntryProvider getSearchEntryProvider();

}
