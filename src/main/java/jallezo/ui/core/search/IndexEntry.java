/*
 * A row of the index: an ID, the headword text that is shown, and its language. Equality and hash
 * code depend on the ID alone, so two entries with the same ID are equal whatever their text or
 * language.
 */
package jallezo.ui.core.search;

public class IndexEntry {

	private final String m_id;

	private final String m_text;

	private final Language m_language;

	public IndexEntry(String id, String text, Language language) {
		m_id = id;
		m_text = text;
		m_language = language;
	}

	public String getId() {
		return m_id;
	}

	public String getText() {
		return m_text;
	}

	public Language getLanguage() {
		return m_language;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IndexEntry && m_id.equals(((IndexEntry) obj).m_id);
	}

	@Override
	public int hashCode() {
		return m_id.hashCode();
	}

}
