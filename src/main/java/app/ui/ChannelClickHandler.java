package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.media3.exoplayer.ExoPlayer;

import com.pelnemex.pro.MainActivity;

/** Click listener shared by several views; {@code kind} selects the action. */
public final class ChannelClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target, item, view;

    public ChannelClickHandler(Object target, Object item, Object view, int kind) {
        this.kind = kind;
        this.target = target;
        this.item = item;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 expects a PlaybackController, a Button and an ExoPlayer; any other kind
        // expects a MainActivity, a Channel and an ImageButton. A mismatched type throws
        // ClassCastException.
        switch (kind) {
            case 0: {
        PlaybackController p = (PlaybackController) target;
        Button bindButton = (Button) item;
        ExoPlayer bindPlayer = (ExoPlayer) view;
        PlayerBinder finish = new PlayerBinder(p, bindButton, bindPlayer);
        p.runWithProgress("جارٍ تجهيز القنوات…", new ChannelLoader(p, false, "اختر قناة", finish));
        return;
    }
            default: {
        MainActivity m = (MainActivity) target;
        Channel item = (Channel) this.item;
        ImageButton star = (ImageButton) view;
        // Toggle the favourite state of the entry.
        if (!m.favorites.add(MainActivity.itemKey(item))) {
            m.favorites.remove(MainActivity.itemKey(item));
        }
        m.saveFavoritesHistory();
        // Colour and selected state are read back from the set after saving, so the star always
        // shows the stored result.
        star.setColorFilter(m.favorites.contains(MainActivity.itemKey(item)) ? 0xFF21B9EC : 0xFFFFFFFF);
        star.setSelected(m.favorites.contains(MainActivity.itemKey(item)));
        m.channelAdapter.notifyDataSetChanged();
        return;
    }
        }
    }
}
