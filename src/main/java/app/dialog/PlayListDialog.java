/*
 * Shows a bottom sheet listing the player manager's playlist, with the current song highlighted
 * and controls to play a row, delete a row or clear the list. The constructor's setContentView
 * finds the views and then calls loadPlayList, so the list and current song are read once when the
 * dialog is built. Edits change that list in place and hand it back through setPlaylist, so the
 * dialog and the player stay on the same contents.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.util2.DisplayUtil;

import java.util.ArrayList;

public class PlayListDialog  extends BottomSheetDialog{

    public RecyclerView recyclerView = null;
    public ArrayList<Song> songs = null;
    /**
     * Captured once at load; the highlight in each row compares against this snapshot.
     */
    public Song playingSong = null;

    public TextView clearButton;

    public PlayListDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_play_list_dialog);
    }

    /**加载播放列表*/
    public final void loadPlayList(){

        // This list is later changed in place by clear and delete, then passed back through
        // setPlaylist.
        songs = (ArrayList<Song>) App.getInstance().initPlayerManager().getPlayList();

        playingSong = App.getInstance().initPlayerManager().getCurrentSong();

        // A new adapter replaces any earlier one, and the clear handler captures this instance.
        final PlayListAdapter adapter = new PlayListAdapter();

        final RecyclerView.LayoutManager lm = new MyLinearLayoutManager(getContext());

        recyclerView.setLayoutManager(lm);

        recyclerView.setAdapter(adapter);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // A null list throws here and is caught, so the dialog then stays open.
                    PlayListDialog.this.songs.clear();
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    // The emptied list goes back to the player before the sheet closes.
                    App.getInstance().initPlayerManager().setPlaylist(PlayListDialog.this.songs);
                    PlayListDialog.this.dismiss();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // The full screen width is used, and the height follows the content.
        lp.width = DisplayUtil.getScreenWidth(getContext());

        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(lp);

        clearButton = findViewById(R.id.clearPlayList);

        recyclerView = findViewById(R.id.recyclerView);

        // Runs last because it needs clearButton and recyclerView to be found first.
        loadPlayList();

    }

    public class PlayListAdapter extends RecyclerView.Adapter<PlayListDialog.PlayListAdapter.PlayListViewHolder>{

        @Override
        public int getItemCount() {
            // A null playlist shows no rows instead of failing.
            return  (songs == null) ? 0 : songs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final PlayListViewHolder holder, final int position) {

            final Song song = songs.get(position);

            try{

                // Rows are matched by id, not by object; if playingSong or its id is null, the
                // catch falls back to the unhighlighted style.
                if(playingSong.getId().equals(song.getId())){
                    holder.serial.setVisibility(View.VISIBLE);
                    holder.songName.setTextColor(Color.parseColor("#ffe479"));
                }else{
                    holder.serial.setVisibility(View.GONE);
                    holder.songName.setTextColor(Color.parseColor("#f3f4f5"));
                }

            }catch (Exception e){
                holder.serial.setVisibility(View.GONE);
                holder.songName.setTextColor(Color.parseColor("#f3f4f5"));
            }

            holder.songName.setText( (song.getName() == null) ? "" : song.getName());

            // A null singer shows as an empty string, as a null name does.
            holder.singerName.setText( (song.getSinger() != null) ? song.getSinger() : "");

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // the bound position goes stale once earlier rows are removed
                        int current = holder.getAdapterPosition();
                        // The index passed to playItem is the row's current position in the same
                        // list the player received.
                        App.getInstance().initPlayerManager().playItem(current == RecyclerView.NO_POSITION ? position : current);
                        PlayListDialog.this.dismiss();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }

                }
            });

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // The live position is used because notifyItemRemoved does not rebind the
                        // rows below, whose captured positions are then one too high.
                        int current = holder.getAdapterPosition();

                        // This removes by position, so a song listed twice loses the clicked row.
                        PlayListDialog.this.songs.remove(current == RecyclerView.NO_POSITION ? position : current);

                        // The shortened list goes to the player before the row animation starts.
                        App.getInstance().initPlayerManager().setPlaylist(PlayListDialog.this.songs);

                        // Only the removed row is notified, so the other rows are not rebound.
                        notifyItemRemoved(current == RecyclerView.NO_POSITION ? position : current);

                        // Once the last song is gone, the player is sent command 2 (pause or stop).
                        if(PlayListDialog.this.songs.size() == 0){
                            App.getInstance().initPlayerManager().sendCommand(2);
                        }

                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }catch (IndexOutOfBoundsException e){
                        // A fallback position that no longer exists in the list is logged instead
                        // of crashing.
                        e.printStackTrace();
                    }


                }
            });

        }

        @NonNull
        @Override
        public PlayListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_play_list_dialog_item, viewGroup, false);

            return new PlayListViewHolder(rootView);
        }

        /**
         * Holds the views of one row: the click area, the delete area, the playing marker and the
         * two text lines.
         */
        public class PlayListViewHolder extends RecyclerView.ViewHolder{

            public LinearLayout rootView;
            public FrameLayout deleteLayout;
            public ImageView serial;
            public TextView songName;
            public TextView singerName;

            public PlayListViewHolder(@NonNull View itemView) {
                super(itemView);

                rootView = itemView.findViewById(R.id.rootView);

                deleteLayout = itemView.findViewById(R.id.layoutDelete);

                serial = itemView.findViewById(R.id.serial);

                songName = itemView.findViewById(R.id.songName);

                singerName = itemView.findViewById(R.id.singerName);

            }
        }
    }

}
