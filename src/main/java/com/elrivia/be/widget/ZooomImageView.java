/*
 * Feeds every touch event to a ScaleGestureDetector and a GestureDetector. Both change the view's
 * own scale and translation properties, with the scale kept in one field clamped to 1..3. Pinch
 * multiplies the current scale, double tap picks 1 or 2, and a drag moves the view within bounds
 * set by the scale. After each event it tells the pager, if one was given, whether to keep off the
 * gesture.
 */
package com.elrivia.be.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

/**
 * Image of the image viewer that zooms: pinch to zoom (1x to 3x), double tap to switch between 1x
 * and 2x, drag to move a zoomed image. While zoomed, the pager it sits in does not take the
 * drag for a page change.
 */
public class ZooomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private ViewPager viewPager;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float scale = 1f;

    public ZooomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZooomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply: at 2x, a pinch with factor 1.2 gives 2.4. A result past
                // 3 is stopped at 3.
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1, even 1.1, goes back to 1.
                setZoom(scale > 1f ? 1f : DOUBLE_TAP_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x the drag is not consumed, so it does not move the image.
                if (scale <= 1f) {
                    return false;
                }
                // The scaled view overhangs each side by half its extra size, and that overhang is
                // the limit on translation. A width of 400 at 2x allows 200 px each way. distanceX
                // is the last move reversed, hence the subtraction.
                float maxX = getWidth() * (scale - 1) / 2;
                float maxY = getHeight() * (scale - 1) / 2;
                setTranslationX(clamp(getTranslationX() - distanceX, -maxX, maxX));
                setTranslationY(clamp(getTranslationY() - distanceY, -maxY, maxY));
                return true;
            }
        });
    }

    private void setZoom(float newScale) {
        scale = clamp(newScale, 1f, MAX_SCALE);
        setScaleX(scale);
        setScaleY(scale);
        // Back at 1x the offset is cleared, so the image returns to its place.
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (viewPager != null) {
            // This is also set for two fingers at 1x, so the pager does not take the start of a
            // pinch as a swipe.
            viewPager.requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        super.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
