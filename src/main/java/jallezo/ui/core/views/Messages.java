/*
 * Looks up localized strings through a BundleService taken from this bundle's OSGi context, and
 * fills in placeholders with MessageFormat when arguments are given.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.service.BundleService;

import java.text.MessageFormat;
import java.util.MissingResourceException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class Messages {

	private static final String BUNDLE_NAME = "jallezo.ui.core.views.messages"; //$NON-NLS-1$

	public static String getString(String key) {
		try {
			return getService(BundleService.class).getBundle(BUNDLE_NAME)
					.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; it comes back wrapped in exclamation marks, so key
			// title shows as !title! in the UI.
			return '!' + key + '!';
		}
	}

	public static String getString(String key, Object[] arguments) {
		return MessageFormat.format(getString(key), arguments);
	}

	/**
	 * @return the service that the UI plug-in registered under the type
	 */
	public static <T> T getService(Class<T> type) {
		BundleContext context = FrameworkUtil.getBundle(Messages.class)
				.getBundleContext();
		return context.getService(context.getServiceReference(type));
	}

}
