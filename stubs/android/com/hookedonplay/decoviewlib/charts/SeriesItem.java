/*
 * Stand-in for DecoView's SeriesItem (com.hookedonplay.decoviewlib), which no registry here
 * serves: one arc series with its colour, range, position and listeners.
 */
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the series to its new position at once and calls each listener a single time with 1f,
 * whereas the DecoView library animates the move and reports progress along the way;
 * onSeriesItemDisplayProgress is never called in this stub.
 */
public class SeriesItem {

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int color;
    private float minValue;
    private float maxValue = 100;
    private float position;
    private float lineWidth;
    private boolean visible;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(int color) {
        this.color = color;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int getColor() {
        return color;
    }

    public float getPosition() {
        return position;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Shows the series at the new position and tells the listeners. */
    public void moveTo(float newPosition) {
        position = newPosition;
        visible = true;
        for (SeriesItemListener listener : listeners) {
            listener.onSeriesItemAnimationProgress(1f, position);
        }
    }

    public static class Builder {
        private final SeriesItem item;

        public Builder(int color) {
            item = new SeriesItem(color);
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            item.minValue = minValue;
            item.maxValue = maxValue;
            item.position = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            item.visible = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            item.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return item;
        }
    }
}
