/*
 * Implemented by views that show or hide content per language; the two shared constants pair a
 * language name with its icon.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.search.Language;

public interface MultiLanguageView {

	Language LANGUAGE_1 = new Language("Italiano", "icons/language1.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	Language LANGUAGE_2 = new Language("Tedesco", "icons/language2.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	void setVisible(Language language);

	void setInvisible(Language language);

}
