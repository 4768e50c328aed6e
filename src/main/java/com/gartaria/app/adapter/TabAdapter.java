/*
 * Shows a row of page labels and highlights the label whose text equals the current page number.
 * The current page is an int compared as text, so setPage(3) marks the label "3". A label that is
 * not a plain number is never marked. A click passes the label and its position to the listener,
 * which decides whether to call setPage.
 */
package com.gartaria.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The page numbers under a paged list; the current page is marked.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(Holder holder, String item, int position);
    }

    private final List<String> pages = new ArrayList<>();
    /**
     * Starts at 1, so the label "1" is marked before any setPage call.
     */
    private int page = 1;
    private OnItemClickListener listener;

    public void setPage(int page) {
        this.page = page;
        // Rebinds every row, so the old highlight is removed as well as the new one drawn.
        notifyDataSetChanged();
    }

    public void refresh(List<String> list) {
        pages.clear();
        pages.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String item = pages.get(position);
        // With page 12, the label "12" is current but "012" is not, because the text must match
        // exactly.
        boolean current = String.valueOf(page).equals(item);
        holder.text.setText(item);
        holder.text.setSelected(current);
        holder.text.setBackgroundColor(ContextCompat.getColor(holder.text.getContext(), current ? R.color.app_primary : R.color.app_surface));
        holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(), current ? R.color.white : R.color.app_primary));
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            // Skips clicks while the row has no position, such as during a data refresh.
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onItemClick(holder, pages.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(R.id.textView);
        }
    }
}
