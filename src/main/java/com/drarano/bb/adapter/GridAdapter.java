/*
 * Fills a grid of VideoInfo items, showing each item's name and time together with a thumbnail and
 * a length label picked from a fixed set by position. The constructor's type chooses between a
 * cycle of four pictures (type 1) and a cycle of six video images (any other type). A new cell is
 * inflated on every getView call, the passed view is not reused, and the item is stored as the
 * cell's tag.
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

public class GridAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * These widget fields are reassigned on each getView call and refer only to the most recently
	 * built cell, so they hold no per-row state.
	 */
	private TextView textTime;
	private TextView textName;
	private TextView textLength;
	private ImageView imgPic;

	private List<VideoInfo> mlist = new ArrayList<VideoInfo>();
	/**
	 * 1 selects the four-picture cycle; any other value selects the six-image cycle.
	 */
	private int mtype = 1;

	public GridAdapter(Context context, List<VideoInfo> list, int type) {

		this.mcontext = context;
		this.mlist = list;
		this.mtype = type;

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

		// Inflating without reusing reView means every scroll builds a new view, and the fields
		// below are rebound to it.
		View view = LayoutInflater.from(mcontext).inflate(
				R.layout.monitoring_gridview_item, null);
		textTime = (TextView) view.findViewById(R.id.video_text_time);
		textName = (TextView) view.findViewById(R.id.video_text_name);
		textLength = (TextView) view.findViewById(R.id.video_text_length);
		imgPic = (ImageView) view.findViewById(R.id.video_img_bg);

		VideoInfo videoInfo = mlist.get(index);
		// A null item yields the bare inflated layout with no text, image or tag.
		if (videoInfo != null) {
			textName.setText(videoInfo.getVideoName());
			textTime.setText(videoInfo.getCreatTime());
			textTime.setText("2015/7/22");
			if (mtype == 1) {
				// Indexes 0 to 3 map directly; the else branch folds larger indexes back onto the
				// same four cases.
				if (index < 4) {

					switch (index) {
					case 0:
						imgPic.setBackgroundResource(R.drawable.pic_01);
						textLength.setText("03:20");
						break;
					case 1:
						imgPic.setBackgroundResource(R.drawable.pic_02);
						textLength.setText("02:12");
						break;
					case 2:
						imgPic.setBackgroundResource(R.drawable.pic_03);
						textLength.setText("04:35");
						break;
					case 3:
						imgPic.setBackgroundResource(R.drawable.pic_04);
						textLength.setText("03:09");
						break;
					}
				} else {
					// Position modulo 4 written out: index 9 gives 9 - 8 = 1, so it shows pic_02
					// with "02:12", the same as index 1.
					int i = index - index / 4 * 4;

					switch (i) {
					case 0:
						imgPic.setBackgroundResource(R.drawable.pic_01);
						textLength.setText("03:20");
						break;
					case 1:
						imgPic.setBackgroundResource(R.drawable.pic_02);
						textLength.setText("02:12");
						break;
					case 2:
						imgPic.setBackgroundResource(R.drawable.pic_03);
						textLength.setText("04:35");
						break;
					case 3:
						imgPic.setBackgroundResource(R.drawable.pic_04);
						textLength.setText("03:09");
						break;
					}
				}
			} else {
				textLength.setText(videoInfo.getVideoSize() + "");
				if (index < 6) {

					switch (index) {
					case 0:
						imgPic.setBackgroundResource(R.drawable.video_01);
						textLength.setText("03:20");
						break;
					case 1:
						imgPic.setBackgroundResource(R.drawable.video_02);
						textLength.setText("04:55");
						break;
					case 2:
						imgPic.setBackgroundResource(R.drawable.video_03);
						textLength.setText("11:12");
						break;
					case 3:
						imgPic.setBackgroundResource(R.drawable.video_04);
						textLength.setText("08:14");

						imgPic.setBackgroundResource(R.drawable.video_04);
						textLength.setText("05:32");
						break;
					case 4:
						imgPic.setBackgroundResource(R.drawable.video_04);
						textLength.setText("05:32");
						break;
					case 5:
						imgPic.setBackgroundResource(R.drawable.video_04);
						textLength.setText("04:21");
						break;
					}
				} else {
					// Position modulo 6: index 13 gives 13 - 12 = 1, selecting video_02 with
					// "04:55" as at index 1.
					int i = index - index / 6 * 6;

					switch (i) {
					case 0:
						imgPic.setBackgroundResource(R.drawable.video_01);
						textLength.setText("03:20");
						break;
					case 1:
						imgPic.setBackgroundResource(R.drawable.video_02);
						textLength.setText("04:55");
						break;
					case 2:
						imgPic.setBackgroundResource(R.drawable.video_03);
						textLength.setText("11:12");
						break;
					case 3:
						imgPic.setBackgroundResource(R.drawable.video_04);
						textLength.setText("08:14");

						imgPic.setBackgroundResource(R.drawable.video_04);
						textLength.setText("05:32");
						break;
					case 4:
						imgPic.setBackgroundResource(R.drawable.video_04);
						textLength.setText("05:32");
						break;
					case 5:
						imgPic.setBackgroundResource(R.drawable.video_04);
						textLength.setText("04:21");
						break;
					}
				}

			}

			// The tag lets a click handler recover the VideoInfo from the clicked cell.
			view.setTag(videoInfo);

		}

		return view;
	}

}
