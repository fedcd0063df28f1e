/*
 * Tests the download speed test reached from settings in three runs: a full measurement, a cancel
 * during a throttled download, and a failure after host routing is removed. start walks settings
 * to the running dialog; message reads its current text; running looks for the worker thread named
 * "internet-speed-test". Request counts in the server log show how many fetches each run made.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 29: the last settings item measures the download speed from https://files.example (the stand-in file host). */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    /**
     * The exact text expected when the file host cannot be reached.
     */
    static final String FAILED = "لم يكتمل الفحص. تحقق من الاتصال وحاول مجددًا. تعذّر الاختبار لا يعني أن سرعة الإنترنت صفر.";

    /** Settings → "فحص سرعة الإنترنت" → "بدء الفحص"; returns the test's dialog. */
    static AlertDialog start(App app) {
        Screen.tag(app.root(), "home-action-4").performClick();
        Screen.text(app.root(), "فحص سرعة الإنترنت").performClick();
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        AlertDialog run = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(run != intro && run.isShowing());
        // Leaves home under the running dialog, so a later start() can tap the home action again.
        app.activity.getOnBackPressedDispatcher().onBackPressed();   // the settings page below
        return run;
    }

    static String message(AlertDialog d) {
        // String.valueOf turns a null message into "null", so startsWith and matches never throw
        // while polling.
        return String.valueOf(Shadows.shadowOf(d).getMessage());
    }

    static boolean running() {
        // Scans every live thread by name; polling this until it is false proves that cancelling
        // ends the worker.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("internet-speed-test") && t.isAlive());
    }

    @Test
    public void measuresCancelsAndFails() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            AlertDialog run = start(app);
            assertTrue(Screen.waitFor(() -> message(run).startsWith("سرعة التنزيل المقاسة")));
            // DOTALL lets the trailing .* swallow the remaining lines; group 1 is the speed in
            // Mbps, group 2 the latency in ms, group 3 the data used in MB.
            Matcher m = Pattern.compile("سرعة التنزيل المقاسة: (\\d+\\.\\d) Mbps\nزمن استجابة HTTP: (\\d+) ms\nالبيانات المستخدمة: (\\d+\\.\\d) MB\n.*", Pattern.DOTALL).matcher(message(run));
            assertTrue(message(run), m.matches());
            assertTrue(Double.parseDouble(m.group(1)) > 0);
            assertEquals("30.0", m.group(3));   // the 30 MiB cap, over several GETs of the ~4 MiB file
            // Only one HEAD request appears in the whole log for this first run.
            assertEquals(1, app.servers.log.entries().stream().filter(e -> e.method.equals("HEAD")).count());
            assertEquals("إغلاق", run.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            run.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            // Cancel during a download (a slow link keeps it running): the dialog closes, the run stops, nothing more is shown.
            app.servers.files.throttle(256 * 1024);
            // A baseline count, so the assert after cancelling counts only the cancelled run's
            // requests.
            int requests = app.servers.log.count("files.example", "/releases/app.apk");
            AlertDialog cancelled = start(app);
            assertTrue(Screen.waitFor(() -> message(cancelled).matches("جارٍ قياس التنزيل…\n\\d+\\.\\d Mbps")));
            String progress = message(cancelled);
            cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(Screen.waitFor(() -> !running()));
            Screen.idle();
            assertFalse(cancelled.isShowing());
            // An unchanged message and no newer dialog show that no result or progress is posted
            // after cancelling.
            assertEquals(progress, message(cancelled));
            assertEquals(cancelled, ShadowAlertDialog.getLatestAlertDialog());
            // Exactly two more requests reach the file, so the cancelled run stops fetching
            // instead of finishing its cycle of GETs.
            assertEquals(requests + 2, app.servers.log.count("files.example", "/releases/app.apk"));

            // Unreachable host: the failure text.
            app.servers.uninstallRouting();
            AlertDialog failed = start(app);
            assertTrue(Screen.waitFor(() -> message(failed).equals(FAILED)));
            assertEquals("إغلاق", failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        }
    }
}
