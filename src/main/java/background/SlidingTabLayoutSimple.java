package background;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip with title-only tabs, marked by a line under the selected one.
 */
public class SlidingTabLayoutSimple extends SlidingTabLayout {

    public SlidingTabLayoutSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        setCustomTabView(layoutResId, textViewId, 0);
    }
}
