/*
 * On first start, device setup appears; choosing TV and pressing Save stores the mode and
 * onboarding flag in the "display" preferences and shows the login screen. A restart then goes
 * straight to login.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsDeviceSetupSaveStoresItAndShowsLogin() throws Exception {
        // App.open starts without logging in, unlike App.start in the other tests.
        try (App app = App.open()) {
            assertEquals("device", app.activity.screenName);
            assertNotNull(Screen.text(app.root(), "Device Option"));
            Screen.text(app.root(), "TV").performClick();
            Screen.text(app.root(), "Save").performClick();
            // The login screen appears asynchronously after Save, so it is polled for.
            assertTrue(Screen.waitFor(() -> Screen.text(app.root(), "تسجيل الدخول") != null));
            SharedPreferences display = app.activity.getSharedPreferences("display", 0);
            assertEquals("tv", display.getString("mode", ""));
            assertTrue(display.getBoolean("onboardingDone", false));
            // the next start skips the setup: no session yet, so the login screen
            app.restart();
            assertEquals("login", app.activity.screenName);
        }
    }
}
