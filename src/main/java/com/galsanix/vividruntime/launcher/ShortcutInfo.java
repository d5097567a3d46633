/*
 * Holds one shortcut entry (app id, display name, path and icon), sorted by name through
 * compareTo. The constructor loads the icon from the app's registered icon path, remapped to a
 * folder on external storage and scaled to 72x72. Any failure leaves the icon null.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.FileInputStream;

public final class ShortcutInfo implements Comparable{
	public String appId;
	public String name;
	public Bitmap icon;
	public String path;
	private LauncherShortcut shortcut;

	ShortcutInfo(final LauncherShortcut shortcut, final String rpkid, final String rpkname, final String path) {
		this.shortcut = shortcut;
        try {
            // The text fields are assigned before the icon load, so they stay set even if it
            // throws.
            appId = rpkid;
            name = rpkname;
            this.path = path;
            icon = makeIcon(shortcut.getApplicationContext(), rpkid);
        } catch (Exception e) {
        }
	}

	/** 
	 * Loads the icon of the given app, scaled to 72x72.
	 * @param c 
	 * @param rpkid 
	 * @return Bitmap, or null on failure
	 */ 
	private static Bitmap makeIcon(final Context c, final String rpkid){
		FileInputStream fis = null;
		Bitmap ret = null;
		try {
			AppInfo app = AppRegistry.getAppInfo(c, rpkid);
			if (app == null){
				return null;
			}
			String path = app.iconPath;
			// Replaces every "/res" in the path with the external storage root plus /RuntimeApps.
			path = path.replace("/res", Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps");
			fis = new FileInputStream(path);
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			Matrix matrix = new Matrix();
			// Separate x and y factors stretch any size to exactly 72x72, e.g. 144x96 scales by
			// 0.5 and 0.75.
			float scale_w = 72.0F / width;
			float scale_h = 72.0F / height;
			matrix.postScale(scale_w, scale_h);

			ret =Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		} catch(Exception e) {
		} finally {
			if (fis != null){
				try {
					fis.close();
				} catch (Exception e) {}
			}
		}
		return ret;
	}

	public final int compareTo(final Object arg0) {
		// 名前でソートする
		ShortcutInfo info = (ShortcutInfo)arg0; 
		// Compares names in case-sensitive String order; a null name on either side throws
		// NullPointerException.
		return this.name.compareTo(info.name);
	}
}
