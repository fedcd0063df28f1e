package app.ui;

/**
 * Update-check result handlers for {@link AppUpdater}; each clears
 * {@code updateQueued} and, when {@code notify} is set, shows a message:
 *   case 0 — the update service could not be reached.
 *   case 1 — no newer release is published.
 *   other — the new release does not support this device.
 */
public final class UpdateCheckTask implements Runnable {
    private final int mode;
    private final AppUpdater owner;
    private final boolean notify;

    public UpdateCheckTask(AppUpdater owner, boolean notify, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.notify = notify;
    }

    @Override
    public void run() {
        // Every branch clears updateQueued whether or not notify is set. Only the message depends
        // on notify.
        switch (mode) {
            case 0:
                owner.updateQueued = false;
                if (notify) owner.showMessage("تعذر الاتصال بخدمة التحديث عبر الرابط الأساسي والاحتياطي. تحقق من الإنترنت وحاول مجددًا؛ لم نتمكن من تحديد توفر تحديث.");
                break;
            case 1:
                owner.updateQueued = false;
                if (notify) owner.showMessage("لا يوجد إصدار أحدث منشور.");
                break;
            // Any mode other than 0 or 1 is reported as the new release not supporting this
            // device.
            default:
                owner.updateQueued = false;
                if (notify) owner.showMessage("الإصدار الجديد لا يدعم نظام هذا الجهاز.");
        }
    }
}
