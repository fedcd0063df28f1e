package app.ui;

public final class ActionRunnable3 implements Runnable {
    public final int mode;
    public ActionRunnable3(int n) {
        this.mode = n;
    }
    @Override
    public final void run() {
        // Every mode, including 0, leaves run without any effect.
        switch (mode) {
            case 0:
                break;
        }
    }
    private final void doNothing() {}
}
