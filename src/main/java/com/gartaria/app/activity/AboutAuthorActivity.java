/*
 * Fetches the author record once on open and again on each pull-to-refresh, and rebuilds the post
 * list from scratch each time. onCreate wires the toolbar and refresh listener, shows the spinner
 * and calls load. The load callback stops the spinner, fills the header views and inflates one row
 * per post into the container. It also switches the empty-state text between the failure message
 * and the no-posts message.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityAboutAuthorBinding;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.HotkpImageLoader;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;

/**
 * The author's avatar, name, bio and posts, from the backend; pull to refresh.
 */
public class AboutAuthorActivity extends AppCompatActivity {

    private ActivityAboutAuthorBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityAboutAuthorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.topAppBar.setNavigationOnClickListener(v -> finish());
        binding.authorRefreshLayout.setOnRefreshListener(this::load);
        // The spinner is switched on by hand because calling load directly does not go through the
        // refresh gesture that would show it.
        binding.authorRefreshLayout.setRefreshing(true);
        load();
    }

    private void load() {
        ApiClient.get(this, "/author", false).go((request, response, error) -> {
            binding.authorRefreshLayout.setRefreshing(false);
            JsonMap data = response.getJsonMap("data");
            // Old rows are cleared before the outcome is known, so a failed refresh leaves only
            // the failure text and no stale posts.
            binding.authorPostsContainer.removeAllViews();
            if (error != null || !response.getBoolean("success") || data == null) {
                binding.authorPostsEmptyView.setText("加载失败，请下拉重试");
                binding.authorPostsEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            binding.authorNameView.setText(data.getString("name"));
            binding.authorBioView.setText(data.getString("bio"));
            HotkpImageLoader.load(binding.authorAvatarView, data.getString("avatarUrl"),
                    builder -> builder.placeholder(R.drawable.ic_profile_placeholder));
            JsonList posts = data.getList("posts");
            // A missing posts list counts as zero, so the loop is skipped and the empty state
            // shows.
            int count = posts == null ? 0 : posts.size();
            for (int i = 0; i < count; i++) {
                JsonMap post = posts.getJsonMap(i);
                View row = getLayoutInflater().inflate(R.layout.item_author_post, binding.authorPostsContainer, false);
                ((TextView) row.findViewById(R.id.postTitleView)).setText(post.getString("title"));
                ((TextView) row.findViewById(R.id.postContentView)).setText(post.getString("content"));
                ((TextView) row.findViewById(R.id.postPublishedView))
                        .setText(getString(R.string.about_author_published_at, post.getString("publishedAt")));
                binding.authorPostsContainer.addView(row);
            }
            // The text is reset on every success because the failure branch overwrites it. Without
            // this, a failure followed by an empty success would keep showing the failure message.
            binding.authorPostsEmptyView.setText(R.string.about_author_empty_state);
            binding.authorPostsEmptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        });
    }
}
