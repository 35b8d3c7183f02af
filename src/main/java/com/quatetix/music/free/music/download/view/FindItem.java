/*
 * One section of a discovery screen: a title, a "more" link and a three-column grid that shows at
 * most six menu items. After inflation, onFinishInflate looks up the child views and sets the
 * default type. setMenuList copies the data, wires the RecyclerView on the first call and only
 * refreshes it on later calls. The type and each item's advert flag choose the row layout. Clicks
 * on "more" and on rows go to the callback when one is set.
 */
package com.quatetix.music.free.music.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.FindItemCallback;
import app.imageloader.ImageLoader;
import app.util2.model.FindMenuItem;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.tool.MyGridLayoutManager;

import java.util.ArrayList;

public class FindItem extends LinearLayout {

    /**
     * A copy of the list last passed to setMenuList; the adapter reads it directly for counts and
     * binding.
     */
    public ArrayList<FindMenuItem> items = null;

    public TextView titleView;
    public TextView moreView;
    public RecyclerView recyclerView;
    public ItemAdapter adapter = null;

    /**
     * Chooses the row layout in the adapter. A change through setType shows only when rows are
     * bound again, for example after the next setMenuList.
     */
    public String type;
    public FindItemCallback callback = null;

    /**
     * Placed into advert rows when non-null; when null, advert rows keep their inflated empty
     * container.
     */
    public View advertView = null;

    public FindItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain these ids, because later code uses all three views
        // without null checks.
        this.titleView = findViewById(R.id.itemTitle);
        this.moreView = findViewById(R.id.itemMore);
        this.recyclerView = findViewById(R.id.recyclerView);

        // Default section type, set during inflation; a later setType call overrides it.
        type = "mv_mus";
        this.moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onMoreClick();
            }
        });
    }

    public void setCallback(FindItemCallback callback) {
        this.callback = callback;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMenuList(ArrayList<FindMenuItem> menuList) {
        try {
            // Copying means later changes to the caller's list show only after another setMenuList
            // call. A null argument throws inside the ArrayList constructor, which the catch below
            // handles, leaving the previous items in place.
            items = new ArrayList<>(menuList);
            // The first call creates the adapter and the three-column grid manager; later calls
            // only tell the existing adapter to rebind.
            if (this.adapter == null) {
                adapter = new ItemAdapter();
                MyGridLayoutManager layoutManager = new MyGridLayoutManager(getContext(),3);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(false);
                // With nested scrolling off, the grid does not scroll on its own and lets an outer
                // scrolling parent move the whole section.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            getNativeAdvert();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void getNativeAdvert() {
        if (type.equals("singer")) {

        }
    }

    public void setTitle(String title) {
        try {
            this.titleView.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @Override
        public int getItemViewType(int position) {
            // The advert check comes first, so an advert item gets type 1002 whatever the section
            // type. For a non-advert item in a "singer" section the result is 1000. Unknown
            // section types fall back to the default type, which onCreateViewHolder treats like
            // the MV layout.
            if (items.get(position).isAdvert()) {
                return 1002;
            } else if (type.equals("singer")) {
                return 1000;
            } else if (type.equals("mv_mus") || type.equals("mv_sheet") || type.equals("mv_global")) {
                return 1001;
            }
            return super.getItemViewType(position);
        }

        // Shows at most 6 items
        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            // For example, 10 items show as 6 (two rows of three), and 4 items show as 4.
            return items.size() > 6 ? 6 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1000) {
                // attachToRoot is false because the RecyclerView adds the row view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_find_item_singer,parent,false);
                return new SingerViewHolder(view);
            } else if (viewType == 1002) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_advert_container,parent,false);
                return new AdvertViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_find_item_mv_set,parent,false);
                return new MvViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SingerViewHolder) {
                SingerViewHolder singerViewHolder = (SingerViewHolder) holder;
                final FindMenuItem item = items.get(position);
                // Singer covers are loaded through loadWithAuthUrl, while MV covers below use
                // loadRounded.
                ImageLoader.loadWithAuthUrl(App.getInstance(),item.getCover(),singerViewHolder.coverView);
                // A null title becomes an empty string, so a reused row never keeps the previous
                // item's title.
                singerViewHolder.titleView.setText(item.getTitle() != null ? item.getTitle() : "");
                // The listener captures this position's item, and each rebind replaces it with a
                // listener for the new item.
                singerViewHolder.rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(item);
                        }
                    }
                });
            } else if (holder instanceof MvViewHolder) {
                MvViewHolder mvViewHolder = (MvViewHolder) holder;
                final FindMenuItem item = items.get(position);
                ImageLoader.loadRounded(App.getInstance(),item.getCover(),mvViewHolder.coverView);
                mvViewHolder.titleView.setText(item.getTitle() != null ? item.getTitle() : "");
                mvViewHolder.rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(item);
                        }
                    }
                });
            } else if (holder instanceof AdvertViewHolder) {
                if (advertView != null) {
                    AdvertViewHolder advertViewHolder = (AdvertViewHolder) holder;
                    // Empties the reused container before inserting the advert view.
                    advertViewHolder.rootView.removeAllViews();
                    advertViewHolder.rootView.addView(advertView);
                }
            }
        }

        /**
         * Holds the row's root, cover and title views, looked up once when the holder is created.
         */
        public class SingerViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView coverView;
            public TextView titleView;

            public SingerViewHolder(View itemView) {
                super(itemView);

                this.rootView = itemView.findViewById(R.id.rootView);
                this.coverView = itemView.findViewById(R.id.cover);
                this.titleView = itemView.findViewById(R.id.title);
            }
        }

        public class MvViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView coverView;
            public TextView titleView;

            public MvViewHolder(View itemView) {
                super(itemView);

                this.rootView = itemView.findViewById(R.id.rootView);
                this.coverView = itemView.findViewById(R.id.cover);
                this.titleView = itemView.findViewById(R.id.title);
            }
        }

        public class AdvertViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public AdvertViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView.findViewById(R.id.rootView);
            }
        }
    }
}
