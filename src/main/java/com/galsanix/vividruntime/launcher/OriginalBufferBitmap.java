/*
 * Pairs an alpha-only bitmap and its canvas with a byte buffer of one byte per pixel. Callers
 * clear it with init, draw on the canvas, call copy, then read the bytes through getBuffer. Its
 * sizes are rounded up to multiples of 32.
 */
package com.galsanix.vividruntime.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.nio.ByteBuffer;

class OriginalBufferBitmap {
    private int mW;
    private int mH;
    private Bitmap mBitmap;
    private ByteBuffer mBuffer;
    private Canvas mCv;

    public OriginalBufferBitmap(int w, int h) {
        mW = 0;
        mH = 0;
        mBitmap = null;
        mBuffer = null;
        mCv = null;

        // Rounds up to a multiple of 32, so 100 becomes 128; 0 stays 0, which Bitmap.createBitmap
        // rejects.
        mW = (w + 31) & ~0x1F;
        mH = (h + 31) & ~0x1F;
        mBuffer = ByteBuffer.allocate(mW * mH);
        mBitmap = Bitmap.createBitmap(mW, mH, Bitmap.Config.ALPHA_8);
        mCv = new Canvas(mBitmap);
    }

    public void finish() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void init() {
        // copyPixelsToBuffer writes from the current position and advances it, so a reused buffer
        // must be rewound first, or the next copy would overflow.
        mBuffer.position(0);
        mBitmap.eraseColor(Color.TRANSPARENT);
    }

    public void copy() {
        try {
            // A failed copy is ignored and leaves the buffer's earlier contents in place.
            mBitmap.copyPixelsToBuffer(mBuffer);
        } catch (Exception e) {
        }
    }

    public int getW() {
        return mW;
    }

    public int getH() {
        return mH;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public byte[] getBuffer() {
        return mBuffer.array();
    }

    public Canvas getCanvas() {
        return mCv;
    }
};
