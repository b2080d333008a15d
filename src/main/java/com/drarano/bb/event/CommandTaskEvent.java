/*
 * Runs a BasicUIEvent command in doInBackground, showing a loading dialog with the tips text
 * beforehand and closing it afterwards on whichever host was given. Each constructor sets just one
 * host, and null tips means no dialog at all.
 */
package com.drarano.bb.event;

import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;

/**
 * 界面事件异步任务
 */
public final class CommandTaskEvent extends CommandTask<Object, Object, Object> {
	private BasicUIEvent uiEvent;
	private ParentFragment pf = null;
	private ParentFragmentActivity pfa = null;
	private String tips;

	public CommandTaskEvent(BasicUIEvent basicUIEvent, ParentFragment context,
			String tips) {
		uiEvent = basicUIEvent;
		pf = context;
		this.tips = tips;
	}

	public CommandTaskEvent(BasicUIEvent basicUIEvent,
			ParentFragmentActivity context, String tips) {
		uiEvent = basicUIEvent;
		pfa = context;
		this.tips = tips;
	}

	@Override
	public Object doInBackground(Object... params) {
		// Expects the command number as text first and the item second, which is how
		// UICore.eventTask passes them.
		int CommandID = Integer.parseInt(params[0].toString());
		uiEvent.execute(CommandID, params[1]);
		return null;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if (tips != null && pf != null) {
			pf.loading(tips);
		}
		if (tips != null && pfa != null) {
			pfa.loading(tips);
		}
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (tips != null && pf != null) {
			pf.destroyDialog();
		}
		if (tips != null && pfa != null) {
			pfa.destroyDialog();
		}

	}
}
