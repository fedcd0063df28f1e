/*
 * One class holds several small behaviours chosen by kind. As a MediaCodecSelector it reorders
 * video decoders; b and d pass events to listener objects; apply maps an input object;
 * getExtractorConstructor looks up FLAC or MIDI extractor constructors by reflection. The static
 * newPlayerBuilder reads the decoder preference and installs an instance as codec selector only in
 * software mode. getDecoderInfos and d behave the same for every kind.
 */
package app.ui;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import app.sorting.FileOrDecoderComparator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExtractorLoader implements MediaCodecSelector, u2.d_2, c0.o_2, c0.p_2 {
    @Override
    public List getDecoderInfos(String mimeType, boolean requiredExtractor, boolean allExtractors) throws MediaCodecUtil.DecoderQueryException {
        List decoders = MediaCodecUtil.getDecoderInfos(mimeType, requiredExtractor, allExtractors);
        // The list is copied, so sorting never touches MediaCodecUtil's list. Non-video lists
        // keep their original order.
        ArrayList sorted = new ArrayList(decoders);
        // startsWith is case-sensitive on the MIME type: "video/avc" is sorted, "audio/mp4a-latm"
        // is not. Collections.sort is stable, so decoders the comparator ranks equal keep the
        // platform's relative order.
        if (mimeType.startsWith("video/")) {
            Collections.sort(sorted, new FileOrDecoderComparator(4));
        }

        return sorted;
    }

    @Override
    public void b(Object listener) {
        switch (kind) {
            // Kind 5 passes the listener a new h0.i_2 built from the message "Player release timed
            // out." and the values 2 and 1003; a listener of another type throws
            // ClassCastException.
            case 5:
                ((z.m0_2) listener).f(new h0.i_2(2, new h0.l0_2("Player release timed out."), 1003));
                break;
            case 7:
                z.m0_2 pl = (z.m0_2) listener;
                pl.k();
                break;
            case 8:
                // These events only check the listener type.
                ((i0.i_2) listener).getClass();
                break;
            case 9:
                ((i0.i_2) listener).getClass();
                break;
            case 10:
                ((i0.i_2) listener).getClass();
                break;
            case 11:
                ((i0.i_2) listener).getClass();
                break;
            case 12:
                ((i0.i_2) listener).getClass();
                break;
            case 13:
                ((i0.i_2) listener).getClass();
                break;
            case 14:
                ((i0.i_2) listener).getClass();
                break;
            case 15:
                ((i0.i_2) listener).getClass();
                break;
            case 16:
                ((i0.i_2) listener).getClass();
                break;
            case 17:
                ((i0.i_2) listener).getClass();
                break;
            case 18:
                ((i0.i_2) listener).getClass();
                break;
            case 19:
                ((i0.i_2) listener).getClass();
                break;
            case 20:
                ((i0.i_2) listener).getClass();
                break;
            case 21:
                ((i0.i_2) listener).getClass();
                break;
            case 22:
                ((i0.i_2) listener).getClass();
                break;
            case 23:
                ((i0.i_2) listener).getClass();
                break;
            case 24:
                ((i0.i_2) listener).getClass();
                break;
            case 25:
                ((i0.i_2) listener).getClass();
                break;
            case 26:
                ((i0.i_2) listener).getClass();
                break;
            case 27:
                ((i0.i_2) listener).getClass();
                break;
            case 28:
                ((i0.i_2) listener).getClass();
                break;
            default:
                ((i0.i_2) listener).getClass();
        }
    }

    @Override
    public void d(Object listener, z.n_2 flags) {
        // d ignores kind: each call wraps flags in a new z.l0_2 and passes it to h on the
        // listener.
        z.m0_2 pl = (z.m0_2) listener;
        pl.h(new z.l0_2(flags));
    }

    public Constructor getExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        switch (kind) {
           case 2:
        // Class.forName throws ClassNotFoundException when the FLAC extension is not on the
        // classpath, whereas a present class whose isAvailable returns false yields null.
        Class flacLibrary = Class.forName("androidx.media3.decoder.flac.FlacLibrary");
        Method method = flacLibrary.getMethod("isAvailable");
        // Boolean.TRUE.equals treats a null or non-Boolean result as unavailable instead of
        // failing on unboxing.
        boolean isFlacNativeLibraryAvailable = Boolean.TRUE.equals(method.invoke(null));
        if (!isFlacNativeLibraryAvailable) {
            return null;
        } else {
        Class<? extends c1.n_2> flacExtractor = Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(c1.n_2.class);
        // The FLAC extractor is looked up through its constructor taking one int, the MIDI one
        // through its no-argument constructor; asSubclass throws ClassCastException if either
        // class is not a c1.n_2.
        Constructor extractorConstructor = flacExtractor.getConstructor(Integer.TYPE);
        return extractorConstructor;
        }
            // Every kind other than 2 takes the MIDI path.
            default:
                 Class<? extends c1.n_2> midiExtractor = Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(c1.n_2.class);
                    Constructor<? extends c1.n_2> constructor = midiExtractor.getConstructor();
                    return constructor;
        }
}

    public final int kind;

    @Override
    public Object apply(Object fn) {
        // Only kind 1 reads the field r of a b0.b_2; every other kind wraps the input in a new
        // i0.e_2, so the wrong input type throws ClassCastException on either path.
        switch (kind) {
            case 1:
                return ((b0.b_2) fn).r;
        }
        return new i0.e_2((c0.h0_2) fn);
    }

    public ExtractorLoader(int kind) {
        this.kind = kind;
    }

    /**
     * The builder every player of the app starts from (main player, multi-screen panes, the
     * local-file player). Renderers: the default ones plus the FFmpeg audio extension, which
     * DefaultRenderersFactory loads by reflection. With `display/decoder_mode` "software" (applied
     * when the player is opened again) FFmpeg is preferred and this class is the codec selector,
     * so software video decoders come first; "auto" keeps the platform order.
     */
    public static ExoPlayer.Builder newPlayerBuilder(Context context) {
        // A missing preference counts as "auto", and any stored value other than exactly
        // "software" takes the non-software path.
        boolean software = "software".equals(context.getSharedPreferences("display", Context.MODE_PRIVATE).getString("decoder_mode", "auto"));
        DefaultRenderersFactory renderers = new DefaultRenderersFactory(context)
                .setExtensionRendererMode(software ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        // getDecoderInfos does not read kind, so the 4 here has no effect on decoder ordering.
        if (software) renderers.setMediaCodecSelector(new ExtractorLoader(4));
        return new ExoPlayer.Builder(context, renderers);
    }

    public ExtractorLoader(h0.c0_2 player) {
        // The player argument is not stored; the instance only records kind 6, which takes the
        // default branch of b, apply and getExtractorConstructor.
        this.kind = 6;
    }
}
