/*
 * Fetches the gifts received over the last three months and shows them in a pull-to-refresh list,
 * with their count and total volume, beside the user's avatar. onCreateView reads the "head" extra
 * and the stored phone, then init sends one encrypted request. Its callback replaces lists, sums
 * the volumes, updates both text views and the no-data layout, and hands the list to the adapter.
 * A "MWC:0005" failure registers a retry and calls getAgainKey. MyTask downloads bytes from a URL
 * off the main thread and shows them in the avatar view.
 */
package com.drarano.bb.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarano.bb.ParentFragment;
import com.drarano.bb.R;
import com.drarano.bb.adapter.GiftToAdapter;
import com.drarano.bb.bean.Json200101Dto;
import com.drarano.bb.bean.User200101Dto;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.MyHttpCilentImpl;
import com.drarano.bb.response.User200101Response;
import com.drarano.bb.ui.widget.CircleImageView;
import com.drarano.bb.util.SDCardHelper;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ReceiveGiftFragment extends ParentFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private ListView list_gift = null;
	private PullToRefreshListView pullToRefreshListView;
	private TextView list_count, gift_all_flow;
	private String count;
	/**
	 * Starts empty and is handed to the adapter when it is built. onSuccess replaces it with the
	 * response list, so the adapter only sees new rows through setData.
	 */
	private ArrayList<User200101Dto> lists = new ArrayList<User200101Dto>();
	private MyHttpCilentImpl httpImpl;
	private GiftToAdapter adapter;
	private String head;
	private LinearLayout noLayout;
	private CircleImageView circleImageView;
	/**
	 * SDimage is the stored phone followed by "my.png", for example "abc" gives "abcmy.png".
	 */
	private String phone, SDimage;
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.receivegift_fragment, container, false);
		noLayout = (LinearLayout) view.findViewById(R.id.no_msg);
		httpImpl = new MyHttpCilentImpl(getActivity());

		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list_gift);
		/**
		 * 收到的礼物个数
		 */
		list_count = (TextView) view.findViewById(R.id.gift_flow_index);
		/**
		 * 收到的流量总数
		 */
		gift_all_flow = (TextView) view.findViewById(R.id.gift_all_flow);
		circleImageView = (CircleImageView) view.findViewById(R.id.imageView1);
		Intent intent = getActivity().getIntent();
		// Read from the launching Activity's intent extras, not from this fragment's arguments.
		head = intent.getExtras().getString("head");
		phone = SharedPreferencesUtil.getInstance(getActivity()).getSharedString("PHONE");
		SDimage = phone+"my.png";//sd卡图片命名
		// init sends the request before initRefreshList creates the adapter. onSuccess calls
		// adapter.setData, so it relies on the callback arriving after this method has returned.
		init();
		initRefreshList();
		return view;
	}

	/**
	 * 显示头像
	 */
	private void getImagview(){
		if (Constant.headImg != null) {
			ImageLoader.getInstance().displayImage(Constant.headImg,
					circleImageView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The avatar is reloaded on every resume; when Constant.headImg is null the view keeps
		// whatever it already shows.
		getImagview();
	}

	/**
	 * super is not called, so nothing is added to outState here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void initRefreshList() {

		pullToRefreshListView.setOnRefreshListener(this);
		// Only a pull from the top starts a refresh, which is why onPullUpToRefresh can stay
		// empty.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_gift = pullToRefreshListView.getRefreshableView();

		adapter = new GiftToAdapter(getActivity(), lists,
				"2");
		list_gift.setAdapter(adapter);
	}

	private void init() {
		user200101();

	}

	private void user200101() {
		// The key is read on each call, so a retry through doOneAgain reads it again instead of
		// reusing this value.
		final String desKye = SharedPreferencesUtil.getInstance(getActivity())
				.getSharedString("SHAREDPREFERENCES_DES_KEY");
		// The query window runs from three months before today up to now, in the format Utils
		// produces.
		String begin = Utils.formatterBeforeThreeMonth();
		String end = Utils.formatterNow();
		Json200101Dto json200101Dto = new Json200101Dto("200101",
				"2", begin, end);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(json200101Dto);
		String eparam = Utils.Encrypt(jsonStr, desKye);
		httpImpl.user200101(eparam, new AdapterCallBack() {

			@Override
			public void onStart() {
				super.onStart();
				loading("正在获取收到的历史数据，请稍等...");

			}

			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				destroyDialog();
				User200101Response u = (User200101Response) o;
				// The field now points at the response list, so count and sum below reflect only
				// this load.
				lists = u.getHis();
				count = String.valueOf(lists.size());
				list_count.setText(count + "(个)");
				double allFlow = 0;
				if (!lists.isEmpty()) {
					for (int i = 0; i < lists.size(); i++) {
						allFlow += Double
								.valueOf(lists.get(i).getVolume());
					}
					// Whole totals drop the decimal part. Volumes 10 and 20 sum to 30.0 and show
					// "30M"; 10 and 20.5 sum to 30.5 and show "30.5M".
					if (allFlow % 1 == 0) {
						gift_all_flow.setText(((long) allFlow) + "M");
					} else {
						gift_all_flow.setText(allFlow + "M");
					}

					noLayout.setVisibility(View.GONE);
				} else {
					noLayout.setVisibility(View.VISIBLE);
					gift_all_flow.setText("0M");
				}
				// An empty result reaches setData too, so rows of an earlier load do not stay on screen.
				if (lists != null) {
					adapter.setData(lists);
				}

			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				destroyDialog();
				String msg = (String) o;
				// This code starts a key renewal and a retry of the same request. Any other
				// message is shown as a toast, along with the no-data layout.
				if ("MWC:0005".equals(msg)) {
					// The retry is registered before getAgainKey runs, so it is already in place
					// when the key request completes.
					setOneAgainLister(new OneAgain() {

						@Override
						public void doOneAgain() {

							user200101();
						}
					});
					getAgainKey();
				} else {
					noLayout.setVisibility(View.VISIBLE);
					ToastUtil.showTextToast(getActivity(), msg);
				}

			}

		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down only hides the indicator after 1000 ms; it does not call user200101 again.
		pullToRefreshListView.postDelayed(new Runnable() {

			@Override
			public void run() {

				pullToRefreshListView.onRefreshComplete();
			}

		}, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}


	/**
	 * Fetches the bytes at params[0]; context is kept only for the SD card write.
	 */
	class MyTask extends AsyncTask<String, Void, byte[]> {
		private Context context;

		public MyTask(Context context){
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				// A non-200 response skips the read and reaches the final return null, as does any
				// exception.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					bis = new BufferedInputStream(conn.getInputStream());// 获取输入流
					// Reads in 8 KB chunks, appending each one until read returns -1 at end of
					// stream.
					byte[] buffer = new byte[1024 * 8];
					int c = 0;
					while ((c = bis.read(buffer)) != -1) {
						baos.write(buffer, 0, c);// 写缓冲区
						baos.flush();
					}
					return baos.toByteArray();// 转换成字节数组，返回
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This finally block also runs after the return inside try, so the input stream is
				// closed on success as well. Closing a ByteArrayOutputStream has no effect on the
				// array already returned.
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] bytes) {
			super.onPostExecute(bytes);
			// The bytes are shown and also written to the SD card under SDimage in the "drarano"
			// folder.
			if (bytes != null) {
				// decodeByteArray returns null when the bytes are not a decodable image.
				Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);// 生成位图
				circleImageView.setImageBitmap(bmp);
				SDCardHelper.saveFileToSDCardPrivateDir(bytes, "drarano",SDimage,context);//下载图片存入SD卡
			}
		}
	}
}
