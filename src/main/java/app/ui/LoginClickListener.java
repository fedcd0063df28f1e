/*
 * Validates the username and password, then marks the activity busy and disables the button. It
 * also shows a checking status, hides the keyboard and hands the inputs to a ConnectTask on the
 * activity's I/O executor. The activity's loadingBusy flag is shared state: this listener sets it
 * but never clears it.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pelnemex.pro.MainActivity;

// Login button listener: reads the fields, moves to "checking" state, and runs the connect task on the I/O executor.
// loadingBusy blocks repeated clicks while a check is running.
public final class LoginClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText usernameField;
    public final EditText passwordField;
    public final EditText serverField;
    public final EditText codeField;
    public final Button loginButton;

    public LoginClickListener(MainActivity activity, EditText usernameField, EditText passwordField,
                       EditText serverField, EditText codeField, Button loginButton) {
        this.activity = activity;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.serverField = serverField;
        this.codeField = codeField;
        this.loginButton = loginButton;
    }

    @Override
    public void onClick(View v) {
        // Clicks made while a check is running are dropped.
        if (activity.loadingBusy) return;
        // The username and server are trimmed, but the password is kept as typed, so spaces in it
        // count.
        String user = usernameField.getText().toString().trim();
        String pass = passwordField.getText().toString();
        String server = serverField.getText().toString().trim();
        // If either field is empty, a prompt is shown and the button and busy flag are left
        // unchanged.
        if (user.isEmpty() || pass.isEmpty()) {
            activity.statusText.setText("أدخل اسم المستخدم وكلمة المرور");
            return;
        }
        final String serverFinal = server;
        final String userFinal = user;
        final String passFinal = pass;
        final String codeTrim = codeField.getText().toString().trim();
        // The flag and the disabled button are set before the task is queued, so a second tap
        // cannot start another connect.
        activity.loadingBusy = true;
        final Button btn = loginButton;
        btn.setEnabled(false);
        activity.statusText.setText("جارٍ التحقق من الاشتراك…");
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        activity.ioExecutor.execute(new ConnectTask(activity, serverFinal, userFinal, passFinal, codeTrim, btn));
    }
}
