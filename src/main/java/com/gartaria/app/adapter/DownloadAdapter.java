/*
 * Lists downloaded files as rows with title, description, type and thumbnail, plus a selection
 * mode that shows checkboxes. Selection is kept as a sorted set of row positions, so
 * getSelectedItems returns items in list order. refresh, clear and delete empty the selection,
 * because the old positions would no longer point at the same items. Click and long-click pass the
 * item and its current position to the listeners, and the caller decides what they do, such as
 * calling toggleSelection. The selection listener hears the new count from setSelectionMode and
 * toggleSelection.
 */
package com.gartaria.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gartaria.app.R;
import com.kongzue.baseokhttp.util.JsonMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The download manager's files (title, description, type, path), with a selection mode for
 * deleting several at once.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, JsonMap item, int position);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int count);
    }

    private final List<JsonMap> items = new ArrayList<>();
    /**
     * Holds positions, not items, and the TreeSet keeps them in ascending order.
     */
    private final Set<Integer> selected = new TreeSet<>();
    private boolean selectionMode;
    private OnItemClickListener clickListener;
    private OnItemClickListener longClickListener;
    private OnSelectionChangedListener selectionListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemClickListener listener) {
        longClickListener = listener;
    }

    public void setSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    /** Entering or leaving selection mode starts with nothing selected. */
    public void setSelectionMode(boolean enabled) {
        // Rebinds every row so checkboxes appear or hide. The listener then hears a count of 0.
        selectionMode = enabled;
        selected.clear();
        notifyDataSetChanged();
        notifySelection();
    }

    public void toggleSelection(int position) {
        // Set.remove returns false when the position was not selected, and then it is added, so
        // one call flips the state.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        // Only the touched row is rebound to update its checkbox.
        notifyItemChanged(position);
        notifySelection();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<JsonMap> getSelectedItems() {
        List<JsonMap> result = new ArrayList<>();
        // Selected positions {4, 1} are visited as 1 then 4, so the result follows list order.
        for (int position : selected) {
            result.add(items.get(position));
        }
        return result;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
        selected.clear();
        notifyDataSetChanged();
    }

    public void refresh(List<JsonMap> list) {
        items.clear();
        items.addAll(list);
        selected.clear();
        notifyDataSetChanged();
    }

    public void delete(int position) {
        // Removing row 2 of 5 leaves 4 items, so rows 2 to 3 are rebound. Their click handlers and
        // checkbox state then match the shifted positions.
        items.remove(position);
        selected.clear();
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        JsonMap item = items.get(position);
        String title = item.getString("title");
        holder.title.setText(title);
        holder.description.setText(item.getString("description"));
        holder.type.setText(item.getString("type"));
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected.contains(position));
        // The thumbnail comes from the file at "path", and only for titles ending in .png or .jpg.
        // Any other title gets a fixed icon.
        if (title.endsWith(".png") || title.endsWith(".jpg")) {
            Glide.with(holder.image).load(new File(item.getString("path"))).placeholder(R.drawable.recyclerview_pic)
                    .error(R.drawable.recyclerview_damage_map).into(holder.image);
        } else {
            // Clears any earlier Glide request on a reused row, so a late image cannot replace the
            // icon.
            Glide.with(holder.image).clear(holder.image);
            holder.image.setImageResource(R.drawable.recyclerview_local);
        }
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // Looks up the item by the row's position at click time, not the position it was
                // bound with.
                clickListener.onItemClick(v, items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemClick(v, items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up its child views once when the row is created, so binding does no view searches.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;
        final TextView type;
        final CheckBox checkBox;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            type = view.findViewById(R.id.type);
            checkBox = view.findViewById(R.id.selection_checkbox);
        }
    }
}
