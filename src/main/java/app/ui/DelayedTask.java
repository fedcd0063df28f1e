/*
 * Runnable that carries out one deferred MiniPlayer action, chosen by type when it runs. Types 0
 * and 1 both move the player back to its saved translation with dragTo. Type 2 makes the player
 * view lay out and redraw again, and type 3 leaves fullscreen. Any other type shows a short toast.
 */
package app.ui;

import android.widget.Toast;

public final class DelayedTask implements Runnable {
    public final int type;
    public final MiniPlayer target;

    public DelayedTask(MiniPlayer target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        // Types 0 and 1 run identical code. Any value outside 0..3, negatives included, reaches
        // the toast branch.
        switch (type) {
            case 0:
                target.dragTo(target.savedTranslationX, target.savedTranslationY);
                break;
            case 1:
                target.dragTo(target.savedTranslationX, target.savedTranslationY);
                break;
            case 2:
                target.playerView.requestLayout();
                target.playerView.invalidate();
                break;
            case 3:
                target.exitFullscreen(true);
                break;
            default:
                // The toast uses the MiniPlayer's activity as its context.
                Toast.makeText(target.activity,
                        "\u0627\u0641\u062a\u062d \u0627\u0644\u0634\u0627\u0634\u0629 \u0627\u0644\u0645\u062a\u0639\u062f\u062f\u0629 \u0645\u0646 \u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629",
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
