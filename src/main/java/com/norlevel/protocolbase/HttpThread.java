package com.norlevel.protocolbase;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one request on its own thread and hands the result to the listener on the main thread.
 */
public class HttpThread extends Thread {

	public interface IHttpRunnable {
		public HttpResultBeanBase onRun();
	}

	public interface IThreadResultListener {
		public void onHttpForResult(int id, HttpResultBeanBase result, Object key);
	}

	private final int id;
	private final IHttpRunnable runnable;
	private final IThreadResultListener listener;
	private final Object key;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean bRuning = true;

	public HttpThread(int id, IHttpRunnable runnable, IThreadResultListener listener, Object key) {
		this.id = id;
		this.runnable = runnable;
		this.listener = listener;
		this.key = key;
	}

	@Override
	public void run() {
		final HttpResultBeanBase result = runnable.onRun();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A stopped thread delivers nothing; the flag drops before the listener runs.
				if (!bRuning)
					return;
				bRuning = false;
				if (listener != null)
					listener.onHttpForResult(id, result, key);
			}
		});
	}

	public int getID() {
		return id;
	}

	/** 该ID的任务是否还在执行（结果未交付） **/
	public boolean isRuning(int id) {
		return this.id == id && bRuning;
	}

	public void stopRuning() {
		bRuning = false;
	}

	public static HttpThread quickHttpRequest(int id, IHttpRunnable runnable, IThreadResultListener listener, Object key) {
		HttpThread ht = new HttpThread(id, runnable, listener, key);
		ht.start();
		return ht;
	}
}
