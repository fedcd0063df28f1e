/*
 * Click handler that opens a season-picker dialog built by hand: a title, a thin separator, a
 * horizontally scrolling row with one styled button per season, and a close button. Each season
 * button runs a SeasonSelectTask that receives the shared currentSeason array, the three buttons,
 * the selected item, the container and the dialog itself. After the dialog is shown it is resized
 * and the button of the current season takes focus.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.audio.TextHelper;
import app.audio.TaskRunner;

import com.pelnemex.pro.MainActivity;

import java.util.ArrayList;

public final class SeasonPickerClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final ArrayList seasons;
    /**
     * One-element array; index 0 holds the season treated as current when the picker opens, and
     * the same array is handed to every SeasonSelectTask.
     */
    public final int[] currentSeason;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final VodInfo selectedItem;
    public final LinearLayout container;

    public SeasonPickerClickListener(MainActivity activity, ArrayList seasons, int[] currentSeason, Button firstButton, Button secondButton, Button thirdButton, VodInfo selectedItem, LinearLayout container) {
        this.activity = activity;
        this.seasons = seasons;
        this.currentSeason = currentSeason;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.selectedItem = selectedItem;
        this.container = container;
    }

    @Override
    public void onClick(View v) {

        final android.widget.LinearLayout content = activity.createVerticalLayout();
        // Sizes go through activity.dp so they scale with screen density.
        content.setPadding(activity.dp(16), activity.dp(16), activity.dp(16), activity.dp(12));

        final android.widget.TextView titleText = activity.createTextView(22, -1, "مواسم");
        titleText.setGravity(android.view.Gravity.CENTER);
        // -1 is MATCH_PARENT, so the title spans the dialog width at a fixed 48 dp height.
        content.addView(titleText, new android.widget.LinearLayout.LayoutParams(-1, activity.dp(48)));

        View separator = new View(activity);
        separator.setBackgroundColor(-5592406);
        content.addView(separator, new android.widget.LinearLayout.LayoutParams(-1, activity.dp(1)));

        HorizontalScrollView scrollView = new HorizontalScrollView(activity);
        LinearLayout seasonRow = new LinearLayout(activity);
        seasonRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        // Forced left-to-right so seasons run in list order from the left even when the app layout
        // is right-to-left.
        seasonRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        seasonRow.setPadding(0, activity.dp(24), 0, activity.dp(24));
        scrollView.addView(seasonRow);

        content.addView(scrollView);

        // Season Items
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                .setView(content)
                .create();

        // Ends as the button whose season equals currentSeason[0]; with duplicates the last one
        // wins, and with no match it stays null and no button is focused.
        Button firstSeasonButton = null;

        Button previousButton = null;
        // The dialog is created before this loop so each SeasonSelectTask can be given it; it is
        // shown only after every button exists.
        for (Object seasonObj : seasons) {
            // Every element of seasons must be an Integer; anything else throws ClassCastException
            // here.
            int season = (Integer) seasonObj;
            final int seasonId = season;
            final String seasonTitle = TextHelper.withNumber(season, "الموسم ");
            final Button seasonButton = activity.createOutlinedButton(seasonTitle, 
                new SeasonSelectTask(activity, currentSeason, seasonId, firstButton, secondButton, thirdButton, selectedItem, container, dialog));

            // Fresh ids let each button point its left and right focus at its neighbours, so D-pad
            // navigation walks the row in order; the two ends have no neighbour set on their outer
            // side.
            seasonButton.setId(View.generateViewId());
            if (previousButton != null) {
                previousButton.setNextFocusRightId(seasonButton.getId());
                seasonButton.setNextFocusLeftId(previousButton.getId());
            }
            previousButton = seasonButton;

            if (seasonId == currentSeason[0]) {
                firstSeasonButton = seasonButton;
            }

            seasonButton.setTextSize(18);
            
            GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {-14371361, -14952062});
            bg.setStroke(activity.dp(1), -4587538);
            bg.setCornerRadius(activity.dp(3));

            GradientDrawable focusBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {-15300173, -15623582});
            focusBg.setStroke(activity.dp(3), -1);

            // StateListDrawable uses the first state set that matches, so the empty catch-all set
            // must come last; focused and pressed share the thicker-stroke drawable.
            android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
            states.addState(new int[]{android.R.attr.state_focused}, focusBg);
            states.addState(new int[]{android.R.attr.state_pressed}, focusBg);
            states.addState(new int[]{}, bg);

            seasonButton.setBackground(states);

            // Each button is 150 by 52 dp with 6 dp side margins, so a long season list scrolls
            // inside the HorizontalScrollView.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(activity.dp(150), activity.dp(52));
            buttonParams.setMargins(activity.dp(6), 0, activity.dp(6), 0);
            
            seasonRow.addView(seasonButton, buttonParams);
        }

        // Bottom Close Button
        Button closeButton = activity.createOutlinedButton("إغلاق", new TaskRunner(8, dialog));
        closeButton.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{-1225108, -1209035}));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(activity.dp(110), activity.dp(44));
        closeParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        content.addView(closeButton, closeParams);
        
        dialog.show();
        // Window background and size are set after show(), since the window's layout is applied
        // when the dialog is shown.
        dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(-266330080)); 
        // Width is 82 percent of the screen, truncated to an int: 1920 px gives 1574 px; height
        // wraps the content.
        dialog.getWindow().setLayout((int)(activity.getResources().getDisplayMetrics().widthPixels * 0.82), android.view.WindowManager.LayoutParams.WRAP_CONTENT);

        if (firstSeasonButton != null) {
            // Focus is requested now, and a TaskRunner is also posted to the button's queue so it
            // runs after the current pass.
            firstSeasonButton.requestFocus();
            firstSeasonButton.post(new TaskRunner(9, firstSeasonButton));
        }
    }
}
