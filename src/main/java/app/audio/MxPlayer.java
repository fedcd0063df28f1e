package app.audio;

/** Small text helpers for the player screens. */
public final class MxPlayer {
    private MxPlayer() {}

    /** Returns the label followed by the number, e.g. ("الموسم ", 2) gives "الموسم 2". */
    public static String withNumber(int number, String prefix) {
        return prefix + number;
    }
}
