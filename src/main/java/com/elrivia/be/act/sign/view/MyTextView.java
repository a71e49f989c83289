/*
 * Replaces TextView drawing without calling super.onDraw, so only what this class paints appears.
 * It walks the lines of the view's own Layout and stretches every line except the last to the
 * measured width by spreading the spare width evenly between characters. The last line, and any
 * line ending in a newline, is drawn left-aligned as is. onDraw sets the shared mViewWidth and
 * mLineY baseline that drawScaledText reads.
 */
package com.elrivia.be.act.sign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {
    private int mViewWidth;
    private int mLineY;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint mPaint = getPaint();
        mPaint.setColor(getCurrentTextColor());
        mPaint.drawableState = getDrawableState();
        mViewWidth = getMeasuredWidth();
        String mText = getText().toString();
        mLineY = 0;
        // The first baseline sits one text size below the top, and each later line is one computed
        // line height further down.
        mLineY += getTextSize();
        Layout mLayout = getLayout();
        // With no layout yet nothing is drawn, because the default drawing was skipped.
        if (mLayout == null) {
            return;
        }
        Paint.FontMetrics mFontMetrics = mPaint.getFontMetrics();
        // Line height is ascent-to-descent rounded up, then scaled by the layout's multiplier plus
        // its add; for example, 40.3 px becomes 41, and with multiplier 1.2 and add 2 it becomes
        // (int)(49.2 + 2) = 51.
        int mTextHeight = (int) Math.ceil(mFontMetrics.descent - mFontMetrics.ascent);
        mTextHeight = (int) (mTextHeight * mLayout.getSpacingMultiplier() + mLayout.getSpacingAdd());

        for (int i = 0; i < mLayout.getLineCount(); i++) {
            int lineStart = mLayout.getLineStart(i);
            int lineEnd = mLayout.getLineEnd(i);
            // The natural width of the full line, including any indent, is what the spare width is
            // computed from.
            float width = StaticLayout.getDesiredWidth(mText, lineStart, lineEnd, getPaint());
            String line = mText.substring(lineStart, lineEnd);

            // Only lines before the last are candidates for stretching.
            if (i < mLayout.getLineCount() - 1) {
                if (needScale(line)) {
                    drawScaledText(canvas, lineStart, line, width);
                } else {
                    canvas.drawText(line, 0, mLineY, mPaint);
                }
            } else {
                canvas.drawText(line, 0, mLineY, mPaint);
            }
            mLineY += mTextHeight;
        }
    }

    private void drawScaledText(Canvas canvas, int lineStart, String line, float lineWidth) {
        float x = 0;
        if (isFirstLineOfParagraph(lineStart, line)) {
            String blank = "  ";
            canvas.drawText(blank, x, mLineY, getPaint());
            float bw = StaticLayout.getDesiredWidth(blank, getPaint());
            x += bw;
            line = line.substring(2);
        }
        // Gaps are counted after a two-space indent is removed, so the indent itself is never
        // widened.
        int gapCount = line.length() - 1;
        int i = 0;
        // Two leading ideographic spaces (U+3000) are drawn as one block, which keeps that indent
        // at its natural width.
        if (line.length() > 2 && line.charAt(0) == 0x3000 && line.charAt(1) == 0x3000) {
            String substring = line.substring(0, 2);
            float cw = StaticLayout.getDesiredWidth(substring, getPaint());
            canvas.drawText(substring, x, mLineY, getPaint());
            x += cw;
            i = 2;
        }
        float d = (mViewWidth - lineWidth) / gapCount;
        for (; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, mLineY, getPaint());
            x += cw + d;
        }
    }

    private boolean isFirstLineOfParagraph(int lineStart, String line) {
        // A line counts as a paragraph start when it is longer than three characters and begins
        // with two ASCII spaces.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean needScale(String line) {
        // Null or empty lines, and lines that end with a newline and so close a paragraph, are
        // drawn without stretching.
        return line != null && line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }


}
