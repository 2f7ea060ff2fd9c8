// Stand-in for the SocialView library's SocialTextView: an AppCompatTextView that turns each
// "#tag" (a '#' followed by letters, digits or underscores) of its text into a clickable span.
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class SocialTextView extends AppCompatTextView implements SocialView {

    private SocialView.OnClickListener hashtagListener;

    public SocialTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setOnHashtagClickListener(SocialView.OnClickListener listener) {
        hashtagListener = listener;
    }

    /**
     * Adds a span to each hashtag of the new text. The TextView constructor also calls this, so it
     * must not rely on this class's fields being initialised; the spans read the listener only
     * when clicked.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int length = text.length();
        int i = 0;
        while (i < length) {
            if (text.charAt(i) != '#') {
                i++;
                continue;
            }
            int end = i + 1;
            while (end < length && isTagChar(text.charAt(end))) {
                end++;
            }
            if (end > i + 1) {
                String tag = text.subSequence(i + 1, end).toString();
                spannable.setSpan(new HashtagSpan(tag), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private static boolean isTagChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    private final class HashtagSpan extends ClickableSpan {

        private final String tag;

        HashtagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            if (hashtagListener != null) {
                hashtagListener.onClick(SocialTextView.this, tag);
            }
        }
    }
}
