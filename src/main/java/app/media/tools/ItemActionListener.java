package app.media.tools;

/**
 * Receives either an action code or a position, each paired with an untyped object that the
 * implementer must cast.
 */
public interface ItemActionListener {
    void onItemAction(int action, Object object);

    void onItemChanged(int position, Object object);
}
