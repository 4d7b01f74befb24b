// Replacement for the BifacialView library (not served): two pictures side by side, split by a line the finger moves.
package com.ebr163.bifacialview.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The left picture shows left of the line and the right one right of it; both fill the view,
 * cropped around their centres. The arrow image sits on the middle of the line.
 */
public class BifacialView extends View {
    private Drawable left;
    private Drawable right;
    private Drawable arrow;
    private float split = 0.5f;
    private final Paint linePaint = new Paint();

    public BifacialView(Context context) {
        this(context, null);
    }

    public BifacialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDrawableLeft(Drawable drawable) {
        left = drawable;
        invalidate();
    }

    public void setDrawableRight(Drawable drawable) {
        right = drawable;
        invalidate();
    }

    public void setArrowImage(Resources resources, int id) {
        arrow = resources.getDrawable(id, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float x = split * w;
        drawPart(canvas, left, 0, x);
        drawPart(canvas, right, x, w);
        canvas.drawLine(x, 0, x, h, linePaint);
        if (arrow != null) {
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            int aw = arrow.getIntrinsicWidth() > 0 ? arrow.getIntrinsicWidth() : size;
            int ah = arrow.getIntrinsicHeight() > 0 ? arrow.getIntrinsicHeight() : size;
            arrow.setBounds((int) x - aw / 2, (h - ah) / 2, (int) x + aw / 2, (h + ah) / 2);
            arrow.draw(canvas);
        }
    }

    private void drawPart(Canvas canvas, Drawable d, float from, float to) {
        if (d == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
        int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
        float scale = Math.max(w / (float) dw, h / (float) dh);
        int sw = (int) (dw * scale);
        int sh = (int) (dh * scale);
        d.setBounds((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
        canvas.save();
        canvas.clipRect(from, 0, to, h);
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            split = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
            invalidate();
        }
        return true;
    }
}
