package com.pelnemex.pro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts the stand-in servers, launches MainActivity under
 * Robolectric and prints what the screen shows, first the device setup, then the login screen after Save.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        try (App app = App.open()) {
            System.out.println("== panel stand-in: " + app.servers.panelUrl() + " (user demo, password demo123)");
            System.out.println("== first screen:\n" + Screen.dump(app.root()));
            Screen.text(app.root(), "Save").performClick();
            Screen.waitFor(() -> "login".equals(app.activity.screenName));
            System.out.println("== after Save:\n" + Screen.dump(app.root()));
        }
    }
}
