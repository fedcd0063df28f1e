/*
 * Walks the settings page opened from home action 4. For each of nine list settings it checks the
 * default row is marked, picks a new row, and checks that the value lands in the "display"
 * preferences, that the page closes, and that the mark moves on reopening. It then runs the
 * remaining items: device mode, clearing cached lists, four sub-pages, VPN, the control panel
 * refresh and the speed test dialog. Finally a live channel must play from .m3u8, the format
 * chosen earlier. The helpers use Screen.page to find the StackedDialog on top.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.StackedDialog;

/** Issue 25: every settings item opens; each choice is stored in "display", shown checked, and read where the code reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static StackedDialog settings(App app) {
        // Opens settings only when no page is showing; if another page is on top, the assert below
        // fails instead of navigating.
        if (Screen.page(app.activity) == null) Screen.tag(app.root(), "home-action-4").performClick();
        assertNotNull(Screen.text(Screen.page(app.activity).root, "الإعدادات"));
        return Screen.page(app.activity);
    }

    /** Clicks a settings item and returns the page it opened (null when it opened none). */
    static StackedDialog open(App app, String item) {
        StackedDialog settings = settings(app);
        Screen.text(settings.root, item).performClick();
        Screen.idle();
        // The top page is compared by identity, so an item that starts an activity or shows an
        // AlertDialog, leaving settings on top, yields null.
        return Screen.page(app.activity) == settings ? null : Screen.page(app.activity);
    }

    /** The label of the row shown with the check mark. */
    static String checked(StackedDialog page) {
        for (int i = 0; i < page.listView.getCount(); i++) {
            // Each row view is built fresh through the adapter with no convert view, so the check
            // covers rows that are not on screen.
            TextView row = (TextView) page.listView.getAdapter().getView(i, null, page.listView);
            // A row counts as checked when its text is the check-mark prefix plus its item label;
            // its content description, which holds the plain label, is returned for comparison
            // with the labels in choices.
            if (row.getText().toString().equals("✓  " + page.listView.getAdapter().getItem(i))) return row.getContentDescription().toString();
        }
        return null;
    }

    @Test
    public void everyItemOpensAndEachChoiceIsStoredAndRead() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            MainActivity a = app.activity;
            SharedPreferences display = a.getSharedPreferences("display", 0);
            // Counts every Button under the settings root, so adding or removing a settings item
            // changes the expected 20.
            assertEquals(18 + 2, Screen.all(settings(app).root).stream().filter(v -> v instanceof Button).count());

            // item, key, default label, new label, new value
            String[][] choices = {
                {"حجم الصورة", "fill_mode", "احتواء الصورة", "ملء الإطار", "fill"},
                {"صيغة البث المباشر", "stream_format", "الافتراضي (موصى به)", "HLS (m3u8)", "m3u8"},
                {"التخزين المؤقت للقنوات", "buffer", "افتراضي: 20 ثانية", "اتصال متذبذب: 35 ثانية", "35"},
                {"الترجمة", "subtitles", "إيقاف", "English", "en"},
                {"لغة الصوت المفضلة", "audio_language", "تلقائي", "العربية", "ar"},
                {"صيغة الوقت", "clock_format", "24 ساعة", "12 ساعة", "hh:mm a"},
                {"حد سجل المشاهدة", "history_limit", "100", "25", "25"},
                {"تحديث المحتوى تلقائيًا", "refresh_hours", "يدوي فقط", "48 ساعة", "48"},
                {"توافق مفكك الفيديو", "decoder_mode", "تلقائي (موصى به)", "تفضيل مفكك الجهاز البرمجي عند توفره", "software"}};
            for (String[] c : choices) {
                StackedDialog page = open(app, c[0]);
                assertEquals(c[0], c[2], checked(page));
                int row = 0;
                while (!c[3].equals(page.listView.getAdapter().getItem(row))) row++;
                page.listView.performItemClick(null, row, row);
                // Every value is stored as a string, even numeric ones such as "35" and "48"; the
                // key is used as the failure message.
                assertEquals(c[1], c[4], display.getString(c[1], null));
                assertFalse(page.showing);
                // Reopening the page shows the saved value is read back and marked, not just
                // written.
                assertEquals(c[0], c[3], checked(open(app, c[0])));
                // Closes the reopened page so the next round's settings() finds settings on top.
                a.getOnBackPressedDispatcher().onBackPressed();
            }
            // Besides the "fill_mode" string, choosing fill also sets a separate boolean "fill"
            // key.
            assertTrue(display.getBoolean("fill", false));

            // The other items.
            open(app, "وضع الجهاز");
            // This item switches the whole screen to "device" instead of pushing a page.
            assertEquals("device", a.screenName);
            Screen.text(app.root(), "Save").performClick();
            assertTrue(Screen.waitFor(() -> "home".equals(a.screenName)));
            // After Save, the home clock's 24-hour format is the stored "hh:mm a" pattern.
            assertEquals("hh:mm a", ((TextClock) Screen.tag(app.root(), "home-clock")).getFormat24Hour().toString());   // clock format on home
            Screen.tag(app.root(), "home-section-live").performClick();
            // Waits until live content is cached in the session and loading has stopped, so the
            // cache file exists before the delete below.
            assertTrue(Screen.waitFor(() -> a.sessionCache.get("live") != null && !a.loadingBusy));
            assertTrue(a.sectionFor("live").cacheFile().exists());
            Screen.text(open(app, "حذف قوائم المحتوى المخزنة").root, "حذف").performClick();
            // Deleting returns to home and clears both the in-memory session cache and the live
            // cache file.
            assertTrue("home".equals(a.screenName) && a.sessionCache.isEmpty() && !a.sectionFor("live").cacheFile().exists());
            String[][] pages = {{"الشاشة المتعددة", "شاشة متعددة"}, {"دليل البرامج", "جارٍ تجهيز القنوات…"},
                {"المشغلات الخارجية", "مشغلات الفيديو المثبتة"}, {"معلومات التطبيق والجهاز", "NOVA PLAYER 1.0.2"}};
            for (String[] p : pages) {
                assertNotNull(p[0], Screen.text(open(app, p[0]).root, p[1]));
                while (Screen.page(a) != null && Screen.text(Screen.page(a).root, "الإعدادات") == null) a.getOnBackPressedDispatcher().onBackPressed();
            }
            assertNull(open(app, "VPN"));
            // The VPN item opens no page; it starts the system VPN settings activity instead.
            assertEquals(android.provider.Settings.ACTION_VPN_SETTINGS, Shadows.shadowOf(a).getNextStartedActivity().getAction());
            Screen.text(open(app, "لوحة التحكم والإشعارات").root, "تحديث الآن").performClick();
            // The refresh completes asynchronously, so the toast text is polled for.
            assertTrue(Screen.waitFor(() -> "تم تحديث إعدادات التطبيق".equals(ShadowToast.getTextOfLatestToast())));
            assertNull(open(app, "فحص سرعة الإنترنت"));
            AlertDialog speed = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(speed.isShowing());
            assertEquals("بدء الفحص", speed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

            // The stream format chosen above: a live channel plays from its .m3u8.
            speed.dismiss();
            while (Screen.page(a) != null) a.getOnBackPressedDispatcher().onBackPressed();
            app.openSection("live").activity.channelList.performItemClick(null, 0, 0);
            // The path is the live root, user, password and channel 101 with the .m3u8 extension
            // chosen through stream_format.
            assertTrue(Screen.waitFor(() -> "/live/demo/demo123/101.m3u8".equals(LivePlayerTest.playing(a))));
        }
    }
}
