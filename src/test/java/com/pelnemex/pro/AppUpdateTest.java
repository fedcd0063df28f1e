/*
 * Drives the login screen's update button through three outcomes. First, the offered versionCode
 * equals the installed one, so no offer appears. Second, a real APK built by aapt with versionCode
 * 2 is downloaded, checked and handed to the installer through a content URI. Third, the same APK
 * announced with another checksum is downloaded again, refused, and leaves nothing pending.
 * Robolectric's package manager is given one certificate for both the installed package and the
 * archive. Two helpers poll the latest AlertDialog for the offer and for the result message.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;

/** Issue 28 (app update) and issue 9's update and file-host stand-ins, through "تحديث التطبيق" on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @Test
    public void noNewerVersionThenVerifiedInstallThenBadChecksumRefused() throws Exception {
        // App.start passes the device setup screen, so the login screen with its "login-update"
        // button is showing.
        try (App app = App.start()) {
            MainActivity activity = app.activity;
            View update = Screen.tag(app.root(), "login-update");

            // The service offers the installed versionCode (manifest: 1).
            app.servers.update.override("versionCode", 1);
            update.performClick();
            // The check runs asynchronously, so the test polls until the message dialog shows this
            // text.
            assertTrue(Screen.waitFor(() -> "لا يوجد إصدار أحدث منشور.".equals(message())));

            // A newer version: a real APK of this app, made by aapt from the project's manifest with versionCode 2.
            File apk = new File(activity.getCacheDir(), "built.apk");
            // aapt runs in the servers' root directory, so the relative src/main paths resolve
            // there. It needs an aapt binary and the framework resources at that absolute path,
            // and inheritIO sends its output to the test console.
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "--version-code", "2", "--replace-version",
                    "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                    .directory(app.servers.root.toFile()).inheritIO().start();
            // A nonzero exit fails here, before anything is served.
            assertEquals(0, aapt.waitFor());
            app.servers.update.reload();
            // These exact bytes are served; later the installed file is compared with them byte
            // for byte.
            app.servers.update.setApk(Files.readAllBytes(apk.toPath()));
            // Robolectric gives its installed package no signing certificate and cannot collect one from an APK
            // (the platform's verifiers need native zip/mmap), so one certificate is set on both; package,
            // versionCode and minSdk of the archive come from the platform's parser reading the real APK.
            PackageManager pm = activity.getPackageManager();
            Signature cert = new Signature(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                    app.servers.certificatePem().getBytes(StandardCharsets.US_ASCII))).getEncoded());
            // Sets the installed package's signatures through the shadow's mutable info, since
            // Robolectric provides none.
            shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{cert};
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), 0);
            archive.signatures = new Signature[]{cert};
            // Archive info in the shadow is keyed by path, so it is registered for
            // updates/update.part under the files directory. The refused run later asserts that
            // this path is gone.
            shadowOf(pm).setPackageArchiveInfo(new File(activity.getFilesDir(), "updates/update.part").getPath(), archive);

            update.performClick();
            acceptOffer();
            ShadowActivity shadow = shadowOf(activity);
            // The installer intent appears only after the download and checks finish, so this
            // polls.
            assertTrue(Screen.waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
            ShadowActivity.IntentForResult install = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.intent.getAction());
            assertEquals(701, install.requestCode);
            // The installer gets a content URI under the app's updates authority pointing at
            // update.apk, not a file path.
            assertEquals("content://com.pelnemex.pro.updates/updates/update.apk", install.intent.getDataString());
            assertArrayEquals(Files.readAllBytes(apk.toPath()),
                    Files.readAllBytes(new File(activity.getFilesDir(), "updates/update.apk").toPath()));
            // The pending record in the "updates" preferences holds the offered versionCode 2 as
            // JSON.
            assertTrue(activity.getSharedPreferences("updates", 0).getString("pending", "").contains("\"versionCode\":2"));
            // Exactly one fetch of the APK path from the file host so far.
            assertEquals(1, app.servers.log.count("files.example", "/releases/app.apk"));

            // The same APK announced with another checksum: downloaded, refused, nothing pending, no installer.
            app.servers.update.override("sha256", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
            // The second attempt downloads again, which raises the count to 2 below, so the
            // earlier file is not reused.
            update.performClick();
            acceptOffer();
            assertTrue(Screen.waitFor(() -> "تعذر تنزيل أو التحقق من التحديث. لم يتغير تطبيقك؛ أعد المحاولة.".equals(message())));
            // The first installer intent was consumed by getNextStartedActivityForResult, so null
            // means no new one was started.
            assertNull(shadow.getNextStartedActivityForResult());
            assertEquals("", activity.getSharedPreferences("updates", 0).getString("pending", ""));
            assertFalse(new File(activity.getFilesDir(), "updates/update.part").exists());
            assertEquals(2, app.servers.log.count("files.example", "/releases/app.apk"));
        }
    }

    /** "تحديث جديد: 1.0.3" with the notes → "تحديث الآن". */
    private static void acceptOffer() {
        // Matching on the title means a message dialog that is still showing from an earlier step
        // does not count as the offer.
        assertTrue(Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "تحديث جديد: 1.0.3".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Only the start of the message is checked, so text after the notes does not matter.
        assertTrue(String.valueOf(shadowOf(offer).getMessage()).startsWith("تحسينات في الأداء وإصلاح أخطاء."));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns null while no dialog exists or the latest is dismissed, so waitFor keeps polling
     * instead of matching a stale message.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
