/*
 * Holds a context and view and registers itself through Runtime.MediaManagerInit on construction;
 * its init, pause, resume and stop methods are empty.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.view.View;

class MyMediaManager {

	View mView;
    public MyMediaManager(Context c, View v) {
		mContext = c;
		mView = v;
		init();
		Runtime.MediaManagerInit(this);
	}
    
    private void init() {
    	
    }

    Context mContext;

	public void pause() {
	}

	public void resume() {
	}

	public void stop(){
	}
}
