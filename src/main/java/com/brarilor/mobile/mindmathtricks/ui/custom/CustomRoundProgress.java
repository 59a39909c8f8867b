/*
 * Ring-shaped progress view. Colours, stroke width and progress are set through setters, and each
 * setter triggers a redraw. onDraw paints a full background ring and then the finished arc,
 * starting from the top.
 */
package com.brarilor.mobile.mindmathtricks.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round progress for round watch screens: a full ring in the unfinished colour with the finished
 * part drawn over it clockwise from the top.
 */
public class CustomRoundProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;

    public CustomRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        finishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedPaint.setColor(color);
        invalidate();
    }

    /**
     * The ring width in dp.
     */
    public void setStrokeWidth(int widthDp) {
        // Converts dp to pixels with the screen density; for example, 4 dp at density 2 gives 8
        // px. Both paints share the width, so the two arcs overlap exactly.
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());
        finishedPaint.setStrokeWidth(width);
        unfinishedPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Progress as a fraction, 0 to 1.
     */
    public void setProgress(float progress) {
        // Used as given in onDraw: 0.25 sweeps 90 degrees and 1 sweeps the whole ring.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by half the stroke on each side because a stroke is centred on its
        // path; without the inset the ring would be clipped at the view's edges.
        float inset = finishedPaint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ring, 0, 360, false, unfinishedPaint);
        // -90 degrees is the top; for example, progress 0.25 sweeps 90 degrees clockwise to the
        // right side.
        canvas.drawArc(ring, -90, 360 * progress, false, finishedPaint);
    }
}
