/*
 * Draws a wallet line chart of at most five points over a grid of eight horizontal lines. setData
 * turns raw values into heights measured in grid rows and selects the last drawn point. onDraw
 * then draws the grid, the line and dots, the x labels under the grid and a tooltip for the
 * selected point, in that order, within the view height less a bottom strip. Drawing the points
 * also builds their touch rectangles, and a touch-down inside one selects that point and redraws.
 * yValues, hitRects and selectedIndex are the state these steps share.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

/**
 * 钱包折线图
 */
public class ChartView extends View {
    /**
     * Height in pixels (30dp) kept free below the grid for the x labels, which are drawn 18dp
     * under the grid's bottom line.
     */
    private final int bottomPadding;
    private final int pointRadius;
    /**
     * Pixel offsets for each x label: its text starts 18dp left of the point's x and its baseline
     * sits 18dp below the grid bottom.
     */
    private final float labelOffsetX;
    private final float labelOffsetY;
    /**
     * Pixel offsets of the tooltip text baseline from the selected point: 19dp to the left and
     * 10dp up.
     */
    private final float tooltipOffsetX;
    private final float tooltipOffsetY;
    private Paint gridPaint;
    private Paint axisTextPaint;
    private Paint linePaint;
    private Paint tooltipPaint;

    private Path linePath;

    /**
     * Point heights in grid rows, not pixels: a value of 2 is drawn two rows, that is two sevenths
     * of the grid height, above the grid bottom.
     */
    private float[] yValues;
    /**
     * Touch areas for the drawn points. They are rebuilt on each draw that has data.
     */
    private RectF[] hitRects;
    private String[] xLabels;
    private String[] valueLabels;
    /**
     * Index into yValues and valueLabels of the point whose tooltip is shown; -1 means no tooltip.
     */
    private int selectedIndex = -1;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(getResources().getColor(R.color.register_hint));

        axisTextPaint = new Paint();
        axisTextPaint.setStyle(Paint.Style.STROKE);
        axisTextPaint.setAntiAlias(true);
        axisTextPaint.setColor(getResources().getColor(R.color.black));
        axisTextPaint.setTextSize(toSp(12));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.wallet_red_bg));
        linePaint.setStrokeWidth(4);
        // A corner radius of a fifth of the screen width rounds the joints of the stepped path
        // built in drawLineAndPoints, so the line reads as a smooth curve.
        linePaint.setPathEffect(new CornerPathEffect(ScreenUtils.getScreenWidth() * 0.2f));

        tooltipPaint = new Paint();
        tooltipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tooltipPaint.setAntiAlias(true);
        tooltipPaint.setColor(Color.WHITE);
        tooltipPaint.setTextSize(toSp(11));

        linePath = new Path();

        // Sizes in dp are converted to pixels once here, and the draw methods use these fields as
        // they are.
        bottomPadding = ScreenUtils.dpToPx(30);
        pointRadius = ScreenUtils.dpToPx(3);
        labelOffsetX = ScreenUtils.dpToPx(-18);
        labelOffsetY = ScreenUtils.dpToPx(18);
        tooltipOffsetX = ScreenUtils.dpToPx(-19);
        tooltipOffsetY = ScreenUtils.dpToPx(-10);
    }

    /**
     * Converts a size in sp to pixels with the current display metrics, so the text follows the
     * user's font scale.
     */
    private float toSp(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Replaces yValues with a new array holding the first length source values, each multiplied by
     * factor; for example, factor 0.2 turns 30 into 6.
     */
    private void scaleValues(double factor, int length, double[] sourceArray) {
        yValues = new float[length];
        for (int i = 0; i < length; i++) {
            yValues[i] = (float) (sourceArray[i] * factor);
        }
    }

    /**
     * Draws rows + 1 = 8 lines, the top one at y 0 and the bottom one at y height, which splits
     * the area into seven equal rows; with height 700 a line falls every 100 pixels.
     */
    private void drawGrid(Canvas canvas, int width, int height) {
        int rows = 7;
        int height2D = height;
        float dRows = (float) height2D / rows;

        for (int r = 0; r < rows + 1; r++) {
            int rHeight = (int) (r * dRows);
            canvas.drawLine(0, rHeight, width, rHeight, gridPaint);
        }
    }

    /**
     * Points are spaced width / 6 apart, starting one spacing from the left, so five points leave
     * one spacing free at each side. A point's pixel y is height minus its row value times the row
     * height.
     */
    private void drawLineAndPoints(Canvas canvas, int width, int height) {
        if (yValues != null) {
            int margin = 6;
            float dMargin = (float) width / margin;

            float dMarginH = (float) height / 7;
            // Last index to draw is at most 4, so only the first five values appear. With a single
            // value this is 0 and the path has only its starting point.
            int dataLen = Math.min(yValues.length - 1, 4);
            // Each point after the first adds two vertices a quarter spacing either side of it at
            // its own height, giving short flat steps that the corner effect rounds. With width
            // 600 the spacing is 100, so the second point at x 200 adds (175, y) and (225, y).
            float dControlPoint = dMargin * 0.25f;
            linePaint.setStyle(Paint.Style.STROKE);
            linePath.reset();

            float curX, curY;
            float start = 0;

            for (int i = 0; i <= dataLen; i++) {
                curX = dMargin * (i + 1);
                curY = height - yValues[i] * dMarginH;
                // start records that the first vertex has been placed; only that vertex uses
                // moveTo.
                if (0 == start) {
                    start = 1;
                    linePath.moveTo(curX, curY);
                } else {
                    linePath.lineTo(curX - dControlPoint, curY);
                    linePath.lineTo(curX + dControlPoint, curY);
                }
            }

            canvas.drawPath(linePath, linePaint);
            // The same paint is switched to fill for the dots; the next draw sets it back to
            // stroke before drawing the path.
            linePaint.setStyle(Paint.Style.FILL);

            boolean isRectsInit = true;
            // The array follows the length of yValues, so any entries past the fifth stay null.
            if (hitRects == null || hitRects.length != yValues.length) {
                isRectsInit = true;
                hitRects = new RectF[yValues.length];
            }

            for (int i = 0; i < dataLen + 1; i++) {
                curX = dMargin * (i + 1);
                curY = height - yValues[i] * dMarginH;

                canvas.drawCircle(curX, curY, pointRadius, linePaint);

                if (isRectsInit) {
                    // Each touch area is one spacing wide and one row tall, centred on its dot.
                    hitRects[i] = new RectF(curX - dMargin / 2, curY - dMarginH / 2, curX + dMargin / 2, curY + dMarginH / 2);
                }
            }
        }
    }

    /**
     * Label i is drawn under point i, so xLabels needs at least as many entries as there are drawn
     * points; null entries are skipped.
     */
    private void drawXLabels(Canvas canvas, int width, int height) {
        if (xLabels != null && yValues != null) {
            int margin = 6;
            float h = height;
            float dMargin = width / (float) margin;

            int dataLen = Math.min(yValues.length, 5);
            for (int i = 0; i < dataLen; i++) {
                String label = xLabels[i];
                if (label != null) {
                    float labelX = dMargin * (i + 1) + labelOffsetX;
                    float labelY = h + labelOffsetY;
                    canvas.drawText(label, labelX, labelY, axisTextPaint);
                }
            }
        }

    }

    /**
     * Uses the same spacing and row height as drawLineAndPoints, so the tooltip sits by the
     * selected dot. The red background bitmap is drawn 5dp left of and 12dp above the text
     * baseline, before the text, so it lies underneath it.
     */
    private void drawSelectedTooltip(Canvas canvas, int width, int height) {
        if (valueLabels != null && selectedIndex != -1 && yValues != null) {

            int margin = 6;
            float h = height;
            float dMargin = width / (float) margin;

            int rows = 7;
            float dRows = h / rows;

            float selX = dMargin * (selectedIndex + 1) + tooltipOffsetX;
            float selY = (h - dRows * yValues[selectedIndex]) + tooltipOffsetY;

            String valueLabel = valueLabels[selectedIndex];
            if (valueLabel != null) {
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chartview_bg_red), selX - ScreenUtils.dpToPx(5), selY - ScreenUtils.dpToPx(12), tooltipPaint);
                canvas.drawText(valueLabel, selX, selY, tooltipPaint);
            }
        }
    }

    /**
     * An empty xLabels array keeps the previous labels. An empty values array leaves values, value
     * labels and the selection unchanged.
     */
    public void setData(String[] xLabels, double[] values, String[] valueLabels) {
        if (xLabels.length != 0) {
            this.xLabels = xLabels;
        }
        if (values.length != 0) {
            this.valueLabels = valueLabels;
            double maxValue, minValue;

            int minIdx = 0;
            maxValue = minValue = values[0];

            int dataLen = values.length;
            // The last drawn value is selected by default, so its tooltip shows first.
            selectedIndex = Math.min(dataLen, 5) - 1;

            // One pass finds the maximum, the minimum and the index of the first occurrence of the
            // minimum.
            for (int i = 1; i < dataLen; i++) {
                if (values[i] < minValue) {
                    minIdx = i;
                    minValue = values[i];
                }
                if (values[i] > maxValue) {
                    maxValue = values[i];
                }
            }

            // When the maximum is 0, every value is 0 or below and is kept unscaled.
            if (maxValue == 0) {
                scaleValues(1, dataLen, values);
                invalidate();
            } else {
                // With a minimum of 0, the maximum maps to row 6; for example, a maximum of 300
                // gives factor 0.02, so a value of 150 lands on row 3.
                if (minValue == 0) {
                    scaleValues(6 / maxValue, dataLen, values);
                } else if (minValue == maxValue) {
                    yValues = new float[dataLen];
                    for (int i = 0; i < dataLen; i++) {
                        yValues[i] = 4;
                    }
                } else {
                    // Otherwise the spread maps onto four rows and the minimum is moved to row 2,
                    // so values run from row 2 to row 6. For example, 50, 70 and 60 scale by 0.2
                    // to 10, 14 and 12, then shift by -8 to 2, 6 and 4.
                    scaleValues(4 / (maxValue - minValue), dataLen, values);
                    float minYValue = yValues[minIdx];
                    float dDelta = 2 - minYValue;
                    for (int i = 0; i < dataLen; i++) {
                        yValues[i] = yValues[i] + dDelta;
                    }
                }
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        // The grid, points and tooltip use the height above the bottom padding; the x labels are
        // drawn into that padding.
        int h = getHeight() - bottomPadding;

        drawGrid(canvas, w, h);
        drawLineAndPoints(canvas, w, h);
        drawXLabels(canvas, w, h);
        drawSelectedTooltip(canvas, w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is capped at half the screen width; the parent's width spec is passed through
        // unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (ScreenUtils.getScreenWidth() * 0.5), MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture coming to this view. Only a touch-down
        // changes the selection, picking the first rectangle that contains the touch point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (hitRects != null) {
                    for (int i = 0; i < hitRects.length; i++) {
                        RectF rect = hitRects[i];
                        // only the drawn points have a touch area
                        if (rect != null && rect.contains(event.getX(), event.getY())) {
                            selectedIndex = i;
                            invalidate();
                            break;
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Takes the index as given and does not call invalidate, so the tooltip moves on the next
     * draw.
     */
    public void setShowIndex(int args) {
        this.selectedIndex = args;
    }
}
