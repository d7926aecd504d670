package com.seltatix.xiaobai.xc.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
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

    /**
     * A TextView draws no span that covers no character, so an ImageSpan set at a single place (QuestionView's type
     * icon) gets one character of its own to cover there.
     */
    public void setMText(CharSequence text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        for (ImageSpan span : sb.getSpans(0, sb.length(), ImageSpan.class)) {
            int start = sb.getSpanStart(span);
            if (start == sb.getSpanEnd(span)) {
                sb.insert(start, "\uFFFC");
                sb.setSpan(span, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(sb);
    }

    /**
     * Extra space between lines, in pixels (QuestionView passes a dimension already in px).
     */
    public void setLineSpacingDP(int px) {
        setLineSpacing(px, 1.0f);
    }
}
