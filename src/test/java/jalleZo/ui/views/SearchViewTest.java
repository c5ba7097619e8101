/*
 * Checks the search view end to end against the bundled test dictionary. Searches are either typed
 * through the AllTests helpers or built directly as queries. The tests then check results, status
 * line, navigation, language toggles, export and edit actions. The index builder is tested on a
 * temporary dictionary. Because every test shares one workbench and one search view, each test
 * starts with its own search.
 */
package jalleZo.ui.views;

import static jalleZo.ui.views.AllTests.*;
import static org.junit.Assert.*;

import de.jallezo.lucene.IndexBuilder;
import jallezo.ui.core.actions.JalleZoActionFactory;
import jallezo.ui.core.search.EntryProvider;
import jallezo.ui.core.search.EntryProviderFactory;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.search.SearchEntryProvider;
import jallezo.ui.core.views.Messages;
import jallezo.ui.core.views.MultiLanguageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.Test;

public class SearchViewTest {

	/**
	 * Collects the text of each entry from index 0 to getSize()-1, keeping the provider's order.
	 */
	static List<String> headwords(EntryProvider provider) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < provider.getSize(); i++) {
			result.add(provider.get(i).getText());
		}
		return result;
	}

	/**
	 * Builds a query with a single option, mapping the field name to the search text, and asks the
	 * factory for a provider over the given languages.
	 */
	static SearchEntryProvider provider(String field, String text, Language... languages) throws Exception {
		Query query = new Query();
		query.putQueryOption(field, text);
		return (SearchEntryProvider) EntryProviderFactory.getInstance().getSearchEntryProvider(languages, query);
	}

	static List<String> find(String field, String text) throws Exception {
		return headwords(provider(field, text, MultiLanguageView.LANGUAGE_1, MultiLanguageView.LANGUAGE_2));
	}

	@Test
	public void searchListsTheEntriesInOrderWithTheCount() {
		// Results come back sorted, so cane precedes casa whatever their order in the query. Row 1
		// of the table shows the provider's entry 1.
		SearchView view = search("casa || cane", "");
		assertEquals(Arrays.asList("cane", "casa"), headwords(view.getSearchEntryProvider()));
		assertEquals("casa", view.m_resultTable.getItem(1).getText());
		assertEquals("Trovate 2 voci", statusText());
	}

	@Test
	public void queryRules() throws Exception {
		// The expected lists come from the test dictionary: && needs both terms, || accepts
		// either, and a leading ! as in "pane !burro" excludes a term.
		assertEquals(Arrays.asList("casa", "Dach", "tetto"), find("FULL_TEXT", "casa && tetto"));
		assertEquals(Arrays.asList("Mond", "Sonne"), find("HEADWORD_ADVANCED", "sonne || mond"));
		assertEquals(Arrays.asList("Brot"), find("FULL_TEXT", "pane !burro"));
		assertEquals(Arrays.asList("giardino"), find("FULL_TEXT", "dem # haus"));
		assertEquals(Arrays.asList("casa"), find("FULL_TEXT", "wohnung && dach"));
		// For the same two terms # matches nothing where && matches casa, so # is the stricter
		// operator on this data.
		assertEquals(Arrays.asList(), find("FULL_TEXT", "wohnung # dach"));
		// Searching only LANGUAGE_1 for "finestre" falls back to a fuzzy result listing finestra.
		SearchEntryProvider fuzzy = provider("HEADWORD_ADVANCED", "finestre", MultiLanguageView.LANGUAGE_1);
		assertTrue(fuzzy.isFuzzyResult());
		assertEquals(Arrays.asList("finestra"), headwords(fuzzy));
		// Null languages and a null query give an empty provider rather than an exception.
		assertEquals(0, EntryProviderFactory.getInstance().getSearchEntryProvider(null, null).getSize());

		SearchView view = search("casa || cane", "");
		IndexEntry casa = view.getSearchEntryProvider().get(1);
		// The entry passed to the three-argument overload is left out. Only cane remains here, and
		// with no query 33 entries remain, one fewer than the 34 that ViewsTest counts in the
		// index view.
		assertEquals(Arrays.asList("cane"), headwords(view.getSearchEntryProvider("HEADWORD_ADVANCED", "casa || cane", casa)));
		assertEquals(33, view.getSearchEntryProvider(null, null, casa).getSize());

		// A misspelled headword gets the approximate-search status message. An incomplete
		// expression gets the query error text from the message bundle.
		search("csa", "");
		assertEquals("Ricerca approssimata: trovate 2 voci simili", statusText());
		search("casa &&", "");
		assertEquals(Messages.getString("SearchException.query"), statusText());
	}

	@Test
	public void indexBuilderKeepsRowsWithEmptyLastColumns() throws Exception {
		File dir = Files.createTempDirectory("index").toFile();
		File dictionary = new File(dir, "dizionario.txt");
		// The last row ends in a tab, so its FULL_TEXT is empty. Both rows must still become
		// documents, and the empty value must be stored as "".
		Files.write(dictionary.toPath(), Arrays.asList("ID\tHEADWORD_ADVANCED\tFULL_TEXT", "1\tacqua\tWasser", "2\tparola\t"));
		IndexBuilder.main(new String[] { dictionary.getPath(), new File(dir, "index").getPath() });
		try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(new File(dir, "index").toPath()))) {
			assertEquals(2, reader.numDocs());
			assertEquals("", reader.storedFields().document(1).get("FULL_TEXT"));
		}
	}

	@Test
	public void quickInsertWritesTheOperatorIntoTheLastFocusedField() {
		SearchView view = search("", "casa");
		// The caret at offset 4 sits at the end of "casa". FocusIn marks this field as the last
		// focused one, which the insert button writes into.
		view.m_fullText.setSelection(4);
		view.m_fullText.notifyListeners(SWT.FocusIn, new Event());
		// Selects item 1 of every combo in the shell. The expected text shows that this item
		// inserts " || " at the caret.
		for (org.eclipse.swt.widgets.Control c : controls(view.m_searchButton.getShell())) {
			if (c instanceof Combo) {
				((Combo) c).select(1);
			}
		}
		click(button(view.m_searchButton.getParent().getParent(), "Inserisci"));
		assertEquals("casa || ", view.m_fullText.getText());
	}

	@Test
	public void clearEmptiesFieldsAndResults() {
		SearchView view = search("casa", "haus");
		click(button(view.m_searchButton.getParent(), "Cancella"));
		assertEquals("", view.m_headwords.getText() + view.m_fullText.getText());
		assertEquals(0, view.m_resultTable.getItemCount());
	}

	@Test
	public void resultNavigation() {
		SearchView view = search("", "tetto");
		// The label shows current / total, and previous starts out disabled at the first result.
		assertEquals("1 / 3", view.m_itemCountLabel.getText());
		assertFalse(view.m_previousDocumentButton.isEnabled());
		click(view.m_nextDocumentButton);
		assertEquals("2 / 3", view.m_itemCountLabel.getText());
		IAction next = menuAction(JalleZoActionFactory.MENU_NEXT_DOCUMENT.getId());
		// The menu action and the view's next button move the same cursor. Events are drained
		// before the label is read.
		next.run();
		processEvents();
		assertEquals("3 / 3", view.m_itemCountLabel.getText());
		assertFalse(next.isEnabled() || view.m_nextDocumentButton.isEnabled());
		menuAction(JalleZoActionFactory.MENU_PREVIOUS_DOCUMENT.getId()).run();
		assertEquals("2 / 3", view.m_itemCountLabel.getText());
	}

	@Test
	public void languageTogglesNarrowTheResults() {
		SearchView view = search("", "haus");
		int all = view.getSearchEntryProvider().getSize();
		IAction german = action(view.getViewSite().getActionBars().getToolBarManager(), "language2");
		// Running a toggle action from code does not flip its state, so the state is set first, as
		// a toolbar click would set it.
		german.setChecked(false);
		german.run();
		assertEquals(Arrays.asList(MultiLanguageView.LANGUAGE_1), view.m_visibleLanguages);
		assertTrue(view.getSearchEntryProvider().getSize() < all);
		for (int i = 0; i < view.getSearchEntryProvider().getSize(); i++) {
			assertSame(MultiLanguageView.LANGUAGE_1, view.getSearchEntryProvider().get(i).getLanguage());
		}
		german.setChecked(true);
		german.run();
		assertEquals(all, view.getSearchEntryProvider().getSize());
		// Each toggle is recorded in the search history together with the language state. Going
		// back restores the unchecked toggle; going forward restores the checked one and the full
		// result count.
		menuAction(JalleZoActionFactory.MENU_SEARCHHISTORY_BACK.getId()).run();
		assertFalse(german.isChecked());
		menuAction(JalleZoActionFactory.MENU_SEARCHHISTORY_FORWARD.getId()).run();
		assertTrue(german.isChecked());
		assertEquals(all, view.getSearchEntryProvider().getSize());
	}

	@Test
	public void exportWritesQueryCountAndHeadwords() throws Exception {
		SearchView view = search("casa || cane", "");
		File file = new File(System.getProperty("user.dir"), Messages.getString("Export.filename"));
		// Writing old content first proves that the export overwrites the file.
		Files.write(file.toPath(), Arrays.asList("old"));
		final boolean[] done = { false };
		// Until the export returns, Enter is posted every 1.5 s through the system event queue to
		// accept whichever dialog has focus. The done flag stops the repeats.
		Display.getCurrent().timerExec(1500, new Runnable() {
			public void run() {
				if (!done[0]) {
					Event key = new Event();
					key.type = SWT.KeyDown;
					key.keyCode = key.character = SWT.CR;
					Display.getCurrent().post(key);
					key.type = SWT.KeyUp;
					Display.getCurrent().post(key);
					Display.getCurrent().timerExec(1500, this);
				}
			}
		});
		onShell("Esporta", shell -> click(button(shell, "Yes")));
		// run blocks inside the modal dialogs' event loops, where the timers above act, and
		// returns once the export is finished.
		action(view.getViewSite().getActionBars().getToolBarManager(), "export").run();
		done[0] = true;
		assertEquals(Arrays.asList("Ricerca: Lemmi = casa || cane", "Voci trovate: 2", "cane", "casa"),
				Files.readAllLines(file.toPath()));
		file.delete();
	}

	@Test
	public void cutCopyPasteInTheSearchFields() {
		SearchView view = search("casa", "");
		view.m_headwords.selectAll();
		// FocusIn tells the view which field the global cut and paste handlers act on.
		view.m_headwords.notifyListeners(SWT.FocusIn, new Event());
		view.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.CUT.getId()).run();
		assertEquals("", view.m_headwords.getText());
		view.m_fullText.notifyListeners(SWT.FocusIn, new Event());
		// Pasting the cut text into the other field shows that cut went through the clipboard.
		view.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.PASTE.getId()).run();
		assertEquals("casa", view.m_fullText.getText());
	}

}
