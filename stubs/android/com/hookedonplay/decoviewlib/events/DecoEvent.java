/*
 * Stand-in for DecoView's DecoEvent (com.hookedonplay.decoviewlib), which no registry here
 * serves: a move of one series to a new position after a delay.
 */
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    private final float endPosition;
    private int index;
    private long delay;

    private DecoEvent(float endPosition) {
        this.endPosition = endPosition;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public static class Builder {
        private final DecoEvent event;

        public Builder(float endPosition) {
            event = new DecoEvent(endPosition);
        }

        public Builder setIndex(int index) {
            event.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            event.delay = delay;
            return this;
        }

        public DecoEvent build() {
            return event;
        }
    }
}
