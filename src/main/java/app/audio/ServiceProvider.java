/*
 * Supplies one of several playback services chosen by kind: 0 gives the AudioManager for the
 * context, 1 a media source factory over a context-bound data source and a new extractors factory,
 * 2 a renderer factory, and any other value the process-wide BandwidthMeter. Kinds 1 and 2 build
 * new factories on every call, while the meter is created at most once and then shared.
 */
package app.audio;

import android.content.Context;

import androidx.media3.common.audio.AudioManagerCompat;

import java.util.HashMap;

import com.google.common.base.Supplier;

import collect.ClockSource;

import extractor.ExtractorsFactory;
import upstream.Allocator;
import render.DataSourceFactory;
import source.MediaSourceFactory;
import selection.RendererFactory;
import bandwidth.BandwidthMeter;

public final class ServiceProvider implements Supplier<Object> {
    public final int kind;
    public final Context context;

    public ServiceProvider(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object get() {
        Context context = this.context;
        switch (kind) {
            case 0: {
                return AudioManagerCompat.getAudioManager(context);
            }
            case 1:
                ExtractorsFactory extractorsFactory = new ExtractorsFactory();
                Allocator allocator = new Allocator(0);
                DataSourceFactory dataSourceFactory = new DataSourceFactory(context, allocator);
                return new MediaSourceFactory(dataSourceFactory, extractorsFactory);
            case 2:
                return new RendererFactory(context);

            default:
                ClockSource clockSource = BandwidthMeter.CLOCK;
                // Locking on the class lets only the first caller across threads create the meter;
                // later calls, from any provider and any context, return that same instance and
                // never use their own context.
                synchronized (BandwidthMeter.class) {
                    if (BandwidthMeter.INSTANCE == null) {
                        Long unset = -9223372036854775807L;
                        Context appContext = context == null ? null : context.getApplicationContext();
                        // Key 0 starts at 1000000 and the other listed keys share one sentinel
                        // value; keys not listed get no entry at all.
                        HashMap<Integer, Long> initialEstimates = new HashMap<>(8);
                        initialEstimates.put(0, 1000000L);
                        initialEstimates.put(2, unset);
                        initialEstimates.put(3, unset);
                        initialEstimates.put(4, unset);
                        initialEstimates.put(5, unset);
                        initialEstimates.put(10, unset);
                        initialEstimates.put(9, unset);
                        initialEstimates.put(7, unset);
                        BandwidthMeter.INSTANCE = new BandwidthMeter(appContext, initialEstimates);
                    }
                    return BandwidthMeter.INSTANCE;
                }
        }
    }
}
