package com.pelnemex.pro;

import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubservers.StubServers;

/** The app as a user starts it: MainActivity under Robolectric, with the stand-in servers on this machine. */
public final class App implements AutoCloseable {
    public final StubServers servers;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    private App(StubServers servers) {
        this.servers = servers;
    }

    /** Starts the stand-ins and the activity, and passes the device setup screen with its default choice. */
    public static App start() throws Exception {
        App app = open();
        View save = Screen.text(app.root(), "Save");
        if (save != null) {
            save.performClick();
            Screen.waitFor(() -> !"device".equals(app.activity.screenName));
        }
        return app;
    }

    /** Starts the stand-ins and the activity on its first screen. */
    public static App open() throws Exception {
        App app = new App(StubServers.start().installRouting());
        app.launch();
        return app;
    }

    /** Creates a new activity, as a restart of the app does (preferences and files stay). */
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Screen.idle();
    }

    public void restart() {
        controller.pause().stop().destroy();
        launch();
    }

    public View root() {
        return activity.getWindow().getDecorView();
    }

    /** Fills the login form with the stand-in panel as the server and submits it. */
    public void submitLogin(String user, String password) {
        View root = root();
        ((EditText) Screen.tag(root, "login-user")).setText(user);
        ((EditText) Screen.tag(root, "login-password")).setText(password);
        if (Screen.tag(root, "login-host") == null) Screen.text(root, "إعداد الخادم").performClick();
        ((EditText) Screen.tag(root, "login-host")).setText(servers.panelUrl());
        Screen.tag(root, "login-submit").performClick();
    }

    /** Logs in to the stand-in panel and waits for the home screen. */
    public App login(String user, String password) {
        submitLogin(user, password);
        if (!Screen.waitFor(() -> "home".equals(activity.screenName))) {
            throw new AssertionError("no home screen after login; status: " + activity.statusText.getText() + "\n" + Screen.dump(root()));
        }
        return this;
    }

    /** Opens a home section by its tile: a first tap downloads the list when it is not loaded yet, the next opens it. */
    public App openSection(String section) {
        Screen.tag(root(), "home-section-" + section).performClick();
        Screen.waitFor(() -> "library".equals(activity.screenName) || !activity.loadingBusy);
        if (!"library".equals(activity.screenName)) Screen.tag(root(), "home-section-" + section).performClick();
        if (!Screen.waitFor(() -> "library".equals(activity.screenName) && !activity.visibleItems.isEmpty())) {
            throw new AssertionError("section " + section + " did not open\n" + Screen.dump(root()));
        }
        return this;
    }

    /** Taps the library item with this stream id (vod/series: opens its details and waits for them). */
    public App openItem(String id) {
        int position = -1;
        for (int i = 0; i < activity.visibleItems.size(); i++) if (activity.visibleItems.get(i).id.equals(id)) position = i;
        activity.channelList.performItemClick(null, position, position);
        if (!Screen.waitFor(() -> "details".equals(activity.screenName) && !activity.loadingBusy)) {
            throw new AssertionError("no details for " + id + "\n" + Screen.dump(root()));
        }
        return this;
    }

    @Override
    public void close() {
        try {
            controller.pause().stop().destroy();
        } finally {
            servers.close();
        }
    }
}
