package app.media.tools;

/**
 * Receives a row's menu-button tap or the row tap, each with its position and an untyped object
 * that the implementer must cast.
 */
public interface ItemActionListener {
    void onMenuClick(int position, Object object);

    void onItemClick(int position, Object object);
}
