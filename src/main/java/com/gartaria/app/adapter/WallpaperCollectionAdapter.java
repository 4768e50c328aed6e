/*
 * Binds collection entries to cards showing the cover image, the description and, optionally, the
 * name. The static displayName is also used by NovaTopicActivity and NovaFavoritesActivity, so
 * names read the same in the toolbar and the favourites list as on the cards. refresh and clear
 * replace the items as a whole. A click passes the item at the row's current position to the
 * listener.
 */
package com.gartaria.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.databinding.RecyclerviewWallpaper2Binding;
import com.gartaria.app.util.HotkpImageLoader;
import com.kongzue.baseokhttp.util.JsonMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards of the wallpaper collection: the cover, and the name when titles are shown.
 */
public class WallpaperCollectionAdapter extends RecyclerView.Adapter<WallpaperCollectionAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(Holder holder, JsonMap item, int position);
    }

    private final List<JsonMap> items = new ArrayList<>();
    private boolean showTitle;
    private OnItemClickListener listener;

    /** The name without the hour marker, which is for the list's filter, not for reading. */
    public static String displayName(String name) {
        // Removes every marker, so "Sea$&&{sj:8}&&$" becomes "Sea". The marker needs at least one
        // digit, so "{sj:}" is left as it is. A null name gives an empty string.
        return name == null ? "" : name.replaceAll("\\$&&\\{sj:\\d+}&&\\$", "");
    }

    /**
     * Rebinds all rows, because visibility is applied only while binding.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void refresh(List<JsonMap> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(RecyclerviewWallpaper2Binding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        JsonMap item = items.get(position);
        holder.binding.title.setText(displayName(item.getString("name")));
        // GONE rather than INVISIBLE, so a hidden title takes no space on the card.
        holder.binding.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        holder.binding.introduce.setText(item.getString("description"));
        HotkpImageLoader.load(holder.binding.imageView, item.getString("cover"), builder -> builder
                .placeholder(R.drawable.recyclerview_pic)
                .error(R.drawable.recyclerview_damage_map));
        holder.itemView.setOnClickListener(v -> {
            // Skips clicks while the row has no position, such as during a refresh.
            int at = holder.getAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onItemClick(holder, items.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final RecyclerviewWallpaper2Binding binding;

        Holder(RecyclerviewWallpaper2Binding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
