/*
 * Lays out the perspective's initial page: the editor area is hidden but still anchors placement,
 * four views are stacked in one folder on its left, a detail view sits above it, and all five
 * views are made non-closeable.
 */
package jalleZo.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	/**
	 * Left folder's share of the width: 1 - 2/(√5 + 0.8) = 1 - 2/3.036 ≈ 0.341. Because the field
	 * is static, the 0.42 set for carbon stays in effect for any later layout.
	 */
	private static float ratio = (float) (1 - (2.0 / (Math.sqrt(5) + 0.8)));

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui
	 * .IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {

		String editorArea = layout.getEditorArea();

		layout.setEditorAreaVisible(false);

		if (Platform.getWS().equals("carbon")) { //$NON-NLS-1$
			ratio = 0.42f;
		}

		IFolderLayout searchFolder = layout.createFolder("navigation",//$NON-NLS-1$
				IPageLayout.LEFT, ratio, editorArea);

		searchFolder.addView("jalleZo.ui.views.index"); //$NON-NLS-1$
		searchFolder.addView("jalleZo.ui.views.search"); //$NON-NLS-1$
		searchFolder.addView("jalleZo.ui.views.history"); //$NON-NLS-1$
		searchFolder.addView("jalleZo.ui.views.preferite"); //$NON-NLS-1$

		layout.addStandaloneView("jalleZo.ui.views.detail", true, IPageLayout.TOP, //$NON-NLS-1$
				0.5f, editorArea);

		layout.getViewLayout("jalleZo.ui.views.search").setCloseable(false); //$NON-NLS-1$

		layout.getViewLayout("jalleZo.ui.views.index").setCloseable(false); //$NON-NLS-1$

		layout.getViewLayout("jalleZo.ui.views.history").setCloseable(false); //$NON-NLS-1$

		layout.getViewLayout("jalleZo.ui.views.preferite").setCloseable(false); //$NON-NLS-1$

		layout.getViewLayout("jalleZo.ui.views.detail").setCloseable(false); //$NON-NLS-1$

	}

}
