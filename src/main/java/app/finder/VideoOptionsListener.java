/*
 * Handles the actions of one video's options dialog, holding the item listener, video and row
 * position the menu was opened on. Share goes to MediaSharer, and delete opens a ConfirmDialog
 * whose DeleteConfirmListener reads these three fields; add-to-muster and timing-off do nothing.
 */
package app.finder;

import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Video;

import app.dialog.ConfirmDialog;
import app.dialog.VideoOptionsDialog;
import app.media.tools.MediaSharer;

public class VideoOptionsListener implements VideoOptionsDialog.VideoOptionsListener {

    public final VideoItemListener itemListener;
    public final Video video;
    public final int position;

    public VideoOptionsListener(VideoItemListener itemListener, Video video, int position) {
        this.itemListener = itemListener;
        this.video = video;
        this.position = position;
    }

    @Override
    public void onShare() {

        MediaSharer.shareVideo(itemListener.fragment.getContext(), video);

    }

    @Override
    public void onAddToMuster() {

    }

    @Override
    public void onDelete() {

        // The dialog is built from the fragment's Activity, and the DeleteConfirmListener gets
        // this object to reach the video, position and list.
        ConfirmDialog confirmDialog = new ConfirmDialog(itemListener.fragment.getActivity(), new DeleteConfirmListener(this));

        confirmDialog.setMessage(itemListener.fragment.getString(R.string.confirm_deletion));

        confirmDialog.show();

    }

    @Override
    public void onTimingOff() {

    }

}
