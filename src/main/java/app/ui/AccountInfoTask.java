/*
 * Serves two roles for the playback screen. As a selection callback, it opens a dialog with three
 * recording lengths (15, 30 and 60 minutes) and hands the chosen channel to a click listener with
 * code 1. As a task, it fetches the account's user info, builds a text summary and posts it to the
 * UI with code 8.
 */
package app.ui;

import app.audio.DispatchTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class AccountInfoTask implements ThrowingRunnable, SelectionCallback {
	public final PlaybackController context;
	public AccountInfoTask(PlaybackController c) {
		context = c;
	}
	@Override
	public void onItemSelected(Channel item) {
	DialogBuilder dialog = new DialogBuilder(context.activity);
	dialog.title = "مدة التسجيل — اترك التطبيق مفتوحًا";
	String[] items = {"15 دقيقة", "30 دقيقة", "60 دقيقة"};
	DialogClickListener listener = new DialogClickListener(context, item, 1);
	dialog.items = items;
	dialog.listener = listener;
	dialog.buildAndShow();
	}
	@Override
	public void run() throws Exception {
	// Throws a plain Exception when the response has no user_info object, so the caller handles
	// the failure.
	JSONObject user = new JSONObject(context.model.requestWithFallback(context.model.buildApiUrl(null))).optJSONObject("user_info");
	if (user == null) throw new Exception();
	String exp = user.optString("exp_date");
	try {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
	// exp_date is read as Unix seconds, so it is scaled to milliseconds; an empty or non-numeric
	// value throws here and becomes the fallback text.
	exp = TextNormalizer.normalize(sdf.format(new Date(Long.parseLong(exp) * 1000)));
	} catch (Exception e) {
	exp = "غير محدد";
	}
	// The password comes from the model, not the response; a missing count shows a dash.
	String full = "اسم الاشتراك: " + user.optString("username")
	+ "\nكلمة السر: " + context.model.password
	+ "\nالحالة: " + user.optString("status")
	+ "\nنهاية الاشتراك: " + exp
	+ "\nالاتصالات الحالية: " + user.optString("active_cons", "—")
	+ "\nعدد الاتصالات المسموح: " + user.optString("max_connections", "—");
	context.runOnUi(new DispatchTask(context, full, 8));
	}
}
