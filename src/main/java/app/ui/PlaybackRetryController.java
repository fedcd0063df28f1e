package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import com.pelnemex.pro.MainActivity;

import app.audio.DispatchTask;

import java.util.List;
import java.util.WeakHashMap;

/** Handles channel playback retry sequences and player recovery after errors. */
public final class PlaybackRetryController implements z.m0_2 {
    public final ExoPlayer player;
    public final Context context;
    /**
     * All stall and retry tasks run on the main thread, and removeCallbacks on this same handler
     * cancels them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int retryCount;
    public boolean released, playing;
    public DispatchTask stallTask, retryTask;
    public Toast toast;
    public String lastError = "";
    // Maps each player to the controller attached to it.
    public static final WeakHashMap playerRegistry = new WeakHashMap();

    /**
     * The context is the application context, so no activity reference is held. A null activity
     * leaves the context null, and no toasts are shown.
     */
    public PlaybackRetryController(ExoPlayer player, MainActivity activity) {
        this.player = player;
        context = activity == null ? null : activity.getApplicationContext();
        // Registering here lets release() find this controller and detach it from the player.
        playerRegistry.put(player, this);
        ((h0.c0_2) player).m.a(this);
    }

    /** Stops retries, untracks progress and releases the player. */
    public static void release(ExoPlayer p) {
        PlaybackProgressTracker.unregister(p);
        // Removing the entry first means a second release finds no controller. The released flag
        // makes later callbacks return early.
        PlaybackRetryController inf = ((PlaybackRetryController) playerRegistry.remove(p));
        if (inf != null) {
            inf.released = true;
            inf.cancelRetry();
            ((h0.c0_2) p).U(inf);
        }
        ((h0.c0_2) p).T();
    }

    /** Tag of the current item as a StreamState, or null if none. */
    public final StreamState getCurrentSource() {
        z.z_2 current = ((i1.e_2) player).b();
        Object tag = current == null || current.b == null ? null
                : current.b.e;
        return tag instanceof StreamState ? (StreamState) tag : null;
    }

    /** @return true if it actually swapped sources (caller must not re-arm). */
    public final boolean tryRecoverPlayback() {
        StreamState info = getCurrentSource();
        i1.e_2 ip = (i1.e_2) player;
        z.z_2 t = ip.b();
        // A source swap happens at most once per StreamState, because active is set true here and
        // every path requires it to be false.
        boolean canSwap = !released && ((h0.c0_2) player).H() && info != null && t != null
                && !info.active;
        if (!canSwap) {
            return false;
        }
        info.active = true;
        cancelRetry();
        z.s_2 builder = t.a();
        // The current item is rebuilt with info.name parsed as its URI, or null when name is null.
        builder.b = info.name == null ? null : Uri.parse(info.name);
        ip.p(builder.a());
        ((h0.c0_2) player).S();
        return true;
    }

    public final void schedulePlaybackCheck() {
        cancelStallCheck();
        StreamState s = getCurrentSource();
        if (!released && ((h0.c0_2) player).H() && s != null && !s.active) {
            // Fires after 20000 ms (20 s) unless a state change, error or item change cancels it
            // first. It is armed only for a source that has not been swapped yet.
            stallTask = new DispatchTask(this, s, 12);
            handler.postDelayed(stallTask, 20000);
        }
    }

    public final void cancelStallCheck() {
        if (stallTask != null) {
            handler.removeCallbacks(stallTask);
        }
        stallTask = null;
    }

    public final void cancelRetry() {
        cancelStallCheck();
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
        retryTask = null;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    @Override
    public final void f(z.h0_2 error) {
        // Only one retry is pending at a time. Errors that arrive while retryTask is set are
        // ignored.
        if (released || retryTask != null || !((h0.c0_2) player).H()) {
            return;
        }
        cancelStallCheck();
        StreamState s = getCurrentSource();
        // The second error on the same source (attempts reaches 2) tries the swap. If the swap is
        // refused, the normal retry path continues.
        if (s != null && !s.active && ++s.attempts >= 2 && tryRecoverPlayback()) {
            return;
        }
        // Once retryCount is 5, nothing more is scheduled. Only a new item or state 3/4 resets the
        // count.
        if (retryCount >= 5) {
            lastError = "تعذر التشغيل بعد 5 محاولات · أعد المحاولة أو اختر قناة أخرى";
            if (context != null) {
                if (toast != null) {
                    toast.cancel();
                }
                (toast = Toast.makeText(context, lastError, Toast.LENGTH_LONG)).show();
            }
            return;
        }
        // retryCount is incremented before display, so the messages read 1/5 through 5/5.
        lastError = "خطأ في التشغيل، إعادة الاتصال خلال 3 ثواني (" + (++retryCount) + "/5)";
        if (context != null) {
            if (toast != null) {
                toast.cancel();
            }
            (toast = Toast.makeText(context, lastError, Toast.LENGTH_LONG)).show();
        }
        retryTask = new DispatchTask(this, error, 13);
        handler.postDelayed(retryTask, 3000);
    }

    @Override
    public final void p(int playbackState, boolean playWhenReady) {
        // Pausing cancels all pending work. Otherwise a pending player error is handled as if
        // newly reported.
        if (!playWhenReady) {
            cancelRetry();
        } else if (((h0.c0_2) player).K() != null) {
            f(((h0.c0_2) player).K());
        } else if (((h0.c0_2) player).I() == 2) {
            schedulePlaybackCheck();
        }
    }

    @Override
    public final void u(z.z_2 item, int reason) {
        // A new media item starts with a clean retry state.
        playing = false;
        cancelRetry();
        retryCount = 0;
        lastError = "";
    }

    @Override
    public final void t(int ps) {
        // States 3 and 4 clear the retry state. State 3 also sets playing, which enables the swap
        // counting under state 2.
        if (ps == 3) {
            playing = true;
            cancelRetry();
            retryCount = 0;
            lastError = "";
        } else if (ps == 4) {
            cancelRetry();
            retryCount = 0;
            lastError = "";
        } else if (ps == 1) {
            // Only the stall check is dropped here; a pending retry stays scheduled.
            cancelStallCheck();
        } else if (ps == 2) {
            cancelRetry();
            final StreamState s = getCurrentSource();
            if (playing && s != null) {
                long now = SystemClock.elapsedRealtime();
                // retries counts state-2 entries inside a 60000 ms window; a negative startTime
                // means unset. Entries at 0 s, 10 s and 30 s reach 3 and attempt the swap, while
                // an entry at 70 s restarts the count at 1.
                if (s.startTime < 0 || now - s.startTime > 60000) {
                    s.startTime = now;
                    s.retries = 0;
                }
                if (!s.active && ++s.retries >= 3 && tryRecoverPlayback()) {
                    return;
                }
            }
            schedulePlaybackCheck();
        }
    }

    @Override
    public final void A(int i, int j) {
    }

    @Override
    public final void C(z.h0_2 error) {
    }

    @Override
    public final void d(int reason) {
    }

    @Override
    public final void G(z.a1_2 value) {
    }

    @Override
    public final void H(z.c0_2 value) {
    }

    @Override
    public final void I(boolean p) {
    }

    @Override
    public final void D(z.e0_2 value) {
    }

    @Override
    public final void a(int reason) {
    }

    @Override
    public final void b(z.y0_2 value) {
    }

    @Override
    public final void c(z.e1_2 value) {
    }

    @Override
    public final void g(int state) {
    }

    @Override
    public final void h(z.l0_2 value) {
    }

    @Override
    public final void j(boolean p) {
    }

    @Override
    public final void k() {
    }

    @Override
    public final void l(boolean p) {
    }

    @Override
    public final void m(List cues) {
    }

    @Override
    public final void x(z.k0_2 value) {
    }

    @Override
    public final void s(int repeatMode) {
    }

    @Override
    public final void o(int reason, boolean newIsPlaying) {
    }

    @Override
    public final void i(int reason, z.n0_2 oldPosition, z.n0_2 newPosition) {
    }

    @Override
    public final void q(float volume) {
    }

    @Override
    public final void z(boolean shuffleModeEnabled) {
    }

    @Override
    public final void r(z.d_2 value) {
    }

    @Override
    public final void v(b0.c_2 value) {
    }

    @Override
    public final void w(z.i0_2 value) {
    }
}
