/*
 * Lists text suggestions in a RecyclerView, one row per string in items, and reports a tapped
 * row's text to the listener. setItems replaces the list and rebinds every row.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.R;

import java.util.ArrayList;

public class ReferenceAdapter extends RecyclerView.Adapter<ReferenceAdapter.ReferenceViewHolder> {
    /**
     * Entries may be null; they show as empty text.
     */
    public ArrayList<String> items = null;

    /**
     * Null until setListener is called; taps are ignored while it is unset.
     */
    public ReferenceListener listener = null;

    @Override
    public ReferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_reference, parent, false);
        return new ReferenceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReferenceViewHolder holder, final int position) {
        final String item = items.get(position);

        holder.referenceText.setText(item != null ? item : "");

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener gets the string itself, not its position, so a null entry is
                    // reported as null even though the row showed empty text.
                    listener.onItemSelected(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is not called against it.
        return items == null ? 0 : items.size();
    }

    public class ReferenceViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public TextView referenceText;

        public ReferenceViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootView);
            referenceText = view.findViewById(R.id.reference);
        }
    }

    public ReferenceAdapter(ArrayList<String> items) {
        this.items = items;
    }

    public interface ReferenceListener {
        void onItemSelected(String text);
    }

    public void setListener(ReferenceListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list as is and redraws all rows.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
