package com.gartaria.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.stub.StubServer;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.dialogx.interfaces.BaseDialog;

import org.junit.After;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Shared steps of the tests: the stand-in server, waiting for replies, logging in, reading the
 * screen. Test classes that show DialogX dialogs extend it, so none outlives its test.
 */
public class TestSupport {

    @After
    public void closeDialogs() {
        BaseDialog.cleanAll();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Opens the screen, with the stand-in server running. */
    public static <T extends Activity> T open(Class<T> screen) {
        startServer();
        return Robolectric.buildActivity(screen).setup().get();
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
        AccountActivity activity = open(AccountActivity.class);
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

    /** Taps the topmost shown view whose text is exactly the given one (dialogs lie over the screen). */
    public static void clickText(Activity activity, String text) {
        List<View> shown = showing(activity, text);
        assertTrue("no view shows " + text, !shown.isEmpty());
        View view = shown.get(shown.size() - 1);
        // The tap goes to the nearest view that takes it: a clickable one, or a list's row.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                tap(activity, view);
                return;
            }
            view = parent;
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown views under the activity's window whose text is exactly the given one, topmost last. */
    public static List<View> showing(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        List<View> shown = new ArrayList<>();
        find(activity.getWindow().getDecorView(), v -> {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                shown.add(v);
            }
            return false;
        });
        return shown;
    }

    /** Lays the list out tall enough that every row is bound, as on a very long screen. */
    public static void layoutAll(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200000);
    }

    /** A touch down and up at the view's centre, sent to the window as a finger would. */
    private static void tap(Activity activity, View view) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Types into the first shown text field of the window (DialogX's input dialogs). */
    public static void typeText(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        View field = find(activity.getWindow().getDecorView(), v -> v instanceof EditText);
        assertTrue("no text field shown", field != null);
        ((EditText) field).setText(text);
    }

    private static boolean find(View view, String text) {
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    private static View find(View view, Predicate<View> test) {
        if (view.isShown() && test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
