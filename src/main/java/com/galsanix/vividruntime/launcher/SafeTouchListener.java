/*
 * Touch listener that forwards each event to the wrapped NoOpTouchListener's handleEvent, swallows
 * any exception it throws, and always reports the event as consumed.
 */
package com.galsanix.vividruntime.launcher;

import android.view.MotionEvent;
import android.view.View;

final class SafeTouchListener extends NoOpTouchListener
	{
	
	private NoOpTouchListener listener;
	
	SafeTouchListener(NoOpTouchListener listener)
		{
		super((byte) 0);
		this.listener = listener;
		}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
		{
		boolean result = true;
		
		try
			{
			this.listener.handleEvent(event);
			}
		catch(Exception e)
			{
			//Do nothing
			}
		
		return result;
		}

	}
