/*
 * Checks that confirming log-out returns to the login screen and deletes the cached catalog files,
 * and that after a restart the saved account is still offered in the user list. The live catalog
 * is downloaded first only so that there is a catalog file to delete.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void logoutThenRestartShowsLoginWithTheSavedAccount() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            // load the live list, so a cached catalog file exists
            View download = null;
            // The live download button is found by its content description, and the last match
            // wins; if there is none, the click below fails on null.
            for (View v : Screen.all(app.root())) if ("تحديث محتوى القنوات LIVE TV".equals(String.valueOf(v.getContentDescription()))) download = v;
            download.performClick();
            File files = app.activity.getFilesDir();
            // The download is done once a file named catalog-….json appears in the app's files
            // directory.
            assertTrue(Screen.waitFor(() -> Arrays.stream(files.list()).anyMatch(f -> f.startsWith("catalog-") && f.endsWith(".json"))));
            Screen.tag(app.root(), "home-action-7").performClick();
            Screen.idle();
            // The positive button confirms log-out.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screen.idle();
            assertEquals("login", app.activity.screenName);
            // No file starting with catalog- may remain after log-out.
            assertEquals("[]", Arrays.toString(files.list((dir, name) -> name.startsWith("catalog-"))));
            app.restart();
            assertEquals("login", app.activity.screenName);
            Screen.text(app.root(), "قائمة المستخدمين").performClick();
            Screen.idle();
            View demo = null;
            // Saved accounts appear as children of a GridLayout, each described by its user name.
            for (View v : Screen.all(app.root())) if (v.getParent() instanceof GridLayout && "demo".equals(String.valueOf(v.getContentDescription()))) demo = v;
            assertNotNull(Screen.dump(app.root()), demo);
        }
    }
}
