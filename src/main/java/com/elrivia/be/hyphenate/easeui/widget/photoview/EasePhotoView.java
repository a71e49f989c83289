package com.elrivia.be.hyphenate.easeui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The big picture of a chat image; it can be turned by the rotate buttons.
 */
public class EasePhotoView extends ImageView {

    public EasePhotoView(Context context) {
        super(context);
    }

    public EasePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture turned by the given degrees (clockwise), counted from upright.
     */
    public void setRotationTo(float rotationDegree) {
        setRotation(rotationDegree);
    }
}
