/*
 * Shows a picker of categories fetched from MusicRepository, with one header row above them;
 * tapping a row or the header reports to the listener and dismisses. The constructor calls the
 * overridden setContentView, which sizes the window and finds the RecyclerView, so the list view
 * exists before any load. Each show() fetches the list again for the current type. The first
 * non-empty result builds the adapter and its layout manager; later results only swap the list.
 * Each bound row then fetches its own songs or videos to fill in a count and a cover, and the
 * row's tag keeps late replies off reused rows.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;
import app.api.MusicRepository;
import app.imageloader.ImageLoader;
import app.util2.DisplayUtil;
import app.util2.model.CategoryItem;

import java.util.ArrayList;

/**
 * Picker listing categories of the type given to withType ("2" by default) with a fixed header
 * row above them. The window takes 90% of the screen width and 50% of its height; for example,
 * 1080x1920 pixels gives 972x960.
 */
public class MusterPickDialog extends Dialog {

    /**
     * Stays null until the first non-empty load, and loadMusterList uses that to choose between
     * building the list and swapping its data.
     */
    public MusterAdapter adapter = null;

    /**
     * Found in setContentView, which runs in the constructor, so it is set before show() starts a
     * load.
     */
    public RecyclerView recyclerView = null;

    /**
     * May be null; both click handlers check it before calling and dismiss either way.
     */
    public OnMusterPickListener listener = null;

    // "2" lists song musters, "1" video musters
    public String type = "2";

    /**加载歌单列表*/
    public final void loadMusterList(){
        // onError is empty, so a failed load leaves whatever rows are already shown.
        MusicRepository.loadCategories(getContext(), type, new MusicRepository.CategoryCallback() {
            @Override
            public void onSuccess(ArrayList<CategoryItem> musters) {

                // A null or empty result returns early, so a later show() that gets nothing keeps
                // the previous list on screen.
                if(musters == null){
                    return;
                }else if(musters.size() <= 0){
                    return;
                }

                // Layout manager, scrolling flags and adapter are set only once; repeat loads go
                // through updateMusters.
                if(adapter == null){

                    adapter = new MusterAdapter(musters);

                    RecyclerView.LayoutManager lm = new MyLinearLayoutManager(getContext());

                    recyclerView.setLayoutManager(lm);

                    recyclerView.setNestedScrollingEnabled(false);

                    recyclerView.setHasFixedSize(false);

                    recyclerView.setAdapter(adapter);

                }else{
                    adapter.updateMusters(musters);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.setContentView(layoutResID);

        Window win = getWindow();

        WindowManager.LayoutParams lp = win.getAttributes();

        lp.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.9f);

        lp.height = (int) (DisplayUtil.getScreenHeight(getContext()) * 0.5f);

        lp.gravity = Gravity.CENTER;

        win.setAttributes(lp);

        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        recyclerView = findViewById(R.id.recyclerView);

    }

    /**
     * Returns this for chaining; it must be called before show(), because show() loads with
     * whatever type is set at that moment.
     */
    public MusterPickDialog withType(String type){
        this.type = type;

        return this;
    }

    @Override
    public void show() {
        // The dialog is shown first and filled when the asynchronous result arrives.
        super.show();
        loadMusterList();
    }

    /**
     * The listener is stored here and read only when a row or the header is clicked.
     */
    public MusterPickDialog(Context context, OnMusterPickListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.layout_muster_pick_dialog);
    }

    /**
     * Position 0 is always the header and position p shows musters.get(p - 1); with 3 categories
     * the count is 4 and position 3 shows index 2.
     */
    public class MusterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public ArrayList<CategoryItem> musters = null;

        public class BodyViewHolder extends RecyclerView.ViewHolder{

            public RelativeLayout rootView;
            public ImageView cover;
            public TextView title;
            public TextView subtitle;

            public BodyViewHolder(@NonNull View itemView) {
                super(itemView);

                rootView = itemView.findViewById(R.id.rootView);

                cover = itemView.findViewById(R.id.cover);

                title = itemView.findViewById(R.id.title);

                subtitle = itemView.findViewById(R.id.subtitle);

            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder{

            public LinearLayout rootView;

            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);

                rootView = itemView.findViewById(R.id.rootView);

            }
        }

        public MusterAdapter(ArrayList<CategoryItem> musters){
            this.musters = musters;
        }

        public void updateMusters(ArrayList<CategoryItem> musters){
            this.musters = musters;
            notifyDataSetChanged();
        }

        /**
         * Only position 0 gets the header type 1000; every other position falls through to the
         * base value.
         */
        @Override
        public int getItemViewType(int position) {

            switch (position){
                case 0:{
                    return 1000;
                }
            }

            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // The +1 counts the header, so a null list still shows the header alone.
            return musters != null ? musters.size() + 1 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            if(holder instanceof BodyViewHolder){
                final BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;

                // The -1 undoes the header offset from getItemCount.
                final CategoryItem item = musters.get(position - 1);

                // These two reserved names are replaced by localized titles; any other name is
                // shown as is, and null becomes an empty string.
                if ("__default_music_set__".equals(item.getName())) {
                    bodyViewHolder.title.setText(R.string.defaultMusicMuster);
                }else if("__default_mv_set__".equals(item.getName())){
                    bodyViewHolder.title.setText(R.string.defaultVideoMuster);
                }else{
                    bodyViewHolder.title.setText((item.getName() == null) ? "" : item.getName());
                }

                // The tag is set before the fetch starts, so the reply's identity check compares
                // against the category bound now.
                bodyViewHolder.itemView.setTag(item);
                // Type "1" loads videos and "2" loads songs; rows of any other type start no
                // fetch, so subtitle and cover keep what the reused view last showed.
                if(item.getType().equals("1")){

                    // The result arrives later and writes into the holder captured at bind time,
                    // unless the holder has been bound to another category meanwhile.
                    MusicRepository.loadVideos(getContext(), item.getId(), new MusicRepository.SongListCallback() {
                        @Override
                        public void onSongs(ArrayList<Song> songs) {

                        }

                        @Override
                        public void onVideos(ArrayList<Video> videos) {

                            try{
                                if(bodyViewHolder.itemView.getTag() != item) return;

                                // Null and empty replies are treated alike: count "0" and the
                                // placeholder cover.
                                if(videos == null){
                                    bodyViewHolder.subtitle.setText("0");
                                    bodyViewHolder.cover.setImageResource(R.mipmap.default_place);
                                    return;
                                }else if(videos.size() <= 0){
                                    bodyViewHolder.subtitle.setText("0");
                                    bodyViewHolder.cover.setImageResource(R.mipmap.default_place);
                                    return;
                                }

                                // The subtitle is the number of videos returned, and the cover
                                // comes from the first one.
                                bodyViewHolder.subtitle.setText(videos.size()+"");

                                ImageLoader.loadCentered(getContext(), videos.get(0).getCover(), bodyViewHolder.cover);
                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }else if(item.getType().equals("2")){
                    // Mirrors the video branch: stale replies are dropped by the tag check, empty
                    // or null shows "0" and the placeholder, otherwise the count and the first
                    // song's cover.
                    MusicRepository.loadSongList(getContext(), item.getId(), new MusicRepository.SongListCallback() {
                        @Override
                        public void onSongs(ArrayList<Song> songs) {

                            try{
                                if(bodyViewHolder.itemView.getTag() != item) return;
                                if(songs == null){
                                    bodyViewHolder.subtitle.setText("0");
                                    bodyViewHolder.cover.setImageResource(R.mipmap.default_place);
                                    return;
                                }else if(songs.size() <= 0){
                                    bodyViewHolder.subtitle.setText("0");
                                    bodyViewHolder.cover.setImageResource(R.mipmap.default_place);
                                    return;
                                }

                                bodyViewHolder.subtitle.setText(songs.size()+"");

                                ImageLoader.loadCentered(getContext(), songs.get(0).getCover(), bodyViewHolder.cover);
                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onVideos(ArrayList<Video> videos) {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                // The captured item is reported, then the dialog closes even when no listener is
                // set.
                bodyViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(listener != null){
                            listener.onMusterSelected(item);
                        }

                        dismiss();

                    }
                });

            }else if(holder instanceof HeaderViewHolder){

                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                // The header reports onHeaderClicked instead of a category and also dismisses.
                headerViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(listener != null){
                            listener.onHeaderClicked();
                        }

                        dismiss();

                    }
                });

            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


            // 1000 matches getItemViewType's header value; every other type inflates a body row.
            if(viewType == 1000){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_muster_pick_header, viewGroup, false);

                return new HeaderViewHolder(view);
            }

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_muster_pick_body, viewGroup, false);

            return new BodyViewHolder(view);

        }
    }

    /**
     * Receives the user's choice; each callback is followed by the dialog closing.
     */
    public interface OnMusterPickListener{

        void onMusterSelected(CategoryItem musterItem);

        void onHeaderClicked();
    }

}
