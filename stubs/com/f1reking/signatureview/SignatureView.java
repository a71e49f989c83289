// Stand-in for f1reking SignatureView (com.f1reking.signatureview.SignatureView): a view that
// records the strokes drawn on it by touch and saves them as a PNG.
package com.f1reking.signatureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class SignatureView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mBackColor = Color.TRANSPARENT;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private float mLastX, mLastY;
    private boolean mTouched = false;
    private String mSavePath;

    public SignatureView(Context context) {
        this(context, null);
    }

    /**
     * This stub only passes attrs on to View and fixes the pen at black, width 10, on a
     * transparent background; the library also reads its pen colour, pen width and background
     * colour attributes from them.
     */
    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(mBackColor);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
            mBitmap = bitmap;
            mCanvas = canvas;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - mLastX) >= 3 || Math.abs(y - mLastY) >= 3) {
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mLastX = x;
                    mLastY = y;
                    mTouched = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mCanvas != null) {
                    mPath.lineTo(x, y);
                    mCanvas.drawPath(mPath, mPaint);
                }
                mPath.reset();
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        canvas.drawPath(mPath, mPaint);
    }

    /** Wipes the strokes. */
    public void clear() {
        if (mCanvas != null) {
            mBitmap.eraseColor(mBackColor);
        }
        mPath.reset();
        mTouched = false;
        invalidate();
    }

    /** Whether anything has been drawn since the view was created or cleared. */
    public boolean getTouched() {
        return mTouched;
    }

    /**
     * Writes the strokes as a PNG to path. With clearBlank, the picture is cut to the strokes'
     * bounds plus blankSize pixels on each side.
     */
    public void save(String path, boolean clearBlank, int blankSize) throws IOException {
        if (mBitmap == null) {
            throw new IOException("the signature view has no size yet");
        }
        Bitmap bitmap = clearBlank ? clearBlank(mBitmap, blankSize) : mBitmap;
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot encode the signature");
            }
        }
        mSavePath = path;
    }

    public String getSavePath() {
        return mSavePath;
    }

    private Bitmap clearBlank(Bitmap bp, int blank) {
        int width = bp.getWidth();
        int height = bp.getHeight();
        int[] pixels = new int[width * height];
        bp.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != mBackColor) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bp;
        }
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(width - 1, right + blank);
        bottom = Math.min(height - 1, bottom + blank);
        return Bitmap.createBitmap(bp, left, top, right - left + 1, bottom - top + 1);
    }
}
