package app;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import app.ui.Channel;
import app.ui.StackedDialog;
import app.ui.UiTask;

import com.pelnemex.pro.MainActivity;
import com.pelnemex.pro.R;

import org.json.JSONObject;

/**
 * Click listener for the MainActivity views that take a (target, argument) pair:
 * 0 episode thumbnail, 1 password visibility toggle, 2 technical-support button, 3 saved-account tile;
 * kind 4 (target a PlayerController) serves the overlay's text buttons and runs their action.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final Object argument;
    public final int kind;

    public ViewClickListener(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // Same path as the "play" buttons of the details page: offer to resume, else play.
                ((MainActivity) target).resumeOrPlay((Channel) argument);
                return;
            }
            case 1: {
                EditText password = (EditText) target;
                ImageButton eye = (ImageButton) argument;
                int start = password.getSelectionStart();
                int end = password.getSelectionEnd();
                // 129 is a hidden password (text | password), 145 a visible one (text | visible password).
                boolean hidden = password.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                password.setInputType(hidden
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // setInputType resets the cursor; the caret stays where the user left it.
                if (start >= 0 && end >= 0) password.setSelection(Math.min(start, password.length()), Math.min(end, password.length()));
                eye.setImageResource(hidden ? R.drawable.menu_eye : R.drawable.login_eye_hidden);
                eye.setContentDescription(hidden ? "إخفاء كلمة المرور" : "إظهار كلمة المرور");
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                Button support = (Button) argument;
                // Disabled until the support number has been checked; BackgroundAction re-enables it.
                support.setEnabled(false);
                activity.backgroundExecutor.execute(new UiTask(activity, support, 2));
                return;
            }
            case 4: {
                ((Runnable) argument).run();
                return;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                StackedDialog.dismissAll(activity);
                // The trailing tile (no account) adds a subscription through the login screen.
                if (argument == null) activity.showLogin();
                else activity.saveSession((JSONObject) argument);
            }
        }
    }
}
