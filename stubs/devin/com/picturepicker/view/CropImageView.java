// Stand-in for picturepicker (devin.com.picturepicker.view.CropImageView): shows a picture with a
// crop frame (rectangle or circle) in its centre and cuts out what lies inside the frame.
package devin.com.picturepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Style mStyle = Style.RECTANGLE;
    private int mFocusWidth = 280;
    private int mFocusHeight = 280;
    private Bitmap mBitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        mMaskPaint.setColor(0xAF000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setFocus(Style style, int focusWidth, int focusHeight) {
        mStyle = style;
        mFocusWidth = focusWidth;
        mFocusHeight = focusHeight;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
    }

    private RectF focusRect() {
        float w = Math.min(mFocusWidth, getWidth());
        float h = Math.min(mFocusHeight, getHeight());
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF focus = focusRect();
        Path frame = new Path();
        if (mStyle == Style.CIRCLE) {
            frame.addOval(focus, Path.Direction.CW);
        } else {
            frame.addRect(focus, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipOutPath(frame);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
        canvas.restore();
        canvas.drawPath(frame, mBorderPaint);
    }

    /**
     * Cuts out what lies inside the frame, scaled to expectWidth x expectHeight. A circle frame
     * leaves the corners transparent unless isSaveRectangle.
     */
    public Bitmap getCropBitmap(int expectWidth, int expectHeight, boolean isSaveRectangle) {
        if (mBitmap == null) {
            return null;
        }
        RectF src = new RectF();
        Matrix inverse = new Matrix();
        if (getWidth() > 0 && getHeight() > 0 && getImageMatrix().invert(inverse)) {
            src.set(focusRect());
            inverse.mapRect(src);
        } else {
            // Not laid out: the largest centred part with the frame's proportions.
            float scale = Math.min(mBitmap.getWidth() / (float) mFocusWidth, mBitmap.getHeight() / (float) mFocusHeight);
            float w = mFocusWidth * scale;
            float h = mFocusHeight * scale;
            src.set((mBitmap.getWidth() - w) / 2, (mBitmap.getHeight() - h) / 2,
                    (mBitmap.getWidth() + w) / 2, (mBitmap.getHeight() + h) / 2);
        }
        src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        Rect from = new Rect();
        src.round(from);
        if (from.isEmpty()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(expectWidth, expectHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF to = new RectF(0, 0, expectWidth, expectHeight);
        if (mStyle == Style.CIRCLE && !isSaveRectangle) {
            canvas.drawOval(to, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(mBitmap, from, to, paint);
        return out;
    }
}
