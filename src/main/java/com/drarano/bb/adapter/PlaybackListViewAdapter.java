/*
 * Builds one list row per VideoInfo, showing its name and a background image picked by position:
 * positions 0, 3 and 4 use list_video_press, all others use list_video_normal. A fresh row is
 * inflated on every getView call, and the item is kept as the row's tag.
 */
package com.drarano.bb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.bb.R;
import com.drarano.bb.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class PlaybackListViewAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * Rebound on every getView call, so these point only at the last row built.
	 */
	private TextView textName;
	private ImageView imgPic;

	private List<VideoInfo> mlist = new ArrayList<VideoInfo>();

	public PlaybackListViewAdapter(Context context, List<VideoInfo> list) {

		this.mcontext = context;
		this.mlist = list;

	}

	@Override
	public int getCount() {

		return mlist.size();
	}

	@Override
	public Object getItem(int index) {

		return mlist.get(index);
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@Override
	public View getView(int index, View reView, ViewGroup parent) {

		View view = LayoutInflater.from(mcontext).inflate(
				R.layout.playback_listview_item, null);
		textName = (TextView) view.findViewById(R.id.palyback_video_name);
		imgPic = (ImageView) view.findViewById(R.id.palyback_video_image);

		VideoInfo videoInfo = mlist.get(index);
		// A null item leaves the inflated row empty and untagged.
		if (videoInfo != null) {
			textName.setText(videoInfo.getVideoName());
			if (index == 0) {

				imgPic.setBackgroundResource(R.drawable.list_video_press);
			} else if (index == 3) {

				imgPic.setBackgroundResource(R.drawable.list_video_press);
			} else if (index == 4) {

				imgPic.setBackgroundResource(R.drawable.list_video_press);
			} else {

				imgPic.setBackgroundResource(R.drawable.list_video_normal);
			}
			// Lets click handlers read the VideoInfo straight from the row view.
			view.setTag(videoInfo);

		}

		return view;
	}

}
