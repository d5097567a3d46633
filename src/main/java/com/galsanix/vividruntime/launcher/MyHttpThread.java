/*
 * Runs one blocking MyHttp step off the caller's thread: GETBODY reads the next body chunk, and
 * any other type runs the whole connect sequence.
 */
package com.galsanix.vividruntime.launcher;

class MyHttpThread extends Thread {
    public static final int CONNECT = 0;
    public static final int GETBODY = 1;
    private MyHttp mHttp = null;
    private int mType = 0;
    
    public MyHttpThread(MyHttp http, int type) {
    	mHttp = http;
        mType = type;
    }

    @Override
    public void run() {
        if (mType == GETBODY) {
            mHttp.getNextBody();
        } else {
            mHttp.connectRun();
        }
    }
};
