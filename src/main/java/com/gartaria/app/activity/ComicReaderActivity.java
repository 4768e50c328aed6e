/*
 * Shows one comic chapter as a vertical list of page images. It reads the book and chapter ids
 * from the launching intent, then requests the chapter's image URLs through ComicApi's shared
 * client with the chapter id as the item_id parameter. The JSON reply is parsed on OkHttp's
 * background thread, and the resulting list is applied on the UI thread. The activity and its
 * adapter share one images list, which is replaced in place on each load. Only one request is kept
 * in runningCall, and it is cancelled before each new load and on destroy. A history entry is
 * written once, after the first load that yields pages.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.comic.ComicApi;
import com.gartaria.app.data.ComicHistoryStore;
import com.gartaria.app.databinding.ActivityComicReaderBinding;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicReaderActivity extends AppCompatActivity {

    /**
     * Intent keys. The book and chapter ids are required, and the launch is abandoned without
     * them; titles and cover URL are optional and may be null.
     */
    public static final String EXTRA_BOOK_ID = "extra_reader_book_id";
    public static final String EXTRA_CHAPTER_ID = "extra_reader_chapter_id";
    public static final String EXTRA_BOOK_TITLE = "extra_reader_book_title";
    public static final String EXTRA_CHAPTER_TITLE = "extra_reader_chapter_title";
    public static final String EXTRA_COVER_URL = "extra_reader_cover_url";

    private ActivityComicReaderBinding binding;
    /**
     * The same list instance is handed to ReaderAdapter, so applyImages must mutate it in place
     * and notify, never reassign it.
     */
    private final List<String> images = new ArrayList<>();
    private ReaderAdapter adapter;
    /**
     * Holds only the most recent request, so an older call can be cancelled before a newer one
     * starts.
     */
    private Call runningCall;

    private String bookId;
    private String chapterId;
    private String bookTitle;
    private String chapterTitle;
    private String coverUrl;
    /**
     * Stops a second history write on refresh; it is reset when a load comes back empty, so a
     * later successful load records again.
     */
    private boolean historyRecorded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityComicReaderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Finishing before any view setup means no listener or request is created for an unusable
        // launch.
        if (!readExtras()) {
            finish();
            return;
        }

        setupToolbar();
        setupInsets();
        setupList();
        setupStateActions();
        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelOngoingCall();
    }

    /**
     * Returns false when there is no intent or either id is null or empty. Only then are the
     * optional extras read.
     */
    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        chapterId = intent.getStringExtra(EXTRA_CHAPTER_ID);
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return false;
        }
        bookTitle = intent.getStringExtra(EXTRA_BOOK_TITLE);
        chapterTitle = intent.getStringExtra(EXTRA_CHAPTER_TITLE);
        coverUrl = intent.getStringExtra(EXTRA_COVER_URL);
        return true;
    }

    private void setupToolbar() {
        binding.readerToolbar.setTitle(TextUtils.isEmpty(bookTitle)
                ? getString(R.string.comic_reader_title)
                : bookTitle);
        // May set a null subtitle here; applyImages later substitutes the unknown-chapter text.
        binding.readerToolbar.setSubtitle(chapterTitle);
        binding.readerToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.readerToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupInsets() {
        // The status-bar top inset sizes the spacer above the toolbar, and the navigation-bar
        // bottom inset becomes bottom padding of the refresh layout so the last page clears the
        // bar. The height check avoids a relayout when the value is unchanged, and returning the
        // insets unconsumed leaves them for other views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.readerAppBar, (view, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams layoutParams = binding.readerStatusSpacer.getLayoutParams();
            if (layoutParams.height != statusInsets.top) {
                layoutParams.height = statusInsets.top;
                binding.readerStatusSpacer.setLayoutParams(layoutParams);
            }
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.readerRefresh.setPadding(binding.readerRefresh.getPaddingLeft(),
                    binding.readerRefresh.getPaddingTop(),
                    binding.readerRefresh.getPaddingRight(),
                    navInsets.bottom);
            return insets;
        });
        // Asks for a fresh dispatch so the listener runs even if insets were delivered before it
        // was attached.
        ViewCompat.requestApplyInsets(binding.readerAppBar);
    }

    private void setupList() {
        adapter = new ReaderAdapter(images);
        binding.readerRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.readerRecycler.setAdapter(adapter);
        binding.readerRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.readerRefresh.setOnRefreshListener(this::loadImages);
    }

    private void setupStateActions() {
        binding.readerRetryButton.setOnClickListener(v -> loadImages());
    }

    /**
     * Shared entry point for first load, pull-to-refresh and the retry button.
     */
    private void loadImages() {
        // Cancelling first keeps an older reply from overwriting newer results; the cancelled
        // call's callbacks then see isCanceled and report nothing.
        cancelOngoingCall();
        // When pages are already shown, or the user started a pull-to-refresh, only the spinner
        // indicates loading. An empty screen instead gets the full-page loading state, without a
        // retry button.
        if (!images.isEmpty() || binding.readerRefresh.isRefreshing()) {
            hideState();
        } else {
            showState(getString(R.string.comic_loading_message), false, true);
        }
        // Every load path turns the spinner on; handleError or applyImages turns it off.
        binding.readerRefresh.setRefreshing(true);

        HttpUrl.Builder builder = ComicApi.newBaseUrlBuilder()
                .addQueryParameter("item_id", chapterId);
        Request request = new Request.Builder()
                .url(builder.build())
                .get()
                .build();
        runningCall = ComicApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A call cancelled by a newer load, or by leaving the screen, reports nothing.
                if (call.isCanceled()) {
                    return;
                }
                runOnUiThread(() -> handleError(e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // A non-2xx status is raised as an IOException so it goes through the same
                    // catch and error display as parse failures.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A null body becomes an empty string, which the JSONObject constructor
                    // rejects, so it also ends in handleError.
                    String body = response.body() != null ? response.body().string() : "";
                    // Parsing stays off the UI thread. It may also overwrite bookTitle and
                    // chapterTitle, which applyImages reads afterwards.
                    List<String> parsed = parseImageResponse(body);
                    runOnUiThread(() -> applyImages(parsed));
                } catch (Exception e) {
                    // Catches JSONException from parsing as well as I/O errors, but stays silent
                    // for a call that was cancelled mid-read.
                    if (!call.isCanceled()) {
                        runOnUiThread(() -> handleError(e.getMessage()));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * With no pages on screen, the error replaces the content with a message and retry button.
     * Otherwise the existing pages stay and the error appears as a PopTip. An empty message falls
     * back to the generic error text.
     */
    private void handleError(String errorMessage) {
        binding.readerRefresh.setRefreshing(false);
        if (images.isEmpty()) {
            String message = TextUtils.isEmpty(errorMessage)
                    ? getString(R.string.comic_error_generic)
                    : errorMessage;
            showState(message, true, false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(errorMessage)
                    ? getString(R.string.comic_error_generic)
                    : errorMessage);
        }
    }

    /**
     * Replaces the whole page list, so a refresh never appends duplicates.
     */
    private void applyImages(List<String> newImages) {
        binding.readerRefresh.setRefreshing(false);
        images.clear();
        images.addAll(newImages);
        adapter.notifyDataSetChanged();

        // The toolbar is retitled because parseImageResponse may have replaced the names with
        // server values.
        binding.readerToolbar.setTitle(TextUtils.isEmpty(bookTitle)
                ? getString(R.string.comic_reader_title)
                : bookTitle);
        binding.readerToolbar.setSubtitle(TextUtils.isEmpty(chapterTitle)
                ? getString(R.string.comic_unknown_chapter)
                : chapterTitle);

        // A successful reply with no usable URLs is shown as an empty state with retry, and is not
        // recorded as read.
        if (images.isEmpty()) {
            showState(getString(R.string.comic_images_empty), true, false);
            historyRecorded = false;
        } else {
            hideState();
            recordHistoryIfNeeded();
        }
    }

    /**
     * The message line is hidden when the text is empty, so the state view can show just a spinner
     * or button.
     */
    private void showState(String message, boolean showRetry, boolean showProgress) {
        binding.readerStateView.setVisibility(View.VISIBLE);
        binding.readerStateMessage.setText(message);
        binding.readerStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.readerStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        binding.readerRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void hideState() {
        // Hiding the container also hides the message; progress and retry are reset so the next
        // showState starts clean.
        binding.readerStateView.setVisibility(View.GONE);
        binding.readerStateProgress.setVisibility(View.GONE);
        binding.readerRetryButton.setVisibility(View.GONE);
    }

    /**
     * Clearing the field after cancelling makes repeated calls, as from loadImages then onDestroy,
     * do nothing the second time.
     */
    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    /**
     * Requires a numeric "code" of 200 in the body. A missing code reads as 0 and fails, with
     * "msg" (default "error") as the message. Non-empty "book_name" and "title" replace the
     * current titles. URLs come from data.images, and empty entries are skipped, so
     * {"code":200,"data":{"images":["a","","b"]}} yields [a, b]. A missing data or images field
     * gives an empty list.
     */
    private List<String> parseImageResponse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (root.optInt("code") != 200) {
            throw new JSONException(root.optString("msg", "error"));
        }
        String bookName = root.optString("book_name");
        if (!TextUtils.isEmpty(bookName)) {
            bookTitle = bookName;
        }
        String chapterName = root.optString("title");
        if (!TextUtils.isEmpty(chapterName)) {
            chapterTitle = chapterName;
        }
        JSONObject data = root.optJSONObject("data");
        List<String> result = new ArrayList<>();
        if (data != null) {
            JSONArray array = data.optJSONArray("images");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String url = array.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        result.add(url);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes at most once per activity instance unless reset by an empty load. Missing titles are
     * stored as the unknown-title and unknown-chapter strings, and coverUrl is stored as passed,
     * possibly null.
     */
    private void recordHistoryIfNeeded() {
        if (historyRecorded) {
            return;
        }
        ComicHistoryStore.ComicHistoryEntry entry = new ComicHistoryStore.ComicHistoryEntry();
        entry.bookId = bookId;
        entry.bookTitle = TextUtils.isEmpty(bookTitle) ? getString(R.string.comic_unknown_title) : bookTitle;
        entry.chapterId = chapterId;
        entry.chapterTitle = TextUtils.isEmpty(chapterTitle) ? getString(R.string.comic_unknown_chapter) : chapterTitle;
        entry.coverUrl = coverUrl;
        ComicHistoryStore.getInstance(this).record(entry);
        historyRecorded = true;
    }

    /**
     * Reads pages straight from the activity's list, so its count and contents change whenever
     * that list is refilled and notified.
     */
    private static final class ReaderAdapter extends RecyclerView.Adapter<ReaderAdapter.PageViewHolder> {

        private final List<String> images;

        ReaderAdapter(List<String> images) {
            this.images = images;
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_comic_page, parent, false);
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            holder.bind(images.get(position));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        static final class PageViewHolder extends RecyclerView.ViewHolder {

            final ImageView imageView;

            PageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.pageImage);
            }

            /**
             * Each page loads through HotkpImageLoader with a placeholder while loading and a
             * separate image on error.
             */
            void bind(String url) {
                HotkpImageLoader.load(imageView, url, builder -> builder
                        .placeholder(R.drawable.recyclerview_pic)
                        .error(R.drawable.recyclerview_damage_map));
            }
        }
    }
}
