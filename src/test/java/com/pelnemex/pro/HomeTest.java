/*
 * Checks the home screen after login: the subscription name and expiry, the three section tiles
 * with their download buttons, the starting focus, and a silent update check. It also checks each
 * rail button, cancelling log-out, and the refresh of a stale saved summary on restart. The
 * expected expiry is read from the panel itself through panelExpiry and formatted here, so the
 * test follows whatever date the test server answers. The rail loop depends on the home-action tag
 * indexes matching the order of the screens array, with index 7 (log out) handled after it.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import app.prefs.PreferenceStore;

import app.ui.StackedDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeShowsAccountTilesAndEveryRailButtonOpensItsScreen() throws Exception {
        try (App app = App.start()) {
            // With the update feed reporting versionCode 1, the check finds nothing newer, so no
            // dialog or toast is expected later.
            app.servers.update.override("versionCode", 1);   // the installed version (manifest): nothing newer
            app.login("demo", "demo123");
            View root = app.root();
            assertEquals("اسم الاشتراك الحالي: demo", ((TextView) Screen.tag(root, "home-subscription-name")).getText().toString());
            // exp_date is in seconds, hence the multiplication by 1000, and the pattern uses the
            // default locale for the month name.
            String expiry = new java.text.SimpleDateFormat("dd MMMM yyyy", java.util.Locale.getDefault())
                    .format(new java.util.Date(panelExpiry(app) * 1000L));
            assertEquals("تاريخ نهاية الاشتراك: " + expiry, ((TextView) Screen.tag(root, "home-subscription-expiry")).getText().toString());
            for (String section : new String[] {"series", "vod", "live"}) {
                assertNotNull(section, Screen.tag(root, "home-section-" + section));
                assertEquals("↓ Download", app.activity.downloadButtons.get(section).getText().toString());
            }
            assertNotNull(Screen.text(root, "المسلسلات\nSERIES"));
            assertNotNull(Screen.text(root, "الأفلام\nMOVIES"));
            assertNotNull(Screen.text(root, "القنوات\nLIVE TV"));
            // focus starts on last_home_section (default live)
            assertTrue(Screen.tag(root, "home-section-live").isFocused());
            // the automatic update check runs after a second and, finding nothing newer, says nothing
            assertTrue(Screen.waitFor(() -> app.servers.log.count("updates.example", "/wp-content/uploads/app-release.json") == 1
                    && !app.activity.appUpdater.updateQueued));
            // Pending main-thread work is drained first, so a dialog or toast posted late would
            // still be caught by the null checks.
            Screen.idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(ShadowToast.getTextOfLatestToast());
            // rail: search, notifications, downloads, recordings, settings, my account, subscriptions, log out
            String[][] screens = {{"بحث رئيسي"}, {"إشعارات الإدارة", "لا توجد إشعارات محفوظة"}, {"لا توجد تنزيلات", "التنزيلات"},
                    {"التسجيلات"}, {"الإعدادات"}, {"معلومات الاشتراك"}, {"اختر الاشتراك"}};
            for (int i = 0; i < screens.length; i++) {
                Screen.tag(root, "home-action-" + i).performClick();
                String[] titles = screens[i];
                assertTrue("rail " + i + "\n" + Screen.dump(root), Screen.waitFor(() -> {
                    for (String t : titles) if (Screen.text(root, t) != null) return true;
                    return false;
                }));
                // Every stacked dialog is dismissed so the next rail button is clicked from home,
                // which the screen name check confirms.
                StackedDialog.dismissAll(app.activity);
                Screen.idle();
                assertEquals("home", app.activity.screenName);
            }
            Screen.tag(root, "home-action-7").performClick();
            Screen.idle();
            AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("تسجيل الخروج من الاشتراك؟", org.robolectric.Shadows.shadowOf(logout).getMessage().toString());
            // The negative button cancels, so the session stays and home remains.
            logout.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Screen.idle();
            assertEquals("home", app.activity.screenName);
            // a summary older than ten minutes is refreshed from the panel on start
            app.servers.log.clear();
            // An expiry of "0" and an updated time of 1 ms past the epoch make the summary far
            // older than ten minutes. The expected text is the panel's real expiry, so it can only
            // appear after a fresh fetch.
            JSONObject stale = new JSONObject(PreferenceStore.getString(app.activity, "subscription_summary")).put("expiry", "0").put("updated", 1L);
            PreferenceStore.putString(app.activity, "subscription_summary", stale.toString());
            app.restart();
            TextView shown = (TextView) Screen.tag(app.root(), "home-subscription-expiry");
            assertTrue(shown.getText().toString(), Screen.waitFor(() -> shown.getText().toString().equals("تاريخ نهاية الاشتراك: " + expiry)));
            // Exactly one request is counted since the log was cleared, so the refresh runs once
            // and is not repeated.
            assertEquals(1, app.servers.log.countAction(null));
        }
    }

    /** exp_date as the panel itself answers it for demo. */
    static long panelExpiry(App app) throws Exception {
        // Queries the panel directly with the same account and reads the whole body as UTF-8 JSON;
        // user_info.exp_date is taken as a long.
        try (java.io.InputStream in = new java.net.URL(app.servers.panelUrl() + "/player_api.php?username=demo&password=demo123").openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("user_info").getLong("exp_date");
        }
    }
}
