/*
 * Deletes a video once its confirm dialog reports onDismissed, using the list, row position and
 * video held by the VideoOptionsListener it was built with; onSelected does nothing.
 */
package app.finder;

import app.dialog.StringActionListener;
import app.event.SongHub;
import app.media.tools.MediaDeleter;

public class DeleteConfirmListener implements StringActionListener {

    public final VideoOptionsListener optionsListener;

    public DeleteConfirmListener(VideoOptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public void onDismissed(String data) {

        try {

            // The row leaves the list and the adapter before the file is deleted; an exception at
            // any step skips the steps after it and is only printed.
            optionsListener.itemListener.videos.remove(optionsListener.video);

            if (optionsListener.itemListener.fragment.getAdapter() != null) {

                optionsListener.itemListener.fragment.getAdapter().notifyItemRemoved(optionsListener.position);

            }

            MediaDeleter.deleteVideo(optionsListener.itemListener.fragment.getContext(), optionsListener.video);

            SongHub.getInstance().dispatchVideoDeleted(optionsListener.video);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public void onSelected(String data) {

    }

}
