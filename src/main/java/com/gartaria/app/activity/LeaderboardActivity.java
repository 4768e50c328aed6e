/*
 * Shows one ranked board at a time, chosen by tab, in a RecyclerView fed by a single RowAdapter.
 * Each tab selection or reselection calls load with the tab position. That position maps through
 * parallel arrays to the board type sent to the backend and to the label shown on every row. The
 * board field records the latest request, so a late reply for an earlier tab is dropped and does
 * not overwrite the current one.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityLeaderboardBinding;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.HotkpImageLoader;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.dialogx.dialogs.PopTip;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab per board (sign-in, earned, downloads, banned), each a ranked list from the backend.
 */
public class LeaderboardActivity extends AppCompatActivity {

    /**
     * TYPES, TABS and LABELS are parallel arrays indexed by tab position, so all three must keep
     * the same length and order. A tab added without a matching type would index past the end in
     * load.
     */
    private static final String[] TYPES = {"sign_in", "earned", "downloads", "banned"};
    private static final int[] TABS = {R.string.leaderboard_tab_sign_in, R.string.leaderboard_tab_earned,
            R.string.leaderboard_tab_downloads, R.string.leaderboard_tab_banned};
    private static final int[] LABELS = {R.string.leaderboard_label_sign_in, R.string.leaderboard_label_earned,
            R.string.leaderboard_label_downloads, R.string.leaderboard_label_banned};

    /**
     * One adapter lives for the whole screen; load swaps its rows and never creates a new adapter.
     */
    private final RowAdapter adapter = new RowAdapter();
    private int board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        ActivityLeaderboardBinding binding = ActivityLeaderboardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.topAppBar.setNavigationOnClickListener(v -> finish());
        binding.leaderboardList.setLayoutManager(new LinearLayoutManager(this));
        binding.leaderboardList.setAdapter(adapter);
        // Tabs are added before the listener is attached, so building them starts no request;
        // load(0) below fetches the first board explicitly.
        for (int tab : TABS) {
            binding.leaderboardTabs.addTab(binding.leaderboardTabs.newTab().setText(tab));
        }
        binding.leaderboardTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                load(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the current tab again reloads it, which serves as a manual refresh.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                load(tab.getPosition());
            }
        });
        load(0);
    }

    private void load(int index) {
        board = index;
        ApiClient.get(this, "/leaderboard", false).addParameter("type", TYPES[index]).go((request, response, error) -> {
            // Drops stale replies. If tab 1 is tapped and then tab 2, board becomes 2; when tab
            // 1's reply arrives, its index 1 no longer matches and nothing changes.
            if (index != board) {
                return;
            }
            JsonList rows = response.getList("data");
            List<JsonMap> items = new ArrayList<>();
            // The null check in the loop condition leaves items empty when the reply has no list.
            for (int i = 0; rows != null && i < rows.size(); i++) {
                items.add(rows.getJsonMap(i));
            }
            // The adapter is updated even on failure, so a failed load clears the previous board
            // instead of showing it under the new tab.
            adapter.show(items, LABELS[index]);
            if (error != null || !response.getBoolean("success") || rows == null) {
                PopTip.show("排行榜加载失败");
            } else if (items.isEmpty()) {
                PopTip.show("暂无上榜用户");
            }
        });
    }

    private static final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<JsonMap> items = new ArrayList<>();
        private int label;

        /**
         * Replaces the list and the label together and redraws everything, since the whole board
         * changes at once.
         */
        void show(List<JsonMap> rows, int labelRes) {
            items = rows;
            label = labelRes;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaderboard, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created; rows
            // are bound by looking up views on itemView.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            JsonMap item = items.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.rankView)).setText(String.valueOf(item.getInt("rank")));
            ((TextView) row.findViewById(R.id.leaderboardDisplayName)).setText(item.getString("displayName"));
            ((TextView) row.findViewById(R.id.leaderboardUsername)).setText("@" + item.getString("username"));
            ((TextView) row.findViewById(R.id.leaderboardMetricLabel)).setText(label);
            ((TextView) row.findViewById(R.id.leaderboardMetricValue)).setText(item.getString("value"));
            row.findViewById(R.id.leaderboardAdminBadge).setVisibility(item.getBoolean("isAdmin") ? View.VISIBLE : View.GONE);
            // The placeholder doubles as the error image, so a missing or failed avatar still
            // shows the default picture.
            HotkpImageLoader.load((ImageView) row.findViewById(R.id.leaderboardAvatar), item.getString("avatarUrl"),
                    builder -> builder.placeholder(R.drawable.ic_profile_placeholder).error(R.drawable.ic_profile_placeholder));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
