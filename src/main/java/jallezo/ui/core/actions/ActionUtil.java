/*
 * Connects views to the navigation commands by installing handlers under the ids of the
 * JalleZoActionFactory retarget actions, which follow the handlers of the active part. The
 * in-document handlers step through the marks of the page's detail view, whichever view registers
 * them. The document handlers need the view to implement DocumentNavigateable.
 */
package jallezo.ui.core.actions;

import jallezo.ui.core.actions.navigateable.NextDocumentAction;
import jallezo.ui.core.actions.navigateable.PreviousDocumentAction;
import jallezo.ui.core.views.DetailView;
import jallezo.ui.core.views.DocumentNavigateable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;

/**
 * Registers the handlers of the navigation actions in the view's action bars.
 */
public class ActionUtil {

	public static IAction registerNextAction(IViewPart view) {
		return register(view, JalleZoActionFactory.MENU_NEXT_IN_DOCUMENT,
				markAction(view, 1));
	}

	public static IAction registerPreviousAction(IViewPart view) {
		return register(view, JalleZoActionFactory.MENU_PREVIOUS_IN_DOCUMENT,
				markAction(view, -1));
	}

	public static NextDocumentAction registerNextDocumentAction(IViewPart view) {
		return register(view, JalleZoActionFactory.MENU_NEXT_DOCUMENT,
				new NextDocumentAction((DocumentNavigateable) view));
	}

	public static PreviousDocumentAction registerPreviousDocumentAction(
			IViewPart view) {
		return register(view, JalleZoActionFactory.MENU_PREVIOUS_DOCUMENT,
				new PreviousDocumentAction((DocumentNavigateable) view));
	}

	/**
	 * A step of 1 selects the next mark and -1 the previous one; the page must have the detail
	 * view open when the action runs.
	 */
	private static IAction markAction(final IViewPart view, final int step) {
		return new Action() {
			@Override
			public void run() {
				((DetailView) view.getSite().getPage().findView(DetailView.ID))
						.selectMark(step);
			}
		};
	}

	private static <A extends IAction> A register(IViewPart view,
			JalleZoActionFactory factory, A action) {
		IActionBars actionBars = view.getViewSite().getActionBars();
		// Registering under the factory's id lets the retarget action with that id use this
		// handler while the view is active, and updateActionBars makes the change take effect at
		// once.
		actionBars.setGlobalActionHandler(factory.getId(), action);
		actionBars.updateActionBars();
		return action;
	}

}
