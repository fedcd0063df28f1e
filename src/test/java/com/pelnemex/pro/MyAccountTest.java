package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.StackedDialog;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    @Test
    public void myAccountShowsThePanelValues() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            // the expiry the panel reports for demo, in the page's format; the account allows 2 connections
            String expiry = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(HomeTest.panelExpiry(app) * 1000L));
            assertEquals("اسم الاشتراك: demo\nكلمة السر: demo123\nالحالة: Active\nنهاية الاشتراك: " + expiry
                    + "\nالاتصالات الحالية: 0\nعدد الاتصالات المسموح: 2", myAccount(app));
            // an account with no expiry shows the label; a failing panel gives the load-error page
            synchronized (app.servers.panel) { app.servers.panel.account("demo").put("expiresInDays", JSONObject.NULL); }
            assertTrue(myAccount(app).contains("\nنهاية الاشتراك: غير محدد\n"));
            app.servers.log.fail("panel", "/player_api.php", 500, -1);
            Screen.tag(app.root(), "home-action-5").performClick();
            assertTrue(Screen.waitFor(() -> Screen.text(app.root(), "تعذر تحميل البيانات من المزود. حاول مجددًا.") != null));
        }
    }

    /** Clicks "حسابي" on home and returns the text of the account page, which it closes again. */
    private static String myAccount(App app) {
        Screen.tag(app.root(), "home-action-5").performClick();
        assertTrue(Screen.waitFor(() -> Screen.text(app.root(), "معلومات الاشتراك") != null));
        String text = null;
        for (android.view.View v : Screen.all(app.root())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("اسم الاشتراك: ")) text = ((TextView) v).getText().toString();
        }
        StackedDialog.dismissAll(app.activity);
        Screen.idle();
        return text;
    }
}
