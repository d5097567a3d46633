/*
 * Connects the GameMenuBase callbacks to GameMenuActivity. Start and launch requests go to the
 * activity or its static launch helpers, and the update, message and init callbacks do nothing.
 * loadAppIcon first initializes the base with the activity's app id and an API endpoint. It then
 * decodes the app's icon file from disk into the main menu button. An image click calls
 * IntentReceiverActivity.finishAll, finishes the menu activity and kills the process.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.widget.ImageView;

import com.ggee.vividruntime.gg_1265.R;

import java.io.File;
import java.io.FileInputStream;

public final class GameMenuCallback extends GameMenuBase {
    private GameMenuActivity activity;

    public GameMenuCallback(final GameMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void startUpdate() {
    }

    @Override
    public final void onMessage(final Message message) {
    }

    @Override
    public final void initGame() {
    }

    @Override
    public final void startGame() {
        activity.startGame();
    }

    @Override
    public final void launchRuntime(final String appId) {
        GameMenuActivity.launchDirectRuntime(activity, appId);
    }

    @Override
    public final void launchMarket(String appId) {
        GameMenuActivity.launchDirectMarket(activity, appId);
    }

    public final void loadAppIcon(Activity param) {

        // Any failure, such as a null AppInfo, a missing view or an unreadable file, is dropped,
        // and the button keeps its current image.
        try {
            super.init(param, activity.appId, "https://ap.vendor.example/app/1.0.0/api/");

            AppInfo app = AppRegistry.getAppInfo(activity.activityRef, activity.appId);

            ImageView img = (ImageView) activity.findViewById(R.id.menu_main_btn_appli);

            File file = null;
            String appRes = app.iconPath;
            // The first "/res" in the stored path is swapped for the resource directory, so
            // "/res/icon.png" becomes that directory followed by "/icon.png".
            appRes = appRes.replaceFirst("/res", Launcher.getResourceDir());
            file = new File(appRes);
            FileInputStream fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            img.setImageBitmap(bitmap);

        }catch(Exception e){
        }

    }

    @Override
    public final void onImageClick() {

        IntentReceiverActivity.finishAll();
        activity.finish();

        // Killing the app's own process after finish() ends the app rather than leaving it alive
        // in the background.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
