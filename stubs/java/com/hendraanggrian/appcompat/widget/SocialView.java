// Stand-in for the SocialView library's SocialView interface: a text view whose hashtags can be
// clicked.
package com.hendraanggrian.appcompat.widget;

public interface SocialView {

    /** Called with the clicked hashtag, without its leading '#'. */
    interface OnClickListener {

        void onClick(SocialView view, CharSequence text);
    }

    void setOnHashtagClickListener(OnClickListener listener);
}
