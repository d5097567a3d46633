package com.galsanix.vividruntime.support;

import com.galsanix.vividruntime.ticketloader.TicketLoaderUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypted key/value store kept in a directory, one file per key. Values are encrypted with
 * RuntimeUtils' AES under the given key and written as Encryptor text.
 */
public final class ServerRequest {
	/** AES key (16 bytes) of the session values (lsik, lsik_gc). */
	private static final String SECRET = "k7Pf8bFx1Uu6Qp8S";

	private final File dir;

	/**
	 * @param dir directory of the store; null gives the ticket app's data directory on external
	 *            storage (RuntimeApps/gg/data), where the ticket loader keeps its values.
	 */
	public ServerRequest(String dir) {
		// Null chooses the ticket loader's directory, so both apps read and write the same files.
		if (dir == null) {
			dir = TicketLoaderUtils.getStoragePath() + "/data";
		}
		this.dir = new File(dir);
	}

	/**
	 * The key that the session values are stored with.
	 */
	public static String getSecret() {
		return SECRET;
	}

	/**
	 * Stores value under key. A failure to write throws.
	 */
	public void write(String key, String value, String secret) {
		// Creates the directory on demand; if mkdirs fails, the open below throws and write
		// reports it.
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		// The secret's bytes form the AES key.
		byte[] enc = RuntimeUtils.encryptAes(value.getBytes(), secret.getBytes());
		String text = new Encryptor().encrypt(enc);
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, key));
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("write " + key + ": " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns the value stored under key, or an empty string when there is none or it does not
	 * decrypt with secret.
	 * @param makeDir whether a missing store directory is created
	 */
	public String read(String key, String secret, boolean makeDir) {
		// Callers that only look a value up pass false, so a lookup creates nothing.
		if (makeDir && !dir.isDirectory()) {
			dir.mkdirs();
		}
		File file = new File(dir, key);
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The array is sized from the file length. The loop goes on because read may return
			// fewer bytes; if the file shrinks meanwhile, EOF ends it with n short.
			byte[] buf = new byte[(int) file.length()];
			int n = 0;
			while (n < buf.length) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			byte[] enc = new StringDecoder().decode(new String(buf, 0, n, "UTF-8"));
			return new String(RuntimeUtils.decryptAes(enc, secret.getBytes()), "UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
