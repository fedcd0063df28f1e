package com.pelnemex.pro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsDeviceSetupAndSaveShowsLogin() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        Screen.idle();
        System.out.println(Screen.dump(root));
        assertNotNull(Screen.text(root, "Device Option"));
        Screen.text(root, "Save").performClick();
        assertTrue(Screen.waitFor(() -> Screen.text(root, "تسجيل الدخول") != null));
        System.out.println(Screen.dump(root));
    }
}
