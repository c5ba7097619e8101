/*
 * A view that can report on and move to its next or previous document.
 */
package jallezo.ui.core.views;

public interface DocumentNavigateable {

	boolean hasNextDocument();

	boolean hasPreviousDocument();

	void nextDocument();

	void previousDocument();

}
