/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves and
 * this build cannot fetch: just the pie chart parts the app uses, drawing for real.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Draws the data set's entries as slices clockwise from the top, each in its colour, with a hole
 * in the middle if asked, and each slice's value written on it through the data's formatter (as a
 * percentage of the total when percent values are on). animateY grows the slices from nothing.
 */
public class PieChart extends View {

    private static final float HOLE_RADIUS_PERCENT = 50f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBox = new RectF();
    /**
     * Neither the description nor the legend is ever drawn here, whatever their switches say;
     * MPAndroidChart draws both by default.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();

    private PieData data;
    private boolean drawHole = true;
    private boolean usePercentValues = false;
    private float entryLabelTextSize = 13f;
    private float phaseY = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        holePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** Size in dp of the entries' labels; the entries this app makes carry none. */
    public void setEntryLabelTextSize(float size) {
        // The size is stored but never read, since this stub draws no entry labels; MPAndroidChart
        // draws each entry's label in this size.
        entryLabelTextSize = size;
    }

    public void setHoleColor(int color) {
        holePaint.setColor(color);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where MPAndroidChart writes its no-data text
        // instead.
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        float total = 0f;
        for (PieEntry entry : set.getEntries()) total += Math.abs(entry.getValue());
        if (total <= 0f) return;

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        circleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float holeRadius = drawHole ? radius * HOLE_RADIUS_PERCENT / 100f : 0f;

        float angle = 270f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = Math.abs(set.getEntries().get(i).getValue()) / total * 360f * phaseY;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(circleBox, angle, sweep, true, slicePaint);
            angle += sweep;
        }
        // Only the hole is drawn here; MPAndroidChart also draws a translucent circle around the
        // hole by default.
        if (drawHole) canvas.drawCircle(cx, cy, holeRadius, holePaint);

        if (!data.isDrawValuesEnabled()) return;
        float density = getResources().getDisplayMetrics().density;
        valuePaint.setTextSize(data.getValueTextSize() * density);
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTypeface(data.getValueTypeface());
        float textRadius = (radius + holeRadius) / 2f;
        angle = 270f;
        for (PieEntry entry : set.getEntries()) {
            float sweep = Math.abs(entry.getValue()) / total * 360f * phaseY;
            float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
            String text = data.getValueFormatter().getFormattedValue(value);
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle)) - (valuePaint.ascent() + valuePaint.descent()) / 2f;
            if (text != null && !text.isEmpty()) canvas.drawText(text, x, y, valuePaint);
            angle += sweep;
        }
    }
}
