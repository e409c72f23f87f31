// Stand-in for androidx.percentlayout's PercentRelativeLayout (androidx.percentlayout:percentlayout
// is on Google's repository only, not on Maven Central). The app only inflates one and reads its
// children, so it lays its children out as a plain RelativeLayout (no percent attributes).
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * No generateLayoutParams or onMeasure override, whereas the library's class reads percent layout_
 * attributes there.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
