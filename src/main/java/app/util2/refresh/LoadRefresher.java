/*
 * The footer contract, with one callback for each load stage: pulled, loading, failed and
 * complete.
 */
package app.util2.refresh;

import android.view.View;

/**
 * The footer a SimpleRefreshLayout shows while the list is pulled up and loading more.
 */
public interface LoadRefresher {
    View getFooterView();

    void onPull();

    void onLoading();

    void onFailed();

    void onComplete();
}
