/*
 * Shows a modal text-entry dialog on the thread that built this object and blocks a separate
 * calling thread until the user confirms or cancels. Callers set the prompt, caption, starting
 * text, length limit, input mode and image path through setPropertycv, then call doModal. doModal
 * creates a waiter, posts a show message to mHandler, which runs showDialog, and then waits. Each
 * close path (OK, soft-keyboard Enter, cancel button, back key, cancel listener, stop, or pause
 * with the screen off) dismisses the dialog and reports true or false to the waiter. After a
 * confirm, getText returns the entered text; destroy resets all state.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanix.vividruntime.support.BillingResultWaiter;
import com.ggee.vividruntime.gg_1265.R;

public class MyTextInput {
	
    /**
     * Values of Message.what that mHandler dispatches on.
     */
    private static final int TEXTINPUT_PARAM_SHOW = 0x00000000; 
    private static final int TEXTINPUT_PARAM_CANCEL = 0x00000001;
    
	/**
	 * Property types accepted by setPropertycv for the text fields.
	 */
	private static final int PARAM_TYPE_PROMPT = 0x00000000;
	private static final int PARAM_TYPE_CAPTION = 0x00000001;
	private static final int PARAM_TYPE_BASETEXT = 0x00000002;
	
	  private static final int INPUTTEXT_PROPERTY_TYPE_IMAGE_URL = 1002;

	
	  private static final int EXTENSION_PARAM_VALUE_PASSWORD = 2000;
	  private static final int EXTENSION_PARAM_VALUE_MULTILINE = 2001;
	  private static final int EXTENSION_PARAM_VALUE_EMAIL = 2002;
	  private static final int EXTENSION_PARAM_VALUE_NUMBER = 2003;
	  private static final int EXTENSION_PARAM_VALUE_IMAGE = 2004;
	  
	  private static final int EXTENSION_PARAM_TYPE_LENGTHFILTER = 1000;
	  private static final int EXTENSION_PARAM_TYPE_MODE = 1001;
	  
	/**
	 * mPrompt, mCaption and mBasetext start empty, and an empty value leaves that part of the
	 * dialog unset.
	 */
	private String mPrompt;
	private String mCaption;
	String mBasetext;
	private String mImageURL;
	String mText;
	/**
	 * Set only when the user confirms and cleared only by init, so getText keeps returning an
	 * earlier confirmed text until destroy runs.
	 */
	boolean mStatus;
	/**
	 * Makes the caret move to the end of the starting text only on the first focus gain; it stays
	 * true until init runs.
	 */
	boolean mDialogFirstStatus;
	/**
	 * A value of 0 or less means no length filter; an mExtMode of 0 keeps the EditText's default
	 * input type.
	 */
	private int mExtInputLength;
	private int mExtMode;
	
	Context mContext;	
	private View mView;	
	AlertDialog mDlg = null;
	/**
	 * Non-null only while doModal waits; each close path calls setResult on it to release the
	 * waiting thread.
	 */
	BillingResultWaiter mArg = null;
	EditText edit;
	

	/**
	 * Dismisses any open dialog and reports false to a waiting doModal; it always returns 0.
	 * dismiss does not fire the cancel listener, so the false result is reported once here.
	 */
	final int cancelDialog() {

		   if(mDlg != null){
		      mDlg.dismiss();
		      mDlg = null;
		   }

		    if(mArg != null){
		   	 mArg.setResult(false);
		    }
		    
		   return 0;
		}
	public MyTextInput(Context context, View view) {
		
		mContext = context;
		mView = view;
		init();
	}
	/**
	 * Releases a pending waiter with false before dropping it, so a thread blocked in doModal is
	 * not left waiting.
	 */
	private void init(){
		mPrompt = "";
		mCaption = "";
		mBasetext = "";
		mText = "";
		mStatus  = false;
		mDialogFirstStatus = false;
		
		if(mArg != null){
			mArg.setResult(false);
		}
		mArg = null;
		mExtInputLength = 0;
		mExtMode = 0;
	}

	/**
	 * Builds and shows the dialog from the current properties; it must run on the handler's thread
	 * because it creates views. The text field is 10 px narrower than the host view, so a view 480
	 * px wide gives a field of 470 px.
	 */
	final int showDialog() {
		 
		Rect r = new Rect();
		   mView.getDrawingRect(r);
		   int w = r.width() - 10;
		   
		   
		   
		   edit = new EditText(mContext);
		   edit.setWidth(w);
		   
		   // The loop body runs once and ends at the break.
		   while (true) {

		      edit.setSingleLine();
		      edit.setText(mBasetext, TextView.BufferType.NORMAL);

		      if (mExtInputLength > 0) {
		         InputFilter[] fa = new InputFilter[1];
		         fa[0] = new InputFilter.LengthFilter(mExtInputLength);
		         edit.setFilters(fa);
		      }

		      // Image mode uses the same email input type as email mode; any other mode value
		      // leaves the input type unchanged.
		      switch (mExtMode) {
		         case EXTENSION_PARAM_VALUE_PASSWORD:
		            edit.setInputType(
		                  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		            break;
		         case EXTENSION_PARAM_VALUE_MULTILINE:
		            edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT); 
		            break;
		         case EXTENSION_PARAM_VALUE_EMAIL:
		            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		            break;
		         case EXTENSION_PARAM_VALUE_NUMBER:
		            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		            break;
		         case EXTENSION_PARAM_VALUE_IMAGE:
		            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		            break;
		      }
		      break;
		   }

		   edit.setOnKeyListener(new View.OnKeyListener() {
		      public boolean onKey(View v, int keyCode, KeyEvent event) {

		         if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
		            // enter sent by the soft keyboard's editor action
		            if (event.getFlags() == (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION)) {
		               mText = edit.getText().toString();
		               mStatus = true;
		               mDlg.dismiss();
		               mDlg = null;
		               mArg.setResult(true);
		            }
		         }
		         if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
		            mDlg.dismiss();
		            mDlg = null;
		            mArg.setResult(false);
		         }

		         // Returning false lets the key also reach the view's own handling.
		         return false;
		      }

		   });


		   mDlg = new AlertDialog(mContext) {
		      @Override
		      public boolean onSearchRequested() {
		         return false;
		      }

		      @Override
		      public void onWindowFocusChanged(boolean hasFocus) {

		         Handler handler = new Handler();
		         if (hasFocus) {

		            handler.sendMessage(Message.obtain(handler, new Runnable() {
		               public void run() {
		                  InputMethodManager imm = (InputMethodManager) mContext
		                        .getSystemService(Context.INPUT_METHOD_SERVICE);
		                  imm.showSoftInput(edit, 0);
		                  if (mDialogFirstStatus == false) {
		                     mDialogFirstStatus = true;


		                     // Exceptions from setSelection are ignored, so a failed caret move
		                     // leaves the dialog usable.
		                     try {
		                        edit.setSelection(mBasetext.length());
		                     } catch (Exception e) {
		                     }

		                     return;
		                  }
		               }
		            }));

		         }
		         return;
		      }
		   };

		   if (mCaption.length() != 0) {
		      mDlg.setTitle(mCaption);
		   }
		   if (mPrompt.length() != 0) {
		      mDlg.setMessage(mPrompt);
		   }

		   LinearLayout layout = new LinearLayout(mContext);
		   layout.setOrientation(LinearLayout.VERTICAL);

		   if (mExtMode == EXTENSION_PARAM_VALUE_IMAGE) {
		      ImageView imageview = new ImageView(mContext);
		      try {
		      imageview.setImageBitmap(BitmapFactory.decodeFile(mImageURL));
		      }
		      catch(Exception e) {
		      }
		      imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		      // The image fills the dialog width at a fixed height of 100 px; if decoding fails,
		      // the ImageView stays empty.
		      layout.addView(imageview, LinearLayout.LayoutParams.FILL_PARENT, 100);
		   }
		   layout.addView(edit);
		   mDlg.setView(layout);

		   mDlg.setButton(mContext.getString(R.string.TextInput_OKButton), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface di, int number) {
		         mText = edit.getText().toString();
		         mStatus = true;
		         mDlg.dismiss();
		         mDlg = null;
		         mArg.setResult(true);
		      }
		   });

		   mDlg.setButton2(mContext.getString(R.string.TextInput_OKCancel), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface di, int number) {

		         // Cancel clears mText but leaves mStatus unchanged.
		         mText = "";
		         mDlg.dismiss();
		         mDlg = null;
		         mArg.setResult(false);
		      }
		   });

		   // the back key on a button or a touch outside closes the dialog as the cancel button does
		   mDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
		      public void onCancel(DialogInterface di) {
		         cancelDialog();
		      }
		   });

		   mDlg.show();
		   
		   return 0;
	}
	public int destroy() {
		init();
		return 0;
	}	
	/**
	 * Returns -8 if a dialog is already showing or another call is already waiting. Otherwise it
	 * returns 0 on confirm and 1 on cancel. Because it waits for the handler to show the dialog,
	 * it must be called from a thread other than the one that created this object.
	 */
	public int doModal()  {

		  if(mDlg != null) {
		      return -8;
		   }

		   if(mArg != null) {
		      return -8;
		   }


		   mArg = new BillingResultWaiter();
		   Message msg =  mHandler.obtainMessage(TEXTINPUT_PARAM_SHOW, 0, 0);
		   mHandler.sendMessage(msg);
		   // blocks until the dialog reports a result
		   boolean success = mArg.waitForResult();
		   mArg = null;

		   if(!success) {
		      return 1;
		   }

		   return 0;
		
	}


	
	
	/**
	 * Created with the looper of the constructing thread, so showDialog and cancelDialog run on
	 * that thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 switch(msg.what) {
		     case TEXTINPUT_PARAM_SHOW:
			     showDialog();
		        break;
		     case TEXTINPUT_PARAM_CANCEL:
			     cancelDialog();
			     break;
		     default:
		    	 break;
		    }
			
		}
	};
	/**
	 * Returns null unless the user has confirmed.
	 */
	public String getText() {
		
		if (mStatus == false) {
		      return null;
		   }

		   return mText;
		
	}
	/**
	 * Cancels an open dialog only when the screen is off. Any exception, such as a missing power
	 * service, ends the method quietly.
	 */
	public void pause() {
		   try {

		      if(mDlg != null) { 
		    	  PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			         String s=null;

		         s = "screen : " + pm.isScreenOn();

		         if(!pm.isScreenOn()) {

		                  cancelDialog();
		         }
		      }
		   } catch(Exception e) {
		      return;
		   }
		
	}
	public void resume() {
		
	}
	/**
	 * Always returns 0. Any parse failure or null value is swallowed and leaves the earlier value
	 * in place. For the text types, each "&#44;" becomes a comma, so "a&#44;b" is stored as "a,b".
	 */
	public int setPropertycv(int type, String value) {
		  try {
		      switch (type)  {
		         case PARAM_TYPE_PROMPT:
		            mPrompt = value.replace("&#44;", ",");
		            break;

		         case PARAM_TYPE_CAPTION:
		            mCaption = value.replace("&#44;", ",");
		            break;

		         case PARAM_TYPE_BASETEXT:
		            mBasetext = value.replace("&#44;", ",");
		            break;

		         case EXTENSION_PARAM_TYPE_LENGTHFILTER:
		            mExtInputLength = Integer.parseInt(value);
		            break;

		         // Mode names are matched case-insensitively; an unrecognized name keeps the
		         // previous mode.
		         case EXTENSION_PARAM_TYPE_MODE:
		            if (value.equalsIgnoreCase("password")) {
		               mExtMode = EXTENSION_PARAM_VALUE_PASSWORD;
		            } else if (value.equalsIgnoreCase("multi")) {
		               mExtMode = EXTENSION_PARAM_VALUE_MULTILINE;
		            } else if (value.equalsIgnoreCase("email")) {
		               mExtMode = EXTENSION_PARAM_VALUE_EMAIL;
		            } else if (value.equalsIgnoreCase("number")) {
		               mExtMode = EXTENSION_PARAM_VALUE_NUMBER;
		            } else if (value.equalsIgnoreCase("image")) {
		               mExtMode = EXTENSION_PARAM_VALUE_IMAGE;
		            }
		            break;
		         case INPUTTEXT_PROPERTY_TYPE_IMAGE_URL:
			            mImageURL = value;
			            break;

		      }
		   } catch(Exception e) {
		   }
		   return 0;
		
	}
	public void stop() {

		  cancelDialog();
		
	}




}
