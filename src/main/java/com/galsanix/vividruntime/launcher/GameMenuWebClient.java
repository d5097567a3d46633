/*
 * Web view client for the game menu page that drives the GameMenuWebView's progress indicator and
 * error state. Page start begins progress and posts a message to the view's handler: 327682
 * normally, or 327683 when an error is recorded and the local menu isn't open. Page finish stops
 * progress. A load error sets the error flag and replaces the page with a localized local error
 * page.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;

import com.galsanix.vividruntime.support.RuntimeUtils;

final class GameMenuWebClient extends JacketWebViewClient {
    private GameMenuWebView mGameMenuWebView;

    public GameMenuWebClient(final GameMenuWebView gameMenuWebView, final Context context) {
        super(gameMenuWebView, context);
        this.mGameMenuWebView = gameMenuWebView;
    }
    
    @Override
    public final void onPageFinished(final WebView webView, final String url) {
        this.mGameMenuWebView.stopWaitingProgress();
    }
    
    /** 
     * 開始時表示 
     */ 
    @Override
    public final void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
        // プログレス開始 
        this.mGameMenuWebView.onStartProgress();

        // onReceivedError sets this flag before loading the error page, so that page's own start
        // takes this branch; with the local menu open, no message is sent.
        if (this.mGameMenuWebView.mReceivedError) {
        	if (!this.mGameMenuWebView.localMenuOpen) {
        		Message msg = mGameMenuWebView.handler.obtainMessage(327683);
        		mGameMenuWebView.handler.sendMessage(msg);
        	}
        } else {
        	Message msg = mGameMenuWebView.handler.obtainMessage(327682);
        	mGameMenuWebView.handler.sendMessage(msg);
        }
        
    }

    /** 
     * リソース取得エラー時の処理 
     * コンテンツエリアにエラー画面を表示 
     */ 
    @Override
    public final void onReceivedError(final WebView view,
                                final int errorCode,
                                final String description,
                                final String failingUrl) {
        // Set before loadUrl so the error page's onPageStarted already sees the flag.
        this.mGameMenuWebView.setReceivedError(true);
        // エラー画面を出す  
        view.loadUrl(RuntimeUtils.localizeUrl(this.mGameMenuWebView.getContext(), "file:///android_asset/jacket/%locale%/view/error_nojacket.html"));
    }

}
