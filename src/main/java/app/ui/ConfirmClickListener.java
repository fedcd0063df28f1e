/*
 * Handles the clicks of a two-step flow for one stored subscription. A mode-0 instance listens to
 * a list dialog and either saves the user as the session or opens a confirmation. That
 * confirmation's positive button gets a mode-1 instance for the same user, which deletes the
 * subscription.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelnemex.pro.MainActivity;

import org.json.JSONObject;

// Mode 0: subscription menu (first item loads it, otherwise asks to delete); mode 1: deletes the subscription.
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject user;

    public ConfirmClickListener(final MainActivity activity, final JSONObject user, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        switch (mode) {
            case 0: {
                // w is the index of the tapped list item; every index other than 0 leads to the
                // delete confirmation.
                if (w == 0) {
                    activity.saveSession(user);
                } else {
                    DialogBuilder confirm = new DialogBuilder(activity);
                    confirm.message = "حذف بيانات هذا الاشتراك من الجهاز؟";
                    // Deletion runs only after this second tap; the negative button has no
                    // listener, so it just closes the dialog.
                    confirm.addButton(DialogInterface.BUTTON_POSITIVE, "حذف", new ConfirmClickListener(activity, user, 1));
                    confirm.addButton(DialogInterface.BUTTON_NEGATIVE, "إلغاء", null);
                    confirm.buildAndShow();
                }
                break;
            }
            default: {
                try {
                    // The stored key is compared with the active account's base URL and extra
                    // joined by a newline; on a match the user is also logged out, so the session
                    // no longer refers to the removed data.
                    TextNormalizer.deleteSubscription(activity, TextNormalizer.subscriptionKey(user)); if (activity.account != null && TextNormalizer.subscriptionKey(user).equals(activity.account.baseUrl + "\n" + activity.account.extra)) activity.logout();
                } catch (Exception e) {
                    Toast.makeText(activity, "تعذر حذف الاشتراك", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
