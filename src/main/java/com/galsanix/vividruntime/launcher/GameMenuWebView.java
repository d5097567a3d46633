/*
 * Menu web view built on JacketView: initialize passes the handler, start URL, post data, session
 * URL and progress bar to set, and installs a GameMenuWebClient. The back key goes back in history
 * when that is possible and no load error was recorded, and otherwise asks whether to quit.
 * Touching the view gives it focus so those key events arrive here.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

public class GameMenuWebView extends JacketView {
    Handler handler;
    private String title;
    boolean localMenuOpen = false;

    public GameMenuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameMenuWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void openLocalMenu() {
        localMenuOpen = true;
    }

    public final void initialize(
            Handler h, String startUrl, String postData, String sessionURL,
            ProgressBar progressBar, String title
            ) {
        super.set(h, startUrl, postData, sessionURL, progressBar);
        this.handler = h;
        this.title = title;
        setWebViewClient(
                new GameMenuWebClient(this, getContext())
                );
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // A first back-down arms tracking, and only an up that follows an armed down acts,
                // so an up whose down went elsewhere is ignored.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    mBackKeyTracking = true;
                }
                if (event.getAction() == KeyEvent.ACTION_UP
                        && mBackKeyTracking) {
                    mBackKeyTracking = false;
                    // mReceivedError blocks going back, so after a load error the quit dialog
                    // appears instead.
                    boolean popupWebview = (canGoBack()) && (!mReceivedError);
                    if (popupWebview) {
                        goBack();
                    } else {
                        try {
                            DialogInterface.OnClickListener quitListener;
                            DialogInterface.OnClickListener cancelListener;

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                    getContext());
                            RuntimeUtils.installKeyListener(dialogBuilder);
                            String buttonPos = getContext().getString(R.string.MainFinish_OKButton);
                            String buttonNeg = getContext().getString(R.string.MainFinish_OKCancel);
                            // The positive button runs BackExitListener with this view.
                            quitListener = new BackExitListener(
                                    GameMenuWebView.this);

                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setTitle(title);
                            dialogBuilder.setMessage(getContext().getString(R.string.MainFinish_Title));
                            dialogBuilder.setPositiveButton(buttonPos, quitListener);

                            // With a null listener the negative button only dismisses the dialog.
                            cancelListener = null;
                            dialogBuilder.setNegativeButton(buttonNeg, cancelListener);

                            dialogBuilder.show();
                        } catch (Exception e) {
                        }
                    }
                }
                // Back is consumed on both down and up and never reaches super.
                ret = true;
                break;
            default:
                ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        try {
            // Masking with 0xFF strips the pointer-index bits, so the down of any first finger
            // counts.
            if (((action & 0xFF) == MotionEvent.ACTION_DOWN) && (!isFocused())) {
                requestFocus();
            }
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }
}
