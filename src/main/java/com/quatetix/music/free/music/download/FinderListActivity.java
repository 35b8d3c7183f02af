/*
 * Lists the category entries held in AppState and opens FinderActivity for the tapped one.
 * onCreate binds the views, reads the title and type extras and the shared list, and then builds
 * the adapter. A tap stores the chosen FindMenuItem as AppState's payload and sends the same type
 * extra on, which FinderActivity reads back when it is created.
 */
package com.quatetix.music.free.music.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;

import app.util2.AppState;
import app.imageloader.ImageLoader;
import app.util2.model.FindMenuItem;

import java.util.ArrayList;

public class FinderListActivity extends BaseActivity {

    //Views
    public TextView titleView;
    public RecyclerView listView;
    public LinearLayout playerBarContainer;

    //Collection
    public ArrayList<FindMenuItem> items = null;

    //Adapter
    public ItemAdapter adapter = null;

    //Params
    public String type = "";

    public void onBackButton(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu_list);
        findViews();
        // readIntent must run first, since the adapter reads items.
        readIntent();
        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        attachPlayerBar(playerBarContainer);
    }

    public final void readIntent() {
        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");

        titleView.setText(title);
        // Holds AppState's list rather than a copy; it may be null, which getItemCount handles.
        items = AppState.getInstance().getCategories();
    }

    public final void findViews() {
        titleView = findViewById(R.id.title);
        listView = findViewById(R.id.recyclerView);
        playerBarContainer = findViewById(R.id.playerBarContainer);
    }

    public final void setupAdapter() {
        // A second call only refreshes the rows instead of building a new adapter.
        if(adapter == null) {
            adapter = new ItemAdapter();
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public final void openFinder(FindMenuItem item) {
        // The payload must be set before startActivity, because FinderActivity reads it during
        // onCreate and closes if it is null.
        AppState.getInstance().setPayload(item);
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setClass(this, FinderActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final FindMenuItem item = items.get(position);

            String title = item.getTitle();
            // A missing title is shown as empty text instead of being passed on as null.
            if(title == null) title = "";

            holder.titleView.setText(title);

            ImageLoader.loadRounded(App.getInstance(), item.getCover(), holder.coverView);

            // The listener is set on every bind, so a recycled row always opens the item it is
            // showing now.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFinder(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows instead of throwing.
            return items == null ? 0 : items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout rootView;
            public ImageView coverView;
            public TextView titleView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                rootView = itemView.findViewById(R.id.rootView);
                coverView = itemView.findViewById(R.id.cover);
                titleView = itemView.findViewById(R.id.title);
            }
        }
    }


}
