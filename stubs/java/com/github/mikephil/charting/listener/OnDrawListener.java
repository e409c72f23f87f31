// Stand-in for MPAndroidChart's OnDrawListener (library not served): the callbacks of the
// library's draw-by-finger mode. The chart keeps the listener; that mode is not part of the
// stand-in, so nothing adds or moves entries by finger.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public interface OnDrawListener {

    void onEntryAdded(Entry entry);

    void onEntryMoved(Entry entry);

    void onDrawFinished(DataSet<?> dataSet);
}
