/*
 * Draws everything itself in onDraw from three inputs that setAllDtatNorify sets together: x
 * labels, a list of LineData and the y range. The plot area is the view minus fixed margins scaled
 * by density. yOf maps a value into that area linearly, clamped to 0..axisMax. xOf centres index i
 * in the i-th of count equal slots. Grid lines and y labels are drawn first, then the axes, the x
 * labels, and the lines on top.
 */
package com.elrivia.be.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elrivia.be.xclcharts.chart.LineData;
import com.elrivia.be.xclcharts.renderer.XEnum;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * Line chart of check values over dates: the y axis runs from 0 to the given maximum in the given
 * steps, the x axis shows one label per date, and each LineData is drawn as a coloured line with
 * its points marked.
 */
public class LineChartView extends View {

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<String> labels = new LinkedList<>();
    private List<LineData> dataSet = new LinkedList<>();
    /**
     * These defaults keep yOf from dividing by zero if the view draws before any data is set.
     */
    private double axisMax = 1;
    private double axisSteps = 1;

    public LineChartView(Context context) {
        super(context);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.parseColor("#999999"));
        axisPaint.setStrokeWidth(density);
        gridPaint.setColor(Color.parseColor("#EEEEEE"));
        gridPaint.setStrokeWidth(density / 2);
        labelPaint.setColor(Color.parseColor("#666666"));
        labelPaint.setTextSize(11 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Replaces the labels, lines and y range, and redraws.
     */
    public void setAllDtatNorify(LinkedList<String> labels, LinkedList<LineData> dataSet, double axisMax, double axisSteps) {
        // Copies are made, so the caller can change its lists afterwards without altering the
        // drawn chart.
        this.labels = labels == null ? new LinkedList<>() : new LinkedList<>(labels);
        this.dataSet = dataSet == null ? new LinkedList<>() : new LinkedList<>(dataSet);
        this.axisMax = axisMax > 0 ? axisMax : 1;
        // A step of zero or less falls back to the whole range, which gives grid lines only at 0
        // and at the maximum.
        this.axisSteps = axisSteps > 0 ? axisSteps : this.axisMax;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float left = 40 * density;
        float right = getWidth() - 16 * density;
        float top = 16 * density;
        float bottom = getHeight() - 28 * density;
        // Nothing is drawn when the view is too small to leave room inside the margins.
        if (right <= left || bottom <= top) {
            return;
        }

        // y axis: grid lines and values from 0 to axisMax
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // The grid count is rounded. With axisMax 100 and step 20 it is 5, giving lines at 0, 20,
        // and so on up to 100. With step 30 it is 3, so the top label stops at 90, not 100.
        int steps = (int) Math.round(axisMax / axisSteps);
        for (int i = 0; i <= steps; i++) {
            // The step passes through BigDecimal from its decimal string, so 0.1 times 3 gives
            // 0.3. The min stops a rounded-up count from going past axisMax: with max 0.35 and
            // step 0.1, the fourth line sits at 0.35.
            double value = Math.min(new BigDecimal(String.valueOf(axisSteps)).multiply(BigDecimal.valueOf(i)).doubleValue(), axisMax);
            float y = yOf(value, top, bottom);
            canvas.drawLine(left, y, right, y, gridPaint);
            // stripTrailingZeros together with toPlainString prints 20.0 as 20 and 0.30 as 0.3,
            // never in exponent form such as 2E+1.
            String text = new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
            // Adding a third of the text size lowers the baseline, so each label sits roughly
            // centred on its grid line.
            canvas.drawText(text, left - 4 * density, y + labelPaint.getTextSize() / 3, labelPaint);
        }
        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);

        // x axis: one label per date
        labelPaint.setTextAlign(Paint.Align.CENTER);
        int count = labels.size();
        for (int i = 0; i < count; i++) {
            canvas.drawText(labels.get(i), xOf(i, count, left, right), bottom + 16 * density, labelPaint);
        }

        // the lines
        for (LineData data : dataSet) {
            List<Double> points = data.getLinePoint();
            // At most one point is drawn per label. With no labels, the first point is still
            // drawn, at the centre.
            int n = Math.min(points.size(), Math.max(count, 1));
            linePaint.setColor(data.getLineColor());
            dotPaint.setColor(data.getLineColor());
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < n; i++) {
                Double v = points.get(i);
                float x = xOf(i, Math.max(count, n), left, right);
                // A null value is drawn at 0.
                float y = yOf(v == null ? 0 : v, top, bottom);
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, linePaint);
                }
                if (data.getDotStyle() == XEnum.DotStyle.DOT) {
                    canvas.drawCircle(x, y, data.getDotRadius() / 2f, dotPaint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }

    private float yOf(double value, float top, float bottom) {
        double v = Math.max(0, Math.min(value, axisMax));
        // For example, with top 16, bottom 216 and axisMax 100, the value 25 lands at 216 - 200 *
        // 25 / 100 = 166.
        return (float) (bottom - (bottom - top) * v / axisMax);
    }

    private float xOf(int index, int count, float left, float right) {
        if (count <= 1) {
            return (left + right) / 2;
        }
        float gap = (right - left) / count;
        // For example, with left 40, right 340 and count 3, the gap is 100 and the points fall at
        // 90, 190 and 290.
        return left + gap / 2 + gap * index;
    }
}
