package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void rightLoginOpensHome() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            System.out.println(Screen.dump(app.root()));
            assertEquals("home", app.activity.screenName);
        }
    }
}
