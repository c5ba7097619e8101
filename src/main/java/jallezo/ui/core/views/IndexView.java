/*
 * Fills a virtual table on demand with the entries of getEntries and shows the entry of a selected
 * row in the detail view, adding it to the entry history. By default the entries are every
 * headword of both languages, found once by an empty query and then cached. HistoryView reuses the
 * table, supplying the history's entries and its own selection behavior. refresh clears the
 * table's items and sets their count, after which rows are filled again as they are needed.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.actions.ActionUtil;
import jallezo.ui.core.search.EntryProvider;
import jallezo.ui.core.search.EntryProviderFactory;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.search.SearchException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists every headword of the dictionary; the chosen one is shown in the
 * detail view.
 */
public class IndexView extends ViewPart {

	protected List<IndexEntry> m_entries;

	protected Table m_table;

	public void createPartControl(Composite parent) {
		// Lets the detail view's mark navigation work while this view is active.
		ActionUtil.registerNextAction(this);
		ActionUtil.registerPreviousAction(this);

		Label headline = DetailView.createHeadline(parent);
		headline.setText(getPartName());
		m_table = new Table(headline.getParent(), SWT.VIRTUAL
				| SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		m_table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_table.setBackground(DetailView.getColor("jalleZo.ui.VIEW_CONTENTCOLOR")); //$NON-NLS-1$
		// With SWT.VIRTUAL, rows are filled only when they are shown; the row's index picks its
		// entry from getEntries.
		m_table.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				IndexEntry entry = (IndexEntry) getEntries().get(
						m_table.indexOf(item));
				item.setImage(entry.getLanguage().getImage());
				item.setText(entry.getText());
			}
		});
		m_table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				select(m_table.getSelectionIndex());
			}
		});
		refresh();
	}

	protected List<?> getEntries() {
		// The list is built on first use and kept. An empty Query has no field constraints, so the
		// result is every entry of both languages in headword order.
		if (m_entries == null) {
			m_entries = new ArrayList<IndexEntry>();
			try {
				EntryProvider provider = EntryProviderFactory.getInstance()
						.getSearchEntryProvider(new Language[] {
								MultiLanguageView.LANGUAGE_1,
								MultiLanguageView.LANGUAGE_2 }, new Query());
				for (int i = 0; i < provider.getSize(); i++) {
					m_entries.add(provider.get(i));
				}
			} catch (SearchException e) {
				// On failure the list stays empty and the table shows no rows.
				e.printStackTrace();
			}
		}
		return m_entries;
	}

	protected void select(int index) {
		DetailView.show(getSite().getPage(), (IndexEntry) getEntries().get(
				index), true);
	}

	protected void refresh() {
		// clearAll makes the visible rows be requested again, so changed entries appear even when
		// the count stays the same.
		m_table.clearAll();
		m_table.setItemCount(getEntries().size());
	}

	public void setFocus() {
		m_table.setFocus();
	}

}
