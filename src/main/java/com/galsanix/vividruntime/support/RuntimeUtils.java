/*
 * Static helpers for a runtime launcher: home-screen shortcuts, a cached device identifier,
 * AES-protected preference values, XML lookups, display size, file and stream copying, and request
 * query parameters built from hashed device data. State lives in static fields: getDeviceId fills
 * deviceId and idSource, which getDeviceIdPrefix reads; initParams fills imeiParam, imsiParam and
 * queryParams for their getters; updateDisplaySize fills the size getDisplaySize returns. Secure
 * preferences go through encryptAes and decryptAes and are written to two stores, the app's own
 * preferences and the one from CacheDirs, so readSecurePref can fall back to the second. Most
 * methods swallow failures and return an empty or default value, while copyStream and copyFile
 * rethrow unchecked. The getters return empty strings until initParams runs, and zeros until
 * updateDisplaySize runs.
 */
package com.galsanix.vividruntime.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.IntentReceiverActivity;
import com.galsanix.vividruntime.launcher.MyErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;

public final class RuntimeUtils {
	/**
	 * Query fragment carrying the CRC32 of the device id, set by initParams.
	 */
	private static String imeiParam = "";
	private static String imsiParam = "";
	/**
	 * Full query string with language, version and network code, set by initParams.
	 */
	private static String queryParams = "";

	private static int displayWidth = 0;
	private static int displayHeight = 0;

	/**
	 * Cached result of getDeviceId; an empty value makes the next call compute it again.
	 */
	private static String deviceId = null;
	/**
	 * Records which source produced deviceId, read by getDeviceIdPrefix to choose the prefix.
	 */
	private static IdSource idSource = IdSource.NONE;

	/**
	 * Broadcasts a home-screen shortcut that reopens IntentReceiverActivity with the app id as the
	 * "appid" extra. Nothing is sent unless the running package is the launcher package itself,
	 * and the result is 0 either way.
	 */
	public static int addShortcut(Context context, String packageName, String name, String icon) {
		Intent intent = new Intent("android.intent.action.MAIN");
		if (context.getPackageName().equals("com.galsanix.vividruntime.launcher")) {
			intent.setClassName(context.getPackageName(), IntentReceiverActivity.class.getName());
			intent.putExtra("appid", packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

			// Every "/res" in the icon path is replaced by the external storage root plus
			// "/RuntimeApps".
			String iconPath = icon.replace("/res", Environment.getExternalStorageDirectory().getAbsolutePath()+"/RuntimeApps");
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			float density = metrics.density;
			// Density is floored at 1.5, so the icon is at least 72 px square; for example,
			// density 3.0 gives 48 * 3 = 144 px.
			if (density < 1.5f) {
				density = 1.5f;
			}
			int size = (int) (48 * density);
			// A null bitmap from a failed load is still put into the intent as the icon extra.
			Bitmap bitmap = loadScaledBitmap(iconPath, size);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			context.sendBroadcast(shortcutIntent);
		}
		return 0;
	}

	/**
	 * Scales the image to a reqSize square, stretching each axis on its own, so aspect ratio is
	 * not kept: 96x48 with reqSize 72 scales by 0.75 and 1.5. Any failure, including an
	 * undecodable file where decodeStream gives null, returns null.
	 */
	private static Bitmap loadScaledBitmap(String filename, int reqSize) {
		FileInputStream fin = null;
		try {
			File fileObj = new File(filename);
			fin = new FileInputStream(fileObj);

			Bitmap bitmap = BitmapFactory.decodeStream(fin);

			int tmpWidth = bitmap.getWidth();
			int tmpHeight = bitmap.getHeight();

			Matrix mtx = new Matrix();
			mtx.postScale((float) reqSize / tmpWidth, (float) reqSize / tmpHeight);

			return Bitmap.createBitmap(bitmap, 0, 0, tmpWidth, tmpHeight, mtx, true/*filter*/);
		} catch (Exception e) {
			return null;
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Synchronized because it fills the shared deviceId and idSource fields. It prefers the IMEI
	 * and falls back to the Wi-Fi MAC, which is stored the first time it is seen so a later
	 * missing MAC can still be answered.
	 */
	public synchronized static String getDeviceId(Context context) {
		if (deviceId == null || deviceId.equals("")) {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String strImei = readImei(manager);

			if (strImei.equals("")) {
				// IMEIが読めない場合には、MACアドレスを読み込む
				String strMac = getWifiMacAddress(context);
				String strPrefs = RuntimeUtils.readSecurePref(context, "PREF_MAC_ADDR", "YOUR_AES_KEY_16B");

				idSource = IdSource.WIFIMAC;

				// A fresh MAC with nothing stored yet is saved, then used without colons, so a
				// 17-character MAC becomes 12 hex digits.
				if (!strMac.equals("") && strPrefs.equals("")) {
					RuntimeUtils.writeSecurePref(context, "PREF_MAC_ADDR", strMac, "YOUR_AES_KEY_16B");
					deviceId = strMac.replaceAll(":", "");
				} else if (strMac.equals("") && !strPrefs.equals("")) {
					deviceId = strPrefs.replaceAll(":", "");
				} else if (strMac.equals(strPrefs)) {
					deviceId = strMac.replaceAll(":", "");
				} else {
					// MACアドレスとPrefsのMACアドレスが異なる場合にはわけのわからない結果
					deviceId = "";
					idSource = IdSource.NONE;
				}
			} else {
				deviceId = strImei;
				idSource = IdSource.IMEI;
			}
		}
		return deviceId;
	}

	/**
	 * Returns the name of the account at index among accounts of type "com.google", or an empty
	 * string when index is out of range or the lookup throws.
	 */
	public static String getGoogleAccountName(Context context, int index) {
		try {
			AccountManager am = AccountManager.get(context);
			Account[] account = am.getAccountsByType("com.google");
			for (int i = 0; i < account.length; i++) {
				Account ac = account[i];
				if (i == index) {
					return ac.name; 
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Fills %locale% with "ja" when the locale string contains "ja" anywhere (such as ja_JP), and
	 * with "en" for every other locale.
	 */
	public static String localizeUrl(Context context, String url) {
		if (url.indexOf("%locale%") != -1) {
			if (context.getResources().getConfiguration().locale.toString().indexOf("ja") != -1) {
				return url.replaceAll("%locale%", "ja");
			}
			return url.replaceAll("%locale%", "en");
		}
		return url;
	}

	/**
	 * Decrypts a value stored by writeSecurePref. The app's own preferences are tried first; flag
	 * turns true when the key is absent there or decoding throws, and then the CacheDirs store is
	 * read instead.
	 */
	public static String readSecurePref(Context context, String key, String strKey) {
		String strValue = "";
		boolean flag = true;
		try {
			SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			if (pref != null) {
				String strEnc16 = pref.getString(key, "");
				flag = strEnc16.equals("");
				byte[] byteEnc = new StringDecoder().decode(strEnc16);
				byte[] byteDec = decryptAes(byteEnc, strKey.getBytes());
				strValue = new String(byteDec, "UTF-8");
			} else {
				strValue = "";
				flag = true;
			}
		} catch (Exception e) {
			flag = true;
		}

		if (flag) {
			try {
				SharedPreferences pref = CacheDirs.getPreferences(context.getPackageName(), context);
				if (pref != null) {
					String strEnc16 = pref.getString(key, "");
					byte[] byteEnc = new StringDecoder().decode(strEnc16);
					byte[] byteDec = decryptAes(byteEnc, strKey.getBytes());
					strValue = new String(byteDec, "UTF-8");
				}
			} catch (Exception e) {
			}
		}
		return strValue;
	}

	/**
	 * Falls back to fifteen zeros when the subscriber id is null or the call throws, including on
	 * a null manager; initParams tests for this exact string.
	 */
	public static String getImsi(TelephonyManager manager) {
		String strImsi = "000000000000000";
		try {
			strImsi = manager.getSubscriberId();
			if (strImsi == null)
				strImsi = "000000000000000";
		} catch (Exception e) {
		}
		return strImsi;
	}

	/**
	 * Long.toHexString drops leading zeros, so the result can be shorter than eight characters: a
	 * checksum of 0x0000abcd gives "abcd".
	 */
	private static String crc32Hex(String enc) {
		byte[] strbyte = enc.getBytes();
		CRC32 crc32 = new CRC32();
		crc32.reset();
		crc32.update(strbyte);
		return Long.toHexString(crc32.getValue());
	}

	/**
	 * Returns the text of the first element named parentElement, or an empty string if none is
	 * found. Returns null if the file cannot be opened or set up, or that element holds others.
	 */
	public static String readXmlElementText(String filename, String parentElement) {
		FileInputStream in = null;
		String res = "";
		try {
			XmlPullParser parser = Xml.newPullParser();
			in = new FileInputStream(filename);
			parser.setInput(in, "UTF-8");
			while (true) {
				try {
					parser.next();
				} catch (Exception e) {
					// a parse error ends the search with what was found so far
					break;
				}
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parentElement.equals(parser.getName())) {
						res = parser.nextText();
						break;
					}
				}
			}
		} catch (Exception e) {
			res = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return res;
	}

	/**
	 * Returns the value of attrid on the first start tag named element; null when that tag lacks
	 * the attribute, and an empty string when the tag is missing or parsing or opening fails.
	 */
	public static String readXmlAttribute(String filename, String element, String attrid) {
		FileInputStream in = null;
		String res = "";
		try {
			XmlPullParser parser = Xml.newPullParser();
			in = new FileInputStream(filename);
			parser.setInput(in, "UTF-8");
			while (true) {
				parser.next();
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (element.equals(parser.getName())) {
						res = parser.getAttributeValue(null, attrid);
						break;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return res;
	}

	public static void installKeyListener(AlertDialog.Builder dialog) {
		dialog.setOnKeyListener(new BackKeyBlocker());
	}

	/**
	 * Stores the default display size, swapping width and height when orientationFixed is set and
	 * the display's current shape disagrees with screenMode (1 with a wider display, 2 with a
	 * taller one). Then toolWidth is taken off the height: mode 1, 1280x720, fixed and toolWidth
	 * 48 give 720x1232; unfixed they give 1280x672.
	 */
	public static void updateDisplaySize(Context context, int toolWidth, int screenMode, boolean orientationFixed) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			displayWidth = disp.getWidth();
			displayHeight = disp.getHeight();

			if (((screenMode == 1)
					&& (disp.getWidth() > disp.getHeight()))
					|| ((screenMode == 2)
							&& (disp.getWidth() < disp.getHeight()))) {
				if (orientationFixed) {
					// Fixed mode
					displayWidth = disp.getHeight();
					displayHeight = disp.getWidth();
				}
			}

			displayHeight = displayHeight - toolWidth;
		} catch (Exception e) {
		}
	}

	/**
	 * The display size that updateDisplaySize last kept, as {width, height}.
	 */
	public static int[] getDisplaySize() {
		return new int[] { displayWidth, displayHeight };
	}

	/**
	 * Copies src to dest in 4096-byte chunks, then flushes and closes both streams whether or not
	 * the copy succeeded. IO errors escape unchecked through rethrowUnchecked, so callers see them
	 * without a throws clause.
	 */
	public static void copyStream(final InputStream src, final OutputStream dest) {
		try {
			try {
				final byte[] buf = new byte[4096];
				int n;
				while ((n = src.read(buf, 0, buf.length)) != -1) {
					dest.write(buf, 0, n);
				}
				dest.flush();
			} finally {
				if (src != null) {
					try {
						src.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (dest != null) {
					try {
						dest.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	public static boolean isNetworkConnected(ConnectivityManager cm) {
		boolean isConnected = false;
		try {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				isConnected = info.isConnected();
			}
		} catch (Exception e) {
		}
		return isConnected;
	}

	/**
	 * Deletes only files, walking subdirectories depth first; directories themselves are left in
	 * place and count as success. The first failed file delete stops the walk and returns false.
	 */
	public static boolean deleteRecursive(File file) {
		if (file.isDirectory()) {
			String[] files = file.list();
			for (int idx = 0; idx < files.length; idx++) {
				final boolean ret = deleteRecursive(new File(file, files[idx]));
				if (ret == false) {
					// くりかえし処理の途中で、失敗した場合の処理
					return false;
				}
			}
		}
		if (file.isFile()) {
			return file.delete();
		}
		return true;
	}

	/**
	 * Copies src to dest through a channel transfer, closing both channels afterwards. It returns
	 * true on success; on failure the exception is rethrown unchecked instead of returning false.
	 */
	public static boolean copyFile(File src, File dest){
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			try {
				outChannel = new FileOutputStream(dest).getChannel();
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} catch (IOException e) {
				throw e;
			} finally {
				if (inChannel != null) 
					inChannel.close();
				if (outChannel != null) 
					outChannel.close();
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
		return true;
	}

	/**
	 * Encrypts with AES in ECB mode with PKCS5 padding. Any checked crypto failure, such as a key
	 * whose length AES does not accept, yields an empty array rather than an exception.
	 */
	public static byte[] encryptAes(byte[] data, byte[] key) {
		byte[] ret = new byte[0];
		SecretKeySpec sks = new SecretKeySpec(key, "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sks);
			ret = cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			ret = new byte[0];
		} catch (NoSuchPaddingException e) {
			ret = new byte[0];
		} catch (InvalidKeyException e) {
			ret = new byte[0];
		} catch (IllegalBlockSizeException e) {
			ret = new byte[0];
		} catch (BadPaddingException e) {
			ret = new byte[0];
		}
		return ret;
	}

	/**
	 * Writes the value to both preference stores so readSecurePref can fall back. Returns
	 * MyErrorCode.E_IO only if the CacheDirs store is missing; otherwise returns 0 even when both
	 * writes fail.
	 */
	public static int writeSecurePref(Context context, String key, String strValue, String strKey) {
		SharedPreferences pref;
		try {
			// The value is encrypted first, then Encryptor turns the bytes into the stored string;
			// readSecurePref reads it back through StringDecoder before decryptAes.
			pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			if (pref != null) {
				byte[] encrypted = encryptAes(strValue.getBytes(), strKey.getBytes());

				Encryptor enc = new Encryptor();
				String strEnc16 = enc.encrypt(encrypted);

				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {
					editor.putString(key, strEnc16);
					editor.commit();
				}
			}
		} catch (Exception e) {
		}

		try {
			// The same value also goes to the CacheDirs store, which readSecurePref uses when the
			// first store has nothing.
			pref = CacheDirs.getPreferences(context.getPackageName(), context);
			if (pref == null) {
				return MyErrorCode.E_IO;
			}
			byte[] encrypted = encryptAes(strValue.getBytes(), strKey.getBytes());
			Encryptor enc = new Encryptor();
			String strEnc16 = enc.encrypt(encrypted);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, strEnc16);
			editor.commit();
		} catch (Exception e) {
		}

		return 0;
	}

	public static String getImeiParam() {
		return imeiParam;
	}

	/**
	 * Returns "IMEI:", "MACW:" or an empty string according to idSource, computing the device id
	 * first only when it has never been set.
	 */
	public synchronized static String getDeviceIdPrefix(Context context) {
		String strID = "";
		if (deviceId == null) {
			getDeviceId(context);
		}
		switch (idSource) {
		case IMEI:
			strID = "IMEI:";
			break;
		case WIFIMAC:
			strID = "MACW:";
			break;
		case NONE:
			strID = "";
			break;
		}
		return strID;
	}

	private static String readImei(TelephonyManager manager) {
		String imei = "";
		try {
			// Keeps at most the first 14 characters of the device id, so a 15-digit value loses
			// its last digit. A null id throws inside the try and gives an empty string.
			imei = ((manager.getDeviceId().length() > 14) ?
					manager.getDeviceId().substring(0, 14) :
					manager.getDeviceId());
		} catch (Exception e) {
		}
		return imei;
	}

	/**
	 * Any package name that merely starts with this app's package name counts as its own; a null
	 * name throws and returns true.
	 */
	public static boolean isNotOwnPackage(Context context, String pkg) {
		try {
			if (pkg.startsWith(context.getPackageName())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Deletes children depth first, then the file or directory itself, stopping at the first
	 * failed delete.
	 */
	public static boolean deleteTree(File file) {
		boolean res = true;
		if (file.isDirectory()) {
			String[] files = file.list();
			for (int idx = 0; idx < files.length; idx++) {
				res = deleteTree(new File(file, files[idx]));
				if (res == false) {
					return false;
				}
			}
		}
		return file.delete();
	}

	/**
	 * Mirror of encryptAes, with the same cipher mode and the same empty-array result on failure.
	 */
	public static byte[] decryptAes(byte[] data, byte[] key) {
		byte[] ret = new byte[0];
		SecretKeySpec sks = new SecretKeySpec(key, "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, sks);
			ret = cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			ret = new byte[0];
		} catch (NoSuchPaddingException e) {
			ret = new byte[0];
		} catch (InvalidKeyException e) {
			ret = new byte[0];
		} catch (IllegalBlockSizeException e) {
			ret = new byte[0];
		} catch (BadPaddingException e) {
			ret = new byte[0];
		}
		return ret;
	}

	public static String getImsiParam() {
		return imsiParam;
	}

	/**
	 * Builds the hashed device fields and the query string for later getters. The launcher package
	 * gets runtime and store version fields; any other package gets a ticket version field and a
	 * fixed ticket type.
	 */
	public static void initParams(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String verParam;
			if (context.getPackageName().equals("com.galsanix.vividruntime.launcher")) {
				verParam = "lang=%LANG%&runtimeVersion=%RV%&storeVersion=%SV%&hni=%HNI%";
			} else {
				verParam = "lang=%LANG%&ticketAppVersion=%TV%&hni=%HNI%&ticket_type=am";
			}

			String crc32HexIMSI = "00000000";
			try {
				String imsi = getImsi(manager);
				// The all-zero default IMSI is not hashed, so a missing subscriber id gives eight
				// zeros.
				if ("000000000000000".equals(imsi)) {
					crc32HexIMSI = "00000000";
				} else {
					crc32HexIMSI = crc32Hex(imsi);
				}
			} catch (Exception e) {
			}

			String crc32HexIMEI = "00000000";
			try {
				String imei = getDeviceId(context);
				crc32HexIMEI = crc32Hex(imei);
			} catch (Exception e) {
			}

			String hni = "000000";
			try {
				String imsi = getImsi(manager);
				// The network code is the first six IMSI characters; the default IMSI gives
				// "000000", and a shorter IMSI throws and keeps that default.
				hni = imsi.substring(0, 6);
			} catch (Exception e) {
			}

			PackageManager pm = context.getPackageManager();
			PackageInfo pif = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			imeiParam = "he=%HASH_IMEI%".replaceAll(
					"%HASH_IMEI%", crc32HexIMEI);
			imsiParam = "hs=%HASH_IMSI%".replaceAll(
					"%HASH_IMSI%", crc32HexIMSI);

			String lang = "en";
			try {
				String locale = context.getResources().getConfiguration().locale.toString();
				// The language is the first two locale characters, for example "en" from en_US.
				lang = locale.substring(0, 2);
			} catch (Exception e) {
			}
			queryParams = verParam
					.replaceAll("%LANG%", lang)
					.replaceAll("%RV%", Integer.toString(pif.versionCode))
					.replaceAll("%SV%", Integer.toString(pif.versionCode))
					.replaceAll("%TV%", Integer.toString(pif.versionCode))
					.replaceAll("%HNI%", hni);
		} catch (Exception e) {
			imeiParam = "00000000";
			imsiParam = "00000000";
			queryParams = "";
		}
	}

	/**
	 * Clears the WebView cache once per new app version code. The version is stored before
	 * clearing, and a missing stored value counts as a change, so a first run also clears.
	 */
	public static void clearWebCacheIfUpdated(Context context, String strPasswd) {
		try {
			PackageManager manager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			String strVer = Integer.toString(info.versionCode);
			String strSavedVer = readSecurePref(context, "webcache_version", strPasswd);
			if (!strVer.equals(strSavedVer)){
				writeSecurePref(context, "webcache_version", strVer, strPasswd);
				WebView wv = new WebView(context);
				wv.clearCache(true/*clearAll*/);
			}
		} catch (Exception e) {
		}
	}

	public static int getGoogleAccountCount(Context context) {
		try {
			AccountManager am = AccountManager.get(context);
			Account[] account = am.getAccountsByType("com.google");
			return account.length;
		} catch (Exception e) {
		}
		return 0;
	}

	public static String getQueryParams() {
		return queryParams;
	}

	private static String getWifiMacAddress(Context context) {
		String macAddress = "";
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
			if (macAddress == null) {
				macAddress = "";
			}
		} catch (Exception e) {
		}
		return macAddress;
	}

	// lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
