// Stand-in for SquareProgressBar (ch.halcyon:squareprogressbar, not served here): an image with a progress
// line drawn clockwise along its border, starting at the middle of the top edge.
package ch.halcyon.squareprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class SquareProgressBar extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path border = new Path();
    private final Path done = new Path();
    private double progress;
    private boolean clearOnHundred;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setImage(int drawableRes) {
        setImageResource(drawableRes);
    }

    /** Takes a colour resource, not a colour. */
    public void setHoloColor(int colorRes) {
        paint.setColor(getContext().getColor(colorRes));
        invalidate();
    }

    /** When set, the line disappears at 100 percent. */
    public void setClearOnHundred(boolean clearOnHundred) {
        this.clearOnHundred = clearOnHundred;
        invalidate();
    }

    /** The line width in dp. */
    public void setWidth(int widthDp) {
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0 || (clearOnHundred && progress >= 100)) {
            return;
        }
        float inset = paint.getStrokeWidth() / 2;
        float right = getWidth() - inset;
        float bottom = getHeight() - inset;
        border.reset();
        border.moveTo(getWidth() / 2f, inset);
        border.lineTo(right, inset);
        border.lineTo(right, bottom);
        border.lineTo(inset, bottom);
        border.lineTo(inset, inset);
        border.close();
        PathMeasure measure = new PathMeasure(border, true);
        done.reset();
        measure.getSegment(0, (float) (measure.getLength() * Math.min(progress, 100) / 100), done, true);
        canvas.drawPath(done, paint);
    }
}
