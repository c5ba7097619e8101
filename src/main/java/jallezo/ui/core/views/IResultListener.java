/*
 * A marker type: it declares no methods, so implementing it only tags a class.
 */
package jallezo.ui.core.views;

public interface IResultListener {
}
