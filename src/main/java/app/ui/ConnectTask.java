/*
 * Signs in on a background thread. It builds a list of candidate servers, tries each until one
 * verifies the account, stores the session and posts the result or the last error to the UI
 * thread.
 */
package app.ui;

import android.widget.Button;

import com.pelnemex.pro.MainActivity;

import app.prefs.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConnectTask implements Runnable {
	public final MainActivity activity;
	public final String host, username, password, profileName;
	public final Button button;
	public ConnectTask(MainActivity a, String h, String u, String p, String pr, Button b) {
		activity = a;
		host = h;
		username = u;
		password = p;
		profileName = pr;
		button = b;
	}
	@Override
	public final void run() {
	Exception err = null;
	try {
	ArrayList<String> servers = new ArrayList<>();
	// A typed host is the only candidate; otherwise the bundled servers.json string array supplies
	// them.
	if (!host.isEmpty()) {
		servers.add(XtreamClient.normalizeServer(host));
	} else {
		try (InputStream stream = activity.getAssets().open("servers.json")) {
		ByteArrayOutputStream bu = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int read;
		while ((read = stream.read(chunk)) != -1) bu.write(chunk, 0, read);
		JSONArray arr = new JSONArray(bu.toString("UTF-8"));
		for (int i = 0; i < arr.length(); i++) servers.add(XtreamClient.normalizeServer(arr.getString(i)));
		}
	}
	boolean fixedIsRemoteConfig = false;
	if (host.isEmpty()) {
		JSONObject cfg;
		try {
		// If the fetch fails, the cached config is used. A hosts array in it replaces the whole
		// list, with duplicates removed.
		cfg = RemoteConfig.fetchConfig(activity);
		} catch (Exception e) {
		cfg = RemoteConfig.loadCachedConfig(activity);
		}
		JSONArray cfgHosts = cfg.optJSONArray("hosts");
		if (cfgHosts != null) {
		servers.clear();
		for (int i = 0; i < cfgHosts.length(); i++) {
		String s = XtreamClient.normalizeServer(cfgHosts.getString(i));
		if (!servers.contains(s)) servers.add(s);
		}
		fixedIsRemoteConfig = true;
		}
	}
	// Servers saved for this user are tried first
	if (host.isEmpty()) {
		// Walking from the end and inserting at index 0 leaves earlier entries in front. For
		// example, saved A then B gives A, B, then the rest. With a remote list, only hosts
		// already in it are moved.
		JSONArray map = TextNormalizer.loadSessions(activity);
		for (int m = map.length() - 1; m >= 0; m--) {
		JSONObject e = map.getJSONObject(m);
		if (!username.equals(e.optString("user"))) continue;
		String s = XtreamClient.normalizeServer(e.getString("server"));
		if (!fixedIsRemoteConfig || servers.contains(s)) {
		servers.remove(s);
		servers.add(0, s);
		}
		}
		}
		XtreamClient ok = null;
    	// The first server that verifies wins; err keeps only the most recent failure.
    	for (String s : servers) {
		try {
		XtreamClient acc = new XtreamClient(activity, s, username, password);
		acc.verifyAccount();
		ok = acc;
		break;
		} catch (Exception e) {
		err = e;
		}
		}
		if (ok == null) {
		if (err != null) {
		throw err;
		} else {
		// Reached only when the candidate list was empty.
		throw new ErrorCodeException("NO-HOST", "لا يوجد خادم مضبوط. أدخل خادم الاشتراك أو اضبط اللوحة.");
		}
		}
		activity.account = ok;
		boolean saved;
		try {
		XtreamClient a = activity.account;
		String raw = new JSONObject().put("server", a.baseUrl).put("user", a.extra).put("password", a.password).toString();
		// The profile name falls back to the account's extra value when left blank.
		String withName = new JSONObject(raw).put("name", profileName.isEmpty() ? activity.account.extra : profileName).toString();
		PreferenceStore.putString(activity, "session", withName);
		TextNormalizer.addSession(activity, withName);
		saved = true;
		} catch (Exception e) {
		// A failed save clears the stored session, and the UI is told through the false flag.
		activity.getSharedPreferences("session", 0).edit().clear().apply();
		saved = false;
		}
		activity.runOnUiThread(new ActionRunnable(activity, saved, 0));
		// Returning here skips the error dispatch below.
		return;
		} catch (Exception e) {
		err = e;
		}
		activity.runOnUiThread(new DispatchTask(activity, button, err, 5));
	}
}
