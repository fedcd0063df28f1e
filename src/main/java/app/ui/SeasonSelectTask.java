package app.ui;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelnemex.pro.MainActivity;

import java.util.List;

/**
 * Season picker. Rebuilds the episode list and resets the Play button and
 * episode-count label for the selected season, then closes the dialog.
 */
public final class SeasonSelectTask implements Runnable {
    private final MainActivity activity;
    /**
     * This is a single-element array, so the chosen season is shared with the caller and outlives
     * this task.
     */
    private final int[] selectedSeason;
    private final int season;
    private final Button seasonButton, episodeButton, episodesButton;
    private final VodInfo seasons;
    private final LinearLayout episodeList;
    private final AlertDialog dialog;

    public SeasonSelectTask(MainActivity activity, int[] selectedSeason, int season, Button seasonButton, Button episodeButton, Button episodesButton, VodInfo seasons, LinearLayout episodeList, AlertDialog dialog) {
        this.activity = activity;
        this.selectedSeason = selectedSeason;
        this.season = season;
        this.seasonButton = seasonButton;
        this.episodeButton = episodeButton;
        this.episodesButton = episodesButton;
        this.seasons = seasons;
        this.episodeList = episodeList;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        int[] selected = selectedSeason;
        selected[0] = season;
        seasonButton.setText("الموسم " + season + " \u25be");
        // Play always restarts at episode 1 of the new season. For example, season 2 gives "Play -
        // S2:E1".
        episodeButton.setText("Play - S" + season + ":E1");
        // episodes must hold a list for this season, or this line throws before the dialog
        // is dismissed.
        episodesButton.setText("الحلقات (" + ((List<?>) seasons.episodes.get(season)).size() + ")");
        activity.populateEpisodes(episodeList, (List) seasons.episodes.get(season));
        // The dialog closes only after the buttons and the episode list are updated.
        dialog.dismiss();
    }
}
