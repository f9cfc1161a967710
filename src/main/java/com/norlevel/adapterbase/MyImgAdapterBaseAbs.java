package com.norlevel.adapterbase;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An adapter whose rows load pictures from URLs.
 */
public abstract class MyImgAdapterBaseAbs<T> extends MyAdapterBaseAbs<T> {

	/**
	 * Loads url into view; defaultRes shows while loading, for an empty url and on failure.
	 */
	public void getAsyncBitMap(ImageView view, String url, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
