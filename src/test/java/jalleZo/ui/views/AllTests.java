/*
 * Drives the workbench from JUnit. An early-startup hook runs the suites on the UI thread. Static
 * helpers shared by every suite find views, menu actions, controls and dialogs, and they imitate
 * user input by sending SWT events and then draining the event queue, so that each check sees the
 * UI after the input has been handled.
 */
package jalleZo.ui.views;

import jallezo.ui.core.actions.ActionsTest;
import jallezo.ui.core.views.ViewsTest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.SubContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests in the workbench once it has started, prints "N passed, N
 * failed" and closes the workbench.
 */
public class AllTests implements IStartup {

	public void earlyStartup() {
		// The workbench calls earlyStartup off the UI thread, so the whole run is posted to the
		// display. The suites touch widgets, and processEvents relies on Display.getCurrent, which
		// is null on any other thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				Result result = new JUnitCore().run(SearchViewTest.class,
						ViewsTest.class, ActionsTest.class);
				for (Failure failure : result.getFailures()) {
					System.out.println(failure.getTestHeader() + ": " + failure.getException());
					// Only frames from classes whose names end in Test are printed, which narrows
					// the output to the test lines that failed.
					for (StackTraceElement element : failure.getException().getStackTrace()) {
						if (element.getClassName().endsWith("Test")) { //$NON-NLS-1$
							System.out.println("\tat " + element); //$NON-NLS-1$
						}
					}
				}
				System.out.println((result.getRunCount() - result.getFailureCount())
						+ " passed, " + result.getFailureCount() + " failed");
				try {
					// Exits through the workbench exit command. If that throws, the trace is
					// printed and the workbench is closed directly, so the run still ends.
					PlatformUI.getWorkbench().getService(IHandlerService.class)
							.executeCommand(IWorkbenchCommandConstants.FILE_EXIT, null);
				} catch (Exception e) {
					e.printStackTrace();
					PlatformUI.getWorkbench().close();
				}
			}
		});
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static SearchView searchView() {
		return (SearchView) page().findView("jalleZo.ui.views.search");
	}

	/** Searches as a user does: types into the fields and presses the search button. */
	public static SearchView search(String headwords, String fullText) {
		SearchView view = searchView();
		page().activate(view);
		view.m_headwords.setText(headwords);
		view.m_fullText.setText(fullText);
		click(view.m_searchButton);
		return view;
	}

	public static void click(Widget widget) {
		// notifyListeners calls the Selection listeners synchronously with an empty event.
		// Draining the queue afterwards also runs any work those listeners posted with asyncExec.
		widget.notifyListeners(SWT.Selection, new Event());
		processEvents();
	}

	public static void processEvents() {
		// readAndDispatch returns false once nothing is pending, so the loop ends without sleeping
		// when the queue is empty.
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	/** The action of the menu bar or the toolbar item whose id ends with the suffix. */
	public static IAction action(IContributionManager manager, String suffix) {
		for (org.eclipse.jface.action.IContributionItem item : manager.getItems()) {
			if (item instanceof ActionContributionItem && item.getId().endsWith(suffix)) {
				return ((ActionContributionItem) item).getAction();
			}
			// Recurses depth first into submenus and other nested managers and returns the first
			// match found.
			if (item instanceof IContributionManager && action((IContributionManager) item, suffix) != null) {
				return action((IContributionManager) item, suffix);
			}
		}
		return null;
	}

	public static IAction menuAction(String id) {
		return action(((WorkbenchWindow) page().getWorkbenchWindow()).getMenuBarManager(), id);
	}

	public static String statusText() {
		// The view's status line manager wraps the window's StatusLineManager. Only that parent
		// owns the control, and the first CLabel in it, in pre-order, holds the message.
		StatusLineManager manager = (StatusLineManager) ((SubContributionManager) searchView()
				.getViewSite().getActionBars().getStatusLineManager()).getParent();
		for (Control control : controls(((Composite) manager.getControl()))) {
			if (control instanceof CLabel) {
				return ((CLabel) control).getText();
			}
		}
		return null;
	}

	public static List<Control> controls(Composite parent) {
		List<Control> result = new ArrayList<Control>();
		// Lists the descendants in pre-order: each child, then its own descendants, before the
		// next sibling.
		for (Control control : parent.getChildren()) {
			result.add(control);
			if (control instanceof Composite) {
				result.addAll(controls((Composite) control));
			}
		}
		return result;
	}

	public static Button button(Composite parent, String text) {
		for (Control control : controls(parent)) {
			// Ampersands are removed so that a label with a mnemonic such as "&Cancella" matches
			// "Cancella". Icon-only buttons match on their tooltip instead.
			if (control instanceof Button && (text.equals(((Button) control).getText().replace("&", "")) //$NON-NLS-1$ //$NON-NLS-2$
					|| text.equals(((Button) control).getToolTipText()))) {
				return (Button) control;
			}
		}
		return null;
	}

	/** Hands the next shell that opens with the title to the handler. */
	public static void onShell(final String title, final Consumer<Shell> handler) {
		final Display display = Display.getCurrent();
		// Polls every 100 ms on the UI thread. Timers also fire inside the nested event loop of a
		// modal dialog, so the handler can reach a dialog whose open call is still blocking.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						handler.accept(shell);
						return;
					}
				}
				// Reschedules itself until a visible shell with the title appears; there is no
				// time limit.
				display.timerExec(100, this);
			}
		});
	}

}
