/*
 * A touch listener that ignores every event. onTouch returns false, so events are not consumed,
 * and the setters and handleEvent do nothing.
 */
package com.galsanix.vividruntime.launcher;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener
{
	public NoOpTouchListener(){
	}
	public NoOpTouchListener(byte unused){
	}
	public void setScale(double scale){
	}
	public void setSize(int width,int height){
	}
	public void handleEvent(MotionEvent event){
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
}
