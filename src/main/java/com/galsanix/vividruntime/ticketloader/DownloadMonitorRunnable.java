/*
 * Runs the whole download of the loader's app on a worker thread. It waits for the download
 * service, starts the download, then polls its status every 500 ms. During polling it posts
 * progress updates and an install spinner to the UI handler. When the status becomes -1, it
 * records the last error code and unbinds. It then picks the next page from whether the installed
 * build matches, and sends a message to the UI handler.
 */
package com.galsanix.vividruntime.ticketloader;

import android.webkit.CookieSyncManager;

import com.galsanix.vividruntime.launcher.AppRegistry;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

final class DownloadMonitorRunnable implements Runnable {
	final TicketLoader loader;
	
	DownloadMonitorRunnable(TicketLoader loader){
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		// Waits up to 10 polls of 500 ms, about 5 seconds, for the service interface. The download
		// is started even if the interface never appears.
		for (int i=0;i<10;i++) {
			try{
				Thread.sleep(500);
			}catch (Exception e) {
			}
			if (loader.deviceUtil.isServiceInterface()) break;
		}
		String ro_url = "https://service.example/app/gs/1.0.0/api/ticket/application.download.ro";
		loader.deviceUtil.applicationDownload(ro_url, loader.appId, loader.buildNo, loader.getString(R.string.application_game_name), loader.appId, loader.appSize, loader.action);

		boolean installDialogShown = false;
		// This loop has no timeout. It ends only when the status reads -1.
		for (;;) {
			try{
				Thread.sleep(500);
			}catch (Exception e) {
			}
			int status = loader.deviceUtil.getDownloadApplicationInfoFromId(loader.appId);
			// The byte count is turned into KB and clamped to 0..appSize. For example, 2,097,152
			// bytes gives 2048 KB, which becomes 2000 if appSize is 2000.
			int downloadedKb = loader.deviceUtil.getDownloadedSizeApplicationInfoFromId(loader.appId) / 1024;
			if (downloadedKb < 0) downloadedKb = 0;
			if (downloadedKb > loader.appSize) downloadedKb = loader.appSize;
			if (status == -1) {
				break;
			}
			else if (status < 100) {
				// Progress is posted only while the count is below appSize, so a clamped full
				// value sends no update.
				if(downloadedKb < loader.appSize) {
					loader.uiHandler.post(new UpdateProgressRunnable(this, downloadedKb));
				}
			}
			// The spinner is posted once. While the loader is paused the flag stays false, so it
			// is posted on a later poll after the pause ends.
			if (status == 100 && !installDialogShown && !loader.paused) {
				loader.uiHandler.post(new ShowInstallDialogRunnable(this));
				installDialogShown = true;
			}
		}
		loader.progressDialog.dismiss();
		loader.progressDialog = null;
		// The last error code is saved before unbinding, because the device utility is cleared
		// right after.
		loader.state = loader.deviceUtil.getDownloadApplicationGetLastErrorCode();
		loader.deviceUtil.unBindDLService();
		TicketLoader.clearDeviceUtil(loader);
		try{
			CookieSyncManager.getInstance().sync();
		}catch (Exception e) {
		}
		boolean install = AppRegistry.isInstalled(loader.getApplicationContext(), loader.appId);
		if (install && AppRegistry.hasAppData(loader.getApplicationContext(), loader.appId, TicketLoaderUtils.getStoragePath())) {
			String build;
			build = AppRegistry.getAppInfo(loader.getApplicationContext(), loader.appId).versionCode;
			// The menu page is chosen only when the installed version code matches the build
			// number just downloaded. A mismatch counts as a failed download.
			if( loader.buildNo.equals(build)){
				loader.pageUrl = "file:///android_asset/webview/%locale%/view/menu.html";
				RuntimeUtils.writeSecurePref(loader.context, "update_flg" , "false" , "uowi3ujlsadf43fj");
				if(!TicketLoader.isSignedIn()){
					RuntimeUtils.writeSecurePref(loader.context, "t_game" , "true" , "uowi3ujlsadf43fj");
				}else{
					RuntimeUtils.writeSecurePref(loader.context, "t_game" , "false" , "uowi3ujlsadf43fj");
				}
				// When the user is not signed in, message 10 is sent and the method returns,
				// skipping the final message below.
				if(!TicketLoader.isSignedIn()) {
					loader.uiHandler.sendMessage(loader.uiHandler.obtainMessage(10, null));
					return;
				}
			}else{
				if (loader.startedFromMenu) {
					loader.pageUrl = "file:///android_asset/webview/%locale%/view/download_cancel.html";
				} else {
					loader.pageUrl = "file:///android_asset/webview/%locale%/view/error.html";
				}
			}
		} else {
			if (loader.startedFromMenu) {
				loader.pageUrl = "file:///android_asset/webview/%locale%/view/download_cancel.html";
			} 
			else {
				loader.pageUrl = "file:///android_asset/webview/%locale%/view/error.html";
			}
		}
		// A "roupdate" action started with a startpage extra sends message 70 after 500 ms. Every
		// other case sends message 20 at once.
		if(loader.action.equals("roupdate") && loader.getIntent().hasExtra("startpage")){
			loader.uiHandler.sendMessageDelayed(loader.uiHandler.obtainMessage(70, null), 500);
		}else{
			loader.uiHandler.sendMessage(loader.uiHandler.obtainMessage(20, null));
		}
	}
}
