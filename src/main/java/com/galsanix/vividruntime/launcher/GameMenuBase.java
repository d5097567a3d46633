/*
 * Abstract base for the game menu screen; subclasses supply the game, market, runtime and update
 * actions through the abstract hooks. init binds the activity's views, points the GameMenuWebView
 * at the social page, or at a local error page when offline, and opens the ExtSlidingDrawer. It
 * also attaches listeners that call back into this object. Those listeners and GameHandler read
 * package-private fields such as drawer, titleView, webView and section1Active, so init must run
 * before any of them fire. addMenuItems and handleMenuItem share one set of item ids. Most view
 * work sits in try blocks that ignore exceptions, so a failure in one block does not skip the
 * next.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

public abstract class GameMenuBase {
    Context context;
    ExtSlidingDrawer drawer;
    TextView titleView;
    GameMenuWebView webView;
    private TextView versionView;
    /**
     * Set by init; stays null until then.
     */
    String gameId = null;
    /**
     * Set true by the section 1 listener and false by the section 2 listener.
     */
    boolean section1Active;
    /**
     * Bound to this menu and handed to the web view in init, so page messages reach this object.
     */
    final Handler handler = new GameHandler(this);

    public abstract void startGame();

    public abstract void onImageClick();

    public abstract void launchMarket(String appId);

    public abstract void onMessage(Message message);

    public abstract void startUpdate();

    public abstract void launchRuntime(String appId);

    public abstract void initGame();

    /**
     * Opens the drawer when open is true and closes it otherwise; drawer must already be bound by
     * init.
     */
    static void setDrawerOpen(GameMenuBase menu, boolean open) {
        if (open) {
            menu.drawer.openDrawer();
        } else {
            menu.drawer.closeDrawer();
        }
    }

    public final void init(Activity activity, String gameId, String serverPath) {
        try {
            this.context = activity;
            this.gameId = gameId;
            // The registry's title, orientation and version feed the web view, the title text and
            // the version label.
            AppInfo info = AppRegistry.getAppInfo(activity, gameId);
            ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.game_menu_progressbar);
            this.webView = (GameMenuWebView) activity.findViewById(R.id.game_menu_web_view);
            this.webView.initialize(this.handler, gameId, info.orientation, serverPath, progressBar, info.title);
            // The post data is set before loading, so the redirect page receives
            // targetPageCode=AMLAUNCH. The help and setting items reuse the same redirect with
            // other page codes.
            this.webView.setAddPostData("targetPageCode=AMLAUNCH&refererPageCode=1");
            this.titleView = (TextView) activity.findViewById(R.id.menu_main_game_title);
            this.titleView.setText(info.title);
            this.versionView = (TextView) activity.findViewById(R.id.menu_main_game_version);
            this.versionView.setText("Ver. " + info.version);
            ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // When offline, the web view loads a bundled asset page, and localizeUrl fills in the
            // %locale% segment of its path.
            if (!RuntimeUtils.isNetworkConnected(manager)) {
                this.webView.loadUrlAddData(RuntimeUtils.localizeUrl(this.webView.getContext(), "file:///android_asset/jacket/%locale%/view/error_social.html"));
            } else {
                this.webView.loadUrlAddData("https://portal.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
            }
            this.webView.visibleAnimation();
        } catch (Exception e) {
        }
        // The title and drawer are looked up again in a separate block, so they are bound even if
        // the first block threw partway.
        try {
            this.titleView = (TextView) activity.findViewById(R.id.menu_main_game_title);
            this.drawer = (ExtSlidingDrawer) activity.findViewById(R.id.menu_main);
        } catch (Exception e2) {
        }
        this.drawer.openDrawer();
        // The section callbacks are set after openDrawer, so that initial open is not routed
        // through them.
        this.drawer.setSection1Callback(new GameMenuSection1Listener(this));
        this.drawer.setSection2Callback(new GameMenuSection2Listener(this));
        try {
            RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.menu_main_header_layout);
            // The header and the content area each get their own gesture listener bound to this
            // menu.
            layout.setOnTouchListener(new GestureTouchListener(this));
            RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.content);
            container.setOnTouchListener(new GestureTouchListener(this));
            ImageButton imageButton = (ImageButton) activity.findViewById(R.id.menu_main_btn_image);
            imageButton.setOnClickListener(new GameMenuImageClickListener(this));
            Button startButton = (Button) activity.findViewById(R.id.menu_main_btn_start);
            startButton.setOnClickListener(new StartButtonListener(this));
            Button updateButton = (Button) activity.findViewById(R.id.menu_main_btn_update);
            updateButton.setOnClickListener(new UpdateButtonListener(this));
            Button shareButton = (Button) activity.findViewById(R.id.menu_main_btn_share);
            shareButton.setOnClickListener(new ShareButtonListener(this));
            TextView titleText = (TextView) activity.findViewById(R.id.menu_main_game_title);
            GameMenuSplash splash = (GameMenuSplash) activity.findViewById(R.id.game_menu_layout_splash);
            // The splash animates against the game title text view.
            splash.setTargetView(titleText);
            splash.startSplash();
        } catch (Exception e3) {
        }
    }

    public final void clearWebCache() {
        try {
            this.webView.clearCache(true);
        } catch (Exception e) {
        }
    }

    /**
     * Item ids: 0 clean, 1 help, 2 game init (only when displayGameInit is true), 3 finish, 4
     * refresh, 5 licenses, 6 the "more" submenu, 7 setting. handleMenuItem switches on these same
     * ids, so the two must change together.
     */
    public static void addMenuItems(Menu menu, boolean displayGameInit) {
        menu.add(0, 1, 0, R.string.jacket_webview_help).setIcon(R.drawable.menu_help);
        menu.add(0, 3, 0, R.string.MainFinish_OKButton).setIcon(R.drawable.menu_finish);
        menu.add(0, 4, 0, R.string.jacket_webview_refresh).setIcon(R.drawable.menu_refresh);
        menu.add(0, 7, 0, R.string.jacket_webview_setting).setIcon(R.drawable.menu_manage);
        SubMenu submenuMore = menu.addSubMenu(0, 6, 0, R.string.Main_more_menu);
        submenuMore.setIcon(R.drawable.menu_more);
        submenuMore.add(0, 0, 0, R.string.jacket_webview_clean);
        if (displayGameInit) {
            submenuMore.add(0, 2, 0, R.string.jacket_webview_game_init);
        }
        submenuMore.add(0, 5, 0, R.string.Main_about_licenses);
    }

    public final boolean handleMenuItem(Context context, MenuItem item, String title) {
        // A single builder with the title and a No button is prepared for every item; only the ids
        // 0, 2 and 3 actually show it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        RuntimeUtils.installKeyListener(dialog);
        dialog.setTitle(title);
        dialog.setNegativeButton(context.getString(R.string.Main_No), null);
        // Returns true for ids 0, 1 and 7 and false for every other id, including the game init
        // and finish dialogs.
        switch (item.getItemId()) {
            case 0:
                dialog.setMessage(context.getString(R.string.jacket_webview_clean_message));
                dialog.setPositiveButton(context.getString(R.string.Main_Yes), new CleanConfirmListener(this));
                dialog.show();
                return true;
            case 1:
                try {
                    this.webView.setAddPostData("targetPageCode=HELP&refererPageCode=1");
                    this.webView.loadUrlAddData("https://portal.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
                } catch (Exception e) {
                }
                return true;
            case 2:
                dialog.setMessage(context.getString(R.string.jacket_webview_game_init_message));
                dialog.setPositiveButton(context.getString(R.string.Main_Yes), new GameInitConfirmListener(this));
                dialog.show();
                return false;
            case 3:
                dialog.setMessage(context.getString(R.string.MainFinish_Title));
                dialog.setPositiveButton(context.getString(R.string.Main_Yes), new FinishConfirmListener(this));
                dialog.show();
                return false;
            case 4:
                try {
                    this.webView.reload();
                } catch (Exception e2) {
                }
                return false;
            case 5:
                MyLicensesDialog opensourcedialog = new MyLicensesDialog(context);
                opensourcedialog.showLicensesDialog();
                return false;
            case 6:
            // Id 6 is the submenu itself; opening it needs no action here.
            default:
                return false;
            case 7:
                try {
                    this.webView.setAddPostData("targetPageCode=SETTING&refererPageCode=1");
                    this.webView.loadUrlAddData("https://portal.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
                } catch (Exception e3) {
                }
                return true;
        }
    }

    public final void dispatchKeyToWebView(KeyEvent event) {
        try {
            this.webView.dispatchKeyEvent(event);
        } catch (Exception e) {
        }
    }

    /**
     * Behaves the same as dispatchKeyToWebView; both forward the event with dispatchKeyEvent.
     */
    public final void dispatchKeyUpToWebView(KeyEvent event) {
        try {
            this.webView.dispatchKeyEvent(event);
        } catch (Exception e) {
        }
    }
}
