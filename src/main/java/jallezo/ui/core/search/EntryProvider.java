/*
 * Access by index to a sequence of index entries of known size.
 */
package jallezo.ui.core.search;

public interface EntryProvider {

	int getSize();

	IndexEntry get(int index);

}
