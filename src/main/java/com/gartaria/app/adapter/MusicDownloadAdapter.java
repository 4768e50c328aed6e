/*
 * Displays downloaded music files and folders as RecyclerView rows. Callers replace the whole list
 * through submitList. Each bind hands one entry, the shared listener and one shared date formatter
 * to EntryHolder.bind. That method picks the icon, title and subtitle from whether the entry is a
 * folder and whether it carries package info. Taps on a row and on its menu button go back to the
 * Listener with the tapped entry.
 */
package com.gartaria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.databinding.ItemMusicDownloadEntryBinding;
import com.gartaria.app.music.MusicPackageInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MusicDownloadAdapter extends RecyclerView.Adapter<MusicDownloadAdapter.EntryHolder> {

    /**
     * Receives row taps; in onEntryMenuClick the anchor is the menu button view that was tapped.
     */
    public interface Listener {
        void onEntryClick(MusicDownloadEntry entry);

        void onEntryMenuClick(View anchor, MusicDownloadEntry entry);
    }

    private final List<MusicDownloadEntry> entries = new ArrayList<>();
    /**
     * Created once and reused for every row; the pattern gives minute precision on a 24-hour
     * clock.
     */
    private final SimpleDateFormat dateFormat;
    private final Listener listener;

    public MusicDownloadAdapter(Listener listener) {
        this.listener = listener;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    /**
     * Copies the items into the adapter's own list, so later edits to the caller's list are not
     * seen, and an empty list clears all rows. Every row is then rebound, with no per-item change
     * animation.
     */
    public void submitList(@NonNull List<MusicDownloadEntry> newItems) {
        entries.clear();
        entries.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemMusicDownloadEntryBinding binding = ItemMusicDownloadEntryBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new EntryHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
        holder.bind(entries.get(position), listener, dateFormat);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class EntryHolder extends RecyclerView.ViewHolder {

        private final ItemMusicDownloadEntryBinding binding;

        EntryHolder(@NonNull ItemMusicDownloadEntryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Rows are recycled, so every path below sets the icon, title and subtitle, leaving
         * nothing behind from the previously bound entry.
         */
        void bind(MusicDownloadEntry entry, Listener listener, SimpleDateFormat dateFormat) {
            Context context = binding.getRoot().getContext();

            if (entry.isDirectory) {
                binding.musicDownloadIcon.setImageResource(R.drawable.ic_icon_collection);
                binding.musicDownloadSubtitle.setText(
                        context.getString(R.string.collection_count_format, entry.childCount));
            } else {
                MusicPackageInfo info = entry.packageInfo;
                if (info != null && info.coverBitmap != null) {
                    binding.musicDownloadIcon.setImageBitmap(info.coverBitmap);
                } else {
                    binding.musicDownloadIcon.setImageResource(R.drawable.ic_icon_music);
                }
                if (info != null) {
                    // A null artist shows the unknown-artist string; packagedAt is read as
                    // milliseconds since the epoch.
                    String artist = info.artist != null ? info.artist : context.getString(R.string.music_artist_unknown);
                    String timestamp = dateFormat.format(new Date(info.packagedAt));
                    binding.musicDownloadSubtitle.setText(
                            context.getString(R.string.music_package_subtitle_format,
                                    artist, timestamp));
                    binding.musicDownloadTitle.setText(info.title);
                } else {
                    // Without package info the subtitle is the file's modification time.
                    // File.lastModified returns 0 for a missing file, which formats as the start
                    // of the epoch.
                    binding.musicDownloadSubtitle.setText(dateFormat.format(new Date(entry.file.lastModified())));
                }
            }

            // Folders and files without package info fall back to the file name; files with info
            // already took info.title above.
            if (entry.isDirectory || entry.packageInfo == null) {
                binding.musicDownloadTitle.setText(entry.file.getName());
            }

            binding.musicDownloadMenu.setVisibility(View.VISIBLE);
            // Listeners are reattached on each bind so a recycled row reports its current entry,
            // not an earlier one.
            binding.musicDownloadMenu.setOnClickListener(v -> listener.onEntryMenuClick(v, entry));
            binding.getRoot().setOnClickListener(v -> listener.onEntryClick(entry));
        }
    }

    /**
     * Immutable row model: childCount is only shown for folders, and packageInfo is only read for
     * files.
     */
    public static final class MusicDownloadEntry {
        public final File file;
        public final boolean isDirectory;
        public final MusicPackageInfo packageInfo;
        public final int childCount;

        public MusicDownloadEntry(@NonNull File file,
                                   boolean isDirectory,
                                   @Nullable MusicPackageInfo packageInfo,
                                   int childCount) {
            this.file = file;
            this.isDirectory = isDirectory;
            this.packageInfo = packageInfo;
            this.childCount = childCount;
        }
    }
}
