// Stand-in for a minified library type used only by library code the app never runs.
package app.audio;

public class AudioFocusManager {
    public core.PlaybackError playbackError;

    public void setFocusState(int state) {}

    public void setVolumeMultiplier(int command) {}

    public void releaseFocus() {}
}
