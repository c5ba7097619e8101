/*
 * Routes the workbench's cut, copy and paste commands to whichever registered Text widget last
 * gained focus. The constructor installs the three handlers in the action bars, and addText must
 * be called for each Text that should take part.
 */
package jallezo.ui.core.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Cuts, copies and pastes in the text, among those added, that was focused
 * last, through the global actions of the action bars.
 */
public class TextActionHandler {

	private Text m_text;

	public TextActionHandler(IActionBars actionBars) {
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), new TextAction(ActionFactory.CUT));
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new TextAction(ActionFactory.COPY));
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), new TextAction(ActionFactory.PASTE));
		actionBars.updateActionBars();
	}

	public void addText(Text text) {
		text.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// The field is overwritten each time a text gains focus and is kept after focus
				// leaves.
				m_text = (Text) e.widget;
			}
		});
	}

	private class TextAction extends Action {

		private final ActionFactory m_factory;

		TextAction(ActionFactory factory) {
			m_factory = factory;
		}

		@Override
		public void run() {
			// Until an added text has had focus, the commands do nothing.
			if (m_text == null) {
				return;
			}
			if (m_factory == ActionFactory.CUT) {
				m_text.cut();
			} else if (m_factory == ActionFactory.COPY) {
				m_text.copy();
			} else {
				// Any factory other than CUT and COPY pastes, which covers the only other handler
				// installed.
				m_text.paste();
			}
		}
	}

}
