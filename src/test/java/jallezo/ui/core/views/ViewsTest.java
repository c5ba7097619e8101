/*
 * Checks the index, favourites, history and detail views against the bundled dictionary. Entries
 * are chosen in the search view or in a table, and the tests read the detail view's fields
 * directly. The helpers find views on the active page; view also activates the view it finds, so
 * table selections are handled as they would be for a user.
 */
package jallezo.ui.core.views;

import static jalleZo.ui.views.AllTests.*;
import static org.junit.Assert.*;

import jallezo.ui.core.actions.JalleZoActionFactory;
import jallezo.ui.core.actions.viewselection.History;

import java.util.List;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.Test;

import jalleZo.ui.views.SearchView;

public class ViewsTest {

	static DetailView detail() {
		return (DetailView) page().findView(DetailView.ID);
	}

	static IndexView view(String id) {
		IndexView view = (IndexView) page().findView(id);
		page().activate(view);
		return view;
	}

	@Test
	public void favouritesButtonAddsEveryResult() {
		SearchView view = search("casa || cane", "");
		// The button is pressed twice yet only two entries result, so results already among the
		// favourites are not added again.
		click(button(view.getViewSite().getShell(), Messages.getString("SearchView.preferite.tooltip")));
		click(button(view.getViewSite().getShell(), Messages.getString("SearchView.preferite.tooltip")));
		IndexView preferite = view("jalleZo.ui.views.preferite");
		assertEquals(2, preferite.m_table.getItemCount());
		assertEquals("casa", preferite.m_table.getItem(1).getText());
		// Selecting row 0 and sending a Selection event shows that entry in the detail view.
		preferite.m_table.setSelection(0);
		click(preferite.m_table);
		assertEquals("cane", detail().m_headline.getText());
	}

	@Test
	public void detailShowsTheArticleWithTheTermsMarked() {
		search("", "tetto");
		DetailView detail = detail();
		assertEquals("casa", detail.m_headline.getText());
		assertTrue(detail.m_text.getText().startsWith("casa s.f. Haus n.; Wohnung f."));
		// The single term tetto gives one mark, and the style at the mark's start offset has a
		// background colour.
		assertEquals(1, detail.m_marks.size());
		assertNotNull(detail.m_text.getStyleRangeAtOffset(detail.m_marks.get(0).x).background);

		search("casa", "dach");
		// Terms from both fields are marked, five in this article.
		assertEquals(5, detail.m_marks.size());
		// The detail view must be the active part before its global handlers are run.
		page().activate(detail);
		processEvents();
		detail.getViewSite().getActionBars().getGlobalActionHandler(JalleZoActionFactory.MENU_NEXT_IN_DOCUMENT.getId()).run();
		detail.getViewSite().getActionBars().getGlobalActionHandler(JalleZoActionFactory.MENU_NEXT_IN_DOCUMENT.getId()).run();
		// The first next moves to mark 0 and the second to mark 1. Previous then returns to mark
		// 0, which starts at offset 0 here.
		assertEquals(detail.m_marks.get(1).x, detail.m_text.getSelection().x);
		detail.getViewSite().getActionBars().getGlobalActionHandler(JalleZoActionFactory.MENU_PREVIOUS_IN_DOCUMENT.getId()).run();
		assertEquals(0, detail.m_text.getSelection().x);
	}

	@Test
	public void wordSelectedInDetailIsSearchedInEachField() {
		search("vino", "");
		DetailView detail = detail();
		Menu menu = detail.m_text.getMenu();
		// Item 0 searches the selected word as a headword; item 1 searches it in the full text.
		assertEquals(2, menu.getItemCount());
		int start = detail.m_text.getText().indexOf("Wein");
		detail.m_text.setSelection(start, start + 4);
		MenuItem fullText = menu.getItem(1);
		assertEquals("Cerca nel testo completo", fullText.getText());
		click(fullText);
		SearchView view = searchView();
		assertEquals("Wein", view.getSearchEntryProvider().getQuery().getQueryOption("FULL_TEXT"));
		assertEquals("vino", detail.m_headline.getText());
		assertEquals(2, view.getSearchEntryProvider().getSize());
		// The full-text search left the detail view on vino, so the same word is selected again
		// before the headword search.
		detail.m_text.setSelection(start, start + 4);
		click(menu.getItem(0));
		assertEquals("Wein", detail.m_headline.getText());
	}

	@Test
	public void indexListsEveryHeadwordInOrder() {
		IndexView index = view("jalleZo.ui.views.index");
		// Lists all 34 headwords, sorted without regard to case, so acqua comes first and Baum is
		// at row 3.
		assertEquals(34, index.m_table.getItemCount());
		assertEquals("acqua", index.m_table.getItem(0).getText());
		assertEquals("Baum", index.m_table.getItem(3).getText());
		index.m_table.setSelection(4);
		click(index.m_table);
		assertEquals("Brot", detail().m_headline.getText());
	}

	@Test
	public void historyListsTheEntriesViewedAndGoesBackAndForward() {
		IndexView index = view("jalleZo.ui.views.index");
		index.m_table.setSelection(1);
		click(index.m_table);
		index.m_table.setSelection(2);
		click(index.m_table);
		IndexView history = view("jalleZo.ui.views.history");
		// The history view mirrors the shared History named DetailView.HISTORY. That History keeps
		// entries from earlier tests too, so positions are counted from the end.
		List<Object> entries = History.getInstance(DetailView.HISTORY).getEntries();
		assertEquals(entries.size(), history.m_table.getItemCount());
		assertEquals("amico", history.m_table.getItem(entries.size() - 1).getText());
		history.m_table.setSelection(entries.size() - 2);
		// Choosing an earlier row shows that entry and moves the position without adding an entry.
		click(history.m_table);
		assertEquals("albero", detail().m_headline.getText());
		assertEquals(entries.size() - 2, History.getInstance(DetailView.HISTORY).getPosition());
		menuAction(JalleZoActionFactory.MENU_HISTORY_FORWARD.getId()).run();
		assertEquals("amico", detail().m_headline.getText());
		// At the newest entry forward is disabled, and stepping back and forth leaves the entry
		// count unchanged.
		assertFalse(menuAction(JalleZoActionFactory.MENU_HISTORY_FORWARD.getId()).isEnabled());
		menuAction(JalleZoActionFactory.MENU_HISTORY_BACK.getId()).run();
		assertEquals("albero", detail().m_headline.getText());
		assertEquals(entries.size(), history.m_table.getItemCount());
	}

}
