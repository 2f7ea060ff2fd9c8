// Stand-in for the LikeButton library's LikeButton: a round view that a tap toggles between
// liked (red) and not liked (grey), telling its OnLikeListener. Taps do nothing while the view
// is not clickable or not enabled.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LikeButton extends FrameLayout {

    private static final int LIKED_COLOR = Color.rgb(0xE5, 0x39, 0x35);
    private static final int UNLIKED_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);

    private final GradientDrawable circle = new GradientDrawable();
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        super(context);
        init();
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        setClickable(true);
        showState();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        onLikeListener = listener;
    }

    public boolean isLiked() {
        return liked;
    }

    /** Sets the state without telling the listener. */
    public void setLiked(boolean liked) {
        this.liked = liked;
        showState();
    }

    @Override
    public boolean performClick() {
        if (isClickable() && isEnabled()) {
            setLiked(!liked);
            if (onLikeListener != null) {
                if (liked) {
                    onLikeListener.liked(this);
                } else {
                    onLikeListener.unLiked(this);
                }
            }
        }
        return super.performClick();
    }

    private void showState() {
        circle.setColor(liked ? LIKED_COLOR : UNLIKED_COLOR);
        setSelected(liked);
    }
}
