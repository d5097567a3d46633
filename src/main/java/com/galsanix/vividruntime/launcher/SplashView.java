/*
 * View that draws the launch splash a single time: a centred logo on black and a version line in
 * the bottom-right corner. The text is built at construction from the package version name and
 * debuggable flag. In market mode the text is replaced by a loading message and no logo is drawn.
 * setViewSize must be called before the first draw, because drawing uses those fields and not the
 * view's own size, and both start at 0.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ggee.vividruntime.gg_1265.R;

//////////////////////////////////////////////////////////////////////////////////////
// SPLASH                                                                           //
//////////////////////////////////////////////////////////////////////////////////////
final class SplashView extends View {

    /**
     * Set to 1 on the first onDraw, so later draws paint nothing new.
     */
    private int drawn = 0;           		//!< 起動ロゴを表示したかどうかのフラグ
    private int viewWidth = 0;         //!< 横サイズ
    private int viewHeight = 0;        //!< 縦サイズ
    private int orientation = 0;       //!< 画面方向
    private Bitmap splashBitmap; 	//!< ロゴイメージ
    private String versionText; 	//!< Version情報

    /**
     * コンストラクタです。
     * @param context コンテクスト
     */
    public SplashView(final Context context) {
        super(context);

        // スプラッシュ画像を読み込む
        splashBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.splash);

        // バージョン解析
        versionText = buildVersionText(context);

        // マーケット起動の場合はメッセージを変える
        if(((Launcher) getContext()).isMarketLaunch()){
            versionText = "Now Loading...";
            // 画像BitMapは解放する
            splashBitmap = null;
        }
    }

    /**
     * バージョン情報作成処理をします。
     * @param context コンテクスト
     * @return バージョン情報
     */
    private static String buildVersionText(Context context) {
        // バージョン解析
        String versionText = null;
        // Stays false if the package lookup fails, so that case always ends in REL.
        boolean debugVersion = false;
        try {
            PackageInfo info = context.getPackageManager()
                .getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            ApplicationInfo aInfo = info.applicationInfo;
            versionText = info.versionName;
            debugVersion = (aInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            versionText = " Version undefined";
        }

        // For example, versionName 1.2 on a debuggable build gives " Version 1.2 DBG", with a
        // leading space.
        versionText = " Version " + versionText;
        if (debugVersion) {
            versionText = versionText + " DBG";
        } else {
            versionText = versionText + " REL";
        }

        return versionText;
    }

    /**
     * 画面方向の設定を行います。
     * @param type 変換方法
     */
    public final void setOrientation(final int type) {
        this.orientation = type;
    }

    /**
     * 座標設定
     * @param w 横幅
     * @param h 縦幅
     */
    public final void setViewSize(final int w, final int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    private final int TEXT_SIZE_DEFAULT = 20; //!< デフォルトのフォントサイズ

    @Override
    public final void onDraw(final Canvas canvas) {
        // 初回のみ動作
        if (0 == this.drawn) {
            // The flag is set before drawing, so a draw that fails is not tried again.
            this.drawn = 1;

            // 画像を表示
            try {
                if( splashBitmap != null ){
                    final int viewWidth = this.viewWidth;
                    final int viewHeight = this.viewHeight;
                    final int imageWidth = splashBitmap.getWidth();
                    final int imageHeight = splashBitmap.getHeight();
                    int offX = 0;
                    int offY = 0;

                    // 画像位置を中央にセットする
                    offX = ((viewWidth - imageWidth) / 2);
                    offY = ((viewHeight - imageHeight) / 2);

                    // The source and destination rectangles are the same size, so the bitmap is
                    // drawn unscaled.
                    Rect sRect = new Rect(0, 0, imageWidth, imageHeight);
                    Rect dRect = new Rect(offX, offY, offX + imageWidth, offY + imageHeight);

                    // 背景塗りつぶし
                    canvas.drawColor(Color.BLACK);
                    canvas.drawBitmap(splashBitmap, sRect, dRect, null);
                }
            } catch (Exception e) {
                // 例外は無視する（表示しないだけ）
            }

            // バージョンを表示
            int textSize = TEXT_SIZE_DEFAULT;
            try {
                int viewWidth = this.viewWidth;
                int viewHeight = this.viewHeight;
                int width = Math.min(viewWidth, viewHeight);
                // The shorter side decides the size: under 480 the text is 10, otherwise 20. For
                // example, 320x480 gives 10.
                if (width < 480) {
                    // 小さい画面では文字サイズを縮める
                    textSize /= 2;
                }
                Paint paint = new Paint();
                // Right alignment makes the x coordinate the right end of the text.
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setAntiAlias(true);
                paint.setTextSize(textSize);

                paint.setColor(Color.argb(255, 160, 160, 160));

                // 右下に文字サイズ分の余白を空ける
                viewWidth -= textSize;
                viewHeight -= textSize;

                // テキストを描画
                canvas.drawText(versionText, viewWidth, viewHeight, paint);
            } catch (Exception e) {
                // 例外は無視する（表示しないだけ）
            }
        }
    }
}
