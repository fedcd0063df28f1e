/*
 * Checks a remote JSON endpoint for a newer build, then verifies a downloaded package and hands it
 * to the system installer. checkForUpdates reads the service URL from an asset, normalizes it and
 * sets the query flags. It then queues a BackgroundAction on a single-thread executor. On that
 * thread, fetchUpdateInfo and openUpdateConnection do the network work, with every URL forced
 * through normalizeUrl. verifyDownloadedApk gates the file that apkFile points to, and
 * installUpdate opens that same file through a FileProvider. showMessage and postToUi route
 * results back to the dialog shown on the UI thread.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.pelnemex.pro.MainActivity;

import app.audio.DispatchTask;
import app.audio.JsonFetcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class AppUpdater {

    public final MainActivity activity;
    /**
     * A single worker thread means queued background actions run one at a time, in the order they
     * were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public AlertDialog progressDialog;
    public boolean updateQueried;
    public boolean updateQueued;
    /**
     * These flags are volatile, so a write made on another thread is visible to the checks done
     * here.
     */
    public volatile boolean checkInProgress;
    public volatile boolean downloadInProgress;

    public AppUpdater(MainActivity activity) { this.activity = activity; }

    public final void checkForUpdates(boolean userInitiated) {
        // No new check starts while one is queued or in progress. An automatic check also runs
        // only once after updateQueried is set, but a user-initiated check can repeat. Example: a
        // startup call sets updateQueried, and a later automatic call returns here.
        if (updateQueued || checkInProgress || (!userInitiated && updateQueried)) return;
        String serviceUrl = "";
        // The whole asset is read, decoded as UTF-8, trimmed and normalized. Any failure leaves
        // the URL empty, including a missing file, an empty file or a non-HTTPS value
        // (normalizeUrl throws for these).
        try (InputStream input = activity.getAssets().open("update-service.txt")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
            serviceUrl = normalizeUrl(output.toString("UTF-8").trim());
        } catch (Exception ignored) {
            serviceUrl = "";
        }
        // Only a user-initiated check reports a missing URL. An automatic check returns silently
        // without setting updateQueried, so a later automatic call tries again.
        if (serviceUrl.isEmpty()) {
            if (userInitiated) new AlertDialog.Builder(activity).setMessage("لم يُضبط خادم التحديثات بعد.")
                    .setPositiveButton("حسنًا", null).show();
            return;
        }
        // Both flags are set before the task is queued, so another call made in the meantime stops
        // at the guard.
        updateQueried = true;
        updateQueued = true;
        // The progress dialog appears only for user-initiated checks. showMessage later dismisses
        // it through the progressDialog field.
        if (userInitiated) {
            progressDialog = new AlertDialog.Builder(activity).setMessage("جارٍ البحث عن تحديث…").create();
            progressDialog.show();
        }
        executor.execute(new BackgroundAction(this, serviceUrl, userInitiated, 1));
    }

    // Tries the configured service first, then the built-in fallback.
    public static UpdateInfo fetchUpdateInfo(String serviceUrl) {
        try {
            List<String> candidates = new ArrayList<>();
            candidates.add(serviceUrl);
            candidates.add("https://updates.example/wp-content/uploads/app-release.json");
            Exception lastError = null;
            // The LinkedHashSet keeps insertion order but drops the fallback if it equals the
            // configured URL, so each distinct URL is fetched at most once.
            for (String candidate : new LinkedHashSet<>(candidates)) {
                try {
                    JSONObject response = JsonFetcher.fetchJson(candidate);
                    JSONObject update = response.optJSONObject("update");
                    // Metadata is accepted either nested under "update" or as the top-level object
                    // itself, provided that object has versionCode.
                    if (update == null && response.has("versionCode")) update = response;
                    if (update == null) throw new IOException("Missing update metadata");
                    return new UpdateInfo(update);
                } catch (Exception error) {
                    lastError = error;
                }
            }
            // When every candidate fails, the error from the last one tried is rethrown.
            throw lastError == null ? new IOException("No update service") : lastError;
        } catch (Throwable error) {
            // The original exception type reaches the caller unwrapped, even though no throws
            // clause is declared.
            throw sneakyThrow(error);
        }
    }

    public final void showMessage(String message) {
        // Any open dialog is replaced and the new one is kept, so the next message dismisses it in
        // turn.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("حسنًا", null).show();
    }

    public final File apkFile() {
        // Both download and install rely on this one app-private path.
        return new File(activity.getFilesDir(), "updates/update.apk");
    }

    public static HttpURLConnection openUpdateConnection(String sourceUrl) throws IOException {
        String currentUrl = normalizeUrl(sourceUrl);
        // Redirects are followed by hand, one request per pass. Six requests are allowed, so five
        // redirects can be followed. If the sixth response is still a 3xx, the loop ends and the
        // method throws.
        for (int redirects = 0; redirects < 6; redirects++) {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(currentUrl).openConnection();
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(20000);
            // Following redirects manually sends every hop through normalizeUrl, so a redirect to
            // a non-HTTPS target throws.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept-Encoding", "identity");
            try {
                int status = connection.getResponseCode();
                if (status >= 300 && status < 400) {
                    String location = connection.getHeaderField("Location");
                    if (location == null) throw new IOException("تحويل غير صالح");
                    // Location is resolved against the current URL, so a relative path such as
                    // "/files/app.apk" works.
                    currentUrl = normalizeUrl(new URL(new URL(currentUrl), location).toString());
                    connection.disconnect();
                    continue;
                }
                if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status);
                // The caller owns the returned open connection and must disconnect it. On any
                // error, the connection is disconnected here before the exception propagates.
                return connection;
            } catch (Exception error) {
                connection.disconnect();
                throw error;
            }
        }
        throw new IOException("تحويلات كثيرة");
    }

    public static String normalizeUrl(String value) {
        try {
            URI uri = new URI(value.trim());
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                    || uri.getUserInfo() != null || uri.getFragment() != null)
                throw new IOException("يجب أن يكون رابط التحديث HTTPS صالحًا");
            // toASCIIString percent-encodes any non-ASCII characters, so the result is plain
            // ASCII.
            return uri.toASCIIString();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // The update must match the expected size and hash, be the same package with the expected,
    // newer version code, be installable on this device and carry the installed app's signatures.
    public static void verifyDownloadedApk(MainActivity activity, File file,
                                           UpdateInfo info) throws PackageManager.NameNotFoundException,
            IOException, NoSuchAlgorithmException {
        // The cheap size check runs before the file is hashed.
        if (!file.isFile() || file.length() != info.size)
            throw new IOException("حجم الملف غير مطابق");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[32768];
            int read;
            while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read);
        }
        StringBuilder actual = new StringBuilder();
        // The digest is written as lowercase hex, two digits per byte (64 characters in all), so
        // info.sha256 must use the same form to match.
        for (byte value : digest.digest()) actual.append(String.format(Locale.ROOT, "%02x", value));
        if (!info.sha256.equals(actual.toString())) throw new IOException("بصمة الملف غير مطابقة");

        PackageInfo archive = activity.getPackageManager()
                .getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        PackageInfo installed = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        // The archive's version must equal the advertised one and exceed the installed one.
        // Example: installed 41, info 42 and archive 42 passes, while archive 41 or info 43 fails.
        // Signatures are compared as sets, so order does not matter, but the two sets must be
        // equal.
        if (archive == null || !activity.getPackageName().equals(archive.packageName)
                || getVersionCode(archive) != info.versionCode
                || getVersionCode(archive) <= getVersionCode(installed)
                || archive.applicationInfo == null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && archive.applicationInfo.minSdkVersion > Build.VERSION.SDK_INT)
                || archive.signatures == null || installed.signatures == null
                || !new HashSet<>(Arrays.asList(archive.signatures))
                .equals(new HashSet<>(Arrays.asList(installed.signatures))))
            throw new IOException("ملف التحديث لا يطابق التطبيق أو توقيعه أو إصدار الجهاز");
    }

    public static long getVersionCode(PackageInfo packageInfo) {
        // From API 28 (P), the long code also includes the major version bits. Older devices only
        // have the int field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
    }

    public final void installUpdate() {
        MainActivity host = activity;
        try {
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            // The authority is the package name plus ".updates". A FileProvider must be declared
            // under that authority and must cover the updates directory.
            install.setDataAndType(FileProvider.getUriForFile(host,
                    host.getPackageName() + ".updates", apkFile()),
                    "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The installer's result comes back through onActivityResult with request code 701.
            install.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            try {
                host.startActivityForResult(install, 701);
            } catch (ActivityNotFoundException ignored) {
                // If no activity handles ACTION_INSTALL_PACKAGE, the same intent is retried as
                // ACTION_VIEW.
                install.setAction(Intent.ACTION_VIEW);
                host.startActivityForResult(install, 701);
            }
        } catch (Exception error) {
            // Any other failure, such as FileProvider refusing the path or the retry failing,
            // shows a dialog whose positive button is wired to InstallSourceListener code 0.
            new AlertDialog.Builder(host).setMessage(
                    "تعذر فتح مثبت النظام. افتح إعدادات إذن التثبيت، أو ثبّت التحديث بواسطة Downloader دون حذف التطبيق.")
                    .setPositiveButton("إعدادات التثبيت",
                            new InstallSourceListener(this, 0))
                    .setNegativeButton("لاحقًا", null).show();
        }
    }

    public final void postToUi(Runnable work) {
        // The work is wrapped in a DispatchTask with code 5 before it is posted to the UI thread.
        DispatchTask task = new DispatchTask(this, work, 5);
        activity.runOnUiThread(task);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the same throwable object is thrown as-is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
