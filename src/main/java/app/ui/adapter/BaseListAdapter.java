/*
 * Shared base for list adapters: it holds the item list and an ItemCallback listener, reports the
 * list size as the item count, and leaves row creation and binding to subclasses.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<T> items = null;
    public ItemCallback listener = null;

    public BaseListAdapter(ArrayList<T> items, boolean single) {
        this.items = items;
    }

    public void setListener(ItemCallback listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Taps stop reaching the caller after detach until setListener runs again.
        listener = null;
    }

}
