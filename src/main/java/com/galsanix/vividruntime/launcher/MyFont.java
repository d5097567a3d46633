/*
 * Renders text into pixel arrays and measures text for callers that pass an int array of inputs
 * and get results back in the same array or as the return value. Every method reconfigures the
 * single shared mPaint through createFontPaint or createSystemFontPaint, so a typeface set by one
 * call stays in place when a later call's values select none. renderText draws opaque glyphs into
 * a pooled alpha-only OriginalBufferBitmap obtained from getBuffer and returns its byte buffer.
 * drawString and drawStringEx instead draw colored text into a fresh ARGB bitmap and return its
 * pixels as ints.
 */
package com.galsanix.vividruntime.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

public final class MyFont {

    public final void stop() {
    }

    /**
     * Value 1 maps to centered, 2 to opposite alignment, and 0 or any other value to normal
     * alignment.
     */
    private Layout.Alignment convertAlignment(int alignment) {
        Layout.Alignment ret;
        switch (alignment) {
        case 1:
            ret = Layout.Alignment.ALIGN_CENTER;
            break;
        case 2:
            ret = Layout.Alignment.ALIGN_OPPOSITE;
            break;
        case 0:
        default:
            ret = Layout.Alignment.ALIGN_NORMAL;
            break;
        }
        return ret;
    }

    /**
     * Bit 1 of type adds bold and bit 2 adds italic, so type 3 gives bold italic; other bits are
     * ignored here. Only locale 0 or 1 sets a typeface, so any other locale keeps whatever
     * typeface the previous call left on mPaint.
     */
    private TextPaint createFontPaint(int locale, int type, int size) {
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (mPaint == null) {
            return mPaint;
        }
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(size);
        int style = Typeface.NORMAL;
        if ((type & 1) != 0) {
            style |= Typeface.BOLD;
        }
        if ((type & 2) != 0) {
            style |= Typeface.ITALIC;
        }

        if (locale == 0) {
            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
        } else if (locale == 1) {
            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
        }
        return mPaint;
    }

    /**
     * Reads parameter as size, locale, type, flag, width, height. The result is the whole pooled
     * buffer, one alpha byte per pixel with a row stride of the width written back to
     * parameter[4]. Because the buffer is pooled, a later call may overwrite the returned array.
     * Any exception, including a null buffer from getBuffer, yields null.
     */
    public final byte[] renderText(String str, int[] parameter) {
        int size      = parameter[0];
        int locale    = parameter[1];
        int type      = parameter[2];
        int flag      = parameter[3];
        int width     = parameter[4];
        int height    = parameter[5];

        try {
            // バッファー取得
            OriginalBufferBitmap buf= getBuffer(width, height);
            if (buf.getBitmap() != null) {
                Canvas cv = buf.getCanvas();
                if (cv != null) {
                    // 描画情報生成
                    TextPaint mPaint = createSystemFontPaint(size, locale, type, flag);
                    // Full alpha is what the alpha-only bitmap keeps; the color channels are
                    // dropped.
                    mPaint.setARGB(255, 0, 0, 0);

                    // d: 描画するベースライン位置 (-top から開始)
                    // l: 1行の描画に必要な高さ (-top + bottom)
                    if ((flag & 4) != 0) {
                        // With flag bit 4 the text is wrapped to width by the layout; the 1 is the
                        // extra line spacing in pixels, not a line limit.
                        StaticLayout l = new StaticLayout(str, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1, false);
                        l.draw(cv);
                    } else {
                        Paint.FontMetricsInt fi = mPaint.getFontMetricsInt();
                        int d = -fi.top;
                        int a = -fi.top;
                        int l = a + fi.bottom;
                        String[] strs = str.split("\n");
                        for (int i = 0; i < strs.length; ++i) {
                            String line = strs[i];
                            int len = getStringWidth(mPaint, line);
                            // With flag bit 8, a line wider than width is cut and followed by
                            // "...".
                            if (
                                (flag & 8) != 0 &&
                                len > width
                                ) {
                                try {
                                    int endLen = 0;
                                    Rect endRect = new Rect();
                                    // The "..." width is measured with plain style (flag 0), then
                                    // the styled paint is restored to find how many characters fit
                                    // in the rest; e.g. width 200 and endLen 12 leave 188 px for
                                    // breakText.
                                    mPaint = createSystemFontPaint(size, locale, type, FONT_NORMAL);
                                    mPaint.getTextBounds("...", 0, "...".length(), endRect);
                                    endLen = endRect.right;
                                    mPaint = createSystemFontPaint(size, locale, type, flag);
                                    int drawCharNum = mPaint.breakText(line, true, width - endLen, null);
                                    Rect drawDotRect = new Rect();
                                    String newStr = line.substring(0, drawCharNum);
                                    mPaint.getTextBounds(newStr, 0, newStr.length(), drawDotRect);
                                    int endX = drawDotRect.right;
                                    String newDrawStr = line.substring(0, drawCharNum);
                                    cv.drawText(newDrawStr, 0, d, mPaint);
                                    mPaint = createSystemFontPaint(size, locale, type, FONT_NORMAL);
                                    // The dots start at the right ink edge of the drawn prefix and
                                    // are drawn in plain style.
                                    cv.drawText("...", endX, d, mPaint);
                                } catch (Exception e) {
                                    // On any failure the whole line is drawn unclipped, with
                                    // whichever style mPaint holds at that point.
                                    cv.drawText(line, 0, d, mPaint);
                                }
                            } else {
                                cv.drawText(line, 0, d, mPaint);
                            }
                            // Each piece split at "\n" goes on its own row; rows past the buffer
                            // height are clipped by the canvas.
                            d = d + l;
                        }
                    }
                    // バッファーに転送
                    buf.copy();
                }
            }
            // Reports the buffer's 32-rounded size, which can exceed the request when a larger
            // pooled buffer was reused.
            parameter[4] = buf.getW();
            parameter[5] = buf.getH();
            return buf.getBuffer();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads parameter as locale, type, size, an order unlike renderText's. The width is the right
     * edge of the ink bounds clamped to 1..2048, so an empty string gives 1.
     */
    public final int getWidth(String param, int[] parameter) {
        int locale = parameter[0];
        int type=  parameter[1];
        int size = parameter[2];

        Paint mPaint = createFontPaint(locale, type, size);
        // 描画に必要なサイズを計算
        Rect rect = new Rect();
        mPaint.getTextBounds(param, 0, param.length(), rect);

        int  asize = rect.right;
        if (asize <= 0) {
            asize = 1;
        } else if (asize > 2048) {
            asize = 2048;
        }

        return asize;
    }

    /**
     * Unlike createFontPaint, style comes from flag bits 1 and 2, and type selects the family: 0
     * sans serif, 1 monospace, 2 serif. Any other type keeps the previous typeface, and locale is
     * ignored.
     */
    private TextPaint createSystemFontPaint(int size, int locale, int type, int flag) {
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (mPaint != null) {
            mPaint.setAntiAlias(true);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(size);
            int style = Typeface.NORMAL;
            if ((flag & 1) != 0) {
                style |= Typeface.BOLD;
            }
            if ((flag & 2) != 0) {
                style |= Typeface.ITALIC;
            }
            if (type == FONT_T_SANS) {
                mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
            } else if (type == FONT_T_FIXED) {
                mPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, style));
            } else if (type == FONT_T_SERIF) {
                mPaint.setTypeface(Typeface.create(Typeface.SERIF, style));
            }
        }
        return mPaint;
    }

    /**
     * Reads par as width, locale, type, size, maxenn and returns the wrapped layout's height;
     * maxenn is passed as the extra spacing added to each line.
     */
    public final int getHeightEx(String str, int[] par) {
        int width = par[0];
        int locale = par[1];
        int type   = par[2];
        int size   = par[3];
        int maxenn = par[4];

        TextPaint mPaint = createFontPaint(locale, type, size);
        StaticLayout l = new StaticLayout(str, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, maxenn, false);
        return l.getHeight();
    }

    /**
     * Reads par as width, height, step, col, locale, type, size, maxenn, align and writes the
     * layout height to par[9]. That height may exceed the bitmap height, in which case the lower
     * lines are clipped.
     */
    public final int[] drawStringEx(String str, int[] par) {
        int width = par[0];
        int height = par[1];
        int step = par[2];
        int col = par[3];
        int locale = par[4];
        int type   = par[5];
        int size   = par[6];
        int maxenn = par[7];
        int align  = par[8];
        par[9] = height;

        TextPaint mPaint;
        Bitmap bp;
        bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bp.eraseColor(Color.TRANSPARENT);
        if (bp == null) {
            return null;
        }
        Canvas cv = new Canvas(bp);

        mPaint = createFontPaint(locale, type, size);
        mPaint.setColor(col);
        StaticLayout l = new StaticLayout(str, mPaint, width, convertAlignment(align), 1.0f, maxenn, false);
        par[9] = l.getHeight();
        l.draw(cv);

        // Rows are stored step ints apart, so step must be at least width or getPixels throws.
        int[] retImg = new int[step * height];
        bp.getPixels(retImg, 0, step, 0, 0, width, height);
        bp.recycle();

        return retImg;
    }

    /**
     * Reads par as width, height, step, col, locale, type, size, omit and draws one baseline at
     * -top.
     */
    public final int[] drawString(String str, int[] par) {
        int width = par[0];
        int height = par[1];
        int step = par[2];
        int col = par[3];
        int locale = par[4];
        int type = par[5];
        int size = par[6];
        int omit = par[7];

        Paint mPaint;
        Bitmap bp;
        bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bp.eraseColor(Color.TRANSPARENT);
        if (bp == null) {
            return null;
        }
        Canvas cv = new Canvas(bp);

        mPaint = createFontPaint(locale, type, size);
        mPaint.setColor(col);
        int d = -mPaint.getFontMetricsInt().top;

        // With bit 0x1000000 of type, the text is cut to fit omit pixels and "..." is drawn after
        // it. Whenever this branch runs the dots are drawn, even after text that fits whole.
        if (
            (type & 0x1000000 ) != 0 &&
            omit < width
        ) {
            try {
                int endLen = 0;
                Rect endRect = new Rect();
                // The dots are measured and drawn with the locale 1 paint and the same style bits.
                mPaint = createFontPaint(1, type, size);
                mPaint.getTextBounds("...", 0, "...".length(), endRect);
                endLen = endRect.right;
                mPaint = createFontPaint(locale, type, size);
                int drawCharNum = mPaint.breakText(str, true, omit - endLen, null);
                Rect drawDotRect = new Rect();
                String newStr = str.substring(0, drawCharNum);
                mPaint.getTextBounds(newStr, 0, newStr.length(), drawDotRect);
                int endX = drawDotRect.right;
                String newDrawStr = str.substring(0, drawCharNum);
                cv.drawText(newDrawStr, 0, d, mPaint);
                mPaint = createFontPaint(1, type, size);
                cv.drawText("...", endX, d, mPaint);
            } catch (Exception e) {
                // On failure the full string is drawn uncut.
                cv.drawText(str, 0, d, mPaint);
            }
        } else {
            cv.drawText(str, 0, d, mPaint);
        }

        int[] retImg = new int[step * height];
        bp.getPixels(retImg, 0, step, 0, 0, width, height);
        bp.recycle();

        return retImg;
    }

    /**
     * Writes the line height to par[3] and the top-to-baseline distance to par[4]; e.g. top -30
     * and bottom 8 give 38 and 30.
     */
    public final void getFontInfo(int[] par) {
        int locale = par[0];
        int flag   = par[1];
        int size   = par[2];

        Paint p = createFontPaint(locale, flag, size);
        Paint.FontMetricsInt fi = p.getFontMetricsInt();
        par[3] = -fi.top + fi.bottom;
        par[4] = -fi.top;
    }

    /**
     * Sums per-character advance widths instead of ink bounds and rounds up; e.g. 10.2 + 10.2
     * gives 21.
     */
    private int getStringWidth(Paint p, String s) {
        float widths[] = new float[s.length()];
        int ret = p.getTextWidths(s, widths);
        double sum = 0;
        // 1文字ごとにサイズを取る
        for (int i = 0; i < ret; i++) {
            sum += widths[i];
        }
        return (int) Math.ceil(sum);
    }

    /** 文字列のサイズを計算する */
    public final int getTextSize(String str, int[] parameter) {
        int size = parameter[0];
        int locale = parameter[1];
        int type = parameter[2];
        int flag = parameter[3];
        int box_size = parameter[4];

        TextPaint mPaint;
        mPaint = createSystemFontPaint(size, locale, type, flag);

        // Writes the width to parameter[5] and the height to parameter[6], and always returns 0.
        // With bit 4 the width is the layout width, which equals box_size.
        if ((flag & 4) != 0) {

            StaticLayout l = new StaticLayout(str, mPaint, box_size, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1, false);
            parameter[5] = l.getWidth();
            parameter[6] = l.getHeight();
        } else {

            // a: ベースラインまでの高さ (-top)
            // l: 1行の高さ (-top + bottom)
            Paint.FontMetricsInt fi = mPaint.getFontMetricsInt();
            int a = -fi.top;
            int l = a + fi.bottom;
            parameter[6] = 0;

            // 改行幅から横幅を取得
            String[] strs = str.split("\n");
            int w_size = 0;
            for (int i = 0; i < strs.length; ++i) {
                int len = getStringWidth(mPaint, strs[i]);
                parameter[6] += l;
                if (len > w_size) {
                    w_size = len;
                }
            }
            parameter[5] = w_size;
            if (
                (flag & 8) != 0 &&
                parameter[5] > box_size
                ) {
                // Flag bit 8 caps the reported width at box_size, matching renderText's cut lines.
                parameter[5] = box_size;
            }
        }
        return 0;
    }

    /**
     * A pooled buffer is reused only if it holds w×h and w×h is more than a quarter of its area.
     * For example, a 64×64 buffer (4096 px) serves 40×40 (1600 > 1024) but not 20×20 (400). Any
     * exception yields null.
     */
    private OriginalBufferBitmap getBuffer(int w, int h) {
        OriginalBufferBitmap ret = null;
        try {
            for (Object tmp : mList) {
                OriginalBufferBitmap buf = (OriginalBufferBitmap) tmp;
                if (w <= buf.getW() && h <= buf.getH()
                    && w * h > buf.getW() * buf.getH() >> 2) {
                    ret = buf;
                    ret.init();
                    break;
                }
            }
            if (ret == null) {
                ret = new OriginalBufferBitmap(w, h);
                // 1024*1024*2 ピクセルを超えるようなバッファーはリストに保持しない
                if (ret.getW() * ret.getH() <= 1024*1024*2) {
                    mList.add(ret);
                }
                // The pool keeps at most four buffers; the oldest is recycled and dropped first.
                if (mList.size() > FONT_BUFFER_SIZE) {
                    ((OriginalBufferBitmap) mList.get(0)).finish();
                    mList.remove(0);
                }
            }
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /** createFontTypeに指定するフォントタイプの定義 */
    private static final int FONT_T_SANS = 0x00;
    private static final int FONT_T_FIXED = 0x01;
    private static final int FONT_T_SERIF = 0x02;
    private static final int FONT_NORMAL = 0x00;
    private static final int FONT_BUFFER_SIZE = 4;

    /**
     * Shared by every method; each call resets size, alignment and style before use.
     */
    TextPaint mPaint = null;
    /**
     * Holds OriginalBufferBitmap entries in creation order, oldest first.
     */
    ArrayList mList = new ArrayList();
}
