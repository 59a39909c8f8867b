/*
 * Touchable range selector, drawn as a track with a dot per tick, a coloured segment between two
 * pins, and each pin's value above it. Pin positions are kept as indices from 0 to tickEnd -
 * tickStart and shown as tickStart + index. A touch maps its x position to the nearest tick. The
 * pin is chosen on ACTION_DOWN and then moved on the events that follow, clamped against the other
 * pin. The listener is told only about real changes.
 */
package com.brarilor.mobile.mindmathtricks.ui.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brarilor.mobile.mindmathtricks.R;

/**
 * Two pins on a track of whole-number ticks from tickStart to tickEnd. Dragging moves the pin
 * nearer to the touch tick by tick; the pins never pass each other.
 */
public class RangeBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen density, used to scale every dp size: padding, strokes, radii and text.
     */
    private final float density;
    private int tickStart = 0;
    private int tickEnd = 5;
    /**
     * Indices counted from tickStart, not values; setRangePinsByValue and the touch handling keep
     * leftIndex <= rightIndex.
     */
    private int leftIndex = 0;
    private int rightIndex = 5;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.lightGrey));
        trackPaint.setStrokeWidth(4 * density);
        pinPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        pinPaint.setStrokeWidth(4 * density);
        pinPaint.setTextSize(14 * density);
        pinPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTickStart(int tickStart) {
        this.tickStart = tickStart;
        invalidate();
    }

    public void setTickEnd(int tickEnd) {
        this.tickEnd = tickEnd;
        invalidate();
    }

    /**
     * Values outside the ticks are drawn at the nearest end of the track.
     */
    public void setRangePinsByValue(int leftValue, int rightValue) {
        // Example: with ticks 2 to 10, values 1 and 15 give indices 0 and 8, which show as 2 and
        // 10.
        leftIndex = Math.max(0, Math.min(tickEnd - tickStart, leftValue - tickStart));
        // The lower bound leftIndex stops the right pin from passing the left one; for example, on
        // ticks 0 to 5, values 6 and 4 put both pins at index 5.
        rightIndex = Math.max(leftIndex, Math.min(tickEnd - tickStart, rightValue - tickStart));
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private float getTickX(int index) {
        float padding = 16 * density;
        // Spreads the ticks evenly between 16 dp paddings. max(1, ...) avoids dividing by zero
        // when start equals end, which puts every tick at the left padding. Example at density 1,
        // width 332 and 5 intervals: x = 16 + index * 60.
        return padding + index * (getWidth() - 2 * padding) / Math.max(1, tickEnd - tickStart);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track sits at 65% of the view's height, leaving room above it for the pin labels.
        float y = getHeight() * 0.65f;
        canvas.drawLine(getTickX(0), y, getTickX(tickEnd - tickStart), y, trackPaint);
        for (int i = 0; i <= tickEnd - tickStart; i++) {
            canvas.drawCircle(getTickX(i), y, 3 * density, trackPaint);
        }
        // Drawn after the dots, so the selected part covers them.
        canvas.drawLine(getTickX(leftIndex), y, getTickX(rightIndex), y, pinPaint);
        for (int index : new int[]{leftIndex, rightIndex}) {
            canvas.drawCircle(getTickX(index), y, 10 * density, pinPaint);
            canvas.drawText(Integer.toString(tickStart + index), getTickX(index), y - 16 * density, pinPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float padding = 16 * density;
        // The inverse of getTickX, rounded to the nearest tick. Example at density 1, width 332
        // and 5 intervals: x 100 gives 84 * 5 / 300 = 1.4, which rounds to 1.
        int index = Math.round((event.getX() - padding) * (tickEnd - tickStart) / Math.max(1, getWidth() - 2 * padding));
        // Touches in the padding or beyond the track are clamped to the end ticks.
        index = Math.max(0, Math.min(tickEnd - tickStart, index));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // On a tie between pins at the same tick, a touch left of them takes the left pin.
            draggingLeft = Math.abs(index - leftIndex) < Math.abs(index - rightIndex)
                    || (leftIndex == rightIndex && index < leftIndex);
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The dragged pin stops at the other pin; dragging the left pin past the right one leaves
        // both at rightIndex.
        int left = draggingLeft ? Math.min(index, rightIndex) : leftIndex;
        int right = draggingLeft ? rightIndex : Math.max(index, leftIndex);
        // Moves that stay within one tick cause no redraw and no callback.
        if (left != leftIndex || right != rightIndex) {
            leftIndex = left;
            rightIndex = right;
            invalidate();
            if (listener != null) {
                listener.onRangeChangeListener(this, leftIndex, rightIndex,
                        Integer.toString(tickStart + leftIndex), Integer.toString(tickStart + rightIndex));
            }
        }
        // Consumes every event, so the move events after ACTION_DOWN keep arriving.
        return true;
    }

    /**
     * Receives the pin indices, plus the values shown for them as strings.
     */
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
                                   String rightPinValue);
    }
}
