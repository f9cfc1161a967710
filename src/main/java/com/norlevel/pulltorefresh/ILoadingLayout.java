/*
 * Setters for the labels, loading drawable and text typeface of a pull-to-refresh loading layout.
 * Each implementation decides how these values are shown.
 */
package com.norlevel.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);

    public void setPullLabel(CharSequence label);

    public void setRefreshingLabel(CharSequence label);

    public void setReleaseLabel(CharSequence label);
    
    public void setTextTypeface(Typeface tf);
    
}
