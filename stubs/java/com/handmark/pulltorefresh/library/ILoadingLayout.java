// Stand-in for the pull-to-refresh loading-layout setters (accepted, shown nowhere).
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setTextTypeface(Typeface tf);
}
