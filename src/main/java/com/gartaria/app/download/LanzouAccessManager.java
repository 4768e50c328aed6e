/*
 * Gates a Lanzou resource parse behind login, a ban check and a server-side coin charge. It runs
 * the given action only after the server reports success. requestAccess stops with a login prompt
 * for signed-out users and with a warning for banned profiles. Otherwise it shows a wait dialog,
 * posts the mode and device id to the consume endpoint, and dismisses the wait dialog once the
 * response arrives. On success it shows the charge, copies the returned balance into the cached
 * profile and then runs onGranted; an error or an unsuccessful reply shows an error tip instead
 * and skips the action.
 */
package com.gartaria.app.download;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.DeviceIdUtil;
import com.gartaria.app.util.DialogStyler;

/**
 * 负责蓝奏云解析权限的用户校验与金币扣费。
 */
public final class LanzouAccessManager {

    /**
     * Static utility; the private constructor prevents instances.
     */
    private LanzouAccessManager() {
    }

    public static void requestAccess(Activity activity, String mode, Runnable onGranted) {
        if (!AccountManager.isLoggedIn()) {
            // Signed-out users only get a prompt whose confirm button opens the account screen; no
            // request is sent and onGranted is not run.
            DialogStyler.applyPrimaryActionColor(
                    MessageDialog.show("请先登录", "解析蓝奏云资源需要登录并扣除金币。", "去登录", "取消"),
                    activity)
                    .setOkButton((dialog, v) -> {
                        activity.startActivity(new Intent(activity, AccountActivity.class));
                        return false;
                    });
            return;
        }
        UserProfile profile = AccountManager.getProfile();
        // A missing profile is not treated as banned, so a logged-in user with no cached profile
        // still reaches the charge request.
        if (profile != null && profile.isBanned) {
            TipDialog.show(activity.getString(R.string.coin_usage_blocked_banned), WaitDialog.TYPE.WARNING);
            return;
        }
        WaitDialog.show("正在验证权限");
        // An empty or null mode is sent as "download".
        ApiClient.post(activity, "/downloads/lanzou/consume", true)
                .addParameter("action", TextUtils.isEmpty(mode) ? "download" : mode)
                .addParameter("deviceId", DeviceIdUtil.getDeviceId(activity))
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap jsonObject, Exception error) {
                        WaitDialog.dismiss();
                        if (error != null) {
                            TipDialog.show("扣费失败", WaitDialog.TYPE.ERROR);
                            return;
                        }
                        if (jsonObject != null && jsonObject.getBoolean("success")) {
                            JsonMap data = jsonObject.getJsonMap("data");
                            // Missing data gives a cost of 0, which shows no charge tip, and a
                            // balance of -1, which leaves the cached coins untouched; a returned
                            // balance of 0 is still written.
                            int cost = data != null ? data.getInt("cost") : 0;
                            int balance = data != null ? data.getInt("balance") : -1;
                            if (cost > 0) {
                                PopTip.show("已扣除" + cost + "金币");
                            }
                            if (balance >= 0) {
                                UserProfile updated = AccountManager.getProfile();
                                if (updated != null) {
                                    updated.coins = balance;
                                    AccountManager.updateProfile(updated);
                                }
                            }
                            if (onGranted != null) {
                                onGranted.run();
                            }
                        } else {
                            // Falls back to the generic failure text when the reply is null or
                            // carries an empty message.
                            String message = jsonObject != null ? jsonObject.getString("message") : "扣费失败";
                            TipDialog.show(TextUtils.isEmpty(message) ? "扣费失败" : message, WaitDialog.TYPE.ERROR);
                        }
                    }
                });
    }
}
