package app.ui;

import java.io.IOException;

/** I/O exception carrying an error code. */
public final class ErrorCodeException extends IOException {
    /**
     * The code is kept separately from the message, which goes to IOException.
     */
    public final String code;
    public ErrorCodeException(String code, String message) {
        super(message);
        this.code = code;
    }
}
