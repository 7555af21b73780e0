/*
 * Declares four no-argument callbacks named for scroll direction and for reaching the top or
 * bottom.
 */
package background;

/**
  * Interface for scroll detection
 */
public interface OnDetectScrollListener {




        public void onUpScrolling();
        public void onDownScrolling();
        public void onBottomScrolled();
        public void onTopScrolled();



}
