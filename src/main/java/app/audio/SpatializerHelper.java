/*
 * Serves four unrelated roles chosen by constructor, keeping each role's objects in the untyped
 * fields delegate, receiver and handler plus the shared registered flag. One role holds two 4x4
 * matrices and a render buffer, one wraps an ExtractorOutput and caches per-id track wrappers, one
 * owns the noisy-audio receiver and its handlers, and one listens to the platform Spatializer.
 * Each method casts the fields to one role's types, so it works only on an instance built by the
 * matching constructor and otherwise throws ClassCastException.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.media3.common.audio.AudioManagerCompat;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import common.HandlerFactory;
import common.HandlerWrapper;

import concurrent.RunnableExecutor;

import player.SpatializerListener;
import player.SessionListener;

import surface.RenderBuffer;

import java.util.Objects;

import tracks.TrackFilter;
import tracks.TrackWrapper;

public final class SpatializerHelper implements ExtractorOutput {
    public final Object delegate;
    public final Object receiver;
    public final Object handler;
    /**
     * Meaning depends on role: the extractor role sets it in track for types other than 3 and 5,
     * the spatializer role stores whether the immersive audio level is non-zero, and the
     * noisy-audio role uses it to gate unregister and TaskRunner type 1.
     */
    public boolean registered;

    public SpatializerHelper() {
        this.delegate = new float[16];
        this.receiver = new float[16];
        this.handler = new RenderBuffer();
    }

    /**
     * Builds a rotation about the Y axis in OpenGL column-major layout from the normalized pair
     * src[8], src[10]; for example src[8]=3 and src[10]=4 give length 5, so dest[0] and dest[10]
     * are 0.8, dest[2] is 0.6 and dest[8] is -0.6. Both zero give 0/0, making those four entries
     * NaN.
     */
    public static void computeRotationMatrix(float[] dest, float[] src) {
        Matrix.setIdentityM(dest, 0);
        float sqrt = (float) Math.sqrt((src[10] * src[10]) + (src[8] * src[8]));
        dest[0] = src[10] / sqrt;
        dest[2] = src[8] / sqrt;
        dest[8] = -src[8] / sqrt;
        dest[10] = dest[0];
    }

    public void unregister() {
        HandlerWrapper handlerWrapper = (HandlerWrapper) this.handler;
        // The cast above runs before this check, so only the looper-built role may call this; the
        // receiver is unregistered later on the handler's thread by TaskRunner type 0, and
        // clearing the flag makes a repeat call do nothing.
        if (!this.registered) {
            return;
        }
        TaskRunner runnable = new TaskRunner(0, this);
        handlerWrapper.post(runnable);
        this.registered = false;
    }

    @Override
    public void endTracks() {
        SparseArray trackBundles = (SparseArray) this.handler;
        ExtractorOutput output = (ExtractorOutput) this.delegate;
        // Forwards first; then, only once track has seen a type other than 3 or 5, every cached
        // wrapper is marked flushPending.
        output.endTracks();
        if (this.registered) {
            for (int i2 = 0; i2 < trackBundles.size(); i2++) {
                TrackWrapper trackBundle = (TrackWrapper) trackBundles.valueAt(i2);
                trackBundle.flushPending = true;
            }
        }
    }

    /**
     * Extractor role: type-3 tracks go through a TrackWrapper built with trackFilter and cached
     * per id, all other types pass straight to the delegate.
     */
    public SpatializerHelper(ExtractorOutput output, TrackFilter trackFilter) {
        this.delegate = output;
        this.receiver = trackFilter;
        this.handler = new SparseArray();
    }

    @Override
    public TrackOutput track(int id, int type) {
        SparseArray trackBundles = (SparseArray) this.handler;
        ExtractorOutput output = (ExtractorOutput) this.delegate;
        if (type != 3 && type != 5) {
            this.registered = true;
        }
        if (type != 3) {
            return output.track(id, type);
        }
        // A repeat call with the same id returns the cached wrapper, so each id wraps the
        // delegate's track only once.
        TrackWrapper trackBundle = (TrackWrapper) trackBundles.get(id);
        if (trackBundle != null) {
            return trackBundle;
        }
        TrackWrapper trackBundle2 = new TrackWrapper(output.track(id, type), (TrackFilter) this.receiver);
        trackBundles.put(id, trackBundle2);
        return trackBundle2;
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        ExtractorOutput output = (ExtractorOutput) this.delegate;
        output.seekMap(seekMap);
    }

    /**
     * Noisy-audio role: keeps the application context for later unregistering the receiver, a
     * handler on the first looper that unregister posts to, and a receiver whose own handler runs
     * on the second looper.
     */
    public SpatializerHelper(Context context, Looper looperForListenerCallbacks,
                             Looper looperForListener, SessionListener audioBecomingNoisyListener,
                             HandlerFactory clock) {
        this.delegate = context.getApplicationContext();
        this.handler = clock.createHandler(looperForListenerCallbacks, null);
        Looper receiverLooper = looperForListener;
        this.receiver = new AudioNoisyReceiver(this, clock.createHandler(receiverLooper, null),
                audioBecomingNoisyListener);
    }

    public SpatializerHelper(Context context, Runnable callback,
                             Boolean defaultSpatializer) {
        AudioManager audioManager;
        if (context == null) {
            audioManager = null;
        } else {
            audioManager = AudioManagerCompat.getAudioManager(context);
        }
        // With no AudioManager, or when defaultSpatializer is true, every field stays null and
        // registered false, so no spatializer listener is added.
        if (audioManager == null
                || (defaultSpatializer != null && defaultSpatializer.booleanValue())) {
            this.delegate = null;
            this.registered = false;
            this.receiver = null;
            this.handler = null;
            return;
        }

        Spatializer spatializer = audioManager.getSpatializer();
        this.delegate = spatializer;
        this.registered = spatializer.getImmersiveAudioLevel() != 0;
        // requireNonNull makes this constructor throw NullPointerException on a thread without a
        // Looper; the Handler on that looper backs the executor that is handed to the spatializer
        // together with the listener.
        Handler handler =
                (Handler) (this.receiver =
                        new Handler(Objects.requireNonNull(Looper.myLooper())));
        SpatializerListener listener = new SpatializerListener(callback);
        this.handler = listener;
        RunnableExecutor executor = new RunnableExecutor(1, handler);
        spatializer.addOnSpatializerStateChangedListener(executor, listener);
    }
}
