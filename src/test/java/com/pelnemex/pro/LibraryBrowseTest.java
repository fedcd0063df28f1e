/*
 * Exercises the movie library: category counts and selection, the search box, the category filter,
 * the sort and hide-names menu, and then the live section in TV mode with its list and category
 * switcher. The helpers read the category adapter and visibleItems straight from MainActivity.
 * assertShown waits because filtering finishes on another executor before the list and the count
 * text change. The test is one long sequence, and search text, sort preference and display mode
 * left by one step are relied on or reset by later ones.
 */
package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.Channel;
import app.ui.TextPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryBrowseTest {
    @Test
    public void categoriesSwitcherSearchFilterSortAndNamesChangeTheList() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            MainActivity a = app.openSection("vod").activity;
            View root = app.root();
            // categories: the fixed ones, then the panel's, each with its count
            assertEquals(Arrays.asList("ALL · الجميع=3", "FAVOURITES · المفضلة=0", "HISTORY · السجل=0", "أضيف مؤخرًا=3", "أفلام عربية=1", "Movies=2"), categories(a));
            assertShown(a, "رحلة إلى البحر", "The Long Night", "Short Film");
            // selecting a category; "recently added" is newest first
            pick(a.categoryList, "Movies");
            assertShown(a, "The Long Night", "Short Film");
            pick(a.categoryList, "أضيف مؤخرًا");
            assertShown(a, "Short Film", "The Long Night", "رحلة إلى البحر");
            // Going back to ALL makes the search checks below run over all three movies.
            pick(a.categoryList, "ALL · الجميع");
            // the search box filters by name; no match empties the list and says so
            a.searchField.setText("LONG");
            assertShown(a, "The Long Night");
            a.searchField.setText("zzz");
            // With no names given, assertShown expects an empty list and a count of zero.
            assertShown(a);
            assertEquals("لا يوجد محتوى مطابق لهذا الاختيار", a.statusText.getText().toString());
            a.searchField.setText("");
            assertShown(a, "رحلة إلى البحر", "The Long Night", "Short Film");
            // the category filter box (mobile)
            categoryFilter(root).setText("movie");
            // The wait's result is not asserted; the equality check below reports the real list if
            // it times out.
            Screen.waitFor(() -> a.categoryAdapter.getCount() == 1);
            assertEquals(Arrays.asList("Movies=2"), categories(a));
            categoryFilter(root).setText("");
            // ⋮ menu: sort A–Z and Z–A, stored as sort_vod; hide names
            menu(root, "⋮", "الترتيب");
            menu(null, null, "من أ إلى ي");
            assertShown(a, "Short Film", "The Long Night", "رحلة إلى البحر");
            // The choice is stored as "az" under sort_vod in the "display" preferences.
            assertEquals("az", a.getSharedPreferences("display", 0).getString("sort_vod", ""));
            menu(root, "⋮", "الترتيب");
            menu(null, null, "من ي إلى أ");
            assertShown(a, "رحلة إلى البحر", "The Long Night", "Short Film");
            assertNotNull(Screen.text(root, "Short Film"));
            menu(root, "⋮", "إخفاء اسم الفيلم");
            Screen.idle();
            assertTrue(a.hideNames());
            // With names hidden, the title text is no longer found anywhere under the root.
            assertEquals(null, Screen.text(root, "Short Film"));
            // live on TV: a list instead of the grid; the ‹ › switcher walks the categories
            a.getSharedPreferences("display", 0).edit().putString("mode", "tv").commit();
            Screen.text(root, "الرئيسية").performClick();
            MainActivity b = app.openSection("live").activity;
            assertTrue(b.channelList instanceof ListView);
            assertNotNull(Screen.text(app.root(), "Sport One"));
            Screen.tag(app.root(), "category-next").performClick();
            Screen.idle();
            // One step forward from the starting category lands on favourites, whose key is
            // "@fav".
            assertEquals("@fav", b.selectedCategory);
            Screen.tag(app.root(), "category-previous").performClick();
            Screen.tag(app.root(), "category-previous").performClick();
            // Two steps back from favourites reach the sports category, whose only channel is
            // Sport One.
            assertShown(b, "Sport One");
            assertEquals("رياضة", ((TextView) Screen.tag(app.root(), "preview-category-title")).getText().toString());
            assertEquals("المحتوى · 1", b.contentCountText.getText().toString());
        }
    }

    static List<String> categories(MainActivity a) {
        List<String> out = new ArrayList<>();
        // Each entry is cast to TextPair; value is the label shown, and name is the key passed to
        // countOf.
        for (Object o : a.categoryAdapter.categories) out.add(((TextPair) o).value + "=" + a.categoryAdapter.countOf(((TextPair) o).name));
        return out;
    }

    /** Waits for the list to show these names in this order (filtering runs on its own executor); the count text follows. */
    static void assertShown(MainActivity a, String... names) {
        List<String> expected = Arrays.asList(names);
        // The wait's result is ignored on purpose; the two asserts after it report the actual list
        // and count text if it times out.
        Screen.waitFor(() -> names(a).equals(expected) && a.contentCountText.getText().toString().equals("المحتوى · " + names.length));
        assertEquals(expected, names(a));
        assertEquals("المحتوى · " + names.length, a.contentCountText.getText().toString());
    }

    static List<String> names(MainActivity a) {
        List<String> out = new ArrayList<>();
        // Iterates over a copy, so a concurrent update from the filter executor doesn't disturb
        // the loop.
        for (Channel c : new ArrayList<>(a.visibleItems)) out.add(c.name);
        return out;
    }

    static void pick(ListView list, String label) {
        TextView row = Screen.text(list, label);
        // The position is taken from the row view found by its label, so that label must currently
        // be on screen.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        Screen.idle();
    }

    static EditText categoryFilter(View root) {
        for (View v : Screen.all(root)) {
            // Matched by hint text; String.valueOf turns a missing hint into "null", so views
            // without a hint never match.
            if (v instanceof EditText && "بحث في التصنيفات".equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        }
        throw new AssertionError("no category filter");
    }

    /** Clicks {@code button} (if given), then the item {@code item} of the popup it opened. */
    static void menu(View root, String button, String item) {
        if (button != null) Screen.text(root, button).performClick();
        Screen.idle();
        // Robolectric's latest popup window for the application is the one the preceding click
        // just opened.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screen.text(popup.getContentView(), item).performClick();
        Screen.idle();
    }
}
