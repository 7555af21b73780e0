/*
 * setCustomTabView must come before setViewPager, because populateTabStrip inflates that layout
 * once for each page of the pager's adapter, and the adapter must already be set. Tab taps only
 * move the pager. The pager's onPageSelected callback then calls select, which stores
 * selectedPosition, updates the selected state and image colours, scrolls the tab to the centre
 * and invalidates. dispatchDraw reads selectedPosition to paint the underline when no image view
 * id was given.
 */
package background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip of tab titles over a ViewPager. It follows the pager as it is swiped, a tap
 * on a title selects that page, and the selected tab is marked in the colorizer's colour: by its
 * image view when the custom tab view names one, else by a line under it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the marker colour for a tab position. Without a colorizer the marker is white.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The scroll view's only child, holding one tab view per pager page in page order.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    /**
     * Three density-independent pixels converted to pixels, for example 6 px at density 2.
     */
    private final int indicatorHeight;
    private boolean distributeEvenly;
    private TabColorizer tabColorizer;
    /**
     * An image view id of 0 means the tabs have no image, so dispatchDraw draws the underline
     * instead.
     */
    private int tabViewLayoutId, tabViewTextViewId, tabViewImageViewId;
    private ViewPager viewPager;
    private int selectedPosition;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the viewport when the tabs are narrower, which the equal weights
        // need to share the full width.
        setFillViewport(true);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
    }

    public void setCustomTabView(int layoutResId, int textViewId, int imageViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
        tabViewImageViewId = imageViewId;
    }

    /**
     * Each call adds another page-change listener and rebuilds the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        populateTabStrip();
    }

    private void populateTabStrip() {
        // Clearing first keeps a rebuild from adding a second set of tabs.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing the strip with attach false keeps the layout's own params. The view is
            // attached below.
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Zero width with weight 1 splits the width equally: four tabs each get a quarter.
                tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // select is not called here. It runs from onPageSelected once the page
                    // actually changes.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Marks the starting page, for which no onPageSelected arrives.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            // setSelected lets state-based text colours and backgrounds in the tab layout react.
            tabView.setSelected(i == position);
            if (tabViewImageViewId != 0) {
                // Only the selected tab's image gets the colour. Every other tab's image is
                // cleared to transparent.
                tabView.findViewById(tabViewImageViewId).setBackgroundColor(i == position ? indicatorColor(i) : Color.TRANSPARENT);
            }
        }
        // getChildAt returns null for a position outside the strip, for example when the pager has
        // no pages.
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Centres the tab. With left 600, width 200 and a view 1000 wide, the target is 600 -
            // 400 = 200, putting the tab at 400 to 600 on screen.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
        // Forces dispatchDraw to move the underline.
        invalidate();
    }

    private int indicatorColor(int position) {
        return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : Color.WHITE;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The underline is painted after the children, so it lies over the tabs' backgrounds.
        super.dispatchDraw(canvas);
        View selected = tabStrip.getChildAt(selectedPosition);
        if (tabViewImageViewId == 0 && selected != null) {
            indicatorPaint.setColor(indicatorColor(selectedPosition));
            // Spans the selected tab horizontally and covers the bottom indicatorHeight pixels of
            // the view.
            canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight, selected.getRight(), getHeight(), indicatorPaint);
        }
    }
}
