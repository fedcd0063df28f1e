/*
 * Serves two roles, chosen by the constructor. Built from MainActivity, it holds a main-thread
 * handler, a single-thread executor and a heartbeat ScheduledRunnable that also starts out as
 * clockDelegate. Built from h0 arguments, it wraps an h0.p1_2. In that role, b and d forward to a
 * renderer clock once attachRenderer has accepted one, while a and e use the wrapped object.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import com.pelnemex.pro.MainActivity;

import java.util.concurrent.Executors;

public final class PlayerClock implements h0.q0_2 {
    public final Object context;
    public final Object handler;
    public Object clockDelegate;
    public Object executor;
    public boolean playerOnly;
    public boolean usesPlayer;
    /** Set by MainActivity while the activity is started; the heartbeat (tick) runs only then. */
    public boolean running;
    /** Set by MainActivity in onDestroy, after the final "stop"; no heartbeat is sent afterwards. */
    public boolean shutDown;
    /** The heartbeat runnable (ScheduledRunnable kind 3) that MainActivity posts and removes. */
    public ScheduledRunnable tick;

    public PlayerClock(MainActivity a) {
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        clockDelegate = new ScheduledRunnable(3, this);
        tick = (ScheduledRunnable) clockDelegate;
        context = a.getApplicationContext();
    }
    public PlayerClock(h0.k0_2 executor, c0.h0_2 clock) {
        handler = executor;
        context = new h0.p1_2(clock);
        usesPlayer = true;
    }
    @Override
    public boolean a() {
        if (usesPlayer) {
            ((h0.p1_2) context).getClass();
            // In this role a always returns false; the getClass call only forces context to be
            // non-null.
            return false;
        }
        return ((h0.q0_2) clockDelegate).a();
    }

    public void attachRenderer(h0.a_2 r) throws h0.i_2 {
        h0.q0_2 c = ((h0.a_2) r).i();
        // A renderer without its own clock, or one whose clock is already attached, is skipped.
        if (c == null)
            return;
        if (c == clockDelegate)
            return;
        // A different clock while one is already set fails with h0.i_2, so at most one renderer
        // clock is attached.
        if (clockDelegate != null)
            throw new h0.i_2(2, new IllegalStateException("Multiple renderer media clocks enabled."), 1000);
        clockDelegate = c;
        executor = r;
        c.d(((h0.p1_2) context).l);
    }
    @Override
    public z.i0_2 b() {
        if (clockDelegate != null)
            return ((h0.q0_2) clockDelegate).b();
        return ((h0.p1_2) context).l;
    }
    @Override
    public void d(z.i0_2 p) {
        if (clockDelegate != null) {
            ((h0.q0_2) clockDelegate).d(p);
            // The value actually applied is read back from the delegate and mirrored into context,
            // so both agree even if the delegate adjusted it.
            p = ((h0.q0_2) clockDelegate).b();
        }
        ((h0.p1_2) context).d(p);
    }
    @Override
    public long e() {
        if (usesPlayer)
            return ((h0.p1_2) context).e();
        return ((h0.q0_2) clockDelegate).e();
    }
}
