/*
 * Lightweight async runner. execute calls onPreExecute on the caller's thread, runs doInBackground
 * on a new Thread, then posts the result to the main looper, where onPostExecute runs unless
 * cancel was called first.
 */
package com.drarano.bb.event;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务：onPreExecute在调用线程，doInBackground在子线程，onPostExecute回到主线程
 */
public abstract class CommandTask<Params, Progress, Result> {
	private volatile boolean cancelled = false;
	private Thread thread;

	public final CommandTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		// The Handler is bound to the main looper, so onPostExecute runs on the UI thread
		// whichever thread called execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		thread = new Thread() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cancelling only suppresses delivery. doInBackground still runs to the
						// end unless it checks isCancelled or reacts to the interrupt.
						if (!cancelled) {
							onPostExecute(result);
						}
					}
				});
			}
		};
		thread.start();
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		if (mayInterruptIfRunning && thread != null) {
			thread.interrupt();
		}
		return true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}
}
