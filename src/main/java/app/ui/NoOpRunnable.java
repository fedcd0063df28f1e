/*
 * Runnable whose run does nothing, for mode 0 and any other value.
 */
package app.ui;

public final class NoOpRunnable implements Runnable {
    public final int mode;
    public NoOpRunnable(int mode) {
        this.mode = mode;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                break;
        }
    }
}
