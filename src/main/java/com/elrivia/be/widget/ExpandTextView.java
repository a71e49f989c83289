/*
 * Builds in code a vertical layout of two TextViews: the content, and a switch under it. setText
 * lets the content lay out with no line limit. After layout it checks the line count to decide
 * whether the switch is needed, then folds the content to three lines. Tapping the switch flips
 * expanded, and applyState sets both the line limit and the label from that flag.
 */
package com.elrivia.be.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;

/**
 * A text shown folded to a few lines, with a "展开"/"收起" switch under it when it is longer.
 */
public class ExpandTextView extends LinearLayout {

    private static final int FOLDED_LINES = 3;

    private TextView tvContent;
    private TextView tvSwitch;
    private boolean expanded;

    public ExpandTextView(Context context) {
        super(context);
        init(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        tvContent = new TextView(context);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setTextColor(ContextCompat.getColor(context, R.color.views_text_main));
        tvContent.setEllipsize(TextUtils.TruncateAt.END);
        addView(tvContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvSwitch = new TextView(context);
        tvSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvSwitch.setTextColor(ContextCompat.getColor(context, R.color.views_accent));
        tvSwitch.setVisibility(GONE);
        tvSwitch.setOnClickListener(v -> {
            expanded = !expanded;
            applyState();
        });
        addView(tvSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the text folded; the switch appears once the laid-out text runs past the folded lines.
     */
    public void setText(String text) {
        expanded = false;
        // The limit is lifted before the new text goes in, so the count measured after layout is
        // the full one, not the old folded one.
        tvContent.setMaxLines(Integer.MAX_VALUE);
        tvContent.setText(text);
        tvSwitch.setVisibility(GONE);
        // The line count is known only after layout, hence the post. A five-line text shows the
        // switch; a three-line text keeps it hidden.
        tvContent.post(() -> {
            if (tvContent.getLineCount() > FOLDED_LINES) {
                tvSwitch.setVisibility(VISIBLE);
            }
            applyState();
        });
    }

    private void applyState() {
        tvContent.setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
        tvSwitch.setText(expanded ? "收起" : "展开");
    }
}
