/*
 * Fetches a signed configuration over HTTPS, checks its RSA signature and limits, and caches it in
 * shared preferences. It also holds unrelated static helpers for edge effects, transport-stream
 * timestamps, array joining, key dispatch, futures, class boxing and double bits. Configuration
 * moves from refreshConfigIfStale to fetchConfig to applyConfig, which calls verifySignature and
 * compares the result with loadCachedConfig. The fetch and apply methods synchronize on the class
 * and share lastFetchTime. A stored configuration can only move to an equal or higher revision.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EdgeEffect;

import com.google.common.base.Strings;
import com.pelnemex.pro.R;

import app.audio.DrawableHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteConfig {
    /**
     * elapsedRealtime milliseconds of the latest fetch attempt, and 0 until the first attempt.
     * fetchConfig sets it before connecting, so a failed attempt also starts the five-minute wait.
     */
    public static long lastFetchTime = 0L;
    public static boolean configLoaded = false;
    public static Method reflectedMethod;

    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            return u.b_2.b(edgeEffect);
        }
        return 0.0f;
    }

    /**
     * Below API 31 the pull goes to u.a_2.a, and f is returned unchanged instead of the u.b_2.c
     * result.
     */
    public static float pullEdge(EdgeEffect edgeEffect, float f, float f2) {
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            return u.b_2.c(edgeEffect, f, f2);
        }
        u.a_2.a(edgeEffect, f, f2);
        return f;
    }


    public abstract z.e0_2 decodeBuffer(l1.c_2 inputBuffer, ByteBuffer byteBuffer);

    /**
     * Fetches when nothing has been fetched yet or at least 300000 ms (five minutes) have passed.
     * A last fetch at 1,000,000 and now at 1,200,000 gives 200,000, so nothing happens. Errors are
     * swallowed, and the next try waits another five minutes.
     */
    public static synchronized void refreshConfigIfStale(Context context) {
        long now = SystemClock.elapsedRealtime();

        if (lastFetchTime == 0 || (now - lastFetchTime) >= 300000) {
            try {
                fetchConfig(context);
            } catch (Exception ignored) {
            }
        }
    }

    public static synchronized JSONObject fetchConfig(android.content.Context context) {
        try {
            lastFetchTime = SystemClock.elapsedRealtime();
            HttpURLConnection connection = (HttpURLConnection) new URL("https://config.example/device/config").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Redirects are not followed, so a 3xx answer fails the 200 check below instead of
            // reaching another host.
            connection.setInstanceFollowRedirects(false);
            // The bearer token comes from an app asset, is capped at 256 bytes and is trimmed of
            // surrounding whitespace such as a trailing newline.
            String token = new String(readBytesLimited(context.getAssets().open("device-read-key.txt"), 256), StandardCharsets.UTF_8).trim();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            try {
                if (connection.getResponseCode() != 200) {
                    throw new IOException("\u062a\u0639\u0630\u0631 \u062a\u062d\u062f\u064a\u062b \u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u0644\u062a\u0637\u0628\u064a\u0642");
                }
                // The body is capped at 100000 bytes, parsed as JSON and handed to applyConfig,
                // which verifies it before anything is stored.
                return applyConfig(context, new JSONObject(new String(
                        readBytesLimited(connection.getInputStream(), 100000), StandardCharsets.UTF_8)));
            } finally {
                connection.disconnect();
            }
        } catch (Throwable e) {
            // sneakyThrow never returns. Writing throw satisfies the compiler's return check, and
            // checked exceptions reach the caller undeclared.
            throw sneakyThrow(e);
        }
    }

    /**
     * Refuses a revision lower than the cached one, but accepts an equal one. With no valid cache,
     * optLong yields 0, so any verified revision of 1 or more passes.
     */
    public static synchronized JSONObject applyConfig(android.content.Context context, JSONObject payload) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException {
        JSONObject config = verifySignature(context, payload);
        JSONObject loadedCached = loadCachedConfig(context);
        long newRevisionNum = config.getLong("revision");
        if (newRevisionNum < loadedCached.optLong("revision")) {
            throw new IOException("Outdated configuration");
        }
        // Copied into a new HashSet because the set returned by getStringSet must not be modified.
        // Hosts are only added, so the known set grows across configurations.
        HashSet<String> seen = new HashSet<String>(
                context.getSharedPreferences("panel_cache", 0).getStringSet("known_hosts", Collections.emptySet()));
        JSONArray hosts = config.getJSONArray("hosts");
        for (int i = 0; i < hosts.length(); i++) {
            seen.add(XtreamClient.normalizeServer(hosts.getString(i)));
        }

        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("panel_cache", 0).edit();
        // Saved with apply before the commit below, so the new hosts persist even if saving the
        // payload then fails.
        editor.putStringSet("known_hosts", seen).apply();
        android.content.SharedPreferences.Editor editor2 = context.getSharedPreferences("panel_cache", 0).edit();
        // commit is synchronous and reports failure. The whole signed envelope, payload and
        // signature together, is kept so loadCachedConfig can verify it again, and the data key is
        // removed.
        if (!editor2.putString("signed_data", payload.toString()).remove("data").commit()) {
            throw new IOException("Unable to save configuration");
        }
        context.getSharedPreferences("support_contact", 0).edit()
                .putString("whatsapp", config.getString("supportWhatsapp")).apply();
        return config;
    }

    public static JSONObject loadCachedConfig(android.content.Context context) {
        try {
            // The default "{}" has no payload key, so getString throws and the method returns an
            // empty object. A missing, corrupt or badly signed cache therefore reads as empty,
            // with revision 0.
            String stored = context.getSharedPreferences("panel_cache", 0).getString("signed_data", "{}");
            JSONObject payload = new JSONObject(stored);
            return verifySignature(context, payload);
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    public static JSONObject verifySignature(android.content.Context context, JSONObject payload) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException {
        // The signature covers the Base64-decoded bytes, which are capped at 65536 before any key
        // work.
        byte[] data = Base64.decode(payload.getString("payload"), Base64.NO_WRAP);
        if (data.length > 65536) {
            throw new IOException("Configuration too large");
        }

        java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance("RSA");
        byte[] publicKeyBytes = readBytesLimited(context.getAssets().open("config-public.der"), 4096);
        java.security.PublicKey publicKey = keyFactory.generatePublic(new java.security.spec.X509EncodedKeySpec(publicKeyBytes));


        java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        signature.update(data);
        // A mismatch gives false and becomes an IOException. The JSON is parsed only after the
        // bytes are shown to be signed.
        boolean validSignature = signature.verify(Base64.decode(payload.getString("signature"), Base64.NO_WRAP));

        if (!validSignature) {
            throw new IOException("Invalid configuration signature");
        }
        JSONObject config = new JSONObject(new String(data, StandardCharsets.UTF_8));

        // Only schema 1 with a positive revision passes. getInt and getLong throw JSONException
        // when a field is missing.
        if (config.getInt("schema") != 1 || config.getLong("revision") <= 0) {
            throw new IOException("Invalid configuration version");
        }

        JSONArray hosts = config.getJSONArray("hosts");
        JSONArray announcements = config.getJSONArray("announcements");
        // Requires 1 to 32 hosts and at most 100 announcements; an empty announcements array is
        // allowed.
        if (hosts.length() == 0 || hosts.length() > 32 || announcements.length() > 100) {
            throw new IOException("Invalid configuration");
        }

        for (int i = 0; i < hosts.length(); i++) {
            // The normalized value is discarded here and recomputed in applyConfig, so only the
            // call's own checks matter.
            XtreamClient.normalizeServer(hosts.getString(i));
        }
        for (int i = 0; i < announcements.length(); i++) {
            if (!(announcements.get(i) instanceof JSONObject)) {
                throw new IOException("Invalid announcement");
            }
        }
        DrawableHelper.validateSupportContact(config.getString("supportWhatsapp"));
        return config;
    }

    // Reads the whole stream up to maxBytes and always closes it.
    public static byte[] readBytesLimited(InputStream inputStream, int maxBytes) throws IOException {
        // The size check runs after each chunk, so a stream of exactly maxBytes passes. With a max
        // of 256, a 300-byte first read fails at once, and every caller gets the same message.
        try (InputStream input = inputStream; ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[4096];
            int read;

            while ((read = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
                if (buffer.size() > maxBytes) {
                    throw new IOException("Configuration too large");
                }
            }
            return buffer.toByteArray();
        }
    }

    public z.e0_2 decode(l1.c_2 inputBuffer) {
        ByteBuffer byteBuffer = inputBuffer.l;
        Objects.requireNonNull(byteBuffer);
        // Requires a buffer at position 0 whose backing array starts at offset 0, so buffer
        // positions equal array indexes in decodeBuffer.
        DrawableHelper.checkArgument(byteBuffer.position() == 0 && byteBuffer.hasArray() && byteBuffer.arrayOffset() == 0);
        return decodeBuffer(inputBuffer, byteBuffer);
    }

    /**
     * Returns Long.MIN_VALUE + 1 when no timestamp is found. Header bit 0x800000 must be clear,
     * bits 8 to 20 (mask 0x1FFF00) must equal pid, and bit 0x20 must be set.
     */
    public static long parseTimestamp(c0.z_2 data, int offset, int pid) {
        data.M(offset);
        if (data.a() < 5) {
            return -9223372036854775807L;
        }
        int header = data.m();
        if ((8388608 & header) != 0) {
            return -9223372036854775807L;
        }
        // The two XORs with -1 cancel, so this compares the 13-bit field directly.
        if (((((header & 2096896) >> 8) ^ (-1)) ^ (-1)) != pid) {
            return -9223372036854775807L;
        }
        if ((header & 32) != 0) {
            if (data.z() < 7 || data.a() < 7) {
                return -9223372036854775807L;
            }
            // Bytes 0 to 4 form a 33-bit value. Bytes 0,0,0,1,0x80 give (1 << 1) | (0x80 >> 7) =
            // 3. The sixth byte is read but not used.
            if ((data.z() & 16) == 16) {
                byte[] pcrBytes = new byte[6];
                data.k(pcrBytes, 0, 6);
                return (pcrBytes[0] & 0xFFL) << 25 | (pcrBytes[1] & 0xFFL) << 17 | (pcrBytes[2] & 0xFFL) << 9
                        | (pcrBytes[3] & 0xFFL) << 1 | (pcrBytes[4] & 0xFFL) >> 7;
            }
        }
        return -9223372036854775807L;
    }

    /**
     * Lengths are summed as a long, so a total above int range fails the check instead of
     * wrapping. Lengths 2 and 3 give 5 elements, with the second array copied at offset 2.
     */
    public static long[] concatLongArrays(long[]... arrays) {
        long total = 0;
        for (long[] array : arrays) {
            total += array.length;
        }
        int i = (int) total;
        DrawableHelper.checkArgumentFormatted(total == i,
                "the total number of elements (%s) in the arrays must fit in an int", total);
        long[] result = new long[i];
        int offset = 0;
        for (long[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static int maxBufferMsFor(String bufferMode) {
        // Only the exact string "35" gives 35000 ms; null or any other mode gets 20000.
        return "35".equals(bufferMode) ? 35000 : 20000;
    }

    /**
     * From API 28 this returns false at once. Below that, per-view state lives in a view tag
     * created on first use, and the same KeyEvent object seen a second time returns false.
     */
    public static boolean dispatchUnhandledKey(View view, KeyEvent keyEvent) {
        if (Build.VERSION.SDK_INT >= 28) {
            return false;
        }
        q.q_2 manager = (q.q_2) view.getTag(R.id.tag_unhandled_key_event_manager);
        if (manager == null) {
            manager = new q.q_2();
            manager.a = null;
            manager.b = null;
            manager.c = null;
            view.setTag(R.id.tag_unhandled_key_event_manager, manager);
        }
        Reference<KeyEvent> weakReference = manager.c;
        if (weakReference != null && weakReference.get() == keyEvent) {
            return false;
        }
        manager.c = new WeakReference<>(keyEvent);
        if (manager.b == null) {
            manager.b = new SparseArray<>();
        }
        SparseArray<WeakReference<View>> capturedViews = manager.b;
        WeakReference<View> released = null;
        // Action 1 is ACTION_UP. The capture entry for that key code is removed here and used this
        // one last time.
        if (keyEvent.getAction() == 1) {
            int indexOfKey = capturedViews.indexOfKey(keyEvent.getKeyCode());
            if (indexOfKey >= 0) {
                released = capturedViews.valueAt(indexOfKey);
                capturedViews.removeAt(indexOfKey);
            }
        }
        WeakReference<View> captured = released != null ? released : capturedViews.get(keyEvent.getKeyCode());
        if (captured == null) {
            return false;
        }
        View capturedView = captured.get();
        if (capturedView != null && capturedView.isAttachedToWindow()) {
            ArrayList listeners = (ArrayList) capturedView.getTag(R.id.tag_unhandled_key_listeners);
            if (listeners != null) {
                int last = listeners.size() - 1;
                if (last >= 0) {
                    // A registered listener never has the expected listener type.
                    listeners.get(last).getClass();
                    throw new ClassCastException();
                }
            }
        }
        return true;
    }

    /**
     * Suppliers already of either wrapper type are returned as given, so repeated calls don't nest
     * wrappers. Other suppliers get u2.o_2 when Serializable, else u2.p_2.
     */
    public static u2.n_2 wrapSerializable(u2.n_2 supplier) {
        if (supplier instanceof u2.p_2) {
            return supplier;
        }
        if (supplier instanceof u2.o_2) {
            return supplier;
        }
        if (supplier instanceof Serializable) {
            return new u2.o_2(supplier);
        }
        return new u2.p_2(supplier);
    }

    /**
     * Throws IllegalStateException unless the future is already done. An interrupt during get is
     * remembered and get is retried; the interrupt flag is set again before returning or
     * rethrowing.
     */
    public static Object getUninterruptibly(Future future) throws ExecutionException {
        if (future.isDone()) {
            boolean interrupted = false;
            while (true) {
                try {
                    Object obj = future.get();
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    return obj;
                } catch (InterruptedException unused) {
                    interrupted = true;
                } catch (Throwable th) {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    throw th;
                }
            }
        } else {
            throw new IllegalStateException(Strings.lenientFormat("Future was expected to be done: %s", future));
        }
    }

    /**
     * Maps a primitive class to its wrapper by name, for example int to Integer.class and void to
     * Void.class. Non-primitive classes are returned unchanged.
     */
    public static final Class toBoxedClass(k3.a_2 kClass) {
        i3.c_2.l(kClass, "<this>");
        Class cls = ((i3.a_2) kClass).a();
        if (!cls.isPrimitive()) {
            return cls;
        }
        String name = cls.getName();
        switch (name) {
            case "void":
                return Void.class;
            case "int":
                return Integer.class;
            case "double":
                return Double.class;
            case "byte":
                return Byte.class;
            case "char":
                return Character.class;
            case "long":
                return Long.class;
            case "boolean":
                return Boolean.class;
            case "float":
                return Float.class;
            case "short":
                return Short.class;
            default:
                return cls;
        }
    }

    public static boolean isNormalDouble(double d) {
        // True for every finite value, zero and subnormals included. NaN and infinities have
        // exponent 1024 and give false.
        return Math.getExponent(d) <= 1023;
    }

    public static int longHash(long value) {
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Keeps the low 52 fraction bits. Zero and subnormals (exponent -1023) are shifted left once,
     * and other values gain the implicit bit 2^52, so 1.0 yields 4503599627370496.
     */
    public static long toMantissaBits(double d) {
        DrawableHelper.requireTrue("not a normal value", isNormalDouble(d));
        int exponent = Math.getExponent(d);
        long doubleToRawLongBits = Double.doubleToRawLongBits(d) & 4503599627370495L;
        return exponent == -1023 ? doubleToRawLongBits << 1 : doubleToRawLongBits | 4503599627370496L;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any throwable, checked or not, passes through
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
