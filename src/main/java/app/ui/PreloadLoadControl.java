package app.ui;

/**
 * Wraps delegate. Only periods tagged "shark-vod-prebuffer" get the thresholds below; every other
 * call goes straight to delegate.
 */
public final class PreloadLoadControl implements h0.n0_2 {
    // True when the period being loaded belongs to a media item tagged for VOD prebuffering
    public static boolean isVodPrebuffer(h0.m0_2 args) {
        z.t0_2 timeline = args.b;
        int index = timeline.b(args.c.a);
        // A period missing from the timeline gets the default behaviour.
        if (index < 0) return false;
        int windowIndex = timeline.f(index, new z.r0_2(), false).c;
        z.w_2 config = timeline.m(windowIndex, new z.s0_2(), 0L).c.b;
        return config != null && "shark-vod-prebuffer".equals(config.e);
    }

public final h0.g_2 delegate;
public final int backBufferBytes;

    public PreloadLoadControl(h0.g_2 delegate, boolean lowMemoryMode) {
        this.delegate = delegate;
        // 32 MiB is 33,554,432 bytes and 64 MiB is 67,108,864 bytes.
        backBufferBytes = (lowMemoryMode ? 32 : 64) * 1024 * 1024;
}

    @Override
public void j(h0.m0_2 c, t0.l1_2 t, w0.r_2[] s) {
        delegate.j(c, t, s);
}

    @Override
public x0.b_2 c(i0.k_2 e) {
        return new m2.h_2(delegate, e);
}

    @Override
public void f(i0.k_2 e) {
        delegate.f(e);
}

    @Override
public boolean h(i0.k_2 e) {
        // Always false.
        return false;
}

    @Override
public void b(i0.k_2 e) {
        delegate.b(e);
}

    @Override
public void i(i0.k_2 e) {
        delegate.i(e);
}

    @Override
public long a(i0.k_2 e) {
        return delegate.n;
}

    @Override
public boolean d(h0.m0_2 c) {
        if (!isVodPrebuffer(c))
            return this.delegate.d(c);
        // c.f selects 10,000,000 instead of 5,000,000. The divisor is never below 1, so c.e of 2
        // halves c.d while 0.5 leaves it unchanged.
        var required = c.f ? 10_000_000L : 5_000_000L;
        return c.d / Math.max(1f, c.e) >= required
                || delegate.l(c.a) >= backBufferBytes;
    }

    @Override
public boolean g(h0.m0_2 c) {
        if (!isVodPrebuffer(c))
            return delegate.g(c);
        // Keeps loading only while both the 20,000,000 limit and the byte cap are unmet.
        return c.d / Math.max(1f, c.e) < 20_000_000L
                && delegate.l(c.a) < backBufferBytes;
    }

    @Override
public boolean e() {
    // Logs and always returns false.
    c0.a_2.u("LoadControl", "shouldContinuePreloading needs to be implemented when playlist preloading is enabled");
        return false;
}
}
