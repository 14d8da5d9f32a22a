/*
 * Empty marker interface with no methods to implement.
 */
package app.popup;

public interface PopupMarker {
}
