/*
 * Takes a feedback text from a signed-in user, posts it to the feedback endpoint and closes the
 * screen on success. Signed-out users are redirected to the login screen, and this one finishes
 * before its layout is set.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.network.ApiClient;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

/**
 * Sends a feedback text to the backend.
 */
public class FeedbackActivity extends AppCompatActivity {

    private TextInputEditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountManager.isLoggedIn()) {
            startActivity(new Intent(this, AccountActivity.class));
            finish();
            return;
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_feedback);
        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(v -> finish());
        contentInput = findViewById(R.id.contentEditText);
        findViewById(R.id.btnSubmitFeedback).setOnClickListener(v -> submit());
    }

    private void submit() {
        Editable text = contentInput.getText();
        // A null Editable counts as empty and whitespace is trimmed, so blank input never reaches
        // the backend.
        String content = text == null ? "" : text.toString().trim();
        if (TextUtils.isEmpty(content)) {
            PopTip.show("请输入反馈内容");
            return;
        }
        WaitDialog.show("正在提交");
        ApiClient.post(this, "/feedback", true).addParameter("content", content).go((request, response, error) -> {
            // Closed before branching so the wait dialog ends on both outcomes.
            WaitDialog.dismiss();
            // Success here needs only the flag; no data object is required. The backend's message
            // is shown when non-empty, otherwise a fixed failure text.
            if (error != null || !response.getBoolean("success")) {
                String message = response.getString("message");
                TipDialog.show(TextUtils.isEmpty(message) ? "提交失败" : message, WaitDialog.TYPE.ERROR);
                return;
            }
            // The screen finishes only here, so a failed submit keeps the typed text for another
            // try.
            PopTip.show("感谢反馈，我们会尽快处理");
            finish();
        });
    }
}
