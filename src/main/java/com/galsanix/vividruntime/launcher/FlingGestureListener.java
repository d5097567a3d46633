/*
 * Gesture listener that turns every fling into a message on the owner's handler. A downward fling,
 * meaning a positive Y velocity, sends 327682, and any other fling sends 327683; GameHandler uses
 * these same codes to open or close the drawer. Every other callback either does nothing or
 * returns false.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener intercepting fling gesture.
 */
final class FlingGestureListener implements GestureDetector.OnGestureListener
	{
	private GestureTouchListener host;
	
	FlingGestureListener(GestureTouchListener host)
		{
		this.host = host;
		}
	
	/**
	 * Listening onDown event
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public final boolean onDown(MotionEvent e)
		{
		return false;
		}
	
	/**
	 * Listening onFling event
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
		// Zero Y velocity, such as a purely horizontal fling, takes the else branch and sends
		// 327683.
		if(velocityY > 0)
			{
			Message message = host.owner.handler.obtainMessage(327682);
			host.owner.handler.sendMessage(message);
			}
		else
			{
			Message message = host.owner.handler.obtainMessage(327683);
			host.owner.handler.sendMessage(message);
			}
		
		// Returns false even after sending the message, so the fling is reported as not consumed.
		return false;
		}
	
	@Override
	public final void onLongPress(MotionEvent e)
		{
		// Do nothing.
		}
	
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
		return false;
		}
	
	@Override
	public final void onShowPress(MotionEvent e)
		{
		// Do nothing.
		}	
	
	@Override
	public final boolean onSingleTapUp(MotionEvent e)
		{
		return false;
		}
	}
