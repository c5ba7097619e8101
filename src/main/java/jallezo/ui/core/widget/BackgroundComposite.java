package jallezo.ui.core.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A composite whose background runs from one colour at the top to another at
 * the bottom.
 */
public class BackgroundComposite extends Composite {

	public BackgroundComposite(Composite parent, int style, final Color start,
			final Color end) {
		super(parent, style);
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				Rectangle area = getClientArea();
				event.gc.setForeground(start);
				event.gc.setBackground(end);
				event.gc.fillGradientRectangle(0, 0, area.width, area.height,
						true);
			}
		});
	}

}
