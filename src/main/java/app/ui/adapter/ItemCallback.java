/*
 * Callback that reports a selected item's position together with the item itself.
 */
package app.ui.adapter;

public interface ItemCallback<T> {
    public void onItemSelected(int position, T object);
}
