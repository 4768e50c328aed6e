package com.gartaria.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.stub.StubServer;
import com.google.android.material.textfield.TextInputEditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the stand-in server, waiting for replies, logging in, reading the screen. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not reached in time", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs in through the login screen, as a person would. */
    public static void login(String username, String password) {
        startServer();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((TextInputEditText) activity.findViewById(R.id.loginUsernameInput)).setText(username);
        ((TextInputEditText) activity.findViewById(R.id.loginPasswordInput)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(activity::isFinishing);
        assertTrue(AccountManager.isLoggedIn());
    }

    /** Whether a view under the activity's window shows the text (DialogX draws its dialogs there). */
    public static boolean shows(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (find(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
