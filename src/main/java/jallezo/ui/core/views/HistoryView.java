/*
 * Lists the shared entry history in the index table and shows the chosen entry again without
 * adding it to the history.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.search.IndexEntry;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * The entries that were viewed; the chosen one is shown again.
 */
public class HistoryView extends IndexView {

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		History.getInstance(DetailView.HISTORY).addListener(new Runnable() {
			public void run() {
				// The listener stays in the shared History after this view is disposed, so the
				// check keeps it from touching a disposed table.
				if (!m_table.isDisposed()) {
					refresh();
				}
			}
		});
	}

	protected List<?> getEntries() {
		return History.getInstance(DetailView.HISTORY).getEntries();
	}

	protected void select(int index) {
		History history = History.getInstance(DetailView.HISTORY);
		// The row index is turned into a step from the current position; for example, row 2 at
		// position 4 gives a step of -2.
		DetailView.show(getSite().getPage(), (IndexEntry) history.go(index
				- history.getPosition()), false);
	}

}
