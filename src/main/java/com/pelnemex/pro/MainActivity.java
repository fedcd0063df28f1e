/*
 * Builds every screen of the app in code inside a single root FrameLayout: device setup, login,
 * home, the library lists and the details page. Each screen switch clears the root's children and
 * adds new ones, and screenName records which screen is showing for the back and key handlers. One
 * ExoPlayer is shared between three places: the inline preview frame, the full-screen
 * PlayerController overlay, and a floating MiniPlayer that detachPlayer moves it into. Background
 * loads run on single-thread executors and receive a token (sessionToken, filterToken or
 * detailsToken), and showHome, logout and onDestroy advance those tokens. Favorites, history and
 * watch progress live in a preference file named per account by accountPrefsName.
 */
package com.pelnemex.pro;

import app.audio.TaskRunner;

import app.prefs.PreferenceStore;

import app.ui.ActionClickListener;
import app.ui.ActivityCallbacks;
import app.ui.ActivityGuardRunnable;
import app.ui.AppUpdater;
import app.ui.ImageLoader;
import app.ui.ImageRequest;
import app.ui.Catalog;
import app.ui.ChannelAdapter;
import app.ui.ChannelClickHandler;
import app.ui.ChannelFilterTask;
import app.ui.ChannelListAdapter;
import app.ui.ChannelLoadTask;
import app.ui.ClickHandler;
import app.ui.DialogBuilder;
import app.ui.DialogClickListener;
import app.ui.DialogActionListener;
import app.ui.DownloadButtonBinder;
import app.ui.NoOpRunnable;
import app.ui.FocusChangeHandler;
import app.ui.FocusLinker;
import app.ui.FocusOnTouchListener;
import app.ui.FrameHeader;
import app.ui.GestureTouchListener;
import app.ui.GridColumnAdjuster;
import app.ui.IntCallback;
import app.ui.KeyHandler;
import app.ui.LayoutReadyListener;
import app.ui.PositionClickListener;
import app.ui.ListenerCallbacks;
import app.ui.LoginClickListener;
import app.ui.MainActionRunnable;
import app.ui.MainActivityAction;
import app.ui.MainTask;
import app.ui.MenuClickListener;
import app.ui.MiniPlayer;
import app.ui.NormalizingTextWatcher;
import app.ui.PageLoadRunnable;
import app.ui.ExtractorLoader;
import app.ui.PlaybackController;
import app.ui.PlaybackProgressTracker;
import app.ui.PlaybackRetryController;
import app.ui.PlayerClock;
import app.ui.PlayerEventListener;
import app.ui.PlayerController;
import app.ui.IndexedActionRunnable;
import app.ui.PreloadLoadControl;
import app.ui.RemoteConfig;
import app.ui.SavedLoginLongClickHandler;
import app.ui.ScheduledRunnable;
import app.ui.DispatchTask;
import app.ui.SearchEditorListener;
import app.ui.SeasonPickerClickListener;
import app.ui.RefreshTask;
import app.ui.TextNormalizer;
import app.ui.SettingsDialogListener;
import app.ui.ShowListener;
import app.ui.StackedDialog;
import app.ui.Channel;
import app.ui.TextChangeWatcher;
import app.ui.TextPair;
import app.ui.FocusChangeListener;
import app.ui.UiTask;
import app.ViewClickListener;
import app.ui.VodInfo;
import app.ui.RunnableClickListener;
import app.ui.XtreamClient;
import app.ui.TaskRunnable;
import app.audio.DrawableHelper;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Rational;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.media3.common.AudioAttributes;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;






import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import org.json.JSONArray;
import org.json.JSONObject;





/**
 * Holds all screen, playback and account state in public fields, and hands `this` to the many
 * small listener and task objects it creates. Screen builders never keep old views, so any field
 * that points into a screen (searchField, channelList, statusText and so on) refers to the screen
 * built most recently.
 */
public final class MainActivity extends ComponentActivity {
    /**
     * Empty frame inside the controls panel; updateMiniPlayerPosition lays the separate miniPlayer
     * over it, so the preview appears here without the player view being its child.
     */
    public FrameLayout previewFrame;
    public LinearLayout libraryContainer;
    public TextView categoryTitle;
    public LinearLayout contentRow;
    /**
     * Item last passed to playItem. playItem compares against it to avoid restarting the same
     * stream, skipChannel steps from it, and showHome and logout set it to null.
     */
    public Channel currentItem;
    public LinearLayout previewPanel;
    /**
     * True between openPlayerOverlay and closePlayerOverlay, while the player fills the screen;
     * dispatchKeyEvent and handleBack branch on it.
     */
    public boolean playerActive;
    public LinearLayout controlsPanel;
    /**
     * True while previewPanel has been taken out of contentRow and floated over the full-screen
     * player on the left (showPreviewList); restorePreviewList puts it back and clears the flag.
     */
    public boolean listOpen;
    public TextView statusText;
    /**
     * Set first thing in onDestroy, before executors and handlers are shut down.
     */
    public boolean destroyed;
    public TextView channelInfoText;
    /**
     * Guards startLoad and openDetails so only one content or details load runs at a time;
     * showHome and logout reset it to false.
     */
    public boolean loadingBusy;
    public TextView contentCountText;
    /**
     * Advanced for every filterChannels request and on home, logout and destroy; the value taken
     * at request time is passed to ChannelFilterTask.
     */
    public int filterToken;
    public EditText searchField;
    /**
     * Advanced by each startLoad and by showHome, logout and onDestroy; the value taken when a
     * load starts is passed to ChannelLoadTask.
     */
    public int sessionToken;
    /**
     * Running count of playItem calls, written to the playback log line.
     */
    public int playRequestCount;
    public LinearLayout categoryColumn;
    public ListView categoryList;
    public AppUpdater appUpdater;
    /**
     * Either a ListView or the GridView built in showLibrary; showChannelListInline and
     * restoreChannelList swap the view object held here, so never keep a reference to it across
     * those calls.
     */
    public AbsListView channelList;
    /**
     * Index into visibleItems of the last activated or skipped item, used to restore the list
     * selection after overlays close.
     */
    public int channelPosition;
    /**
     * The grid built by showLibrary, kept so restoreChannelList can put it back after
     * showChannelListInline replaced it with a ListView. Only set when showLibrary takes the grid
     * branch.
     */
    public GridView channelGrid;
    public int categoryPosition;
    /**
     * Set by showChannelListInline on mobile: the channel list is a narrow ListView beside the
     * visible controls panel instead of the full grid.
     */
    public boolean inlineList;
    /**
     * playWhenReady of the main player captured in onStop before it pauses; onStart restarts only
     * when this was true.
     */
    public boolean resumeAutoPlay;
    public ChannelAdapter categoryAdapter;
    public ChannelListAdapter channelAdapter;
    /**
     * Timer started in onStart, stopped in onStop and shut down in onDestroy through its running
     * and shutDown flags.
     */
    public PlayerClock heartbeat;
    public Button favoriteButton;
    public Button overlayButton;
    public LinearLayout overlayTop;
    public LinearLayout overlayBottom;
    /**
     * Full-screen controller created by openPlayerOverlay; released and set to null when the
     * overlay closes, on home, logout and destroy.
     */
    public PlayerController overlay;
    /**
     * Floating mini player that holds the player moved out by detachPlayer; stopPlayback releases
     * it.
     */
    public MiniPlayer pipHost;
    /**
     * Set when picture-in-picture starts; onResume clears it once the activity is no longer in
     * picture-in-picture mode.
     */
    public boolean pipActive;
    /**
     * playWhenReady of the floating player saved in onStop, consumed once by onStart.
     */
    public boolean resumePlayback;
    public AlertDialog loadingDialog;
    /**
     * Created lazily by showHome for the current account; logout and saveSession stop it and set
     * it to null so the next showHome builds one for the new account.
     */
    public PlaybackController prefetcher;
    public FrameLayout detailsView;
    /**
     * Item shown by the details page; playItem copies it into parentItem when playback starts from
     * that page.
     */
    public Channel detailItem;
    /**
     * Details item and info that were open when playback started from the details page; null when
     * playback started elsewhere.
     */
    public Channel parentItem;
    /**
     * Item started from the details page; showDetails uses it to reopen a series on that episode's
     * season.
     */
    public Channel pendingItem;
    public VodInfo detailInfo;
    public VodInfo parentInfo;
    public Catalog parentSection;
    /**
     * Account in effect at the last playItem call, with sectionKey, streamCategory and streamId
     * recording the section, category and stream of that request.
     */
    public XtreamClient serverAccount;
    public String sectionKey;
    public String streamCategory;
    public String streamId;
    public Button primaryButton;
    /**
     * Advanced by each openDetails call, by showHome and by onDestroy; the value taken at request
     * time goes to PageLoadRunnable.
     */
    public int detailsToken;
    public PlayerView playerView;
    public ExoPlayer player;
    /**
     * Current account client. openSection replaces it with a copy whose slot is the opened
     * section, so hideNames, filterChannels and showLibrary read the section from account.slot.
     */
    public XtreamClient account;
    public Catalog section;
    public ImageLoader imageLoader;
    public FrameLayout rootView;
    public FrameLayout miniPlayer;
    /**
     * Handler on the main thread used for delayed UI work; onDestroy removes everything posted to
     * it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Three separate single-thread executors: content and detail loads run in order on ioExecutor,
     * filtering on searchExecutor, and other background work on backgroundExecutor, so a long load
     * never blocks a filter. All three are shut down in onDestroy.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Its enabled flag records that a select key went down in a library list, so the matching
     * key-up acts exactly once (dispatchKeyEvent); cleared on home, back and stop.
     */
    public final FrameHeader keyState = new FrameHeader();
    /**
     * Search text state; showLibrary resets it to an empty string.
     */
    public String searchQuery = "";
    /**
     * Visibility of each root child saved when picture-in-picture starts, restored exactly when it
     * ends.
     */
    public final HashMap<View, Integer> hiddenViews = new HashMap<>();
    public String backdropUrl = "";
    /**
     * Cleared on logout and when a new session is saved.
     */
    public final HashMap sessionCache = new HashMap<>();
    /**
     * Per-section refresh button and loading bar, keyed by "live", "vod" or "series". showHome
     * clears and refills both maps, and startLoad reads them without null checks.
     */
    public final HashMap<String, Button> downloadButtons = new HashMap<>();
    public final HashMap<String, ProgressBar> progressBars = new HashMap<>();
    /**
     * Filtered items shown by the channel adapter; openSection replaces the list object rather
     * than changing it in place.
     */
    public ArrayList<Channel> visibleItems = new ArrayList<>();
    /**
     * Item keys from itemKey; the linked set keeps insertion order in memory, while
     * saveFavoritesHistory stores it as an unordered string set.
     */
    public final LinkedHashSet<String> favorites = new LinkedHashSet<>();
    /**
     * Item keys, most recent first; playItem moves a replayed key to the front and trims the list
     * to the "history_limit" preference.
     */
    public final ArrayList<String> history = new ArrayList<>();
    /**
     * Name of the selected category, reset to "*" by openSection and compared with TextPair.name
     * in moveCategory and filterChannels.
     */
    public String selectedCategory = "*";
    /**
     * One of "login", "device", "home", "library" or "details"; handleBack and dispatchKeyEvent
     * branch on it.
     */
    public String screenName = "login";
    /**
     * Posted 6500 ms after showOverlay to hide the fallback overlay bars; removed whenever the
     * overlay closes or the screen changes.
     */
    public final MainActionRunnable hideRunnable = new MainActionRunnable(this, 10);
    /**
     * Posted by onResume and removed by onStop, so at most one copy is pending.
     */
    public final ScheduledRunnable resumeTask = new ScheduledRunnable(1, this);

    /**
     * Width 0 with height MATCH_PARENT (-1): in a horizontal LinearLayout the weight alone decides
     * each panel's share of the width.
     */
    public static LinearLayout.LayoutParams weightedParams(float weight) { return new LinearLayout.LayoutParams(0, -1, weight); }

    /**
     * StateListDrawable uses the first state set that matches, so focused and pressed come before
     * the empty array, which matches every view and acts as the fallback.
     */
    public static StateListDrawable stateDrawable(int normalColor, int activeColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(activeColor));
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(activeColor));
        drawable.addState(new int[0], new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * Live ids are stored bare and other types get a type prefix, so a movie and a channel with
     * the same id stay distinct: type "vod" with id "42" gives "vod:42", while a live channel "42"
     * gives "42". The key is used for favorites, history, watch progress and the player's media
     * id.
     */
    public static String itemKey(Channel item) { return item.type.equals("live") ? item.id : item.type + ":" + item.id; }

    /**
     * Opens a dialog with one focusable tile per saved session and a trailing add tile. D-pad
     * focus between the tiles, the header's plus control and the back button is wired by hand
     * because the grid runs right to left.
     */
    public static void showAccountPicker(final MainActivity thisActivity) {
        final JSONArray sessions = TextNormalizer.loadSessions(thisActivity);
        final LinearLayout content = new LinearLayout(thisActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        final ImageView logo = new ImageView(thisActivity);
        logo.setImageResource(R.drawable.home_logo);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(logo, new LinearLayout.LayoutParams(-1, thisActivity.dp(40.0F)));
        final ScrollView scrollView = new ScrollView(thisActivity);
        final GridLayout grid = new GridLayout(thisActivity);
        final int maxColumns = 6;
        final int itemWidthDp = 160;
        // Usable screen width in dp, less 40 dp of margin.
        final int screenWidthDp = (int) (thisActivity.getResources().getDisplayMetrics().widthPixels / thisActivity.getResources().getDisplayMetrics().density - 40.0F);
        // Fits 160 dp tiles into that width, between 1 and 6 columns. A 1080 px wide screen at
        // density 2.625 is about 411 dp; 411 − 40 = 371, and 371 / 160 = 2 columns.
        final int computedColumns = Math.max(1, Math.min(maxColumns, screenWidthDp / itemWidthDp));
        grid.setColumnCount(computedColumns);
        grid.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        scrollView.setFocusable(false); // حاوي فقط، ليس عنصرًا تفاعليًا
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        final ArrayList<View> tiles = new ArrayList<>();
        // Tile size follows screen height: height in dp minus 190, kept between 64 and 110. A 720
        // dp tall screen gives 530, clamped to 110.
        final int cellDp = Math.max(64, Math.min(110, (int) (thisActivity.getResources().getDisplayMetrics().heightPixels / thisActivity.getResources().getDisplayMetrics().density) - 190));
        // One tile per saved account plus a trailing "add" tile.
        for (int i = 0; i <= sessions.length(); ++i) {
            // optJSONObject returns null for index sessions.length(), the extra pass of the loop,
            // and that null session is what marks the add tile everywhere below.
            final JSONObject session = sessions.optJSONObject(i);
            String name = (session == null) ? "إضافة اشتراك" : session.optString("name", session.optString("user"));
            // A saved name that is only whitespace falls back to the user field.
            if (name.trim().isEmpty() && session != null) name = session.optString("user");
            final FrameLayout tile = new FrameLayout(thisActivity);
            tile.setId(View.generateViewId());
            tile.setFocusable(true);
            tile.setFocusableInTouchMode(true);
            tile.setClickable(true);
            tile.setContentDescription(name);
            // Children cannot take focus, so the D-pad always lands on the tile itself and its
            // focus foreground is drawn.
            tile.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            tiles.add(tile);
            tile.setBackground(thisActivity.stateIconDrawable(session == null ? R.drawable.account_add : R.drawable.account_user));
            // The foreground shows the focus ring only in the focused state; otherwise it is
            // transparent.
            final StateListDrawable fg = new StateListDrawable();
            fg.addState(new int[]{android.R.attr.state_focused}, thisActivity.focusRingDrawable());
            fg.addState(new int[0], new ColorDrawable(0));
            tile.setForeground(fg);
            final TextView tv = new TextView(thisActivity);
            tv.setText(name);
            tv.setTextSize(13.0F);
            tv.setTextColor(-1);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(-1728053248);
            tile.addView(tv, new FrameLayout.LayoutParams(-1, thisActivity.dp(36.0F), Gravity.BOTTOM));
            final GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = thisActivity.dp(cellDp);
            lp.height = thisActivity.dp(cellDp);
            lp.setMargins(thisActivity.dp(5.0F), thisActivity.dp(4.0F), thisActivity.dp(5.0F), thisActivity.dp(4.0F));
            grid.addView(tile, lp);
            // The same click listener serves both kinds of tile and receives null for the add
            // tile.
            tile.setOnClickListener(new ViewClickListener(thisActivity, session, 3));
            // Long-press options exist only for saved sessions.
            if (session != null) tile.setOnLongClickListener(new SavedLoginLongClickHandler(thisActivity, session));
        }
        scrollView.addView(grid);
        content.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        final TextView hint = new TextView(thisActivity);
        hint.setText("اضغط مطولاً لإظهار المزيد من الخيارات");
        hint.setGravity(Gravity.CENTER);
        hint.setTextSize(14.0F);
        content.addView(hint, new LinearLayout.LayoutParams(-1, thisActivity.dp(32.0F)));
        final DialogBuilder builder = new DialogBuilder(thisActivity);
        builder.title = "اختر الاشتراك";
        builder.view = content;
        builder.addButton(DialogInterface.BUTTON_NEGATIVE, "رجوع", null);
        final StackedDialog dialog = builder.buildContent();
        final LinearLayout root = dialog.root;
        root.setBackgroundColor(-16777216);
        root.setPadding(thisActivity.dp(16.0F), thisActivity.dp(6.0F), thisActivity.dp(16.0F), thisActivity.dp(6.0F));
        // Relies on the dialog root laying out the header first, with the plus control as the
        // header's second child.
        final View header = root.getChildAt(0);
        header.setLayoutParams(new LinearLayout.LayoutParams(-1, thisActivity.dp(40.0F)));
        final View plus = ((LinearLayout) header).getChildAt(1);
        plus.setLayoutParams(new LinearLayout.LayoutParams(thisActivity.dp(50.0F), thisActivity.dp(38.0F)));
        // The back button is looked up in the dialog's extras under the same BUTTON_NEGATIVE key
        // it was added with.
        final Button backButton = (Button) dialog.extras.get(DialogInterface.BUTTON_NEGATIVE);
        if (backButton != null) {
            final LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) backButton.getLayoutParams();
            rlp.height = thisActivity.dp(38.0F);
            backButton.setLayoutParams(rlp);
        }
        plus.setId(View.generateViewId());
        backButton.setId(View.generateViewId());
        // The grid is right-to-left, so "right" moves to the previous tile and "left" to the next one.
        final int itemCount = tiles.size();
        for (int i = 0; i < itemCount; ++i) {
            final View tile = tiles.get(i);
            // Column of tile i counted from the first (rightmost) position in the row.
            final int col = i % computedColumns;
            // A tile in column 0 is at the right edge, so pressing right keeps focus on itself.
            final int leftIdx = (col == 0) ? i : (i - 1);
            tile.setNextFocusRightId(tiles.get(leftIdx).getId());
            // Pressing left goes to the next tile unless this tile ends its row or is the last
            // tile.
            final int rightIdx = (col == computedColumns - 1 || i + 1 == itemCount) ? i : (i + 1);
            tile.setNextFocusLeftId(tiles.get(rightIdx).getId());
            // The first row moves up to the plus control; other rows move up one row. With 3
            // columns, index 4 goes up to index 1.
            tile.setNextFocusUpId((i < computedColumns) ? plus.getId() : tiles.get(i - computedColumns).getId());
            final int downIdx = i + computedColumns;
            // Moving down past the last row lands on the back button. With 3 columns and 5 tiles,
            // index 4 goes down to 7, which is out of range, so the back button gets focus.
            tile.setNextFocusDownId((downIdx >= itemCount) ? backButton.getId() : tiles.get(downIdx).getId());
            tile.setOnFocusChangeListener(new FocusLinker(backButton, plus));
        }
        // The show listener receives the tile list, which it needs once the dialog is visible.
        dialog.showListener = new ShowListener(tiles);
        dialog.show();
    }

    /**
     * Treats the value as a score out of 10, halves and rounds it, and keeps it between 0 and 5
     * stars. "7.4" gives 3.7, rounded to 4, so four filled stars and one empty. Text that does not
     * parse, null included, ends in the catch and gives five empty stars.
     */
    public static String starRating(String value) {
        try {
            final int stars = Math.max(0, Math.min(5, Math.round(Float.parseFloat(value) / 2.0F)));
            return "★★★★★".substring(0, stars) + "☆☆☆☆☆".substring(0, 5 - stars);
        } catch (Exception ignored) {
            return "☆☆☆☆☆";
        }
    }

    /**
     * "series" and "vod" pick their own section noun; any other type, "live" included, uses the
     * channels noun.
     */
    public static String updatingLabel(final String type) {
        final String kindAr = "series".equals(type) ? "المسلسلات" : ("vod".equals(type) ? "الأفلام" : "القنوات");
        return "جارٍ تحديث " + kindAr + "…";
    }

    /**
     * Clears the field after dismissing, so a second call does nothing and showLoading can call
     * this safely first.
     */
    public final void dismissLoading() { Dialog loading = loadingDialog; if (loading != null) { loading.dismiss(); loadingDialog = null; } }

    /**
     * Bar with maximum 1000 filled from the stored watch progress for this item. It stays GONE at
     * 0, and its "watch-progress-<key>" tag lets refreshProgress find and update it later without
     * keeping a reference.
     */
    public final ProgressBar progressBarFor(Channel item) {
        ProgressBar p = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        p.setMax(1000); p.setProgress(PlaybackProgressTracker.getWatchedPercent(this, accountPrefsName(), itemKey(item)));
        p.setProgressTintList(ColorStateList.valueOf(-11459)); p.setProgressBackgroundTintList(ColorStateList.valueOf(-13290187));
        p.setVisibility(p.getProgress() > 0 ? View.VISIBLE : View.GONE); p.setTag("watch-progress-" + itemKey(item)); return p;
    }

    /**
     * Per-section display flag, keyed by the current account's slot.
     */
    public final boolean hideNames() { return getSharedPreferences("display", MODE_PRIVATE).getBoolean("hide_names_" + (String) account.slot, false); }

    /**
     * Two rounded strokes: a thick outer ring and a thin inner one inset by 5 dp, drawn together
     * as one focus ring.
     */
    public final LayerDrawable focusRingDrawable() {
        final GradientDrawable outer = new GradientDrawable(); outer.setColor(0); outer.setCornerRadius(dp(5.0F)); outer.setStroke(dp(3.0F), -10891265);
        final GradientDrawable inner = new GradientDrawable(); inner.setColor(0); inner.setCornerRadius(dp(3.0F)); inner.setStroke(dp(1.0F), -1426063361);
        final LayerDrawable ring = new LayerDrawable(new Drawable[]{outer, inner}); ring.setLayerInset(1, dp(5.0F), dp(5.0F), dp(5.0F), dp(5.0F)); return ring;
    }

    /**
     * Home tile with its icon on top, sized 27 dp on mobile and 36 dp on TV; the grid icon's tile
     * gets its own resting color.
     */
    public final Button createHomeTile(String labelText, int iconResId, Runnable runnable) {
        final Button button = createButton(labelText, runnable); button.setTextColor(-16777216);
        button.setTextSize(isMobileLayout() ? 12.0F : 15.0F); button.setTypeface(null, Typeface.BOLD); button.setPadding(dp(6.0F), dp(5.0F), dp(6.0F), dp(5.0F));
        button.setBackground(stateDrawable(iconResId == R.drawable.home_grid ? -1446681 : -2301732, -5906955));
        // getDrawable returns a drawable with no bounds, so bounds must be set before
        // setCompoundDrawables can draw it.
        final Drawable icon = getDrawable(iconResId); icon.setBounds(0, 0, dp(isMobileLayout() ? 27.0F : 36.0F), dp(isMobileLayout() ? 27.0F : 36.0F));
        button.setCompoundDrawables(null, icon, null, null); button.setContentDescription(labelText); return button;
    }

    /**
     * Builds a new ExoPlayer from the current display preferences and binds it to playerView, so
     * playerView must already exist; showLibrary calls this after creating it, and playItem calls
     * it again whenever player is null. Preference changes therefore take effect only for the next
     * player built.
     */
    public final void setupPlayer() {
        final String bufferMode = getSharedPreferences("display", MODE_PRIVATE).getString("buffer", "20");
        final DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
        httpFactory.setUserAgent("SHARK-TV-PRO/0.1").setConnectTimeoutMs(12000).setReadTimeoutMs(20000).setAllowCrossProtocolRedirects(true);
        final ExoPlayer.Builder playerBuilder = ExtractorLoader.newPlayerBuilder(this);
        // Buffer durations follow the selected buffer preset.
        final int minBufferMs = Math.min(15000, RemoteConfig.maxBufferMsFor(bufferMode));
        // Assuming maxBufferMsFor returns 20000 for the preset: min 15000, max 20000, start after
        // 5000 and 10000 after a rebuffer. If it returns 8000: min 8000, start 4000, rebuffer
        // 8000.
        final int maxBufferMs = RemoteConfig.maxBufferMsFor(bufferMode);
        // DefaultLoadControl rejects settings where either playback threshold exceeds the minimum
        // buffer or the minimum exceeds the maximum; the min(...) caps keep all of these true for
        // any preset value.
        final int bufferForPlaybackMs = Math.min(5000, RemoteConfig.maxBufferMsFor(bufferMode) / 2);
        final int bufferForPlaybackAfterRebufferMs = Math.min(10000, RemoteConfig.maxBufferMsFor(bufferMode));
        final DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // With time not prioritized over size, reaching the byte target can stop loading before
        // the time-based buffer durations are reached.
        final DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs).setTargetBufferBytes(144179200).setPrioritizeTimeOverSizeThresholds(false).build();
        // A device counts as low-memory if the platform flags it as low-RAM or its per-app memory
        // class is 128 MB or less; PreloadLoadControl receives that flag.
        final boolean lowMemoryDevice = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice() || ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass() <= 128;
        final PreloadLoadControl preloadControl = new PreloadLoadControl(loadControl, lowMemoryDevice);
        playerBuilder.setLoadControl(preloadControl);
        final DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, httpFactory); final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        final DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory);
        playerBuilder.setMediaSourceFactory(mediaSourceFactory);
        player = playerBuilder.build();
        final AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).setUsage(C.USAGE_MEDIA).build();
        // Passing true lets the player manage audio focus itself and pause when another app takes
        // it.
        player.setAudioAttributes(audioAttributes, true);
        final String subtitlePref = getSharedPreferences("display", MODE_PRIVATE).getString("subtitles", "off");
        final TrackSelectionParameters.Builder trackParams = player.getTrackSelectionParameters().buildUpon();
        // The "off" value disables text tracks entirely; any other stored value is used as the
        // preferred subtitle language.
        trackParams.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, subtitlePref.equals("off")); trackParams.setPreferredTextLanguage(subtitlePref.equals("off") ? null : subtitlePref);
        // Preferred audio language is read from the same "display" preferences, defaulting to an
        // empty string.
        trackParams.setPreferredAudioLanguage(getSharedPreferences("display", MODE_PRIVATE).getString("audio_language", "")); player.setTrackSelectionParameters(trackParams.build());
        playerView.setPlayer(player);
        // The retry controller is not stored here; it is released later through the static
        // PlaybackRetryController.release with the same player.
        new PlaybackRetryController(player, this);
        final PlayerEventListener playerListener = new PlayerEventListener(0, this);
        player.addListener(playerListener);
    }

    /**
     * Base single-line field; the password flag switches the input type so typed characters are
     * masked.
     */
    public final EditText createEditText(String hint, boolean password) {
        final EditText editText = new EditText(this); editText.setSingleLine(true);
        editText.setTextColor(-723464); editText.setHintTextColor(-6444614); editText.setTextSize(16.0F);
        editText.setHint(hint); editText.setPadding(dp(14.0F), dp(6.0F), dp(14.0F), dp(6.0F)); editText.setBackground(focusButtonBackground());
        editText.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48.0F)); params.setMargins(0, dp(5.0F), 0, dp(5.0F)); editText.setLayoutParams(params); return editText;
    }

    /**
     * Reverses showChannelListInline: the inline ListView is replaced by the saved grid, the
     * category column returns, and the preview panel takes the full width again. The list and grid
     * share one adapter, so only a refresh and a selection restore are needed.
     */
    public final void restoreChannelList() {
        // detachPlayer runs first so a playing item moves to the floating player before the
        // preview layout is rearranged.
        detachPlayer(); inlineList = false; final ViewGroup parent = (LinearLayout) channelList.getParent();
        parent.removeView(channelList); channelList = channelGrid; parent.addView(channelList, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        categoryColumn.setVisibility(View.VISIBLE); previewPanel.setLayoutParams(weightedParams(1.0F)); controlsPanel.setVisibility(View.GONE);
        channelAdapter.notifyDataSetChanged(); channelList.requestFocusFromTouch(); channelList.setSelection(channelPosition);
    }

    /**
     * List that takes focus itself and blocks its rows, so the D-pad moves the selection and the
     * single-choice selector is drawn on top of the focused row.
     */
    public final ListView createListView() {
        final ListView listView = new ListView(this); listView.setDivider(new ColorDrawable(-14208965));
        listView.setDividerHeight(dp(1.0F)); final StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(-2012780678)); selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(-2012780678)); selector.addState(new int[0], new ColorDrawable(0));
        listView.setSelector(selector); listView.setDrawSelectorOnTop(true); listView.setCacheColorHint(0); listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); listView.setFocusable(true); listView.setFocusableInTouchMode(true); listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Focus listener mode 0 is attached to every list built here, including the inline channel
        // list.
        listView.setOnFocusChangeListener(new FocusChangeHandler(0, this)); return listView;
    }

    /**
     * Loads one section's content in the background; silently ignored while another load is
     * running or when no account is set. force selects the "updating" wording in both the loading
     * dialog and the section's button.
     */
    public final void startLoad(String slot, boolean force, boolean manual) {
        if (!this.loadingBusy && this.account != null) {
            this.loadingBusy = true;
            showLoading(force ? updatingLabel(slot) : "جارٍ تحميل المحتوى…");
            // The token captured here goes to the load task; advancing sessionToken later (home,
            // logout, destroy) leaves this load holding an older value.
            final int token = ++this.sessionToken;
            // The button and bar are used without a null check, so slot must be one of
            // "live", "vod" or "series", the keys showHome registers.
            final XtreamClient client = sectionFor(slot); final Button button = downloadButtons.get(slot); final ProgressBar bar = progressBars.get(slot);
            button.setText(force ? updatingLabel(slot) : "جارٍ تجهيز المحتوى…"); bar.setVisibility(View.VISIBLE);
            ioExecutor.execute(new ChannelLoadTask(this, force, client, manual, token, slot, bar, button));
        }
    }

    /**
     * Adds to the existing sets without clearing them first, so callers that switch accounts clear
     * both (saveSession). A stored history string that fails to parse stops the copy at the
     * failing index and leaves the earlier entries.
     */
    public final void loadFavoritesHistory() {
        final SharedPreferences accountPrefs = getSharedPreferences(accountPrefsName(), MODE_PRIVATE);
        final Set<String> favs = accountPrefs.getStringSet("favorites", Collections.emptySet()); favorites.addAll(favs);
        try { final JSONArray stored = new JSONArray(accountPrefs.getString("history", "[]")); for (int i = 0; i < stored.length(); i++) history.add(stored.getString(i)); } catch (Exception ignored) { }
    }

    /**
     * Small text button with its icon drawn on the right side.
     */
    public final Button createContactButton(String labelText, int iconResId, Runnable runnable) {
        final Button button = createButton(labelText, runnable); button.setTextSize(14.0F); button.setTextColor(-4723969); button.setAllCaps(false);
        button.setMinHeight(0); button.setMinimumHeight(0); button.setPadding(dp(12.0F), dp(3.0F), dp(12.0F), dp(3.0F));
        button.setBackground(stateDrawable(0, -2005101398)); final Drawable icon = getDrawable(iconResId);
        icon.setBounds(0, 0, dp(22.0F), dp(22.0F)); button.setCompoundDrawables(null, null, icon, null);
        button.setCompoundDrawablePadding(dp(8.0F)); return button;
    }

    /**
     * Login field with only an underline for a background: 1 dp normally and 2 dp in a lighter
     * color while focused.
     */
    public final EditText createLoginField(String hint, boolean password) {
        final EditText field = createEditText(hint, password); field.setTextColor(-1); field.setHintTextColor(-1972244); field.setTextSize(isMobileLayout() ? 14.0F : 17.0F);
        field.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); field.setPadding(dp(4.0F), 0, dp(4.0F), dp(3.0F));
        // Underline only: thicker and lighter while focused.
        final StateListDrawable background = new StateListDrawable();
        // Builds the focused drawable first because StateListDrawable matches states in order and
        // the empty state would otherwise always win.
        for (final boolean focused : new boolean[]{true, false}) {
            final GradientDrawable line = new GradientDrawable(); line.setColor(focused ? -4728595 : -2038295);
            final LayerDrawable drawable = new LayerDrawable(new Drawable[]{new ColorDrawable(0), line}); drawable.setLayerHeight(1, dp(focused ? 2.0F : 1.0F)); drawable.setLayerGravity(1, Gravity.BOTTOM);
            background.addState(focused ? new int[]{android.R.attr.state_focused} : new int[0], drawable);
        }
        field.setBackground(background); return field;
    }

    /**
     * Signs out: stops playback and prefetching, advances tokens so background work still running
     * holds older values, releases the overlay and player, deletes the saved session, the three
     * cached section lists and the account's preferences, then shows the login screen.
     */
    public final void logout() {
        stopPlayback();
        if (prefetcher != null) { this.prefetcher.stopAll(); this.prefetcher = null; }
        this.sessionToken++; this.filterToken++; this.loadingBusy = false;
        if (overlay != null) { overlay.release(); overlay = null; }
        if (player != null) { playerView.setPlayer(null); PlaybackRetryController.release(player); player = null; }
        mainHandler.removeCallbacks(hideRunnable); playerActive = false; listOpen = false; currentItem = null; section = null; visibleItems = new ArrayList<>();
        getSharedPreferences("session", MODE_PRIVATE).edit().clear().apply();
        if (account != null) {
            // Each section's cache file is looked up through a client whose slot is set to that
            // section; the account's own client is left untouched.
            for (final String slot : new String[]{"live", "vod", "series"}) {
                XtreamClient client = new XtreamClient(this, (String) account.baseUrl, (String) account.extra, (String) account.password);
                client.slot = slot;
                client.cacheFile().delete();
            }
        }
        // Must run before account is set to null, because accountPrefsName derives the file name
        // from the account; afterwards it would clear the shared "personal" file instead.
        getSharedPreferences(accountPrefsName(), MODE_PRIVATE).edit().clear().apply();
        favorites.clear(); history.clear(); account = null; sessionCache.clear(); showLogin();
    }

    /**
     * Moves the category selection by step with wrap-around. With 10 categories, current index 0
     * and step −1: (10 + 0 − 1) % 10 = 9, the last category. If selectedCategory matches no entry,
     * the move starts from index 0.
     */
    public final void moveCategory(int step) {
        if (this.section != null && this.categoryAdapter != null && this.categoryAdapter.categories.size() != 0) {
            int current = 0;
            for (int index = 0; index < this.categoryAdapter.categories.size(); ++index) { if (this.selectedCategory.equals(((TextPair) this.categoryAdapter.categories.get(index)).name)) { current = index; break; } }
            final int target = (this.categoryAdapter.categories.size() + current + step) % this.categoryAdapter.categories.size(); selectCategory(target); categoryList.setSelection(target);
        }
    }

    /**
     * Starts a background details load for a movie or series; ignored while another load is
     * running. The token lets a later request supersede this one.
     */
    public final void openDetails(final Channel item) {
        if (!loadingBusy) {
            this.loadingBusy = true;
            final int token = ++this.detailsToken;
            final XtreamClient client = account;
            showLoading("جارٍ تحميل التفاصيل…");
            ioExecutor.execute(new PageLoadRunnable(this, client, item, token));
        }
    }

    /**
     * Floats the category and channel panel over the full-screen player without stopping playback:
     * the panel leaves contentRow and is added to the root, pinned left at 52% (mobile) or 60%
     * (TV) of the screen width.
     */
    public final void showPreviewList() {
        if (playerActive && !listOpen) {
            listOpen = true; setOverlayVisible(false); mainHandler.removeCallbacks(hideRunnable); contentRow.removeView(previewPanel);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * (isMobileLayout() ? 0.52F : 0.6F)), -1, Gravity.LEFT);
            // Selection is clamped into the list; an empty list selects 0.
            rootView.addView(previewPanel, params); channelList.requestFocusFromTouch(); channelList.setSelection(Math.min(channelPosition, Math.max(0, visibleItems.size() - 1)));
            Log.i("SharkNavigation", "LIST_OPEN cached=true");
        }
    }

    /**
     * Opens the library for one section. The section name is stored so showHome focuses its tile
     * next time, and account becomes a copy whose slot is this section, which showLibrary reads
     * when choosing list or grid.
     */
    public final void openSection(final String section, final Catalog catalog) {
        getSharedPreferences("display", MODE_PRIVATE).edit().putString("last_home_section", section).apply();
        // The channel list is copied so later filtering replaces visibleItems without touching
        // catalog.channels.
        account = sectionFor(section); selectedCategory = "*"; channelPosition = 0; categoryPosition = 0; this.section = catalog; visibleItems = new ArrayList<>(catalog.channels);
        showLibrary(); categoryAdapter.notifyDataSetChanged(); channelAdapter.notifyDataSetChanged();
        contentCountText.setText("المحتوى · " + visibleItems.size());
        statusText.setText(visibleItems.isEmpty() ? "لا يوجد محتوى متاح في هذا القسم" : "OK تشغيل · ← التصنيفات · " + visibleItems.size() + " عنصر");
        channelList.requestFocusFromTouch(); channelList.setSelection(0);
        // Posted to the list so the action runs after the new views have been laid out.
        channelList.post(new MainActivityAction(this, 2));
    }

    /**
     * Per-subscription preference file name, derived from the server and user of the current account.
     */
    public final String accountPrefsName() {
        if (account == null) return "personal";
        try {
            // A SHA-256 of server and user joined by a newline keeps "ab"+"c" apart from "a"+"bc".
            // The result is "personal-" followed by 64 hex characters, the same for every login to
            // that server and user.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(((String) account.baseUrl + "\n" + (String) account.extra).getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder("personal-");
            for (byte b : digest) name.append(String.format(Locale.ROOT, "%02x", b));
            return name.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /**
     * Picture-in-picture settings with a fixed 16:9 frame, based on the floating player when one
     * exists and on the main player otherwise.
     */
    public final PictureInPictureParams buildPipParams() {
        final PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9));
        final ExoPlayer pipPlayer = pipHost != null ? pipHost.player : player;
        boolean canAutoEnter;
        if (isMobileLayout() && Build.VERSION.SDK_INT >= 26
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && pipPlayer != null) {
            // Auto-enter needs playWhenReady and a state other than idle or ended. The player
            // checked is the floating one if it exists.
            canAutoEnter = pipPlayer.getPlayWhenReady() && pipPlayer.getPlaybackState() != Player.STATE_IDLE && pipPlayer.getPlaybackState() != Player.STATE_ENDED;
        } else {
            canAutoEnter = false;
        }
        // Auto-enter is an API 31 setting; on older versions onUserLeaveHint calls enterPip
        // instead.
        if (Build.VERSION.SDK_INT >= 31) builder.setAutoEnterEnabled(canAutoEnter);
        final View source = pipHost != null ? pipHost.playerView : playerView;
        final Rect rect = new Rect();
        // The source rect hint is set only when the view is actually visible on screen, so the
        // system animates from where the video is.
        if (source != null && source.getGlobalVisibleRect(rect)) builder.setSourceRectHint(rect);
        return builder.build();
    }

    /**
     * Starts an item in the main player, building the player if needed. Records the details
     * context, updates history, resumes video-on-demand items from their saved position and
     * registers a progress tracker. Callers decide afterwards whether the overlay or inline list
     * is shown.
     */
    public final void playItem(final Channel item) {
        if (player != null) {
            // A request for the item already loaded does not restart it unless it is idle or ended.
            // This keeps reselecting the playing channel from rebuffering it.
            if (currentItem != null && itemKey(currentItem).equals(itemKey(item)) && player.getPlaybackState() != Player.STATE_IDLE && player.getPlaybackState() != Player.STATE_ENDED) return;
        }
        // stopPlayback releases any floating player first, so only one player is ever playing.
        stopPlayback(); if (player == null) setupPlayer();
        // Playback started from the details page remembers that page's item, info and section so
        // it can be returned to; any other start clears that context.
        if ("details".equals(screenName) && detailItem != null) { parentItem = detailItem; parentInfo = detailInfo; parentSection = section; pendingItem = item; }
        else { parentItem = null; parentInfo = null; pendingItem = null; }
        // serverAccount is assigned inside the expression, so sectionKey is the slot of the
        // account in use at this call. Live items record their own category; others record the
        // selected library category.
        parentSection = section; sectionKey = (String) (serverAccount = account).slot; streamCategory = "live".equals(item.type) ? item.categoryId : selectedCategory; streamId = item.id; currentItem = item; playRequestCount++;
        Log.i("SharkPlayback", "PLAY_REQUEST count=" + playRequestCount + " streamId=" + item.id);
        // An episode played from a series page is recorded under the series key, so history lists
        // the series once, not every episode; removing before adding keeps the key unique and
        // first.
        final String itemId = itemKey(parentItem != null && "series".equals(parentItem.type) ? parentItem : item); history.remove(itemId); history.add(0, itemId);
        // With the default limit of 100, a 101-entry history loses its oldest entry.
        final int limit = Integer.parseInt(getSharedPreferences("display", MODE_PRIVATE).getString("history_limit", "100")); while (history.size() > limit) history.remove(history.size() - 1);
        saveFavoritesHistory();
        channelInfoText.setText(item.name); favoriteButton.setText(favorites.contains(itemKey(item)) ? "★ إزالة من المفضلة" : "☆ إضافة للمفضلة"); statusText.setText("جارٍ تشغيل " + item.name + "…");
        PlaybackProgressTracker.unregister(player);
        // Live streams always start at 0; other items start at their saved resume position for
        // this account.
        final long resumePosition = item.type.equals("live") ? 0L : PlaybackProgressTracker.getResumePosition(this, accountPrefsName(), itemKey(item));
        // The media item comes from the account client, and its id is overwritten with itemKey so
        // it matches the keys used by progress tracking.
        final MediaItem.Builder mediaBuilder = account.buildMediaSource(item).buildUpon();
        mediaBuilder.setMediaId(itemKey(item));
        final MediaItem mediaItem = mediaBuilder.build();
        player.setMediaItem(mediaItem, resumePosition);
        if (!item.type.equals("live")) {
            final String prefsName = accountPrefsName(); final String key = itemKey(item); final String durationText = item.duration;
            // Duration text is "mm:ss" or "hh:mm:ss".
            long durationMs;
            try {
                final String[] parts = durationText.trim().split(":");
                if (parts.length >= 2 && parts.length <= 3) {
                    long total = 0L;
                    // Each part multiplies the running total by 60: "01:30:05" gives (1 × 60 + 30)
                    // × 60 + 5 = 5405 s, stored as 5,405,000 ms; "45:10" gives 2710 s. A single
                    // number such as "90" has one part and gives 0.
                    for (String part : parts) total = total * 60L + Long.parseLong(part);
                    durationMs = total * 1000L;
                } else {
                    durationMs = 0L;
                }
            } catch (Exception e) {
                durationMs = 0L;
            }
            // The duration is stored only when parsed, under "<key>-duration" in the same progress
            // preferences the tracker writes.
            if (durationMs > 0L) PlaybackProgressTracker.getProgressPrefs(this, prefsName).edit().putLong(key + "-duration", durationMs).apply();
            final ExoPlayer tracked = player;
            // Any previous tracker for this player is unregistered before a new one is put, so one
            // player never carries two trackers.
            PlaybackProgressTracker.unregister(tracked);
            PlaybackProgressTracker.playerTrackers.put(tracked, new PlaybackProgressTracker(tracked, PlaybackProgressTracker.getProgressPrefs(this, accountPrefsName()), itemKey(item)));
        }
        // Adapters are refreshed so the list rows reflect the new current item.
        player.prepare(); player.play(); channelAdapter.notifyDataSetChanged(); categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Plays an item, first offering to resume when a saved position exists. Both players save
     * their positions before the read, so an item that is playing right now reports its latest
     * position.
     */
    public final void resumeOrPlay(final Channel item) {
        // Save the current positions before reading the resume point.
        if (player != null) PlaybackProgressTracker.saveProgressFor(player); if (pipHost != null) PlaybackProgressTracker.saveProgressFor(pipHost.player);
        final long position = PlaybackProgressTracker.getResumePosition(this, accountPrefsName(), itemKey(item));
        final MainTask task = new MainTask(this, item, 0); if (position <= 0L) { task.run(); return; }
        // Minutes are not wrapped into hours: 125,000 ms shows "2:05", and 3,725,000 ms shows
        // "62:05".
        final String label = String.format(Locale.US, "%d:%02d", position / 60000L, (position / 1000L) % 60L); new AlertDialog.Builder(this).setTitle("استئناف المشاهدة").setMessage("متابعة من " + label + "؟")
                .setPositiveButton("استئناف", new DialogActionListener(2, task)).setNegativeButton("من البداية", new ClickHandler(this, item, task, 3)).setNeutralButton("إلغاء", null).show();
    }

    /**
     * Drop-down menu of text items with icons; items and icons are parallel arrays indexed
     * together, so icons needs at least as many entries as items. The callback receives the chosen
     * index.
     */
    public final void showPopupMenu(View anchor, String[] items, int[] icons, IntCallback callback) {
        final LinearLayout menu = createVerticalLayout();
        menu.setBackgroundColor(-328966);
        final PopupWindow popup = new PopupWindow(menu, dp(260.0F), WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(-328966));
        popup.setOutsideTouchable(true);
        popup.setElevation(dp(8.0F));
        for (int index = 0; index < items.length; index++) {
            Button item = createButton(items[index], new IndexedActionRunnable(popup, callback, index, 2)); item.setTextColor(-14342875); item.setTextSize(17.0F); item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); item.setBackground(stateDrawable(-328966, -2171170)); item.setPadding(dp(12.0F), 0, dp(12.0F), 0);
            Drawable icon = getDrawable(icons[index]).mutate(); icon.setTint(-13619152); icon.setBounds(0, 0, dp(26.0F), dp(26.0F)); item.setCompoundDrawables(null, null, icon, null); item.setCompoundDrawablePadding(dp(12.0F));
            menu.addView(item, new LinearLayout.LayoutParams(-1, dp(56.0F)));
            // Dividers go only between items, not after the last one.
            if (index < items.length - 1) {
                View divider = new View(this); divider.setBackgroundColor(-2236963); menu.addView(divider, new LinearLayout.LayoutParams(-1, dp(1.0F)));
            }
        }
        popup.showAsDropDown(anchor, 0, 0, Gravity.LEFT);
        // The first item takes focus so the D-pad works as soon as the menu opens.
        menu.getChildAt(0).requestFocus();
    }

    /**
     * Keeps the mini player, a direct child of the root, exactly over previewFrame by copying its
     * size and screen offset into margins. Skipped while the full-screen overlay is active or when
     * the mini player has been moved to another parent.
     */
    public final void updateMiniPlayerPosition() {
        if (playerActive || miniPlayer == null || previewFrame == null || miniPlayer.getParent() != rootView) return;
        // A hidden preview frame hides the mini player but keeps its space, so the video surface
        // is not torn down.
        if (!previewFrame.isShown()) { miniPlayer.setVisibility(View.INVISIBLE); return; }
        // Both locations are screen coordinates; subtracting the root's gives the margins inside
        // the root.
        final int[] target = new int[2]; final int[] root = new int[2]; previewFrame.getLocationOnScreen(target); rootView.getLocationOnScreen(root);
        // Before the first layout the frame has no size, so nothing changes yet.
        final int width = previewFrame.getWidth(), height = previewFrame.getHeight(); if (width <= 0 || height <= 0) return;
        final FrameLayout.LayoutParams existing = (FrameLayout.LayoutParams) miniPlayer.getLayoutParams();
        // New layout params trigger another layout pass, so they are replaced only when a value
        // actually differs.
        if (existing.width != width || existing.height != height || existing.leftMargin != target[0] - root[0] || existing.topMargin != target[1] - root[1]) {
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height); params.leftMargin = target[0] - root[0]; params.topMargin = target[1] - root[1];
            miniPlayer.setLayoutParams(params);
        }
        miniPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the whole view tree and refreshes every watch-progress bar from stored progress, found
     * by tag. Called after playback stops or the overlay closes, so any screen shows current
     * progress without tracking the bars.
     */
    public final void refreshProgress(View source) {
        final Object tag = source.getTag(); if (source instanceof ProgressBar && tag instanceof String && ((String) tag).startsWith("watch-progress-")) {
            // substring(15) removes the 15-character "watch-progress-" prefix, leaving the item
            // key.
            final ProgressBar bar = (ProgressBar) source; bar.setProgress(PlaybackProgressTracker.getWatchedPercent(this, accountPrefsName(), ((String) tag).substring(15))); bar.setVisibility(bar.getProgress() > 0 ? View.VISIBLE : View.GONE);
        }
        if (source instanceof ViewGroup) { final ViewGroup group = (ViewGroup) source; for (int i = 0; i < group.getChildCount(); i++) refreshProgress(group.getChildAt(i)); }
    }

    /**
     * Lists the announcement titles from the config; when the array is missing or empty the dialog
     * shows only its empty-state title and back button.
     */
    public final void showAnnouncements(JSONObject config) {
        final JSONArray announcements = config.optJSONArray("announcements");
        final JSONArray entries = announcements == null ? new JSONArray() : announcements; final String[] labels = new String[entries.length()];
        for (int i = 0; i < labels.length; i++) labels[i] = entries.optJSONObject(i).optString("title");
        final DialogBuilder announce = new DialogBuilder(this);
        announce.title = entries.length() == 0 ? "لا توجد إشعارات محفوظة" : "إشعارات الإدارة";
        announce.items = labels; announce.listener = new DialogClickListener(this, entries, 4);
        announce.addButton(DialogInterface.BUTTON_NEGATIVE, "رجوع", null);
        announce.buildAndShow();
    }

    /**
     * Builds the details page over the library: the library is hidden, not removed, so
     * closeDetails only needs to remove this view and show it again. Movies get download, trailer
     * and play buttons; series get a season picker, episode list and cast tab.
     */
    public final void showDetails(final Channel item, final VodInfo info) {
        // For movies the duration from the details replaces the list value, and playItem later
        // parses that value into the stored duration.
        detailItem = item; detailInfo = info; if ("vod".equals(item.type)) item.duration = info.duration; screenName = "details"; libraryContainer.setVisibility(View.GONE); backdropUrl = info.cover; final TreeMap episodesBySeason = info.episodes;
        detailsView = new FrameLayout(this); detailsView.setBackgroundColor(-16777216);
        final ImageView backDrop = new ImageView(this); backDrop.setTag("detail-backdrop"); backDrop.setScaleType(ImageView.ScaleType.CENTER_CROP); detailsView.addView(backDrop, new FrameLayout.LayoutParams(-1, -1));
        // Loading images needs the account's base URL; the backdrop falls back to the cover when
        // the backdrop is empty.
        imageLoader.baseUrl = (String) account.baseUrl; String backdropSource = info.backdrop.isEmpty() ? info.cover : info.backdrop; if (!backdropSource.isEmpty()) imageLoader.load(backDrop, backdropSource);
        final View shade = new View(this); shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1442840576, -587202560}));
        detailsView.addView(shade, new FrameLayout.LayoutParams(-1, -1));
        final LinearLayout detailRoot = createVerticalLayout(); detailRoot.setPadding(dp(24.0F), dp(8.0F), dp(24.0F), dp(8.0F));
        detailRoot.setLayoutDirection(View.LAYOUT_DIRECTION_LTR); detailsView.addView(detailRoot, new FrameLayout.LayoutParams(-1, -1));
        rootView.addView(detailsView, new FrameLayout.LayoutParams(-1, -1));
        final LinearLayout header = new LinearLayout(this); header.setGravity(Gravity.CENTER_VERTICAL);
        final Button menuButton = createOutlinedButton("⋮", new NoOpRunnable(0)); menuButton.setOnClickListener(new MenuClickListener(this, 1)); menuButton.setTextSize(32.0F); menuButton.setTypeface(null, Typeface.BOLD); menuButton.setBackgroundColor(0); menuButton.setContentDescription("خيارات المحتوى"); header.addView(menuButton, new LinearLayout.LayoutParams(dp(44.0F), dp(40.0F)));
        final TextView title = createTextView(isMobileLayout() ? 17 : 21, -723464, item.name); title.setGravity(Gravity.CENTER); title.setSingleLine(true); title.setEllipsize(TextUtils.TruncateAt.END); header.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0F));
        final ImageView logo = new ImageView(this); logo.setImageResource(R.drawable.home_logo); logo.setScaleType(ImageView.ScaleType.CENTER_CROP); header.addView(logo, new LinearLayout.LayoutParams(dp(80.0F), dp(58.0F)));
        final View back = iconButton(R.drawable.detail_back, "رجوع"); back.setOnClickListener(new MenuClickListener(this, 2)); header.addView(back, new LinearLayout.LayoutParams(dp(58.0F), dp(50.0F))); detailRoot.addView(header);
        final ScrollView scroll = new ScrollView(this); detailRoot.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F)); final LinearLayout body = createVerticalLayout(); scroll.addView(body);
        final LinearLayout summaryRow = new LinearLayout(this); summaryRow.setPadding(0, dp(12.0F), 0, dp(10.0F)); body.addView(summaryRow);
        // The heart is tinted when the item is already a favorite; its click handler receives the
        // button so it can update the tint.
        final ImageButton heart = iconButton(R.drawable.detail_heart, "المفضلة"); heart.setColorFilter(favorites.contains(itemKey(item)) ? -14566932 : -1); heart.setOnClickListener(new ChannelClickHandler(this, item, heart, 1));
        final LinearLayout.LayoutParams heartParams = new LinearLayout.LayoutParams(dp(56.0F), dp(56.0F)); heartParams.topMargin = dp(26.0F); summaryRow.addView(heart, heartParams); final LinearLayout infoColumn = createVerticalLayout(); infoColumn.setPadding(dp(12.0F), 0, dp(20.0F), 0); summaryRow.addView(infoColumn, new LinearLayout.LayoutParams(0, -2, 1.0F));
        final LinearLayout poster = createVerticalLayout(); final ImageView cover = new ImageView(this); cover.setScaleType(ImageView.ScaleType.FIT_CENTER); imageLoader.load(cover, info.cover);
        poster.addView(cover, new LinearLayout.LayoutParams(dp(isMobileLayout() ? 130.0F : 155.0F), dp(isMobileLayout() ? 190.0F : 220.0F)));
        // Watch progress under the poster is shown for movies only; episodes show their own bars
        // in populateEpisodes.
        if (item.type.equals("vod")) poster.addView(progressBarFor(item), new LinearLayout.LayoutParams(-1, dp(3.0F)));
        final TextView rating = createTextView(19, -14566932, starRating(info.rating)); rating.setGravity(Gravity.CENTER); poster.addView(rating); summaryRow.addView(poster);
        addDetailRow(infoColumn, "Directed By", info.director); addDetailRow(infoColumn, "Release Date", info.releaseDate); addDetailRow(infoColumn, "Duration", info.duration);
        addDetailRow(infoColumn, "Genre", info.genre); if (item.type.equals("vod")) addDetailRow(infoColumn, "Cast", info.cast);
        final String plot = info.plot.isEmpty() ? "لا توجد نبذة متاحة من مزود المحتوى." : info.plot;
        final TextView bio = createTextView(isMobileLayout() ? 15 : 18, -723464, plot); bio.setPadding(0, dp(12.0F), 0, dp(12.0F));
        // For series the plot is cut to 3 lines in the info column with a button that receives the
        // text view; movies add the full plot below the buttons instead.
        if (item.type.equals("series")) { bio.setMaxLines(3); infoColumn.addView(bio); final TextView more = createOutlinedButton("اقرأ أكثر", new TaskRunner(11, bio)); more.setTextColor(-14566932); infoColumn.addView(more, new LinearLayout.LayoutParams(-2, dp(32.0F))); }
        final LinearLayout buttons = new LinearLayout(this); buttons.setGravity(Gravity.CENTER); infoColumn.addView(buttons);
        if (item.type.equals("vod")) {
            final Button dl = createOutlinedButton("Download", new NoOpRunnable(0));
            new DownloadButtonBinder(this, dl, account, item, new MainActionRunnable(this, 4));
            addActionButton(buttons, dl);
            if (!info.trailer.isEmpty()) addActionButton(buttons, createOutlinedButton("مشاهدة إعلان الفيلم", new app.audio.DispatchTask(this, info, 10)));
            // primaryButton is the view that gets focus when the page opens and when the player
            // overlay closes back onto this page.
            addActionButton(buttons, primaryButton = createOutlinedButton("▶ تشغيل", new MainTask(this, item, 1))); body.addView(bio);
        } else if (episodesBySeason.isEmpty()) {
            // A series without episodes gets a single button that does nothing, which still gives
            // the page something to focus.
            buttons.addView(primaryButton = createOutlinedButton("لا توجد حلقات متاحة", new NoOpRunnable(0)));
        } else {
            // The season is held in a one-element array so the picker, play button and episodes
            // tab share one value they can all change. A TreeMap's first key is the lowest season
            // number.
            final ArrayList seasons = new ArrayList<>(episodesBySeason.keySet()); final int[] season = new int[]{(Integer) seasons.get(0)};
            // Reopen on the season of the episode that was started from this page.
            if (parentItem != null && pendingItem != null && item.id.equals(parentItem.id)) {
                for (final Object key : seasons) {
                    final Integer sn = (Integer) key;
                    // When the pending episode appears in more than one season, the last season
                    // checked wins.
                    for (final Channel se : (List<Channel>) episodesBySeason.get(sn)) if (se.id.equals(pendingItem.id)) season[0] = sn;
                }
            }
            final LinearLayout episodes = createVerticalLayout(); final Button seasonButton = createOutlinedButton("الموسم " + season[0] + " ▾", new NoOpRunnable(0)); seasonButton.setTag("season-selector"); primaryButton = seasonButton;
            // The play button starts with episode 1 of the chosen season and receives the shared
            // season array.
            final Button play = createOutlinedButton("Play - S" + season[0] + ":E1", new DispatchTask(this, info, season, 7)); addActionButton(buttons, seasonButton); addActionButton(buttons, play);
            final LinearLayout episodeControls = new LinearLayout(this); episodeControls.setGravity(Gravity.RIGHT); body.addView(episodeControls);
            final Button cast = createOutlinedButton("الممثلون", new DispatchTask(this, episodes, info, 8));
            final Button episodesTab = createOutlinedButton("الحلقات (" + ((List) episodesBySeason.get(season[0])).size() + ")", new TaskRunnable(this, episodes, info, season, 3));
            episodeControls.addView(cast, new LinearLayout.LayoutParams(dp(150.0F), dp(42.0F))); episodeControls.addView(episodesTab, new LinearLayout.LayoutParams(dp(150.0F), dp(42.0F)));
            final View line = new View(this); line.setBackgroundColor(-4752699); body.addView(line, new LinearLayout.LayoutParams(-1, dp(2.0F))); body.addView(episodes);
            // The season picker gets every view that depends on the season, so it can relabel them
            // and refill the list.
            seasonButton.setOnClickListener(new SeasonPickerClickListener(this, seasons, season, seasonButton, play, episodesTab, info, episodes)); populateEpisodes(episodes, (List) episodesBySeason.get(season[0]));
        } primaryButton.requestFocus();
    }

    /**
     * Rebuilds the episode rows of one season from scratch. An empty list shows a single message
     * row, and the loop then adds nothing.
     */
    public final void populateEpisodes(LinearLayout container, List episodes) {
        container.removeAllViews();
        if (episodes.isEmpty()) container.addView(createTextView(16, -6444614, "لا توجد حلقات في هذا الموسم"));
        for (final Channel ep : (List<Channel>) episodes) {
            final LinearLayout row = new LinearLayout(this); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(dp(12.0F), dp(18.0F), 0, dp(18.0F));
            final Button download = createOutlinedButton("Download", new NoOpRunnable(0));
            new DownloadButtonBinder(this, download, account, ep, new MainActivityAction(this, 4));
            row.addView(download, new LinearLayout.LayoutParams(dp(145.0F), dp(44.0F)));
            final LinearLayout text = createVerticalLayout(); text.setPadding(dp(12.0F), 0, dp(16.0F), 0);
            final TextView name = createTextView(17, -723464, ep.name); name.setGravity(Gravity.RIGHT); text.addView(name);
            final TextView rating = createTextView(16, -6444614, starRating(ep.rating)); rating.setGravity(Gravity.RIGHT); text.addView(rating);
            if (!ep.duration.isEmpty()) { TextView meta = createTextView(13, -723464, ep.duration); meta.setGravity(Gravity.RIGHT); text.addView(meta); }
            row.addView(text, new LinearLayout.LayoutParams(0, -2, 1.0F));
            final FrameLayout thumb = new FrameLayout(this); thumb.setFocusable(true); thumb.setClickable(true); thumb.setContentDescription("▶  " + ep.name);
            thumb.setBackground(stateDrawable(0, -4752699)); thumb.setPadding(dp(2.0F), dp(2.0F), dp(2.0F), dp(2.0F));
            // Episode thumbnails use the page backdrop when one is set, and the episode's own icon
            // otherwise.
            final ImageView poster = new ImageView(this); poster.setScaleType(ImageView.ScaleType.CENTER_CROP); imageLoader.load(poster, backdropUrl.isEmpty() ? ep.icon : backdropUrl); thumb.addView(poster, new FrameLayout.LayoutParams(-1, -1));
            thumb.addView(progressBarFor(ep), new FrameLayout.LayoutParams(-1, dp(3.0F), Gravity.BOTTOM));
            final TextView play = createTextView(22, -1, "▶"); play.setGravity(Gravity.CENTER); final GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL); ring.setColor(1140850688); ring.setStroke(dp(2.0F), -1); play.setBackground(ring); thumb.addView(play, new FrameLayout.LayoutParams(dp(42.0F), dp(42.0F), Gravity.CENTER));
            // Clicking the thumbnail passes the episode to the click listener in mode 0.
            thumb.setOnClickListener(new ViewClickListener(this, ep, 0)); row.addView(thumb, new LinearLayout.LayoutParams(dp(isMobileLayout() ? 200.0F : 240.0F), dp(isMobileLayout() ? 112.0F : 135.0F)));
            container.addView(row, new LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Moves the playing main player into a new floating MiniPlayer so it survives leaving the
     * screen. It returns early on TV layouts, without a player or item, or when the player is
     * idle. Afterwards player is null, so the next playItem builds a new one through setupPlayer.
     */
    public final void detachPlayer() {
        // On mobile the running player moves into a floating mini player instead of being released.
        if (!isMobileLayout() || player == null || currentItem == null || player.getPlaybackState() == Player.STATE_IDLE) return;
        if (overlay != null) { overlay.release(); overlay = null; }
        // stopPlayback releases any earlier floating player first, so at most one exists.
        stopPlayback();
        pipHost = new MiniPlayer(this, rootView, player, currentItem.name, new MainActivityAction(this, 16));
        final boolean mobile = isMobileLayout();
        if (!mobile) { pipHost.closeLabel.setVisibility(View.GONE); final View focusTarget = pipHost.playerView; focusTarget.setFocusable(true); focusTarget.setClickable(true); focusTarget.setContentDescription("تكبير الفيديو — اضغط OK"); focusTarget.setOnClickListener(new ActionClickListener(2, pipHost)); focusTarget.setOnFocusChangeListener(new FocusChangeHandler(1, pipHost));
            final Button close = pipHost.closeButton; close.setText("×"); close.setVisibility(View.VISIBLE); close.setFocusable(true); final StateListDrawable style = new StateListDrawable();
            final GradientDrawable focused = new GradientDrawable(); focused.setColor(-15313544); focused.setStroke(pipHost.dp(2), -5773569); focused.setCornerRadius(pipHost.dp(6));
            style.addState(new int[]{android.R.attr.state_focused}, focused); style.addState(new int[0], new ColorDrawable(-585685960)); close.setBackground(style);
            focusTarget.setId(View.generateViewId()); close.setId(View.generateViewId()); focusTarget.setNextFocusRightId(close.getId()); close.setNextFocusLeftId(focusTarget.getId()); }
        // Dismissing the floating player runs a MainActivityAction in mode 17.
        pipHost.onDismiss = new MainActivityAction(this, 17);
        final ExoPlayer moving = player; final PlayerView oldView = playerView; final PlayerView newView = pipHost.playerView;
        // The same player is rebound from the old view to the floating view; no new player is
        // created and playback continues.
        if (oldView != newView) { if (newView != null) newView.setPlayer(moving); if (oldView != null) oldView.setPlayer(null); }
        player = null;
    }

    /**
     * Routes keys in priority order: the expanded floating player, open dialogs, the overlay's
     * list panel, select keys in library lists, the full-screen player, then left/right/down moves
     * inside the library. Anything not consumed goes to the default handling.
     */
    @Override public final boolean dispatchKeyEvent(KeyEvent event) {
        // While the mini player is expanded to full screen, OK and up/down open its controls.
        if (pipHost != null && pipHost.expanded && pipHost.transition != null) {
            // Only the first OK or up/down press while the controls are hidden opens them; once
            // they are visible, keys reach the views normally.
            final int key = event.getKeyCode(); if (event.getAction() == KeyEvent.ACTION_DOWN && (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN)
                    && pipHost.transition.bottomBar.getVisibility() != View.VISIBLE) {
                final PlayerController pipOverlay = pipHost.transition;
                if (pipOverlay.listPanel == null) { pipOverlay.showControls(); pipHost.transition.episodesButton.requestFocus(); return true; }
            }
            return super.dispatchKeyEvent(event);
        }
        // While any stacked dialog or the overlay's list panel is open, keys go to them unchanged.
        if (StackedDialog.hasStacked(this)) return super.dispatchKeyEvent(event);
        if (overlay != null && overlay.listPanel != null) return super.dispatchKeyEvent(event);
        final int key = event.getKeyCode();
        final boolean select = key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_NUMPAD_ENTER;
        // Select keys in the lists act on key-up, once per press.
        if ("library".equals(screenName) && select && (channelList != null && channelList.hasFocus() || categoryList != null && categoryList.hasFocus())
                && (!playerActive || listOpen)) {
            final int action = event.getAction();
            // Key-down only arms the action and returns true, so the list never sees the press.
            // Auto-repeats of a held key have a repeat count above 0 and do not re-arm it.
            if (action == KeyEvent.ACTION_DOWN) { if (event.getRepeatCount() == 0) keyState.enabled = true; return true; }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                final boolean pendingSelect = keyState.enabled; keyState.enabled = false;
                if (pendingSelect) {
                    // Key-up acts once: on the channel list it activates the selected row;
                    // otherwise the category list had focus and its row is selected.
                    if (channelList.hasFocus()) { activateItem(channelList.getSelectedItemPosition()); return true; }
                    selectCategory(categoryList.getSelectedItemPosition());
                }
            }
            return true;
        }
        if (playerActive && !listOpen && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Left opens the floating channel list, unless the overlay's top bar is visible and
            // left belongs to its controls.
            if (key == KeyEvent.KEYCODE_DPAD_LEFT && (overlayTop == null || overlayTop.getVisibility() != View.VISIBLE)) { showPreviewList(); return true; }
            // OK, up or down while the bars are hidden shows them and focuses the episodes button
            // instead of acting on the player.
            if ((select || key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN) && overlayTop.getVisibility() != View.VISIBLE) { showOverlay(); overlayButton.requestFocus(); return true; }
        }
        if ("library".equals(screenName) && (!playerActive || listOpen) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Down from the search field hides the keyboard and jumps to the first result.
            if (key == KeyEvent.KEYCODE_DPAD_DOWN && searchField.hasFocus()) { ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0); channelList.requestFocusFromTouch(); channelList.setSelection(0); return true; }
            // Left from the channels goes to the categories, and right goes back, each restoring
            // its remembered position.
            if (key == KeyEvent.KEYCODE_DPAD_LEFT && channelList.hasFocus()) { categoryList.requestFocusFromTouch(); categoryList.setSelection(categoryPosition); return true; }
            if (key == KeyEvent.KEYCODE_DPAD_RIGHT && categoryList.hasFocus()) { channelList.requestFocusFromTouch(); channelList.setSelection(channelPosition); return true; }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Acts on a row of the channel list: movies and series open details, live items play. On
     * mobile the first live play switches to the inline list beside the player; otherwise the
     * overlay opens, or, when the floating list is open over the overlay, the list closes and the
     * overlay title and icon change.
     */
    public final void activateItem(int position) {
        // Out-of-range positions, including the −1 of a list with no selection, are ignored.
        if (position < 0 || position >= this.visibleItems.size()) return;
        channelPosition = position; Channel item = this.visibleItems.get(position);
        if (item.type.equals("series") || item.type.equals("vod")) { openDetails(item); return; }
        this.playItem(item);
        if (this.isMobileLayout() && item.type.equals("live") && !this.playerActive) {
            if (!this.inlineList) this.showChannelListInline(); this.openPlayerOverlay();
        } else if (!this.playerActive) {
            this.openPlayerOverlay();
        } else if (this.listOpen) {
            this.restorePreviewList();
            overlay.titleView.setText(item.name); imageLoader.load(overlay.timelineIcon, item.icon);
        }
    }

    /**
     * Writes both collections to the account's file. Favorites go in as a new HashSet copy;
     * history is stored as a JSON array string because a string set would lose its order.
     */
    public final void saveFavoritesHistory() { getSharedPreferences(accountPrefsName(), MODE_PRIVATE).edit().putStringSet("favorites", new HashSet<>(favorites)).putString("history", new JSONArray(history).toString()).apply(); }

    /**
     * Equal-width button with a fixed 44 dp height inside a horizontal row.
     */
    public final void addActionButton(LinearLayout row, Button button) { final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(44.0F), 1.0F); params.setMargins(dp(4.0F), dp(8.0F), dp(4.0F), dp(8.0F)); row.addView(button, params); }

    /**
     * Builds a new client with the current account's server, user and password and the given slot;
     * the current account itself is not changed. account must be set.
     */
    public final XtreamClient sectionFor(String slot) { final XtreamClient client = new XtreamClient(this, (String) this.account.baseUrl, (String) this.account.extra, (String) this.account.password); client.slot = slot; return client; }

    public final GradientDrawable roundedBox(int color) { final GradientDrawable drawable = new GradientDrawable(); drawable.setColor(color); drawable.setCornerRadius(this.dp(5.0F)); return drawable; }

    /**
     * Selects a category by index, repaints the list and starts a new filter; out-of-range indexes
     * and a missing section are ignored.
     */
    public final void selectCategory(int position) { if (this.section != null && position >= 0 && position < this.categoryAdapter.categories.size()) { this.selectedCategory = ((TextPair) this.categoryAdapter.categories.get(position)).name; this.categoryPosition = position; this.categoryAdapter.notifyDataSetChanged(); this.filterChannels(null, true); } }

    /**
     * Every button built here runs its runnable through RunnableClickListener in mode 0 and gets a
     * 40 dp minimum height for easy focus.
     */
    public final Button createButton(String text, Runnable action) {
        final Button button = new Button(this); button.setText(text); button.setTextSize(13.0F); button.setTextColor(-723464); button.setAllCaps(false); button.setBackground(this.focusButtonBackground()); button.setPadding(this.dp(12.0F), 0, this.dp(12.0F), 0); button.setMinHeight(this.dp(40.0F)); button.setMinimumHeight(this.dp(40.0F)); button.setOnClickListener(new RunnableClickListener(action, 0)); return button;
    }

    /**
     * Uses the controller when one exists; otherwise toggles the two bar views directly.
     */
    public final void setOverlayVisible(boolean visible) {
        if (this.overlay != null) { this.overlay.setControlsVisible(visible); return; }
        final int visibility = visible ? View.VISIBLE : View.GONE; if (this.overlayTop != null) { this.overlayTop.setVisibility(visibility); }
        if (this.overlayBottom != null) { this.overlayBottom.setVisibility(visibility); }
    }

    /**
     * Removes every root child except the floating player's root and close label, so a floating
     * player keeps playing while screens are rebuilt. Iterating from the end keeps indexes valid
     * while removing.
     */
    public final void clearPlayerViews() { for (int index = this.rootView.getChildCount() - 1; index >= 0; --index) { final View child = this.rootView.getChildAt(index); if (this.pipHost == null || child != this.pipHost.root && child != this.pipHost.closeLabel) this.rootView.removeViewAt(index); } }

    /**
     * Single-choice dialog over one "display" preference. The checked row is the index whose value
     * equals the stored one, the last match if several do, and 0 when none do.
     */
    public final void showChoiceDialog(final String title, final String prefKey, final String[] labels, final String[] values, final String defaultValue) {
        final String current = getSharedPreferences("display", MODE_PRIVATE).getString(prefKey, defaultValue); int checked = 0;
        for (int index = 0; index < values.length; ++index) { if (values[index].equals(current)) checked = index; }
        final DialogBuilder builder = new DialogBuilder(this);
        builder.title = title;
        builder.selectedIndex = checked;
        builder.items = labels;
        builder.listener = new ClickHandler(this, prefKey, values, 4);
        builder.addButton(DialogInterface.BUTTON_NEGATIVE, "إغلاق", null);
        builder.buildAndShow();
    }

    /**
     * Leaves the details page and returns focus to the library row that opened it.
     */
    public final void closeDetails() {
        if (detailsView != null) {
            // detachPlayer runs before the page is removed so a playing item moves to the floating
            // player.
            detachPlayer(); rootView.removeView(detailsView); detailsView = null; libraryContainer.setVisibility(View.VISIBLE);
            screenName = "library"; channelList.requestFocusFromTouch(); channelList.setSelection(channelPosition);
        }
    }

    /**
     * Shows a non-cancelable loading dialog, dismissing any previous one so only one is ever open.
     * Its width is the smaller of 440 dp and the screen width minus 40 dp.
     */
    public final void showLoading(String text) {
        dismissLoading();
        final LinearLayout content = new LinearLayout(this); content.setGravity(Gravity.CENTER_VERTICAL); content.setPadding(dp(24.0F), dp(20.0F), dp(24.0F), dp(20.0F));
        content.addView(new ProgressBar(this), new LinearLayout.LayoutParams(dp(36.0F), dp(36.0F)));
        final TextView status = createTextView(18, -723464, text); status.setPadding(dp(20.0F), 0, 0, 0); content.addView(status);
        loadingDialog = new AlertDialog.Builder(this).setView(content).setCancelable(false).create(); loadingDialog.show();
        // The window exists only after show(), so background, dim and width are set afterwards.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(-15263459));
        loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        final WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.dimAmount = 0.75F; params.width = Math.min(dp(440.0F), getResources().getDisplayMetrics().widthPixels - dp(40.0F)); loadingDialog.getWindow().setAttributes(params);
    }

    /**
     * Releases only the floating player; the main player is left alone. Also refreshes progress
     * bars and PiP params, since watching may have changed saved progress and there may now be
     * nothing to enter PiP with.
     */
    public final void stopPlayback() {
        if (pipHost != null) {
            // The released flag prevents releasing the same floating player twice.
            if (!pipHost.released) { pipHost.release(); PlaybackRetryController.release(pipHost.player); }
            pipHost = null;
        }
        if (rootView != null) refreshProgress(rootView);
        if (channelAdapter != null) channelAdapter.notifyDataSetChanged(); updatePipParams();
    }

    /**
     * First-run screen choosing between mobile and TV layouts; the choice is saved by the Save
     * button's task, which receives the group and the mobile button.
     */
    public final void showDeviceSetup() {
        StackedDialog.dismissAll(this); screenName = "device"; clearPlayerViews(); rootView.setBackgroundColor(-16777216);
        final LinearLayout column = createVerticalLayout(); column.setGravity(Gravity.CENTER); column.setPadding(dp(24.0F), dp(12.0F), dp(24.0F), dp(12.0F));
        rootView.addView(column, new FrameLayout.LayoutParams(-1, -1));
        final ImageView logo = new ImageView(this); logo.setImageResource(R.drawable.home_logo); logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(44.0F), dp(44.0F)); logoParams.gravity = Gravity.RIGHT; column.addView(logo, logoParams);
        final TextView title = createTextView(22, -723464, "Device Option"); title.setGravity(Gravity.CENTER); column.addView(title);
        final TextView subtitle = createTextView(14, -6444614, "Please choose your device type"); subtitle.setGravity(Gravity.CENTER); column.addView(subtitle);
        final RadioGroup group = new RadioGroup(this); group.setOrientation(RadioGroup.VERTICAL);
        final RadioButton mobile = new RadioButton(this); mobile.setId(View.generateViewId()); mobile.setText("Mobile");
        final RadioButton tv = new RadioButton(this); tv.setId(View.generateViewId()); tv.setText("TV");
        for (final RadioButton item : new RadioButton[]{mobile, tv}) {
            item.setTextSize(18.0F); item.setTextColor(-723464); item.setPadding(dp(12.0F), 0, dp(12.0F), 0);
            item.setButtonTintList(ColorStateList.valueOf(-723464)); item.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            final StateListDrawable background = new StateListDrawable();
            final GradientDrawable focused = roundedBox(0); focused.setStroke(dp(1.0F), -8947849); background.addState(new int[]{android.R.attr.state_focused}, focused);
            background.addState(new int[0], roundedBox(0)); item.setBackground(background);
            final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, dp(48.0F)); itemParams.setMargins(0, dp(4.0F), 0, dp(4.0F));
            group.addView(item, itemParams);
        }
        column.addView(group, new LinearLayout.LayoutParams(dp(280.0F), -2));
        // The current layout mode is checked and focused, so OK on Save keeps it.
        group.check(isMobileLayout() ? mobile.getId() : tv.getId());
        final Button save = createButton("Save", new DispatchTask(this, group, mobile, 6));
        final LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(dp(280.0F), dp(48.0F)); saveParams.topMargin = dp(12.0F); column.addView(save, saveParams);
        (isMobileLayout() ? mobile : tv).requestFocus();
    }

    /**
     * Puts the floated panel back at the start of contentRow with the weight used before
     * showPreviewList: 0.4 for the mobile inline list, 1.0 for the mobile grid, 0.6 on TV. Focus
     * goes to the mini player.
     */
    public final void restorePreviewList() {
        if (!listOpen) {
            return;
        }
        listOpen = false; rootView.removeView(previewPanel); contentRow.addView(previewPanel, 0, weightedParams(isMobileLayout() ? (inlineList ? 0.4F : 1.0F) : 0.6F));
        miniPlayer.setFocusableInTouchMode(true); miniPlayer.requestFocus();
    }

    /**
     * Rebuilds the home screen and resets library and playback state. Tokens advance so background
     * loads already running hold older values. On mobile a playing item moves to the floating
     * player; on TV playback stops.
     */
    public final void showHome() {
        StackedDialog.dismissAll(this); sessionToken++; detailsToken++; dismissLoading(); detailsView = null; filterToken++; loadingBusy = false; keyState.enabled = false; mainHandler.removeCallbacks(hideRunnable);
        if (isMobileLayout()) detachPlayer(); else stopPlayback(); if (overlay != null) { overlay.release(); overlay = null; }
        if (player != null) { playerView.setPlayer(null); PlaybackRetryController.release(player); player = null; }
        playerActive = false; listOpen = false; currentItem = null; section = null; visibleItems = new ArrayList<>(); screenName = "home";
        mainHandler.postDelayed(new MainActivityAction(this, 18), 1000L); if (prefetcher == null) prefetcher = new PlaybackController(this, account, new ActivityCallbacks(this, 3));
        // The section buttons and bars are rebuilt below, and startLoad reads them from these
        // maps, so clearing first drops references to the previous screen.
        downloadButtons.clear(); progressBars.clear(); clearPlayerViews();
        final LinearLayout background = createVerticalLayout(); background.setBackgroundResource(R.drawable.dashboard_background); background.setPadding(dp(isMobileLayout() ? 16.0F : 32.0F), dp(isMobileLayout() ? 10.0F : 24.0F), dp(isMobileLayout() ? 16.0F : 32.0F), dp(isMobileLayout() ? 10.0F : 24.0F));
        rootView.addView(background, new FrameLayout.LayoutParams(-1, -1));
        final LinearLayout header = new LinearLayout(this); header.setGravity(Gravity.CENTER_VERTICAL);
        final ImageView logo = new ImageView(this); logo.setImageResource(R.drawable.home_logo); logo.setScaleType(ImageView.ScaleType.CENTER_CROP); header.addView(logo, new LinearLayout.LayoutParams(dp(isMobileLayout() ? 40.0F : 56.0F), dp(isMobileLayout() ? 40.0F : 56.0F)));
        final LinearLayout dateBlock = new LinearLayout(this); dateBlock.setGravity(Gravity.CENTER);
        // TextClock rewrites its text every tick; the normalizing watcher reapplies the same
        // normalization each time.
        final TextClock date = new TextClock(this); date.setFormat12Hour("dd MMMM yyyy"); date.setFormat24Hour("dd MMMM yyyy"); date.setTextColor(-1); date.setTextSize(isMobileLayout() ? 14.0F : 18.0F); date.setTag("home-date"); date.addTextChangedListener(new NormalizingTextWatcher()); date.setText(TextNormalizer.normalize(date.getText())); dateBlock.addView(date);
        final TextClock clock = new TextClock(this); final String clockFormat = getSharedPreferences("display", MODE_PRIVATE).getString("clock_format", "HH:mm");
        clock.setFormat12Hour(clockFormat); clock.setFormat24Hour(clockFormat); clock.setTextColor(-1); clock.setTextSize(isMobileLayout() ? 16.0F : 20.0F); clock.setPadding(dp(20.0F), 0, 0, 0); clock.setTag("home-clock"); clock.addTextChangedListener(new NormalizingTextWatcher()); clock.setText(TextNormalizer.normalize(clock.getText())); dateBlock.addView(clock);
        header.addView(dateBlock, new LinearLayout.LayoutParams(0, -2, 1.0F)); final Button refresh = createButton("تحديث التطبيق", new MainActivityAction(this, 27));
        refresh.setTextSize(isMobileLayout() ? 12.0F : 14.0F); refresh.setTextColor(-14566932); refresh.setMinHeight(0); refresh.setMinimumHeight(0); refresh.setPadding(dp(12.0F), 0, dp(12.0F), 0); refresh.setBackground(DrawableHelper.buttonBackground(this));
        header.addView(refresh, new LinearLayout.LayoutParams(-2, dp(isMobileLayout() ? 36.0F : 42.0F)));
        background.addView(header, new LinearLayout.LayoutParams(-1, dp(isMobileLayout() ? 64.0F : 88.0F)));
        final LinearLayout tileRail = new LinearLayout(this); final FrameLayout menuArea = new FrameLayout(this); background.addView(menuArea, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        final int widthPixels = getResources().getDisplayMetrics().widthPixels; final int availableHeight = getResources().getDisplayMetrics().heightPixels;
        // The tile rail is 88% of the screen width and the smaller of 60% of the height and 43% of
        // that width. On 1920×1080 this gives 1689 px wide and min(648, 726) = 648 px tall.
        final int tileRailWidth = (int) (widthPixels * 0.88F); final int tileRailHeight = Math.min((int) (availableHeight * 0.6F), (int) (tileRailWidth * 0.43F)); menuArea.addView(tileRail, new FrameLayout.LayoutParams(tileRailWidth, tileRailHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        final LinearLayout leftColumn = createVerticalLayout(); final LinearLayout.LayoutParams leftColumnParams = new LinearLayout.LayoutParams(0, -1, 0.95F); leftColumnParams.setMargins(0, dp(12.0F), 0, dp(12.0F)); tileRail.addView(leftColumn, leftColumnParams);
        leftColumn.addView(createHomeTile("البث المباشر مع دليل البرامج", R.drawable.home_guide, new MainActivityAction(this, 28)), new LinearLayout.LayoutParams(-1, 0, 1.0F));
        leftColumn.addView(createHomeTile("شاشة متعددة", R.drawable.home_grid, new MainActivityAction(this, 29)), new LinearLayout.LayoutParams(-1, 0, 1.0F));
        leftColumn.addView(createHomeTile("البرامج المسجلة مسبقًا", R.drawable.home_archive, new MainActionRunnable(this, 0)), new LinearLayout.LayoutParams(-1, 0, 1.0F));
        final String[] sectionLabels = {"المسلسلات\nSERIES", "الأفلام\nMOVIES", "القنوات\nLIVE TV"}, sections = {"series", "vod", "live"};
        final String firstMainSection = getSharedPreferences("display", MODE_PRIVATE).getString("last_home_section", "live");
        final int[] sectionIcons = {R.drawable.home_series, R.drawable.home_movies, R.drawable.home_live};
        // labels, sections and icons are parallel arrays; each section gets a tile, an
        // indeterminate loading bar and a refresh button, the last two registered for startLoad.
        for (int index = 0; index < 3; index++) {
            final String sectionName = sections[index]; final Button sectionButton = createButton(sectionLabels[index], new RefreshTask(this, sectionName, 0)); sectionButton.setTag("home-section-" + sectionName); sectionButton.setFocusableInTouchMode(true);
            sectionButton.setTextSize(isMobileLayout() ? 18.0F : 25.0F); sectionButton.setBackground(stateIconDrawable(sectionIcons[index])); sectionButton.setTypeface(null, Typeface.BOLD); sectionButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); sectionButton.setPadding(dp(8.0F), dp(8.0F), dp(8.0F), dp(isMobileLayout() ? 52.0F : 62.0F)); sectionButton.setContentDescription(sectionLabels[index].replace("\n", " · "));
            final LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(0, -1, 1.0F); sectionParams.setMargins(0, dp(12.0F), 0, dp(12.0F));
            final FrameLayout sectionArea = new FrameLayout(this); sectionParams.leftMargin = dp(3.0F); sectionParams.rightMargin = dp(3.0F); tileRail.addView(sectionArea, sectionParams);
            sectionArea.addView(sectionButton, new FrameLayout.LayoutParams(-1, -1));
            final ProgressBar loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal); loadingBar.setIndeterminate(true); loadingBar.setVisibility(View.GONE); sectionArea.addView(loadingBar, new FrameLayout.LayoutParams(-1, dp(4.0F), Gravity.BOTTOM)); progressBars.put(sectionName, loadingBar);
            final XtreamClient sectionClient = sectionFor(sectionName);
            // The refresh button shows the cache's last-updated time when the section has a cached
            // list, and a download label otherwise.
            final Button refreshButton = createButton(sectionClient.cacheFile().exists() ? lastUpdatedText(sectionClient) : "↓ Download", new RefreshTask(this, sectionName, 1));
            refreshButton.setTextSize(isMobileLayout() ? 11.0F : 12.0F); refreshButton.setBackground(stateDrawable(1427116048, -1440653958)); refreshButton.setPadding(dp(8.0F), 0, dp(8.0F), 0);
            final Drawable refreshIcon = getDrawable(R.drawable.home_refresh); refreshIcon.setBounds(0, 0, dp(26.0F), dp(26.0F)); refreshButton.setCompoundDrawables(refreshIcon, null, null, null); refreshButton.setCompoundDrawablePadding(dp(5.0F));
            refreshButton.setContentDescription("تحديث محتوى " + sectionLabels[index].replace("\n", " "));
            sectionArea.addView(refreshButton, new FrameLayout.LayoutParams(-1, dp(40.0F), Gravity.BOTTOM)); downloadButtons.put(sectionName, refreshButton);
            final FocusChangeListener focus = new FocusChangeListener(this, sectionButton, refreshButton, sectionArea); sectionButton.setOnFocusChangeListener(focus); refreshButton.setOnFocusChangeListener(focus); sectionButton.setOnTouchListener(new FocusOnTouchListener(1));
            // The last opened section takes focus, and a posted task runs after layout for that
            // button.
            if (sectionName.equals(firstMainSection)) { sectionButton.setFocusableInTouchMode(true); sectionButton.requestFocus(); sectionButton.post(new UiTask(this, sectionButton, 0)); sectionButton.setOnTouchListener(new FocusOnTouchListener(0)); }
        }
        final LinearLayout menu = createVerticalLayout(); final String[] labels = {"بحث رئيسي", "الإشعارات", "التنزيلات", "التسجيلات", "الإعدادات", "حسابي", "الاشتراكات", "تسجيل الخروج"};
        final int[] icons = {R.drawable.home_search, R.drawable.home_bell, R.drawable.home_download, R.drawable.home_record, R.drawable.home_settings, R.drawable.home_account, R.drawable.home_users, R.drawable.home_exit};
        final Runnable[] actions = {new MainActivityAction(this, 19), new MainActivityAction(this, 20), new MainActivityAction(this, 21), new MainActivityAction(this, 22), new MainActivityAction(this, 23), new MainActivityAction(this, 24), new MainActivityAction(this, 25), new MainActivityAction(this, 26)};
        // labels, icons and actions are parallel arrays of 8, one side-menu button each.
        for (int index = 0; index < 8; index++) {
            final ImageButton action = new ImageButton(this); action.setImageResource(icons[index]); action.setContentDescription(labels[index]); action.setTag("home-action-" + index); action.setBackground(stateDrawable(0, -15444616)); action.setPadding(dp(8.0F), dp(5.0F), dp(8.0F), dp(5.0F)); action.setScaleType(ImageView.ScaleType.FIT_CENTER); action.setFocusable(true);
            final Runnable actionRunnable = actions[index]; action.setOnClickListener(new RunnableClickListener(actionRunnable, 1)); menu.addView(action, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        }
        menuArea.addView(menu, new FrameLayout.LayoutParams(dp(isMobileLayout() ? 36.0F : 44.0F), tileRailHeight, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        final LinearLayout status = new LinearLayout(this); status.setGravity(Gravity.CENTER_VERTICAL);
        // Cached subscription summary, used only when it belongs to the signed-in account.
        final XtreamClient client = account;
        JSONObject ssmain;
        try {
            ssmain = new JSONObject(PreferenceStore.getString((Context) client.context, "subscription_summary"));
            // A stored summary for a different server or user is replaced by an empty one.
            if (!((String) client.baseUrl).equals(ssmain.optString("server")) || !((String) client.extra).equals(ssmain.optString("user"))) {
                ssmain = new JSONObject();
            }
        } catch (Exception e) {
            ssmain = new JSONObject();
        }
        final String ca = "اسم الاشتراك الحالي: " + client.displayName();
        final TextView ucrm = createTextView(isMobileLayout() ? 12 : 16, -1, ca);
        ucrm.setTag("home-subscription-name"); ucrm.setMaxLines(2);
        // An empty summary also has no "updated" value, so optLong returns 0 below and the refresh
        // always runs.
        final String ea = "تاريخ نهاية الاشتراك: " + XtreamClient.formatExpiry(ssmain);
        final TextView uexpm = createTextView(isMobileLayout() ? 12 : 16, -1, ea);
        uexpm.setTag("home-subscription-expiry"); uexpm.setGravity(Gravity.RIGHT); uexpm.setMaxLines(2);
        status.addView(ucrm, new LinearLayout.LayoutParams(0, -2, 1.0F));
        status.addView(uexpm, new LinearLayout.LayoutParams(0, -2, 1.0F));
        background.addView(status, new LinearLayout.LayoutParams(-1, dp(isMobileLayout() ? 32.0F : 40.0F)));
        // The floating player's view is attached again after the screen was rebuilt.
        if (pipHost != null) pipHost.attachView();
        // Refresh the summary in the background when it is older than ten minutes.
        if (System.currentTimeMillis() - ssmain.optLong("updated") > 600000L) {
            // The refresh gets the two text views so it can update them when it finishes.
            new Thread(new TaskRunnable(this, client, ucrm, uexpm, 2), "shark-subscription").start();
        }
    }

    /**
     * "mobile" forces the mobile layout, "tv" forces the TV layout, and the default "auto" follows
     * the system UI mode: anything not a television counts as mobile.
     */
    public final boolean isMobileLayout() {
        final String mode = getSharedPreferences("display", MODE_PRIVATE).getString("mode", "auto");
        return mode.equals("mobile") || !mode.equals("tv") && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Builds the library screen for account.slot: top bar, category and channel columns, and on TV
     * live a controls panel with the preview player. It rebuilds playerView and then the player,
     * so any earlier main player binding is replaced.
     */
    public final void showLibrary() {
        screenName = "library"; inlineList = false; searchQuery = ""; getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); rootView.setFocusableInTouchMode(true); rootView.requestFocus(); clearPlayerViews();
        libraryContainer = createVerticalLayout(); libraryContainer.setBackgroundColor(-16777216); rootView.addView(libraryContainer, new FrameLayout.LayoutParams(-1, -1));
        final LinearLayout top = new LinearLayout(this); top.setGravity(Gravity.CENTER_VERTICAL); top.setPadding(dp(12.0F), dp(5.0F), dp(12.0F), dp(5.0F));
        final TextView header = createTextView(isMobileLayout() ? 16 : 20, -14566932, "SHARK TV PRO"); header.setTypeface(null, Typeface.BOLD); if (isMobileLayout()) {
            final Button toggle = createButton("☰", new MainActionRunnable(this, 5)); toggle.setContentDescription("إظهار أو إخفاء التصنيفات"); top.addView(toggle, new LinearLayout.LayoutParams(dp(44.0F), dp(40.0F)));
        } else {
            top.addView(header);
        }
        final Button more = createButton("⋮", new NoOpRunnable(0)); more.setTextSize(27.0F); more.setContentDescription("خيارات المحتوى"); more.setOnClickListener(new MenuClickListener(this, 5)); top.addView(more, new LinearLayout.LayoutParams(dp(44.0F), dp(40.0F)));
        top.addView(createButton("الرئيسية", new MainActionRunnable(this, 8)));
        searchField = createEditText("بحث في المحتوى", false); searchField.setTextSize(13.0F); searchField.setFocusable(true); searchField.setFocusableInTouchMode(true); searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // On TV the keyboard is not shown on focus; a key listener and click listener handle the
        // field.
        if (!isMobileLayout()) { searchField.setShowSoftInputOnFocus(false); searchField.setOnKeyListener(new KeyHandler(0, this)); searchField.setOnClickListener(new MenuClickListener(this, 6)); }
        top.addView(searchField, new LinearLayout.LayoutParams(0, dp(40.0F), 1.0F)); top.addView(createButton("تحديث", new MainActionRunnable(this, 9)), new LinearLayout.LayoutParams(dp(76.0F), dp(40.0F)));
        final Button back = createButton("→", new MainActivityAction(this, 0));
        back.setContentDescription("رجوع"); back.setTag("library-back"); top.addView(back, new LinearLayout.LayoutParams(dp(70.0F), dp(40.0F))); back.setText(""); final Drawable backIcon = getDrawable(R.drawable.library_back); backIcon.setBounds(0, 0, dp(30.0F), dp(26.0F)); back.setCompoundDrawables(backIcon, null, null, null); back.setPadding(dp(20.0F), 0, dp(20.0F), 0);
        // Every button and edit field in the top bar gets the same background and a 40 dp height.
        for (int index = 0; index < top.getChildCount(); index++) { final View child = top.getChildAt(index); if (child instanceof Button || child instanceof EditText) { child.setBackground(DrawableHelper.buttonBackground(this)); if (child instanceof Button) ((Button) child).setTextColor(-14566932); final LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) child.getLayoutParams(); topParams.height = dp(40.0F); topParams.setMargins(dp(3.0F), 0, dp(3.0F), 0); child.setLayoutParams(topParams); } }
        // Chain left/right focus through the controls of the top bar.
        View previous = null; for (int index = 0; index < top.getChildCount(); index++) { final View child = top.getChildAt(index); if (!(child instanceof Button) && !(child instanceof EditText)) continue; if (child.getId() == View.NO_ID) child.setId(View.generateViewId()); if (previous != null) { previous.setNextFocusRightId(child.getId()); child.setNextFocusLeftId(previous.getId()); } previous = child; }
        libraryContainer.addView(top, new LinearLayout.LayoutParams(-1, dp(isMobileLayout() ? 50.0F : 58.0F)));
        contentRow = new LinearLayout(this); libraryContainer.addView(contentRow, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        previewPanel = new LinearLayout(this); previewPanel.setBackgroundColor(-16777216); categoryList = createListView();
        final boolean live = ((String) account.slot).equals("live");
        // TV live uses a list; everything else a grid whose columns fill 76% of the width in 130
        // dp steps, between 2 and 5. A 411 dp screen gives 312 / 130 = 2 columns; a 960 dp screen
        // gives 729.6 / 130, truncated to 5.
        if (!isMobileLayout() && live) { channelList = createListView(); } else { final GridView grid = new GridView(this); grid.setNumColumns(Math.max(2, Math.min(5, (int) ((int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density) * 0.76F / 130.0F)))); grid.setHorizontalSpacing(dp(6.0F)); grid.setVerticalSpacing(dp(6.0F)); grid.setPadding(dp(6.0F), dp(4.0F), dp(6.0F), dp(4.0F)); grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH); if (isMobileLayout() && !live) { grid.addOnLayoutChangeListener(new GridColumnAdjuster(this, grid)); } final StateListDrawable gridSelector = new StateListDrawable(); final GradientDrawable gridFocus = roundedBox(572635628); gridFocus.setStroke(dp(4.0F), -14566932); gridSelector.addState(new int[]{android.R.attr.state_focused}, gridFocus); final GradientDrawable gridPress = roundedBox(857848300); gridPress.setStroke(dp(4.0F), -14566932); gridSelector.addState(new int[]{android.R.attr.state_pressed}, gridPress); gridSelector.addState(new int[0], new ColorDrawable(0)); grid.setSelector(gridSelector); grid.setDrawSelectorOnTop(true); grid.setFocusable(true); grid.setFocusableInTouchMode(true); grid.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); channelList = grid; this.channelGrid = grid; }
        categoryList.setContentDescription("التصنيفات"); channelList.setContentDescription("القنوات"); categoryColumn = createVerticalLayout(); final LinearLayout channelColumn = createVerticalLayout();
        // Mobile gets a category filter field in place of the static column heading.
        if (isMobileLayout()) { final EditText categoryFilter = createEditText("بحث في التصنيفات", false); categoryFilter.setTextSize(12.0F); categoryColumn.addView(categoryFilter, new LinearLayout.LayoutParams(-1, dp(38.0F))); categoryFilter.addTextChangedListener(new TextChangeWatcher(0, this)); } else { categoryColumn.addView(createTextView(12, -6444614, "CATEGORIES · التصنيفات")); }
        channelColumn.addView(contentCountText = createTextView(12, -6444614, "المحتوى"));
        categoryTitle = null;
        // Live TV shows a previous/next category switcher above the channel list.
        if (((String) account.slot).equals("live")) {
            final LinearLayout nav = new LinearLayout(this); nav.setGravity(Gravity.CENTER_VERTICAL); nav.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            final Button prev = createButton("‹", new MainActivityAction(this, 1)); prev.setContentDescription("التصنيف السابق");
            prev.setTag("category-previous");
            final Button next = createButton("›", new MainActionRunnable(this, 6)); next.setContentDescription("التصنيف التالي");
            next.setTag("category-next");
            categoryTitle = createTextView(13, -723464, "الجميع"); categoryTitle.setTag("preview-category-title"); categoryTitle.setGravity(Gravity.CENTER); categoryTitle.setMaxLines(1);
            categoryTitle.setEllipsize(TextUtils.TruncateAt.END);
            for (Button b : new Button[]{prev, next}) { b.setTextSize(28.0F); b.setPadding(0, 0, 0, 0); b.setBackground(focusButtonBackground()); }
            nav.addView(prev, new LinearLayout.LayoutParams(dp(40.0F), dp(40.0F))); nav.addView(categoryTitle, new LinearLayout.LayoutParams(0, dp(40.0F), 1.0F)); nav.addView(next, new LinearLayout.LayoutParams(dp(40.0F), dp(40.0F)));
            channelColumn.addView(nav);
        }
        // TV live splits the preview panel 48/52 between categories and channels and gives the row
        // 60% next to the controls panel; other layouts use 24/76 and the full width.
        categoryColumn.addView(categoryList, new LinearLayout.LayoutParams(-1, 0, 1.0F)); channelColumn.addView(channelList, new LinearLayout.LayoutParams(-1, 0, 1.0F)); previewPanel.addView(categoryColumn, weightedParams((!isMobileLayout() && live) ? 0.48F : 0.24F)); previewPanel.addView(channelColumn, weightedParams((!isMobileLayout() && live) ? 0.52F : 0.76F)); contentRow.addView(previewPanel, weightedParams((!isMobileLayout() && live) ? 0.6F : 1.0F));
        // The controls panel and its preview only show for live content on TV; elsewhere it stays
        // GONE until showChannelListInline shows it.
        controlsPanel = createVerticalLayout(); controlsPanel.setPadding(dp(12.0F), dp(10.0F), dp(12.0F), dp(10.0F)); contentRow.addView(controlsPanel, weightedParams(0.4F)); if (isMobileLayout() || !live) controlsPanel.setVisibility(View.GONE);
        miniPlayer = new FrameLayout(this); miniPlayer.setBackgroundColor(-16777216); playerView = (PlayerView) getLayoutInflater().inflate(R.layout.stable_player, null);
        playerView.setUseController(false); playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT); playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        final ProgressBar bufferingIndicator = playerView.findViewById(R.id.exo_buffering);
        if (bufferingIndicator != null) bufferingIndicator.setIndeterminateTintList(ColorStateList.valueOf(-1));
        playerView.setKeepScreenOn(true); playerView.setFocusable(false); miniPlayer.addView(playerView, new FrameLayout.LayoutParams(-1, -1));
        final LinearLayout infoRow = new LinearLayout(this); infoRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR); controlsPanel.addView(infoRow, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        previewFrame = new FrameLayout(this); infoRow.addView(previewFrame, new LinearLayout.LayoutParams(0, -1, 3.0F));
        final LinearLayout infoText = createVerticalLayout(); infoText.setGravity(Gravity.CENTER); infoText.setPadding(dp(8.0F), 0, dp(8.0F), 0); infoRow.addView(infoText, new LinearLayout.LayoutParams(0, -1, 1.0F));
        final TextView liveTV = createTextView(11, -1, "LIVE TV"); liveTV.setGravity(Gravity.CENTER); liveTV.setPadding(0, 0, 0, 0); liveTV.setIncludeFontPadding(false); liveTV.setBackgroundColor(-16291974);
        infoText.addView(liveTV, new LinearLayout.LayoutParams(-1, dp(22.0F)));
        // The mini player starts at 1×1 px in the root; updateMiniPlayerPosition later lays it
        // over previewFrame.
        rootView.addView(miniPlayer, new FrameLayout.LayoutParams(1, 1));
        // The mini player is positioned over the preview frame once its layout is known.
        previewFrame.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
        channelInfoText = createTextView(16, -723464, "اختر المحتوى واضغط OK"); channelInfoText.setGravity(Gravity.CENTER); channelInfoText.setTextSize(13.0F); channelInfoText.setTag("preview-channel-info"); infoText.addView(channelInfoText, new LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.WRAP_CONTENT));
        playerView.setOnClickListener(new MenuClickListener(this, 3));
        playerView.setOnTouchListener(new GestureTouchListener(this));
        miniPlayer.setOnClickListener(new MenuClickListener(this, 4));
        miniPlayer.setFocusable(true); miniPlayer.setContentDescription("اضغط على نافذة القناة لملء الشاشة");
        favoriteButton = createButton("☆ إضافة للمفضلة", new MainActionRunnable(this, 7)); controlsPanel.addView(favoriteButton);
        controlsPanel.addView(createTextView(12, -6444614, "OK تشغيل  ·  ← القائمة  ·  رجوع العودة"));
        statusText = createTextView(12, -6444614, "جارٍ تحميل المحتوى…");
        libraryContainer.addView(statusText, new LinearLayout.LayoutParams(-1, dp(isMobileLayout() ? 26.0F : 32.0F)));
        // Categories and channels share the activity's state through their adapters; the channel
        // adapter is later reused when the list view is swapped.
        categoryAdapter = new ChannelAdapter(this); channelAdapter = new ChannelListAdapter(this); categoryList.setAdapter(categoryAdapter); channelList.setAdapter(channelAdapter);
        categoryList.setOnItemClickListener(new PositionClickListener(1, this)); channelList.setOnItemClickListener(new PositionClickListener(2, this));
        searchField.addTextChangedListener(new TextChangeWatcher(1, this)); searchField.setOnEditorActionListener(new SearchEditorListener(this));
        // setupPlayer needs the playerView built above, which is why it runs last.
        setupPlayer(); if (pipHost != null) pipHost.attachView();
    }

    public final void restoreSession() {
        // The remote config refresh is queued before the session is read, so it runs whether or not a
        // saved account exists.
        ioExecutor.execute(new MainActivityAction(this, 6));
        final String session = PreferenceStore.getString(this, "session");
        try {
            // Any missing field or parse failure of the stored session falls through to the login
            // screen.
            final JSONObject savedAccount = new JSONObject(session); account = new XtreamClient(this, savedAccount.getString("server"), savedAccount.getString("user"), savedAccount.getString("password"));
            // One-time move of the shared favorites and history into the account's own preferences.
            if (!getSharedPreferences("migration", MODE_PRIVATE).getBoolean("account_personal", false)) {
                final SharedPreferences legacyPersonal = getSharedPreferences("personal", MODE_PRIVATE);
                // Copies only when the account's file has no favorites yet, so existing data is
                // not overwritten; commit() writes at once so loadFavoritesHistory below reads the
                // copied data.
                if (!getSharedPreferences(accountPrefsName(), MODE_PRIVATE).contains("favorites"))
                    getSharedPreferences(accountPrefsName(), MODE_PRIVATE).edit().putStringSet("favorites", new HashSet<>(legacyPersonal.getStringSet("favorites", Collections.emptySet())))
                        .putString("history", legacyPersonal.getString("history", "[]")).commit();
                // The flag is set whether or not anything was copied, so only the first account
                // restored after the flag is missing is migrated.
                getSharedPreferences("migration", MODE_PRIVATE).edit().putBoolean("account_personal", true).commit();
            }
            // Failure to add the session to the saved list does not block opening the home screen.
            loadFavoritesHistory(); try { TextNormalizer.addSession(this, session); } catch (Exception ignored) { } showHome();
        } catch (Exception ignored) { showLogin(); }
    }

    /**
     * Builds the login form with optional name, user, password and a hidden server field, plus a
     * side column with the saved-accounts button and contact buttons.
     */
    public final void showLogin() {
        StackedDialog.dismissAll(this); screenName = "login"; clearPlayerViews(); final ImageView background = new ImageView(this); background.setImageResource(R.drawable.login_cinema); final ImageView.ScaleType crop = ImageView.ScaleType.CENTER_CROP; background.setScaleType(crop); rootView.addView(background, new FrameLayout.LayoutParams(-1, -1));
        final View scrim = new View(this); scrim.setBackgroundColor(1158222624); rootView.addView(scrim, new FrameLayout.LayoutParams(-1, -1));
        final LinearLayout content = new LinearLayout(this); content.setLayoutDirection(View.LAYOUT_DIRECTION_LTR); content.setGravity(Gravity.CENTER); content.setPadding(dp(isMobileLayout() ? 24.0F : 48.0F), dp(14.0F), dp(isMobileLayout() ? 24.0F : 48.0F), dp(14.0F)); rootView.addView(content, new FrameLayout.LayoutParams(-1, -1));
        final ScrollView formScroll = new ScrollView(this); formScroll.setVerticalScrollBarEnabled(false); final LinearLayout panel = createVerticalLayout(); panel.setPadding(dp(isMobileLayout() ? 22.0F : 32.0F), dp(18.0F), dp(isMobileLayout() ? 22.0F : 32.0F), dp(14.0F));
        final GradientDrawable panelBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-601604256, -1204402861, -1554231228}); panelBackground.setCornerRadius(dp(28.0F)); panelBackground.setStroke(dp(1.0F), 1149211562);
        panel.setBackgroundResource(R.drawable.login_box); formScroll.addView(panel); content.addView(formScroll, new LinearLayout.LayoutParams(0, -2, 1.2F));
        final TextView title = createTextView(isMobileLayout() ? 18 : 24, -1, "أدخل بيانات الاشتراك الخاصة بك");
        title.setGravity(Gravity.CENTER); title.setTypeface(null, Typeface.BOLD); panel.addView(title, new LinearLayout.LayoutParams(-1, dp(isMobileLayout() ? 40.0F : 52.0F)));
        final EditText username = createLoginField("أي اسم (اختياري)", false); username.setTag("login-name");
        final EditText user = createLoginField("اسم المستخدم", false), pass = createLoginField("كلمة السر", true), server = createLoginField("خادم آخر (اختياري)", false);
        user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); user.setTag("login-user"); server.setTag("login-host"); panel.addView(username, new LinearLayout.LayoutParams(-1, dp(44.0F))); panel.addView(user, new LinearLayout.LayoutParams(-1, dp(44.0F)));
        final LinearLayout passwordRow = new LinearLayout(this); passwordRow.setGravity(Gravity.CENTER_VERTICAL); pass.setId(View.generateViewId()); pass.setTag("login-password");
        final ImageButton eye = new ImageButton(this); eye.setImageResource(R.drawable.login_eye_hidden); eye.setPadding(dp(11.0F), dp(11.0F), dp(11.0F), dp(11.0F)); eye.setScaleType(ImageView.ScaleType.FIT_CENTER); eye.setBackground(stateDrawable(0, -2005101398)); eye.setTag("password-visibility"); eye.setContentDescription("إظهار كلمة المرور");
        eye.setOnClickListener(new ViewClickListener(pass, eye, 1)); passwordRow.addView(eye, new LinearLayout.LayoutParams(dp(48.0F), dp(48.0F))); passwordRow.addView(pass, new LinearLayout.LayoutParams(0, dp(44.0F), 1.0F)); panel.addView(passwordRow);
        final Button login = createButton("تسجيل الدخول", new NoOpRunnable(0)); login.setTag("login-submit");
        styleLoginButton(login); final LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(-1, dp(44.0F)); loginParams.topMargin = dp(12.0F);
        // The server field starts hidden; the button below passes it to its runnable.
        panel.addView(login, loginParams); server.setVisibility(View.GONE);
        final Button serverButton = createButton("إعداد الخادم", new TaskRunner(10, server)); serverButton.setTextSize(11.0F); serverButton.setTextColor(-2563607); serverButton.setMinHeight(0); serverButton.setMinimumHeight(0); serverButton.setBackground(stateDrawable(0, -2005101398));
        panel.addView(serverButton, new LinearLayout.LayoutParams(-1, dp(28.0F))); panel.addView(server, new LinearLayout.LayoutParams(-1, dp(44.0F)));
        statusText = createTextView(12, -1, ""); statusText.setTag("login-status"); panel.addView(statusText);
        final LinearLayout contacts = createVerticalLayout(); contacts.setGravity(Gravity.CENTER); contacts.setPadding(dp(24.0F), 0, 0, 0); final ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.home_logo); logo.setScaleType(crop); contacts.addView(logo, new LinearLayout.LayoutParams(dp(isMobileLayout() ? 130.0F : 190.0F), dp(isMobileLayout() ? 130.0F : 190.0F)));
        final Button savedUsers = createButton("قائمة المستخدمين", new MainActivityAction(this, 25)); styleLoginButton(savedUsers); contacts.addView(savedUsers, new LinearLayout.LayoutParams(dp(isMobileLayout() ? 180.0F : 230.0F), dp(44.0F)));
        // The website button's task runs once now and is queued again on the background executor
        // through ActivityGuardRunnable.
        final Button site = createContactButton("", R.drawable.contact_web, new MainActionRunnable(this, 1)); site.setTag("login-website"); site.setTextDirection(View.TEXT_DIRECTION_LTR); final UiTask showWebsite = new UiTask(this, site, 1); showWebsite.run();
        contacts.addView(site, new LinearLayout.LayoutParams(dp(isMobileLayout() ? 180.0F : 230.0F), dp(38.0F)));
        final Button support = createContactButton("الدعم الفني", R.drawable.contact_support, new NoOpRunnable(0)); support.setTag("login-support");
        support.setOnClickListener(new ViewClickListener(this, support, 2));
        contacts.addView(support, new LinearLayout.LayoutParams(dp(isMobileLayout() ? 180.0F : 230.0F), dp(38.0F)));
        final Button update = createContactButton("تحديث التطبيق", R.drawable.home_refresh, new MainActionRunnable(this, 2)); update.setTag("login-update");
        // IDs are generated so up and down focus between support and update can be linked
        // explicitly.
        support.setId(View.generateViewId()); update.setId(View.generateViewId());
        support.setNextFocusDownId(update.getId()); update.setNextFocusUpId(support.getId()); contacts.addView(update, new LinearLayout.LayoutParams(dp(isMobileLayout() ? 180.0F : 230.0F), dp(38.0F)));
        backgroundExecutor.execute(new ActivityGuardRunnable(this, showWebsite, 1));
        content.addView(contacts, new LinearLayout.LayoutParams(0, -1, 1.0F));
        // The login listener receives every field and the button itself.
        login.setOnClickListener(new LoginClickListener(this, user, pass, server, username, login)); user.requestFocus();
    }

    /**
     * Transparent-styled button with a thin outline that becomes a thicker white outline while
     * focused or pressed.
     */
    public final Button createOutlinedButton(String text, Runnable action) {
        final Button button = createButton(text, action); final StateListDrawable drawable = new StateListDrawable();
        final GradientDrawable outline = new GradientDrawable(); outline.setColor(-432523975); outline.setCornerRadius(dp(4.0F)); outline.setStroke(dp(1.0F), -8291961);
        final GradientDrawable selected = new GradientDrawable(); selected.setColor(-295218819); selected.setCornerRadius(dp(4.0F)); selected.setStroke(dp(2.0F), -1);
        drawable.addState(new int[]{android.R.attr.state_focused}, selected); drawable.addState(new int[]{android.R.attr.state_pressed}, selected); drawable.addState(new int[0], outline);
        button.setBackground(drawable); button.setTextColor(-1); return button;
    }

    /**
     * With a controller the overlay handles its own showing; without one, the bars appear and hide
     * again 6.5 seconds later, and each call restarts that delay.
     */
    public final void showOverlay() {
        if (!playerActive || overlayTop == null) return;
        if (overlay != null) { overlay.showControls(); return; }
        setOverlayVisible(true); mainHandler.removeCallbacks(hideRunnable); mainHandler.postDelayed(hideRunnable, 6500L);
    }

    /**
     * Runs one-time preference migrations, builds the root, then shows device setup until
     * onboarding is done or restores the saved session.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One-time preference migrations.
        final SharedPreferences display = getSharedPreferences("display", MODE_PRIVATE);
        // Each migration sets its own flag, so it runs only once.
        if (!display.getBoolean("auto_live_v1", false)) display.edit().putString("stream_format", "auto").putBoolean("auto_live_v1", true).apply();
        // The buffer preset is forced to "20" unless it is already "35".
        if (!display.getBoolean("live_buffer_20_35_v1", false)) { String buffer = display.getString("buffer", "20"); display.edit().putString("buffer", "35".equals(buffer) ? "35" : "20").putBoolean("live_buffer_20_35_v1", true).apply(); }
        getOnBackPressedDispatcher().addCallback(this, new ListenerCallbacks(this));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); getWindow().getDecorView().setSystemUiVisibility(5894); rootView = new FrameLayout(this); rootView.setBackgroundColor(-16250096); rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR); setContentView(rootView); imageLoader = new ImageLoader(this); appUpdater = new AppUpdater(this); heartbeat = new PlayerClock(this);
        // Until onboarding is recorded, device setup is shown and no session is restored.
        if (!getSharedPreferences("display", MODE_PRIVATE).getBoolean("onboardingDone", false)) { showDeviceSetup(); return; }
        restoreSession();
    }

    /**
     * Stops the timer, releases players, dialogs, the updater, image loading and all executors.
     * Tokens advance so background tasks still running hold older values.
     */
    @Override public final void onDestroy() {
        destroyed = true;
        final PlayerClock clock = heartbeat;
        if (clock != null) {
            if (clock.running) {
                clock.running = false;
                ((Handler) clock.handler).removeCallbacks(clock.tick);
                // The stop task is queued before shutdown(), which still runs tasks already
                // submitted, so it executes.
                if (!clock.shutDown) ((ExecutorService) clock.executor).execute(new app.audio.DispatchTask(clock, "stop", 14));
            }
            clock.shutDown = true;
            ((ExecutorService) clock.executor).shutdown();
        }
        stopPlayback(); StackedDialog.dismissAll(this);
        final AppUpdater updater = appUpdater;
        if (updater != null) {
            // Both updater flags are set to true before its executor is interrupted.
            updater.downloadInProgress = true; updater.checkInProgress = true;
            final Dialog dialog = updater.progressDialog; if (dialog != null) dialog.dismiss();
            updater.executor.shutdownNow();
        }
        dismissLoading(); detailsToken++; mainHandler.removeCallbacksAndMessages(null); sessionToken++; filterToken++;
        if (overlay != null) { overlay.release(); overlay = null; }
        // The player is unbound from its view before release.
        if (player != null) { playerView.setPlayer(null); PlaybackRetryController.release(player); }
        if (prefetcher != null) prefetcher.stopAll();
        final ImageLoader loader = imageLoader;
        loader.shutdown = true;
        // Pending image requests are marked cancelled before the map is cleared and the loader's
        // executor is interrupted.
        final Iterator iterator = loader.requestsByView.values().iterator();
        while (iterator.hasNext()) ((ImageRequest) iterator.next()).cancelled = true;
        loader.requestsByView.clear(); loader.executor.shutdownNow(); loader.mainHandler.removeCallbacksAndMessages(null); loader.memoryCache.evictAll();
        ioExecutor.shutdownNow(); backgroundExecutor.shutdownNow(); searchExecutor.shutdownNow(); super.onDestroy();
    }

    /**
     * Entering picture-in-picture hides everything except the video: the floating player hides its
     * own siblings, or the main player is opened full screen with bars hidden and every other root
     * child made invisible. Leaving restores each saved visibility.
     */
    @Override public final void onPictureInPictureModeChanged(boolean inPip, Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPip, newConfig);
        if (inPip) {
            pipActive = true;
            if (pipHost != null) {
                pipHost.setSiblingsHidden(true);
            } else if (player != null && miniPlayer != null) {
                // Only the player stays visible inside the picture-in-picture window.
                restorePreviewList(); if (!playerActive) { openPlayerOverlay(); } setOverlayVisible(false);
                // Each child's visibility is saved before hiding, so views that were already GONE
                // stay GONE on return.
                for (int i = 0; i < rootView.getChildCount(); i++) { final View child = rootView.getChildAt(i); if (child == miniPlayer) continue; hiddenViews.put(child, child.getVisibility()); child.setVisibility(View.INVISIBLE); } miniPlayer.bringToFront();
            }
        } else {
            // Visibilities are restored from the saved values, then the map is cleared for the
            // next entry.
            for (Map.Entry<View, Integer> entry : hiddenViews.entrySet()) entry.getKey().setVisibility(entry.getValue());
            hiddenViews.clear(); if (pipHost != null) pipHost.setSiblingsHidden(false);
        }
    }

    @Override public final void onResume() {
        super.onResume();
        // Removing before posting keeps at most one pending copy of the task.
        mainHandler.removeCallbacks(resumeTask); mainHandler.post(resumeTask);
        // pipActive is cleared on resume only when the activity is not still in picture-in-picture
        // mode.
        if (Build.VERSION.SDK_INT < 26 || !isInPictureInPictureMode()) pipActive = false;
        // A delayed MainActivityAction in mode 8 runs 700 ms after each resume.
        mainHandler.postDelayed(new MainActivityAction(this, 8), 700L);
    }

    @Override public final void onStart() {
        super.onStart();
        final PlayerClock clock = heartbeat;
        if (clock != null && !clock.shutDown && !clock.running) {
            // The timer's first tick comes 3 seconds after start, and only if it was not shut down
            // or already running.
            clock.running = true;
            ((Handler) clock.handler).postDelayed(clock.tick, 3000L);
        }
        // The floating player resumes only if it was playing when onStop paused it; the flag is
        // consumed so later starts do not replay it.
        if (pipHost != null && resumePlayback) { pipHost.player.play(); resumePlayback = false; }
        // onStop sets resumeAutoPlay from playWhenReady, so playback restarts here only if it was
        // running at the time of the stop.
        if (player != null && resumeAutoPlay) player.play();
    }

    @Override public final void onStop() {
        super.onStop();
        final PlayerClock clock = heartbeat;
        if (clock != null && clock.running) {
            clock.running = false;
            ((Handler) clock.handler).removeCallbacks(clock.tick);
            if (!clock.shutDown) ((ExecutorService) clock.executor).execute(new app.audio.DispatchTask(clock, "stop", 14));
        }
        // Positions are saved before any pause or stop below changes them.
        mainHandler.removeCallbacks(resumeTask); if (player != null) PlaybackProgressTracker.saveProgressFor(player); if (pipHost != null) PlaybackProgressTracker.saveProgressFor(pipHost.player);
        if (!pipActive && (Build.VERSION.SDK_INT < 26 || !isInPictureInPictureMode())) {
            // Outside picture-in-picture, the floating player is paused; playWhenReady is saved
            // first. onStart then restarts it only when that value was true.
            if (pipHost != null) { resumePlayback = pipHost.player.getPlayWhenReady(); pipHost.player.pause(); }
        } else {
            // Stopping while picture-in-picture is, or was, active clears all resume flags.
            stopPlayback(); pipActive = false; resumeAutoPlay = false; resumePlayback = false;
            if (player != null) {
                player.pause();
                // Clear the player's queued media while keeping the instance.
                // This block runs only when the activity stops while picture-in-picture is, or
                // was, active. The floating player is released by stopPlayback above. The main
                // player keeps its instance but loses its media, so nothing resumes in the
                // background.
                player.stop();
                player.clearMediaItems();
            }
            updatePipParams();
        }
        final PlaybackController preload = prefetcher;
        if (preload != null) {
            // Every prefetch player is paused, prefetching is marked inactive and an open
            // connection is closed.
            final ArrayList players = preload.players;
            final int size = players.size();
            int i = 0;
            while (i < size) {
                final Object entry = players.get(i);
                i++;
                ((ExoPlayer) entry).pause();
            }
            preload.active = false;
            final HttpURLConnection connection = preload.connection;
            if (connection != null) connection.disconnect();
        }
        keyState.enabled = false;
        // playWhenReady must be read before pause(), which sets it to false. After the
        // picture-in-picture branch above has already paused the player, this reads false, so
        // onStart does not resume it.
        if (player != null) { resumeAutoPlay = player.getPlayWhenReady(); player.pause(); }
    }

    /**
     * Below API 31 picture-in-picture is entered by hand when the user leaves; from 31 the
     * auto-enter flag in the params does it, so only the params are refreshed.
     */
    @Override public final void onUserLeaveHint() { super.onUserLeaveHint(); if (Build.VERSION.SDK_INT < 31) { enterPip(); return; } updatePipParams(); }

    /**
     * Image button with a translucent focus and press background, focusable for D-pad use.
     */
    public final ImageButton iconButton(int drawableId, String contentDescription) { final ImageButton button = new ImageButton(this); button.setImageResource(drawableId); button.setContentDescription(contentDescription); button.setScaleType(ImageView.ScaleType.FIT_CENTER); button.setPadding(dp(10.0F), dp(10.0F), dp(10.0F), dp(10.0F)); button.setBackground(stateDrawable(0, 1717522806)); button.setFocusable(true); return button; }

    /**
     * Settings list of 18 labels with 18 matching icons; items and iconIds must stay the same
     * length and order, and the listener handles the chosen entry.
     */
    public final void showSettings() {
        final String[] items = {"وضع الجهاز", "حجم الصورة", "صيغة البث المباشر", "التخزين المؤقت للقنوات", "الترجمة", "لغة الصوت المفضلة", "صيغة الوقت", "حد سجل المشاهدة", "تحديث المحتوى تلقائيًا", "الشاشة المتعددة", "دليل البرامج", "المشغلات الخارجية", "VPN", "لوحة التحكم والإشعارات", "حذف قوائم المحتوى المخزنة", "معلومات التطبيق والجهاز", "توافق مفكك الفيديو", "فحص سرعة الإنترنت"};
        final DialogBuilder dialog = new DialogBuilder(this); dialog.title = "الإعدادات";
        final SettingsDialogListener listener = new SettingsDialogListener(this, 6); dialog.iconIds = new int[]{R.drawable.settings_switch, R.drawable.settings_player_settings, R.drawable.settings_stream_format, R.drawable.settings_player_settings, R.drawable.settings_player_section, R.drawable.settings_player_section, R.drawable.settings_time_format, R.drawable.settings_automation, R.drawable.settings_automation, R.drawable.settings_multiscreen, R.drawable.settings_epg, R.drawable.settings_external_player, R.drawable.settings_vpn, R.drawable.settings_settings, R.drawable.settings_automation, R.drawable.settings_settings, R.drawable.settings_settings, R.drawable.settings_vpn};
        dialog.items = items;
        dialog.listener = listener;
        dialog.addButton(DialogInterface.BUTTON_NEGATIVE, "إغلاق", null); dialog.buildAndShow();
    }

    /**
     * Adds a value/label row to the details info column; empty values add nothing, so missing
     * fields leave no blank rows.
     */
    public final void addDetailRow(LinearLayout container, String label, String value) {
        if (value.isEmpty()) return; LinearLayout row = new LinearLayout(this); TextView valueView = this.createTextView(this.isMobileLayout() ? 14 : 17, -6444614, value); valueView.setGravity(Gravity.RIGHT); valueView.setMaxLines(2); valueView.setEllipsize(TextUtils.TruncateAt.END); row.addView(valueView, new LinearLayout.LayoutParams(0, -2, 1.0F));
        TextView labelView = this.createTextView(this.isMobileLayout() ? 14 : 17, -723464, " : ".concat(label)); labelView.setTypeface(null, Typeface.BOLD); labelView.setPadding(this.dp(12.0F), 0, 0, 0); row.addView(labelView, new LinearLayout.LayoutParams(this.dp(140.0F), -2)); row.setPadding(0, this.dp(5.0F), 0, this.dp(5.0F)); container.addView(row);
    }

    /**
     * Converts dp to pixels rounded to nearest: 5 dp at density 2.625 is 13.125 + 0.5, truncated
     * to 13 px.
     */
    public final int dp(float value) { return (int) (value * getResources().getDisplayMetrics().density + 0.5F); }

    /**
     * Plays the previous or next live channel in visibleItems with wrap-around. With 10 items and
     * the current one at index 9, +1 gives (10 + 9 + 1) % 10 = 0.
     */
    public final void skipChannel(int direction) {
        if (currentItem == null || !currentItem.type.equals("live") || visibleItems.isEmpty()) return;
        // A current item not in the visible list gives indexOf −1, counted as index 0, so +1 plays
        // index 1.
        channelPosition = (visibleItems.size() + Math.max(0, visibleItems.indexOf(currentItem)) + direction) % visibleItems.size();
        playItem(visibleItems.get(channelPosition));
        if (overlay != null) { overlay.titleView.setText(currentItem.name); imageLoader.load(overlay.timelineIcon, currentItem.icon); }
    }

    /**
     * Enlarges the mini player to fill the root and creates the overlay controller on the current
     * player; does nothing if already open.
     */
    public final void openPlayerOverlay() {
        if (playerActive) return;
        playerActive = true; TextNormalizer.applyFullscreen(this, playerView, true); miniPlayer.setVisibility(View.VISIBLE); miniPlayer.setTranslationX(0.0F); miniPlayer.setTranslationY(0.0F);
        // bringToFront puts the player above the library views in the root's drawing order.
        miniPlayer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1)); miniPlayer.bringToFront(); overlay = new PlayerController(this, player, miniPlayer, currentItem == null ? "" : currentItem.name, new MainActivityAction(this, 11), new MainActivityAction(this, 12), new MainActivityAction(this, 13), new ActivityCallbacks(this, 2), new MainActivityAction(this, 14), new MainActivityAction(this, 15));
        if (currentItem != null) { imageLoader.baseUrl = (String) account.baseUrl; imageLoader.load(overlay.timelineIcon, currentItem.icon); }
        // The bars and episodes button come from the controller, so the key handling in
        // dispatchKeyEvent works the same with or without it.
        overlayTop = overlay.topBar; overlayBottom = overlay.bottomBar; overlayButton = overlay.episodesButton; miniPlayer.setOnClickListener(new MenuClickListener(this, 0)); miniPlayer.setFocusableInTouchMode(true); miniPlayer.requestFocus();
    }

    /**
     * Light rounded style for login-screen buttons, with a white border while focused or pressed.
     */
    public final void styleLoginButton(final Button button) {
        button.setTextColor(-14272438); button.setTextSize(isMobileLayout() ? 14.0F : 18.0F); final StateListDrawable background = new StateListDrawable();
        final GradientDrawable focused = new GradientDrawable(); focused.setColor(-3612692); focused.setCornerRadius(dp(10.0F)); focused.setStroke(dp(2.0F), -1);
        final GradientDrawable normal = new GradientDrawable(); normal.setColor(-1183508); normal.setCornerRadius(dp(10.0F));
        background.addState(new int[]{android.R.attr.state_focused}, focused); background.addState(new int[]{android.R.attr.state_pressed}, focused); background.addState(new int[0], normal);
        button.setBackground(background);
    }

    /**
     * Enters picture-in-picture only on mobile, API 26+, with the system feature and a player set
     * to play. The floating player is used when one exists. A system refusal throws and is
     * reported as false.
     */
    public final boolean enterPip() {
        final ExoPlayer targetPlayer = pipHost != null ? pipHost.player : player;
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26 && isMobileLayout()
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && targetPlayer != null && targetPlayer.getPlayWhenReady()) {
            try {
                return enterPictureInPictureMode(buildPipParams());
            } catch (RuntimeException e) { return false; }
        }
        return false;
    }

    /**
     * Text view shared by all screens, vertically centered with standard padding.
     */
    public final TextView createTextView(final int textSize, final int textColor, final String text) {
        final TextView textView = new TextView(this); textView.setText(text); textView.setTextSize(textSize); textView.setTextColor(textColor); textView.setGravity(Gravity.CENTER_VERTICAL); textView.setPadding(this.dp(12.0F), this.dp(6.0F), this.dp(12.0F), this.dp(6.0F)); return textView;
    }

    /**
     * Replaces the grid with a narrow ListView on the same adapter, hides the categories and shows
     * the controls panel beside it, 40% list and 60% controls. restoreChannelList undoes this.
     */
    public final void showChannelListInline() {
        inlineList = true; final ViewGroup parent = (LinearLayout) channelList.getParent(); parent.removeView(channelList); channelList = createListView(); channelList.setAdapter(channelAdapter); channelList.setOnItemClickListener(new PositionClickListener(0, this));
        parent.addView(channelList, new LinearLayout.LayoutParams(-1, 0, 1.0F)); categoryColumn.setVisibility(View.GONE); previewPanel.setLayoutParams(weightedParams(0.4F)); controlsPanel.setVisibility(View.VISIBLE); controlsPanel.setLayoutParams(weightedParams(0.6F));
        channelList.requestFocusFromTouch(); channelList.setSelection(channelPosition);
    }

    /**
     * Icon background; when focused a translucent tint is layered over a separate copy of the
     * icon.
     */
    public final StateListDrawable stateIconDrawable(int icon) {
        final StateListDrawable drawable = new StateListDrawable(); final GradientDrawable tint = new GradientDrawable();
        tint.setColor(863789998); drawable.addState(new int[]{android.R.attr.state_focused}, new LayerDrawable(new Drawable[]{getDrawable(icon), tint}));
        drawable.addState(new int[]{android.R.attr.state_pressed}, getDrawable(icon)); drawable.addState(new int[0], getDrawable(icon)); return drawable;
    }

    /**
     * Leaves full screen: saves progress and refreshes bars, puts back a floating list, releases
     * the controller and removes its bars. When the controls panel is not visible, the player
     * moves to the floating player. Focus returns to the channel list, or to the details page's
     * primary button when details are open.
     */
    public final void closePlayerOverlay() {
        if (!playerActive) return; if (player != null) PlaybackProgressTracker.saveProgressFor(player); if (rootView != null) refreshProgress(rootView); if (channelAdapter != null) channelAdapter.notifyDataSetChanged();
        if (listOpen) restorePreviewList(); playerActive = false; TextNormalizer.applyFullscreen(this, playerView, false);
        if (overlay != null) { overlay.release(); overlay = null; } mainHandler.removeCallbacks(hideRunnable); miniPlayer.removeView(overlayTop);
        miniPlayer.removeView(overlayBottom); overlayBottom = null; if (!controlsPanel.isShown()) detachPlayer(); updateMiniPlayerPosition(); channelList.requestFocusFromTouch(); channelList.setSelection(channelPosition);
        if (detailsView != null && primaryButton != null) primaryButton.requestFocus();
    }

    /**
     * Keeps the system's picture-in-picture params current; a system refusal is ignored.
     */
    public final void updatePipParams() {
        if (Build.VERSION.SDK_INT >= 26) {
            try { setPictureInPictureParams(buildPipParams()); } catch (RuntimeException ignored) { }
        }
    }

    /**
     * Starts a background filter of the section for the selected category, search text and sort
     * preference. The task gets copies of favorites and history, so changes made later on this
     * thread do not reach it. The category title shows the selected entry's display value first.
     */
    public final void filterChannels(String searchText, boolean byUserAction) {
        if (section == null)
            return; if (categoryTitle != null && categoryAdapter != null) {
                for (int i = 0; i < categoryAdapter.categories.size(); i++) {
                    final TextPair item = (TextPair) categoryAdapter.categories.get(i);
                    if (selectedCategory.equals(item.name)) { categoryTitle.setText(item.value); break; }
                }
            } final int request = ++filterToken; final String nameFilter = searchField.getText().toString().trim().toLowerCase(Locale.ROOT); final String sortOrder = getSharedPreferences("display", MODE_PRIVATE).getString("sort_" + (String) account.slot, "default"); searchExecutor.execute(new ChannelFilterTask(this, selectedCategory, section.channels, new HashSet<>(favorites), new ArrayList<>(history), nameFilter, sortOrder, request, searchText, byUserAction));
    }

    /**
     * Cache file modification time shown as day/month plus the chosen clock format.
     */
    public final String lastUpdatedText(XtreamClient cachedClient) {
        final long modified = cachedClient.cacheFile().lastModified();
        return "آخر تحديث: " + TextNormalizer.normalize(new SimpleDateFormat("dd/MM " + getSharedPreferences("display", MODE_PRIVATE).getString("clock_format", "HH:mm"), Locale.getDefault()).format(new Date(modified)));
    }

    /**
     * Default button background: blue-toned when focused, darker when pressed.
     */
    public final StateListDrawable focusButtonBackground() {
        final StateListDrawable drawable = new StateListDrawable(); drawable.addState(new int[]{android.R.attr.state_focused}, roundedBox(-14566932));
        drawable.addState(new int[]{android.R.attr.state_pressed}, roundedBox(-16291974)); drawable.addState(new int[0], roundedBox(-14669512)); return drawable;
    }

    /**
     * Back goes to the innermost open layer first: top dialog, expanded floating player, overlay
     * controls, floating list, full-screen player, details, inline list, search text, then the
     * library itself. Only outside these does it go home or finish.
     */
    public final void handleBack() {
        if (StackedDialog.dismissTop(this)) return;
        if (pipHost != null && pipHost.expanded) {
            if (pipHost.transition != null && pipHost.transition.handleBack()) return;
            pipHost.exitFullscreen(true);
            return;
        } if (overlay != null && overlay.handleBack()) return; keyState.enabled = false;
        // Leaving the inline list restores the grid first, then goes home.
        if (listOpen) { restorePreviewList(); return; } if (playerActive) { closePlayerOverlay(); return; } if ("details".equals(screenName)) { closeDetails(); return; } if ("library".equals(screenName) && inlineList) { restoreChannelList(); showHome(); return; }
        if ("library".equals(screenName) && searchField != null && !searchField.getText().toString().isEmpty()) {
            searchField.setText(""); channelList.requestFocusFromTouch();
        } else if ("library".equals(screenName)) {
            showHome();
        } else if (!"login".equals(screenName) || account == null) {
            if (pipHost != null && enterPip()) return; finish();
        } else {
            showHome();
        }
    }

    /**
     * Switches to a new account. Favorites and history of the old account are saved before account
     * changes, since accountPrefsName depends on it; then the new account's data is loaded and
     * home is shown. A failure shows a toast and keeps the current screen.
     */
    public final void saveSession(JSONObject session) {
        try {
            PreferenceStore.putString(this, "session", session.toString());
            if (prefetcher != null) { prefetcher.stopAll(); prefetcher = null; } saveFavoritesHistory(); sessionCache.clear();
            account = new XtreamClient(this, session.optString("server"), session.optString("user"), session.optString("password"));
            favorites.clear(); history.clear(); loadFavoritesHistory(); showHome();
        } catch (Exception error) {
            Toast.makeText(this, "تعذر فتح الاشتراك", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the player's back or menu control: closes the overlay's list panel first, opens the
     * full-screen overlay when closed, hides the bars when visible, or shows them.
     */
    public final void goBack() {
        if (currentItem == null) return;
        if (overlay != null && overlay.listPanel != null) { overlay.handleBack(); return; }
        if (!playerActive) { openPlayerOverlay(); return; }
        if (overlay != null && overlay.bottomBar.getVisibility() == View.VISIBLE) { setOverlayVisible(false); return; }
        showOverlay();
    }

    /**
     * Vertical LinearLayout used throughout for columns.
     */
    public final LinearLayout createVerticalLayout() { final LinearLayout linearLayout = new LinearLayout(this); linearLayout.setOrientation(LinearLayout.VERTICAL); return linearLayout; }
}
