/*
 * Shows local videos in a RecyclerView, one row per entry of videos, with title, size, formatted
 * duration, date and a rounded cover. Clicks on the row or on its menu go to the listener with the
 * video and the position captured at bind time. setVideos swaps the list and rebinds every row.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ImageLoader;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Video;

import java.util.ArrayList;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.LocalVideoViewHolder> {
    public ArrayList<Video> videos = null;
    /**
     * Null is allowed; clicks are dropped until setListener supplies one.
     */
    public LocalVideoListener listener = null;

    @Override
    public LocalVideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_local_video_item, viewGroup, false);
        return new LocalVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LocalVideoViewHolder videoViewHolder, final int position) {
        // getItemCount gives zero rows for a null list, so this line only runs when a list is
        // present.
        final Video video = videos.get(position);

        videoViewHolder.titleText.setText(video.getTitle());

        // Size and date may be null and then show as empty text; the title is passed through as
        // is.
        videoViewHolder.sizeText.setText(video.getSize() != null ? video.getSize() : "");
        videoViewHolder.durationText.setText(formatDuration(video.getDuration()));
        videoViewHolder.dateText.setText(video.getDate() != null ? video.getDate() : "");

        ImageLoader.loadRounded(App.getInstance(), video.getCover(), videoViewHolder.coverImage);

        videoViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the value at bind time; setVideos, the only list change here,
                    // rebinds every row and so refreshes it.
                    listener.onMenuClick(position, video);
                }
            }
        });

        videoViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, video);
                }
            }
        });

    }

    /**
     * Turns milliseconds into minutes:seconds. Minutes are padded to two digits but not capped,
     * and the time is rounded to whole seconds first. Example: 125400 ms is 2 min and 5.4 s, which
     * becomes "02:05"; 119600 ms becomes "02:00". 3725000 ms gives "62:05".
     */
    public final String formatDuration(long duration) {
        // Both parts come from the same rounded total, so 59600 ms becomes 60100 and shows as
        // "01:00", not "00:60".
        long minute = (duration + 500) / 60000;
        long seconds = (duration + 500) / 1000 % 60;
        String result = "";

        // Minutes under ten get a leading zero, so 5 becomes "05"; larger values are written
        // whole.
        if (minute < 10) {
            result = result + "0";
        }
        result = result + minute + ":";

        // For non-negative input the seconds are 0 to 59 after % 60 and are padded the same way,
        // so 7 becomes "07".
        if (seconds < 10) {
            result = result + "0";
        }
        result = result + seconds;

        return result;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return videos == null ? 0 : videos.size();
    }

    public class LocalVideoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView coverImage;
        public TextView titleText;
        public TextView sizeText;
        public TextView durationText;
        public TextView dateText;
        public ImageView menuButton;

        public LocalVideoViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootView);
            coverImage = view.findViewById(R.id.cover);
            titleText = view.findViewById(R.id.title);
            sizeText = view.findViewById(R.id.size);
            durationText = view.findViewById(R.id.duration);
            dateText = view.findViewById(R.id.date);
            menuButton = view.findViewById(R.id.compiler);
        }
    }

    public LocalVideoAdapter(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public interface LocalVideoListener {
        void onMenuClick(int position, Video video);

        void onItemClick(int position, Video video);
    }

    public void setListener(LocalVideoListener listener) {
        this.listener = listener;
    }

    /**
     * The list reference is kept as given, and the full rebind refreshes the positions captured in
     * the click handlers.
     */
    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }
}
