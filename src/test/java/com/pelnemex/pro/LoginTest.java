/*
 * Checks login: correct credentials reach home and survive a restart, while an empty form, a wrong
 * password and an unreachable host each leave their own status message with a bracketed code. The
 * last step clears the host so the app falls back to the hosts from its configuration and logs in.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void rightLoginOpensHome() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            assertEquals("home", app.activity.screenName);
            // the session is stored: a restart opens home again without the login screen
            app.restart();
            assertEquals("home", app.activity.screenName);
        }
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnreachableServerShowTheirMessage() throws Exception {
        try (App app = App.start()) {
            View submit = Screen.tag(app.root(), "login-submit");
            // Empty fields are rejected at once without a request, so no wait is needed before
            // reading the status.
            submit.performClick();
            assertEquals("أدخل اسم المستخدم وكلمة المرور", app.activity.statusText.getText().toString());
            app.submitLogin("demo", "wrong");
            // The submit button is enabled again when an attempt ends, so waiting on it marks that
            // the server's answer has been handled.
            assertTrue(Screen.waitFor(submit::isEnabled));
            assertEquals("الخادم رفض اسم المستخدم أو كلمة المرور لهذا الاشتراك. [AUTH]", app.activity.statusText.getText().toString());
            EditText host = (EditText) Screen.tag(app.root(), "login-host");
            // Binding port 0 obtains a free local port, and closing the socket at the end of the
            // try leaves nothing listening, so the connection is refused.
            try (ServerSocket socket = new ServerSocket(0)) { host.setText("http://127.0.0.1:" + socket.getLocalPort()); }
            ((EditText) Screen.tag(app.root(), "login-password")).setText("demo123");
            submit.performClick();
            assertTrue(Screen.waitFor(submit::isEnabled));
            assertEquals("تعذر الاتصال بالخادم من هذه الشبكة. جرّب شبكة أخرى. [CONNECT]", app.activity.statusText.getText().toString());
            // with no server typed, the hosts of the signed config (the stand-in panel) are tried
            host.setText("");
            submit.performClick();
            assertTrue(Screen.waitFor(() -> "home".equals(app.activity.screenName)));
        }
    }
}
