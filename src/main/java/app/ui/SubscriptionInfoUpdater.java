/*
 * Writes the subscription name and expiry into two text views, but only while the activity, view
 * and account still match.
 */
package app.ui;

import android.widget.TextView;

import com.pelnemex.pro.MainActivity;

import org.json.JSONObject;

public final class SubscriptionInfoUpdater implements Runnable {
    public final MainActivity activity;
    public final TextView nameView;
    public final XtreamClient session;
    public final TextView endView;
    public final JSONObject info;

    public SubscriptionInfoUpdater(MainActivity activity, TextView nameView, XtreamClient session, TextView endView, JSONObject info) {
        this.activity = activity;
        this.nameView = nameView;
        this.session = session;
        this.endView = endView;
        this.info = info;
    }

    @Override
    public final void run() {
        // Each guard drops a stale update: a destroyed activity, a view no longer attached, or an
        // activity account that is no longer this same session object, compared by reference.
        if (!this.activity.destroyed && this.nameView.isAttachedToWindow() && this.activity.account == this.session) {
            this.nameView.setText("اسم الاشتراك الحالي: " + this.session.displayName());
            this.endView.setText("تاريخ نهاية الاشتراك: " + XtreamClient.formatExpiry(this.info));
        }

    }
}
