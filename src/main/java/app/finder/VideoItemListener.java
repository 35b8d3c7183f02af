package app.finder;

import android.view.WindowManager;

import com.quatetix.music.free.music.download.common.bean.Video;

import app.dialog.VideoOptionsDialog;
import app.event.VideoHub;
import app.ui.adapter.LocalVideoAdapter;

import java.util.ArrayList;

/**
 * Row taps open the options dialog, and menu taps dispatch the video to VideoHub.
 */
public class VideoItemListener implements LocalVideoAdapter.LocalVideoListener {

    public final LocalVideoFragment fragment;
    /**
     * Deletions remove items from this list, which is the one the adapter was created with.
     */
    public final ArrayList videos;

    public VideoItemListener(LocalVideoFragment fragment, ArrayList videos) {

        this.fragment = fragment;
        this.videos = videos;

    }

    @Override
    public void onItemSelected(int position, Video video) {

        try {

            VideoOptionsDialog optionsDialog = new VideoOptionsDialog(fragment.getActivity(), new VideoOptionsListener(this, video, position));

            // The dialog shows share and delete; add-to-muster and timing-off have no handler here.
            optionsDialog.setAddMusterVisible(false);
            optionsDialog.setDeleteVisible(true);
            optionsDialog.setTimingOffVisible(false);

            optionsDialog.show();

        } catch (WindowManager.BadTokenException e) {

            // If the dialog can't be shown, the fragment falls back to its loading state.
            fragment.retryLoad();

        } catch (SecurityException e) {

            fragment.retryLoadOnError();

        }

    }

    @Override
    public void onItemMenuClick(int position, Video video) {

        VideoHub.getInstance().dispatchVideoEvent(video);

    }

}
