package jallezo.ui.core.actions.viewselection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;

/**
 * The entries that were viewed, in order, and the position of the one viewed
 * now.
 */
public class History {

	private static final Map<String, History> s_histories = new HashMap<String, History>();

	private final List<Object> m_entries = new ArrayList<Object>();

	private final ListenerList<Runnable> m_listeners = new ListenerList<Runnable>();

	private int m_position = -1;

	public static History getInstance(String name) {
		if (!s_histories.containsKey(name)) {
			s_histories.put(name, new History());
		}
		return s_histories.get(name);
	}

	public void addHistoryEntry(Object entry) {
		m_entries.add(entry);
		m_position = m_entries.size() - 1;
		fireChanged();
	}

	public List<Object> getEntries() {
		return m_entries;
	}

	public int getPosition() {
		return m_position;
	}

	public boolean canGo(int step) {
		return m_position + step >= 0 && m_position + step < m_entries.size();
	}

	/**
	 * @return the entry step places after (before, if negative) the current
	 *         one, which becomes the current one
	 */
	public Object go(int step) {
		m_position += step;
		fireChanged();
		return m_entries.get(m_position);
	}

	public void addListener(Runnable listener) {
		m_listeners.add(listener);
	}

	private void fireChanged() {
		for (Runnable listener : m_listeners) {
			listener.run();
		}
	}

}
