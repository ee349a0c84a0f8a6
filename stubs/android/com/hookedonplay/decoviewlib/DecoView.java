/*
 * Stand-in for the DecoView chart library (com.hookedonplay.decoviewlib), which no registry here
 * serves. A View that keeps its series, moves the indexed series to an event's value after the
 * event's delay, and draws each shown series as an arc whose line width is in pixels.
 */
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a series and returns its index, which events name. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** After the event's delay, moves the series at the event's index to its end position. */
    public void addEvent(final DecoEvent event) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                series.get(event.getIndex()).moveTo(event.getEndPosition());
                invalidate();
            }
        }, event.getDelay());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (SeriesItem item : series) {
            if (!item.isVisible()) {
                continue;
            }
            float inset = item.getLineWidth() / 2;
            float size = Math.min(getWidth(), getHeight());
            bounds.set(inset, inset, size - inset, size - inset);
            bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            float filled = (item.getPosition() - item.getMinValue()) / (item.getMaxValue() - item.getMinValue());
            canvas.drawArc(bounds, -90, 360 * filled, false, paint);
        }
    }
}
