/*
 * Tests LanzouAccessManager.requestAccess against a real MainActivity. A logged-in user with coins
 * is charged two and the grant callback runs. Guests, banned users and users without coins are
 * refused with a message, and the callback never runs.
 */
package com.gartaria.app.download;

import static com.gartaria.app.TestSupport.shows;
import static com.gartaria.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartaria.app.R;
import com.gartaria.app.TestSupport;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.data.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LanzouAccessManagerTest extends TestSupport {

    /**
     * This flag is set only by the callback passed to requestAccess. JUnit creates a new test
     * object for each test, so the flag starts false every time.
     */
    private final AtomicBoolean granted = new AtomicBoolean();

    private MainActivity request() {
        // Each request builds a fresh MainActivity, so every message is checked against the
        // activity that made that request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LanzouAccessManager.requestAccess(activity, "", () -> granted.set(true));
        return activity;
    }

    @Test
    public void loggedInUserIsChargedAndGranted() {
        TestSupport.login("alice", "alice123");
        int before = AccountManager.getProfile().coins;
        MainActivity activity = request();
        waitFor(granted::get);
        assertEquals(before - 2, AccountManager.getProfile().coins);
        assertTrue(shows(activity, "已扣除2金币"));
    }

    @Test
    public void loggedOutBannedAndShortBalanceAreRefused() {
        // The guest and banned refusals are checked with no wait. The low-balance refusal comes
        // back after a server round trip, so it is awaited, and the balance must stay 0.
        assertTrue(shows(request(), "请先登录"));

        TestSupport.login("banned", "banned123");
        MainActivity banned = request();
        assertTrue(shows(banned, banned.getString(R.string.coin_usage_blocked_banned)));

        TestSupport.login("poor", "poor123");
        MainActivity poor = request();
        waitFor(() -> shows(poor, "金币不足"));
        assertFalse(granted.get());
        assertEquals(0, AccountManager.getProfile().coins);
    }
}
