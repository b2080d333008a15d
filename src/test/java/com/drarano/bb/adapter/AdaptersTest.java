/*
 * Checks three list adapters directly, without a screen: GridAdapter in two modes,
 * PlaybackListViewAdapter and NormalSpinerAdapter. Each adapter gets sample items and is asked for
 * row views. Each row's tag, texts and background resource are then compared with fixed expected
 * values.
 */
package com.drarano.bb.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarano.bb.AppTestBase;
import com.drarano.bb.R;
import com.drarano.bb.bean.VideoInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the adapters render their items through their layouts. */
public class AdaptersTest extends AppTestBase {

	@Test
	public void eachRendersItsItemsThroughItsLayout() {
		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		// Nine items give positions 0 to 8, so grid positions 3, 5 and 8 can be checked.
		for (int i = 0; i < 9; i++) {
			VideoInfo v = new VideoInfo();
			v.setVideoName("视频" + i);
			v.setCreatTime("2020/1/1");
			videos.add(v);
		}
		// The third argument selects the mode. Modes 1 and 2 yield different lengths and pictures
		// for the same items.
		GridAdapter pictures = new GridAdapter(app, videos, 1);
		assertEquals(9, pictures.getCount());
		// Mode 1 at position 5 expects 02:12 with pic_02. Mode 2 at positions 3 and 8 expects
		// video_04 and video_03. Length and picture therefore follow position and mode, not the
		// item's own fields.
		check(pictures.getView(5, null, null), videos.get(5), "02:12", R.drawable.pic_02);
		GridAdapter films = new GridAdapter(app, videos, 2);
		check(films.getView(3, null, null), videos.get(3), "05:32", R.drawable.video_04);
		check(films.getView(8, null, null), videos.get(8), "11:12", R.drawable.video_03);

		PlaybackListViewAdapter playback = new PlaybackListViewAdapter(app, videos);
		// Row 0 expects the pressed background and row 1 the normal one, so only the first row is
		// marked.
		for (int i : new int[] {0, 1}) {
			View row = playback.getView(i, null, null);
			assertEquals(videos.get(i), row.getTag());
			assertEquals("视频" + i, ((TextView) row.findViewById(R.id.palyback_video_name)).getText().toString());
			assertEquals(i == 0 ? R.drawable.list_video_press : R.drawable.list_video_normal,
					shadowOf(row.findViewById(R.id.palyback_video_image).getBackground()).getCreatedFromResId());
		}

		NormalSpinerAdapter spinner = new NormalSpinerAdapter(app);
		spinner.refreshData(Arrays.asList("中国移动", "中国电信"));
		assertEquals(2, spinner.getCount());
		// The spinner row is built with a FrameLayout parent, while the grid and playback rows are
		// built with null.
		View row = spinner.getView(1, null, new FrameLayout(app));
		assertEquals("中国电信", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
	}

	private static void check(View item, VideoInfo video, String length, int picture) {
		assertEquals(video, item.getTag());
		assertEquals(video.getVideoName(), ((TextView) item.findViewById(R.id.video_text_name)).getText().toString());
		// The shown time is compared with a fixed string, not with the creation time set on each
		// item.
		assertEquals("2015/7/22", ((TextView) item.findViewById(R.id.video_text_time)).getText().toString());
		assertEquals(length, ((TextView) item.findViewById(R.id.video_text_length)).getText().toString());
		assertEquals(picture, shadowOf(item.findViewById(R.id.video_img_bg).getBackground()).getCreatedFromResId());
	}
}
