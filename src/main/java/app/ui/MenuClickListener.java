/*
 * Maps a click to one activity action chosen by the action code fixed at construction: going back,
 * closing details, opening the main popup menu, opening the view-options popup menu, or showing
 * the keyboard for the search field.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelnemex.pro.MainActivity;
import com.pelnemex.pro.R;

public final class MenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public MenuClickListener(MainActivity owner, int action) { this.activity = owner; this.action = action; }

    @Override public void onClick(View v) {
        switch (action) {
            case 0 -> activity.goBack();
            // Three fixed labels are paired by index with three icons, and ActivityCallbacks mode
            // 0 is passed as the handler.
            case 1 -> activity.showPopupMenu(v,
                    new String[]{"الصفحة الرئيسية", "الإعدادات", "تسجيل الخروج"},
                    new int[]{R.drawable.menu_home, R.drawable.menu_settings, R.drawable.menu_logout},
                    new ActivityCallbacks(activity, 0));
            case 2 -> activity.closeDetails();
            case 3 -> activity.goBack();
            case 4 -> activity.goBack();
            case 5 -> {
                // The noun in the first label depends on account.slot: live, series and any other
                // value each get their own word.
                String kind = ((String) activity.account.slot).equals("live") ? "القناة"
                        : ((String) activity.account.slot).equals("series") ? "السلسلة"
                        : "الفيلم";
                activity.showPopupMenu(v,
                        new String[]{(activity.hideNames() ? "إظهار اسم " : "إخفاء اسم ").concat(kind),
                                "الترتيب"},
                        new int[]{R.drawable.menu_eye, R.drawable.menu_sort},
                        new ViewOptionsListener(activity, v, 1));
            }
            // Every action code not listed above shows the keyboard.
            default -> {
                // Open the keyboard for the search field
                InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // showSoftInput has an effect only when searchField is the focused input view.
                imm.showSoftInput(activity.searchField, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
