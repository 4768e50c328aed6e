/*
 * Drives the login screen through its own fields and button, against the server that
 * TestSupport.open starts, then checks the activity's result code and what AccountManager keeps. A
 * fresh activity is opened before every test, and extending TestSupport closes any DialogX dialog
 * once each test ends.
 */
package com.gartaria.app.activity;

import static com.gartaria.app.TestSupport.shows;
import static com.gartaria.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gartaria.app.R;
import com.gartaria.app.TestSupport;
import com.gartaria.app.data.AccountManager;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends TestSupport {

    private AccountActivity activity;

    /**
     * This no-argument open overloads TestSupport's static open(Class), which starts the server
     * and builds the screen.
     */
    @Before
    public void open() {
        activity = open(AccountActivity.class);
    }

    /**
     * This only fills the fields and clicks, and the reply arrives later. Callers therefore wait
     * with waitFor, or poll with shows.
     */
    private void submit(String username, String password) {
        ((TextInputEditText) activity.findViewById(R.id.loginUsernameInput)).setText(username);
        ((TextInputEditText) activity.findViewById(R.id.loginPasswordInput)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loginStoresTheSessionAndFinishesWith101() {
        submit("demo", "demo123");
        waitFor(activity::isFinishing);
        assertEquals(AccountActivity.RESULT_LOGGED_IN, shadowOf(activity).getResultCode());
        assertTrue(AccountManager.isLoggedIn());
        assertEquals("演示用户", AccountManager.getProfile().displayName);
        assertEquals("demo", AccountManager.getLastUsername());
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() {
        // The empty password is refused without waiting for a reply: shows runs the looper once
        // and must already find the message.
        submit("demo", "");
        assertTrue(shows(activity, activity.getString(R.string.account_msg_fill_login)));

        submit("demo", "wrong");
        waitFor(() -> shows(activity, "用户名或密码错误"));
        assertFalse(activity.isFinishing());
        assertFalse(AccountManager.isLoggedIn());
    }
}
