// Stand-in for MPAndroidChart's PieChart (the library is not served here): a View that draws the
// slices of its PieData in onDraw (arcs in the data set's colours, angles proportional to the
// values, the value and label of each slice), then the transparent circle, the hole and the
// centre text; a tap selects a slice (it moves out by the selection shift) and is reported to the
// OnChartValueSelectedListener, a drag rotates the pie. getData() gives the slices to a test.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;

/**
 * Unlike MPAndroidChart, whose PieChart derives from the library's chart base classes (a
 * ViewGroup), this one extends View directly. All of its drawing, hit-testing and rotation work
 * from the fields below, so a drag or a tap changes only these fields before invalidate() redraws
 * the chart.
 */
public class PieChart extends View {
    private static final String NO_DATA_TEXT = "No chart data";

    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean usePercentValues;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlighted;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float centerX, centerY, radius;
    private float touchStartX, touchStartY, lastTouchAngle;
    private boolean dragging;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** With true, each slice's value is written as its share of the sum, in percent. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** Extra space around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    /** A drag rotates the pie but no fling momentum is simulated, so there is nothing to set. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = Math.max(0, Math.min(255, alpha));
    }

    /** Radius of the transparent circle around the hole in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = normalize(angle);
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Selects the slice of the first highlight; null or empty clears the selection. */
    public void highlightValues(Highlight[] highs) {
        // Any further highlights in the array are dropped, unlike MPAndroidChart, which keeps the
        // whole array and can show more than one slice as selected.
        highlighted = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        computeCircle(density);
        float total = data == null ? 0f : data.getYValueSum();
        if (total <= 0f || radius <= 0f) {
            textPaint.setTypeface(null);
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(12f * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        int count = set.getEntryCount();

        int drawn = 0;
        for (int i = 0; i < count; i++) {
            if (sweepOf(i, total) > 0f) drawn++;
        }
        paint.setStyle(Paint.Style.FILL);
        float start = rotationAngle;
        for (int i = 0; i < count; i++) {
            float sweep = sweepOf(i, total);
            if (sweep > 0f) {
                float gap = drawn < 2 ? 0f : Math.min(sweep / 2f, (float) Math.toDegrees(set.getSliceSpace() * density / radius));
                float shift = isHighlighted(i) ? set.getSelectionShift() * density : 0f;
                double mid = Math.toRadians(start + sweep / 2f);
                float dx = (float) Math.cos(mid) * shift;
                float dy = (float) Math.sin(mid) * shift;
                oval.set(centerX - radius + dx, centerY - radius + dy, centerX + radius + dx, centerY + radius + dy);
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start + gap / 2f, sweep - gap, true, paint);
            }
            start += sweep;
        }

        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, hole, paint);
        }

        textPaint.setTypeface(data.getValueTypeface());
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(data.getValueTextSize() * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = textPaint.getFontSpacing();
        float textRadius = hole > 0f ? (radius + hole) / 2f : radius * 0.6f;
        start = rotationAngle;
        for (int i = 0; i < count; i++) {
            float sweep = sweepOf(i, total);
            if (sweep > 0f) {
                double mid = Math.toRadians(start + sweep / 2f);
                float x = centerX + (float) Math.cos(mid) * textRadius;
                float y = centerY + (float) Math.sin(mid) * textRadius;
                String label = set.getEntryForIndex(i).getLabel();
                if (label != null && label.length() > 0) {
                    canvas.drawText(label, x, y - lineHeight / 4f, textPaint);
                    canvas.drawText(formatValue(i, total), x, y + lineHeight * 3f / 4f, textPaint);
                } else {
                    canvas.drawText(formatValue(i, total), x, y + lineHeight / 4f, textPaint);
                }
            }
            start += sweep;
        }

        if (drawCenterText && centerText.length() > 0) {
            int width = (int) (hole > 0f ? hole * 2f * 0.9f : radius);
            if (width > 0) {
                textPaint.setTypeface(centerTextTypeface);
                textPaint.setColor(Color.BLACK);
                textPaint.setTextSize(12f * density);
                textPaint.setTextAlign(Paint.Align.LEFT);
                StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), textPaint, width)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
                canvas.save();
                canvas.translate(centerX - width / 2f, centerY - layout.getHeight() / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || (!highlightPerTapEnabled && !rotationEnabled)) {
            return super.onTouchEvent(event);
        }
        computeCircle(getResources().getDisplayMetrics().density);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                lastTouchAngle = angleAt(x, y);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (rotationEnabled && (dragging || Math.hypot(x - touchStartX, y - touchStartY) > slop)) {
                    dragging = true;
                    float angle = angleAt(x, y);
                    rotationAngle = normalize(rotationAngle + angle - lastTouchAngle);
                    lastTouchAngle = angle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && highlightPerTapEnabled) {
                    selectAt(x, y);
                    performClick();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void selectAt(float x, float y) {
        int index = indexAt(x, y);
        if (index < 0 || isHighlighted(index)) {
            highlighted = null;
            if (selectionListener != null) selectionListener.onNothingSelected();
        } else {
            highlighted = new Highlight(index);
            if (selectionListener != null) {
                selectionListener.onValueSelected(data.getDataSet().getEntryForIndex(index), highlighted);
            }
        }
        invalidate();
    }

    /** The slice under (x, y), or -1 outside the pie or inside the hole. */
    private int indexAt(float x, float y) {
        float total = data.getYValueSum();
        double distance = Math.hypot(x - centerX, y - centerY);
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        if (total <= 0f || distance > radius || distance < hole) return -1;
        float angle = normalize(angleAt(x, y) - rotationAngle);
        float end = 0f;
        for (int i = 0; i < data.getDataSet().getEntryCount(); i++) {
            end += sweepOf(i, total);
            if (angle < end) return i;
        }
        return -1;
    }

    private void computeCircle(float density) {
        float shift = data == null ? 0f : data.getDataSet().getSelectionShift() * density;
        float left = getPaddingLeft() + offsetLeft * density + shift;
        float top = getPaddingTop() + offsetTop * density + shift;
        float right = getWidth() - getPaddingRight() - offsetRight * density - shift;
        float bottom = getHeight() - getPaddingBottom() - offsetBottom * density - shift;
        centerX = (left + right) / 2f;
        centerY = (top + bottom) / 2f;
        radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f);
    }

    private float sweepOf(int index, float total) {
        return Math.max(0f, data.getDataSet().getEntryForIndex(index).getValue()) / total * 360f;
    }

    private String formatValue(int index, float total) {
        float value = data.getDataSet().getEntryForIndex(index).getValue();
        if (usePercentValues) value = value / total * 100f;
        if (data.getValueFormatter() != null) return data.getValueFormatter().getFormattedValue(value);
        return new DecimalFormat("0.#").format(value);
    }

    private boolean isHighlighted(int index) {
        return highlighted != null && (int) highlighted.getX() == index;
    }

    private float angleAt(float x, float y) {
        return normalize((float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)));
    }

    private static float normalize(float angle) {
        return ((angle % 360f) + 360f) % 360f;
    }
}
