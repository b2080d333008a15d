/*
 * Receives request lifecycle events; MyRequestCallBack calls onStart, onSuccess and onFailure on
 * it.
 */
package com.drarano.bb.http;

/**
 * 
 * @Description 回调接口
 */
public interface Callback {
	public void onStart();

	public void onSuccess(Object bean);

	public void onFailure(Object error);

	public void cancel();

	public void onProgressUpdate();
}
