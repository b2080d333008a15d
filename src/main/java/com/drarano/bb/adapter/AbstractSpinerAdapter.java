/*
 * Backs a dropdown list. refreshData swaps in a new list and notifies the view. getView shows each
 * item's String.valueOf text in the platform's single-text row layout and reuses recycled rows.
 */
package com.drarano.bb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表适配器：每行显示一项的文字
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 设置数据并刷新
	 */
	public void refreshData(List<T> objects) {
		// The list is stored as passed, by reference. A null list makes getCount throw.
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// convertView is non-null when the list recycles a row, so inflation happens only for new
		// rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(mObjects.get(pos)));
		return convertView;
	}
}
