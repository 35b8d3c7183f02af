/*
 * Lists Catalog names as single text rows and highlights one: the row whose id equals
 * selectedItem's id, or the first row while no item is selected. Taps go to the inherited listener
 * with the row's position and catalog.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Catalog;
import com.quatetix.music.free.music.download.R;

import java.util.ArrayList;

public final class CatalogAdapter extends BaseListAdapter<Catalog> {

    public Catalog selectedItem = null;

    public CatalogAdapter(ArrayList<Catalog> items, boolean single) {
        super(items, single);
    }

    @Override
    public void setItems(ArrayList<Catalog> items) {
        super.setItems(items);
    }

    /**
     * Redraws every row so the old highlight clears and the new one appears.
     */
    public void setSelectedItem(Catalog selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CatalogViewHolder holder = (CatalogViewHolder) viewHolder;
        Catalog catalog = items.get(position);
        if(catalog != null)
            holder.titleView.setText(catalog.name == null ? "" : catalog.name);

        if(selectedItem != null){
            // A null catalog id is compared as an empty string.
            if(selectedItem.id.equals(catalog.id == null ? "" : catalog.id)){
                holder.titleView.setSelected(true);
            }else {
                holder.titleView.setSelected(false);
            }
        }else {
            holder.titleView.setSelected(position == 0);
        }

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the tap with its bound position; the highlight moves when the
                // caller passes the catalog to setSelectedItem.
                if(listener != null) listener.onItemSelected(position, catalog);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_catalog_item, parent, false);
        return new CatalogViewHolder(itemView);
    }

    public class CatalogViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CatalogViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.catalogItem);
        }

    }

}
