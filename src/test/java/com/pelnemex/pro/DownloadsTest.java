/*
 * Follows a movie download from its details screen through ShadowDownloadManager. The test checks
 * the request's URL and destination, sets a running state to show progress on the button, then
 * cancels through a confirmation dialog. It starts the download again and completes it by writing
 * the served stream to the destination. Finally it plays the file from the downloads list, with
 * the Downloaded provider registered as "downloads" supplying the file. storedId reads the
 * download id that the app kept in its preferences.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.media3.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import app.ui.StackedDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Test
    public void movieDownloadShowsItsStatesCancelsAndPlaysFromTheList() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123").openSection("vod").openItem("201");
            MainActivity a = app.activity;
            ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
            Button button = (Button) Screen.text(app.root(), "Download");
            button.performClick();
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(storedId(a)));
            // The URL is built from the panel address, the user, the password and stream id 201,
            // with an .mp4 suffix.
            assertEquals(app.servers.panelUrl() + "/movie/demo/demo123/201.mp4", request.getUri().toString());
            // Expects Movies/shark-, 16 hex digits, a dash, digits and .mp4. The path is the
            // assertion message, so a failure prints it.
            assertTrue(request.getDestination().getPath(), request.getDestination().getPath().matches(".*/Movies/shark-[0-9a-f]{16}-\\d+\\.mp4"));
            request.setStatus(DownloadManager.STATUS_RUNNING);
            request.setTotalSize(1000);
            request.setBytesSoFar(250);
            // 250 of 1000 bytes gives 25%; the label is refreshed asynchronously, so the test
            // polls it.
            assertTrue(Screen.waitFor(() -> button.getText().toString().equals("جارٍ التحميل 25%")));
            // Tapping during a running download asks for confirmation to cancel instead of
            // starting another download.
            button.performClick();
            Screen.idle();
            AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("إلغاء التحميل؟", shadowOf(cancel).getTitle().toString());
            cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screen.idle();
            // Confirming removes the request from DownloadManager and returns the button to its
            // first label.
            assertEquals(0, downloads.getRequestCount());
            assertEquals("Download", button.getText().toString());

            button.performClick();
            // The id is read again because the new click stores a new request.
            request = shadowOf(downloads.getRequest(storedId(a)));
            // What the download service would do: fetch the stream into the destination and report success.
            Downloaded.file = new File(request.getDestination().getPath());
            try (InputStream in = new URL(request.getUri().toString()).openStream()) { Files.write(Downloaded.file.toPath(), in.readAllBytes()); }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            assertTrue(Screen.waitFor(() -> button.getText().toString().equals("تم التحميل")));
            button.performClick();
            Screen.idle();
            // The finished item now shows in a list with a completion marker.
            assertNotNull(Screen.text(app.root(), "رحلة إلى البحر · مكتمل"));
            StackedDialog.dismissAll(a);
            // Two back presses, after dismissing the stacked dialogs, lead back to home, where
            // action 2 opens the downloads list.
            a.onBackPressed();
            a.onBackPressed();
            Screen.tag(app.root(), "home-action-2").performClick();
            Screen.idle();
            // Registered under the authority "downloads" before the row click, so the player's
            // content URI resolves to the written file.
            Robolectric.buildContentProvider(Downloaded.class).create("downloads");
            for (View v : Screen.all(app.root())) if (v instanceof ListView) ((ListView) v).performItemClick(null, 0, 0);
            // The newest player created by the prefetcher is taken as the one playing the
            // download.
            ExoPlayer player = a.prefetcher.players.get(a.prefetcher.players.size() - 1);
            // 3 is Player.STATE_READY in media3.
            assertTrue(Screen.waitFor(() -> player.getPlaybackState() == 3));
            // 90000 ms, the 90 s length of the served movie.
            assertEquals(90000, player.getDuration());
        }
    }

    /**
     * Takes the first value in "media-downloads" and casts it to Long; it throws when no download
     * is stored.
     */
    static long storedId(MainActivity a) {
        return (Long) a.getSharedPreferences("media-downloads", 0).getAll().values().iterator().next();
    }

    /** Stands in for the system's download provider: content://downloads/all_downloads/ID opens the downloaded file. */
    public static class Downloaded extends ContentProvider {
        /**
         * Static so that the test and the provider instance Robolectric creates share the same
         * file.
         */
        static File file;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI and mode and always opens the current file read-only.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The remaining operations do nothing; playback only needs openFile.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
