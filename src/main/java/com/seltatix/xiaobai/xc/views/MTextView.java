package com.seltatix.xiaobai.xc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The question title: a TextView whose text and line spacing QuestionView sets.
 */
public class MTextView extends TextView {

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMText(CharSequence text) {
        setText(text);
    }

    /**
     * Extra space between lines, in pixels (QuestionView passes a dimension already in px).
     */
    public void setLineSpacingDP(int px) {
        setLineSpacing(px, 1.0f);
    }
}
