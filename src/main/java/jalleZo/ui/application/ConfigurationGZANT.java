/*
 * Supplies a fixed configuration whose detail-view search fields are the two names below, returned
 * as the same array each call.
 */
package jalleZo.ui.application;

import jallezo.ui.core.configuration.Configuration;

public class ConfigurationGZANT implements Configuration {

	private String[] detailViewSearchFields = { "HEADWORD_ADVANCED",//$NON-NLS-1$
			"FULL_TEXT"//$NON-NLS-1$
	};

	public String[] getDetailViewSearchFields() {
		return detailViewSearchFields;
	}

}
