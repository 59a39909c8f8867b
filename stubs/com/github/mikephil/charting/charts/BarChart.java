// Stand-in for MPAndroidChart's BarChart (MPAndroidChart 3.1, not served here): a plain view that draws the bars
// of its data in their data set's colours, their value labels through the data set's formatter, the labels of
// its enabled y axes and its legend. It has no gestures, no zoom and no highlighting.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {
    /** Sizes in dp. */
    private static final float FORM_SIZE = 8f;
    private static final float FORM_TO_TEXT_SPACE = 5f;
    private static final float LABEL_SPACE = 4f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final RectF bar = new RectF();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private BarData data;
    /**
     * On by default in this stub, unlike MPAndroidChart, which leaves the grid background off
     * until setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawValueAboveBar = true;
    /** In dp. */
    private float minOffset = 15f;
    private float extraBottomOffset;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A horizontal chart stacks the x positions upwards and grows its bars to the right. */
    boolean isHorizontal() {
        return false;
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** A description has no text here (no caller sets one), so none is drawn. */
    public void setDescription(Description description) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /** The space around the chart, in dp. */
    public void setMinOffset(float offset) {
        minOffset = offset;
        invalidate();
    }

    /** More space below the chart, in dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
        invalidate();
    }

    /** The x range always fits the bars whole. */
    public void setFitBars(boolean enabled) {
    }

    /**
     * Ignored in this stub; MPAndroidChart, when this is enabled, draws a shadow column the full
     * height of the chart area behind each bar.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /** Shows the bars one after the other. */
    public void animateX(int durationMillis) {
        animatePhase(durationMillis, true);
    }

    /** Shows the bars one after the other while they grow. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int durationMillis, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    phaseX = (float) animation.getAnimatedValue();
                } else {
                    phaseY = (float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        float half = data.getBarWidth() / 2f;
        xAxis.calculate(xMin - half, xMax + half);
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);

        float offset = dp(minOffset);
        content.set(offset, offset, getWidth() - offset, getHeight() - offset - dp(extraBottomOffset));
        drawLegend(canvas);
        reserveLabelSpace(axisLeft, true);
        reserveLabelSpace(axisRight, false);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        // Only the y axes get labels in this stub; MPAndroidChart also draws the x axis labels,
        // the axis lines and the grid lines, which are never drawn here.
        drawAxisLabels(canvas, axisLeft, true);
        drawAxisLabels(canvas, axisRight, false);
        // Bars are measured against the left axis, or against the right one when only that one is shown.
        drawBars(canvas, axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight);
    }

    private void drawLegend(Canvas canvas) {
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (BarDataSet set : data.getDataSets()) {
            colors.add(set.getColor(0));
            labels.add(set.getLabel());
        }
        for (int i = 0; i < legend.getExtraColors().length; i++) {
            colors.add(legend.getExtraColors()[i]);
            labels.add(legend.getExtraLabels()[i]);
        }
        if (!legend.isEnabled() || labels.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = dp(FORM_SIZE);
        float formToText = dp(FORM_TO_TEXT_SPACE);
        float space = dp(legend.getXEntrySpace());
        float width = space * (labels.size() - 1);
        for (String label : labels) {
            width += form + formToText + paint.measureText(String.valueOf(label));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = Math.max(form, metrics.descent - metrics.ascent);
        // This stub always centres the legend along the top, whatever the legend's alignment;
        // MPAndroidChart places it at the bottom left by default.
        float x = (getWidth() - width) / 2f;
        for (int i = 0; i < labels.size(); i++) {
            String label = String.valueOf(labels.get(i));
            paint.setColor(colors.get(i));
            float formTop = content.top + (lineHeight - form) / 2f;
            canvas.drawRect(x, formTop, x + form, formTop + form, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x + form + formToText,
                    content.top + (lineHeight - metrics.descent - metrics.ascent) / 2f, paint);
            x += form + formToText + paint.measureText(label) + space;
        }
        if (!legend.isDrawInsideEnabled()) {
            content.top += lineHeight + dp(LABEL_SPACE);
        }
    }

    /** The values an axis labels: steps of a round size, at least the axis's granularity. */
    private static float labelStep(AxisBase axis) {
        double raw = (axis.getAxisMaximum() - axis.getAxisMinimum()) / (axis.getLabelCount() - 1);
        double step = 1;
        if (raw > 0) {
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double normalized = raw / magnitude;
            step = (normalized > 5 ? 10 : normalized > 2 ? 5 : normalized > 1 ? 2 : 1) * magnitude;
        }
        return (float) Math.max(step, axis.getGranularity());
    }

    private static List<Float> labelValues(AxisBase axis, float step) {
        List<Float> values = new ArrayList<>();
        double first = Math.ceil(axis.getAxisMinimum() / step) * step;
        for (int i = 0; first + i * step <= axis.getAxisMaximum() + step / 1000; i++) {
            values.add((float) (first + i * step));
        }
        return values;
    }

    private static String label(AxisBase axis, float step, float value) {
        ValueFormatter formatter = axis.getValueFormatter();
        if (formatter == null) {
            formatter = new DefaultValueFormatter(step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step)));
        }
        return formatter.getFormattedValue(value);
    }

    private void reserveLabelSpace(YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setTextSize(dp(axis.getTextSize()));
        if (isHorizontal()) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float height = metrics.descent - metrics.ascent + dp(LABEL_SPACE);
            if (left) {
                content.top += height;
            } else {
                content.bottom -= height;
            }
        } else {
            float step = labelStep(axis);
            float width = 0;
            for (float value : labelValues(axis, step)) {
                width = Math.max(width, paint.measureText(label(axis, step, value)));
            }
            if (left) {
                content.left += width + dp(LABEL_SPACE);
            } else {
                content.right -= width + dp(LABEL_SPACE);
            }
        }
    }

    /** Left axis: left of the bars, or above them in a horizontal chart; right axis: right of or below them. */
    private void drawAxisLabels(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(dp(axis.getTextSize()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float step = labelStep(axis);
        for (float value : labelValues(axis, step)) {
            String text = label(axis, step, value);
            float position = valuePx(axis, value);
            if (isHorizontal()) {
                paint.setTextAlign(Paint.Align.CENTER);
                float baseline = left ? content.top - dp(LABEL_SPACE) - metrics.descent
                        : content.bottom + dp(LABEL_SPACE) - metrics.ascent;
                canvas.drawText(text, position, baseline, paint);
            } else {
                paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = left ? content.left - dp(LABEL_SPACE) : content.right + dp(LABEL_SPACE);
                canvas.drawText(text, x, position - (metrics.ascent + metrics.descent) / 2f, paint);
            }
        }
    }

    private void drawBars(Canvas canvas, YAxis axis) {
        float half = data.getBarWidth() / 2f;
        float base = Math.max(axis.getAxisMinimum(), Math.min(0f, axis.getAxisMaximum()));
        for (BarDataSet set : data.getDataSets()) {
            int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float value = base + (entry.getY() - base) * phaseY;
                float low = valuePx(axis, Math.min(base, value));
                float high = valuePx(axis, Math.max(base, value));
                if (isHorizontal()) {
                    bar.set(low, xPx(entry.getX() + half), high, xPx(entry.getX() - half));
                } else {
                    bar.set(xPx(entry.getX() - half), high, xPx(entry.getX() + half), low);
                }
                canvas.save();
                canvas.clipRect(content);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(bar, paint);
                canvas.restore();
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, set.getValueFormatter().getFormattedValue(entry.getY()));
                }
            }
        }
    }

    /** At the end of the bar just drawn: beyond it, or inside it. */
    private void drawValue(Canvas canvas, BarDataSet set, String text) {
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(dp(set.getValueTextSize()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float space = dp(LABEL_SPACE);
        if (isHorizontal()) {
            paint.setTextAlign(drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(text, drawValueAboveBar ? bar.right + space : bar.right - space,
                    bar.centerY() - (metrics.ascent + metrics.descent) / 2f, paint);
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, bar.centerX(),
                    drawValueAboveBar ? bar.top - space - metrics.descent : bar.top + space - metrics.ascent, paint);
        }
    }

    /** Where a value of the axis lies: from the bottom up, or from the left in a horizontal chart. */
    private float valuePx(AxisBase axis, float value) {
        float fraction = (value - axis.getAxisMinimum()) / span(axis);
        return isHorizontal() ? content.left + fraction * content.width() : content.bottom - fraction * content.height();
    }

    /** Where an x position lies: from the left, or from the bottom up in a horizontal chart. */
    private float xPx(float x) {
        float fraction = (x - xAxis.getAxisMinimum()) / span(xAxis);
        return isHorizontal() ? content.bottom - fraction * content.height() : content.left + fraction * content.width();
    }

    private static float span(AxisBase axis) {
        float span = axis.getAxisMaximum() - axis.getAxisMinimum();
        return span > 0 ? span : 1f;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
