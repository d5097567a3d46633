/*
 * Exposes platform services to a runtime through integer-returning calls: gallery export, app
 * metadata read from config.xml, a cached user number, progress-bar control, banner and social
 * calls, and surface resizing. setExtData must run first, because paths, gallery file names and
 * the default social id are built from the stored app id and root directory. setProgress stores a
 * layout and progress bar in static fields that the progress methods change through runnables
 * posted to mHandler. Surface sizing posts its steps to the Launcher's handler and waits on mArg
 * until the layout step reports back. Success is 0 and failures are negative codes.
 */
package com.galsanix.vividruntime.launcher;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import com.galsanix.vividruntime.support.BillingResultWaiter;
import com.galsanix.vividruntime.support.CookieHelper;
import com.galsanix.vividruntime.support.RuntimeUtils;

/**
 * This class provided implementation specific to the vividruntime.
 */
public class MyGgee {
    public static final int GGEE_LAYOUT_ALIGN_TOP = 1 << 0;
    public static final int GGEE_LAYOUT_ALIGN_LEFT = 1 << 1;
    public static final int GGEE_LAYOUT_ALIGN_RIGHT = 1 << 2;
    public static final int GGEE_LAYOUT_ALIGN_BOTTOM = 1 << 3;
    public static final int GGEE_LAYOUT_CENTER_VERTICAL = 1 << 4;
    public static final int GGEE_LAYOUT_CENTER_HORIZONTAL = 1 << 5;
    private static final int GGEE_SURFACE_KEY_MARGIN_COLOR = 0x00021000;
    private static final int GGEE_SURFACE_KEY_CLEAR_COLOR = 0x00021001;

    private static final int GGEE_COMMON_KEY_LAYOUT_PARAM = 0x00001000;

    Context mContext;
    private Jacket mJacket = null;
    /**
     * Kept from construction so jacketGetSocialStatus can check connectivity without another
     * system-service lookup.
     */
    private ConnectivityManager mConnect;

    private String mAppID;
    private String mRootDir;
    private String mCookieURL;
    private int mW;
    private int mH;
    private final String mUserIdKey = "userid";
    private final String mUserIdSecret = "CHANGE_ME_SECRET";
    /**
     * Static, so every instance shares the views last passed to setProgress.
     */
    static ProgressBar mProgress = null;
    static RelativeLayout mLayout = null;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructed this object,
     * and the posted view changes run there.
     */
    private final Handler mHandler = new Handler();

    public MyGgee(Context context) {
        this.mContext = context;

        // Initialize the connectivity manager.
        mConnect = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Encodes the path first so getFileExtensionFromUrl can read names with characters a URL would
     * not allow. The extension is lowercased before the lookup, so "x.PNG" becomes "png" and then
     * "image/png"; an unknown extension gives "" rather than null.
     */
    private String getMIMEType(String path)
    {
        String strExt = URLEncoder.encode(path);
        String ext = MimeTypeMap.getFileExtensionFromUrl(strExt);
        ext = ext.toLowerCase();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(ext);
        if (type==null){
            type = "";
        }
        return type;
    }

    public static void setProgress(RelativeLayout layout, ProgressBar pg) {
        mLayout = layout;
        mProgress = pg;
    }

    /**
     * An empty id falls back to the app id from setExtData; -8 means no Jacket has been set
     * through setJacketView.
     */
    public int GgeeJacketDirectSocial(String id) {
        if (id.length() == 0) {
            id = mAppID;
        }
        if (null == mJacket) {
            return -8;
        }
        mJacket.directSocial(id);
        return RESULT_SUCCESS;
    }

    /**
     * Copies size bytes, starting at offset, from realpath into DCIM/100_GGEE on external storage,
     * then registers the copy as an image in MediaStore. The name is the app id, a "-", a
     * yyyyMMddHHmmss timestamp and the caller's extension. Every failure returns -4, and a partial
     * copy is deleted before returning.
     */
    public int commonGalleryAddFile(String realpath, long offset, long size, String extension) {
        long millisecs = System.currentTimeMillis();
        String dst = Environment.getExternalStorageDirectory().getPath();
        String picturesDir;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            picturesDir = Environment .DIRECTORY_DCIM;

        }else{
            picturesDir = "DCIM";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String now = sdf.format( new Date(millisecs) );
        String id = mAppID;
        dst += "/" + picturesDir + "/" + "100_GGEE" + "/";
        String displayname = id + "-"+ now +extension;
        File realFile = new File(realpath);
        int inOffset = (int) offset;
        int inSize = (int) size;
        // Checked before any directory or file is created, so a missing source leaves nothing
        // behind.
        if (!realFile.isFile()) {
            return -4;
        }
        // A size of zero means copy from the offset to the end of the file.
        if (inSize==0) {
            // For example, offset 100 and size 0 on a 1100-byte file copy 1000 bytes.
            inSize = (int) realFile.length() - inOffset;
        }
        File dstDir = new File(dst);
        try {
            if (!dstDir.isDirectory() && !dstDir.mkdirs()) {
                return -4;
            }
        }catch(Exception e){
            return -4;
        }
        File file = new File(dst,displayname);
        try {
            // Two calls in the same second build the same name, so the second returns -4 instead
            // of overwriting the first copy.
            if (file.exists()) {
                return -4;
            }
            file.createNewFile();
        } catch (Exception e) {
            return -4;
        }
        int remain = inSize;
        // The streams are closed also when a read, write or skip throws.
        try (FileInputStream fis = new FileInputStream(realpath);
                FileOutputStream fos = new FileOutputStream(dst + "/" + displayname)) {
            fis.skip(inOffset);
            byte buff[] = new byte[1024*40];
            while (remain > 0) {
                int chunkSize = (remain > buff.length) ? buff.length : remain;
                int readsize = fis.read(buff, 0, chunkSize);
                if (readsize == -1) {
                    break;
                }
                fos.write(buff, 0, readsize);
                remain -= readsize;
            }
            fos.close();
            fis.close();
            // A nonzero remainder means the source ended before size bytes were read, so the
            // incomplete copy is removed.
            if ( remain != 0) {
                file.delete();
                return -4;
            }
        } catch(Exception e) {
            file.delete();
            return -4;
        }
        String path = file.getPath();
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, displayname);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayname);
        values.put(MediaStore.Images.Media.DATE_TAKEN, millisecs);
        // The MIME type comes from the extension in displayname, so the extension passed in
        // decides how the gallery classifies the file.
        values.put(MediaStore.Images.Media.MIME_TYPE, getMIMEType(displayname));
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        Uri contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null Uri means the MediaStore insert failed, so the file is deleted to leave no
        // unregistered copy.
        if (contentUri == null) {
            file.delete();
            return -4;
        }
        return RESULT_SUCCESS;
    }

    /**
     * Reads the build attribute of the application element in the app's config.xml under the root
     * directory.
     */
    public String commonGetAppBuildNumber() {
        String path = mRootDir + "/" +  mAppID + "/config.xml";
        return RuntimeUtils.readXmlAttribute(path, "application", "build");
    }
    public String commonGetAppId() {
        return mAppID;
    }

    public String commonGetAppVersion() {
        String path = mRootDir + "/" +  mAppID + "/config.xml";
        return RuntimeUtils.readXmlAttribute(path, "application", "version");
    }

    /**
     * Falls back to 0x200 when the attribute cannot be read or decoded. Integer.decode accepts hex
     * and decimal, so "0x300" gives 768 and "768" gives the same.
     */
    public int commonGetSdkVersion() {
        int rc = 0x200;
        try {
            String path = mRootDir + "/" +  mAppID + "/config.xml";
            String data = RuntimeUtils.readXmlAttribute(path, "application", "sdkversion");
            rc = Integer.decode(data).intValue();
        } catch (Exception e) {
        }
        return rc;
    }

    public int commonGetServiceId() {
        // Returns 0 when the package name is a prefix of this class's fully qualified name, that
        // is, when the app runs under this runtime's own package; any other host gets 2.
        if ( MyGgee.class.getName().startsWith(mContext.getPackageName()) ) {
            return 0;
        }
        return 2;
    }

    /**
     * Returns the user number stored in secure preferences. When none is stored, it fetches the
     * number over HTTP and stores it only on a fully successful reply. Any exception, including a
     * missing JSON field, yields "".
     */
    public String commonGetUserNumber() {
        String rc = "";
        try {
            rc = RuntimeUtils.readSecurePref(mContext,mUserIdKey,mUserIdSecret);
            if ( rc.length() == 0 ) {
                try {
                    // getInstance throws when no instance exists yet, so the catch creates one
                    // before the cookies are applied.
                    CookieSyncManager.getInstance();
                } catch (Exception e) {
                    CookieSyncManager.createInstance(mContext);
                }
                CookieHelper.applyCookies("https://ap.game-service.example/app/1.0.0/api/", mCookieURL);

                MyHttp h = new MyHttp(0);
                h.setUserPtr(-1);
                h.setContext(mContext);
                h.init("https://ap.game-service.example/app/1.0.0/api/user.getUserNo", 0, 2, 0);
                h.connectRun();
                int responseCode = h.getResponseCode();
                // Integer division keeps only the status class: 204 / 100 is 2 and passes, while
                // 404 / 100 is 4 and fails.
                if ( responseCode / 100 != 2 ) {
                    rc = "";
                } else {
                    String jsondata = new String(h.getBody(),"UTF-8");
                    JSONObject obj = new JSONObject(jsondata);
                    String stat = obj.getString("stat");
                    String userno = obj.getString("userNo");
                    // The number is cached only when stat is "ok" and userNo is non-empty, so a
                    // failed reply is requested again on the next call.
                    if ( !stat.equals("ok")) {
                        rc = "";
                    } else if ( userno.length() == 0 ) {
                        rc = "";
                    } else {
                        rc = userno;
                        RuntimeUtils.writeSecurePref(mContext,mUserIdKey,userno,mUserIdSecret);
                    }
                }
            }
        } catch (Exception e) {
            rc = "";
        }
        return rc;
    }

    /**
     * The visibility change runs later on mHandler's thread, so RESULT_SUCCESS only means the
     * change was queued. Zero hides the bar with GONE and any other value shows it.
     */
    public int commonSetProgressVisibility(final int visible) {
        if (mProgress == null) {
            return -1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ( visible == 0) {
                    mProgress.setVisibility(View.GONE);
                } else {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
        });
        return RESULT_SUCCESS;
    }

    /**
     * For the layout key, value is a bit mask of the GGEE_LAYOUT_* flags. For example, 0x0A is
     * LEFT (2) plus BOTTOM (8) and places the bar bottom-left. Unknown keys return -2.
     */
    public int commonSetValues(final int key, final int value) {
        switch (key) {
        case GGEE_COMMON_KEY_LAYOUT_PARAM:
            if ( mLayout == null || mProgress == null ) {
                return -1;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // New params start with no rules, so each call replaces every earlier
                    // alignment instead of adding to it.
                    RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                                );
                    if ( (value & GGEE_LAYOUT_ALIGN_TOP) != 0 ) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }
                    if ( (value & GGEE_LAYOUT_ALIGN_LEFT) != 0 ) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    if ( (value & GGEE_LAYOUT_ALIGN_RIGHT) != 0 ) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                    if ( (value & GGEE_LAYOUT_ALIGN_BOTTOM) != 0 ) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    if ( (value & GGEE_LAYOUT_CENTER_VERTICAL) != 0 ) {
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    }
                    if ( (value & GGEE_LAYOUT_CENTER_HORIZONTAL) != 0 ) {
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                    mLayout.updateViewLayout(mProgress, layoutParams);
                }
            });
            break;
        default:
            return -2;
        }
        return RESULT_SUCCESS;
    }

    public int jacketDrawBanner(int isDrawBanner) {
        if (null == mJacket) {
            return -8;
        }
        mJacket.drawBanner(isDrawBanner != 0);
        return RESULT_SUCCESS;
    }

    public int jacketGetBannerRect(int[] rect) {
        if (null == mJacket) {
            return -8;
        }
        mJacket.getBannerRect(rect);
        return RESULT_SUCCESS;
    }

    /**
     * Checks run in order, so a missing Jacket gives -8 before connectivity (-6) or login (-7) is
     * looked at.
     */
    public int jacketGetSocialStatus() {
        if (mJacket == null) {
            return -8;
        }
        if (RuntimeUtils.isNetworkConnected(mConnect) == false) {
            return -6;
        }
        if ( !mJacket.isSocialLogin() ) {
            return -7;
        }
        return RESULT_SUCCESS;
    }

    public int jacketIsDrawBanner() {
        if (null == mJacket) {
            return -8;
        }
        // Converts the boolean to 1 or 0 so it fits the integer return convention.
        return mJacket.isDrawBanner() ? 1 : 0;
    }

    public int jacketSetValues(int key, int value) {
        if (null == mJacket) {
            return -8;
        }
        // Returns the Jacket's own result code unchanged.
        return mJacket.setValues(key, value);
    }

    public int purchaseStart(String itemId, String userId) {
        return 0;
    }

    public int purchaseStartSetItemCode(String itemCode, String userId, String priceText) {
        return 0;
    }

    public int purchaseStartSetItemList(String itemCode, String userId, String priceText) {
        return 0;
    }

    public void setCookieURL(String cookieURL) {
        this.mCookieURL = cookieURL;
    }

    public void setExtData(String appId, String rootDir) {
        this.mAppID = appId;
        this.mRootDir = rootDir;
    }

    public void setJacketView(Jacket jacketView){
        this.mJacket = jacketView;
    }

    public void stop() {
    }

    /**
     * Colors are ARGB ints and default to opaque black. surfaceSetValues changes them, and they
     * take effect on the next surfaceSetFixedSize.
     */
    int mSurfaceMarginColor = 0xff000000;
    int mSurfaceClearColor = 0xff000000;
    /**
     * Resizes the render surface and letterboxes it inside the screen. A non-null mArg marks a
     * resize in progress, so overlapping calls return -1. The layout runnable is posted after the
     * clear-and-hide runnable on the same handler, so it runs after that step. The caller waits on
     * mArg until the layout step sets its result. The surface is shown again 500 ms later.
     */
    public int surfaceSetFixedSize(final int w, final int h) {
        final Launcher launcher = ((Launcher)mContext);
        final Handler handler = launcher.getHandler();

        if (mArg != null) {
            return -1;
        }
        if (launcher.getSurfaceBackgroundView() == null) {
            return -1;
        }

        // Created before the layout step is posted, so that step always finds the waiter.
        mArg = new BillingResultWaiter();
        // GLSurfaceViewを一時的に非表示化して、バッファをクリアする
        handler.post(new Runnable() {
            @Override
            public void run() {
                launcher.clearSurface(mSurfaceClearColor);
                launcher.setSurfaceHidden(true);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SurfaceView surface = (SurfaceView) launcher.getSurfaceView();
                RelativeLayout rootlayout = launcher.getRootLayout();
                View surfaceBackgroundView = launcher.getSurfaceBackgroundView();
                NoOpTouchListener listener = launcher.getTouchListener();

                int[] screenSize = RuntimeUtils.getDisplaySize();
                int screenWidth = screenSize[0];
                int screenHeight = screenSize[1];
                // When w or h is -1, the screen size is used.
                int logicalWidth = (w == -1 || h == -1) ? screenWidth : w;
                int logicalHeight = (w == -1 || h == -1) ? screenHeight : h;

                // Reports the logical size before the surface buffer and layout are changed.
                Runtime.configurationChanged(logicalWidth, logicalHeight);

                // Set the background of wrapper to mSurfaceMarginColor.
                surfaceBackgroundView.setBackgroundColor(mSurfaceMarginColor);
                surfaceBackgroundView.setVisibility(View.VISIBLE);

                SurfaceHolder holder = surface.getHolder();
                surface.invalidate();
                if (w == -1 || h == -1) {
                    holder.setFixedSize(-1, -1);
                } else {
                   holder.setFixedSize(logicalWidth, logicalHeight);
                }

                // Scales by the smaller ratio so the whole logical area fits. For example, a
                // 1920x1080 screen and a 960x640 logical size give ratiow 2.0 and ratioh 1.6875.
                // That draws 1620x1080 at left 150, top 0, and the touch scale becomes 1.6875.
                double ratiow = (double)screenWidth / logicalWidth;
                double ratioh = (double)screenHeight / logicalHeight;
                int drawWidth, drawHeight;
                if (ratiow > ratioh) {
                    drawWidth = (int)(logicalWidth * ratioh);
                    drawHeight = (int)(logicalHeight * ratioh);
                } else {
                    drawWidth = (int)(logicalWidth * ratiow);
                    drawHeight = (int)(logicalHeight * ratiow);
                }
                int left = (screenWidth - drawWidth) / 2;
                int top = (screenHeight - drawHeight) / 2;
                // Gives the touch listener the same scale and offset so touches can be mapped back
                // to logical coordinates.
                listener.setScale((double)drawWidth / logicalWidth);
                listener.setSize(left, top);


                // Refresh the SurfaceView layout, centered in the root layout.
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(drawWidth, drawHeight);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                rootlayout.updateViewLayout(surface, params);
                // Releases the caller blocked in waitForResult.
                if (mArg != null) {
                    mArg.setResult(false);
                }
            }
        }, 1);

        mArg.waitForResult();
        // Cleared only after the wait, so another resize cannot start while this one is running.
        mArg = null;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Launcher) mContext).setSurfaceHidden(false);
            }
        }, 500);

        return RESULT_SUCCESS;
    }

    /**
     * Records the requested size in mW and mH, then applies it through surfaceSetFixedSize with
     * the same return codes.
     */
    public int surfaceSetScale(int width, int height, int resize_kind) {
        mW = width;
        mH = height;
        return surfaceSetFixedSize(mW, mH);
    }

    /**
     * Only stores the color; surfaceSetFixedSize reads the clear color in its first step and the
     * margin color when it sets the background view. Unknown keys return -2.
     */
    public int surfaceSetValues(int key, int value) {
        switch (key) {
        case GGEE_SURFACE_KEY_MARGIN_COLOR:
            mSurfaceMarginColor = value;
            return RESULT_SUCCESS;
        case GGEE_SURFACE_KEY_CLEAR_COLOR:
            mSurfaceClearColor = value;
            return RESULT_SUCCESS;
        default:
            return -2;
        }
    }

    private static final int RESULT_SUCCESS = 0;

    /**
     * Non-null only while surfaceSetFixedSize is waiting for its layout step.
     */
    BillingResultWaiter mArg = null;
}
