/*
 * Action that, when run, makes the given DocumentNavigateable view move to its previous document.
 */
package jallezo.ui.core.actions.navigateable;

import jallezo.ui.core.views.DocumentNavigateable;

import org.eclipse.jface.action.Action;

public class PreviousDocumentAction extends Action {

	private final DocumentNavigateable m_view;

	public PreviousDocumentAction(DocumentNavigateable view) {
		m_view = view;
	}

	@Override
	public void run() {
		m_view.previousDocument();
	}

}
