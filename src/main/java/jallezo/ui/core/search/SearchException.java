/*
 * Search failure that carries a message key, also used as the exception message, together with its
 * cause.
 */
package jallezo.ui.core.search;

public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String m_key;

	public SearchException(String key, Throwable cause) {
		super(key, cause);
		m_key = key;
	}

	public String getKey() {
		return m_key;
	}

}
