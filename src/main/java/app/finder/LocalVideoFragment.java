/*
 * Shows local videos from AppState in a RecyclerView, filtered by a length bucket passed to
 * newInstance. onCreate reads the bucket from the arguments, and onActivityCreated binds the views
 * and starts loadVideos, which filters on an io thread and hands the result to updateVideos on the
 * main thread. updateVideos builds the adapter with a VideoItemListener on the first non-empty
 * result and only swaps its data while that adapter exists. getAdapter and the two options-dialog
 * methods are how the item and delete listeners reach back into this fragment.
 */
package app.finder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import app.ui.ProgressFragment;
import app.ui.adapter.LocalVideoAdapter;
import app.util2.AppState;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LocalVideoFragment extends ProgressFragment {

    //views
    public RecyclerView recyclerView;
    public ProgressBar loadingView;
    public ImageView emptyView;

    //data
    public LocalVideoAdapter adapter = null;
    // 0: all videos, 1: up to 10 minutes, 2: 10 to 30 minutes, 3: longer than 30 minutes
    public int type = 0;
    /**
     * Holds the filter pipeline's subscription; it is passed to disposeSafely after the result is
     * handled and in onDestroyView.
     */
    public Disposable subscription = null;

    /**
     * The type goes into the arguments Bundle so onCreate can read it, including when the system
     * recreates the fragment from its arguments.
     */
    public static final LocalVideoFragment newInstance(int type) {

        LocalVideoFragment fragment = new LocalVideoFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;

    }

    /**
     * DeleteConfirmListener reads this to notify the adapter of a removed row; it is null before
     * the first non-empty result and after onDestroyView.
     */
    public LocalVideoAdapter getAdapter() {

        return adapter;

    }

    /**
     * Called when the options dialog can't be shown. Both show the permission dialog.
     */
    public void onOptionsDialogBadToken() {

        showPermissionDialog();

    }

    public void onOptionsDialogSecurityException() {

        showPermissionDialog();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();

        loadVideos();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key falls back to 0, all videos; getArguments() has to be non-null here, as
        // newInstance ensures.
        type = getArguments().getInt("type", 0);

    }

    @Override
    public void onDestroyView() {

        // The subscription is released before the view hierarchy goes away, and the adapter with
        // it, so the next view's list gets a new one.
        disposeSafely(subscription);
        adapter = null;

        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_local_video, container, false);

        return rootView;

    }

    public final void loadVideos() {

        // A null or empty list from AppState shows the empty view and starts no filtering.
        final ArrayList<Video> videos = AppState.getInstance().getVideos();

        if (videos == null) {

            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            return;

        }

        if (videos.size() <= 0) {

            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            return;

        }

        // The emitted value is not used; the filter reads the type field directly.
        subscription = Observable.just(type)

                .map(new Function<Integer, ArrayList<Video>>() {
                    @Override
                    public ArrayList<Video> apply(Integer i) throws Exception {

                        // Durations are in milliseconds: bucket 1 takes up to 600000 inclusive,
                        // bucket 2 above that up to 30 minutes inclusive, bucket 3 above 30
                        // minutes, so a video of 600000 goes to 1 and one of 600001 to 2.
                        if (type == 0) {

                            // Type 0 passes on AppState's list itself rather than a filtered copy.
                            return videos;

                        } else if (type == 1) {

                            ArrayList<Video> temp = new ArrayList<>();

                            for (Video video : videos) {

                                if (video.getDuration() <= 600000) {

                                    temp.add(video);

                                }

                            }

                            return temp;

                        } else if (type == 2) {

                            ArrayList<Video> temp = new ArrayList<>();

                            for (Video video : videos) {

                                if ((video.getDuration() <= (30 * 60 * 1000)) && (video.getDuration() > (10 * 60 * 1000))) {

                                    temp.add(video);

                                }

                            }

                            return temp;

                        } else if (type == 3) {

                            ArrayList<Video> temp = new ArrayList<>();

                            for (Video video : videos) {

                                if (video.getDuration() > (30 * 60 * 1000)) {

                                    temp.add(video);

                                }

                            }

                            return temp;

                        } return null;

                    }
                })

                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Consumer<ArrayList<Video>>() {
                    @Override
                    public void accept(ArrayList<Video> videos) throws Exception {

                        try {

                            updateVideos(videos);

                        } catch (NullPointerException e) {

                            e.printStackTrace();

                        } finally {

                            // Disposed once the single result is handled, even when updateVideos
                            // throws.
                            disposeSafely(subscription);

                        }

                    }
                });

    }

    public final void bindViews() {

        recyclerView = rootView.findViewById(R.id.recyclerView);
        loadingView = rootView.findViewById(R.id.rootLoadingView);
        emptyView = rootView.findViewById(R.id.layoutEmpty);

    }

    /**
     * Only the first call for each view creates the listener, so VideoItemListener keeps the list
     * from that call; later calls just call setVideos.
     */
    public final void updateVideos(ArrayList<Video> videos) throws NullPointerException {

        // A bucket that matches no video ends up here and shows the empty view.
        if (videos == null) {

            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            return;

        }

        if (videos.size() <= 0) {

            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            return;

        }

        if (adapter == null) {

            adapter = new LocalVideoAdapter(videos);

            adapter.setListener(new VideoItemListener(this, videos));

            recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));

            recyclerView.setAdapter(adapter);

        } else {

            adapter.setVideos(videos);

        }

        // Hidden only after the adapter has the data.
        loadingView.setVisibility(View.GONE);

    }

}
