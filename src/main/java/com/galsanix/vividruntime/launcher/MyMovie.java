/*
 * Starts MovieActivity for a byte range of a movie file and has play wait on a BillingResultWaiter
 * until result() or stop() sets it. After that, if stop() has not been called and the view is not
 * shown, play waits on a second waiter, which a 500 ms timer, focusChanged(true) or stop() sets to
 * false. play returns 0 when the activity finished with RESULT_OK and -31 otherwise.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galsanix.vividruntime.support.BillingResultWaiter;

import java.util.Timer;
import java.util.TimerTask;

class MyMovie{
	private Activity	 mAct;
	private Context		 mContext;
	private View		 mView;
	private boolean		 mStop = false;
	private String		 mPath = "";
	private long		 mOffset = 0;
	private long		 mSize = 0;
	private int			 mType;
	private BillingResultWaiter mArg = null;
	BillingResultWaiter mArgView = null;
	
	public MyMovie(Activity act,Context context,View view){
		mAct = act;
		mContext = context;
		mView = view;
		mType = 0;
	}
	
	public void focusChanged(boolean hasFocus)
	{
		if (hasFocus && mArgView != null)
        {
			mArgView.setResult(false);
		}
	}
	
	public int play(String path ,long offset ,long size)
	{
		// Only one play runs at a time; -8 is returned while an earlier call is still waiting.
		if (mArg != null)
		{
			return -8;
		}

		mPath = path;
		mOffset = offset;
		mSize = size;
		
		if (mPath.startsWith("//"))
		{
			mPath = mPath.replace("//","/");
		}
		mPath = "file://" + mPath;
		mArg= new BillingResultWaiter();

		try
		{

			Intent intent = new Intent(mContext, MovieActivity.class);
			intent.putExtra("movie_path",mPath);
			intent.putExtra("movie_offset",mOffset);
			intent.putExtra("movie_size",mSize);
			intent.putExtra("movie_type",mType);
			intent.putExtra("appid",((Launcher)mAct).getAppId());
			mAct.startActivityForResult(intent, 65541);
		}
		catch(Exception e) {
			mArg = null;
			return -31;
		}
        boolean result = mArg.waitForResult();
        mArg = null;
        
        try{
        	String shownMessage = "mView.isShown:"+mView.isShown();
        	
        	// The visibility wait is skipped once stop() has been called or when the view is
        	// already shown.
        	if (!mStop && !mView.isShown())
        	{
				Timer timer = new Timer(true);
				// 一定時間後に待機を解除する
				timer.schedule(new TimerTask(){
					@Override
					public void run(){
						if (mArgView != null){
							mArgView.setResult(false);
						}
					}
				}, 500);

				mArgView = new BillingResultWaiter();
				mArgView.waitForResult();
				mArgView = null;
				timer.cancel();
			}
        }
        catch (Exception e)
        {
        }
        
        if (result)
        {
        	return 0;
        }
        else
        {
        	return -31;
        }
	}
	
	public void result(int resultCode, Intent data)
	{
		try{
			// A null data throws inside this try and is swallowed, so the result code below is
			// still delivered.
			if (data.hasExtra("movie_game_finish") && data.getBooleanExtra("movie_game_finish",false))
			{
				Runtime.launchFinish();
			}
			if (data.hasExtra("movie_launch_market"))
			{
				Runtime.launchMarket(null);
			}
		}
		catch (Exception e){}
		// Any code other than RESULT_OK makes play return -31.
		if(resultCode != Activity.RESULT_OK){
			if (mArg != null){
				mArg.setResult(false);
			}
		} else {
			if (mArg != null){
				mArg.setResult(true);
			}
        }
	}
	public int setType(int type)
	{
		// Sent as movie_type on the next play.
		mType = type;
		return 0;
	}
	
	
	public int stop()
	{
		// mStop is never reset, so every later play skips the visibility wait.
		mStop = true;
		if(mArg != null){
			mArg.setResult(false);
		}
		if(mArgView != null){
			mArgView.setResult(false);
		}
		return 0;
	}
}
