/*
 * Loads the help entries once when the screen opens and inflates a title-and-content row per entry
 * into a container. There is no refresh, so a failed load stays until the screen is reopened.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.network.ApiClient;
import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;

/**
 * The help entries from the backend.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_help);
        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(v -> finish());
        LinearLayout container = findViewById(R.id.contentContainer);
        TextView emptyView = findViewById(R.id.emptyView);
        // Passes false as the third argument, like the other screens here that run without a login
        // check; the screens that check login pass true.
        ApiClient.get(this, "/help", false).go((request, response, error) -> {
            JsonList entries = response.getList("data");
            // A missing data list is handled like a request error: the failure text shows and no
            // rows are added.
            if (error != null || !response.getBoolean("success") || entries == null) {
                emptyView.setText("加载失败");
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            for (int i = 0; i < entries.size(); i++) {
                JsonMap entry = entries.getJsonMap(i);
                View row = getLayoutInflater().inflate(R.layout.recyclerview_help, container, false);
                ((TextView) row.findViewById(R.id.title)).setText(entry.getString("title"));
                ((TextView) row.findViewById(R.id.description)).setText(entry.getString("content"));
                container.addView(row);
            }
            // The empty-state text is set only after a successful load, and the view is shown only
            // when the list has no entries.
            emptyView.setText(R.string.home_help_empty);
            emptyView.setVisibility(entries.size() == 0 ? View.VISIBLE : View.GONE);
        });
    }
}
