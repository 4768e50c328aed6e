/*
 * Shows one collection entry's images in a vertical list, fetched from the detail endpoint at "/"
 * + urlid + "/" + id. The id, urlid and title come from the intent extras. They drive the request,
 * the toolbar title and the favourite star, and they form part of saved file names. The star item
 * calls NovaFavoritesActivity.toggle and then redraws its icon from storage. Tapping an image asks
 * for confirmation, then downloads it on a background thread into the app's files directory and
 * reports the outcome with a toast on the UI thread.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.adapter.WallpaperCollectionAdapter;
import com.gartaria.app.util.DialogStyler;
import com.gartaria.app.util.HotkpImageLoader;
import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.iyutong.tool.Download;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One collection entry's images (extras id, urlid: the detail endpoint, title). A tapped image can
 * be saved into the download folders; the star keeps the entry in the favourites.
 */
public class NovaTopicActivity extends AppCompatActivity {

    /**
     * Filled by the detail request's callback and read directly by ImageAdapter. The adapter is
     * notified after the list is filled.
     */
    private final List<String> images = new ArrayList<>();
    private int id;
    private String urlid;
    private String title;
    private MenuItem favoriteItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_nova_topic);
        // A missing id extra becomes 0.
        id = getIntent().getIntExtra("id", 0);
        urlid = getIntent().getStringExtra("urlid");
        title = getIntent().getStringExtra("title");
        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setTitle(WallpaperCollectionAdapter.displayName(title));
        toolbar.setNavigationOnClickListener(v -> finish());
        // The star is added in code. The click listener below toggles on any menu item click
        // without checking the item's id.
        favoriteItem = toolbar.getMenu().add(0, R.id.action_favorite, 0, "收藏");
        favoriteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Set from the stored state now, and again after each toggle.
        updateFavoriteIcon();
        toolbar.setOnMenuItemClickListener(item -> {
            boolean kept = NovaFavoritesActivity.toggle(this, id, urlid, title);
            PopTip.show(kept ? "已收藏" : "已取消收藏");
            updateFavoriteIcon();
            return true;
        });
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ImageAdapter());
        // For urlid "topic" and id 42 the request path is "/topic/42".
        Get.getRequest(this, "/" + urlid + "/" + id).go((request, response, error) -> {
            JsonMap data = response.getJsonMap("data");
            JsonList urls = data == null ? null : data.getList("images");
            // A missing data object or a missing images list is handled like a request error. The
            // server's message is shown when present, otherwise a generic failure toast.
            if (error != null || urls == null) {
                String message = response.getString("message");
                PopTip.show(message == null ? "加载失败" : message);
                return;
            }
            // URLs are kept in server order, so list position i is image number i + 1 in the save
            // dialog and in the file name.
            for (int i = 0; i < urls.size(); i++) {
                images.add(urls.getString(i));
            }
            list.getAdapter().notifyDataSetChanged();
        });
    }

    private void updateFavoriteIcon() {
        favoriteItem.setIcon(NovaFavoritesActivity.isFavorite(this, id, urlid) ? R.drawable.ic_icon_star : R.drawable.ic_icon_star_outline);
    }

    private void askToSave(int position) {
        // The position is zero-based and is shown plus one, so the third row reads 3.
        MessageDialog dialog = MessageDialog.show("保存图片", "将第 " + (position + 1) + " 张图片保存到下载管理？", "保存", "取消");
        // The download starts only from the OK button; cancelling starts nothing.
        DialogStyler.applyPrimaryActionColor(dialog, this).setOkButton((baseDialog, v) -> {
            save(images.get(position), position);
            return false;
        });
    }

    /** Downloads the image into filesDir/文件下载/nova目录, where the download manager lists it. */
    private void save(String url, int position) {
        // The stamp is 14 digits down to the second. Entry id 42, third image, gives
        // "<stamp>_42_3.png" under the fourth Download.getType_name folder.
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        // The name always ends in .png, which is one of the two endings DownloadAdapter shows
        // thumbnails for.
        File target = new File(getFilesDir(), "文件下载/" + Download.getType_name[3] + "/" + stamp + "_" + id + "_" + (position + 1) + ".png");
        // Network and disk work run off the UI thread. Each outcome goes back through
        // runOnUiThread before a toast is shown.
        new Thread(() -> {
            try (Response response = BaseOkHttpX.CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-success status becomes an IOException, so it takes the same path as a
                // network failure. Its text, such as "HTTP 404", appears in the toast.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // Creates the folders on the first save and does nothing when they already exist.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // The whole body is read into memory and written in one piece.
                    out.write(response.body().bytes());
                }
                runOnUiThread(() -> PopTip.show("已保存到下载管理"));
            } catch (IOException e) {
                runOnUiThread(() -> PopTip.show("保存失败:" + e.getMessage()));
            }
        }).start();
    }

    private final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_nova_topic, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HotkpImageLoader.load((ImageView) holder.itemView.findViewById(R.id.imageView), images.get(position),
                    builder -> builder.placeholder(R.drawable.recyclerview_pic).error(R.drawable.recyclerview_damage_map));
            // The position is read at tap time, so the dialog uses the row's current position
            // rather than the one it was bound with.
            holder.itemView.setOnClickListener(v -> askToSave(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
