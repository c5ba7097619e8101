/*
 * Declares one lookup that returns a ResourceBundle for a bundle name.
 */
package jallezo.ui.core.service;

import java.util.ResourceBundle;

public interface BundleService {

	ResourceBundle getBundle(String bundleName);

}
