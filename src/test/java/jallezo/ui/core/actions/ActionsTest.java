/*
 * Checks the application window and its actions in the running workbench: the perspective and its
 * views at start, search history, link actions, licence activation and the help contents. Dialogs
 * are answered by onShell handlers that are registered before the action that opens them runs,
 * because run blocks until the dialogs close.
 */
package jallezo.ui.core.actions;

import static jalleZo.ui.views.AllTests.*;
import static org.junit.Assert.*;

import jallezo.ui.core.search.Query;
import jallezo.ui.core.views.Messages;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IToc;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Test;

public class ActionsTest {

	@Test
	public void startOpensTheWindowOnThePerspective() {
		assertEquals("jalleZo.ui.perspective", page().getPerspective().getId());
		List<String> views = new ArrayList<String>();
		for (IViewReference reference : page().getViewReferences()) {
			views.add(reference.getId());
		}
		assertTrue(views.containsAll(List.of("jalleZo.ui.views.index", "jalleZo.ui.views.search",
				"jalleZo.ui.views.history", "jalleZo.ui.views.preferite", "jalleZo.ui.views.detail")));
		WorkbenchWindow window = (WorkbenchWindow) page().getWorkbenchWindow();
		assertNotNull(window.getMenuBarManager().findMenuUsingPath("navigate"));
		assertNotNull(window.getMenuBarManager().findMenuUsingPath("option"));
		assertNotNull(menuAction(JalleZoActionFactory.LICENSE.getId()));
		assertTrue(window.getStatusLineManager().getControl().isVisible());
		assertEquals("jalleZo", Platform.getProduct().getName());
		// A full-text search that returns results shows the search view is working as well as laid
		// out.
		assertTrue(search("", "casa").getSearchEntryProvider().getSize() > 0);
	}

	static String headwords() {
		// Reads the headword option of the query behind the search view's current results.
		Query query = searchView().getSearchEntryProvider().getQuery();
		return query.getQueryOption("HEADWORD_ADVANCED");
	}

	@Test
	public void searchHistoryRestoresEarlierQueries() {
		search("sole", "");
		search("luna", "");
		IAction back = menuAction(JalleZoActionFactory.MENU_SEARCHHISTORY_BACK.getId());
		IAction forward = menuAction(JalleZoActionFactory.MENU_SEARCHHISTORY_FORWARD.getId());
		assertFalse(forward.isEnabled());
		back.run();
		assertEquals("sole", headwords());
		// Going back runs the earlier query again, so its results are restored along with its
		// text.
		assertEquals(1, searchView().getSearchEntryProvider().getSize());
		assertTrue(forward.isEnabled());
		forward.run();
		assertEquals("luna", headwords());
		assertFalse(forward.isEnabled());
	}

	@Test
	public void linksOpenTheirAddressesInTheBrowser() throws Exception {
		JalleZoActionFactory[] links = { JalleZoActionFactory.ELEXICO_LINK, JalleZoActionFactory.EDITORE_LINK,
				JalleZoActionFactory.PRIVACY_LINK, JalleZoActionFactory.LICENSE_LINK };
		List<String> urls = new ArrayList<String>();
		for (JalleZoActionFactory link : links) {
			menuAction(link.getId()).run();
			// Each link's address is looked up in the message bundle under Action.<id>.url.
			urls.add(Messages.getString("Action." + link.getId() + ".url"));
		}
		File log = new File(System.getProperty("user.dir"), "target/browser.log");
		// Waits up to 20 s for target/browser.log to list every address, draining events and
		// sleeping 100 ms each turn.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& !(log.exists() && Files.readAllLines(log.toPath()).containsAll(urls));) {
			processEvents();
			Thread.sleep(100);
		}
		// The check is repeated after the loop so that a timeout fails the test.
		assertTrue(Files.readAllLines(log.toPath()).containsAll(urls));
	}

	@Test
	public void activationRefusesTheCode() {
		final String title = Messages.getString("Action.license");
		final List<String> messages = new ArrayList<String>();
		onShell(title, dialog -> {
			for (Control control : controls(dialog)) {
				if (control instanceof Text) {
					((Text) control).setText("1234-5678-9ABC");
				}
			}
			click(button(dialog, "OK"));
			// Registered only after the first dialog is confirmed, because the answer shell has
			// the same title and would otherwise match that dialog again.
			onShell(title, message -> {
				for (Control control : controls(message)) {
					if (control instanceof Label) {
						messages.add(((Label) control).getText());
					}
				}
				click(button(message, "OK"));
			});
		});
		menuAction(JalleZoActionFactory.LICENSE.getId()).run();
		assertTrue(messages.contains(Messages.getString("License.refused")));
	}

	@Test
	public void helpContentsHasTheTableOfContents() {
		List<String> labels = new ArrayList<String>();
		for (IToc toc : HelpSystem.getTocs()) {
			labels.add(toc.getLabel());
		}
		assertTrue(labels.contains("Guida di jalleZo"));
	}

}
