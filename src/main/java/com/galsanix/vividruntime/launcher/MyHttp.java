/*
 * Wraps one HttpURLConnection for a caller identified by integer handles, and reports progress
 * back through Runtime.HttpResponse. init builds the URL, opens the connection and sets the
 * method, user agent, timeouts and cookies. Headers, URL-encoded POST fields or a multipart body
 * collected byte by byte in mList may then be added. connect starts a MyHttpThread that runs
 * connectRun, which sends the request with retries, caches the response headers, stores Set-Cookie
 * values and reads the first body chunk of up to 4096 bytes. getBody copies that chunk and starts
 * another thread for the next one, and destroy closes everything; these fields are shared between
 * the caller and the worker threads.
 */
package com.galsanix.vividruntime.launcher;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galsanix.vividruntime.support.CookieHelper;
import com.galsanix.vividruntime.support.RuntimeUtils;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class MyHttp {
	private final static boolean HTTP_LOG_ALL = false;
	public final static int METHOD_GET = 0, // GETメソッド
			METHOD_HEAD = 1, // HEADメソッド
			METHOD_POST = 2; // POSTメソッド
	/**
	 * mIsExpiredCheck decides whether init purges expired cookies; mNormalLog only guards building
	 * a debug string in getResponseCode.
	 */
	private boolean mIsExpiredCheck, mNormalLog = false;
	private java.net.HttpURLConnection mHttp;
	/**
	 * mThis, mUserPtr and mUserHandle are passed back in every Runtime.HttpResponse call; end
	 * zeroes mThis and mUserPtr, which stops callbacks from getNextBody and stops retries in
	 * ConnectRetry.
	 */
	private int mThis, mUserPtr, mUserHandle, mMethod;
	private InputStream mStream;
	/**
	 * mConnect blocks a second connect with -28 once a worker has started; mConnectComp is set
	 * after sending and gates the header and response-code reads.
	 */
	private boolean mConnect, mConnectComp;
	private DataOutputStream mOut;
	private String mHeaderData;
	private int mBodyDataSize;
	private String mUrl;
	private android.content.Context mContext;
	private int mConnectTimeout, mReadTimeout;

	// boundary方式で本文作成用
	private String mBoundary;
	private int mResponseCode;
	/**
	 * Multipart body as boxed bytes; while non-null, ConnectRetry takes the multipart path instead
	 * of the retry loop.
	 */
	private ArrayList mList;

	/**
	 * Chunk buffer: each getNextBody overwrites it, and mBodyDataSize says how many leading bytes
	 * are valid.
	 */
	private byte[] mBodyData;
	/**
	 * -1 means no multipart body or a finished one, 0 means a part header is expected next, and 1
	 * means a header was written and a header line, buffer or file may follow.
	 */
	private int mBoundaryMode;

	public MyHttp(int thiz) {
		mThis = thiz;
		mUserPtr = 0;

		mConnect = false;
		mConnectComp = false;
		mHttp = null;

		mList = null;
		mOut = null;
		mList = null;

		mHeaderData = "";
		mBoundary = "";
		mPostRequest = "";

		mBodyData = new byte[4 * 1024];

		mBoundaryMode = -1; // 本文作成未初期化

		mContext = null;
		mConnectTimeout = 10000;
		mReadTimeout = 35000;

		mIsExpiredCheck = true;
	}

	/**
	 * Without multipart, up to cntRetry attempts each write mPostRequest (or just connect) and
	 * stop at the first response code other than -1. A failed attempt disconnects, sleeps 300 ms
	 * and calls init again; since mUrl is already set, init reuses it, so query parameters are not
	 * appended twice. Returns false if any exception escapes, such as from the final
	 * getResponseCode.
	 */
	private boolean ConnectRetry(int cntRetry) {
		boolean isSuccess = false;
		try {
			if (mList == null) {
				// boundary方式以外の場合
				while (cntRetry > 0) {
					try {
						if (mPostRequest.length() != 0) {
							mOut = new DataOutputStream(mHttp.getOutputStream());
							mOut.writeBytes(mPostRequest);
							mOut.flush();
							mOut.close();
						} else {
							// 送信してレスポンスコード(-1は無 効値)を得る。
							mHttp.connect();
						}
						if (mHttp.getResponseCode() != -1) {
							break;
						}
					} catch (Exception e) {
					}

					// With both handles zeroed by end, no retry is made, so a destroyed request
					// opens no new connection.
					if (mThis == 0 && mUserPtr == 0) {
						break;
					}
					mHttp.disconnect();
					mHttp = null;
					Thread.sleep(300L);
					init(mUrl, 0, mMethod, mUserHandle);
					--cntRetry;
				}
				mResponseCode = mHttp.getResponseCode();
				mStream = responseStream();
			} else {
				// boundary方式の場合
				if (mHttp != null) {
					mOut = new DataOutputStream(mHttp.getOutputStream());
				}
				if (mOut != null) {
					// Bytes go out one by one; clearing the list keeps mList non-null, so the
					// multipart mode stays selected.
					for (int cnt = 0; cnt < mList.size(); ++cnt) {
						mOut.write(((Byte) mList.get(cnt)).byteValue());
					}
					mList.clear();

					mOut.flush();
					mOut.close();
					if (mHttp != null) {
						mResponseCode = mHttp.getResponseCode();
						mStream = responseStream();
					}
				}
			}
			isSuccess = true;
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return isSuccess;
	}

	private String mPostRequest;
	private String mPostKey;

	/** An error status (4xx/5xx) has its body on the error stream; without a body it is empty. */
	private InputStream responseStream() throws IOException {
		InputStream stream = mResponseCode < 400 ? mHttp.getInputStream() : mHttp.getErrorStream();
		return stream != null ? stream : new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * Appends "key=value", with '&' before every pair but the first; only the value is UTF-8
	 * URL-encoded. Example: ("a","x y") then ("b","1") gives "a=x+y&b=1". The key and '=' are
	 * appended before encoding, so they stay even when encoding fails.
	 */
	private int SetPostData(String sKey, String sValue) {
		int iRet = MyErrorCode.E_INVAL;

		String cadena = "";
		if (mPostRequest.length() != 0)
			cadena += "&" + sKey;
		else
			cadena += sKey;
		cadena += "=";
		mPostRequest += cadena;
		try {
			String encString = java.net.URLEncoder.encode(sValue, "UTF-8");
			mPostRequest += encString;
			iRet = 0;
		} catch (Exception e) {
			iRet = MyErrorCode.E_HTTP_IO;
		}

		return iRet;
	}

	/**
	 * If closing the stream throws, this returns E_HTTP_IO before any other field is cleared.
	 */
	private int end() {
		try {
			if (mStream != null) {
				mStream.close();
				mStream = null;
			}
			if (mHttp != null) {
				mHttp.disconnect();
				mHttp = null;
			}
		} catch (IOException e) {
			return MyErrorCode.E_HTTP_IO;
		}
		mStream = null;
		mHeaderData = null;
		mOut = null;
		mList = null;
		mThis = 0;
		mUserPtr = 0;

		return 0;
	}

	/**
	 * Builds a 40-character boundary from the 64 characters below, using java.util.Random.
	 */
	private void getBoundary() {
		java.util.Random rand = new java.util.Random();
		String st = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_";
		String boundary = "";
		for (int cnt = 0; cnt < 40; ++cnt) {
			int num = rand.nextInt(st.length());
			String one = st.substring(num, num + 1);
			boundary += one;
		}
		mBoundary = boundary;
	}

	private int makeHeader() {
		try {
			if (mHttp == null) {
				return -1;
			}
			// Headers are collected only once, so later calls neither re-read them nor store
			// cookies again.
			if (!mHeaderData.equals("")) {
				return 0;
			}
			int cntHdr = 0;
			// Entries with a null key but a value, such as the status line at index 0, are
			// skipped; the loop ends at the first index where both key and value are null.
			for (;;) {
				String hdrKey = mHttp.getHeaderFieldKey(cntHdr);
				String hdrVal = mHttp.getHeaderField(cntHdr);

				if (hdrKey == null) {
					if (hdrVal == null) {
						break;
					}
				} else {
					mHeaderData += hdrKey;
					mHeaderData += ": ";
					mHeaderData += hdrVal;
					mHeaderData += "\r\n";
					// Each Set-Cookie value is stored in the WebView CookieManager under mUrl, and
					// is also passed to CookieHelper with mContext or the runtime context.
					if (hdrKey.equalsIgnoreCase("set-cookie")) {
						CookieManager.getInstance().setCookie(mUrl, hdrVal);
						CookieHelper.storeSetCookie(
								mContext == null ? Runtime.getContext()
										: mContext, hdrVal);
					}
				}
				cntHdr++;
			}
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Accepted only after init chose POST; the key is held until the next SetPostValue.
	 */
	public final int SetPostKey(String data) {
		int iRet = 0;
		if (mMethod != METHOD_POST) {
			return MyErrorCode.E_INVAL;
		} else {
			mPostKey = data;
		}
		return iRet;
	}

	/**
	 * An empty value returns 0 and adds nothing, so its key is not sent; the result of SetPostData
	 * is ignored.
	 */
	public final int SetPostValue(java.lang.String data) {
		int iRet = 0;
		if (mMethod != METHOD_POST) {
			return MyErrorCode.E_INVAL;
		} else if (data.length() == 0) {
			return 0;
		}
		SetPostData(mPostKey, data);
		return iRet;
	}

	/**
	 * Must follow init and come before connect. Example: "Range: bytes=0-9" sets "Range" to "
	 * bytes=0-9", keeping the leading space.
	 */
	public final int addHeader(String header) {
		int iRet = 0;
		try {
			if (mHttp == null) {
				return MyErrorCode.E_INVAL;
			}
			// Only the first colon separates the name; the value may hold more (times, URLs, ports).
			String[] sp = header.split(":", 2);
			if (sp.length != 2) {
				return MyErrorCode.E_INVAL;
			}
			mHttp.setRequestProperty(sp[0], sp[1]);
		} catch (Exception e) {
			iRet = MyErrorCode.E_HTTP_IO;
		}
		return iRet;
	}

	/**
	 * E_NOTCONN until sending completes; E_NO_DATA when the last read gave an empty chunk or end
	 * of stream.
	 */
	public final int checkBody() {
		if (!mConnectComp) {
			return MyErrorCode.E_NOTCONN;
		} else if (mBodyDataSize == 0) {
			return MyErrorCode.E_NO_DATA;
		}

		return 0;
	}

	/**
	 * Returns -28 if already connecting, -1 if init opened no connection, and -8 if the thread
	 * fails to start, in which case mConnect stays true.
	 */
	public final int connect() {
		int iRet = 0;
		if (mConnect) {
			iRet = -28;
		} else if (mHttp == null) {
			iRet = -1;
		} else {
			try {
				mConnect = true;
				MyHttpThread pHttp = new MyHttpThread(this,
						MyHttpThread.CONNECT);

				pHttp.start();
			} catch (Exception e) {
				iRet = -8;
			}
		}
		return iRet;
	}

	/**
	 * Runs on the worker thread. The result of ConnectRetry is ignored, and headers are still
	 * parsed. If reading the first chunk fails, -18 is reported when mThis is nonzero; any other
	 * exception reports the response code if it is positive, otherwise -18.
	 */
	public final void connectRun() {
		try {
			mResponseCode = 0;
			ConnectRetry(5);

			mConnectComp = true;
			makeHeader();

			mResponseCode = 0;
			// getResponseCode returns -1 when the code cannot be read.
			mResponseCode = getResponseCode();

			int result = getNextBody();
			if (result == -1) {
				if (mThis != 0) {
					Runtime.HttpResponse(-18, 0, mUserPtr,
							mUserHandle, mThis);
				}
			}
		} catch (Exception e) {
			Runtime.HttpResponse(
					mResponseCode > 0 ? mResponseCode : -18, 0,
					mUserPtr, mUserHandle, mThis);
		}
	}

	public final int destroy() {
		int iRet = end();
		System.gc();
		return iRet;
	}

	/**
	 * Copies the current chunk first, because the started worker reads the next chunk into the
	 * same buffer and announces it through Runtime.HttpResponse.
	 */
	public final byte[] getBody() {
		byte retBytes[] = new byte[mBodyDataSize];
		for (int cnt = 0; cnt < mBodyDataSize; ++cnt) {
			retBytes[cnt] = mBodyData[cnt];
		}
		MyHttpThread pHttp = new MyHttpThread(this, MyHttpThread.GETBODY);
		pHttp.start();
		return retBytes;
	}

	public final int getBodyDataSize() {
		return mBodyDataSize;
	}

	/**
	 * Same copy as getBody, but reads no further.
	 */
	public final byte[] getBodyLocal() {
		byte retBytes[] = new byte[mBodyDataSize];
		for (int cnt = 0; cnt < mBodyDataSize; ++cnt) {
			retBytes[cnt] = mBodyData[cnt];
		}
		return retBytes;
	}

	/**
	 * Returns "KD_ENOTCONN" before sending completes. An empty key returns all cached headers as
	 * "Key: value\r\n" lines. Otherwise the values of every header matching the key, ignoring
	 * case, are joined with no separator, so two Set-Cookie headers run together.
	 */
	public final String getHeader(String key) {
		String retStr = null;
		if (!mConnectComp) {
			retStr = "KD_ENOTCONN";
		} else if (!key.equals("")) {
			retStr = "";
			int cntHdr = 0;
			for (;;) {
				String hdrKey = mHttp.getHeaderFieldKey(cntHdr);
				String hdrVal = mHttp.getHeaderField(cntHdr);
				if (hdrKey == null) {
					if (hdrVal == null) {
						break;
					}
				} else {
					if (hdrKey.equalsIgnoreCase(key)) {
						retStr += hdrVal;
					}
				}
				cntHdr++;
			}
		} else {
			retStr = mHeaderData;
		}
		return retStr;
	}

	public final int getHeaderLength() {
		int iRet = -1;
		if (mConnectComp) {
			iRet = mHeaderData.length();
		}

		return iRet;
	}

	/**
	 * read returns -1 at end of stream; that is stored as 0 and reported with size 0. Example: a
	 * 10000-byte body could arrive as 4096, 4096 and 1808 bytes, then 0.
	 */
	public final int getNextBody() {
		int iRet = 0;
		try {
			mBodyDataSize = mStream.read(mBodyData);
			if (mThis != 0) {
				if (mBodyDataSize <= 0) {
					mBodyDataSize = 0;
					Runtime.HttpResponse(mResponseCode, 0, mUserPtr,
							mUserHandle, mThis);
				} else {
					Runtime.HttpResponse(mResponseCode, mBodyDataSize,
							mUserPtr, mUserHandle, mThis);
				}
			}
		} catch (Exception e) {
			iRet = -1;
		}
		return iRet;
	}

	public final int getResponseCode() {
		int iRet = -1;
		if (mConnectComp) {
			try {
				if (mHttp != null) {
					if (mNormalLog) {
						String dbgStr = "mHttp.getResponseCode:"
								+ mHttp.getResponseCode();
					}
					iRet = mHttp.getResponseCode();
				}
			} catch (Exception e) {
			}
		}
		return iRet;
	}

	/**
	 * reserved1 is unused and reserved2 becomes mUserHandle. Only URLs beginning with "http" are
	 * accepted. mMethod must be set before the POST fields are added, because SetPostKey checks
	 * it.
	 */
	public final int init(String pUrl, int reserved1, int method,
			int reserved2) {
		int iRet = 0;
		try {

			mUserHandle = reserved2;
			if (pUrl.startsWith("http")) {
				// OK
			} else {
				return MyErrorCode.E_INVAL;
			}

			mMethod = method;

			// CookieSyncManager.getInstance throws until an instance exists, so one is created
			// with mContext or the runtime context.
			if (mContext == null) {
				try {
					CookieSyncManager.getInstance();
				} catch (Exception e) {
					CookieSyncManager.createInstance(Runtime.getContext());
				}
			} else {
				try {
					CookieSyncManager.getInstance();
				} catch (Exception e) {
					try {
						CookieSyncManager.createInstance(mContext);
					} catch (Exception e2) {
					}
				}
			}
			CookieManager cookieManager = CookieManager.getInstance();
			
			if(mUrl == null){
				// IMEI and IMSI parameters are appended after '?' or '&'. For POST, the
				// RuntimeUtils query pairs become POST fields, skipping any that do not split into
				// exactly two parts; for other methods they are appended to the URL.
				String url = pUrl + (pUrl.lastIndexOf('?') == -1 ? "?":"&") + RuntimeUtils.getImeiParam() + "&" + RuntimeUtils.getImsiParam();
				if (method == METHOD_POST) {
					for(String query : RuntimeUtils.getQueryParams().split("&")){
						String values[] = query.split("=");
						if(values.length != 2) continue;
						SetPostKey(values[0]);
						SetPostValue(values[1]);
					}
				}
				else{
					url += "&" + RuntimeUtils.getQueryParams();
				}		

				// クエリの値だけをencodeする
				int idx = url.lastIndexOf('?');
				if (idx == -1) {
					mUrl = url; //そのまま
				}
				else {
					mUrl = url.substring(0, idx);
					String chunk = url.substring(idx);
					String kv[] = chunk.split("&");
					for (int i = 0; i < kv.length; i++) {
						// The value runs from the first '='; a pair without one is kept as it is.
						String nameVal[] = kv[i].split("=", 2);
						mUrl += nameVal[0];
						if (nameVal.length == 2) {
							mUrl += "=";
							// %XX escapes already in the value are kept, so it is not encoded twice.
							mUrl += URLEncoder.encode(nameVal[1], "UTF-8").replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
						}
						if (i != kv.length - 1) {
							mUrl += "&";
						}
					}					
				}
			}
			
			

			java.net.URL url = null;

			url = new java.net.URL(mUrl);

			mHttp = (HttpURLConnection) url.openConnection();
			if (mHttp == null) {
				return -25;
			}

			switch (method) {
			case METHOD_HEAD:
				mHttp.setRequestMethod("HEAD");
				break;
			case METHOD_GET:
				mHttp.setRequestMethod("GET");
				break;
			// POST falls through to default; setDoOutput lets ConnectRetry write the body.
			case METHOD_POST:
				mHttp.setRequestMethod("POST");
				mHttp.setDoOutput(true);
			default:
				break;
			}
			mHttp.setUseCaches(false);

			String userAgent = com.galsanix.vividruntime.launcher.AppConfig.userAgent
					.replaceAll("%HASH_IMEI%", RuntimeUtils.getImeiParam())
					.replaceAll("%HASH_IMSI%", RuntimeUtils.getImsiParam());
			mHttp.setRequestProperty("USER-AGENT", userAgent);
			
			mHttp.setConnectTimeout(mConnectTimeout);
			mHttp.setReadTimeout(mReadTimeout);

			String webCookie;
			// The Cookie header is set only when CookieManager holds cookies for mUrl; it is read
			// again after the purge so that expired ones are left out.
			if ((webCookie = cookieManager.getCookie(mUrl)) != null) {
				if (mIsExpiredCheck) {
					cookieManager.removeExpiredCookie();
				}
				cookieManager.setAcceptCookie(true);
				mHttp.setRequestProperty("Cookie", cookieManager.getCookie(mUrl));
			}
		} catch (java.io.IOException e) {
			iRet = MyErrorCode.E_HTTP_IO;
		} catch (Exception e) {
			iRet = MyErrorCode.E_HTTP_IO;
		}
		return iRet;
	}

	/**
	 * Needs a POST connection and no multipart body already started. The boundary is made once per
	 * object and reused; mode 0 then waits for a part header.
	 */
	public final int setBoundaryBegin() {
		int iRet = 0;
		if (mList != null) {
			iRet = MyErrorCode.E_INVAL;
		} else {
			if (mBoundary.equals("")) {
				getBoundary();
			}
			if (mHttp != null) {
				if (!mHttp.getRequestMethod().equals("POST")) {
					iRet = MyErrorCode.E_INVAL;
				} else {
					mHttp.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + mBoundary);
					mBoundaryMode = 0; // 本文作成初期化
					mList = new ArrayList();
				}
			} else {
				iRet = MyErrorCode.E_INVAL;
			}
		}
		return iRet;
	}

	/**
	 * Only right after a part header (mode 1): adds CRLF, the first len bytes, then CRLF, and
	 * returns to mode 0 so the next header starts a new part.
	 */
	public final int setBoundaryBuffer(byte[] bytes, int len) {
		int iRet = 0;
		if (mList == null) {
			iRet = MyErrorCode.E_INVAL;
		} else if (mBoundaryMode == 1) {
			mList.add(Byte.valueOf((byte) 13));
			mList.add(Byte.valueOf((byte) 10));
			for (int cnt = 0; cnt < len; ++cnt) {
				mList.add(Byte.valueOf(bytes[cnt]));
			}
			mList.add(Byte.valueOf((byte) 13));
			mList.add(Byte.valueOf((byte) 10));
			mBoundaryMode = 0;
		} else {
			iRet = MyErrorCode.E_INVAL;
		}
		return iRet;
	}

	/**
	 * Adds the closing "--boundary--\r\n" in the default charset in any mode; mList stays set, so
	 * ConnectRetry sends the body.
	 */
	public final int setBoundaryEnd() {
		int iRet = 0;
		if (mList == null) {
			iRet = MyErrorCode.E_INVAL;
		} else {
			String end = "--" + mBoundary + "--\r\n";
			byte[] charEnd = end.getBytes();
			for (int cnt = 0; cnt < charEnd.length; ++cnt) {
				mList.add(Byte.valueOf(charEnd[cnt]));
			}
			mBoundaryMode = -1; // 本文作成終了
		}
		return iRet;
	}

	/**
	 * Like setBoundaryBuffer, but reads the file 256 bytes at a time and adds two CRLFs after it.
	 */
	public final int setBoundaryFile(String filename) {
		int iRet = 0;
		if (mList == null) {
			iRet = MyErrorCode.E_INVAL;
		} else {
			try {
				if (mBoundaryMode == 1) {
					FileInputStream fis = new FileInputStream(filename);
					// ファイルの前に改行を追加
					mList.add(Byte.valueOf((byte) 13));
					mList.add(Byte.valueOf((byte) 10));

					// バッファに読み込む
					byte[] buff = new byte[256];
					while (true) {
						int size = fis.read(buff, 0, 256);
						if (size == -1)
							break;
						// 1byteずつ追加する
						for (int i = 0; i < size; ++i) {
							mList.add(Byte.valueOf(buff[i]));
						}
					}
					fis.close();

					// ファイルの最後に改行を追加
					for (int i = 0; i < 2; ++i) {
						mList.add(Byte.valueOf((byte) 13));
						mList.add(Byte.valueOf((byte) 10));
					}
					mBoundaryMode = 0;
				} else {
					iRet = MyErrorCode.E_INVAL;
				}
			} catch (Exception e) {
				iRet = MyErrorCode.E_HTTP_IO;
			}
		}
		return iRet;
	}

	/**
	 * In mode 0, starts a part with the delimiter line followed by pValue and moves to mode 1.
	 * Example: "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n". In any other mode it
	 * appends only pValue plus CRLF, as an extra header line.
	 */
	public final int setBoundaryHeader(String pValue) {
		int iRet = 0;
		if (mList == null) {
			iRet = MyErrorCode.E_INVAL;
		} else if (mBoundaryMode == 0) {
			mBoundaryMode = 1;

			String line = "--" + mBoundary + "\r\n" + pValue + "\r\n";
			byte[] charLine = line.getBytes();
			for (int cnt = 0; cnt < charLine.length; ++cnt) {
				mList.add(Byte.valueOf(charLine[cnt]));
			}
		} else {
			String line2 = pValue + "\r\n";
			byte[] charLine2 = line2.getBytes();
			for (int cnt = 0; cnt < charLine2.length; ++cnt) {
				mList.add(Byte.valueOf(charLine2[cnt]));
			}
		}
		return iRet;
	}

	public final void setContext(android.content.Context context) {
		mContext = context;
	}

	public final void setExpiredCookie(boolean isCheck) {
		mIsExpiredCheck = isCheck;
	}

	public final void setNormalLog(boolean isFlag) {
		mNormalLog = isFlag;
	}

	/**
	 * Zero keeps the current value (defaults are 10000 ms connect and 35000 ms read); the values
	 * are applied at the next init.
	 */
	public final void setTimeout(int connectTimeout, int readTimeout) {
		if (connectTimeout != 0)
			mConnectTimeout = connectTimeout;
		if (readTimeout != 0)
			mReadTimeout = readTimeout;
	}

	public final int setUserPtr(int pUserPtr) {
		mUserPtr = pUserPtr;
		return 0;
	}
}
