package jalleZo.ui.application;

import jallezo.ui.core.actions.JalleZoActionFactory;
import jallezo.ui.core.views.Messages;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions - important to allocate these only in makeActions, and then use
	// them
	// in the fill methods. This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.
	private IWorkbenchAction exitAction;
	private IWorkbenchAction aboutAction;
	private IWorkbenchAction helpAction;
	private IWorkbenchAction resetPerspectiveAction;
	private IWorkbenchAction menuHistoryForwardAction;
	private IWorkbenchAction menuHistoryBackAction;
	private IWorkbenchAction menuNextDocumentAction;
	private IWorkbenchAction menuPreviousDocumentAction;
	private IWorkbenchAction menuNextInDocumentAction;
	private IWorkbenchAction menuPreviousInDocumentAction;
	private IWorkbenchAction menuSearchHistoryBackAction;
	private IWorkbenchAction menuSearchHistoryForwardAction;
	private IWorkbenchAction editoreLinkAction;
	private IWorkbenchAction elexicoLinkAction;
	private IWorkbenchAction licenseAction;
	private IWorkbenchAction privacyLinkAction;
	private IWorkbenchAction licenseLinkAction;

	/**
	 * @param configurer
	 */
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.application.ActionBarAdvisor#makeActions(org.eclipse.ui
	 * .IWorkbenchWindow)
	 */
	@Override
	protected void makeActions(IWorkbenchWindow window) {

		// Quit
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		// Creates the actions and registers them.
		// Registering is needed to ensure that key bindings work.
		// Registering also provides automatic disposal of the actions when
		// the window is closed.

		// About
		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);

		// Help Contents
		helpAction = ActionFactory.HELP_CONTENTS.create(window);
		register(helpAction);

		// Reset perspective
		resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
		register(resetPerspectiveAction);

		// history back
		menuHistoryBackAction = JalleZoActionFactory.MENU_HISTORY_BACK.create(
				window);
		register(menuHistoryBackAction);

		// history forward
		menuHistoryForwardAction = JalleZoActionFactory.MENU_HISTORY_FORWARD
				.create(window);
		register(menuHistoryForwardAction);

		// next document
		menuNextDocumentAction = JalleZoActionFactory.MENU_NEXT_DOCUMENT
				.create(window);
		register(menuNextDocumentAction);

		// previous document
		menuPreviousDocumentAction = JalleZoActionFactory.MENU_PREVIOUS_DOCUMENT
				.create(window);
		register(menuPreviousDocumentAction);

		// next in document
		menuNextInDocumentAction = JalleZoActionFactory.MENU_NEXT_IN_DOCUMENT
				.create(window);
		register(menuNextInDocumentAction);

		// previous in document
		menuPreviousInDocumentAction = JalleZoActionFactory.MENU_PREVIOUS_IN_DOCUMENT
				.create(window);
		register(menuPreviousInDocumentAction);

		// link licenza
		licenseLinkAction = JalleZoActionFactory.LICENSE_LINK.create(window);
		register(licenseLinkAction);

		// Copy, cut and paste get no field and no menu entry here. Registering them as global
		// gives the window shared actions that views can supply their own handlers for.
		registerAsGlobal(ActionFactory.COPY.create(window));
		registerAsGlobal(ActionFactory.CUT.create(window));
		registerAsGlobal(ActionFactory.PASTE.create(window));

		// search history back
		menuSearchHistoryBackAction = JalleZoActionFactory.MENU_SEARCHHISTORY_BACK
				.create(window);
		register(menuSearchHistoryBackAction);

		// search history forward
		menuSearchHistoryForwardAction = JalleZoActionFactory.MENU_SEARCHHISTORY_FORWARD
				.create(window);
		register(menuSearchHistoryForwardAction);

		// link editore
		editoreLinkAction = JalleZoActionFactory.EDITORE_LINK.create(window);
		register(editoreLinkAction);

		// dialog licenza
		licenseAction = JalleZoActionFactory.LICENSE.create(window);
		register(licenseAction);

		// link elexico
		elexicoLinkAction = JalleZoActionFactory.ELEXICO_LINK.create(window);
		register(elexicoLinkAction);

		// link privacy
		privacyLinkAction = JalleZoActionFactory.PRIVACY_LINK.create(window);
		register(privacyLinkAction);

	}

	/**
	 * Registers a IWorkbenchAction as a global action. A global action has a
	 * fixed ID.
	 * 
	 * @param action
	 *            the global action
	 */
	private void registerAsGlobal(IAction action) {
		getActionBarConfigurer().registerGlobalAction(action);
		register(action);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.application.ActionBarAdvisor#fillMenuBar(org.eclipse.jface
	 * .action.IMenuManager)
	 */
	@Override
	protected void fillMenuBar(IMenuManager menuBar) {

		// The second argument is the menu id. It stays fixed, while the label is read from
		// Messages and may change with the language.
		MenuManager navigateMenu = new MenuManager(
				Messages.getString("Menu.navigate"), //$NON-NLS-1$
				"navigate"); //$NON-NLS-1$

		// Only fields set in makeActions are used here. Next and previous in document are
		// registered there but put in no menu, so no menu item reaches them.
		navigateMenu.add(menuHistoryBackAction);
		navigateMenu.add(menuHistoryForwardAction);
		navigateMenu.add(new Separator());
		navigateMenu.add(menuSearchHistoryBackAction);
		navigateMenu.add(menuSearchHistoryForwardAction);
		navigateMenu.add(new Separator());
		navigateMenu.add(menuPreviousDocumentAction);
		navigateMenu.add(menuNextDocumentAction);

		MenuManager optionMenu = new MenuManager(
				Messages.getString("Menu.option"), "option"); //$NON-NLS-1$ //$NON-NLS-2$
		optionMenu.add(helpAction);
		// helpEnd and MB_ADDITIONS are named insertion points. Items from other plug-ins that
		// target them land between Help and the reset entry, so keep both ids.
		optionMenu.add(new GroupMarker("helpEnd")); //$NON-NLS-1$
		optionMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		optionMenu.add(new Separator());
		optionMenu.add(resetPerspectiveAction);
		optionMenu.add(new Separator());
		optionMenu.add(elexicoLinkAction);
		optionMenu.add(editoreLinkAction);
		optionMenu.add(new Separator());
		optionMenu.add(privacyLinkAction);
		optionMenu.add(licenseLinkAction);
		optionMenu.add(new Separator());
		optionMenu.add(aboutAction);

		MenuManager activationMenu = new MenuManager(
				Messages.getString("Menu.activation"), "activation"); //$NON-NLS-2$
		activationMenu.add(licenseAction);

		// The order of these adds is the left-to-right order of the menus in the bar.
		menuBar.add(navigateMenu);
		menuBar.add(optionMenu);
		menuBar.add(activationMenu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.application.ActionBarAdvisor#fillCoolBar(org.eclipse.jface
	 * .action.ICoolBarManager)
	 */
	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		// no cool bar contributions
	}
}
