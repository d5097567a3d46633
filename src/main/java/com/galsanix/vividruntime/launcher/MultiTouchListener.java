package com.galsanix.vividruntime.launcher;

import android.view.MotionEvent;
import android.view.View;

/**
 * The class which handles TouchEvent.
 */
final class MultiTouchListener extends NoOpTouchListener {
	/**
	 * The size of the max number of pointers.
	 */
	private static final int MAX_POINTERS = 256;
	
	/**
	 * Point count.
	 */
	private int activeCount = 0;
	
	/**
	 * The relative x position to the player view.
	 */
	private int mDrawStartX = 0;
	
	/**
	 * The relative y position to the player view.
	 */
	private int mDrawStartY = 0;
	
	/**
	 * The ratio of the original application scale to the player view scale.
	 */
	private double ratio = 1.0;
	
	/**
	 * Indexed by pointer id; ids outside 0..MAX_POINTERS-1 are ignored.
	 */
	private boolean[] pressed;
	private int[] downX;
	private int[] downY;
	
	public MultiTouchListener() {
		super();
		initPointers();
	}

	public MultiTouchListener(
			final int mDrawStartX,
			final int mDrawStartY,
			final double ratio) {
		super();
		initPointers();
		this.mDrawStartX = mDrawStartX;
		this.mDrawStartY = mDrawStartY;
		this.ratio = ratio;
	}

	/**
	 * Initializes the pointers to save the event data.
	 */
	private void initPointers() {
		this.pressed = new boolean[MAX_POINTERS];
		this.downX = new int[MAX_POINTERS];
		this.downY = new int[MAX_POINTERS];
		for (int i = 0; i < MAX_POINTERS; i++) {
			this.pressed[i] = false;
			// -1 marks that no position is recorded for the pointer.
			this.downX[i] = -1;
			this.downY[i] = -1;
		}
	}

	/**
	 * Sets the ratio of the player view.
	 * @param ratio
	 * 		The ratio number.
	 */
	@Override
	public final void setScale(final double ratio) {
		this.ratio = ratio;
	}

	/**
	 * Sets the starting position.
	 * @param x
	 * 		The x position.
	 * @param y
	 * 		The y position.
	 */
	@Override
	public final void setSize(final int x, final int y) {
		this.mDrawStartX = x;
		this.mDrawStartY = y;
	}

	/**
	 * The event handler method.
	 * @param event
	 * 		An event of the MotionEvent.
	 */
	@Override
	public final void handleEvent(final MotionEvent event) {
		dispatchTouch(event, mDrawStartX, mDrawStartY);
	}

	/**
	 * Receive and sort out touch events.
	 * @param v
	 * 		The view
	 * @param event
	 * 		An event of the MotionEvent.
	 * @return
	 * 		Whether or not the event is consumed.
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		super.onTouch(v, event);

		// Raw view coordinates with no offset; handleEvent applies the draw start instead.
		dispatchTouch(event, 0, 0);

		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Receive and sort out touch events.
	 * @param event
	 * 		An event of the MotionEvent.
	 * @param dispX
	 * 		The relative x position to the player view.
	 * @param dispY
	 * 		The relative y position to the player view.
	 */
	private void dispatchTouch(final MotionEvent event, final int dispX, final int dispY) {
        // Any exception, such as a bad pointer index, drops the whole event.
        try {
    		int action = event.getAction();
        	int index = 0;
        	int pid = event.getPointerId(index);

    		/* 1つ目は ACTION_DOWNでもACTION_POINTER_DOWNでもindexは0である */
    		if (event.getPointerCount() > 1) {
    			/* 2つ目以上は ACTION_POINTER_DOWNの場合の処理 (指２本以上で押してる場合)  */
       			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
       						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
       			try {
       				pid = event.getPointerId(pointerIndex);
       			} catch (Exception e) {
       				// 取得できない場合は先頭のポインタIDのまま
       			}
       			index = pointerIndex;
    		}

            action &= MotionEvent.ACTION_MASK;

            // ACTION_POINTER_DOWN/UP を ACTION_DOWN/UP として扱う
            if (action >= MotionEvent.ACTION_POINTER_DOWN && action <= MotionEvent.ACTION_POINTER_UP) {
				// Shifts pointer down/up onto down/up: 5 becomes 0 and 6 becomes 1.
				action -= (MotionEvent.ACTION_POINTER_DOWN - MotionEvent.ACTION_DOWN);
			}

            switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Move reports every pressed pointer, not just the indexed one.
                for (index = 0; index < event.getPointerCount(); index++) {
                    pid = event.getPointerId(index);
                    if (pid < 0 || pid >= MAX_POINTERS) {
						continue;
					}
                    if (!this.pressed[pid]) {
						continue;
					}

                    // Offset, then scale to app space: x 250.4, dispX 10, ratio 2.0 gives (250 -
                    // 10) / 2 = 120.
                    final int x = (int) ((Math.round(event.getX(index)) - dispX) / this.ratio);
                    final int y = (int) ((Math.round(event.getY(index)) - dispY) / this.ratio);
                    // Only changed positions are sent.
                    if (this.downX[pid] != x || this.downY[pid] != y) {
                        this.downX[pid] = x;
                        this.downY[pid] = y;
                        Runtime.touchMove(pid, x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (pid < 0 || pid >= MAX_POINTERS) {
					break;
				}
                // A repeated down for a pointer already pressed is dropped.
                if (this.pressed[pid]) {
					break;
				}

                {
                    final String logMessage = "down x:" + event.getX(index) + " y:" + event.getY(index);
                    // Runtime learns whether this is the first active finger.
                    final boolean isFirst = this.activeCount == 0;
                    final int x = (int) ((Math.round(event.getX(index)) - dispX) / this.ratio);
                    final int y = (int) ((Math.round(event.getY(index)) - dispY) / this.ratio);
                    this.activeCount++;
                    this.pressed[pid] = true;
                    this.downX[pid] = x;
                    this.downY[pid] = y;
                    Runtime.touchDown(pid, x, y, isFirst);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up; the last recorded position is reported, not the
                // event's.
                if (pid >= 0 && pid < MAX_POINTERS && this.pressed[pid]) {
                    this.activeCount--;
                    final boolean isLast = this.activeCount == 0;
                    Runtime.touchUp(pid, this.downX[pid], this.downY[pid], isLast);
                    this.pressed[pid] = false;
                    this.downX[pid] = -1;
                    this.downY[pid] = -1;
                }

                // 最後の1本の場合は残っているポインタを全て離す
                if (event.getPointerCount() == 1 && this.activeCount > 0) {
                    for (index = 0; index < MAX_POINTERS; index++) {
                        if (this.pressed[index]) {
                            this.activeCount--;
                            final boolean isLast = this.activeCount == 0;
                            Runtime.touchUp(index, this.downX[index], this.downY[index], isLast);
                            this.pressed[index] = false;
                            this.downX[index] = -1;
                            this.downY[index] = -1;
                        }
                    }
                }
                break;

            default:
                break;
            }
        } catch (Exception e) {
        }
	}

}
