// Stand-in for DecoView's SeriesItem (com.hookedonplay:decoviewlib, served by no registry reachable
// here): one ring of a DecoView: its colour, line width, value range and current position.
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {

    private final int mColor;
    private final float mLineWidth;
    private final float mMinValue;
    private final float mMaxValue;
    private final float mInitialValue;

    private SeriesItem(Builder builder) {
        mColor = builder.mColor;
        mLineWidth = builder.mLineWidth;
        mMinValue = builder.mMinValue;
        mMaxValue = builder.mMaxValue;
        mInitialValue = builder.mInitialValue;
    }

    public int getColor() {
        return mColor;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public float getInitialValue() {
        return mInitialValue;
    }

    public static class Builder {

        private final int mColor;
        private float mLineWidth = 30f;
        private float mMinValue = 0f;
        private float mMaxValue = 100f;
        private float mInitialValue = 0f;

        public Builder(int color) {
            mColor = color;
        }

        /** Value range of the ring and the value it starts at. */
        public Builder setRange(float minValue, float maxValue, float initialValue) {
            if (minValue >= maxValue) {
                throw new IllegalArgumentException("minValue must be less than maxValue");
            }
            mMinValue = minValue;
            mMaxValue = maxValue;
            mInitialValue = initialValue;
            return this;
        }

        /** Width of the ring in pixels. */
        public Builder setLineWidth(float lineWidth) {
            mLineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
