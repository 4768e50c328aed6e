/*
 * Collects a username and password and posts them, with the device ID, to the login endpoint. On a
 * reply that carries a token, it hands the token, username and parsed user to AccountManager and
 * finishes with RESULT_LOGGED_IN. The username field is prefilled from the last stored username.
 * The device ID shown on screen comes from the same DeviceIdUtil call that supplies the one sent.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.DeviceIdUtil;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

/**
 * The login screen that gated jobs open. On success the session is stored in AccountManager and
 * the screen finishes with result code 101.
 */
public class AccountActivity extends AppCompatActivity {

    /**
     * Set as the result only on a successful login; any other exit, including the toolbar back
     * arrow, leaves the default result.
     */
    public static final int RESULT_LOGGED_IN = 101;

    private TextInputEditText usernameInput;
    private TextInputEditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_account);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        usernameInput = findViewById(R.id.loginUsernameInput);
        passwordInput = findViewById(R.id.loginPasswordInput);
        usernameInput.setText(AccountManager.getLastUsername());
        TextView deviceIdView = findViewById(R.id.loginDeviceIdView);
        deviceIdView.setText(getString(R.string.account_device_id_format, DeviceIdUtil.getDeviceId(this)));
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
    }

    private void login() {
        String username = text(usernameInput);
        String password = text(passwordInput);
        // Checked after trimming, so a field of only spaces counts as empty and no request is
        // sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            PopTip.show(getString(R.string.account_msg_fill_login));
            return;
        }
        WaitDialog.show(getString(R.string.account_msg_logging_in));
        ApiClient.post(this, "/auth/login", false)
                .addParameter("username", username)
                .addParameter("password", password)
                .addParameter("deviceId", DeviceIdUtil.getDeviceId(this))
                .go((request, response, error) -> {
                    // Dismissed first so the wait dialog closes on both the failure path and the
                    // success path.
                    WaitDialog.dismiss();
                    JsonMap data = response.getJsonMap("data");
                    // A success flag alone is not enough: the reply must also carry a data object
                    // with a non-empty token, or it is handled as a failure.
                    if (error != null || !response.getBoolean("success") || data == null
                            || TextUtils.isEmpty(data.getString("token"))) {
                        // The backend's message is shown when present; otherwise the generic
                        // failed-login string is shown.
                        String message = response.getString("message");
                        TipDialog.show(TextUtils.isEmpty(message) ? getString(R.string.account_msg_login_failed) : message,
                                WaitDialog.TYPE.ERROR);
                        return;
                    }
                    AccountManager.login(data.getString("token"), username, UserProfile.fromJson(data.getJsonMap("user")));
                    PopTip.show(getString(R.string.account_msg_login_success));
                    setResult(RESULT_LOGGED_IN);
                    finish();
                });
    }

    /**
     * Treats a null Editable as empty and trims the rest, so "  bob " becomes "bob".
     */
    private static String text(TextInputEditText input) {
        Editable value = input.getText();
        return value == null ? "" : value.toString().trim();
    }
}
