/*
 * Implementers receive the tapped item in onItemClick; onMoreClick carries no data.
 */
package app.listener;

import app.util2.model.FindMenuItem;

/**
 * Clicks on a Discover section: one of its items, or its "more" link.
 */
public interface FindItemCallback {
    void onItemClick(FindMenuItem item);

    void onMoreClick();
}
