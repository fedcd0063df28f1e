package app.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pelnemex.pro.MainActivity;

/**
 * Update dialog click handler, selected by an integer tag:
 * <ul>
 *   <li><b>0</b> — open the install-permission settings, trying each
 *       Settings target in turn, and report when none is available.</li>
 *   <li><b>1</b> — set {@code downloadInProgress}.</li>
 *   <li><b>other</b> — install the update.</li>
 * </ul>
 */
public final class InstallSourceListener implements DialogInterface.OnClickListener {
    private final int action;
    private final AppUpdater owner;

    public InstallSourceListener(AppUpdater owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        switch (action) {
            case 1:
                owner.downloadInProgress = true;
                break;
            case 0:
                AppUpdater updater = owner;
                MainActivity activity = updater.activity;
                String pkg = activity.getPackageName();
                // The targets are ordered from most to least specific: this app's own install
                // page, the general install list, security settings, then top-level settings. On
                // systems without the install-sources screen, the first two fail and the loop
                // moves on.
                Intent[] candidates = {
                    new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + pkg)),
                    new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES),
                    new Intent(Settings.ACTION_SECURITY_SETTINGS),
                    new Intent(Settings.ACTION_SETTINGS)
                };
                for (Intent candidate : candidates) {
                    try {
                        activity.startActivity(candidate);
                        // Returning on the first success opens exactly one screen and skips the
                        // message below.
                        return;
                    } catch (ActivityNotFoundException
                        | SecurityException missingHandler) {
                        // Try the next Settings target.
                    }
                }
                // This is reached only after all four targets have thrown.
                updater.showMessage("إعدادات التثبيت غير متاحة على هذا الجهاز. استخدم Downloader لتثبيت التحديث فوق النسخة الحالية.");
                break;
            default:
                owner.installUpdate();
        }
    }
}
