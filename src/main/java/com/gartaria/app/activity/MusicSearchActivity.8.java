package com.gartaria.app.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.ItemMusicSourceBinding;
import com.gartaria.app.databinding.ItemMusicTrackBinding;
import com.gartaria.app.util.HotkpImageLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * Shared by every instance of the activity because it is static. LinkedHashMap keeps the
     * insertion order of the sources.
     */
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    /**
     * Static, so the four worker threads are shared by all random-audio cards and outlive any
     * single activity instance. If the pool refuses a task, load() catches the
     * RejectedExecutionException and finishes the card on the UI thread.
     */
    private static final ExecutorService randomAudioExecutor = Executors.newFixedThreadPool(4);

    private ActivityMusicSearchBinding binding;
    /**
     * Starts at 0, so the first source counts as selected until the user picks another.
     */
    private int selectedIndex = 0;

    private static final class SimpleSong {
        final String title;
        final String singer;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String subtitle;
        final String lyrics;

        SimpleSong(String title, String singer, String coverUrl, String pageUrl, String streamUrl, @Nullable String subtitle, @Nullable String lyrics) {
            this.title = title;
            this.singer = singer;
            this.coverUrl = coverUrl;
            this.pageUrl = pageUrl;
            this.streamUrl = streamUrl;
            this.subtitle = subtitle;
            this.lyrics = lyrics;
        }
    }

    private enum RandomAudioType {
        NETEASE_HOT("hot_random", RandomAudioProvider.NETEASE, "https://www.hhlqilongzhu.cn/api/wangyi_hot_review.php"),
        XIMALAYA_NATURE("ximalaya_nature", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_daziran.php"),
        XIMALAYA_PIANO("ximalaya_piano", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_gangqin.php"),
        XIMALAYA_STORY("ximalaya_story", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_gushi.php"),
        XIMALAYA_BRAINWAVE("ximalaya_brainwave", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_naobo.php"),
        SING_DUCK("random_changya", RandomAudioProvider.SING_DUCK, "https://www.hhlqilongzhu.cn/api/changya.php"),
        XIMALAYA_JOKE("ximalaya_joke", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_duanzi.php"),
        XIMALAYA_RAIN("ximalaya_rain", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_rain.php");

        final String sourceId;
        final RandomAudioProvider provider;
        final String endpoint;

        RandomAudioType(String sourceId, RandomAudioProvider provider, String endpoint) {
            this.sourceId = sourceId;
            this.provider = provider;
            this.endpoint = endpoint;
        }
    }

    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, @Nullable String displayName, List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // A null or empty display name falls back to the playlist id, so name is never null as
            // long as playlistId is not.
            this.name = !TextUtils.isEmpty(displayName) ? displayName : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    public enum PlaybackMode {
        SEQUENTIAL,
        SHUFFLE,
        LOOP
    }

    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    /**
     * All methods are synchronized, so the snapshot, index, mode and context change together as
     * one unit under the store's lock.
     */
    private static final class PlaybackStateStore {
        private final List<MusicTrack> queueSnapshot = new ArrayList<>();
        private int index = -1;
        private PlaybackMode mode = PlaybackMode.SEQUENTIAL;
        private PlaybackContextType context = PlaybackContextType.NONE;

        /**
         * Copies the given tracks into the snapshot, so later changes to the caller's list do not
         * affect it.
         */
        synchronized void saveSearchQueue(List<MusicTrack> tracks, int currentIndex, PlaybackMode mode) {
            queueSnapshot.clear();
            queueSnapshot.addAll(tracks);
            this.index = currentIndex;
            this.mode = mode;
            this.context = PlaybackContextType.SEARCH_RESULTS;
        }

        /**
         * Ignored unless the current context is SEARCH_RESULTS. After clear(), index changes are
         * dropped until a new search queue is saved.
         */
        synchronized void updateIndex(int currentIndex) {
            if (context == PlaybackContextType.SEARCH_RESULTS) {
                this.index = currentIndex;
            }
        }

        synchronized void updateMode(PlaybackMode mode) {
            this.mode = mode;
        }

        /**
         * The playback mode is kept on purpose. Only the queue, index and context are reset.
         */
        synchronized void clear() {
            queueSnapshot.clear();
            index = -1;
            context = PlaybackContextType.NONE;
        }

        /**
         * Returns null when there is nothing usable: the wrong context, an empty queue, or an
         * index outside 0..size-1. For example, a 3-track queue only restores with an index of 0,
         * 1 or 2. The queue is handed out as a copy.
         */
        synchronized RestoredState restore() {
            if (context != PlaybackContextType.SEARCH_RESULTS || queueSnapshot.isEmpty() || index < 0 || index >= queueSnapshot.size()) {
                return null;
            }
            return new RestoredState(new ArrayList<>(queueSnapshot), index, mode);
        }

        static final class RestoredState {
            final List<MusicTrack> queue;
            final int index;
            final PlaybackMode mode;

            RestoredState(List<MusicTrack> queue, int index, PlaybackMode mode) {
                this.queue = queue;
                this.index = index;
                this.mode = mode;
            }
        }
    }

    private static final class TrackSummary {
        final String sourceId;
        final int index;
        final String title;
        final String artist;

        TrackSummary(String sourceId, int index, String title, String artist) {
            this.sourceId = sourceId;
            this.index = index;
            this.title = title;
            this.artist = artist;
        }

        /**
         * Only the source id, title and artist are carried over. Every other constructor argument
         * is null.
         */
        MusicTrack toFallbackTrack() {
            return new MusicTrack(sourceId, title, artist, null, null, null, null, null, null, null);
        }
    }

    private static final class CachedResult {
        final List<MusicTrack> tracks;
        final long timestampMs;
        final SourceStatus status;

        CachedResult(List<MusicTrack> tracks, long timestampMs, SourceStatus status) {
            this.tracks = tracks;
            this.timestampMs = timestampMs;
            this.status = status;
        }
    }

    private static final class SourceStatus {
        final boolean loading;
        final boolean success;
        final int resultCount;
        final long latencyMs;
        @Nullable
        final String message;

        SourceStatus(boolean loading, boolean success, int resultCount, long latencyMs, @Nullable String message) {
            this.loading = loading;
            this.success = success;
            this.resultCount = resultCount;
            this.latencyMs = latencyMs;
            this.message = message;
        }

        /**
         * Loading and error states report 0 results and 0 ms latency. Only success() carries real
         * numbers.
         */
        static SourceStatus loading() {
            return new SourceStatus(true, false, 0, 0L, null);
        }

        static SourceStatus success(int resultCount, long latencyMs) {
            return new SourceStatus(false, true, resultCount, latencyMs, null);
        }

        static SourceStatus error(@Nullable String message) {
            // A null or empty message is replaced by the default failure text, so message is never
            // empty for an error.
            return new SourceStatus(false, false, 0, 0L, TextUtils.isEmpty(message) ? "接口请求失败" : message);
        }
    }

    /**
     * Each card owns at most one fetch at a time, tracked in runningTask.
     */
    private final class RandomAudioCard {
        private final View cardView;
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final MaterialButton refreshButton;
        private final LinearProgressIndicator loadingIndicator;
        private final RandomAudioType type;
        private SimpleSong currentSong;
        private Future<?> runningTask;

        RandomAudioCard(View cardView,
                        ImageView coverView,
                        TextView titleView,
                        @Nullable TextView subtitleView,
                        MaterialButton refreshButton,
                        LinearProgressIndicator loadingIndicator,
                        RandomAudioType type) {
            this.cardView = cardView;
            this.coverView = coverView;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.refreshButton = refreshButton;
            this.loadingIndicator = loadingIndicator;
            this.type = type;
            attachPlayAction(cardView);
            attachPlayAction(coverView);
            attachPlayAction(titleView);
            if (subtitleView != null) {
                attachPlayAction(subtitleView);
            }
            refreshButton.setOnClickListener(v -> load(true, false, true, null));
        }

        /**
         * Tapping before any song has loaded starts a user-initiated fetch without autoplay
         * instead of playing.
         */
        private void attachPlayAction(View target) {
            target.setOnClickListener(v -> {
                if (currentSong == null) {
                    load(true, false, true, null);
                    return;
                }
                playChartSong(currentSong, type);
            });
        }

        /**
         * showLoading controls both showing and hiding the indicator. userInitiated only decides
         * whether a failure shows a PopTip. onFinished runs on the UI thread after success, after
         * a null result and after rejection.
         */
        void load(boolean showLoading, boolean autoPlay, boolean userInitiated, @Nullable Runnable onFinished) {
            // Any earlier fetch is cancelled first, so a slow older response does not compete with
            // the new one.
            cancelRunningTask();
            if (showLoading) {
                setLoading(true);
            }
            try {
                runningTask = randomAudioExecutor.submit(() -> {
                    SimpleSong fetched = fetchRandomAudio(type);
                    runOnUiThread(() -> {
                        if (showLoading) {
                            setLoading(false);
                        }
                        // A null result leaves the previously bound song and its views unchanged.
                        if (fetched != null) {
                            bindSong(fetched);
                            if (autoPlay) {
                                playChartSong(fetched, type);
                            }
                        } else if (userInitiated) {
                            PopTip.show(getString(R.string.music_chart_error));
                        }
                        if (onFinished != null) {
                            onFinished.run();
                        }
                        runningTask = null;
                    });
                });
            } catch (RejectedExecutionException rejected) {
                // The rejected path mirrors the normal completion path, so the indicator, the
                // error tip and onFinished behave the same way.
                runOnUiThread(() -> {
                    if (showLoading) {
                        setLoading(false);
                    }
                    if (userInitiated) {
                        PopTip.show(getString(R.string.music_chart_error));
                    }
                    if (onFinished != null) {
                        onFinished.run();
                    }
                    runningTask = null;
                });
            }
        }

        private void bindSong(SimpleSong song) {
            currentSong = song;
            // The title falls back to the empty-chart text, so the view is never left blank.
            titleView.setText(firstNonEmpty(song.title, getString(R.string.music_chart_empty)));
            if (subtitleView != null) {
                // The subtitle line is preferred, then the singer. When both are empty the view is
                // hidden rather than left as an empty gap.
                String subtitle = firstNonEmpty(song.subtitle, song.singer);
                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setText("");
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setText(subtitle);
                    subtitleView.setVisibility(View.VISIBLE);
                }
            }
            // Without a cover URL the default icon is set explicitly, so an earlier song's cover
            // does not stay visible.
            if (!TextUtils.isEmpty(song.coverUrl)) {
                HotkpImageLoader.load(coverView, song.coverUrl, builder -> builder.placeholder(R.drawable.ic_icon_music));
            } else {
                coverView.setImageResource(R.drawable.ic_icon_music);
            }
        }

        private void setLoading(boolean loading) {
            loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
            // Refresh is disabled while a fetch runs. Tapping the card with no song loaded can
            // still start a fetch.
            refreshButton.setEnabled(!loading);
        }

        private void cancelRunningTask() {
            if (runningTask != null) {
                // cancel(true) interrupts the worker if it is mid-fetch.
                runningTask.cancel(true);
                runningTask = null;
            }
        }

        void dispose() {
            cancelRunningTask();
        }
    }

    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(String id, String name, String description, String endpoint, String queryParam, ResponseMode mode) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }
    }

    private enum ResponseMode {
        DIRECT_JSON,
        SUMMARY_THEN_DETAIL
    }

    private enum RandomAudioProvider {
        NETEASE,
        XIMALAYA,
        SING_DUCK
    }

    private static final class MusicTrackAdapter extends RecyclerView.Adapter<MusicTrackAdapter.TrackHolder> {
        interface TrackActionListener {
            void onPlay(MusicTrack track, int position);
            void onShowLyrics(MusicTrack track);
        }

        private final List<MusicTrack> items = new ArrayList<>();
        private final TrackActionListener listener;
        /**
         * This field hides the activity's static sourceLookup inside the adapter. It starts as an
         * empty map, so lookups return null until setSourceLookup is called.
         */
        private Map<String, MusicApiSource> sourceLookup = Collections.emptyMap();

        MusicTrackAdapter(TrackActionListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the tracks into the adapter's own list and redraws every row.
         */
        void submitList(@NonNull List<MusicTrack> tracks) {
            items.clear();
            items.addAll(tracks);
            notifyDataSetChanged();
        }

        @NonNull
        List<MusicTrack> getItemsSnapshot() {
            // Returns a copy, so callers can keep or change it without touching the adapter's
            // list.
            return new ArrayList<>(items);
        }

        /**
         * Keeps a reference to the given map rather than a copy, then redraws every row so the
         * source names refresh.
         */
        void setSourceLookup(@NonNull Map<String, MusicApiSource> sourceLookup) {
            this.sourceLookup = sourceLookup;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemMusicTrackBinding binding = ItemMusicTrackBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new TrackHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
            MusicTrack track = items.get(position);
            MusicApiSource source = sourceLookup.get(track.sourceId);
            holder.bind(track, source, listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class TrackHolder extends RecyclerView.ViewHolder {
            private final ItemMusicTrackBinding binding;

            TrackHolder(@NonNull ItemMusicTrackBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(@NonNull MusicTrack track, @Nullable MusicApiSource source, @Nullable TrackActionListener listener) {
                binding.musicTrackTitle.setText(track.title);
                binding.musicTrackArtist.setText(track.artist);
                if (!TextUtils.isEmpty(track.quality)) {
                    binding.musicTrackQuality.setText(track.quality);
                    binding.musicTrackQuality.setVisibility(View.VISIBLE);
                } else {
                    binding.musicTrackQuality.setVisibility(View.GONE);
                }
                // Tracks whose source id is missing from the lookup show an empty source label.
                binding.musicTrackSource.setText(source != null ? source.name : "");
                if (!TextUtils.isEmpty(track.coverUrl)) {
                    HotkpImageLoader.load(binding.musicTrackCover, track.coverUrl, builder -> builder.placeholder(R.drawable.ic_icon_music));
                } else {
                    binding.musicTrackCover.setImageResource(R.drawable.ic_icon_music);
                }
                // Rows without a stream URL are drawn at half opacity and cannot be clicked or
                // focused.
                boolean streamReady = !TextUtils.isEmpty(track.streamUrl);
                View root = binding.getRoot();
                root.setAlpha(streamReady ? 1f : 0.5f);
                root.setClickable(streamReady);
                root.setFocusable(streamReady);
                if (streamReady && listener != null) {
                    root.setOnClickListener(v -> {
                        // The position is read at click time, not bind time, so clicks stay
                        // correct after inserts or removals. Clicks that arrive while the position
                        // is unknown are dropped.
                        int adapterPosition = getBindingAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            listener.onPlay(track, adapterPosition);
                        }
                    });
                } else {
                    // Clearing the listener stops a recycled holder from keeping the click action
                    // of a track it no longer shows.
                    root.setOnClickListener(null);
                }
            }
        }
    }

    private static final class MusicSourceAdapter extends RecyclerView.Adapter<MusicSourceAdapter.SourceHolder> {
        interface OnSourceClickListener {
            void onSourceClick(int position);
        }

        private final List<MusicApiSource> items = new ArrayList<>();
        private final OnSourceClickListener listener;
        private int selectedIndex = 0;
        private Map<String, SourceStatus> statusMap = Collections.emptyMap();

        MusicSourceAdapter(OnSourceClickListener listener) {
            this.listener = listener;
        }

        void submitList(@NonNull List<MusicApiSource> sources) {
            items.clear();
            items.addAll(sources);
            notifyDataSetChanged();
        }

        /**
         * Both the old and the new row are redrawn, so the highlight moves. Selecting the same
         * index just redraws that row twice.
         */
        void setSelectedIndex(int index) {
            int old = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(old);
            notifyItemChanged(selectedIndex);
        }

        void updateStatus(@NonNull Map<String, SourceStatus> statusMap) {
            // Copies the map, so later changes by the caller do not show up until the next update.
            this.statusMap = new HashMap<>(statusMap);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SourceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemMusicSourceBinding binding = ItemMusicSourceBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new SourceHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull SourceHolder holder, int position) {
            MusicApiSource source = items.get(position);
            holder.bind(source, position == selectedIndex, statusMap.get(source.id));
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read at click time and can be RecyclerView.NO_POSITION, so
                    // the listener has to handle -1.
                    listener.onSourceClick(holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class SourceHolder extends RecyclerView.ViewHolder {
            private final ItemMusicSourceBinding binding;

            SourceHolder(@NonNull ItemMusicSourceBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(@NonNull MusicApiSource source, boolean selected, @Nullable SourceStatus status) {
                binding.musicSourceName.setText(source.name);
                MaterialCardView card = binding.getRoot();
                card.setStrokeColor(card.getContext().getColor(selected ? R.color.app_accent : R.color.app_divider));
                // A selected card gets a 2dp stroke scaled by screen density, for example 6 px at
                // density 3.0. An unselected card gets a fixed 1 px stroke.
                int strokeWidth = selected ? (int) (card.getResources().getDisplayMetrics().density * 2) : 1;
                card.setStrokeWidth(strokeWidth);
                // The description and status views are always hidden, whatever status is passed
                // in.
                binding.musicSourceDesc.setVisibility(View.GONE);
                binding.musicSourceStatus.setVisibility(View.GONE);
            }
        }
    }

    private static final class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {
        interface Listener {
            void onViewTracks(@NonNull ImportedPlaylist playlist);
            void onDelete(@NonNull ImportedPlaylist playlist);
        }

        private final List<ImportedPlaylist> items = new ArrayList<>();
        private final Listener listener;
        /**
         * SimpleDateFormat is not thread-safe. This instance is only used from onBindViewHolder,
         * which RecyclerView calls on the UI thread.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        PlaylistAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(@NonNull List<ImportedPlaylist> playlists) {
            items.clear();
            items.addAll(playlists);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_music_playlist, parent, false);
            return new PlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {
            ImportedPlaylist playlist = items.get(position);
            holder.bind(playlist, listener, dateFormat);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class PlaylistHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView subtitle;
            private final TextView meta;
            private final MaterialButton viewButton;
            private final MaterialButton deleteButton;

            PlaylistHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.musicPlaylistTitle);
                subtitle = itemView.findViewById(R.id.musicPlaylistSubtitle);
                meta = itemView.findViewById(R.id.musicPlaylistMeta);
                viewButton = itemView.findViewById(R.id.musicPlaylistViewButton);
                deleteButton = itemView.findViewById(R.id.musicPlaylistDeleteButton);
            }

            void bind(@NonNull ImportedPlaylist playlist,
                       @Nullable Listener listener,
                       @NonNull SimpleDateFormat format) {
                title.setText(playlist.name);
                String providerLabel = itemView.getContext().getString(playlist.provider.labelRes);
                // The subtitle is the formatted track count, a " · " separator, then the
                // provider's label.
                subtitle.setText(itemView.getContext().getString(R.string.collection_count_format, playlist.tracks.size()) + " · " + providerLabel);
                // importedAt is treated as epoch milliseconds by new Date(long).
                meta.setText(itemView.getContext().getString(R.string.music_playlist_last_updated, format.format(new Date(playlist.importedAt))));
                viewButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onViewTracks(playlist);
                    }
                });
                deleteButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDelete(playlist);
                    }
                });
            }
        }
    }

    private enum PlaylistProvider {
        NETEASE(R.string.music_playlist_provider_netease, "netease"),
        QQ(R.string.music_playlist_provider_qq, "qq"),
        KUGOU(R.string.music_playlist_provider_kugou, "kugou");

        final int labelRes;
        final String id;

        PlaylistProvider(int labelRes, String id) {
            this.labelRes = labelRes;
            this.id = id;
        }
    }

    private static final class PlaylistSong {
        final String title;
        final String artist;

        PlaylistSong(String title, String artist) {
            this.title = title;
            this.artist = artist;
        }
    }

}
