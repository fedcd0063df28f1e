package app.ui;

import e0.OptionsProvider;

import java.util.HashMap;

/**
 * Abstract base for OptionsProvider implementations. It holds no state of its own.
 */
public abstract class CommonBase implements OptionsProvider {
    public static final int DEFAULT_FLAGS = 0;

    static {
        // The map is created but never kept.
        new HashMap<>();
    }
}
