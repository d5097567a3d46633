package com.galsanix.vividruntime.launcher;

/**
 * Callbacks a banner view offers to the Jacket that drives it.
 */
public interface LayoutListener {
	
	/**
	 * Places the view by the specified layout value.
	 * @param value
	 * 		The layout value (position bits).
	 * @return
	 * 		0 on success, a negative code otherwise.
	 */
    public int setViewLayout(int value);
	
	/**
	 * Fills rect with the view's x, y, width and height.
	 * @param rect
	 * 		An array of at least four ints.
	 */
    public void getViewRect(int[] rect);
    
	/**
	 * Shows the layout view.
	 */
    public void onShow();

	/**
	 * Hides the layout view.
	 */
    public void onHide();
    
    /**
     * Release all values in the layout.
     */
    public void release();
	
}
