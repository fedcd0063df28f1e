/*
 * Runs one of many small deferred jobs chosen by taskType, casting payload to the type that job
 * expects, so a mismatched pair fails with ClassCastException. Jobs cover unregistering and
 * reacting to the noisy-audio receiver, an HTTP download speed test, surface teardown,
 * bandwidth-meter resets on network change, audio-session-id refresh, analytics events, player
 * message delivery, renderer watchdog checks and small UI actions. Types 19 and 20 have their own
 * constructors, and any type not listed falls to the default release of a RendererInfo.
 */
package app.audio;

import render.CounterHolder;
import render.FrameCallback;
import render.RendererInfo;
import render.SinkHolder;

import app.ui.AppUpdater;
import app.ui.BackgroundAction;
import app.ui.ExtractorLoader;
import app.ui.RemoteConfig;
import app.ui.ScheduledRunnable;
import app.ui.SpeedTester;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.audio.AudioManagerCompat;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;

import common.HandlerMessage;
import common.HandlerWrapper;
import common.MediaConstants;
import common.MeterUpdate;
import common.EventDispatcher;
import common.SessionRunnable;
import common.SessionTracker;

import com.pelnemex.pro.MainActivity;

import player.AudioSessionHolder;
import player.PlayerException;
import player.PlayerHolder;
import player.PlayerMessage;
import player.SessionListener;

import analytics.AnalyticsCollector;
import analytics.EventAction;

import util.StringUtil;

import renderer.AudioSink;
import renderer.RendererWatchdog;
import renderer.VideoRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import controls.HideableView;
import controls.PlayerControl;
import controls.PlayerView;

import bandwidth.BandwidthMeter;
import bandwidth.MeterHolder;
import bandwidth.SlidingPercentile;

import surface.SurfaceState;

public final class TaskRunner implements Runnable {
    public final int taskType;
    public final Object payload;

    public TaskRunner(int taskType, Object payload) {
        this.taskType = taskType;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Each case returns or throws when its job ends; none falls through into the next.
        switch (this.taskType) {
            case 0:
                // Payload must come from SpatializerHelper's looper-based constructor, whose
                // delegate is the application context and receiver the AudioNoisyReceiver.
                SpatializerHelper spatializerHelper = (SpatializerHelper) this.payload;
                ((Context) spatializerHelper.delegate).unregisterReceiver((AudioNoisyReceiver) spatializerHelper.receiver);
                return;
            case 1:
                AudioNoisyReceiver audioNoisyReceiver = (AudioNoisyReceiver) this.payload;
                // The command is applied only while the owner is flagged registered; otherwise the
                // broadcast has no effect.
                if (audioNoisyReceiver.owner.registered) {
                    audioNoisyReceiver.listener.player.applyCommand(3, false);
                    return;
                }
                return;
            case 2:
                SinkHolder sinkHolder = (SinkHolder) this.payload;
                sinkHolder.sink.flush();
                return;
            case 3:
                CounterHolder counterHolder = (CounterHolder) this.payload;
                counterHolder.pendingCount--;
                return;
            case 4:
                FrameCallback frameCallback = (FrameCallback) this.payload;
                // Posts the same callback again for the next vsync.
                frameCallback.choreographer.postVsyncCallback(frameCallback);
                return;
            case 5:
                ((AppUpdater) this.payload).updateQueued = false;
                return;
            case 6:
                // The payload's cancelled flag is checked before each phase and each read, so
                // cancelling stops the test at the next check, and a cancelled run posts no
                // result.
                SpeedTester speedTester = (SpeedTester) this.payload;
                try {
                    // A HEAD request times the first response; any status other than 200 counts as
                    // failure, and the connection is disconnected on both paths before the latency
                    // is computed.
                    HttpURLConnection headConnection = speedTester.openConnection2();
                    headConnection.setRequestMethod("HEAD");
                    long requestStart = SystemClock.elapsedRealtime();
                    long responseTime;
                    try {
                        if (headConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException();
                        }
                        responseTime = SystemClock.elapsedRealtime();
                    } catch (Throwable throwable) {
                        headConnection.disconnect();
                        throw throwable;
                    }
                    headConnection.disconnect();
                    long latencyMs = responseTime - requestStart;
                    if (speedTester.cancelled.get()) {
                        return;
                    }
                    // Download at most 30 MiB within 12 seconds, reporting progress every 500 ms.
                    long downloadStart = SystemClock.elapsedRealtime();
                    long totalBytes = 0;
                    long lastUpdate = 0;
                    // Each pass opens a fresh connection and reads to end of stream, so a short
                    // response is fetched again until cancellation, the byte cap or the time limit
                    // stops the loop.
                    while (!speedTester.cancelled.get() && totalBytes < 31457280 && SystemClock.elapsedRealtime() - downloadStart < 12000) {
                        HttpURLConnection connection = speedTester.openConnection2();
                        try {
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                throw new IOException();
                            }
                            try (InputStream inputStream = connection.getInputStream()) {
                                byte[] buffer = new byte[32768];
                                // lastUpdate starts at 0 and is carried between connections, so
                                // the first read posts progress at once and later posts stay at
                                // least 500 ms apart.
                                long lastProgress = lastUpdate;
                                while (!speedTester.cancelled.get() && totalBytes < 31457280 && SystemClock.elapsedRealtime() - downloadStart < 12000) {
                                    // Capping each read by the remaining allowance keeps
                                    // totalBytes from passing the cap.
                                    int read = inputStream.read(buffer, 0, (int) Math.min(32768, 31457280 - totalBytes));
                                    if (read == -1) {
                                        break;
                                    }
                                    totalBytes += read;
                                    long now = SystemClock.elapsedRealtime();
                                    if (now - lastProgress >= 500) {
                                        // Rate in Mbps is bits divided by elapsed milliseconds and
                                        // then by 1000: 6,250,000 bytes after 5000 ms gives
                                        // 50,000,000 / 5000 / 1000 = 10.0; Math.max keeps the
                                        // divisor at least 1.
                                        String progress = String.format(Locale.US, "جارٍ قياس التنزيل…\n%.1f Mbps", (totalBytes * 8.0d) / Math.max(1L, now - downloadStart) / 1000.0d);
                                        speedTester.handler.post(new BackgroundAction(speedTester, progress, false, 2));
                                        lastProgress = now;
                                    }
                                }
                                lastUpdate = lastProgress;
                            }
                        } finally {
                            connection.disconnect();
                        }
                    }
                    // A run cancelled during the download posts nothing. A run that received no
                    // bytes goes to the error message instead of reporting 0 Mbps.
                    if (speedTester.cancelled.get()) {
                        return;
                    }
                    if (totalBytes == 0) {
                        throw new IOException();
                    }
                    // The final report uses the same rate formula, the HEAD latency, and data used
                    // as bytes divided by 1048576, so a run that reaches the cap shows 30.0.
                    String result = String.format(Locale.US, "سرعة التنزيل المقاسة: %.1f Mbps\nزمن استجابة HTTP: %d ms\nالبيانات المستخدمة: %.1f MB\n\nقياس تقريبي إلى خادم الاختبار؛ سرعة مصدر البث قد تختلف.", ((totalBytes * 8.0d) / Math.max(1L, SystemClock.elapsedRealtime() - downloadStart)) / 1000.0d, latencyMs, totalBytes / 1048576.0d);
                    speedTester.handler.post(new BackgroundAction(speedTester, result, true, 2));
                    return;
                } catch (Exception e) {
                    if (speedTester.cancelled.get()) {
                        return;
                    }
                    speedTester.handler.post(new BackgroundAction(speedTester, "لم يكتمل الفحص. تحقق من الاتصال وحاول مجددًا. تعذّر الاختبار لا يعني أن سرعة الإنترنت صفر.", true, 2));
                    return;
                } finally {
                    // Runs on every exit, including the early returns for cancellation.
                    speedTester.connection = null;
                }
            case 7:
                HttpURLConnection connection = (HttpURLConnection) this.payload;
                connection.disconnect();
                return;
            case 8:
                AlertDialog dialog = (AlertDialog) this.payload;
                dialog.dismiss();
                return;
            case 9:
                Button button = (Button) this.payload;
                button.requestFocus();
                return;
            case 10:
                EditText serverField = (EditText) this.payload;
                // A visible field becomes gone; a gone or invisible field becomes visible.
                serverField.setVisibility(serverField.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                return;
            case 11:
                TextView description = (TextView) this.payload;
                // Removes the line limit so the full text can show.
                description.setMaxLines(Integer.MAX_VALUE);
                return;
            case 12:
                RemoteConfig.refreshConfigIfStale((MainActivity) ((ScheduledRunnable) this.payload).target);
                return;
            case 13:
                Activity activity = (Activity) this.payload;
                try {
                    activity.startActivity(new Intent("android.settings.CAST_SETTINGS"));
                    return;
                } catch (Exception e) {
                    // Any failure to start the settings screen ends here.
                    Toast.makeText(activity, "إرسال الشاشة غير متاح على هذا الجهاز", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 14:
                androidx.activity.i_2 runnableHolder = (androidx.activity.i_2) this.payload;
                Runnable pending = runnableHolder.i;
                // Runs the held runnable once and clears it afterwards; if run throws, the field
                // keeps its value.
                if (pending != null) {
                    pending.run();
                    runnableHolder.i = null;
                    return;
                }
                return;
            case 15:
                androidx.activity.l_2 owner = (androidx.activity.l_2) this.payload;
                // Only the two exceptions recognized by these exact messages are swallowed; any
                // other IllegalStateException or NullPointerException is rethrown.
                try {
                    androidx.activity.l_2.a(owner);
                    return;
                } catch (IllegalStateException e) {
                    if (!StringUtil.contains(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                    return;
                } catch (NullPointerException e) {
                    if (!StringUtil.contains(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                    return;
                }
            case 16:
                SurfaceState surfaceState = (SurfaceState) this.payload;
                Surface surface = surfaceState.surface;
                // Each listener's player is detached from the surface before the texture and
                // surface are released; clearing both fields afterwards makes a second run do
                // nothing.
                if (surface != null) {
                    for (SessionListener sessionListener : (CopyOnWriteArrayList<SessionListener>) surfaceState.listeners) {
                        sessionListener.player.setVideoSurface(null);
                    }
                }
                SurfaceTexture surfaceTexture = surfaceState.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                surfaceState.surfaceTexture = null;
                surfaceState.surface = null;
                return;
            case 17:
                MeterUpdate meterUpdate = (MeterUpdate) this.payload;
                // The holder is reached through a reference; if that reference has been cleared,
                // the update is dropped.
                MeterHolder meterHolder = (MeterHolder) meterUpdate.reference.get();
                if (meterHolder != null) {
                    int networkType = meterUpdate.networkInfo.getNetworkType();
                    BandwidthMeter bandwidthMeter = meterHolder.meter;
                    synchronized (bandwidthMeter) {
                        int previousType = bandwidthMeter.networkType;
                        // Acts only when no type has been recorded yet (0) or forceUpdate is set,
                        // and then only if the type changed or no country code is known.
                        if (previousType == 0 || bandwidthMeter.forceUpdate) {
                            if (previousType != networkType || bandwidthMeter.countryCode == null) {
                                bandwidthMeter.networkType = networkType;
                                // For types 0, 1 and 8 the new type is recorded, but the estimate
                                // and samples are left as they are.
                                if (networkType == 1 || networkType == 0 || networkType == 8) {
                                    return;
                                }
                                if (bandwidthMeter.countryCode == null) {
                                    Context context = bandwidthMeter.context;
                                    String tag = MediaConstants.TAG;
                                    String countryCode;
                                    TelephonyManager telephonyManager;
                                    String networkCountryIso;
                                    // The country comes from the telephony network ISO when there
                                    // is one, else from the default locale, normalized either way;
                                    // once set, later runs skip this lookup.
                                    if (context != null
                                            && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                            && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                        countryCode = StringUtil.normalizeCountry(networkCountryIso);
                                    } else {
                                        countryCode = StringUtil.normalizeCountry(Locale.getDefault().getCountry());
                                    }
                                    bandwidthMeter.countryCode = countryCode;
                                }
                                // Resets in this order: the estimate for the new type, a report of
                                // the sample gathered so far (elapsed time counted only while
                                // streamCount is above 0), then a fresh sample window and an
                                // emptied sliding percentile.
                                bandwidthMeter.bitrateEstimate = bandwidthMeter.initialBitrate(networkType);
                                bandwidthMeter.eventDispatcher.getClass();
                                long elapsedRealtime5 = SystemClock.elapsedRealtime();
                                bandwidthMeter.notifyBandwidthSample(bandwidthMeter.streamCount > 0 ? (int) (elapsedRealtime5 - bandwidthMeter.sampleStartTime) : 0, bandwidthMeter.sampleBytes, bandwidthMeter.bitrateEstimate);
                                bandwidthMeter.sampleStartTime = elapsedRealtime5;
                                bandwidthMeter.sampleBytes = 0L;
                                bandwidthMeter.sampleCount = 0L;
                                bandwidthMeter.sampleDuration = 0L;
                                SlidingPercentile slidingPercentile = bandwidthMeter.slidingPercentile;
                                slidingPercentile.samples.clear();
                                slidingPercentile.nextIndex = -1;
                                slidingPercentile.weightSum = 0;
                                slidingPercentile.totalWeight = 0;
                                return;
                            }
                            return;
                        }
                        return;
                    }
                }
                return;
            case 18:
                AudioSessionHolder audioSessionHolder = (AudioSessionHolder) this.payload;
                SessionTracker sessionTracker = audioSessionHolder.sessionTracker;
                Context context2 = audioSessionHolder.context;
                String utilTag = MediaConstants.TAG;
                int generateAudioSessionId = AudioManagerCompat.getAudioManager(context2).generateAudioSessionId();
                // generateAudioSessionId returns AudioManager.ERROR, which is -1, on failure; that
                // is replaced with 0.
                if (generateAudioSessionId == -1) {
                    generateAudioSessionId = 0;
                }
                sessionTracker.getClass();
                Looper myLooper = Looper.myLooper();
                Object sessionId;
                // The current id is read from the field that matches the calling thread's looper;
                // a thread other than the two handler threads fails the assertion.
                if (myLooper == ((HandlerWrapper) sessionTracker.primaryHandler).handler.getLooper()) {
                    sessionId = sessionTracker.primarySessionId;
                } else {
                    Assertions.checkState(myLooper == ((HandlerWrapper) sessionTracker.secondaryHandler).handler.getLooper());
                    sessionId = sessionTracker.currentSessionId;
                }
                // A different id is stored, posted to the primary handler only while its thread is
                // still alive, and sent to the player's handler ahead of any queued messages as
                // message 40 with the id as first argument.
                if (((Integer) sessionId).intValue() != generateAudioSessionId) {
                    Integer newSessionId = Integer.valueOf(generateAudioSessionId);
                    sessionTracker.currentSessionId = newSessionId;
                    SessionRunnable sessionRunnable = new SessionRunnable(sessionTracker, newSessionId, 0);
                    HandlerWrapper handlerWrapperFor = (HandlerWrapper) sessionTracker.primaryHandler;
                    if (handlerWrapperFor.handler.getLooper().getThread().isAlive()) {
                        handlerWrapperFor.post(sessionRunnable);
                    }
                    HandlerWrapper handlerWrapper = audioSessionHolder.player.handlerWrapper;
                    HandlerMessage handlerMessageObtainMessage = handlerWrapper.obtainMessage(40, generateAudioSessionId, 0);
                    Handler handler = handlerWrapper.handler;
                    Message message = handlerMessageObtainMessage.message;
                    message.getClass();
                    handler.sendMessageAtFrontOfQueue(message);
                    handlerMessageObtainMessage.release();
                    return;
                }
                return;
            case 19:
                AnalyticsCollector analyticsCollector = ((PlayerHolder) this.payload).analytics;
                analyticsCollector.sendEvent(analyticsCollector.generateCurrentTime(), 1034, new ExtractorLoader(20));
                return;
            case 20:
                deliverMessage();
                return;
            case 21:
                AnalyticsCollector analyticsCollector2 = (AnalyticsCollector) this.payload;
                analyticsCollector2.sendEvent(analyticsCollector2.generateCurrentTime(), 1028, new ExtractorLoader(28));
                analyticsCollector2.eventDispatcher.release();
                return;
            case 22:
                AudioSink audioSink = (AudioSink) this.payload;
                audioSink.flush();
                return;
            case 23:
                EventDispatcher listenerSet = (EventDispatcher) this.payload;
                listenerSet.getClass();
                // Dispatch happens only on the dispatcher's own thread; run from any other thread
                // this job does nothing.
                if (Thread.currentThread() == listenerSet.thread) {
                    listenerSet.dispatch(-1, new EventAction(29));
                }
                return;
            case 24:
                RendererWatchdog watchdog = (RendererWatchdog) this.payload;
                // Below 300000 nothing changes; at or above it, a renderer of kind 7 is left
                // alone, any other kind has its instance cast to VideoRenderer and frame dropping
                // turned on, and the counter restarts at 0.
                if (watchdog.idleMillis >= 300000) {
                    RendererInfo rendererInfo = watchdog.renderer;
                    switch (rendererInfo.kind) {
                        case 7:
                            break;
                        default:
                            VideoRenderer videoRenderer = (VideoRenderer) rendererInfo.instance;
                            videoRenderer.frameDropping = true;
                            break;
                    }
                    watchdog.idleMillis = 0;
                    return;
                }
                return;
            case 25:
                PlayerControl playerControl = (PlayerControl) this.payload;
                playerControl.setShown(false);
                return;
            case 26:
                HideableView hideableView = (HideableView) this.payload;
                hideableView.hide();
                return;
            case 27:
                PlayerView playerView = (PlayerView) this.payload;
                playerView.invalidate();
                return;
            // Any task type not listed above, including negative ones, releases a RendererInfo
            // payload.
            default:
                ((RendererInfo) this.payload).release();
                return;
        }
    }

    private void deliverMessage() {
        PlayerMessage playerMessage = (PlayerMessage) this.payload;
        try {
            synchronized (playerMessage) {
            }
            // markProcessed runs in a finally block, so the message counts as processed even when
            // the sink throws; a PlayerException is logged and rethrown as a RuntimeException.
            try {
                playerMessage.sink.handleMessage(playerMessage.messageType, playerMessage.messageData);
            } finally {
                playerMessage.markProcessed(true);
            }
        } catch (PlayerException e) {
            Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds task type 19, which sends analytics event 1034 through the player's collector.
     */
    public TaskRunner(PlayerHolder player, int marker) {
        this.taskType = 19;
        this.payload = player;
    }

    /**
     * Builds task type 20 whose payload is the message alone; run hands it to deliverMessage.
     */
    public TaskRunner(PlayerHolder player, PlayerMessage message) {
        this.taskType = 20;
        this.payload = message;
    }
}
