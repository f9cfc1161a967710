package com.norlevel.actbase;

import android.widget.ImageView;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.HttpThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Screen base that starts requests on worker threads and gets their results back on the main
 * thread in onHttpResult.
 */
public abstract class HttpMyActBase extends MyActBase implements HttpThread.IThreadResultListener {

	private final HttpThreadListUtils httpThreadListUtils = new HttpThreadListUtils(this);

	/** 显示加载并发起请求 **/
	public HttpThread quickHttpRequest(int id, HttpThread.IHttpRunnable runnable) {
		return quickHttpRequest(id, runnable, null, false);
	}

	/**
	 * key comes back with the result; bRuning true reuses a request of this id still running.
	 */
	public HttpThread quickHttpRequest(int id, HttpThread.IHttpRunnable runnable, Object key, boolean bRuning) {
		showLoading();
		return httpThreadListUtils.quickHttpRequest(id, runnable, key, bRuning);
	}

	@Override
	public void onHttpForResult(int id, HttpResultBeanBase result, Object key) {
		hideLoading();
		removeHttpThread(id);
		onHttpResult(id, result, key);
	}

	/** 请求结果（从不为 null，失败时 code 为 801） **/
	protected abstract void onHttpResult(int id, HttpResultBeanBase result, Object key);

	protected void removeHttpThread(int id) {
		httpThreadListUtils.removeHttpThread(id);
	}

	/**
	 * Loads url into view; defaultRes shows while loading, for an empty url and on failure.
	 */
	public void getAsyncBitMap(ImageView view, String url, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	@Override
	protected void onDestroy() {
		httpThreadListUtils.clearAndStopHttpThread();
		super.onDestroy();
	}
}
