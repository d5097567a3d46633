/*
 * Background task that installs or removes a runtime package, or runs Runtime.roinstall, chosen by
 * type 0, 1 or 3. It reports the outcome on the UI thread through toasts and through the owner's
 * status and errorType fields. doInBackground calls runTask, which turns any exception into false.
 * onPostExecute first sets status to 1, then switches it to 2 with an error code on failure.
 * Installs also notify serverUrl of download, install or update events and update AppRegistry.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.ggee.vividruntime.gg_1265.R;
import com.galsanix.vividruntime.support.RuntimeUtils;

import java.io.File;

/**
 * Installs or removes a package asynchronously.
 */
final class PackageTask extends AsyncTask
	{
	private InstallPackage owner;
	
	private int type;
	private String title;
	private String developer;
	private String bootstrapPath;
	private String apkPath;
	private String rootDirectory;
	private String id;
	private String path;
	private String versionCode;
	private String extraData;
	private String serverUrl;
	private String installType;
	
	private Context context;
	private boolean silent = false;

	public PackageTask(InstallPackage owner, Context context, int type, String title,
		String developer, String bootstrapPath, String apkPath,
		String rootDirectory, String id, String versionCode, String path, String extraData, String installType, String serverUrl)
		{
		this.owner = owner;
		this.context = context;
		this.type = type;
		this.title = title;
		this.developer = developer;
		this.bootstrapPath = bootstrapPath;
		this.apkPath = apkPath;
		this.rootDirectory = rootDirectory;
		this.id = id;
		this.path = path;
		this.versionCode = versionCode;
		this.extraData = extraData;
		this.serverUrl = serverUrl;
		this.installType = installType;
		
		}

	/**
	 * Builds the request URL by appending the event name to serverUrl, sends applicationId and
	 * versionCode as post fields, and destroys the client after connectRun; a null serverUrl sends
	 * nothing.
	 */
	private void notifyServer(String notifyEvent)
		{
		if(this.serverUrl != null)
			{
			String url = this.serverUrl + notifyEvent;
			MyHttp http = new MyHttp(0);
			http.setUserPtr(-1);
			http.setContext(this.context);
			http.init(url, 0, 2, 0);
			http.SetPostKey("applicationId");
			http.SetPostValue(this.id);
			http.SetPostKey("versionCode");
			http.SetPostValue(this.versionCode);
			http.connectRun();
			http.destroy();
			}
		}

	/**
	 * Returns false for any exception, including the explicit throws that flag an empty id or a
	 * nonzero remove result; a type other than 0, 1 or 3 does nothing and returns true.
	 */
	private Boolean runTask()
		{
		try
			{
			int retval = 0;
			
			switch (type)
				{
				case 0:
					// The downloaded event is sent before Runtime.install, so the server hears of
					// the download even if the install then fails; a null installType throws here
					// and the task returns false.
					if(installType.equals("install") || installType.equals("update"))
						{
						notifyServer("application.downloaded");
						}
					
					// id is replaced by the id that Runtime.install returns, and a null or empty
					// result counts as a failed install.
					this.id = Runtime.install(this.bootstrapPath, this.apkPath, this.rootDirectory, this.path, this.extraData);
					
					if (this.id == null || this.id.length()==0) throw new Exception();
					
					// With extra data, the registry entry for this id is removed before it is
					// added again with the new title, developer and version. A fresh install also
					// gets a home-screen shortcut built from the stored AppInfo.
					if(this.extraData.length()!=0)
						{
						AppRegistry.removeApp(this.context, this.id);
						AppRegistry.addApp(this.context, this.rootDirectory, this.id, this.title, this.developer, this.versionCode);
						
						if(installType.equals("install"))
							{
							AppInfo ai = AppRegistry.getAppInfo(this.context, this.id);
							RuntimeUtils.addShortcut(this.context, ai.id, ai.title, ai.iconPath);
							}
						}
					else if(this.extraData.length() == 0 && this.serverUrl == null)
						{
						File f = new File(this.rootDirectory + "/" + this.id + "/.manager");
						if(f.isFile() == false)
							{
							try { f.createNewFile(); }
							catch(Exception e) {}
							}
						}
					
					if(installType.equals("install"))
						{
						notifyServer("application.installed");
						}
					else if(installType.equals("update"))
						{
						notifyServer("application.updated");
						}
					
					break;

				case 1:
					// The registry entry is removed before Runtime.remove, so a failed remove
					// still leaves the app unregistered.
					AppRegistry.removeApp(this.context, this.id);
					retval = Runtime.remove(this.bootstrapPath,this.apkPath,this.rootDirectory,this.id);					
					if(retval != 0) throw new Exception();
					break;

				case 3:
					Runtime.roinstall(this.bootstrapPath, this.apkPath, this.id, this.extraData);
					break;
				}
			} catch (Exception e) {
			return false;
			}

		return true;
		}
	
	@Override
	protected final void onPreExecute()
		{
		// Do nothing.
		}
	
	@Override
	protected final Object doInBackground(Object... params)
		{
		return runTask();
		}
	
	@Override
	protected final void onPostExecute(Object result)
		{
		Boolean bResult = (Boolean)result;
		// Status 1 stands for success; the failure branches below overwrite it with 2.
		this.owner.status = 1;

		
		// Type 3 has no case, so it only sets status to 1, whatever the result.
		switch (this.type)
			{
			case 0:
				// The downloaded package file at path is deleted whether or not the install
				// succeeded.
				File f = new File(this.path);
				f.delete();

				if(bResult == false)
					{
					String path = Environment.getExternalStorageDirectory().getAbsolutePath();
					StatFs stat = new StatFs(path);
					// With 10 or fewer free blocks on external storage, the failure is reported
					// with install_error2, which is shown when storage is low; otherwise the
					// general install_error message is shown.
					if(stat.getAvailableBlocks()<=10)
						{
						Toast.makeText(this.context, this.context.getString(R.string.install_error2, this.title), Toast.LENGTH_SHORT).show();
						}
					else
						{
						Toast.makeText(this.context, this.context.getString(R.string.install_error, this.title), Toast.LENGTH_SHORT).show();
						}

					this.owner.status = 2;
					this.owner.errorType = MyErrorCode.RPK_PACKAGE_ERROR_INSTALL;
					break;
					}

				if(this.silent == false)Toast.makeText(this.context, this.context.getString(R.string.install_complete, this.title), Toast.LENGTH_SHORT).show();
				break;

			case 1:
				if(bResult == false)
					{
					Toast.makeText(this.context, this.context.getString(R.string.uninstall_error, this.title), Toast.LENGTH_SHORT).show();
					this.owner.status = 2;
					this.owner.errorType = MyErrorCode.RPK_PACKAGE_ERROR_UNINSTALL;
					break;
					}

				if(this.silent == false)Toast.makeText(this.context, this.context.getString(R.string.uninstall_complete, this.title), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
