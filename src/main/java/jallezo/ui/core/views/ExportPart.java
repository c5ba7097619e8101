/*
 * A view part whose content the toolbar's export action can export.
 */
package jallezo.ui.core.views;

public interface ExportPart {

	void export();

}
