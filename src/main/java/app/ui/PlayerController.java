/*
 * Lays a playback control overlay over a FrameLayout that hosts an ExoPlayer, for either touch or
 * TV remote use, and keeps it in step with the player. The constructor builds a top bar, a bottom
 * bar with a 0..1000 timeline and labeled buttons, and a centre row with play/pause between seek
 * or channel buttons. In touch mode it also adds volume and brightness sliders, then a centred
 * notice view, and registers a player listener. Visibility goes through setControlsVisible, while
 * showControls and showNotice post their hide tasks on one main-thread handler, and the locked
 * flag leaves only the lock button usable. Side panels such as the track menu replace the controls
 * and are tracked in listPanel. release must come last, because it clears every pending task, the
 * listener and all added views, and restores the window brightness.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import app.ViewClickListener;
import app.audio.DispatchTask;
import app.audio.TaskRunner;
import app.playback.ControlTarget;

import com.pelnemex.pro.MainActivity;
import com.pelnemex.pro.R;

/**
 * Adds its views to the caller's root and removes them again in release, so one instance serves
 * one player session.
 */
public final class PlayerController {
    /**
     * Delay before the hide task runs; each showControls call cancels the pending one and restarts
     * this full delay.
     */
    private static final long CONTROLS_TIMEOUT_MS = 5_000L;
    /**
     * Window in which another seek in the same direction adds to the seconds shown in the notice
     * instead of starting over.
     */
    private static final long DOUBLE_TAP_TIMEOUT_MS = 1_500L;

    public final Activity activity;
    public final ExoPlayer player;
    public final FrameLayout root;
    /**
     * Kept as single instances so handler.removeCallbacks can cancel a pending post of the same
     * task before it is posted again.
     */
    public final PlayerActionRunnable hideControlsTask = new PlayerActionRunnable(this, 0);
    public final PlayerActionRunnable hideNoticeTask = new PlayerActionRunnable(this, 3);
    /**
     * Main-looper handler shared by every delayed task here; release empties it with one
     * removeCallbacksAndMessages(null) call.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LinearLayout topBar;
    public final LinearLayout bottomBar;
    public final Button playPauseButton;
    public final Button episodesButton;
    public final Button lockButton;
    public final SeekBar timelineBar;
    public final TextView titleView;
    /**
     * Non-null only while a side panel is attached to root; hideSidePanel, handleBack and
     * showTracksMenu rely on that.
     */
    public LinearLayout listPanel;
    public final TextView noticeView;
    public final ImageView timelineIcon;

    public final FrameLayout seekOverlay;
    public final PlayerEventListener playerListener;
    /**
     * False only when the display mode resolves to TV; it decides gesture handling, seek
     * accumulation in the notice, and whether the lock button may show.
     */
    public final boolean touchMode;
    public GestureDetector gestureDetector;
    /**
     * While true, the bottom bar and centre overlay stay hidden, top bar children other than
     * lockButton are INVISIBLE, and seekBy ignores input.
     */
    public boolean locked;
    public boolean seeking;
    public boolean released;
    /**
     * A negative value is the window's no-override setting, which release writes back unchanged.
     */
    public final float originalBrightness;
    public long seekAccumulatedSeconds;
    /**
     * +1 or -1 after the first seek, 0 before it, so the first seek never matches and starts a
     * fresh count.
     */
    public int seekDirection;
    /**
     * Time of the last seek in SystemClock.uptimeMillis, compared against DOUBLE_TAP_TIMEOUT_MS.
     */
    public long lastSeekTime;

    public PlayerController(MainActivity activity, ExoPlayer player, FrameLayout root, String title, Runnable onBackToChannels, Runnable onEpisodes, Runnable onMultiView, StringSupplier zoom, Runnable onPrevChannel, Runnable onNextChannel) {
        this.activity = activity;
        this.player = player;
        this.root = root;
        // Read before any slider can change the window, so release can restore the value the
        // window had before this overlay existed.
        originalBrightness = activity.getWindow().getAttributes().screenBrightness;

        topBar = new LinearLayout(activity);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        int hp = dp(24);
        topBar.setPadding(hp, dp(8), hp, dp(8));
        // Forces left-to-right order, so the row of buttons does not mirror under a right-to-left
        // locale.
        topBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        topBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xBB000000, 0}));
        topBar.addView(createIconButton("\u2699", "إعدادات التشغيل", new PlayerActionRunnable(this, 4), true), new LinearLayout.LayoutParams(dp(44), dp(44)));
        addMarginButton(topBar, createIconButton("\u2691", "مشكلة في التشغيل", new PlayerActionRunnable(this, 5), true));
        lockButton = createIconButton("\u25A3", "قفل التحكم", new PlayerActionRunnable(this, 6), false);
        addMarginButton(topBar, lockButton);
        addMarginButton(topBar, createIconButton("\u25B1", "إرسال الشاشة", new TaskRunner(13, activity), false));
        titleView = createTextView(16, title);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Weight 1 with zero width makes the title take the space left between the icon buttons
        // and the back button, ellipsized at the end when too long.
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button backButton = createIconButton("\u279C", "رجوع إلى القنوات", onBackToChannels, true);
        backButton.setTag("player-back");
        topBar.addView(backButton, new LinearLayout.LayoutParams(dp(44), dp(44)));
        root.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(68), Gravity.TOP));

        bottomBar = new LinearLayout(activity);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setPadding(dp(40), 0, dp(40), dp(10));
        bottomBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0xBB000000}));
        timelineBar = new SeekBar(activity);
        // The timeline is scaled to a fixed 0..1000 range rather than to the media duration.
        timelineBar.setMax(1000);
        timelineBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        timelineBar.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
        timelineBar.setContentDescription("موضع التشغيل");
        LinearLayout playbackRow = new LinearLayout(activity);
        playbackRow.setGravity(Gravity.CENTER_VERTICAL);
        playbackRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        playbackRow.addView(timelineBar, new LinearLayout.LayoutParams(0, dp(30), 1));
        timelineIcon = new ImageView(activity);
        timelineIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playbackRow.addView(timelineIcon, new LinearLayout.LayoutParams(dp(32), dp(30)));
        bottomBar.addView(playbackRow);
        timelineBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        LinearLayout controls = new LinearLayout(activity);
        controls.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        controls.addView(createLabeledButton("متعدد الشاشات", R.drawable.hplib_ic_grid, onMultiView), new LinearLayout.LayoutParams(0, dp(48), 1));
        controls.addView(createLabeledButton("نسبة أبعاد", R.drawable.hp_aspect_ratio, new DispatchTask(this, zoom, 11)), new LinearLayout.LayoutParams(0, dp(48), 1));
        episodesButton = createLabeledButton("قائمة القنوات", R.drawable.hp_episodes, onEpisodes);
        controls.addView(episodesButton, new LinearLayout.LayoutParams(0, dp(48), 1));
        bottomBar.addView(controls);
        root.addView(bottomBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(96), Gravity.BOTTOM));

        seekOverlay = new FrameLayout(activity);
        LinearLayout sk = new LinearLayout(activity);
        sk.setGravity(Gravity.CENTER);
        sk.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Decided once, from the item current at construction: ids starting with vod: or series:
        // get 10 second seek buttons, and anything else, including no item, gets channel buttons.
        boolean series = isSeriesContent();
        Button backChannel = series ? createSeekButton(false) : createIconButton("\u25B6|", "القناة التالية", onNextChannel, false);
        backChannel.setContentDescription(series ? "رجوع 10 ثوانٍ" : "القناة التالية");
        // The tag is set whichever kind of button was built above.
        backChannel.setTag("seek-back-10");
        sk.addView(backChannel, new LinearLayout.LayoutParams(0, dp(64), 1));

        playPauseButton = createIconButton("\u2161", "تشغيل أو إيقاف", new PlayerActionRunnable(this, 7), false);
        sk.addView(playPauseButton, new LinearLayout.LayoutParams(0, dp(64), 1));

        Button fwdChannel = series ? createSeekButton(true) : createIconButton("|\u25C0", "القناة السابقة", onPrevChannel, false);
        fwdChannel.setContentDescription(series ? "تقديم 10 ثوانٍ" : "القناة السابقة");
        fwdChannel.setTag("seek-forward-10");
        sk.addView(fwdChannel, new LinearLayout.LayoutParams(0, dp(64), 1));
        FrameLayout.LayoutParams skParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(72), Gravity.CENTER);
        skParams.leftMargin = dp(100);
        skParams.rightMargin = dp(100);
        seekOverlay.addView(sk, skParams);
        // A stored mode of "tv" forces the TV layout, "auto" (the default) follows the
        // configuration's UI mode type, and any other value gives the touch layout.
        String mode = activity.getSharedPreferences("display", Context.MODE_PRIVATE).getString("mode", "auto");
        boolean isTv = mode.equals("tv") || (mode.equals("auto") && (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION);
        touchMode = !isTv;
        if (!isTv) {
            // gestureDetector stays null in TV mode.
            gestureDetector = new GestureDetector(activity, new PlayerGestureListener(this));
        }
        if (isTv) {
            lockButton.setVisibility(View.GONE);
            timelineBar.setTag("tv-playback-timeline");
            timelineBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // In TV mode the timeline gets its own key handler and a focus outline, because remote
            // navigation moves by focus.
            timelineBar.setOnKeyListener(new KeyHandler(1, this));
            GradientDrawable focused = new GradientDrawable();
            focused.setColor(0x3312435C);
            focused.setCornerRadius(dp(6));
            focused.setStroke(dp(2), 0xFF59CFFF);
            StateListDrawable timelineFocus = new StateListDrawable();
            timelineFocus.addState(new int[]{android.R.attr.state_focused}, focused);
            // The empty state set matches every state, so it must follow the focused entry; a
            // StateListDrawable uses the first entry that matches.
            timelineFocus.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            timelineBar.setBackground(timelineFocus);
        }
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (!isTv) {
            // Stream 3 is AudioManager.STREAM_MUSIC, so the slider spans that stream's 0..max
            // volume steps.
            showVerticalSlider(false, audio.getStreamMaxVolume(3), audio.getStreamVolume(3), new ControlTarget(4, audio), "الصوت");
        }
        // A negative brightness starts the slider at the middle value 50; otherwise 0.0..1.0 maps
        // to 0..100, for example 0.37 gives 37.
        int brightness = originalBrightness < 0f ? 50 : (int) (originalBrightness * 100f);
        if (!isTv) {
            showVerticalSlider(true, 100, brightness, new ControlTarget(5, activity), "السطوع");
        }

        // The margins keep the centre overlay between the 68 dp top bar and the 96 dp bottom bar.
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        overlayParams.topMargin = dp(70);
        overlayParams.bottomMargin = dp(96);
        root.addView(seekOverlay, overlayParams);
        playerListener = new PlayerEventListener(1, this);
        noticeView = createTextView(24, "");
        noticeView.setTag("aspect-notice");
        noticeView.setGravity(Gravity.CENTER);
        noticeView.setPadding(dp(24), dp(12), dp(24), dp(12));
        noticeView.setBackgroundColor(0xB0000000);
        noticeView.setVisibility(View.GONE);
        // Added last so it sits above the other views; showNotice also brings it to the front each
        // time.
        root.addView(noticeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        player.addListener(playerListener);
        // Controls start hidden; the posted task runs only after the constructor has returned.
        setControlsVisible(false);
        handler.post(new ScheduledRunnable(2, this));
    }

    /**
     * The slider lives inside seekOverlay, so it shows and hides with the centre row and the lock
     * state. Brightness goes on the right edge, volume on the left, and every change goes through
     * BrightnessSeekListener with the given ControlTarget.
     */
    public final void showVerticalSlider(boolean brightnessSlider, int max, int value, ControlTarget gesture, String title) {
        FrameLayout box = new FrameLayout(activity);
        SeekBar bar = new SeekBar(activity);
        bar.setMax(max);
        bar.setProgress(value);
        bar.setContentDescription(title);
        // Rotation applies only at draw time: the bar is still laid out as 130 x 36 dp, centred in
        // the 68 x 190 dp box, and after -90 degrees it appears upright with its minimum at the
        // bottom.
        bar.setRotation(-90f);
        bar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        bar.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(dp(130), dp(36), Gravity.CENTER);
        box.addView(bar, barParams);
        ImageView inset = new ImageView(activity);
        // The icon sits in a 36 dp strip at the bottom of the box, overlapping the lower end of
        // the rotated bar.
        inset.setImageResource(brightnessSlider ? R.drawable.hp_bright_7 : R.drawable.hp_volume_3);
        inset.setScaleType(ImageView.ScaleType.FIT_CENTER);
        inset.setPadding(dp(18), dp(4), dp(18), dp(4));
        FrameLayout.LayoutParams insetParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(36), Gravity.BOTTOM);
        box.addView(inset, insetParams);
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(dp(68), dp(190), Gravity.CENTER_VERTICAL | (brightnessSlider ? Gravity.RIGHT : Gravity.LEFT));
        boxParams.leftMargin = dp(32);
        boxParams.rightMargin = dp(32);
        seekOverlay.addView(box, boxParams);
        bar.setOnSeekBarChangeListener(new BrightnessSeekListener(this, gesture));
    }

    /**
     * Returns true when it consumed the back press, after closing an open side panel or, failing
     * that, unlocking the controls, and then showing the controls again. With no panel and no lock
     * it changes nothing and returns false, leaving the back press to the caller.
     */
    public final boolean handleBack() {
        if (listPanel != null) hideSidePanel();
        else if (locked) {
            locked = false;
            updateLockButton();
        } else return false;
        showControls();
        return true;
    }

    public final void hideSidePanel() {
        if (listPanel != null) {
            root.removeView(listPanel);
            listPanel = null;
        }
    }

    /**
     * Clears every pending callback first, so no hide or scheduled task can run against views
     * removed below.
     */
    public final void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        player.removeListener(playerListener);
        hideSidePanel();
        root.removeView(topBar);
        root.removeView(bottomBar);
        root.removeView(seekOverlay);
        root.removeView(noticeView);
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.screenBrightness = originalBrightness;
        activity.getWindow().setAttributes(attrs);
    }

    /**
     * Converts dp to pixels with rounding; for example density 2.75 turns dp(24) into 66 pixels.
     */
    public final int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public final Button createTextButton(String text, Runnable action) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextSize(14);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setPadding(0, 0, 0, 0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        // The button has only a focus tint and is transparent otherwise, so a remote focus shows
        // while touch use sees no background.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(0x88534AAA));
        bg.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        button.setBackground(bg);
        button.setOnClickListener(new ViewClickListener(this, action, 4));
        return button;
    }

    /**
     * label is only a key for picking the drawable, and the button text stays empty. Keys not
     * listed, such as the back arrows, fall back to hplib_ic_back. small is passed as
     * applyIconBackground's large argument: true gives a filled gradient circle with a 24 dp icon,
     * false a transparent circle with a 32 dp icon.
     */
    public final Button createIconButton(String label, String description, Runnable action, boolean small) {
        Button button = createTextButton("", action);
        button.setContentDescription(description);
        int icon = R.drawable.hplib_ic_back;
        switch (label) {
            case "\u2699": icon = R.drawable.hplib_ic_settings; break;
            case "\u2691": icon = R.drawable.flag; break;
            case "\u25A3": icon = R.drawable.hplib_ic_unlock; break;
            case "\u25B1": icon = R.drawable.chromecast_filled; break;
            case "\u25B6|": icon = R.drawable.hplib_ic_next; break;
            case "\u2161": icon = R.drawable.hplib_ic_pause; break;
            case "|\u25C0": icon = R.drawable.hplib_ic_previous; break;
            default: break;
        }
        applyIconBackground(button, icon, small);
        return button;
    }

    public final boolean isSeriesContent() {
        var item = player.getCurrentMediaItem();
        // With no current item this returns false, so the channel variant and the seekBy guard
        // both treat that case as non-series.
        return item != null && (item.mediaId.startsWith("vod:") || item.mediaId.startsWith("series:"));
    }

    public final Button createLabeledButton(String title, int iconRes, Runnable action) {
        Button button = createTextButton(title, action);
        // mutate gives this button its own drawable state, so setting bounds here does not touch
        // the shared resource drawable.
        var icon = activity.getDrawable(iconRes).mutate();
        icon.setBounds(0, 0, dp(24), dp(24));
        // The icon goes at the end of the text; with the default layout direction it sits to the
        // right of the label.
        button.setCompoundDrawables(null, null, icon, null);
        button.setCompoundDrawablePadding(dp(8));
        button.setPadding(dp(12), 0, dp(12), 0);
        return button;
    }

    public final void updateLockButton() {
        // The icon shows the current state (closed lock while locked), and the description names
        // the action a press will take.
        applyIconBackground(lockButton, locked ? R.drawable.hplib_ic_lock : R.drawable.hplib_ic_unlock, false);
        lockButton.setContentDescription(locked ? "فتح قفل التحكم" : "قفل التحكم");
    }

    public final void addMarginButton(LinearLayout parent, Button child) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dp(44), dp(44));
        p.setMargins(dp(18), 0, dp(18), 0);
        parent.addView(child, p);
    }

    /**
     * Replaces the button's whole background with two layers: a focus ring state list underneath
     * and the icon centred at a fixed size on top. Calling it again, as updateLockButton does,
     * rebuilds both layers.
     */
    public final void applyIconBackground(Button button, int iconRes, boolean large) {
        // When large is false both gradient colours are 0, fully transparent, so only the focus
        // ring is ever drawn behind the icon.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{large ? 0xFF472687 : 0, large ? 0xFF343EAE : 0});
        bg.setShape(GradientDrawable.OVAL);
        GradientDrawable focus = new GradientDrawable();
        focus.setShape(GradientDrawable.OVAL);
        focus.setColor(0x886353CA);
        focus.setStroke(dp(2), Color.WHITE);
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[]{android.R.attr.state_focused}, focus);
        state.addState(new int[0], bg);
        var icon = activity.getDrawable(iconRes).mutate();
        LayerDrawable layer = new LayerDrawable(new Drawable[]{state, icon});
        layer.setLayerSize(1, dp(large ? 24 : 32), dp(large ? 24 : 32));
        layer.setLayerGravity(1, Gravity.CENTER);
        button.setBackground(layer);
    }

    /**
     * At most one panel exists, because any earlier panel is removed first. The controls are
     * hidden and their hide timer cancelled while the panel is open. The panel spans 40 percent of
     * the screen width on the left edge, and the method returns the inner list for the caller to
     * fill.
     */
    public final LinearLayout showSidePanel(String title) {
        hideSidePanel();
        setControlsVisible(false);
        handler.removeCallbacks(hideControlsTask);
        LinearLayout panel = new LinearLayout(activity);
        listPanel = panel;
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xC9000000);
        panel.setPadding(dp(20), dp(16), dp(20), dp(12));
        panel.setClickable(true);
        panel.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(createTextView(22, title), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        header.addView(createIconButton("\u2B05", "رجوع", new PlayerActionRunnable(this, 1), true), new LinearLayout.LayoutParams(dp(40), dp(40)));
        panel.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(60)));
        View divider = new View(activity);
        divider.setBackgroundColor(Color.GRAY);
        panel.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1)));
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // Zero height with weight 1 makes the scroll view take all the panel height left under the
        // header and divider.
        panel.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // For example a 1920 pixel wide display gives a 768 pixel panel.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * .4f);
        root.addView(panel, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        // Child 1 is the back button after the title, so remote focus starts inside the panel.
        header.getChildAt(1).requestFocus();
        return list;
    }

    public final RadioButton createRadioButton(String text, boolean checked) {
        RadioButton rb = new RadioButton(activity);
        // A generated id lets the enclosing RadioGroup track which button is checked and keep only
        // one checked.
        rb.setId(View.generateViewId());
        rb.setText(text);
        rb.setTextSize(14);
        rb.setTextColor(Color.WHITE);
        rb.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
        // Right-to-left direction puts the radio circle on the right of its text.
        rb.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        rb.setPadding(0, dp(6), 0, dp(6));
        rb.setChecked(checked);
        return rb;
    }

    public final Button createSeekButton(boolean forward) {
        Button b = createTextButton("", new ActionRunnable(this, forward, 1));
        // The focus state list from createTextButton stays as layer 0 under the seek icon, so
        // focus still shows behind it.
        LayerDrawable ld = new LayerDrawable(new Drawable[]{b.getBackground(), new SeekIconDrawable(forward)});
        ld.setLayerSize(1, dp(44), dp(44));
        ld.setLayerGravity(1, Gravity.CENTER);
        b.setBackground(ld);
        return b;
    }

    public final void seekBy(long offsetMs) {
        // Ignores the call while locked, for non-series items, for items that can't be seeked, and
        // while the duration is unknown or zero.
        if (locked || !isSeriesContent() || !player.isCurrentMediaItemSeekable() || player.getDuration() <= 0L) return;
        // The target is clamped to [0, duration]. With duration 100000 and position 95000,
        // +10000 gives 100000; with position 4000, -10000 gives 0.
        long target = Math.max(0L, Math.min(player.getDuration(), player.getCurrentPosition() + offsetMs));
        player.seekTo(target);

        long now = SystemClock.uptimeMillis();
        // An offset of 0 counts as backward.
        int sign = offsetMs > 0 ? 1 : -1;

        // In touch mode, repeated seeks in the same direction add up in the notice
        if (touchMode && sign == seekDirection && now - lastSeekTime <= DOUBLE_TAP_TIMEOUT_MS) {
            // In touch mode two +10000 calls 1200 ms apart show 10 and then 20 seconds; a -10000
            // call, or a gap over 1500 ms, starts again at 10. In TV mode each notice shows only
            // the single step.
            seekAccumulatedSeconds += Math.abs(offsetMs) / 1000L;
        } else {
            seekAccumulatedSeconds = Math.abs(offsetMs) / 1000L;
        }
        lastSeekTime = now;
        seekDirection = sign;

        String msg;
        if (sign > 0) {
            msg = "تقديم " + seekAccumulatedSeconds + " ثانية ⏩";
        } else {
            msg = "⏪ رجوع " + seekAccumulatedSeconds + " ثانية";
        }

        showNotice(msg);
    }

    public final void showTracksMenu() {
        // showSidePanel sets listPanel, so tagging it on the next line is safe.
        LinearLayout menu = showSidePanel("Settings");
        listPanel.setTag("tracks");
        // Track type numbers follow Media3's constants: 2 is video, 1 audio, 3 text.
        addTrackGroup(menu, 2, "مقاطع الفيديو  ▣");
        addTrackGroup(menu, 1, "Audio Tracks  ♫");
        addTrackGroup(menu, 3, "إعدادات الترجمة  ▤");
    }

    public final void showControls() {
        setControlsVisible(true);
        handler.removeCallbacks(hideControlsTask);
        // Repeated calls keep pushing the hide back, so the controls vanish 5 seconds after the
        // last call.
        handler.postDelayed(hideControlsTask, CONTROLS_TIMEOUT_MS);
    }

    public final void showNotice(String text) {
        // The play/pause button is hidden while a notice shows, since both sit in the centre of
        // the screen.
        playPauseButton.setVisibility(View.INVISIBLE);
        noticeView.setText(text);
        noticeView.setVisibility(View.VISIBLE);
        noticeView.bringToFront();
        handler.removeCallbacks(hideNoticeTask);
        // Each new notice restarts the 3 second timer, so only the last text's timer is left
        // pending.
        handler.postDelayed(hideNoticeTask, 3000);
    }

    public final TextView createTextView(int sp, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // setTextSize with one argument takes scaled pixels, so the size follows the user's font
        // scale.
        textView.setTextSize(sp);
        return textView;
    }

    /**
     * Adds a title, a RadioGroup with a "Disable" option, and one option per entry of trackType
     * that the player supports. When disabled is true, no track option starts checked, even if the
     * group marks it selected.
     */
    public final void addTrackGroup(LinearLayout parent, int trackType, String title) {
        TextView sectionTitle = createTextView(19, title);
        sectionTitle.setPadding(0, dp(20), 0, dp(8));
        parent.addView(sectionTitle);
        RadioGroup group = new RadioGroup(activity);
        parent.addView(group);
        ExoPlayer trackPlayer = player;
        // A track type listed in disabledTrackTypes checks the Disable option and leaves every
        // track option unchecked.
        boolean disabled = trackPlayer.getTrackSelectionParameters().disabledTrackTypes.contains(trackType);
        RadioButton off = createRadioButton("Disable", disabled);
        group.addView(off, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        off.setOnClickListener(new DialogClickHandler(trackType, 1, this));
        var tracks = trackPlayer.getCurrentTracks().getGroups().listIterator(0);
        int count = 0;
        while (tracks.hasNext()) {
            // Groups of other track types are skipped, so one call lists only its own type's
            // tracks across all groups.
            Tracks.Group trackGroup = (Tracks.Group) tracks.next();
            if (trackGroup.getType() != trackType) continue;
            for (int i = 0; i < trackGroup.length; i++) {
                // Unsupported tracks get no option and do not count towards the empty message.
                if (!trackGroup.isTrackSupported(i)) continue;
                Format format = trackGroup.getTrackFormat(i);
                // Empty parts are dropped with their commas; for example label English, language
                // en, codecs mp4a.40.2 and sample rate 48000 give "English, en, mp4a.40.2, 48000
                // Hz".
                String description = format.label == null ? "" : format.label + ", ";
                description = description + (format.language == null ? "" : format.language + ", ");
                description = description + (format.codecs == null ? "" : format.codecs);
                if (trackType == 2 && format.width > 0) description = description + ", " + format.width + " x " + format.height;
                if (trackType == 1 && format.sampleRate > 0) description = description + ", " + format.sampleRate + " Hz";
                boolean selected = !disabled && trackGroup.isTrackSelected(i);
                RadioButton option = createRadioButton(description, selected);
                group.addView(option, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                // Each option's listener is given the group and the track index inside it, so the
                // choice can name one exact track.
                option.setOnClickListener(new ChannelClickListener(this, trackType, trackGroup, i));
                count++;
            }
        }
        // The message is added to the parent below the group, so the Disable option still shows
        // above it.
        if (count == 0) {
            parent.addView(createTextView(13, "لا توجد مسارات متاحة حالياً"));
        }
    }

    public final void setControlsVisible(boolean visible) {
        // The top bar stays visible while locked, so the lock button can still be reached to
        // unlock.
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(visible && !locked ? View.VISIBLE : View.GONE);
        seekOverlay.setVisibility(visible && !locked ? View.VISIBLE : View.GONE);
        for (int i = 0; i < topBar.getChildCount(); i++) {
            // Looping over every child also covers the title and back button, which are hidden as
            // well while locked.
            topBar.getChildAt(i).setVisibility((locked && topBar.getChildAt(i) != lockButton) ? View.INVISIBLE : View.VISIBLE);
        }
        // On TV the lock button stays hidden (see the constructor); the loop above must not bring
        // it back.
        if (!touchMode) lockButton.setVisibility(View.GONE);
    }
}
