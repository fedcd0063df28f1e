package app.audio;

/** Small text helpers for the player screens. */
public final class TextHelper {
    private TextHelper() {}

    /** Returns the label followed by the number, e.g. ("الموسم ", 2) gives "الموسم 2". */
    public static String withNumber(int number, String prefix) {
        return prefix + number;
    }
}
