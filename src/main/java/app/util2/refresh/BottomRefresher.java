/*
 * The contract for the end-of-list view: supply the view, and reset it on request.
 */
package app.util2.refresh;

import android.view.View;

/**
 * The view a SimpleRefreshLayout shows below the list when pulling up cannot load more.
 */
public interface BottomRefresher {
    View getBottomView();

    void reset();
}
