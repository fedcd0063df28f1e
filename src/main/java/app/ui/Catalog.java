package app.ui;

import java.util.ArrayList;

/** One section's content as loaded from the panel: its categories and its items. */
public final class Catalog {
    /** TextPair name = category id, value = label. */
    public final ArrayList<TextPair> categories = new ArrayList<>();
    public final ArrayList<Channel> channels = new ArrayList<>();
}
