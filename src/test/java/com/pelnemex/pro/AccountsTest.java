package com.pelnemex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Test
    public void twoSavedAccountsSwitchAndDelete() throws Exception {
        try (App app = App.start()) {
            app.login("demo", "demo123");
            tile(app, "إضافة اشتراك").performClick();
            app.login("صالح", "p@ss/w rd+1");
            assertEquals(Arrays.asList("صالح", "demo", "إضافة اشتراك"), names(app));
            // focus starts on the first tile; D-pad left goes to the next tile (the grid runs right to left), or down
            // when the screen has room for one column only
            View first = app.root().findFocus();
            assertEquals("صالح", first.getContentDescription());
            int next = ((GridLayout) first.getParent()).getColumnCount() == 1 ? View.FOCUS_DOWN : View.FOCUS_LEFT;
            assertEquals("demo", first.focusSearch(next).getContentDescription());
            tile(app, "demo").performClick();
            Screen.idle();
            assertEquals("home", app.activity.screenName);
            assertNotNull(Screen.text(app.root(), "اسم الاشتراك الحالي: demo"));
            // long press → delete → confirm; back to home, the picker no longer has the tile
            delete(app, tile(app, "صالح"));
            Screen.text(app.root(), "→").performClick();
            Screen.text(app.root(), "→").performClick();
            assertEquals(Arrays.asList("demo", "إضافة اشتراك"), names(app));
            // deleting the account in use also logs out
            delete(app, tile(app, "demo"));
            assertEquals("login", app.activity.screenName);
        }
    }

    /** The account picker's tiles; the picker is opened from home ("الاشتراكات") if it is not showing. */
    private static List<View> tiles(App app) {
        if (Screen.text(app.root(), "اختر الاشتراك") == null) {
            Screen.tag(app.root(), "home-action-6").performClick();
            Screen.idle();
        }
        List<View> tiles = new ArrayList<>();
        for (View v : Screen.all(app.root())) if (v.getParent() instanceof GridLayout) tiles.add(v);
        return tiles;
    }

    private static List<String> names(App app) {
        List<String> names = new ArrayList<>();
        for (View v : tiles(app)) names.add(String.valueOf(v.getContentDescription()));
        return names;
    }

    private static View tile(App app, String name) {
        for (View v : tiles(app)) if (name.equals(String.valueOf(v.getContentDescription()))) return v;
        throw new AssertionError("no tile " + name + "\n" + Screen.dump(app.root()));
    }

    /** Long press → "حذف الاشتراك المحفوظ" → "حذف". */
    private static void delete(App app, View tile) {
        tile.performLongClick();
        Screen.idle();
        for (View v : Screen.all(app.root())) if (v instanceof ListView) ((ListView) v).performItemClick(null, 1, 1);
        Screen.idle();
        Screen.text(app.root(), "حذف").performClick();
        Screen.idle();
    }
}
