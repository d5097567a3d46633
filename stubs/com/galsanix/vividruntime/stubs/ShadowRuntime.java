package com.galsanix.vividruntime.stubs;

import android.content.pm.PackageInfo;
import android.view.Surface;

import com.galsanix.vividruntime.launcher.Runtime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the native game engine (library galsanix_runtime), which is not rebuilt here.
 * It replaces Runtime's static block (which loads the library) and answers the natives that
 * the Java code calls. It runs no game: it records each call in {@link #calls} and keeps what
 * it was handed (the surface and launch arguments, the MyExtension object of ExtensionInit,
 * the media manager), so that a run can act as the engine and call the Java side itself.
 * The licence request (rorequest) always refuses.
 */
@Implements(Runtime.class)
public class ShadowRuntime {
	public static final List<String> calls = new ArrayList<String>();
	public static Surface surface;
	public static String appId;
	public static String[] arguments;
	public static Object extension;
	public static Object mediaManager;

	public static void reset() {
		calls.clear();
		surface = null;
		appId = null;
		arguments = null;
		extension = null;
		mediaManager = null;
	}

	private static void record(String name, Object... args) {
		synchronized (calls) {
			calls.add(name + Arrays.deepToString(args));
		}
	}

	/** How many calls of the named native were recorded. */
	public static int count(String name) {
		int n = 0;
		synchronized (calls) {
			for (String c : calls) {
				if (c.startsWith(name + "[")) n++;
			}
		}
		return n;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation protected static void pause() { record("pause"); }
	@Implementation protected static void resume() { record("resume"); }
	@Implementation protected static void surfaceChanged(int width, int height) { record("surfaceChanged", width, height); }
	@Implementation protected static void surfaceDestroyed() { record("surfaceDestroyed"); }

	/** Arguments in the order LauncherSurfaceView passes them: launch params, apk path, app id, app dir. */
	@Implementation
	protected static int launch(Surface s, String params, String apk, String id, String dir, int mode, String[] args) {
		surface = s;
		appId = id;
		arguments = args;
		record("launch", params, apk, id, dir, mode, args);
		return 0;
	}

	@Implementation
	protected static int marketlaunch(Surface s, String params, String apk, String id, String dir, String exec,
			String appsDir, String res, String tmp, int mode, String[] args) {
		surface = s;
		appId = id;
		arguments = args;
		record("marketlaunch", params, id, dir, mode, args);
		return 0;
	}

	/** Unpacks the package file (a zip whose entries lie under the app id) into the root directory. */
	@Implementation
	protected static String install(String bootstrapPath, String apkPath, String rootDirectory, String path, String extraData) {
		record("install", rootDirectory, path, extraData);
		String id = null;
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				if (id == null) id = e.getName().split("/")[0];
				File out = new File(rootDirectory, e.getName());
				if (e.isDirectory()) { out.mkdirs(); continue; }
				out.getParentFile().mkdirs();
				try (FileOutputStream os = new FileOutputStream(out)) {
					for (int n; (n = zip.read(buffer)) > 0;) os.write(buffer, 0, n);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return id;
	}

	/** Deletes the app's directory under the root directory. */
	@Implementation
	protected static int remove(String bootstrapPath, String apkPath, String rootDirectory, String id) {
		record("remove", rootDirectory, id);
		return delete(new File(rootDirectory, id)) ? 0 : 1;
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		return f.delete() || !f.exists();
	}

	@Implementation protected static int roinstall(String a, String b, String id, String data) { record("roinstall", id); return 0; }
	@Implementation protected static int needInputs() { record("needInputs"); return 0; }
	@Implementation protected static int AvatarJavaScript(int type, String name, String data, byte[] body) { record("AvatarJavaScript", type, name, data); return 0; }
	@Implementation protected static void configurationChanged(int a, int b) { record("configurationChanged", a, b); }
	@Implementation protected static void focusChanged(boolean f) { record("focusChanged", f); }
	@Implementation protected static void DeviceKeyboardHiddenChange(int v) { record("DeviceKeyboardHiddenChange", v); }
	@Implementation protected static void DeviceNavigationHiddenChange(int v) { record("DeviceNavigationHiddenChange", v); }
	@Implementation protected static void DeviceMutedChange(int v) { record("DeviceMutedChange", v); }
	@Implementation protected static void DeviceCellChange(int v) { record("DeviceCellChange", v); }
	@Implementation protected static void DeviceWifiChange(int v) { record("DeviceWifiChange", v); }
	@Implementation protected static void DeviceRoamingChange(int v) { record("DeviceRoamingChange", v); }
	@Implementation protected static void SensorChangeAccelerometer(float x, float y, float z) { record("SensorChangeAccelerometer", x, y, z); }
	@Implementation protected static void SensorChangeMagnetic(float x, float y, float z) { record("SensorChangeMagnetic", x, y, z); }
	@Implementation protected static void SensorChangeGyro(float x, float y, float z) { record("SensorChangeGyro", x, y, z); }

	/** The licence server is not reachable from here: the request is always refused (no key). */
	@Implementation
	protected static String rorequest(String a, String b, String id, String build, String key, PackageInfo pi) {
		record("rorequest", id, build);
		return "";
	}

	@Implementation protected static void ExtensionInit(Object ext) { extension = ext; record("ExtensionInit"); }
	@Implementation protected static void HttpResponse(int a, int b, int c, int d, int e) { record("HttpResponse", a, b, c, d, e); }
	@Implementation protected static void LocationChange(int a, double b, double c, double d, double e, double f, double g, double h) { record("LocationChange", a, b, c); }
	@Implementation protected static void MediaManagerInit(Object m) { mediaManager = m; record("MediaManagerInit"); }
	@Implementation protected static void quit() { record("quit"); }
	@Implementation protected static void installed() { record("installed"); }
	@Implementation protected static void uninstalled() { record("uninstalled"); }
	@Implementation protected static void install_error() { record("install_error"); }
	@Implementation protected static void touchDown(int id, int x, int y, boolean k) { record("touchDown", id, x, y); }
	@Implementation protected static void touchMove(int id, int x, int y) { record("touchMove", id, x, y); }
	@Implementation protected static void touchUp(int id, int x, int y, boolean k) { record("touchUp", id, x, y); }
	@Implementation protected static void keyDown(int keyCode, int meta, int action) { record("keyDown", keyCode); }
	@Implementation protected static void keyUp(int keyCode, int meta, int action) { record("keyUp", keyCode); }
}
