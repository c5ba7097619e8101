/*
 * A searchable language: its name, which is matched against the index's LANGUAGE field, and an
 * icon path that ImageProvider resolves on each getImage call.
 */
package jallezo.ui.core.search;

import jallezo.ui.core.views.ImageProvider;

import org.eclipse.swt.graphics.Image;

public class Language {

	private final String m_name;

	private final String m_imagePath;

	public Language(String name, String imagePath) {
		m_name = name;
		m_imagePath = imagePath;
	}

	public String getName() {
		return m_name;
	}

	public Image getImage() {
		return ImageProvider.getInstance().getImage(m_imagePath);
	}

}
