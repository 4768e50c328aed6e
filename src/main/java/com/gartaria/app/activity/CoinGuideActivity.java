/*
 * Shows static coin-rule content from the layout and, for a signed-in user only, makes one request
 * to the coin-tasks endpoint and inflates a row per task into a container. Signed-out users see a
 * login hint, and no request is made. There is no refresh, so the list is built once per onCreate.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.databinding.ActivityCoinGuideBinding;
import com.gartaria.app.network.ApiClient;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;

/**
 * How coins are earned and spent, and the backend's task list for the signed-in user.
 */
public class CoinGuideActivity extends AppCompatActivity {

    private ActivityCoinGuideBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityCoinGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.topAppBar.setNavigationOnClickListener(v -> finish());
        // Returning here skips the request entirely, so the loading indicator and the empty view
        // stay hidden for signed-out users.
        if (!AccountManager.isLoggedIn()) {
            binding.taskLoginHint.setVisibility(View.VISIBLE);
            return;
        }
        binding.taskLoadingIndicator.setVisibility(View.VISIBLE);
        ApiClient.get(this, "/coin-tasks", true).go((request, response, error) -> {
            binding.taskLoadingIndicator.setVisibility(View.GONE);
            JsonList tasks = response.getList("data");
            // A missing data list is treated like a network error and shows the load-failed text.
            if (error != null || !response.getBoolean("success") || tasks == null) {
                binding.taskEmptyView.setText(R.string.coin_task_load_failed);
                binding.taskEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            for (int i = 0; i < tasks.size(); i++) {
                binding.taskListContainer.addView(taskRow(tasks.getJsonMap(i)));
            }
            // The text is set here because the failure branch puts a different string on the same
            // view.
            binding.taskEmptyView.setText(R.string.coin_task_no_tasks);
            binding.taskEmptyView.setVisibility(tasks.size() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    private View taskRow(JsonMap task) {
        View row = getLayoutInflater().inflate(R.layout.item_coin_task, binding.taskListContainer, false);
        ((TextView) row.findViewById(R.id.taskTitle)).setText(task.getString("title"));
        ((TextView) row.findViewById(R.id.taskDescription)).setText(task.getString("description"));
        ((TextView) row.findViewById(R.id.taskReward)).setText(getString(R.string.coin_task_reward_format, task.getInt("reward")));
        // A positive limit shows completed against limit; for example, completed 2 and limit 5
        // fill the count format with 2 and 5. A zero or negative limit shows the
        // unlimited-attempts text instead.
        int limit = task.getInt("limit");
        ((TextView) row.findViewById(R.id.taskProgress)).setText(limit > 0
                ? getString(R.string.coin_task_completed_count, task.getInt("completed"), limit)
                : getString(R.string.coin_task_attempts_unlimited));
        TextView last = row.findViewById(R.id.taskLastCompleted);
        String lastCompleted = task.getString("lastCompletedAt");
        // The row is hidden when there is no timestamp; the text is still filled, which matters
        // only while the row is visible.
        last.setVisibility(TextUtils.isEmpty(lastCompleted) ? View.GONE : View.VISIBLE);
        last.setText(getString(R.string.coin_task_last_completed, lastCompleted));
        return row;
    }
}
