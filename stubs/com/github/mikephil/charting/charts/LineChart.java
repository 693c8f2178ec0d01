/*
 * STAND-IN for MPAndroidChart, which no registry here serves: a plain replacement of just the
 * members that StatisticsActivity and CustomXAxisRenderer call, written from those callers.
 * A view that draws each data set's line in its colour and width, the fill drawable under it and a
 * circle on each point, then asks its x axis renderer to draw the labels under the points. It
 * has no touch gestures; drag and scale settings are only kept.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData mData;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private int mBorderColor;
    /**
     * The share of each y value drawn, which animateY moves from 0 to 1.
     */
    private float mPhaseY = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the flag: this stub handles no touch events, unlike MPAndroidChart, whose chart
     * drags and pinch-zooms when these are enabled.
     */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * Ignores the axis asked for and returns the one shared transformer; MPAndroidChart keeps
     * separate transformers for the left and right axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Draws only lines, fills, circles and x labels. MPAndroidChart also draws grid, y axes,
     * legend, description and value texts, and it measures its content margins, where this stub
     * uses fixed dp margins.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.isEmpty()) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        mViewPortHandler.setContentRect(24f * density, 16f * density,
                getWidth() - 24f * density, getHeight() - 56f * density);
        float yMin = Math.min(0f, mData.getYMin());
        mTransformer.prepareMatrixValuePx(mData.getXMin(), Math.max(mData.getXMax() - mData.getXMin(), 1f),
                Math.max(mData.getYMax() - yMin, 1f), yMin);

        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set, density);
        }
        mXAxisRenderer.renderAxisLabels(canvas, mData.getXMin(), mData.getXMax());
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float density) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[i * 2] = set.getEntryForIndex(i).getX();
            points[i * 2 + 1] = set.getEntryForIndex(i).getY() * mPhaseY;
        }
        mTransformer.pointValuesToPixel(points);

        Path line = new Path();
        line.moveTo(points[0], points[1]);
        for (int i = 1; i < count; i++) {
            line.lineTo(points[i * 2], points[i * 2 + 1]);
        }

        Drawable fill = set.getFillDrawable();
        if (set.isDrawFilledEnabled() && fill != null) {
            Path area = new Path(line);
            float bottom = mViewPortHandler.contentBottom();
            area.lineTo(points[count * 2 - 2], bottom);
            area.lineTo(points[0], bottom);
            area.close();

            canvas.save();
            canvas.clipPath(area);
            Rect bounds = new Rect();
            mViewPortHandler.getContentRect().roundOut(bounds);
            fill.setBounds(bounds);
            fill.draw(canvas);
            canvas.restore();
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(points[i * 2], points[i * 2 + 1], 4f * density, mPaint);
            mPaint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(points[i * 2], points[i * 2 + 1], 2f * density, mPaint);
        }
    }
}
