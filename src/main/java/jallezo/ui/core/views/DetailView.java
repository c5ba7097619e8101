/*
 * Displays the article of an entry under its headword, highlights each occurrence of the search
 * view's query terms and lets the user step through those highlights. The static show method looks
 * up this view and the search view in a page, and then either records the entry in the shared
 * entry history or only displays it. showEntry rebuilds the marks from the current query every
 * time it runs. A context menu sends the selected article text to the search view as a new query,
 * with one item per configured field.
 */
package jallezo.ui.core.views;

import de.jallezo.lucene.LuceneFactory;

import jallezo.ui.core.actions.ActionUtil;
import jallezo.ui.core.actions.JalleZoActionFactory;
import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.configuration.Configuration;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.widget.BackgroundComposite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the article of an entry with the terms of the query marked.
 */
public class DetailView extends ViewPart {

	public static final String ID = "jalleZo.ui.views.detail"; //$NON-NLS-1$

	/**
	 * Name of the shared History that setEntry appends to and that the history actions and
	 * HistoryView read.
	 */
	public static final String HISTORY = "EntryHistory"; //$NON-NLS-1$

	protected Label m_headline;

	protected StyledText m_text;

	/**
	 * Each mark's x is its offset in the article and its y is its length; showEntry sorts the
	 * marks by offset.
	 */
	protected List<Point> m_marks = new ArrayList<Point>();

	/**
	 * Index of the selected mark, or -1 while none is selected.
	 */
	protected int m_mark;

	public void createPartControl(Composite parent) {
		// The mark handlers live under the in-document ids, so the toolbar's retarget buttons step
		// through the marks while this view is active.
		ActionUtil.registerNextAction(this);
		ActionUtil.registerPreviousAction(this);
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(JalleZoActionFactory.MENU_PREVIOUS_IN_DOCUMENT.create(getSite().getWorkbenchWindow()));
		toolBar.add(JalleZoActionFactory.MENU_NEXT_IN_DOCUMENT.create(getSite().getWorkbenchWindow()));

		m_headline = createHeadline(parent);
		m_text = new StyledText(m_headline.getParent(), SWT.BORDER
				| SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		m_text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_text.setBackground(getColor("jalleZo.ui.VIEW_CONTENTCOLOR")); //$NON-NLS-1$
		m_text.setMargins(6, 6, 6, 6);

		Menu menu = new Menu(m_text);
		// One menu item per field returned by the configuration; each item sends the selected text
		// as the only option of a new query.
		for (final String field : Messages.getService(Configuration.class)
				.getDetailViewSearchFields()) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(Messages.getString("DetailView.search." + field)); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Query query = new Query();
					query.putQueryOption(field, m_text.getSelectionText());
					((ISearchView) getSite().getPage().findView(ISearchView.ID))
							.setQuery(query);
				}
			});
		}
		m_text.setMenu(menu);
	}

	public void setFocus() {
		m_text.setFocus();
	}

	public void setEntry(IndexEntry entry, ISearchViewProvider provider) {
		// The entry is added before it is shown, so history listeners already see the new
		// position.
		History.getInstance(HISTORY).addHistoryEntry(entry);
		showEntry(entry, provider);
	}

	/**
	 * Shows the entry without adding it to the history.
	 */
	public void showEntry(IndexEntry entry, ISearchViewProvider provider) {
		String article;
		try {
			article = LuceneFactory.getInstance().getArticle(entry.getId());
		} catch (IOException e) {
			// If reading fails, the error text is shown in place of the article, and marking runs
			// on that text.
			article = e.getLocalizedMessage();
		}
		m_headline.setText(entry.getText());
		m_headline.getParent().layout();
		m_text.setText(article);
		m_marks.clear();
		// Resetting to -1 makes the first forward step select the first mark.
		m_mark = -1;
		Query query = provider.getSearchEntryProvider().getQuery();
		// Lowercasing both the article and the terms makes marking ignore case; offsets found in
		// the lowercased copy are applied to the article.
		String text = article.toLowerCase();
		for (String key : query.getQueryKeySet()) {
			// ID values are identifiers, not words of the article, so they are never marked.
			if (!"ID".equals(key)) { //$NON-NLS-1$
				// Negated terms are removed before the text is split on runs of characters that
				// are neither letters nor digits; for example "Casa !bella" becomes "casa " and
				// yields the single term "casa".
				for (String term : query.getQueryOption(key).toLowerCase()
						.replaceAll("!\\s*\\S+", "").split("[^\\p{L}\\p{N}]+")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// Empty terms, such as the leading one that " casa" splits into, mark nothing.
					// The search resumes one character after each hit, so "aa" in "aaa" marks
					// offsets 0 and 1.
					for (int i = text.indexOf(term); term.length() > 0 && i >= 0; i = text.indexOf(term, i + 1)) {
						m_marks.add(new Point(i, term.length()));
					}
				}
			}
		}
		// Marks of different terms come out interleaved, so sorting them by offset lets selectMark
		// move in text order.
		m_marks.sort((a, b) -> a.x - b.x);
		Color mark = getColor("jalleZo.ui.ACTIVE_INPUT_BACKGROUND"); //$NON-NLS-1$
		for (Point p : m_marks) {
			m_text.setStyleRange(new StyleRange(p.x, p.y, null, mark));
		}
	}

	/**
	 * Selects the mark step marks after (before, if negative) the selected
	 * one.
	 */
	public void selectMark(int step) {
		// A step that would leave the range does nothing, so the selection stops at the first and
		// the last mark.
		if (m_mark + step >= 0 && m_mark + step < m_marks.size()) {
			m_mark += step;
			Point p = m_marks.get(m_mark);
			m_text.setSelectionRange(p.x, p.y);
			m_text.showSelection();
		}
	}

	/**
	 * Shows the entry in the page's detail view, with the terms of the search
	 * view's query marked.
	 */
	public static void show(IWorkbenchPage page, IndexEntry entry,
			boolean addToHistory) {
		// Both views must be open in the page, because the results of findView are used without a
		// check.
		DetailView view = (DetailView) page.findView(ID);
		ISearchViewProvider provider = (ISearchViewProvider) page
				.findView(ISearchView.ID);
		// The index view passes true; history moves pass false, because they must not append the
		// entry again.
		if (addToHistory) {
			view.setEntry(entry, provider);
		} else {
			view.showEntry(entry, provider);
		}
	}

	static Color getColor(String key) {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
				.getColorRegistry().get(key);
	}

	/**
	 * @return the headline at the top of the view's background
	 */
	static Label createHeadline(Composite parent) {
		// Replaces the parent's layout. Callers add their content to the headline's parent, whose
		// grid layout places it below the headline.
		parent.setLayout(new FillLayout());
		BackgroundComposite background = new BackgroundComposite(parent,
				SWT.NONE, getColor("jalleZo.ui.VIEW_BACKGROUND_START"), //$NON-NLS-1$
				getColor("jalleZo.ui.VIEW_BACKGROUND_END")); //$NON-NLS-1$
		background.setLayout(new GridLayout());
		Label headline = new Label(background, SWT.NONE);
		headline.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		headline.setBackground(getColor("jalleZo.ui.HEADLINE_BACKGROUND_COLOR")); //$NON-NLS-1$
		headline.setForeground(getColor("jalleZo.ui.HEADLINE_COLOR")); //$NON-NLS-1$
		return headline;
	}

}
