package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * رمز إرجاع/تقديم 10 ثوانٍ: قوس دائري بنهاية سهمية ونص "+10s" أو "−10s"،
 * مرسوم بالأبيض على {@code Canvas} في مساحة 64×64 تُحجَّم إلى حدود الرمز.
 */
public final class SeekIconDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final boolean forward;

    public SeekIconDrawable(boolean forward) {
        this.forward = forward;
    }

    @Override
    public void draw(Canvas canvas) {
        // The outer save is paired with the final restore, so the translate and scale to the
        // bounds never leak into the caller's canvas.
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // From here on, drawing uses 64×64 units. For example, 128×96 bounds scale x by 2 and y by
        // 1.5, so non-square bounds stretch the icon.
        canvas.scale(getBounds().width() / 64f, getBounds().height() / 64f);
        paint.setColor(Color.argb(paint.getAlpha(), 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The inner save limits the mirror flip to the arc and arrow head, so the text drawn after
        // the restore is never mirrored.
        canvas.save();
        if (!forward) canvas.scale(-1f, 1f, 32f, 32f); // القوس/السهم ينعكسان للجهة اليسرى
        // The arc runs 300° clockwise from -65°, leaving a 60° gap across the top where the arrow
        // head sits.
        canvas.drawArc(new RectF(7f, 9f, 57f, 59f), -65f, 300f, false, paint); // قوس دائري
        paint.setStyle(Paint.Style.FILL);
        Path head = new Path(); // نهاية سهمية عند نقطة بداية القوس
        head.moveTo(31f, 1f); head.lineTo(44f, 10f); head.lineTo(31f, 19f); head.close();
        canvas.drawPath(head, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(17f);
        paint.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(forward ? "+10s" : "\u221210s", 32f, 40f, paint); // "+10s" إلى الأمام، "−10s" إلى الخلف
        canvas.restore();
    }

    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); invalidateSelf(); }
    @Override public void setColorFilter(android.graphics.ColorFilter cf) { paint.setColorFilter(cf); invalidateSelf(); }
    /**
     * Only strokes, the head and the text are painted, and the rest of the bounds stays
     * transparent.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
