/*
 * Checks the support layer's stored secrets and shared values. It covers the byte-to-text
 * encoding, ServerRequest values kept under a data directory, preferences encrypted with a key, an
 * XML element reader, and CookieHelper moving a session cookie between URLs. Values written one
 * way are read back another way, to show that the writer and each reader agree.
 */
package com.galsanix.vividruntime.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.webkit.CookieManager;

import com.galsanix.vividruntime.ticketloader.TicketLoaderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void encodedBytesDecodeBack() {
		// All 256 byte values, so every possible byte goes through encode and decode.
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) i;
		}
		String text = new Encryptor().encrypt(all);
		// The text has two characters per byte, 256 × 2 = 512, and decoding ignores letter case.
		assertEquals(512, text.length());
		assertArrayEquals(all, new StringDecoder().decode(text));
		assertArrayEquals(all, new StringDecoder().decode(text.toUpperCase()));
		// An odd length and characters outside the encoding's alphabet are both rejected with
		// IllegalArgumentException.
		for (String bad : new String[] { "abc", "zz" }) {
			try {
				new StringDecoder().decode(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void sessionIdWrittenAsLoaderHandlerIsReadAsTicketLoader() {
		String dataDir = TicketLoaderUtils.getStoragePath() + "/data"; // TicketLoader.dataDir
		// LoaderHandler message 61, then TicketLoader.onCreate and the engine's getAutoLoginID
		new ServerRequest(dataDir).write("lsik", "s3ss10n", ServerRequest.getSecret());
		// The same session reads back with the directory and true, and with no directory and
		// false. The second reader therefore finds the value without being given the path.
		assertEquals("s3ss10n", new ServerRequest(dataDir).read("lsik", ServerRequest.getSecret(), true));
		assertEquals("s3ss10n", new ServerRequest(null).read("lsik", ServerRequest.getSecret(), false));
		// email is written and read with the data key; another key or a missing value reads ""
		new ServerRequest(dataDir).write("email", "a@b.example", "uowi3ujlsadf43fj");
		// A value reads back only with the key it was written with. A wrong key or a name never
		// written gives an empty string, not an error.
		assertEquals("a@b.example", new ServerRequest(dataDir).read("email", "uowi3ujlsadf43fj", true));
		assertEquals("", new ServerRequest(dataDir).read("email", ServerRequest.getSecret(), true));
		assertEquals("", new ServerRequest(dataDir).read("member_code", "uowi3ujlsadf43fj", true));
	}

	@Test
	public void encryptedPreferenceReadsBackWithItsKeyOnly() {
		// Preferences follow the same rule: the other key, or a name never written, reads an empty
		// string.
		RuntimeUtils.writeSecurePref(ctx, "t_game", "true", "uowi3ujlsadf43fj");
		assertEquals("true", RuntimeUtils.readSecurePref(ctx, "t_game", "uowi3ujlsadf43fj"));
		assertEquals("", RuntimeUtils.readSecurePref(ctx, "t_game", "nvme0oda4tyu3gjs"));
		assertEquals("", RuntimeUtils.readSecurePref(ctx, "unknown", "uowi3ujlsadf43fj"));
		// a key AES refuses stores nothing
		RuntimeUtils.writeSecurePref(ctx, "bad", "v", "short");
		assertEquals("", RuntimeUtils.readSecurePref(ctx, "bad", "short"));
	}

	@Test
	public void encryptedPreferenceFallsBackToTheCacheCopy() {
		RuntimeUtils.writeSecurePref(ctx, "local_lsik", "abc", "nvme0oda4tyu3gjs");
		// The value is still readable after the preferences file named after the package is
		// cleared, so readSecurePref has a second copy to fall back on.
		ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
		assertEquals("abc", RuntimeUtils.readSecurePref(ctx, "local_lsik", "nvme0oda4tyu3gjs"));
	}

	@Test
	public void xmlElementTextIsTheElementsContent() throws Exception {
		java.io.File xml = java.io.File.createTempFile("config", ".xml");
		java.nio.file.Files.write(xml.toPath(), "<config><name>Game</name></config>".getBytes("UTF-8"));
		// The element's text content is returned for its tag name.
		assertEquals("Game", RuntimeUtils.readXmlElementText(xml.getPath(), "name"));
	}

	@Test
	public void sessionCookieIsCopiedFromTheCookieUrl() {
		CookieHelper.initialize(ctx);
		String cookieUrl = "https://service.example/app/gs/1.0.0/";
		String url = "https://ap.service.example/app/1.0.0/api/";
		CookieManager.getInstance().setCookie(cookieUrl, "session_key=k1");
		// The cookie is set only on the cookie URL. applyCookies must copy it to the API URL,
		// where it reads back whole, and getCookieValue returns just the session_key value.
		CookieHelper.applyCookies(url, cookieUrl);
		assertEquals("session_key=k1", CookieHelper.getCookie(ctx, url, true, false));
		assertEquals("k1", CookieHelper.getCookieValue(cookieUrl, url));
	}

	@Test
	public void sessionKeptFromSetCookieIsGivenToAFreshUrl() {
		// MyHttp keeps the Set-Cookie value; the download service later sets it on its own URL
		CookieHelper.storeSetCookie(ctx, "session_key=k2; path=/; HttpOnly");
		String url = "https://dl.portal.example/file";
		// createCookie puts the stored session on a URL that has no cookie yet. The value is also
		// saved as the local_lsik preference under the second key.
		CookieHelper.createCookie(ctx, url, true, true);
		assertEquals("k2", CookieHelper.getCookieValue(url, url));
		assertEquals("k2", RuntimeUtils.readSecurePref(ctx, "local_lsik", "nvme0oda4tyu3gjs"));
	}
}
