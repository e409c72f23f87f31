// Stand-in for MPAndroidChart's Entry (library not served): one chart point (x, y) with optional
// attached data.
package com.github.mikephil.charting.data;

public class Entry {

    private float x = 0f;
    private float y = 0f;
    private Object mData = null;

    public Entry() {
    }

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
        mData = data;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public Entry copy() {
        return new Entry(x, y, mData);
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + getY();
    }
}
