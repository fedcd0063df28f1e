/*
 * Handles clicks in the settings menu and its follow-up dialogs for MainActivity. The tag fixed at
 * construction picks one action for tags 0 to 5; any other tag dispatches on the clicked row index
 * instead. Several rows build dialogs whose buttons are new instances of this class with fixed
 * tags, so the privacy, refresh, reset and licence buttons loop back into the tagged cases.
 * Preference rows all go through showChoiceDialog with a title, a preference key, display labels,
 * stored values and a default.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.pelnemex.pro.MainActivity;

import java.util.List;

/**
 * Settings dialog action handler, selected by an integer tag.
 * <ul>
 *   <li><b>0</b> — clear the cached lists, then show Home.</li>
 *   <li><b>1</b> — open the library licences page.</li>
 *   <li><b>2</b> — open the privacy policy page.</li>
 *   <li><b>3</b> — run the activity's action 7 on the IO executor.</li>
 *   <li><b>4</b> — apply the cached config.</li>
 *   <li><b>5</b> — log out.</li>
 *   <li><b>other</b> — handle the tapped settings row.</li>
 * </ul>
 */
public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    private final int action;
    private final MainActivity activity;

    public SettingsDialogListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        MainActivity a = activity;
        switch (action) {
            case 0:
                // Both the in-memory session cache and the three section cache files are cleared
                // before showHome runs, so no saved list is left; the reset prompt in row 14 tells
                // the user that lists reload when sections are opened.
                a.sessionCache.clear();
                String[] names = {"live", "vod", "series"};
                for (int i = 0; i < 3; i++) {
                    // The result of delete is ignored, so a cache file that does not exist is
                    // skipped without error.
                    a.sectionFor(names[i]).cacheFile().delete();
                }
                a.showHome();
                break;
            case 1:
                // Any exception is swallowed, so without a browser the licences button does
                // nothing visible, whereas tag 2 shows a toast.
                try {
                    a.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://download.media-portal.example/licenses.html")));
                } catch (Exception openEx) { /* no browser */ }
                break;
            case 2:
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://download.media-portal.example/privacy.html"));
                try {
                    a.startActivity(privacyIntent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    // The literal 1 equals Toast.LENGTH_LONG.
                    Toast.makeText(a, "لا يوجد تطبيق مناسب لفتح الرابط على هذا الجهاز", 1).show();
                }
                break;
            case 3:
                // Runs action 7 off the click thread on the IO executor; the refresh-now button of
                // row 13 triggers this.
                a.ioExecutor.execute(new MainActivityAction(a, 7));
                break;
            case 4:
                a.showAnnouncements(RemoteConfig.loadCachedConfig(a));
                break;
            case 5:
                a.logout();
                break;
            default:
                // which is the tapped row index; rows 0 to 14, 16 and 17 have cases, while 15,
                // higher indexes and the negative button constants all reach the about dialog.
                switch (which) {
                    case 0: a.showDeviceSetup(); break;
                    // In every choice row the label and value arrays are parallel and of equal
                    // length, and the default passed last is one of the stored values.
                    case 1: a.showChoiceDialog("حجم الصورة", "fill_mode",
                        new String[]{"احتواء الصورة", "ملء الإطار"},
                        new String[]{"fit", "fill"}, "fit"); break;
                    case 2: a.showChoiceDialog("صيغة البث المباشر", "stream_format",
                        new String[]{"الافتراضي (موصى به)", "HLS (m3u8)", "MPEG-TS (ts)"},
                        new String[]{"auto", "m3u8", "ts"}, "auto"); break;
                    case 3: a.showChoiceDialog("تخزين القنوات — الأفلام والحلقات تحمل مسبقًا تلقائيًا", "buffer",
                        new String[]{"افتراضي: 20 ثانية", "اتصال متذبذب: 35 ثانية"},
                        new String[]{"20", "35"}, "20"); break;
                    case 4: a.showChoiceDialog("الترجمة المفضلة", "subtitles",
                        new String[]{"إيقاف", "العربية", "English"},
                        new String[]{"off", "ar", "en"}, "off"); break;
                    case 5: a.showChoiceDialog("لغة الصوت المفضلة", "audio_language",
                        new String[]{"تلقائي", "العربية", "English"},
                        new String[]{"", "ar", "en"}, ""); break;
                    case 6: a.showChoiceDialog("صيغة الوقت", "clock_format",
                        new String[]{"24 ساعة", "12 ساعة"},
                        new String[]{"HH:mm", "hh:mm a"}, "HH:mm"); break;
                    case 7: a.showChoiceDialog("حد سجل المشاهدة", "history_limit",
                        new String[]{"25", "50", "100", "200"},
                        new String[]{"25", "50", "100", "200"}, "100"); break;
                    // Values are hours between refreshes, with 0 labelled manual only; the default
                    // keeps refresh manual.
                    case 8: a.showChoiceDialog("تحديث الأقسام عند فتحها بعد مرور", "refresh_hours",
                        new String[]{"يدوي فقط", "6 ساعات", "24 ساعة", "48 ساعة"},
                        new String[]{"0", "6", "24", "48"}, "0"); break;
                    case 9: a.prefetcher.showMultiScreen(); break;
                    case 10: a.prefetcher.showGuide(false); break;
                    case 11:
                        Intent videoProbe = new Intent(Intent.ACTION_VIEW).setDataAndType(
                            Uri.parse("https://example.invalid/video.mp4"), "video/*");
                        // Flags 0 omits MATCH_DEFAULT_ONLY, so handlers outside the default
                        // category are listed too.
                        List<ResolveInfo> videoPlayers = a.getPackageManager()
                            .queryIntentActivities(videoProbe, 0);
                        StringBuilder videoPlayerNames = new StringBuilder();
                        for (ResolveInfo info : videoPlayers) {
                            videoPlayerNames.append(info.loadLabel(a.getPackageManager())).append("\n");
                        }
                        DialogBuilder externalPlayers = new DialogBuilder(a);
                        externalPlayers.title = "مشغلات الفيديو المثبتة";
                        // An empty builder means nothing matched, so the message says the internal
                        // player needs no extra install instead of listing names.
                        externalPlayers.message = videoPlayerNames.length() == 0
                            ? "لا توجد مشغلات خارجية متاحة؛ المشغل الداخلي يعمل دون تثبيت إضافي."
                            : videoPlayerNames.toString();
                        externalPlayers.addButton(DialogInterface.BUTTON_POSITIVE, "إغلاق", null);
                        externalPlayers.buildAndShow();
                        break;
                    case 12:
                        try {
                            a.startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
                        } catch (Exception vpnUnavailable) {
                            Toast.makeText(a,
                                "إعدادات VPN غير متاحة على هذا الجهاز",
                                Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 13:
                        DialogBuilder serviceUpdate = new DialogBuilder(a);
                        serviceUpdate.title = "خدمة التطبيق";
                        serviceUpdate.message = "إعدادات السيرفر والإشعارات تُحدّث تلقائيًا من إدارة NOVA PLAYER. لا تحتاج إدخال رابط.";
                        // The neutral button reaches tag 2 and the positive button reaches tag 3
                        // through new listeners of this class.
                        serviceUpdate.addButton(DialogInterface.BUTTON_NEUTRAL, "سياسة الخصوصية", new SettingsDialogListener(a, 2));
                        serviceUpdate.addButton(DialogInterface.BUTTON_POSITIVE, "تحديث الآن", new SettingsDialogListener(a, 3));
                        serviceUpdate.addButton(DialogInterface.BUTTON_NEGATIVE, "إغلاق", null);
                        serviceUpdate.buildAndShow();
                        break;
                    case 14:
                        DialogBuilder reset = new DialogBuilder(a);
                        reset.message = "حذف القوائم المحفوظة وإعادة تحميلها عند فتح الأقسام؟";
                        // The caches are only cleared after this confirmation, through tag 0.
                        reset.addButton(DialogInterface.BUTTON_POSITIVE, "حذف", new SettingsDialogListener(a, 0));
                        reset.addButton(DialogInterface.BUTTON_NEGATIVE, "إلغاء", null);
                        reset.buildAndShow();
                        break;
                    case 16: a.showChoiceDialog("مفكك الفيديو — يطبق عند فتح المشغل مجددًا", "decoder_mode",
                        new String[]{"تلقائي (موصى به)", "تفضيل مفكك الجهاز البرمجي عند توفره"},
                        new String[]{"auto", "software"}, "auto"); break;
                    case 17:
                        // Uses the platform AlertDialog.Builder directly; only the start button
                        // acts, handing tag 0 and the activity to DialogActionListener.
                        new android.app.AlertDialog.Builder(a)
                            .setTitle("فحص سرعة الإنترنت")
                            .setMessage("يقيس سرعة التنزيل وزمن استجابة HTTP إلى خادم الاختبار.\n"
                                + "يستهلك حتى 30 ميجابايت. أوقف البث والتنزيلات الأخرى لنتيجة أدق.\n"
                                + "النتيجة لا تقيس سرعة سيرفر القنوات ولا تضمن عدم التقطيع.")
                            .setPositiveButton("بدء الفحص", new DialogActionListener(0, a))
                            .setNegativeButton("إغلاق", null)
                            .show();
                        break;
                    default:
                        DialogBuilder about = new DialogBuilder(a);
                        about.title = "NOVA PLAYER 1.0.2";
                        // Joins the OS release, manufacturer and model from Build with the mode
                        // saved in the private display preferences, or auto when none is saved.
                        about.message = "Android " + android.os.Build.VERSION.RELEASE + "\n"
                            + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
                            + "\nوضع العرض: " + a.getSharedPreferences("display", 0).getString("mode", "auto")
                            + "\n\nFFmpeg 6.0.1 · LGPL 2.1+\nAndroidX Media3 · Apache 2.0";
                        // The licence button loops back through tag 1.
                        about.addButton(DialogInterface.BUTTON_NEUTRAL, "تراخيص المكتبات", new SettingsDialogListener(a, 1));
                        about.addButton(DialogInterface.BUTTON_POSITIVE, "إغلاق", null);
                        about.buildAndShow();
                }
        }
    }
}
