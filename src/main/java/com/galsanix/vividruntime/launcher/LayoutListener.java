package com.galsanix.vividruntime.launcher;

/**
 * Callbacks a layout offers to the selector that drives it.
 */
public interface LayoutListener {
	
	/**
	 * Gets the state of an item at the specified position.
	 * @param position
	 * 		The position of an item.
	 * @return
	 * 		A state of the specified item.
	 */
    public int getItemState(int position);
	
	/**
	 * Called when the layout receive selection event from the selector.
	 * @param selectList
	 * 		A list of selected positions.
	 */
    public void setSelection(int[] selectList);
    
	/**
	 * Refresh the layout view.
	 */
    public void refresh();
    
    /**
     * Release all values in the layout.
     */
    public void release();
	
}
