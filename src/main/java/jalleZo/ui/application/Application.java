/*
 * Starts the Eclipse workbench on a new display and shuts it down on request, telling the
 * workbench how its windows should look. start blocks until the workbench closes and returns
 * EXIT_RESTART when a restart was asked for, otherwise EXIT_OK. Each window opens on the jalleZo
 * perspective, with the menus of ApplicationActionBarAdvisor, no cool bar and a status line.
 */
package jalleZo.ui.application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The application: runs the workbench, whose windows open on the perspective
 * of jalleZo with its menus and the status line.
 */
public class Application extends WorkbenchAdvisor implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			if (PlatformUI.createAndRunWorkbench(display, this) == PlatformUI.RETURN_RESTART) {
				return EXIT_RESTART;
			}
			return EXIT_OK;
		} finally {
			// Runs after a normal return and after an exception alike, so the display is released
			// however the workbench ends.
			display.dispose();
		}
	}

	public void stop() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// stop may be called off the UI thread, so the close runs synchronously on the display's
		// thread; the disposal check skips the close when the display is already gone.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return "jalleZo.ui.perspective"; //$NON-NLS-1$
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public ActionBarAdvisor createActionBarAdvisor(
					IActionBarConfigurer actionBarConfigurer) {
				return new ApplicationActionBarAdvisor(actionBarConfigurer);
			}

			@Override
			public void preWindowOpen() {
				// Initial size of each new window: 1000 by 720 pixels.
				getWindowConfigurer().setInitialSize(new Point(1000, 720));
				getWindowConfigurer().setShowCoolBar(false);
				getWindowConfigurer().setShowStatusLine(true);
			}
		};
	}

}
