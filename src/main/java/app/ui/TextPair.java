/*
 * Immutable pair of a name string and a value string.
 */
package app.ui;

public final class TextPair {
    public final String name;
    public final String value;

    public TextPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
