/*
 * Lists the signed-in user's coin changes, with each amount signed and coloured by direction. A
 * signed-out user is sent to the login screen and this screen closes at once. Otherwise onCreate
 * binds the views, and load runs on open and on each pull-to-refresh, clearing and rebuilding the
 * list from the records endpoint.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.network.ApiClient;
import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;

/**
 * The signed-in user's coin changes, newest first, as the backend records them.
 */
public class CoinRecordsActivity extends AppCompatActivity {

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout list;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a signed-out user never sees this layout. The
        // login screen is started without waiting for a result, so records appear only when this
        // screen is opened again.
        if (!AccountManager.isLoggedIn()) {
            startActivity(new Intent(this, AccountActivity.class));
            finish();
            return;
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_coin_records);
        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(v -> finish());
        refreshLayout = findViewById(R.id.recordsRefresh);
        list = findViewById(R.id.recordsList);
        emptyView = findViewById(R.id.emptyView);
        refreshLayout.setOnRefreshListener(this::load);
        refreshLayout.setRefreshing(true);
        load();
    }

    private void load() {
        ApiClient.get(this, "/users/me/coin-records", true).go((request, response, error) -> {
            refreshLayout.setRefreshing(false);
            // Rows are cleared before the outcome is checked, so a failed refresh shows only the
            // message and no stale records.
            list.removeAllViews();
            JsonList records = response.getList("data");
            if (error != null || !response.getBoolean("success") || records == null) {
                String message = response.getString("message");
                // Falls back to a fixed failure text only when the backend sent no message.
                emptyView.setText(message == null ? "加载失败" : message);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            for (int i = 0; i < records.size(); i++) {
                list.addView(recordRow(records.getJsonMap(i)));
            }
            emptyView.setText(R.string.coin_records_empty);
            emptyView.setVisibility(records.size() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    private View recordRow(JsonMap record) {
        View row = getLayoutInflater().inflate(R.layout.item_coin_record, list, false);
        // Only a positive amount gets a plus sign and the positive colour: 5 shows "+5", -3 shows
        // "-3", and 0 shows "0" in the error colour.
        int amount = record.getInt("amount");
        TextView amountView = row.findViewById(R.id.recordAmountView);
        amountView.setText(amount > 0 ? "+" + amount : String.valueOf(amount));
        amountView.setTextColor(ContextCompat.getColor(this, amount > 0 ? R.color.app_positive : R.color.app_error));
        ((TextView) row.findViewById(R.id.recordTypeView)).setText(record.getString("type"));
        ((TextView) row.findViewById(R.id.recordDescriptionView)).setText(record.getString("description"));
        ((TextView) row.findViewById(R.id.recordTimeView)).setText(record.getString("createdAt"));
        return row;
    }
}
