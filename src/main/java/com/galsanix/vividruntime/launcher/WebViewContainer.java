/*
 * Layout that stacks a content view, two WebView pages and a shared progress bar, and lets callers
 * manage the pages by index 0 or 1. Page state lives in static holders and fields, so each new
 * container replaces them. A page must be set up with setupPage before setPageUrls,
 * addJsInterface, consumeCount, setPageVisibility or loadUrl accept it; releasePage hides it and
 * clears that flag. Visibility and loading are posted to the handler given at construction, and
 * BACK presses become history steps on visible pages.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public final class WebViewContainer extends RelativeLayout {
	static Context appContext;
	private static Handler handler;
	static final String[] BLANK_URLS = {
		"file:///android_asset/blank_0.html",
		"file:///android_asset/blank_1.html",
	};
	static final String[] ERROR_URLS = {
		"file:///android_asset/error_0.html",
		"file:///android_asset/error_1.html",
	};
	private static View contentView = null;
	static final int PAGE_TYPE_COUNT = 2;
	/**
	 * Filled in the constructor; static methods called before that reach null slots.
	 */
	static WebViewHolder[] webViews = new WebViewHolder[WebViewContainer.PAGE_TYPE_COUNT];
	static ProgressBar progressBar = null;
	/**
	 * Set by a first BACK down and cleared on release or when a page's shown state flips, so a
	 * release acts only after a press seen while pages stayed as they were.
	 */
	private static boolean backKeyPressed = false;

	public WebViewContainer( Context context, View view, Handler h ) {
		super( context );
		handler = h;
		appContext = context;
		contentView = view;
		setVisibility( View.VISIBLE );
		// Children are drawn in the order they are added: content first, then the pages, then the
		// progress bar on top.
		addView( view, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		progressBar = new ProgressBar( context, null, android.R.attr.progressBarStyleInverse );
		RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		progressParam.addRule( CENTER_HORIZONTAL );
		progressParam.addRule( CENTER_VERTICAL );
		progressBar.setLayoutParams( progressParam );
		progressBar.setMax( 100 );
		progressBar.setVisibility( GONE );
		for( int i = 0; i < PAGE_TYPE_COUNT; ++i ) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
			webViews[i] = new WebViewHolder( this, context );
			final WebView wv = webViews[i].getWebView();
			addView( wv, layoutParams );
			wv.setVisibility( GONE );
			// Each page's clients get its index, so callbacks can find its holder in webViews.
			wv.setWebChromeClient( new ProgressWebChromeClient( this, i ) );
			wv.setWebViewClient( new PageClient( this, i ) );
			wv.getSettings().setJavaScriptEnabled( true );
			wv.getSettings().setAppCacheEnabled( true );
			wv.getSettings().setLoadsImagesAutomatically( true );
			wv.getSettings().setCacheMode( android.webkit.WebSettings.LOAD_NORMAL );
			wv.getSettings().setSupportZoom( false );
			wv.getSettings().setPluginsEnabled( true );
			wv.getSettings().setDatabaseEnabled( true );
			wv.setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY );
		}
		addView( progressBar );
	}

	public static int setPageUrls( int id, String errorUrl, String eventCode ) {
		// Returns -1 for an index outside 0..1 and -2 for a page not set up; consumeCount,
		// setPageVisibility and loadUrl use the same codes.
		if( ( id >= PAGE_TYPE_COUNT ) || ( id < 0 ) ) { return -1; }
		// setupPage sets created and releasePage clears it.
		if( ! webViews[id].created ) { return -2; }
		webViews[id].eventCode = eventCode;
		webViews[id].errorUrl = errorUrl;
		return 0;
	}

	public static void setupPage( int id, int marX, int marY, int maxX, int maxY ) {
		if( ( id >= PAGE_TYPE_COUNT ) || ( id < 0 ) ) { return; }
		if( webViews[id] != null ) {
			// A page already set up keeps its margins and limits; releasePage must run first to
			// change them.
			if( webViews[id].created ) { return; }
		}
		webViews[id].created = true;
		webViews[id].tabTouched = false;
		webViews[id].marginX = marX;
		webViews[id].marginY = marY;
		webViews[id].maxX = maxX;
		webViews[id].maxY = maxY;
	}

	public static void addJsInterface( int id, String name, Object obj ) {
		if( ( id >= PAGE_TYPE_COUNT ) || ( id < 0 ) ) { return; }
		if( !webViews[id].created ) { return; }
		webViews[id].getWebView().addJavascriptInterface( obj, name );
	}

	public static int consumeCount( int id ) {
		if( ( id >= PAGE_TYPE_COUNT ) || ( id < 0 ) ) { return -1; }
		if( !webViews[id].created ) { return -2; }
		// Returns progress minus 2 and resets it to 0; for example, progress 5 gives 3, and a read
		// straight after a reset gives -2.
		final int result = webViews[id].progress - 2;
		webViews[id].progress = 0;
		return result;
	}

	public static void reloadPage( int id ) {
		if( PAGE_TYPE_COUNT > id && id >= 0 ) {
			// Reloads the URL last recorded by loadUrl.
			webViews[id].getWebView().loadUrl( webViews[id].currentUrl );
		}
	}

	/**
	 * Returns the visible flag, which setPageVisibility compares against the shown state.
	 */
	public static boolean isVisible( int id ) {
		if( PAGE_TYPE_COUNT <= id || id < 0 ) { return false; }
		return webViews[id].visible;
	}

	/**
	 * Returns the tabTouched flag, which markTabTouched sets and loadUrl, goBack and showing or hiding
	 * the page clear.
	 */
	public static boolean isTabTouched( int id ) {
		if( PAGE_TYPE_COUNT <= id || id < 0 ) { return false; }
		return webViews[id].tabTouched;
	}

	public static void markTabTouched( int id ) {
		if( PAGE_TYPE_COUNT <= id || id < 0 ) { return; }
		webViews[id].tabTouched = true;
	}

	public final int setPageVisibility( int id, int flag ) {
		if( ( id >= PAGE_TYPE_COUNT ) || ( id < 0 ) ) { return -1; }
		if( !webViews[id].created ) { return -2; }
		// Flag 0 hides and any other value shows, but only 1 counts as shown in this comparison.
		// For example, flag 2 on a hidden page posts a show yet keeps backKeyPressed. A real
		// change drops a pending BACK press.
		if( webViews[id].visible != ( flag == 1 ) ) { backKeyPressed = false; }
		if( flag == 0 ) {
			handler.post( new HideViewRunnable( this, id ) );
		} else {
			handler.post( new ShowViewRunnable( this, id ) );
		}
		return 0;
	}

	public final int loadUrl( int i, String url ) {
		if( ( i >= PAGE_TYPE_COUNT ) || ( i < 0 ) ) { return -1; }
		if( !webViews[i].created ) { return -2; }
		// Progress, URL and tab state are reset now, before the posted load runs on the handler's
		// thread.
		webViews[i].progress = 0;
		webViews[i].currentUrl = url;
		webViews[i].tabTouched = false;
		handler.post( new LoadUrlRunnable( this, url, i ) );
		return 0;
	}

	public final void releasePage( int id ) {
		if( ( id >= PAGE_TYPE_COUNT ) || ( id < 0 ) || webViews[id] == null ) { return; }
		// Hiding goes through setPageVisibility, whose created check still passes because created
		// is cleared only afterwards.
		setPageVisibility( id, 0 );
		webViews[id].created = false;
	}

	@Override
	public final boolean dispatchKeyEvent( KeyEvent event ) {
		switch( event.getKeyCode() ) {
			case KeyEvent.KEYCODE_BACK: {
				boolean flag = false;
				// BACK is taken over only when some page is both created and visible.
				for( int j = 0; j < PAGE_TYPE_COUNT; ++j ) {
					if( ( webViews[j] != null ) && webViews[j].created && webViews[j].visible ) {
						flag = true;
					}
				}
				if( !flag ) { return super.dispatchKeyEvent( event ); }
				// A release steps back only after a first press seen here, since repeated downs
				// are ignored. Each visible page that has history goes back one step.
				if( event.getAction() == KeyEvent.ACTION_UP && backKeyPressed ) {
					for( int i = 0; i < PAGE_TYPE_COUNT; ++i ) {
						if( ( webViews[i] != null ) && webViews[i].created && webViews[i].visible && webViews[i].getWebView().canGoBack() ) {
							webViews[i].getWebView().goBack();
							webViews[i].tabTouched = false;
						}
					}
					backKeyPressed = false;
				} else if( event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 ) {
					backKeyPressed = true;
				}
				break;
			}
			default: return super.dispatchKeyEvent( event );
		}
		// While any page is shown, BACK is consumed even when no page can go back.
		return true;
	}

	@Override
	public final void finalize() {
	}
}
