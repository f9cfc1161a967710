/*
 * Keeps a list of HttpThread requests keyed by integer id so callers can start, look up, detach or
 * stop them. Every request started through quickHttpRequest is appended. The shorter overloads
 * pass the constructor's listener and bRuning false.
 */
package com.norlevel.actbase;

import com.norlevel.protocolbase.HttpThread;

import java.util.List;
import java.util.Stack;

public class HttpThreadListUtils implements IHttpThreadListUtils{

	/**
	 * Ids are not unique here: with bRuning false the same id can be added twice, and
	 * getThreadByID and the remove methods then act on the oldest entry only.
	 */
	private final List<HttpThread> httpThreadList = new Stack<HttpThread>();

	private HttpThread.IThreadResultListener listener = null;
	
	public HttpThreadListUtils(HttpThread.IThreadResultListener listener) {
		this.listener = listener;
	}
	

	/**
	 * 任务是否正在执行，不开启线程，只从集合中取出线程，判断线程是否正在运行中
	 * **/
	public boolean isRequest(int id) {
		HttpThread ht = getThreadByID(id);
		if (ht != null) {
			return ht.isRuning(id);
		}
		return false;
	}

	/**
	 * 直接请求HTTP，此方法默认不检查线程是否在运行
	 * **/
	public HttpThread quickHttpRequest(final int id, final HttpThread.IHttpRunnable runnable) {
		return quickHttpRequest(id, runnable, null, false);
	}

	public HttpThread quickHttpRequest(final int id, final HttpThread.IHttpRunnable runnable, Object key) {
		return quickHttpRequest(id, runnable, key, false);
	}

	public HttpThread quickHttpRequest(final int id, final HttpThread.IHttpRunnable runnable, Object key, boolean bRuning) {
		return quickHttpRequest(id, runnable, listener, key, bRuning);
	}

	/**
	 * bRuning 为 true 时检查，如果该ID的线程正在运行则不开启新线程，直接返回该线程；新线程都记录到列表中
	 * **/
	public HttpThread quickHttpRequest(final int id, final HttpThread.IHttpRunnable runnable, final HttpThread.IThreadResultListener listener, Object key, boolean bRuning) {
		// With bRuning true, a running thread for id is returned as is and no new request or entry
		// is made. Otherwise a new thread is started and appended, and any finished entry for that
		// id stays in the list.
		if (bRuning) {
			HttpThread ht = getThreadByID(id);
			if (ht != null && ht.isRuning(id)) {
				return ht;
			}
		}
		HttpThread ht = HttpThread.quickHttpRequest(id, runnable, listener, key);
		httpThreadList.add(ht);
		return ht;
	}

	/** 移除HTTP线程 **/
	public void removeHttpThread(int id) {
		HttpThread ht = getThreadByID(id);
		if (ht != null) {
			// Detaches without calling stopRuning, unlike removeAndStopHttpThread.
			httpThreadList.remove(ht);
		}
	}

	/** 移除HTTP线程，并停止线程 **/
	public void removeAndStopHttpThread(int id) {
		HttpThread ht = getThreadByID(id);
		if (ht != null) {
			ht.stopRuning();
			httpThreadList.remove(ht);
		}
	}

	/** 清除所有HTTP线程，并停止线程 **/
	public void clearAndStopHttpThread() {
		for (HttpThread ht : httpThreadList) {
			ht.stopRuning();
		}
		httpThreadList.clear();
	}

	/** 按ID获取线程 **/
	public HttpThread getThreadByID(int id) {
		for (HttpThread t : httpThreadList) {
			if (t.getID() == id) {
				return t;
			}
		}
		return null;
	}
}
