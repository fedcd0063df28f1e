/*
 * Single-method callback that receives a selected Channel item.
 */
package app.ui;

public interface SelectionCallback {
    void onItemSelected(Channel item);
}
