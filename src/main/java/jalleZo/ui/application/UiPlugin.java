/*
 * Starts and stops the UI bundle and serves its shared resources. The constructor stores the
 * instance in a static field. start then looks for a root-level index entry in the jalleZo.lucene
 * bundle and passes its file-system path to the LuceneFactory singleton when it resolves to a file
 * URL. After that it registers three OSGi services: the instance itself, a resource-bundle lookup
 * and a fixed configuration. stop unregisters those services and clears the static instance and
 * the stored context, while the image registry is filled with action icons looked up by key.
 */
package jalleZo.ui.application;

import de.jallezo.lucene.LuceneFactory;

import jallezo.ui.core.configuration.Configuration;
import jallezo.ui.core.service.BundleService;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class UiPlugin extends AbstractUIPlugin {

	/**
	 * Set by the constructor and cleared by stop, so getDefault returns null before the bundle is
	 * constructed and after it stops.
	 */
	private static UiPlugin plugin;

	/**
	 * Context from the latest start, read by registerServices; null after stop.
	 */
	private BundleContext context;

	/**
	 * Registration of this instance under the UiPlugin class name, kept so stop can withdraw it.
	 */
	private ServiceRegistration pluginServiceRegistration;

	/**
	 * Registration of the resource-bundle lookup service.
	 */
	private ServiceRegistration resourceBundleServiceRegistration;
	
	/**
	 * Registration of the ConfigurationGZANT instance under the Configuration interface name.
	 */
	private ServiceRegistration configurationServiceRegistration;

	/**
	 * Constructor - the singleton instance
	 * 
	 */
	public UiPlugin() {
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		// Stored before registerServices runs, because that method registers every service through
		// this field.
		this.context = bundleContext;
		
		// Searches only the root folder of the jalleZo.lucene bundle, with recursion off, for an
		// entry named index; a null or empty result means no such entry exists.
		Enumeration<URL> entries = Platform
			.getBundle("jalleZo.lucene") //$NON-NLS-1$
			.findEntries("/", "index", false); //$NON-NLS-1$ //$NON-NLS-2$
		if (entries != null && entries.hasMoreElements()) {
			// Only the first match is used.
			URL url = entries.nextElement();
			if (url != null) {
				// Converts the bundle-internal URL into a platform URL such as file: or jar:. It
				// can throw IOException, which leaves start through its throws clause before any
				// service is registered.
				url = FileLocator.resolve(url);
				// The index path is set only for a file URL; any other protocol leaves
				// LuceneFactory's path untouched and reports nothing.
				if (url.getProtocol().equals("file")) //$NON-NLS-1$
				{
					File path = new File(url.getPath());
					// Example: a resolved URL file:/opt/app/plugins/jalleZo.lucene/index gives the
					// path /opt/app/plugins/jalleZo.lucene/index.
					LuceneFactory.getInstance().setPath(path.getAbsolutePath());
				}
			} else {
				// The exception is created only to print its stack trace; start is not interrupted
				// and still registers the services.
				new FileNotFoundException("Lucene index not found in Feature") //$NON-NLS-1$
					.printStackTrace();
			}
		} else {
			// Same reporting when the search finds nothing: a printed trace, no thrown exception.
			new FileNotFoundException("Lucene index Feature not found") //$NON-NLS-1$
				.printStackTrace();
		}
		
		// Runs whatever the index lookup found, so the services are available even without an
		// index path.
		registerServices();
	}

	/**
	 * Each registration uses a class or interface name as the service name and no properties. The
	 * returned registrations are kept so stop can withdraw them.
	 */
	private void registerServices() {
		// Register plug-in
		pluginServiceRegistration = context.registerService(UiPlugin.class
				.getName(), plugin, null);

		// Register Bundle service
		BundleService bundleService = new BundleService() {

			// Looks up the named bundle for the default locale. If that throws
			// MissingResourceException, it retries with Locale.ITALIAN; if the retry also fails,
			// the error is ignored. Example: with only messages_it.properties present and an
			// English default locale, the first call throws and the second finds the Italian file.
			@Override
			public ResourceBundle getBundle(final String bundleName) {
				ResourceBundle bundle = null;
				try {
					bundle = ResourceBundle.getBundle(bundleName);
				} catch (MissingResourceException e) {
					try {
						bundle = ResourceBundle.getBundle(bundleName,
								Locale.ITALIAN);
					} catch (Exception ignore) {

					}
				}
				// Null here means neither lookup found the bundle.
				return bundle;
			}

		};
		resourceBundleServiceRegistration = context.registerService(
				BundleService.class.getName(), bundleService, null);

		// Register Configuration service
		configurationServiceRegistration = context.registerService(Configuration.class.getName(), new ConfigurationGZANT(), null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		super.stop(bundleContext);

		// These calls require that start reached registerServices, the only place the three
		// registration fields are set.
		pluginServiceRegistration.unregister();
		resourceBundleServiceRegistration.unregister();
		configurationServiceRegistration.unregister();
		// After this, getDefault returns null until a new instance is constructed.
		plugin = null;
		context = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static UiPlugin getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		// AbstractUIPlugin calls this when the registry is first requested, so the icons are
		// registered lazily.
		super.initializeImageRegistry(reg);
		// The root entry of this bundle ends with a slash, so getUrl places each icons/ path under
		// it.
		URL root = getBundle().getEntry("/"); //$NON-NLS-1$
		URL url = null;
		ImageDescriptor image;

		// Keys follow actions.group.name.size.state. Small keys take the 16_16 file, large keys
		// take the 32_32 file, and disabled keys take the file with the _dis suffix; for example,
		// down_32_32_dis.gif is stored under actions.navigation.nextdocument.large.disabled.
		// ImageRegistry.put rejects a key that is already present, so every key in this method
		// must stay unique.
		String iconPath = "icons/history_back_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyback.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/history_back_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyback.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/history_back_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyback.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/history_back_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyback.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/history_forward_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyforward.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/history_forward_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyforward.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/history_forward_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyforward.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/history_forward_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.historyforward.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/down_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextdocument.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/down_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextdocument.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/down_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextdocument.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/down_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextdocument.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/up_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousdocument.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/up_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousdocument.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/up_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousdocument.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/up_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousdocument.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/next_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextindocument.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/next_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextindocument.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/next_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextindocument.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/next_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.nextindocument.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/previous_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousindocument.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/previous_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousindocument.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/previous_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousindocument.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/previous_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.previousindocument.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_forward_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryforward.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_forward_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryforward.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_forward_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryforward.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_forward_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryforward.large.disabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_back_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryback.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_back_16_16_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryback.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_back_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryback.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/magnifier_back_32_32_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.navigation.searchhistoryback.large.disabled", image); //$NON-NLS-1$

		// The three external-link keys in this run map both enabled and disabled states to the
		// same icon_16_16.gif, so those actions look the same when disabled.
		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.hoepliEditore.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.hoepliEditore.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.liberia.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.liberia.small.disabled", image); //$NON-NLS-1$

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put(
				"actions.externalLink.dizionariOnline.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/icon_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put(
				"actions.externalLink.dizionariOnline.small.disabled", image); //$NON-NLS-1$

		// The activation action gets only small icons, one enabled and one disabled.
		iconPath = "icons/activate.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.activate.small.enabled", image); //$NON-NLS-1$

		iconPath = "icons/activate_dis.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.activate.small.disabled", image); //$NON-NLS-1$

		// From here on each key has only an enabled entry: one large external icon and two small
		// link icons.
		iconPath = "icons/external_32_32.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.external.large.enabled", image); //$NON-NLS-1$

		iconPath = "icons/elexico.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.elexico.small.enabled", image); //$NON-NLS-1$
		
		iconPath = "icons/info_16_16.gif"; //$NON-NLS-1$
		url = getUrl(root, iconPath);
		image = ImageDescriptor.createFromURL(url);
		reg.put("actions.externalLink.privacy.small.enabled", image); //$NON-NLS-1$

		
	}

	/**
	 * Resolves path against root with java.net.URL. A MalformedURLException is swallowed and null
	 * is returned; the caller passes that null to ImageDescriptor.createFromURL, which gives
	 * JFace's missing-image descriptor.
	 */
	private URL getUrl(URL root, String path) {
		URL retVal = null;
		try {
			// Example: a root whose path is / plus icons/up_16_16.gif yields the same URL with
			// /icons/up_16_16.gif as its path.
			retVal = new URL(root, path);
		} catch (MalformedURLException e) {
		}
		return retVal;
	}

}
