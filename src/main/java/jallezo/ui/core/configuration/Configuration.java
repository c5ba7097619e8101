/*
 * Supplies the fields offered in the detail view's search context menu.
 */
package jallezo.ui.core.configuration;

public interface Configuration {

	String[] getDetailViewSearchFields();

}
