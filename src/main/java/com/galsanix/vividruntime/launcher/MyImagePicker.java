/*
 * Gets an image for a caller and saves it to a given file path, returning 0 on success and -29
 * otherwise. getImage waits on a BillingResultWaiter while mHandler, on the thread that built this
 * object, either shows a popup to choose camera or gallery or starts one of them directly, as
 * chosen by setType. The activity results arrive in resultCamera or resultGallery, which write the
 * image to mPath and release that wait. A second wait on mArgView then ends when focusChanged sees
 * focus return, after a one-second timer, or on stop().
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsanix.vividruntime.support.BillingResultWaiter;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

class MyImagePicker{
	/**
	 * Destination file, set by getImage before any activity starts and read by the camera intent
	 * and both result handlers.
	 */
	String mPath="";
	private Context mContext;
	private View mView;
	private int mType;
	/**
	 * Waiter for the image result; it is non-null only while getImage waits, so callbacks that
	 * arrive later change nothing.
	 */
	BillingResultWaiter mArg = null;
	/**
	 * Waiter for the pause after the image result, released by focusChanged, stop or the timer in
	 * getImage.
	 */
	BillingResultWaiter mArgView = null;
	Activity mAct;
	private boolean mStop = false;

	private static final int HANDLER_TYPE_SELECT = 0;
	private static final int HANDLER_TYPE_CAMERA = 1;
	private static final int HANDLER_TYPE_GALLERY = 2;

    // Handlerの作成
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			  case HANDLER_TYPE_SELECT:
				  selectPopup();
			    break;
			  case HANDLER_TYPE_CAMERA:
				  try {
					Intent intent;
					/* カメラの起動 */
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes straight to mPath, so resultCamera can find the file there
					// even when it gets no Intent data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(mPath)));
					mAct.startActivityForResult(intent, 65536);
				} catch (Exception e) {
			    	if (mArg != null){
			    		mArg.setResult(false);
			    	}
				}
			   break;
			  case HANDLER_TYPE_GALLERY:
				  try {
					/* ギャラリ表示させる */
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					mAct.startActivityForResult(intent, 65537);
				} catch (Exception e) {
			    	if (mArg != null){
			    		mArg.setResult(false);
			    	}
				}
			   break;
			default:
				break;
			}
		}
    };

	
	
	public MyImagePicker(Activity act, Context c, View v) {
		mAct = act;
		mContext = c;
		mView = v;
		mType = 0;
	}

	final void selectPopup(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(R.layout.image_picker, (ViewGroup)(mAct.findViewById(R.id.id_imagepicker_layout)));
		RuntimeUtils.installKeyListener(alertDialog);
		alertDialog.setView(layout);
		final AlertDialog dialog = alertDialog.create();

		/* カメラボタン */
		Button cameraButton = (Button) layout.findViewById(R.id.id_imagepicker_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 dialog.dismiss();
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_CAMERA, null));
			}
		});

		/* ギャラリーボタン */
		Button galleryButton = (Button) layout.findViewById(R.id.id_imagepicker_gallery);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 dialog.dismiss();
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_GALLERY, null));
			}
		});

		/* キャンセルボタン */
		Button cancelButton = (Button) layout.findViewById(R.id.id_imagepicker_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 dialog.dismiss();
			   	// Cancel reports failure, so getImage returns -29.
			   	if (mArg != null){
			   		mArg.setResult(false);
			   	}
			
			}
		});


		// Not cancelable, so back presses and outside touches do not close the dialog without a
		// button releasing mArg.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Ends the post-result wait early once the window regains focus and the launcher's surface is
	 * valid; any exception, such as mAct not being a Launcher, is ignored and leaves the wait to
	 * the timer or stop().
	 */
	public void focusChanged(boolean hasFocus){
		SurfaceView view;
		try {

			view = (SurfaceView) ((Launcher)mAct).getSurfaceView();
			if (view.getHolder().getSurface().isValid()) {
				if ((hasFocus) && (mArgView != null)) {
					mArgView.setResult(false);
	            }
	        }
		} catch (Exception e) {
		}

	}

	public int getImage(String path) {
    	int res;
    	String msg;
    	
		// Devices at or below API level 4 get -29 at once.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT){
			return -29;
		}
		mPath = path;
		// Only a path starting with '//' is changed, and then every '//' in it becomes '/':
		// '//sdcard//a.jpg' gives '/sdcard/a.jpg'.
		if (mPath.startsWith("//")){
			mPath = path.replace("//", "/");
		}
    		
    	res = 0;
    	// Created before any message is sent, so a result cannot arrive before there is a waiter
    	// to take it.
    	mArg = new BillingResultWaiter();
    	
		switch(mType) {
		  case HANDLER_TYPE_CAMERA:
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_CAMERA, null));
		    break;
		  case HANDLER_TYPE_GALLERY:
				mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_GALLERY, null));
			   break;
		  default:
			  mHandler.sendMessage(mHandler.obtainMessage(HANDLER_TYPE_SELECT, null));
			   break;
		 }
		
		
		
	    // bResult is false for cancel, a failed activity start, a failed copy or stop().
	    boolean bResult = mArg.waitForResult();
	    mArg = null;

		/*
		 * 一定時間後に待機を解除するタイマーを設定し、待機する
		 */
		try {
			msg = "mView.isShown:" + mView.isShown();
			// Once stop() has set mStop, this second wait is skipped in every later call.
			if(!mStop) {

				// Daemon timer: after 1000 ms it releases mArgView with false, bounding the wait
				// when focus never returns.
				Timer timer = new Timer(true);
				TimerTask task = new TimerTask() {
					public void run() {
						// 指定時間後に待機を解除する。
						if (mArgView != null) {
							mArgView.setResult(false);
						}
					}
				};
				timer.schedule(task, 1000);

				mArgView = new BillingResultWaiter();
				/* 結果を待つ */
				mArgView.waitForResult();
				mArgView =null;
				timer.cancel();
			}
	    }catch(Exception e){	
	    }
		
	    if (!bResult){
	    	res = -29;
	    }
		
		return res;
	}
	
	
	/**
	 * Success is judged only by whether mPath is a file afterwards; with Intent data, the file
	 * named by the content row's _data column is first copied over mPath, and any error in that
	 * copy is ignored.
	 */
	public void resultCamera (int resultCode, Intent data){
		if (resultCode == Activity.RESULT_OK) {
		    File file = null;
		    boolean bResult = false;
	        Cursor cursor = null;

			if (data != null) {
		        try {
			        cursor = mAct.managedQuery(data.getData(), null, null, null, null);
			        cursor.moveToFirst();

			        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		            // ストレージのカメラから画像を取得
		            File srcFile = new File(path);
		            // コピー先
		            File desFile = new File(mPath);
		            RuntimeUtils.copyFile(srcFile, desFile);
		        }catch (Exception e){

		        } finally{
		        	if (cursor != null){
		        		cursor.close();
		        	}
		        }
	         }

		    // 出力先にImageがあるか確認
            file = new File(mPath);
            
            bResult = file.isFile();
		    if (mArg != null){
		    	mArg.setResult(bResult);
		    }
		}else{
		   	if (mArg != null){
		   		mArg.setResult(false);
		   	}
		}

	}

	/**
	 * Copies the picked content URI over mPath, truncating any old file; the result is true only
	 * if opening and copying throw nothing.
	 */
	public void resultGallery(int resultCode, Intent data){

		if (resultCode == Activity.RESULT_OK) {
		    boolean bResult = false;


			if (data != null) {
		        try {
			        Uri image = data.getData();

			        // コピー先
		            File desFile = new File(mPath);
			        
		            ContentResolver resolver = mContext.getContentResolver();
		            InputStream is = resolver.openInputStream(image);
		            FileOutputStream fileOutputStream = new FileOutputStream(desFile, false);
		            
		            RuntimeUtils.copyStream(is, fileOutputStream);
		            bResult = true;
		            
		        }catch (Exception e){
		        }
		    }
		    if (mArg != null){
		    	mArg.setResult(bResult);
		    }
		}else{
		   	if (mArg != null){
		   		mArg.setResult(false);
		   	}
		}
	}
	

	
	/**
	 * 1 starts the camera, 2 the gallery, and any other value shows the choice popup; always
	 * returns 0.
	 */
	public int setType(int type){
		mType = type;
		return 0;
	}

	/**
	 * Releases both waits with false, so a waiting getImage returns -29, and skips the post-result
	 * wait from then on.
	 */
	public int stop(){
		try {
			mStop = true;
			if (mArg != null){
				mArg.setResult(false);
			}	
			if (mArgView != null){
				mArgView.setResult(false);
			}	
		} catch (Exception e) {
		}
		return 0;
	}

}
