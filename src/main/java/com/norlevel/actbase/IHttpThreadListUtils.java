/*
 * Declares the contract for a registry of HttpThread requests keyed by integer id. It covers
 * starting requests, with an optional check for a running id, asking whether an id is running, and
 * detaching or stopping one entry or all of them.
 */
package com.norlevel.actbase;

import com.norlevel.protocolbase.HttpThread;

public interface IHttpThreadListUtils {

	/**
	 * 任务是否正在执行，不开启线程，只从集合中取出线程，判断线程是否正在运行中
	 * **/
	public abstract boolean isRequest(int id);

	/**
	 * 直接请求HTTP，此方法默认不检查线程是否在运行
	 * **/
	public abstract HttpThread quickHttpRequest(final int id, final HttpThread.IHttpRunnable runnable);

	/**
	 * Overloads without a listener leave its choice to the implementation.
	 */
	public abstract HttpThread quickHttpRequest(final int id, final HttpThread.IHttpRunnable runnable, Object key);

	public abstract HttpThread quickHttpRequest(final int id, final HttpThread.IHttpRunnable runnable, Object key, boolean bRuning);

	/**
	 * bRuning 为 true 时检查，如果该ID的线程正在运行则不开启新线程，直接返回该线程
	 * **/
	public abstract HttpThread quickHttpRequest(final int id, final HttpThread.IHttpRunnable runnable,
			final HttpThread.IThreadResultListener listener, Object key, boolean bRuning);

	/** 移除HTTP线程 **/
	public abstract void removeHttpThread(int id);

	/** 移除HTTP线程，并停止线程 **/
	public abstract void removeAndStopHttpThread(int id);

	/** 清除所有HTTP线程，并停止线程 **/
	public abstract void clearAndStopHttpThread();

	/** 按ID获取线程 **/
	public abstract HttpThread getThreadByID(int id);

}
