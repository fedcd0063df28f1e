/*
 * Runnable that closes a StackedDialog when run, choosing dismiss or cancel from an integer tag
 * fixed at construction.
 */
package app.ui;

/**
 * Dialog-lifecycle actions. Integer-tagged:
 * <ul>
 *   <li><b>0</b> — {@link StackedDialog#dismiss()}.</li>
 *   <li><b>other</b> — {@link StackedDialog#cancel()}.</li>
 * </ul>
 */
public final class DialogDismissTask implements Runnable {
    private final int action;
    private final StackedDialog dialog;

    public DialogDismissTask(StackedDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Only tag 0 dismisses; every other value, negatives included, cancels.
        switch (action) {
            case 0: dialog.dismiss(); break;
            default: dialog.cancel();
        }
    }
}
