/*
 * Serves images and image descriptors from the UI plug-in's image registry and registers plug-in
 * files there the first time they are requested.
 */
package jallezo.ui.core.views;

import jalleZo.ui.application.UiPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class ImageProvider {

	private static final ImageProvider s_instance = new ImageProvider();

	public static ImageProvider getInstance() {
		return s_instance;
	}

	public ImageDescriptor getImageDescriptor(String key) {
		return Messages.getService(UiPlugin.class).getImageRegistry()
				.getDescriptor(key);
	}

	/**
	 * @return the image of the plug-in's file or of the registry's key
	 */
	public Image getImage(String path) {
		UiPlugin plugin = Messages.getService(UiPlugin.class);
		ImageRegistry registry = plugin.getImageRegistry();
		// The path serves as both the registry key and the bundle entry. A key that is already
		// registered, such as an action image key, is used as it is; a file path is registered
		// once and then reused.
		if (registry.getDescriptor(path) == null) {
			registry.put(path, ImageDescriptor.createFromURL(plugin.getBundle()
					.getEntry(path)));
		}
		return registry.get(path);
	}

	public Image getPreferiteSmallImage() {
		return getImage("icons/preferite_16_16.gif"); //$NON-NLS-1$
	}

	public Image getUpImage() {
		return getImage("actions.navigation.previousdocument.small.enabled"); //$NON-NLS-1$
	}

	public Image getDownImage() {
		return getImage("actions.navigation.nextdocument.small.enabled"); //$NON-NLS-1$
	}

}
