/*
 * Gives every Callback method an empty body, so users override only the events they need.
 */
package com.drarano.bb.http;

/**
 * 
 * @Description 回调接口的适配器
 */
public class AdapterCallBack implements Callback {
	public void onStart() {
	}

	public void onSuccess(Object success) {
	}

	public void onFailure(Object error) {
	}

	public void cancel() {

	}

	public void onProgressUpdate() {

	}
}
