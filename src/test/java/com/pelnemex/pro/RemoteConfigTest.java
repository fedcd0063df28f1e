package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import app.ui.RemoteConfig;
import stubservers.ConfigServer;

/** Issues 26 (signed remote config), 9 (config and panel stand-ins through the app's clients), 6 (placeholder art). */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Test
    public void configGivesSupportHostsAndAnnouncementsAndABadOneChangesNothing() throws Exception {
        try (App app = App.start()) {
            View root = app.root();
            String dead;
            try (ServerSocket socket = new ServerSocket(0)) { dead = "http://127.0.0.1:" + socket.getLocalPort(); }
            // The config lists a host that is down first, then the panel.
            JSONObject config = app.servers.config.config().put("revision", 5)
                    .put("hosts", new JSONArray().put(dead).put(app.servers.panelUrl()));
            app.servers.config.setConfig(config);

            // Support (login screen): fetches the config, stores its number, opens WhatsApp with the digits.
            Screen.tag(root, "login-support").performClick();
            assertTrue(Screen.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null));
            assertEquals("https://wa.me/15550100", shadowOf(app.activity).getNextStartedActivity().getDataString());

            // The typed server is down but is a config host: the login's panel request fails over to the panel.
            ((EditText) Screen.tag(root, "login-user")).setText("demo");
            ((EditText) Screen.tag(root, "login-password")).setText("demo123");
            Screen.text(root, "إعداد الخادم").performClick();
            ((EditText) Screen.tag(root, "login-host")).setText(dead);
            Screen.tag(root, "login-submit").performClick();
            assertTrue(Screen.waitFor(() -> "home".equals(app.activity.screenName)));
            assertEquals(dead, app.activity.account.baseUrl);
            assertTrue(app.servers.log.count("panel", "/player_api.php") > 0);

            // The art is the placeholder drawable the code names (issue 6).
            ImageView bell = (ImageView) Screen.tag(root, "home-action-1");
            assertEquals(R.drawable.home_bell, shadowOf(bell.getDrawable()).getCreatedFromResId());

            // "الإشعارات": the announcements' titles, and a title opens its body.
            bell.performClick();
            assertTrue(Screen.waitFor(() -> Screen.text(root, "إشعارات الإدارة") != null && list(root).getChildCount() == 2));
            list(root).performItemClick(null, 1, 1);
            assertTrue(Screen.waitFor(() -> Screen.text(root, "صيانة مجدولة يوم الجمعة من 2 إلى 4 صباحًا.") != null));
            Screen.text(root, "إغلاق").performClick();
            Screen.text(root, "رجوع").performClick();

            // A bad signature, then an older revision: refused, and the saved config still shows.
            app.servers.config.tamper(ConfigServer.Tamper.SIGNATURE);
            refusedKeepsSaved(app, bell);
            app.servers.config.tamper(ConfigServer.Tamper.NONE);
            app.servers.config.setConfig(config.put("revision", 4)
                    .put("announcements", new JSONArray().put(new JSONObject().put("title", "قديم").put("body", "-"))));
            refusedKeepsSaved(app, bell);
            assertTrue(app.servers.log.count("config.example", "/device/config") >= 3);
        }
    }

    private static void refusedKeepsSaved(App app, View bell) {
        View root = app.root();
        bell.performClick();
        assertTrue(Screen.waitFor(() -> Screen.text(root, "عرض المحفوظ") != null));
        Screen.text(root, "عرض المحفوظ").performClick();
        assertTrue(Screen.waitFor(() -> Screen.text(root, "إشعارات الإدارة") != null && list(root).getChildCount() == 2));
        assertTrue(Screen.waitFor(() -> Screen.text(root, "صيانة") != null));
        assertNull(Screen.text(root, "قديم"));
        assertEquals(5, RemoteConfig.loadCachedConfig(app.activity).optLong("revision"));
        Screen.text(root, "رجوع").performClick();
    }

    private static ListView list(View root) {
        ListView found = null;
        for (View view : Screen.all(root)) if (view instanceof ListView) found = (ListView) view;
        return found;
    }
}
