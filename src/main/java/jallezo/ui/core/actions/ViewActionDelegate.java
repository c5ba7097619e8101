/*
 * Handles a view's toolbar actions by their ids: an id ending in "export" exports the view, which
 * must be an ExportPart, and any other id toggles the visibility of a language in a
 * MultiLanguageView.
 */
package jallezo.ui.core.actions;

import jallezo.ui.core.search.Language;
import jallezo.ui.core.views.ExportPart;
import jallezo.ui.core.views.MultiLanguageView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * The language toggles and the export of the search view's toolbar.
 */
public class ViewActionDelegate implements IViewActionDelegate {

	private IViewPart m_view;

	public void init(IViewPart view) {
		m_view = view;
	}

	public void run(IAction action) {
		if (action.getId().endsWith("export")) { //$NON-NLS-1$
			((ExportPart) m_view).export();
			return;
		}
		// Ids ending in "language1" select the first language; every other id falls to the second.
		Language language = action.getId().endsWith("language1") ? MultiLanguageView.LANGUAGE_1 //$NON-NLS-1$
				: MultiLanguageView.LANGUAGE_2;
		// The checked state after the click decides whether the language is shown or hidden.
		if (action.isChecked()) {
			((MultiLanguageView) m_view).setVisible(language);
		} else {
			((MultiLanguageView) m_view).setInvisible(language);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
