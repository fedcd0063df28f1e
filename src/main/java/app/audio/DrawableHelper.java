package app.audio;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import app.ui.RemoteConfig;

import com.pelnemex.pro.MainActivity;

import data.UrlStore;

import java.io.IOException;

/**
 * Small static helpers: the support number checks, the page-button background, the website link,
 * and the argument checks and surface refresh that only library fragments the app never runs call.
 */
public final class DrawableHelper {

    private DrawableHelper() {}

    /**
     * Checks the config's supportWhatsapp. "" means no number is set and passes. Otherwise only
     * '+', digits, spaces and '-' may appear, with 6 to 15 digits (an international number), so a
     * stored number always leaves digits for the wa.me link.
     */
    public static void validateSupportContact(String number) throws IOException {
        if (number.isEmpty()) {
            return;
        }
        int digits = digitsOnly(number).length();
        if (!number.matches("\\+?[0-9 \\-]+") || digits < 6 || digits > 15) {
            throw new IOException("Invalid support contact");
        }
    }

    /** Keeps only the ASCII digits, e.g. "+12 345" gives "12345". */
    public static String digitsOnly(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Background of the buttons on stacked pages: dark rounded box, outlined, brighter when focused. */
    public static Drawable buttonBackground(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_focused}, box(0xFF1E3A5C, 0xFFFFFFFF, 2, density));
        drawable.addState(new int[]{android.R.attr.state_pressed}, box(0xFF16324F, 0xFF21B9EC, 2, density));
        // The empty state set comes last, since it matches every state.
        drawable.addState(new int[0], box(0xFF16263D, 0xFF21B9EC, 1, density));
        return drawable;
    }

    private static GradientDrawable box(int color, int strokeColor, int strokeDp, float density) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(color);
        box.setCornerRadius(5 * density);
        box.setStroke(Math.round(strokeDp * density), strokeColor);
        return box;
    }

    /**
     * Background step before the login screen's website button is refreshed: brings the signed
     * config up to date (at most one fetch per 5 minutes), which is where UrlStore reads the link.
     */
    public static void preload(MainActivity activity) throws Exception {
        RemoteConfig.refreshConfigIfStale(activity);
    }

    /** The website link the login screen's website button opens (see UrlStore.getUrl). */
    public static String linkUrl(MainActivity activity) {
        return UrlStore.getUrl(activity);
    }

    // Library argument checks (Guava Preconditions / media3 Assertions); only dead fragments call them.

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentFormatted(boolean expression, String template, long value) {
        if (!expression) {
            throw new IllegalArgumentException(template.replace("%s", String.valueOf(value)));
        }
    }

    public static void requireTrue(String message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Library surface refresh (ActionRunnable default, never run). */
    public static void refresh(Object surface) {
    }
}
