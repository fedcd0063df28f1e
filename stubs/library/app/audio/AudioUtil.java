// Stand-in for a minified library type used only by library code the app never runs.
package app.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {
    public static AudioManager getAudioManager(Context context) { return null; }

    public static void checkState(boolean expression) {}
}
