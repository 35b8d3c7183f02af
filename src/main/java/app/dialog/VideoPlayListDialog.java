/*
 * Shows the video player's play queue in a bottom sheet as wide as the screen, and lets the user
 * play, remove or clear queue items. The constructor sets the layout, and everything else happens
 * in the overridden setContentView. It sizes the window, binds the list view and the clear button,
 * and then calls loadPlayList. loadPlayList keeps the list that App's video player returns from
 * getPlayList, along with the playing item, and attaches the adapter. Every row action changes
 * this local list, redraws the rows and then calls the player, so the sheet and the player each
 * apply the same change.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import app.util2.DisplayUtil;

/**
 * Bottom sheet listing the video player's play queue. Tapping a row plays that item; delete
 * removes it; clear empties the queue.
 */
public class VideoPlayListDialog extends BottomSheetDialog {

    private RecyclerView playListView;

    /**
     * getPlayList must return an ArrayList; any other List type fails the cast in loadPlayList.
     */
    private ArrayList<Video> playList = null;

    /**
     * Null until loadPlayList runs.
     */
    private Video playingItem = null;

    /**
     * Null until loadPlayList runs. The clear handler is installed before this field is set, which
     * is why that handler checks it for null.
     */
    private PlayListAdapter adapter = null;

    /**
     * Everything is built inside setContentView, so the sheet is complete when the constructor
     * returns.
     */
    public VideoPlayListDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.layout_video_play_list_dialog);
    }

    /**
     * Reads the queue and the playing item once, when the sheet is built. The playing marker does
     * not change while the sheet is open.
     */
    private void loadPlayList() {
        playList = (ArrayList<Video>) App.getInstance().bindVideoPlayer().getPlayList();
        playingItem = App.getInstance().bindVideoPlayer().getPlayingItem();
        // The adapter is created only after playList is set, so getItemCount reports the loaded
        // size on the first layout pass.
        adapter = new PlayListAdapter();
        MyLinearLayoutManager manager = new MyLinearLayoutManager(getContext());
        playListView.setLayoutManager(manager);
        playListView.setAdapter(adapter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Sets the sheet to the pixel width that DisplayUtil reports for the screen, and lets its
        // height wrap the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // Must be bound before loadPlayList, which attaches the adapter to it.
        playListView = findViewById(R.id.recyclerView);
        findViewById(R.id.clearPlayList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list the adapter shows, redraws the rows, then tells the player to
                // clear its own queue.
                if(playList != null) {
                    playList.clear();
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                App.getInstance().bindVideoPlayer().clearPlayList();
            }
        });
        // Runs last, after the views are bound. Calling setContentView a second time reloads the
        // queue and replaces the adapter.
        loadPlayList();
    }

    /**
     * This is an inner class, so it reads the dialog's playList and playingItem fields directly
     * and can call dismiss.
     */
    class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.PlayListItemHolder> {

        @Override
        public void onBindViewHolder(final PlayListItemHolder holder, final int position) {
            // The playing marker is matched by id, not by object. With no playing item, no row is
            // marked.
            final Video item = playList.get(position);
            holder.titleView.setText(item.getTitle());
            if(playingItem != null) {
                // getId is called on playingItem, so a playing item with a null id throws
                // NullPointerException here.
                if(playingItem.getId().equals(item.getId())) {
                    holder.playTag.setVisibility(View.VISIBLE);
                }
                else {
                    holder.playTag.setVisibility(View.GONE);
                }
            }
            else {
                holder.playTag.setVisibility(View.GONE);
            }
            // Both listeners are set again on every bind, so a recycled holder never keeps the
            // click handlers of the row it showed before.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Plays the row's current position. If an exception is thrown, the sheet
                        // stays open.
                        App.getInstance().bindVideoPlayer().playSpecifiedItem(holder.getAdapterPosition());
                        dismiss();
                    }
                    catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops only the first element that equals item, so if the same
                    // video is queued twice, one tap removes one copy.
                    try{
                        // Removes by object from the local list and from the player. The animation
                        // uses the holder's current position, because rows above may have been
                        // removed since this one was bound.
                        playList.remove(item);
                        App.getInstance().bindVideoPlayer().removeItem(item);
                        notifyItemRemoved(holder.getLayoutPosition());
                    }
                    catch (Exception e) {
                        // The exception is printed and swallowed, and every step after the one
                        // that threw is skipped. For example, a throw in removeItem leaves the
                        // local row removed but never runs notifyItemRemoved.
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public PlayListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot set to false, because RecyclerView attaches the row
            // itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_video_play_list_item, parent, false);
            return new PlayListItemHolder(view);
        }

        @Override
        public int getItemCount() {
            // Shows no rows until the list is loaded.
            return playList == null ? 0 : playList.size();
        }

        /**
         * Looks up its four child views once, so onBindViewHolder only fills them in.
         */
        class PlayListItemHolder extends RecyclerView.ViewHolder {
            RelativeLayout rootView;
            ImageView playTag;
            ImageView deleteButton;
            TextView titleView;

            public PlayListItemHolder(View itemView) {
                super(itemView);
                this.rootView = itemView.findViewById(R.id.rootView);
                this.playTag = itemView.findViewById(R.id.playTag);
                this.deleteButton = itemView.findViewById(R.id.delete);
                this.titleView = itemView.findViewById(R.id.title);
            }
        }
    }
}
