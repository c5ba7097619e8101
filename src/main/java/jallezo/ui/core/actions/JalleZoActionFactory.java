/*
 * Describes each jalleZo action by an id and an image key and builds a workbench action from it
 * for each window. create wraps run in a SafeRunnable, and init sets the id, the text from
 * Messages under "Action." plus the id, and the enabled and disabled images. The default run opens
 * the URL that Messages holds for the id. Retarget constants instead forward to the handler the
 * active view registered through ActionUtil. History constants move through a named History and
 * show the entry they reach, and LICENSE asks for a code and reports whether activation succeeded.
 */
package jallezo.ui.core.actions;

import de.jallezo.license.LicenseServer;

import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.search.IndexEntry;
import jallezo.ui.core.views.DetailView;
import jallezo.ui.core.views.ISearchView;
import jallezo.ui.core.views.ImageProvider;
import jallezo.ui.core.views.Messages;
import jallezo.ui.core.views.utils.HistoryEntry;

import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.RetargetAction;

/**
 * The actions of jalleZo, in the manner of Eclipse's ActionFactory.
 */
public class JalleZoActionFactory {

	/**
	 * Retarget actions: the active part's global handler under the same id decides what they do
	 * and whether they are enabled.
	 */
	public static final JalleZoActionFactory MENU_NEXT_DOCUMENT = retarget("nextDocument", "navigation.nextdocument"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final JalleZoActionFactory MENU_PREVIOUS_DOCUMENT = retarget("previousDocument", "navigation.previousdocument"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final JalleZoActionFactory MENU_NEXT_IN_DOCUMENT = retarget("nextInDocument", "navigation.nextindocument"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final JalleZoActionFactory MENU_PREVIOUS_IN_DOCUMENT = retarget("previousInDocument", "navigation.previousindocument"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * History actions step -1 to go back and 1 to go forward; the entry actions use the detail
	 * view's history, the search ones the history named SearchHistory.
	 */
	public static final JalleZoActionFactory MENU_HISTORY_BACK = history("historyBack", "navigation.historyback", DetailView.HISTORY, -1); //$NON-NLS-1$ //$NON-NLS-2$

	public static final JalleZoActionFactory MENU_HISTORY_FORWARD = history("historyForward", "navigation.historyforward", DetailView.HISTORY, 1); //$NON-NLS-1$ //$NON-NLS-2$

	public static final JalleZoActionFactory MENU_SEARCHHISTORY_BACK = history("searchHistoryBack", "navigation.searchhistoryback", "SearchHistory", -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public static final JalleZoActionFactory MENU_SEARCHHISTORY_FORWARD = history("searchHistoryForward", "navigation.searchhistoryforward", "SearchHistory", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Link actions keep the default run, so each needs a URL in Messages under "Action." plus its
	 * id plus ".url".
	 */
	public static final JalleZoActionFactory ELEXICO_LINK = new JalleZoActionFactory("elexicoLink", "externalLink.elexico"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final JalleZoActionFactory EDITORE_LINK = new JalleZoActionFactory("editoreLink", "externalLink.hoepliEditore"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final JalleZoActionFactory PRIVACY_LINK = new JalleZoActionFactory("privacyLink", "externalLink.privacy"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final JalleZoActionFactory LICENSE_LINK = new JalleZoActionFactory("licenseLink", "externalLink.privacy"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final JalleZoActionFactory LICENSE = new JalleZoActionFactory("license", "activate") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		protected void run(IWorkbenchWindow window) {
			String title = Messages.getString("Action.license"); //$NON-NLS-1$
			InputDialog dialog = new InputDialog(window.getShell(), title,
					Messages.getString("License.code"), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			// A cancelled dialog activates nothing.
			if (dialog.open() != Window.OK) {
				return;
			}
			// The code is passed as typed, and the result picks between the success message and
			// the refusal message.
			if (LicenseServer.activate(dialog.getValue())) {
				MessageDialog.openInformation(window.getShell(), title,
						Messages.getString("License.activated")); //$NON-NLS-1$
			} else {
				MessageDialog.openError(window.getShell(), title,
						Messages.getString("License.refused")); //$NON-NLS-1$
			}
		}
	};

	/**
	 * Id of the action; it is also the key part for the action's text and URL in Messages.
	 */
	private final String m_id;

	/**
	 * Middle part of the image registry keys; for example "navigation.nextdocument" gives
	 * "actions.navigation.nextdocument.small.enabled".
	 */
	private final String m_image;

	protected JalleZoActionFactory(String id, String image) {
		m_id = id;
		m_image = image;
	}

	public String getId() {
		return m_id;
	}

	public IWorkbenchAction create(final IWorkbenchWindow window) {
		class WindowAction extends Action implements IWorkbenchAction {
			@Override
			public void run() {
				// SafeRunnable reports an exception from run, such as a malformed URL, instead of
				// letting it escape the action.
				SafeRunnable.run(new SafeRunnable() {
					public void run() throws Exception {
						JalleZoActionFactory.this.run(window);
					}
				});
			}

			/**
			 * Required by IWorkbenchAction; this action registers nothing that has to be removed.
			 */
			public void dispose() {
			}
		}
		return init(new WindowAction());
	}

	protected <A extends IAction> A init(A action) {
		action.setId(m_id);
		// Every action uses the same key scheme for its text, for example "Action.nextDocument".
		action.setText(Messages.getString("Action." + m_id)); //$NON-NLS-1$
		action.setImageDescriptor(ImageProvider.getInstance()
				.getImageDescriptor("actions." + m_image + ".small.enabled")); //$NON-NLS-1$ //$NON-NLS-2$
		action.setDisabledImageDescriptor(ImageProvider.getInstance()
				.getImageDescriptor("actions." + m_image + ".small.disabled")); //$NON-NLS-1$ //$NON-NLS-2$
		return action;
	}

	/**
	 * Opens the address of the action's link.
	 */
	protected void run(IWorkbenchWindow window) throws Exception {
		// A URL text that cannot be parsed throws here, and the SafeRunnable in create handles it.
		window.getWorkbench().getBrowserSupport().getExternalBrowser()
				.openURL(new URL(Messages.getString("Action." + m_id + ".url"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The action that the active part handles.
	 */
	private static JalleZoActionFactory retarget(String id, String image) {
		return new JalleZoActionFactory(id, image) {
			@Override
			public IWorkbenchAction create(IWorkbenchWindow window) {
				// The text starts as null and init sets it; registering the action as a part
				// listener lets it switch to each activated part's handler for its id.
				RetargetAction action = new RetargetAction(getId(), null);
				window.getPartService().addPartListener(action);
				return init(action);
			}
		};
	}

	/**
	 * The action that goes step entries through the history.
	 */
	private static JalleZoActionFactory history(String id, String image,
			final String name, final int step) {
		return new JalleZoActionFactory(id, image) {
			@Override
			public IWorkbenchAction create(IWorkbenchWindow window) {
				// super.create returns a WindowAction whose run calls the overridden run below.
				final IWorkbenchAction action = super.create(window);
				final History history = History.getInstance(name);
				Runnable update = new Runnable() {
					public void run() {
						action.setEnabled(history.canGo(step));
					}
				};
				// The listener keeps the enabled state in step with every change to the history,
				// and the direct call sets it for the history as it is now.
				history.addListener(update);
				update.run();
				return action;
			}

			@Override
			protected void run(IWorkbenchWindow window) {
				// The position moves first. The search history holds HistoryEntry objects meant
				// for the search view, and any other entry is treated as an IndexEntry.
				Object entry = History.getInstance(name).go(step);
				IWorkbenchPage page = window.getActivePage();
				if (entry instanceof HistoryEntry) {
					((ISearchView) page.findView(ISearchView.ID))
							.setHistoryEntry((HistoryEntry) entry);
				} else {
					// Passing false keeps the step from appending the entry again, which would
					// move the position to the end of the history.
					DetailView.show(page, (IndexEntry) entry, false);
				}
			}
		};
	}

}
