/*
 * Runs a dictionary search from a headword field and a full-text field and lists the hits in a
 * virtual SWT table inside an Eclipse view. Clicking Search builds a Query and calls setQuery.
 * setQuery refills the input fields and calls updateLanguages, which records a history entry, asks
 * EntryProviderFactory for a new provider over the visible languages, reports the hit count on the
 * status line and rebuilds the result table. The table pulls each row's text and language image on
 * demand from m_searchEntryprovider. Selecting a row pushes the entry to the detail view,
 * refreshes the "n / total" label and updates next/previous enablement. The table, navigation,
 * preferite button and text export all read that one shared provider field, so it must be replaced
 * before the table is rebuilt.
 */
package jalleZo.ui.views;

import jallezo.ui.core.actions.ActionUtil;
import jallezo.ui.core.actions.TextActionHandler;
import jallezo.ui.core.actions.navigateable.NextDocumentAction;
import jallezo.ui.core.actions.navigateable.PreviousDocumentAction;
import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.search.EntryProvider;
import jallezo.ui.core.search.EntryProviderFactory;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.search.SearchEntryProvider;
import jallezo.ui.core.search.SearchException;
import jallezo.ui.core.views.DetailView;
import jallezo.ui.core.views.DocumentNavigateable;
import jallezo.ui.core.views.ExportPart;
import jallezo.ui.core.views.IResultListener;
import jallezo.ui.core.views.ISearchView;
import jallezo.ui.core.views.ISearchViewProvider;
import jallezo.ui.core.views.ImageProvider;
import jallezo.ui.core.views.Messages;
import jallezo.ui.core.views.MultiLanguageView;
import jallezo.ui.core.views.PreferiteView;
import jallezo.ui.core.views.utils.HistoryEntry;
import jallezo.ui.core.widget.BackgroundComposite;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.themes.IThemeManager;

public class SearchView extends ViewPart implements ExportPart,
		MultiLanguageView, ISearchViewProvider, DocumentNavigateable, ISearchView {

	/**
	 * Placed between "label = value" pairs when buildQueryString joins the query options for the
	 * export header.
	 */
	protected static final String LABEL_SEPARATOR = ", ";
	/**
	 * Languages passed to every new search. The constructor fills it with LANGUAGE_1 and
	 * LANGUAGE_2, setVisible and setInvisible change it, and setHistoryEntry replaces it with a
	 * new list.
	 */
	protected List<Language> m_visibleLanguages = new ArrayList<Language>();
	/**
	 * Its text becomes the HEADWORD_ADVANCED query option when Search is pressed.
	 */
	protected Text m_headwords;
	/**
	 * Its text becomes the FULL_TEXT query option when Search is pressed.
	 */
	protected Text m_fullText;
	protected Text m_usageLabels;

	protected Button m_searchButton;
	/**
	 * Recreated by updateLanguages after each search, so its listeners and item count are attached
	 * anew each time through createResultTable.
	 */
	protected Table m_resultTable;
	/**
	 * Last query set through setQuery or a history entry. It is null after Clear, and it is the
	 * query stored in each history entry.
	 */
	protected Query m_query;

	protected EntryProvider m_provider;

	protected IViewSite m_viewSite;

	/**
	 * Found lazily by initActions through the id suffix "language1". Its checked state is set from
	 * m_visibleLanguages when a history entry is restored.
	 */
	protected IAction m_language1Action;

	/**
	 * Same as the language 1 action, but matched on the id suffix "language2".
	 */
	protected IAction m_language2Action;

	/**
	 * Shows the 1-based selected row and the total, written by updateItemCountLabelText.
	 */
	protected Label m_itemCountLabel;

	/**
	 * Holds only the result table. Its children are disposed and rebuilt whenever the result set
	 * changes.
	 */
	protected Composite m_resultArea;

	/**
	 * The table's single column, kept as wide as the table's client area.
	 */
	protected TableColumn m_resultColumn;

	/**
	 * Cached by getDetailView after the first successful lookup.
	 */
	protected DetailView m_detailView;

	/**
	 * The text field that most recently gained focus; the quick-insert button writes operators
	 * into it. It is not cleared on focus loss, because clicking the button itself takes focus
	 * away from the field.
	 */
	protected Text m_activeInputField;

	protected FormToolkit m_toolkit;

	/**
	 * Registered in setFocus. Until then it is null and updateDocumentNavigationEnablement does
	 * nothing.
	 */
	protected NextDocumentAction m_nextDocumentAction;

	protected PreviousDocumentAction m_previousDocumentAction;

	protected Button m_previousDocumentButton;

	protected Button m_nextDocumentButton;

	/**
	 * Created in createActions from the view's action bars; both input fields are registered with
	 * it in createInputArea.
	 */
	protected TextActionHandler m_textActionHandler;

	protected ListenerList listeners = new ListenerList();

	/**
	 * Current result set. It is read by the table's SetData listener, row selection, navigation,
	 * the preferite button and export, and replaced on each successful search.
	 */
	protected SearchEntryProvider m_searchEntryprovider;

	private boolean m_person;

	/**
	 * Cached by getPreferiteView after the first successful lookup.
	 */
	protected PreferiteView m_preferiteView;

	/**
	 * Asks the factory for a provider with null languages and a null query, so that
	 * createPartControl can size the table and the count label before any search has run.
	 */
	public SearchView() {
		try {
			m_searchEntryprovider = ((SearchEntryProvider) EntryProviderFactory
					.getInstance().getSearchEntryProvider(null, null));
		} catch (SearchException e) {
		}
		// Both languages start visible, so the first search covers both.
		m_visibleLanguages.add(LANGUAGE_1);
		m_visibleLanguages.add(LANGUAGE_2);
	}

	public void createPartControl(Composite _parent) {

		// Must run first, because createInputArea registers the text fields with
		// m_textActionHandler, which createActions creates.
		createActions();
		
		// Colours come from the current workbench theme by id. The start and end colours feed the
		// gradient drawn by BackgroundComposite.
		IThemeManager themeManager = getViewSite().getWorkbenchWindow().getWorkbench().getThemeManager();
		Color backgroundStart = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_BACKGROUND_START");
		Color backgroundEnd = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_BACKGROUND_END");

		Color componentColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_CONTENTBACKGROUND");
		Color contentColor = themeManager.getCurrentTheme().getColorRegistry().get("jalleZo.ui.VIEW_CONTENTCOLOR");

		// FillLayout makes the gradient composite fill the whole view; the form sits on top of it
		// in a one-column grid.
		_parent.setLayout(new FillLayout());
		BackgroundComposite background = new BackgroundComposite(_parent,
				SWT.NONE, backgroundStart, backgroundEnd);
		background.setLayout(new GridLayout(1, true));

		// Shared by every create* helper. The background and border style set here apply to each
		// widget it creates afterwards.
		m_toolkit = new FormToolkit(_parent.getDisplay());
		m_toolkit.setBackground(componentColor);
		m_toolkit.setBorderStyle(SWT.BORDER);
		Form parent = m_toolkit.createForm(background);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout layout = new GridLayout(1, true);
		// marginHeight applies to both top and bottom, so the default margin is moved to marginTop
		// and marginHeight is zeroed. The body then has a top margin and no bottom margin.
		layout.marginTop = layout.marginHeight;
		layout.marginHeight = 0;
		parent.getBody().setLayout(layout);

		createHeadline(parent.getBody(), Messages.getString("SearchView.inputSection.label"));

		Composite inputArea = m_toolkit.createComposite(parent.getBody());
		inputArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		createInputArea(componentColor, contentColor, inputArea);

		createHeadline(parent.getBody(), Messages.getString("SearchView.resultSection.label"));

		m_resultArea = m_toolkit.createComposite(parent.getBody());
		m_resultArea
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createResultTable(componentColor, contentColor, m_resultArea);

		// Built as a plain Composite rather than through the toolkit; its background is set in
		// createItemCountArea.
		Composite itemCountArea = new Composite(parent.getBody(), SWT.NONE);
		itemCountArea
				.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		createItemCountArea(componentColor, contentColor, itemCountArea);

		// With nothing selected this shows "- / n", where n is the size of the constructor's
		// provider.
		updateItemCountLabelText();
	}

	/**
	 * Builds a full-width bar in the theme's headline colours with a bold label. The bold font is
	 * made by OR-ing SWT.BOLD into the style of the label's current font.
	 */
	private void createHeadline(Composite parent, String text) {
		IThemeManager themeManager = getViewSite().getWorkbenchWindow()
				.getWorkbench().getThemeManager();
		Color headlineBackgroundColor = themeManager.getCurrentTheme()
				.getColorRegistry().get("jalleZo.ui.HEADLINE_BACKGROUND_COLOR");
		Color headlineColor = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.HEADLINE_COLOR");

		Composite headline = m_toolkit.createComposite(parent);
		headline.setBackground(headlineBackgroundColor);
		headline.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 4;
		headline.setLayout(layout);

		Label headlineText = new Label(headline, SWT.NONE);
		headlineText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		headlineText.setText(text);
		headlineText.setBackground(headlineBackgroundColor);
		headlineText.setForeground(headlineColor);
		FontData fd = headlineText.getFont().getFontData()[0];
		fd.setStyle(fd.getStyle() | SWT.BOLD);
		Font font = new Font(headlineText.getDisplay(), fd);
		headlineText.setFont(font);
	}

	/**
	 * Lays out a three-column grid: labels in column one and text fields spanning columns two and
	 * three. Below them sit the operator quick-insert controls and the Search, Clear and preferite
	 * buttons. All parts share one focus listener that tracks which field is active.
	 */
	private void createInputArea(Color componentColor, Color contentColor,
			Composite parent) {
		IThemeManager themeManager = getViewSite().getWorkbenchWindow()
				.getWorkbench().getThemeManager();
		Color c = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.LABEL_FOREGROUND");

		final Color activeInputColor = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.ACTIVE_INPUT_BACKGROUND");

		GridLayout layout = new GridLayout(3, false);
		// Same margin trick as in createPartControl, but here the default margin goes to the
		// bottom only.
		layout.marginBottom = layout.marginHeight;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 1;
		parent.setLayout(layout);
		parent.setBackground(componentColor);

		// One GridData instance is shared by both text fields, so both get the same span and fill.
		GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
		textGridData.horizontalSpan = 2;
		GridData smallTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		smallTextGridData.horizontalSpan = 1;

		// Highlights the focused field and records it as the quick-insert target. On focus loss
		// only the background is reset, so m_activeInputField keeps pointing at the last field
		// used.
		FocusListener focusListener = new FocusListener() {
			public void focusGained(FocusEvent e) {
				m_activeInputField = ((Text) e.getSource());
				m_activeInputField.setBackground(activeInputColor);
			}

			public void focusLost(FocusEvent e) {
				(((Text) e.getSource())).setBackground(contentColor);
			}
		};

		Label label = m_toolkit.createLabel(parent,
				Messages.getString("SearchView.headwords"));
		label.setToolTipText(Messages.getString("SearchView.headwords.tooltip"));
		GridData data = new GridData();
		// The minimum width is the average character width times the text length. For example, 7
		// px times a 9-character label gives 63 px.
		data.minimumWidth = this.getMinWidth(label);
		label.setLayoutData(data);
		label.setForeground(c);
		// A copy of the first label's font, reused for the later labels in this area.
		FontData fd = label.getFont().getFontData()[0];
		Font font = new Font(label.getDisplay(), fd);
		label.setFont(font);

		m_headwords = m_toolkit.createText(parent, "");
		m_headwords.setLayoutData(textGridData);
		m_headwords.addFocusListener(focusListener);
		m_headwords.setBackground(contentColor);
		m_textActionHandler.addText(m_headwords);


		label = m_toolkit.createLabel(parent, Messages
				.getString("SearchView.fullText"));
		label.setToolTipText(Messages
				.getString("SearchView.fullText.tooltip"));
		data = new GridData();
		data.minimumWidth = this.getMinWidth(label);
		label.setLayoutData(data);
		label.setForeground(c);
		label.setFont(font);

		m_fullText = m_toolkit.createText(parent, "");
		m_fullText.setLayoutData(textGridData);
		m_fullText.addFocusListener(focusListener);
		m_fullText.setBackground(contentColor);
		
		m_textActionHandler.addText(m_fullText);
		
		label = m_toolkit.createLabel(parent,
				Messages.getString("SearchView.quickInsert.title"));
		label.setToolTipText(Messages
				.getString("SearchView.quickInsert.title"));
		data = new GridData();
		data.minimumWidth = this.getMinWidth(label);
		label.setLayoutData(data);
		label.setForeground(c);
		label.setFont(font);

		// Holds the operator controls on the left and the search buttons on the right.
		Composite buttonbar = m_toolkit.createComposite(parent);
		buttonbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				4, 1));
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonbar.setLayout(layout);

		Composite operationsButtonbar = m_toolkit.createComposite(buttonbar);
		operationsButtonbar
				.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		RowLayout rl = new RowLayout();
		operationsButtonbar.setLayout(rl);

		// Strings inserted by quick-insert. Their order must match the combo entries added below,
		// because the combo's selection index is used directly as an index here. For example,
		// index 1, the "or" entry, inserts " || ".
		final List<String> operations = new ArrayList<String>();
		operations.add(" && ");
		operations.add(" || ");
		operations.add(" !");
		operations.add(" # ");

		final Combo operationCombo = new Combo(operationsButtonbar,
				SWT.DROP_DOWN | SWT.READ_ONLY);
		operationCombo
				.add(Messages.getString("SearchView.quickInsert.and.label"));
		operationCombo
				.add(Messages.getString("SearchView.quickInsert.or.label"));
		operationCombo
				.add(Messages.getString("SearchView.quickInsert.andNot.label"));
		operationCombo.add(Messages
				.getString("SearchView.quickInsert.near.label"));
		// Preselecting entry 0 gives the read-only combo a valid selection index from the start.
		operationCombo.select(0);

		Button b = new Button(operationsButtonbar, SWT.PUSH);
		b.setBackground(componentColor);
		b.setText(Messages.getString("SearchView.quickInsert.execute.label"));
		b.setToolTipText(Messages
				.getString("SearchView.quickInsert.execute.tooltip"));
		b.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Does nothing until one of the input fields has had focus.
				if (m_activeInputField == null)
					return;

				Text t = m_activeInputField;

				// insert replaces the current selection and leaves the caret after the inserted
				// text. The caret position is saved, focus is given back to the field, and the
				// caret is restored there. For example, with the caret at 5 in "house", inserting
				// " && " leaves it at 9.
				t.insert(operations.get(operationCombo.getSelectionIndex()));

				int pos = t.getCaretPosition();
				m_activeInputField.setFocus();
				t.setSelection(pos);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Composite searchbuttonbar = m_toolkit.createComposite(buttonbar);
		searchbuttonbar
				.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		rl = new RowLayout();
		searchbuttonbar.setLayout(rl);

		m_searchButton = new Button(searchbuttonbar, SWT.PUSH);
		m_searchButton.setText(Messages.getString("SearchView.search"));
		m_searchButton.setToolTipText(Messages
				.getString("SearchView.search.tooltip"));
		m_searchButton.setBackground(componentColor);
		m_searchButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Empty fields still produce options with an empty value; buildQueryString later
				// leaves empty values out of the export header.
				Query query = new Query();

				query.putQueryOption("HEADWORD_ADVANCED", m_headwords.getText());
				query.putQueryOption("FULL_TEXT", m_fullText.getText());

				// The single-argument setQuery selects the first hit after the search.
				setQuery(query);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button clearButton = new Button(searchbuttonbar, SWT.PUSH);
		clearButton.setText(Messages.getString("SearchView.clear"));
		clearButton.setToolTipText(Messages
				.getString("SearchView.clear.tooltip"));
		
		clearButton.setBackground(componentColor);
		
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null query empties both fields and reruns the search with a null query.
				setQuery(null);
			}
		});

		Button preferiteButton = new Button(searchbuttonbar, SWT.PUSH);
		preferiteButton.setImage(ImageProvider.getInstance()
				.getPreferiteSmallImage());
		preferiteButton.setToolTipText(Messages
				.getString("SearchView.preferite.tooltip"));
		preferiteButton.setBackground(componentColor);
		preferiteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Copies every current hit, in table order, into an array and hands it to the
				// preferite view; zero hits gives an empty array.
				int size = m_searchEntryprovider.getSize();
				IndexEntry[] entries = new IndexEntry[size];
				for (int i = 0; i < size; i++) {
					entries[i] = m_searchEntryprovider.get(i);
				}
				getPreferiteView().addAll(entries);
			}
		});

	}

	/**
	 * Measures with a GC created on the label and set to its font; the GC is disposed before
	 * returning.
	 */
	private int getMinWidth(Label label) {
		int result = 0;
		GC gc = new GC(label);
		gc.setFont(label.getFont());
		FontMetrics fm = gc.getFontMetrics();
		result = fm.getAverageCharWidth() * label.getText().length();
		gc.dispose();
		return result;
	}

	/**
	 * Four-column grid: a separator across all four columns, then the navigation caption, the
	 * count label (which takes the spare width), and the up and down buttons.
	 */
	private void createItemCountArea(Color componentColor, Color contentColor,
			Composite parent) {
		GridLayout layout = new GridLayout(4, false);
		layout.marginBottom = layout.marginHeight;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		parent.setBackground(componentColor);

		Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		label.setBackground(componentColor);
		
		label = new Label(parent, SWT.NONE);
		label.setBackground(componentColor);
		label.setText(Messages.getString("IndexView.navigation"));
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		
		m_itemCountLabel = new Label(parent, SWT.NONE);
		m_itemCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		m_itemCountLabel.setBackground(componentColor);
		
		// The up button runs previousDocument and the down button runs nextDocument, the same
		// methods the document actions call.
		m_previousDocumentButton = new Button(parent, SWT.PUSH);
		m_previousDocumentButton.setImage(ImageProvider.getInstance()
				.getUpImage());
		m_previousDocumentButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
				false, false));
		m_previousDocumentButton.setToolTipText(Messages
				.getString("IndexView.previous.tooltip"));
		m_previousDocumentButton.setBackground(componentColor);
		m_previousDocumentButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				previousDocument();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		m_nextDocumentButton = new Button(parent, SWT.PUSH);
		m_nextDocumentButton
				.setImage(ImageProvider.getInstance().getDownImage());
		m_nextDocumentButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
				false, false));
		m_nextDocumentButton.setToolTipText(Messages
				.getString("IndexView.next.tooltip"));
		m_nextDocumentButton.setBackground(componentColor);
		m_nextDocumentButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				nextDocument();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	/**
	 * Overload used when the table is rebuilt after a search; it reads the same theme colours that
	 * createPartControl passes in.
	 */
	private void createResultTable(Composite parent) {
		IThemeManager themeManager = getViewSite().getWorkbenchWindow()
				.getWorkbench().getThemeManager();
		Color componentColor = themeManager.getCurrentTheme()
				.getColorRegistry().get("jalleZo.ui.VIEW_CONTENTBACKGROUND");
		Color contentColor = themeManager.getCurrentTheme().getColorRegistry()
				.get("jalleZo.ui.VIEW_CONTENTCOLOR");

		createResultTable(componentColor, contentColor, parent);
	}

	/**
	 * Builds the table against the current m_searchEntryprovider. Its row count, row contents and
	 * selection mapping all assume that table index i is provider index i.
	 */
	private void createResultTable(Color componentColor, Color contentColor,
			Composite parent) {
		IThemeManager themeManager = getViewSite().getWorkbenchWindow()
				.getWorkbench().getThemeManager();
		int listFontSize = themeManager.getCurrentTheme().getInt(
				"jalleZo.ui.VIEW_LIST_FONTSIZE");

		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		// With SWT.VIRTUAL, items start empty and are filled when SetData fires. SINGLE means
		// selection[0] is the only selected row.
		m_resultTable = m_toolkit.createTable(parent, SWT.VIRTUAL
				| SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		m_resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_resultTable.setBackground(contentColor);
		m_resultTable.setHeaderVisible(false);

		// Keeps the default font's face and style and takes only the size from the theme value.
		FontData[] fd = m_resultTable.getFont().getFontData();
		FontData fd1 = new FontData(fd[0].getName(), listFontSize, fd[0].getStyle());
		m_resultTable.setFont(new Font(Display.getCurrent(), fd1));
		
		m_resultColumn = new TableColumn(m_resultTable, SWT.LEFT);
		m_resultColumn.setWidth(this.getResultWidth());

		// Keeps the single column as wide as the client area on every resize, so it always fills
		// the table.
		m_resultTable.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
			}

			public void controlResized(ControlEvent e) {
				m_resultColumn.setWidth(getResultWidth());
			}
		});

		// Fills a row lazily: the item's table index is used as the provider index for both the
		// language image and the text.
		m_resultTable.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				int tableIndex = m_resultTable.indexOf(item);
				item.setImage(0, m_searchEntryprovider
						.get(tableIndex).getLanguage().getImage());
				item.setText(0, m_searchEntryprovider
						.get(tableIndex).getText());
			}
		});

		// Maps the selected row back to its provider entry and passes it on. nextDocument,
		// previousDocument and setQuery also trigger this listener with synthetic events.
		m_resultTable.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Table source = (Table) e.getSource();
				TableItem[] selection = source.getSelection();
				if (selection != null && selection.length > 0) {
					IndexEntry entry = m_searchEntryprovider
							.get(source.indexOf(selection[0]));
					fireIndexSelectionChangedEvent(entry);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// The table shows exactly as many rows as the provider reports, which keeps the SetData
		// index mapping in range.
		m_resultTable.setItemCount(m_searchEntryprovider.getSize());

	}

	private int getResultWidth() {
		// Client area width, which excludes the border and any vertical scrollbar.
		return m_resultTable.getClientArea().width;
	}

	private void updateItemCountLabelText() {
		// The selection index is 0-based but shown 1-based. For example, the third of 40 rows
		// gives "3 / 40", and no selection gives "- / 40".
		String text = ((m_resultTable.getSelectionIndex() < 0) ? "-"
				: (m_resultTable.getSelectionIndex() + 1) + "") + " / "
				+ m_searchEntryprovider.getSize();
		m_itemCountLabel.setText(text);
	}

	private void fireIndexSelectionChangedEvent(IndexEntry newSelection) {
		// The count label is updated first, then the detail view receives the entry, and finally
		// next/previous enablement is refreshed for the new position.
		updateItemCountLabelText();
		getDetailView().setEntry(newSelection, this);

		updateDocumentNavigationEnablement();
	}

	/**
	 * Keeps the site for later lookups and adds a page part listener. Whenever a SearchView part
	 * is deactivated, the listener clears any error message on the status line.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);

		m_viewSite = site;

		site.getPage().addPartListener(new IPartListener() {

			public void partActivated(IWorkbenchPart part) {
			}

			public void partBroughtToTop(IWorkbenchPart part) {
			}

			public void partClosed(IWorkbenchPart part) {
			}

			public void partDeactivated(IWorkbenchPart part) {
				if (part instanceof SearchView) {
					IStatusLineManager statusLineManager = getViewSite()
							.getActionBars().getStatusLineManager();
					statusLineManager.setErrorMessage(null);
				}
			}

			public void partOpened(IWorkbenchPart part) {
			}
		});

	}

	/**
	 * Scans the view toolbar for action contributions whose id ends in language1 or language2. If
	 * the toolbar has no items, or no matching ids, the fields stay null.
	 */
	private void initActions() {
		IContributionItem[] items = m_viewSite.getActionBars()
				.getToolBarManager().getItems();
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof ActionContributionItem) {
				ActionContributionItem aci = (ActionContributionItem) items[i];
				IAction action = aci.getAction();
				if (action.getId().endsWith("language1")) {
					m_language1Action = action;
				} else if (action.getId().endsWith("language2")) {
					m_language2Action = action;
				}
			}
		}
	}

	private DetailView getDetailView() {
		// The result is cached once found. While the view is not open the lookup returns null and
		// is tried again on the next call.
		if (m_detailView == null) {
			m_detailView = (DetailView) m_viewSite.getPage().findView(
					"jalleZo.ui.views.detail");
		}
		return m_detailView;
	}

	private PreferiteView getPreferiteView() {
		if (m_preferiteView == null) {
			m_preferiteView = (PreferiteView) m_viewSite.getPage().findView(
					"jalleZo.ui.views.preferite");
		}
		return m_preferiteView;
	}

	private void createActions() {
		// Next and previous actions are registered once here; the document navigation actions are
		// registered in setFocus instead.
		ActionUtil.registerNextAction(this);
		ActionUtil.registerPreviousAction(this);

		m_textActionHandler = new TextActionHandler(getViewSite()
				.getActionBars());
	}

	/**
	 * Gives the headwords field focus and makes Search the shell's default button, so Enter in a
	 * field runs the search. The document actions are registered on every focus, then their
	 * enablement is synced.
	 */
	public void setFocus() {
		m_headwords.setFocus();
		m_viewSite.getShell().setDefaultButton(m_searchButton);

		m_nextDocumentAction = ActionUtil.registerNextDocumentAction(this);
		m_previousDocumentAction = ActionUtil
				.registerPreviousDocumentAction(this);

		updateDocumentNavigationEnablement();
	}

	public void setVisible(Language language) {
		// A language already in the list is ignored, so no duplicate entry is added and no search
		// is rerun.
		if (!m_visibleLanguages.contains(language)) {
			m_visibleLanguages.add(language);
			System.out.println("Language " + language.getName()
					+ " now visible in IndexView");

			updateLanguages();
		}
	}

	public void setInvisible(Language language) {
		// remove returns true only when the language was present, so the search reruns only on a
		// real change.
		if (m_visibleLanguages.remove(language)) {
			System.out.println("Language " + language.getName()
					+ " now invisible in IndexView");
			updateLanguages();
		}
	}

	private void updateLanguages() {
		updateLanguages(false);
	}

	/**
	 * Runs the current query against the visible languages and rebuilds the table. A history entry
	 * is added unless the call comes from setHistoryEntry, so replaying history does not record it
	 * again. The language list is stored as an array snapshot.
	 */
	private void updateLanguages(boolean isFromHistory) {
		if (!isFromHistory) {
			History.getInstance("SearchHistory").addHistoryEntry(
					new HistoryEntry(m_query, m_visibleLanguages
							.toArray(new Language[m_visibleLanguages.size()])));
		}
		// the previous provider is kept if the new search fails
		SearchEntryProvider previousEntryProvider = this.m_searchEntryprovider;
		IStatusLineManager statusLineManager = getViewSite().getActionBars()
				.getStatusLineManager();
		try {
			// The old error is cleared first, so after this call the status line shows only this
			// search's error, if any.
			statusLineManager.setErrorMessage(null);
			this.m_searchEntryprovider = (SearchEntryProvider) EntryProviderFactory
					.getInstance().getSearchEntryProvider(
							m_visibleLanguages
									.toArray(new Language[m_visibleLanguages
											.size()]), m_query);

		} catch (SearchException e) {
			this.m_searchEntryprovider = previousEntryProvider;
			// The error text is looked up from the exception's key; the previous provider stays in
			// place.
			statusLineManager.setErrorMessage(Messages
					.getString(e.getKey()));
		}

		// Zero hits, a fuzzy result and an exact result each get their own status message. For
		// example, 12 exact hits give entrysFound1 + " 12 " + entrysFound2.
		if (this.m_searchEntryprovider.getSize() == 0) {
			statusLineManager.setMessage(Messages
					.getString("SearchView.noEntrysFound"));
		} else if (this.m_searchEntryprovider.isFuzzyResult()) {
			statusLineManager.setMessage(Messages
					.getString("SearchView.fuzzyFound1")
					+ " "
					+ this.m_searchEntryprovider.getSize()
					+ " "
					+ Messages.getString("SearchView.fuzzyFound2"));
		} else {
			statusLineManager
					.setMessage(Messages
							.getString("SearchView.entrysFound1")
							+ " "
							+ this.m_searchEntryprovider.getSize()
							+ " "
							+ Messages
									.getString("SearchView.entrysFound2"));
		}

		// The table exists only after createPartControl. The old table and its listeners are
		// disposed, and a new one is built with the new provider's item count. The selection is
		// lost, so the count label then shows "- / n".
		if (m_resultTable != null) {
			Control[] children = m_resultArea.getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].dispose();
			}
			createResultTable(m_resultArea);
			m_resultArea.layout(true);
			m_resultArea.redraw();

			updateItemCountLabelText();
		}

		// Focus moves to the new table after a search.
		m_resultTable.setFocus();

		updateDocumentNavigationEnablement();

	}

	public boolean hasNextDocument() {
		// An empty table has no next document.
		if (m_resultTable.getItemCount() <= 0) {
			return false;
		}

		TableItem[] selection = m_resultTable.getSelection();
		TableItem currentSelection = (selection == null || selection.length == 0) ? null
				: selection[0];
		// With nothing selected, next is available because nextDocument then selects row 0. On the
		// last row it is not; for example, with 5 rows and row 4 selected it returns false.
		if (currentSelection == null) {
			return true;
		} else {
			if (m_resultTable.indexOf(currentSelection) >= (m_resultTable
					.getItemCount() - 1)) {
				return false;
			} else {
				return true;
			}

		}
	}

	public boolean hasPreviousDocument() {
		if (m_resultTable.getItemCount() <= 0) {
			return false;
		}

		TableItem[] selection = m_resultTable.getSelection();
		TableItem currentSelection = (selection == null || selection.length == 0) ? null
				: selection[0];
		// With nothing selected this returns true because previousDocument then selects row 0; on
		// row 0 it returns false.
		if (currentSelection == null) {
			return true;
		} else {
			if (m_resultTable.indexOf(currentSelection) <= 0) {
				return false;
			} else {
				return true;
			}

		}
	}

	/**
	 * Moves the selection down one row, or to row 0 when nothing is selected. On the last row it
	 * returns without firing anything. Otherwise it fires a synthetic Selection event, because a
	 * programmatic setSelection does not notify listeners. The table listener reads the event
	 * source, which is the widget set here.
	 */
	public void nextDocument() {

		TableItem[] selection = m_resultTable.getSelection();
		TableItem currentSelection = (selection == null || selection.length == 0) ? null
				: selection[0];
		m_resultTable.setFocus();
		if (currentSelection == null) {
			m_resultTable.setSelection(0);
		} else {
			if (m_resultTable.indexOf(currentSelection) == (m_resultTable
					.getItemCount() - 1)) {
				return;
			} else {
				m_resultTable
						.setSelection(m_resultTable.indexOf(currentSelection) + 1);
			}
		}

		Event event = new Event();
		event.item = m_resultTable;
		event.widget = m_resultTable;
		m_resultTable.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Moves the selection up one row, or to row 0 when nothing is selected. On row 0 it returns
	 * without firing anything. Otherwise it fires the same synthetic Selection event as
	 * nextDocument.
	 */
	public void previousDocument() {
		TableItem[] selection = m_resultTable.getSelection();
		TableItem currentSelection = (selection == null || selection.length == 0) ? null
				: selection[0];

		m_resultTable.setFocus();
		if (currentSelection == null) {
			m_resultTable.setSelection(0);
		} else {
			if (m_resultTable.indexOf(currentSelection) <= 0) {
				return;
			} else {
				m_resultTable
						.setSelection(m_resultTable.indexOf(currentSelection) - 1);
			}
		}

		Event event = new Event();
		event.item = m_resultTable;
		event.widget = m_resultTable;
		m_resultTable.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Restores the stored query into the fields and replaces the language list with the entry's
	 * languages. The toolbar check states are synced, then the search reruns without adding a new
	 * history entry.
	 */
	public void setHistoryEntry(HistoryEntry entry) {
		m_query = entry.getQuery();
		setInputValues(m_query);
		m_visibleLanguages = new ArrayList<Language>();
		m_visibleLanguages.addAll(Arrays.asList(entry.getLanguages()));
		getLanguage1Action().setChecked(m_visibleLanguages.contains(LANGUAGE_1));
		getLanguage2Action().setChecked(m_visibleLanguages.contains(LANGUAGE_2));
		updateLanguages(true);
	}

	private void setInputValues(Query query) {
		// A null query, or a missing option, leaves the corresponding field empty.
		if (query == null) {
			m_fullText.setText("");
			m_headwords.setText("");
		} else {
			String value = query.getQueryOption("FULL_TEXT");
			m_fullText.setText((value == null) ? "" : value);

			value = query.getQueryOption("HEADWORD_ADVANCED");
			m_headwords.setText((value == null) ? "" : value);
		}

	}

	private IAction getLanguage1Action() {
		// Lazily filled by the toolbar scan in initActions.
		if (m_language1Action == null) {
			initActions();
		}

		return m_language1Action;
	}

	private IAction getLanguage2Action() {
		if (m_language2Action == null) {
			initActions();
		}

		return m_language2Action;
	}

	public void setQuery(Query query) {
		setQuery(query, true);
	}
	
	/**
	 * After the search, selectFirst selects row 0 and fires a synthetic Selection event, so the
	 * detail view shows the first hit. With no hits nothing is selected and the listener does
	 * nothing.
	 */
	public void setQuery(Query query, boolean selectFirst) {
		m_query = query;
		this.setInputValues(query);
		updateLanguages();

		if (selectFirst) {
			m_resultTable.select(0);
			Event event = new Event();
			event.item = m_resultTable;
			event.widget = m_resultTable;
			m_resultTable.notifyListeners(SWT.Selection, event);
		}
	}

	private void updateDocumentNavigationEnablement() {
		// Both document actions exist only after setFocus has run.
		if (m_nextDocumentAction == null || m_previousDocumentAction == null) {
			return;
		}
		// XOR is true only when the action's state differs from the computed one, so the action
		// and its button are updated only on a change.
		if (m_nextDocumentAction.isEnabled() ^ hasNextDocument()) {
			m_nextDocumentAction.setEnabled(hasNextDocument());
			this.m_nextDocumentButton.setEnabled(hasNextDocument());
		}

		if (m_previousDocumentAction.isEnabled() ^ hasPreviousDocument()) {
			m_previousDocumentAction.setEnabled(hasPreviousDocument());
			this.m_previousDocumentButton.setEnabled(hasPreviousDocument());
		}

	}

	public void addResultListener(IResultListener listener) {
		listeners.add(listener);
	}

	public void removeResultListener(IResultListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Searches both languages with an optional field = word option and an ID option of "!"
	 * followed by the entry's id. For example, an entry with id 42 gives ID = "!42". The option is
	 * added only when both field and word are non-null.
	 */
	protected SearchEntryProvider getSearchEntryProvider(String field,
			String word, IndexEntry entry) throws SearchException {
		Language[] lang = { LANGUAGE_1, LANGUAGE_2 };

		Query query = new Query();
		if (field != null && word != null) {
			query.putQueryOption(field, word);
		}
		query.putQueryOption("ID", "!" + entry.getId());

		return (SearchEntryProvider) EntryProviderFactory.getInstance()
				.getSearchEntryProvider(lang, query);
	}

	public SearchEntryProvider getSearchEntryProvider() {
		return m_searchEntryprovider;
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Writes the chosen file in this format: one line with the query string, one line with the hit
	 * count, then one line of text per hit in provider order. The write runs as a SafeRunnable
	 * through Platform.run.
	 */
	public void export() {

		final File selected = this.openFileDialog();
		if (selected != null) {

			SafeRunnable runnable = new SafeRunnable() {
				public final void run() throws IOException {
					BufferedWriter fw = null;
					try {

						fw = new BufferedWriter(new FileWriter(selected));

						int size = m_searchEntryprovider.getSize();

						fw.write(Messages.getString("Export.queryString") + " "
								+ buildQueryString().toString());
						fw.newLine();
						fw.write(Messages.getString("Export.entriesFound")
								+ " " + size);
						fw.newLine();

						for (int i = 0; i < size; i++) {
							fw.write(m_searchEntryprovider.get(i).getText());
							fw.newLine();
						}

					} catch (IOException e) {
						e.printStackTrace();
						MessageDialog
								.openError(
										SearchView.this.getSite().getShell(),
										Messages.getString("Export.error.title"),
										Messages
												.getString("Export.error.message")
												+ "\n"
												+ e.getLocalizedMessage());
					} finally {
						// The writer is closed whenever it was opened; a failure while closing is
						// ignored.
						if ((fw != null)) {
							try {
								fw.close();
							} catch (IOException ex) {
								; // ignore.
							}
						}
					}
				}
			};

			Platform.run(runnable);

		}

	}

	/**
	 * Opens a save dialog with "*.txt" and "*.*" filters and returns null on cancel. If the chosen
	 * file exists and the user declines to overwrite it, the dialog opens again. This repeats
	 * until the user picks a new file, confirms an overwrite, or cancels.
	 */
	private File openFileDialog() {
		FileDialog fd = new FileDialog(this.getSite().getShell(), SWT.SAVE);
		fd.setText(Messages.getString("Export.save"));
		fd.setFileName(Messages.getString("Export.filename"));
		String[] filterExt = { "*.txt", "*.*" };
		fd.setFilterExtensions(filterExt);
		String selected = fd.open();

		if (selected == null) {
			return null;
		} else {
			File file = new File(selected);
			if (file.exists()) {
				boolean replaceFile = MessageDialog.openQuestion(this.getSite()
						.getShell(), Messages.getString("Export.overwrite.title"),
						Messages.getString("Export.overwrite.message",
								new Object[] { selected }));
				if (!replaceFile) {

					return openFileDialog();
				}
			}
			return file;
		}

	}

	/**
	 * Joins every non-empty query option except ID into "label = value" pairs, in key-set order.
	 * For example, headwords "haus" with an empty full text gives just the headwords label
	 * followed by " = haus". The result is empty when the provider field is null.
	 */
	private StringBuffer buildQueryString() {
		StringBuffer result = new StringBuffer();
		if (m_searchEntryprovider instanceof SearchEntryProvider) {
			Query query = m_searchEntryprovider.getQuery();
			Set<String> keySet = query.getQueryKeySet();
			Iterator<String> iter = keySet.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = query.getQueryOption(key);
				if ((value != null) && (!"".equals(value))) {
					if(!key.equals("ID")){
						if (result.length() > 0) {
								result.append(LABEL_SEPARATOR);
						}
					result.append(translateQueryOption(key, value));
					}
				}
			}

			return result;
		} else {
			return result;
		}

	}

	/**
	 * Formats one option as its translated keyword, " = ", and the raw value.
	 */
	protected String translateQueryOption(String key, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append(translateQueryKeyword(key));
		sb.append(" = ");
		sb.append(value);
		return sb.toString();
	}

	/**
	 * Maps the two search keys to their localized field labels; any other key is returned
	 * unchanged.
	 */
	private String translateQueryKeyword(String key) {
		String myKey = key;
		if (key.equals("HEADWORD_ADVANCED")) {
			myKey = Messages.getString("SearchView.headwords");
		} else if (key.equals("FULL_TEXT")) {
			myKey = Messages.getString("SearchView.fullText");
		}
		return myKey;
	}

}
