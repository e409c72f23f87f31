// Stand-in for DecoView's DecoEvent (library not served): a move of one ring (by index) to a new
// position, over a duration.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    private final float mEndPosition;
    private final int mIndexPosition;
    private final long mEffectDuration;

    private DecoEvent(Builder builder) {
        mEndPosition = builder.mEndPosition;
        mIndexPosition = builder.mIndexPosition;
        mEffectDuration = builder.mDuration;
    }

    public float getEndPosition() {
        return mEndPosition;
    }

    public int getIndex() {
        return mIndexPosition;
    }

    public long getEffectDuration() {
        return mEffectDuration;
    }

    public static class Builder {

        private final float mEndPosition;
        private int mIndexPosition = -1;
        private long mDuration = -1;

        /** Moves the ring to this value. */
        public Builder(float endPosition) {
            mEndPosition = endPosition;
        }

        public Builder setIndex(int index) {
            mIndexPosition = index;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
