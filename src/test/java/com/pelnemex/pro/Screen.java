/*
 * Test helpers that walk the visible view tree depth-first and find views by exact trimmed text or
 * by tag. They also dump the tree as text for failure messages and return the top StackedDialog
 * page. waitFor drives the main looper while background threads run, so the tests can wait on
 * conditions instead of fixed sleeps.
 */
package com.pelnemex.pro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Reads and drives what the activity shows: texts and controls, found by text or tag. */
public final class Screen {
    private Screen() { }

    /** Runs the main looper (and lets background threads post) until the condition holds or about 10 s pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Each of the 400 rounds advances the looper by 25 ms and then sleeps 25 ms of real time:
        // 400 × 25 ms gives the roughly 10 s of waiting.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            // An interrupt restores the flag and reports failure instead of waiting on.
            try { Thread.sleep(25); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
        }
        // One last check catches a condition that became true during the final sleep.
        return condition.getAsBoolean();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<View> out) {
        // Hidden (INVISIBLE or GONE) views are skipped together with their whole subtree, so every
        // finder ignores content the user cannot see.
        if (view.getVisibility() != View.VISIBLE) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static TextView text(View root, String text) {
        for (View view : all(root)) {
            // The first match in depth-first order wins; the text is trimmed, so padded labels
            // such as "▶ تشغيل" still match.
            if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return (TextView) view;
        }
        return null;
    }

    public static View tag(View root, Object tag) {
        // Calling equals on the given tag copes with views that have no tag, but the tag passed in
        // must not be null.
        for (View view : all(root)) if (tag.equals(view.getTag())) return view;
        return null;
    }

    /** One line per visible text or control, in layout order. */
    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        for (View view : all(root)) {
            String line = describe(view);
            if (line != null) out.append(line).append('\n');
        }
        return out.toString();
    }

    private static String describe(View view) {
        String kind = view.getClass().getSimpleName();
        // EditText and CompoundButton are both TextViews, so they are tested first; otherwise they
        // would take the plain-text branch.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            return "[" + kind + "] " + edit.getText() + (edit.getHint() != null ? " (" + edit.getHint() + ")" : "");
        }
        if (view instanceof CompoundButton) return "[" + kind + (((CompoundButton) view).isChecked() ? " ✓" : "") + "] " + ((TextView) view).getText();
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // A plain text view with empty text adds no line.
            if (text.length() == 0) return null;
            return (view.isClickable() ? "[" + kind + "] " : "") + text;
        }
        // An image is listed only if it is clickable or has a content description, which keeps
        // decorative images out of the dump.
        if (view instanceof ImageView && (view.isClickable() || view.getContentDescription() != null)) {
            return "[" + kind + "] " + (view.getContentDescription() != null ? view.getContentDescription() : "");
        }
        return null;
    }

    /** The StackedDialog page on top of the activity's stack, or null when none is shown. */
    public static app.ui.StackedDialog page(android.app.Activity activity) {
        // Stacks are looked up by activity, and the top page is the last element of the list.
        List<?> stack = (List<?>) app.ui.StackedDialog.stacks.get(activity);
        return stack == null || stack.isEmpty() ? null : (app.ui.StackedDialog) stack.get(stack.size() - 1);
    }
}
