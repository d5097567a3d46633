/*
 * start() sets state 0 and runs run() on a new thread. run() first calls fetchRoInfo, which POSTs
 * the app, device and key parameters and parses the XML reply into the body URL, file name, size
 * and content text. It then streams the body into a file under AppConfig.downloadDir. pause,
 * cancel and suspend only write mState, and the copy loop reads it before each block. After state
 * 1 a caller may call start again: mStarted then skips the RO request, and mDownloaded drives a
 * Range resume.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Xml;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galsanix.vividruntime.support.Encryptor;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.galsanix.vividruntime.support.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;

/**
 * Downloads a rights-object description and then the package body it names, resuming with Range
 * requests; mState carries the task state and mErrorCode the failure code.
 */
public class RoDownloadTask extends StatusBase implements Runnable{

    /**
     * Target of the RO POST; getUrlPath cuts it after its last slash.
     */
    private URL mUrl;
    /**
     * Set only from the bodyUrl attribute of the RO XML; run dereferences it before opening the
     * body.
     */
    private URL mUrlBody;

    /**
     * Expected body length: -1 until bodySize in the XML or a Content-Length sets it.
     */
    private int mSize;
    /**
     * Bytes already in the file; it is also the Range start and the file seek offset.
     */
    private int mDownloaded;

    private String mFileName;
    private String mAppId;
    private String mProductId;
    private String mProductName;
    private String mBuildNum;
    private String mMode;
    private String mEncryptKey;
    private String mRoContent;

    private boolean mTrial;

    // Set by pause() and cancel() from other threads while the download loop reads it.
    private volatile int mState;
    private Context mContext;
    /**
     * 0 until an RO fetch succeeds, then 1, so a restarted run skips the RO request; the
     * resume-restart branch in run sets it back to 0.
     */
    private int mStarted;
    /**
     * A budget of 10 shared by failed RO fetches and by restarts after a refused resume; each use
     * decrements it.
     */
    private int mRoRetryCnt;
    /**
     * Written only by setError, which also sets state 4.
     */
    private int mErrorCode;

    public RoDownloadTask(Context context,URL url,String appId,String buildNum,String productId,String productName,String encryptKey,String mode) {

        // The inherited status is fixed at 2 here; the download state lives in mState.
        super.setStatus(2);

        this.mUrl = url;
        this.mAppId = appId;
        this.mProductId = productId;
        this.mProductName = productName;
        this.mMode = mode;
        this.mBuildNum = buildNum;
        this.mEncryptKey = encryptKey;
        this.mSize=-1;
        this.mFileName="";
        this.mRoContent="";

        mDownloaded=0;
        mState=10;
        mContext=context;
        mStarted=0;
        mRoRetryCnt=10;

        mTrial=false;

        // A trial runs as an install and differs only by trial=1 in the RO query.
        if(mMode.equals("trial")){
            mTrial=true;
            mMode="install";
        }
    }

    /**
     * POSTs the form-encoded query to mUrl with any cookie CookieManager holds for it. Any failure
     * returns null, which fetchRoInfo's retry loop counts as a failed attempt.
     */
    private HttpURLConnection openRoConnection(String query){

        try{
            CookieManager cookieManager=null;

            // CookieSyncManager.getInstance throws until createInstance has run, so the catch
            // creates it the first time.
            try {
                CookieSyncManager.getInstance(); // already initialized
            } catch (Exception e) {
                // Initialize the database for this application
                CookieSyncManager.createInstance(mContext);
            }
            cookieManager=CookieManager.getInstance();

        HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();

        connection.setRequestMethod("POST");
        connection.setReadTimeout(30 * 1000); // 30 seconds
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(true);

        if(cookieManager.getCookie(mUrl.toString())!=null){
            cookieManager.setAcceptCookie(true);
            connection.setRequestProperty("Cookie", cookieManager.getCookie(mUrl.toString()));
        }

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body sends the request; the caller reads the response code and stream.
        DataOutputStream bodyTmp = new DataOutputStream(connection.getOutputStream());
        bodyTmp.writeBytes(query);
        bodyTmp.flush();
        bodyTmp.close();

        return connection;

        }catch (Exception e){
            
        }

        return null;
    }

    /**
     * State 4 ends the copy loop, and the final checks in run leave it alone because they only act
     * on states 0 and 12.
     */
    private void setError(int type){
        mState=4;
        mErrorCode=type;
    }

    /**
     * Rejects names whose canonical path leaves the base directory. For base "/data/dl/", the
     * directory is "/data/dl" and the prefix is "/data/dl/", so "../a.rpk" resolves to
     * "/data/a.rpk" and throws.
     */
    private static void checkInBaseDir(String base, String name) throws IOException {
        File dir = new File(base + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
        String prefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
        File target = new File(base + name).getCanonicalFile();
        if (!target.getPath().startsWith(prefix)) {
            throw new IOException("invalid file name: " + name);
        }
    }

    /**
     * Fills mUrlBody, mFileName, mSize and mRoContent from the RO XML. It returns 0 when the
     * document parses to its end, and an error code otherwise.
     */
    private int parseRoXml(String body){

        boolean content=false;
        String code=null;

        XmlPullParser parser=Xml.newPullParser();
        try{
            parser.setInput(new StringReader(body));
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equals("acDrm")) {
                            // The description must name exactly one body; any other count is
                            // rejected at once.
                            int drm_cnt = Integer.parseInt(parser.getAttributeValue(null, "count"));
                            if (drm_cnt != 1) return MyErrorCode.RPK_PACKAGE_ERROR_ROXML_BODYNUM;
                        } else if (tagName.equals("acDrmContents")) {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                if (name.equals("bodyUrl")) {
                                    mUrlBody = new URL(value);
                                } else if (name.equals("bodyName")) {
                                    // For example, bodyName "pkg_" with app id "123" gives
                                    // "pkg_123.rpk".
                                    mFileName = value+mAppId + ".rpk";
                                } else if (name.equals("bodySize")) {
                                    mSize = Integer.parseInt(value);
                                }
                            }
                            content=true;
                        } else if (tagName.equals("header")) {
                            code = parser.getAttributeValue(null, "code");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("acDrmContents")) {
                            content=false;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Only text inside acDrmContents is decoded, and a later text node there
                        // replaces an earlier one.
                        if(content) {
                            StringDecoder stringDecoder = new StringDecoder();
                            byte[] data = stringDecoder.decode(parser.getText());
                            mRoContent=new String(data,"UTF-8");
                        }
                        break;
                }
                eventType = parser.next();
            }

            return 0;

        }catch(Exception e){
            // The header code is used only when parsing throws; a document that parses cleanly
            // returns 0 whatever its code.
            if(code!=null){

                // server error code: first character in the high byte, the rest as a number
                int ecode=0;
                try{

                    byte[] d = code.getBytes("UTF-8");

                    // For "A5", 'A' (65) shifted left by 8 gives 16640, plus 5 gives 16645; other
                    // lengths add nothing.
                    if(d.length>=2 && d.length<=3) {
                        ecode|= (d[0]<<8);
                        ecode+=Integer.parseInt(code.substring(1));
                    }

                }catch(Exception ee){
                    ecode=0;
                }

                return MyErrorCode.RPK_PACKAGE_ERROR_ROXML_ANALYSIS + ecode;
            }
        }

        return MyErrorCode.RPK_PACKAGE_ERROR_ROXML_EXCEPTION;
    }

    /**
     * Builds the RO query, posts it with retries, checks status and type, then parses the reply.
     * It returns 0 or an error code, and any exception gives RPK_PACKAGE_ERROR_RO_EXCEPTION.
     */
    private int fetchRoInfo(){

        String tmp="",query="";

        try{

            String imei= RuntimeUtils.getDeviceId(mContext);

            //encode encryptkey
            Encryptor enc = new Encryptor();
            // The key is encrypted and then URL-encoded so it survives as a form value.
            tmp=enc.encrypt(mEncryptKey.getBytes());
            tmp = URLEncoder.encode(tmp, "UTF-8");

            query=RuntimeUtils.getQueryParams()+"&serviceid=gamecenter&imei="+imei+"&appid="+mAppId+"&buildnum="+mBuildNum+"&encryptkey="+tmp;

            if(mTrial){
                query=query+"&trial=1";
            }

            // Up to five attempts 300 ms apart; a null connection or a -1 response code counts as
            // a miss. After five misses, a null connection throws below and ends in the exception
            // code.
            int i=5;
            HttpURLConnection connection =null;
            do{
                try{
                    connection = openRoConnection(query);

                    if( connection.getResponseCode()!=-1){
                        break;
                    }

                }catch(Exception e){
                }

                Thread.sleep(300);
                i--;
            }while(i>0);

            // For example, a 503 returns RPK_PACKAGE_ERROR_RO_RESCODE + 503.
            if (connection.getResponseCode() / 100 != 2) {
                return connection.getResponseCode() + MyErrorCode.RPK_PACKAGE_ERROR_RO_RESCODE;
            }

            // check Content-Type
            if (!connection.getContentType().startsWith("text/xml")) {
                return MyErrorCode.RPK_PACKAGE_ERROR_RO_CONTENTTYPE;
            }

            // The whole reply is buffered in memory before parsing.
            byte[] buf=new byte[1024];
            int read;
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            InputStream input = connection.getInputStream();
            try {
                while ((read = input.read(buf)) > 0) {
                    os.write(buf, 0, read);
                }
            } finally {
                input.close();
                connection.disconnect();
            }
            tmp=os.toString();
            os.close();

            i=parseRoXml(tmp);
            if(i!=0){
                return i;
            }

            return 0;

        }catch(Exception e){
        }

        return MyErrorCode.RPK_PACKAGE_ERROR_RO_EXCEPTION;
    }

    public final String getUrl() {
        return mUrl.toString();
    }

    public final void setEncryptKey(String encryptKey) {
        mEncryptKey = encryptKey;
    }

    public final int getSize() {
        return mSize;
    }

    /**
     * A percentage, not a fraction: 2500 of 10000 bytes gives 25.0. The result is 0 while the size
     * is unknown.
     */
    public final float getProgress() {
        if(mSize<=0)
            return 0.0f;
        return ((float)mDownloaded)/ ((float) mSize)*100 ;
    }
    public final int getDownloaded() {
        return mDownloaded;
    }
    public final int getState() {
        return mState;
    }
    public final int getErrorCode() {
        return mErrorCode;
    }
    public final String getFileName() {
        return mFileName;
    }
    public final String getAppId() {
        return mAppId;
    }
    public final String getProductId() {
        return mProductId;
    }
    public final String getProductName() {
        return mProductName;
    }

    public final String getBuildNum() {
        return mBuildNum;
    }

    public final String getMode() {
        return mMode;
    }

    /**
     * Keeps the trailing slash, so a URL ending in /a/b.xml yields one ending in /a/.
     */
    public final String getUrlPath() {
        return mUrl.toString().substring(0,mUrl.toString().lastIndexOf('/')+1);
    }

    public final String getRoContent() {
        return mRoContent;
    }

    /**
     * State 0 is set before the thread starts, so a cancel right after start already sees a
     * running task.
     */
    public final void start() {

        mState = 0;

        Thread th=new Thread(this);
        th.start();
    }

    public final void pause() {
        mState= 5;
    }

    public final void cancel() {
        // a running download finishes the cancel itself
        if(mState== 0){
            mState = 12;
        }else{
            mState= 3;
        }
    }

    public final void suspend() {
        mState= 11;
    }


    @Override
    public void run() {

        InputStream input = null;
        RandomAccessFile output = null;
        HttpURLConnection connection = null;

        int result=0;

        // This marker key fails at once with the signature code, before any request.
        if(mEncryptKey.equals("signature error")){
            setError(MyErrorCode.RPK_PACKAGE_ERROR_SIGNATURE);
            return;
        }

        if (mStarted == 0) {
            result = fetchRoInfo();
            // A cancel made during the RO request ends here, as the body loop would end it.
            if (mState == 12) {
                mState = 3;
                return;
            }
            if (result == 0) {
                if(mMode.equals("roupdate")) {
                    mState = 13;
                    return;
                }
            }else{
                // A failed fetch leaves mState at 1 so the caller can start again, until the
                // retry count runs out.
                mRoRetryCnt--;
                // Starting from 10, the first nine failed fetches return state 1 and the tenth
                // sets the error, unless resume restarts have used part of the budget.
                if(mRoRetryCnt>0){
                    mState = 1;
                    return;
                }else {
                    setError(result);
                    return;
                }
            }
        }
        mStarted=1;

        // both URLs must be set at this point
        String url = mUrl.toString();
        String urlBody = mUrlBody.toString();

        try {

            try {
                CookieManager cookieManager=null;
                try {
                    CookieSyncManager.getInstance(); // already initialized
                } catch (Exception e) {
                    // Initialize the database for this application
                    CookieSyncManager.createInstance(mContext);
                }
                cookieManager=CookieManager.getInstance();

                connection = (HttpURLConnection) mUrlBody.openConnection();

                connection.setInstanceFollowRedirects(true);
                connection.setReadTimeout(30 * 1000); // 30 seconds
                if(cookieManager.getCookie(mUrlBody.toString())!=null){
                    cookieManager.setAcceptCookie(true);
                    connection.setRequestProperty("Cookie", cookieManager.getCookie(mUrlBody.toString()));
                }

                // Any state of 4 or more, such as an error, pause, suspend or pending cancel,
                // returns here before connecting.
                if(mState>= 4){
                    return;
                }

                if (mDownloaded != 0) {
                    // resume download
                    connection.setRequestProperty("Range", "bytes=" + mDownloaded + "-");
                    // Under HTTP If-Range, a server whose validator differs sends the full body
                    // with 200; the branches below handle that reply.
                    connection.setRequestProperty("If-Range", "example-vendor");
                }
            } catch (Exception e) {
                setError(MyErrorCode.RPK_PACKAGE_ERROR_CONNECT_EXCEPTION);
                return;
            }

            connection.connect();

            // check response code
            if (connection.getResponseCode() / 100 != 2) {
                // A 416 gets no error here, so the restart branch below can handle it while the
                // budget lasts.
                if(connection.getResponseCode()!=416)
                    setError(MyErrorCode.RPK_PACKAGE_ERROR_NETWORK_RESCODE + connection.getResponseCode());
            }

            // A refused resume throws away the partial data and re-requests the RO, then downloads
            // from byte 0 in a recursive run.
            if (mRoRetryCnt > 0 && mDownloaded != 0) {
                if (connection.getResponseCode() == 200 || connection.getResponseCode() == 416 || connection.getResponseCode() == 400) {
                    // request the RO again and restart the download
                    connection.disconnect();
                    --mRoRetryCnt;
                    mStarted = 0;
                    // the part on disk is dropped, so the next request asks for the whole body
                    mDownloaded = 0;

                    // This also clears an error that a 400 just set, so the recursive run starts
                    // from state 0.
                    mState = 0;
                    run();
                    return;
                }
            }

            // Reached once the budget is spent: a full 200 body cannot be appended at the stored
            // offset.
            if(mDownloaded != 0 && connection.getResponseCode() == 200) {
                setError(MyErrorCode.RPK_PACKAGE_ERROR_NETWORK_SIZECHECK);
            }

            // check Content-Length
            int cl = connection.getContentLength();
            // Content-Length only replaces the RO size while still running; on a resumed 206 it is
            // the remaining length, so the bytes already stored are added.
            if ((mState == 0) && (connection.getContentLength() != -1)) {
                // A resumed 206 with 4000 bytes stored and a Content-Length of 6000 gives 10000; a
                // 200 with 10000 gives 10000.
                mSize = (connection.getResponseCode() == 206 ? mDownloaded : 0) + cl;
            }

            // open file
            try {
                // The name comes from the server XML, so it is checked against the download
                // directory before opening.
                checkInBaseDir(AppConfig.downloadDir, mFileName);
                output = new RandomAccessFile(AppConfig.downloadDir + mFileName, "rw");
                // Writing resumes at the byte count already stored; anything past it is stale.
                output.setLength(mDownloaded);
                output.seek(mDownloaded);
            } catch (Exception e) {
                // State 4 makes the copy loop below skip, so the null output is never written to.
                setError(MyErrorCode.RPK_PACKAGE_ERROR_FILE_ACCESS);
            }

            // input
            input = connection.getInputStream();

            // loop
            final int STEP = 1024;
            byte[] buf = new byte[STEP];
            // mState is checked before each 1024-byte block, so pause or cancel takes effect
            // within one block. Reading stops once mDownloaded reaches mSize.
            while ((mState == 0) && (mSize > mDownloaded) && ((result = input.read(buf)) != -1)) {
                try {
                    output.write(buf, 0, result);
                    mDownloaded += result;
                } catch (Exception e) {
                    setError(MyErrorCode.RPK_PACKAGE_ERROR_FILE_DISKFULL);
                    return;
                }
            }

            // status check
            if (mState == 0 && mSize != mDownloaded) {
                // A stream that ends early while running, for example 8000 of 10000 bytes, is a
                // range error.
                setError(MyErrorCode.RPK_PACKAGE_ERROR_NETWORK_RANGE);
            }

            // A cancel that arrived during the copy ends as 3, and a run still at 0 ends as done,
            // state 2.
            if(mState==12)
                mState=3;

            if(mState==0)
                mState=2;

        } catch (SocketException e) {
            if(mState== 0) {
                // A dropped socket during a running download gives state 1 and keeps mDownloaded
                // for a Range resume.
                mState= 1;
            }
            return;
        } catch (Exception e) {
            if(mState== 0){
                // Other failures count as finished only when every expected byte is stored.
                if(mSize==mDownloaded){
                    mState= 2;
                }else {
                    mState = 1;
                }
            }
            return;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void reset() {
        // Only state 11, set by suspend, becomes -1; any other state is kept.
        if(mState==11) mState=-1;
    }

    /**
     * Delegates the connectivity check to RuntimeUtils, passing the system ConnectivityManager.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        return RuntimeUtils.isNetworkConnected(cm);
    }
}
