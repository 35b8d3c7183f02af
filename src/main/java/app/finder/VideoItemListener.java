package app.finder;

import android.view.WindowManager;

import com.quatetix.music.free.music.download.common.bean.Video;

import app.dialog.VideoOptionsDialog;
import app.event.VideoHub;
import app.ui.adapter.LocalVideoAdapter;

import java.util.ArrayList;

/**
 * Menu taps open the options dialog, and row taps dispatch the video to VideoHub.
 */
public class VideoItemListener implements LocalVideoAdapter.LocalVideoListener {

    public final LocalVideoFragment fragment;
    /**
     * Deletions remove items from this list, which is the one the adapter was created with.
     */
    public final ArrayList<Video> videos;

    public VideoItemListener(LocalVideoFragment fragment, ArrayList<Video> videos) {

        this.fragment = fragment;
        this.videos = videos;

    }

    @Override
    public void onMenuClick(int position, Video video) {

        try {

            VideoOptionsDialog optionsDialog = new VideoOptionsDialog(fragment.getActivity(), new VideoOptionsListener(this, video, position));

            // The dialog shows share and delete; add-to-muster and timing-off have no handler here.
            optionsDialog.setAddMusterVisible(false);
            optionsDialog.setDeleteVisible(true);
            optionsDialog.setTimingOffVisible(false);

            optionsDialog.show();

        } catch (WindowManager.BadTokenException e) {

            // If the dialog can't be shown, the fragment shows the permission dialog.
            fragment.onOptionsDialogBadToken();

        } catch (SecurityException e) {

            fragment.onOptionsDialogSecurityException();

        }

    }

    @Override
    public void onItemClick(int position, Video video) {

        VideoHub.getInstance().dispatchPlayVideo(video);

    }

}
