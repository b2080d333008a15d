/*
 * Home screen fragment showing the user's balance, a rotating line of flow messages and an ad
 * banner. onCreateView binds views and creates httpImpl first, because the two requests started
 * next (200081 for balance, 200051 for messages) report back into those views. Balance results are
 * cached in shared preferences under "mbcoin", "Surplus" and "Used"; message results are turned
 * into strings that a Handler cycles through every five seconds. A broadcast receiver either
 * redraws from the cached balance or re-fetches messages, and pull-down refresh repeats both
 * requests. Both requests retry through setOneAgainLister and getAgainKey on "MWC:0005"; onDestroy
 * unregisters the receiver and stops the cycle.
 */
package com.drarano.bb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.drarano.bb.ParentFragment;
import com.drarano.bb.R;
import com.drarano.bb.bean.ADBean;
import com.drarano.bb.bean.User200051Dto;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.MyHttpCilentImpl;
import com.drarano.bb.response.User200051Response;
import com.drarano.bb.response.User200081Response;
import com.drarano.bb.ui.FlowStockActivity;
import com.drarano.bb.ui.MyGiftActivity;
import com.drarano.bb.ui.PullMessageActivity;
import com.drarano.bb.ui.widget.AutoTextView;
import com.drarano.bb.ui.widget.ImageCycleView;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToolString;
import com.drarano.bb.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 * 
 */
public class HomeFragment extends ParentFragment implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private View view;
	// 手动滚动
	private PullToRefreshScrollView home_scrollView;
	private AutoTextView home_info;
	private ImageView home_msg_point;
	private TextView tv_message;

	private ImageCycleView ad_view;
	private ImageButton btn_home_exchange;
	private ImageButton btn_home_present;
	private ImageButton btn_home_pay;
	private ImageButton btn_home_gift;
	private ImageButton home_more;

	private TextView home_use_flow;
	private TextView home_use_mcoin;

	private Context mContext;
	private String head;
	/**
	 * 每个首页自己的滚动计数
	 */
	private int sCount = 0;
	private String yd, lt, dx;

	private MyHttpCilentImpl httpImpl;
	private List<String> userInfo = new ArrayList<String>();
	List<ADBean> listADbeans;

	// 定义成员变量
	final Handler handler = new Handler();

	// 定义运行体：每5秒滚动显示下一条消息

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each tick advances the counter and shows the entry at sCount modulo size: with three
			// entries initscroll leaves sCount at 3, so ticks show indexes 1, 2, 0, 1 and so on.
			home_info.next();
			sCount++;
			// Resetting to userInfo.size() keeps the counter below the int limit while mapping
			// back to index 0.
			if (sCount >= Integer.MAX_VALUE) {
				sCount = userInfo.size();
			}
			home_info.setText(userInfo.get(sCount % userInfo.size()));
			// With a single entry the text is set once and the cycle stops instead of reposting.
			if (userInfo.size() > 1) {
				handler.postDelayed(this, 5000);
			}

		}
	};

	private BroadcastReceiver mhongbaoZCReceiver1 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The balance action redraws only from the values getMCoin cached, without a request;
			// the message action starts a fresh 200051 request.
			if ("drarano.bb.broadcast.getYEXXBroadcast".equals(intent.getAction())) {
				String meb = SharedPreferencesUtil.getInstance(context)
						.getSharedString("mbcoin");
				int flowcount = SharedPreferencesUtil.getInstance(context)
						.getSharedInt("Surplus");// 可用流量
				home_use_mcoin.setText(meb + "个");
				home_use_flow.setText(ToolString.flowFomate(flowcount + ""));
			} else if ("drarano.bb.broadcast.pullMessageBroadcast"
					.equals(intent.getAction())) {
				getMinfo();
			}
		}
	};

	private int[] ids = { R.drawable.home_banner1, R.drawable.home_banner2,
			R.drawable.home_banner3 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		mContext = getActivity();
		initView();
		initAD();
		getMCoin();
		getMinfo();
		regReceiver1();
		return view;
	}

	private void initscroll(List<User200051Dto> hbBean) {
		userInfo.clear();
		// Only isp values "1", "2" and "3" produce an entry, each as volume plus "M" and a carrier
		// label; other values are skipped. A null or empty list hides the new-message dot and
		// shows one default line.
		if (hbBean != null && hbBean.size() > 0) {
			for (int i = 0; i < hbBean.size(); i++) {
				if (hbBean.get(i).getIsp().equals("1")) {
					userInfo.add(hbBean.get(i).getVolume() + "M" + "（中国移动）惊喜连连...");
				} else if (hbBean.get(i).getIsp().equals("2")) {
					userInfo.add(hbBean.get(i).getVolume() + "M" + "（中国电信）惊喜连连...");
				} else if (hbBean.get(i).getIsp().equals("3")) {
					userInfo.add(hbBean.get(i).getVolume() + "M" + "（中国联通）惊喜连连...");
				}
			}
			home_msg_point.setVisibility(View.VISIBLE);// 新消息提示
		} else {
			home_msg_point.setVisibility(View.GONE);
			userInfo.add("宝宝，请注意查收最新消息");
		}

		// Starting sCount at the list size makes the first tick show index 1, since index 0 is set
		// just below. Removing pending callbacks first keeps a single cycle running when this is
		// called again by refresh, broadcast or a returned result.
		sCount = userInfo.size();
		home_info.setText(userInfo.get(0));
		// 开始运行
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 5000);
	}

	private void getMinfo() {
		String desKye = SharedPreferencesUtil.getInstance(getActivity())
				.getSharedString("SHAREDPREFERENCES_DES_KEY");
		String param = "{\"code\":\"200051\"}";
		String eparam = Utils.Encrypt(param, desKye);

		httpImpl.user200051(eparam, new AdapterCallBack() {

			@Override
			public void onStart() {
				// Any open dialog is closed before the loading dialog is shown.
				destroyDialog();
				loading("正在加载数据，请稍等...");
			}

			@Override
			public void onSuccess(Object object) {
				destroyDialog();
				User200051Response response = (User200051Response) object;
				// The list is kept in a field so the failure path and onActivityResult can rebuild
				// the scroll from the last received data.
				hbBean = response.getHb();
				initscroll(hbBean);
				home_scrollView.onRefreshComplete();
			}

			@Override
			public void onFailure(Object object) {
				destroyDialog();
				home_scrollView.onRefreshComplete();
				String str = (String) object;
				if ("MWC:0005".equals(str)) {
					setOneAgainLister(new OneAgain() {

						@Override
						public void doOneAgain() {
							getMinfo();
						}
					});
					getAgainKey();
				} else {
					// Other failures redraw the last received list, or the default line if none
					// has arrived yet.
					initscroll(hbBean);
				}
			}
		});
	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
		}

		@Override
		public void displayImage(int image, ImageView imageView) {
			imageView.setBackgroundResource(image);
		}

	};

	private void regReceiver1() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("drarano.bb.broadcast.pullMessageBroadcast");
		intentFilter.addAction("drarano.bb.broadcast.getYEXXBroadcast");
		getActivity().registerReceiver(mhongbaoZCReceiver1, intentFilter);
	}

	/**
	 * Ad cycling follows the fragment's visibility: pushImageCycle on pause, startImageCycle on
	 * resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		ad_view.pushImageCycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		ad_view.startImageCycle();
	}

	private void getMCoin() {// 余额信息
		String desKye = SharedPreferencesUtil.getInstance(getActivity())
				.getSharedString("SHAREDPREFERENCES_DES_KEY");
		String param = "{\"code\":\"200081\"}";
		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.user200081(eparam, new AdapterCallBack() {

			@Override
			public void onStart() {
				destroyDialog();
			}

			@Override
			public void onSuccess(Object object) {
				destroyDialog();
				User200081Response response = (User200081Response) object;
				String mbCoin = response.getMonbi();
				SharedPreferencesUtil.getInstance(getActivity())
						.setSharedString("mbcoin", mbCoin);
				home_use_mcoin.setText(mbCoin + "个");
				yd = response.getUn1();
				lt = response.getUn3();
				dx = response.getUn2();
				// Available flow is the sum of the three un values: "100", "20" and "30" give 150,
				// cached as "Surplus" and shown through ToolString.flowFomate.
				int allcount = Integer.valueOf(yd) + Integer.valueOf(dx)
						+ Integer.valueOf(lt);// 总可用流量

				SharedPreferencesUtil
						.getInstance(getActivity())
						.setSharedInt("Surplus", allcount);// 可用流量缓存

				// Used flow is likewise the sum of u1, u2 and u3, cached as "Used" for other
				// screens.
				int used = Integer.valueOf(response.getU1())
						+ Integer.valueOf(response.getU2())
						+ Integer.valueOf(response.getU3());// 总已使用流量
				SharedPreferencesUtil.getInstance(getActivity())
						.setSharedInt("Used", used);// 已使用流量缓存

				home_use_flow.setText(ToolString.flowFomate(allcount + ""));
				home_scrollView.onRefreshComplete();
			}

			@Override
			public void onFailure(Object object) {
				destroyDialog();
				home_scrollView.onRefreshComplete();
				String str = (String) object;
				// Failures other than "MWC:0005" leave the shown balance unchanged and only end
				// the refresh.
				if ("MWC:0005".equals(str)) {
					setOneAgainLister(new OneAgain() {

						@Override
						public void doOneAgain() {
							getMCoin();
						}
					});
					getAgainKey();
				}
			}
		});
	}

	private void initView() {
		home_scrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.home_scrollView);

		btn_home_exchange = (ImageButton) view
				.findViewById(R.id.btn_home_exchange);
		btn_home_exchange.setOnClickListener(new HomeOnClickLis());
		btn_home_present = (ImageButton) view
				.findViewById(R.id.btn_home_present);
		btn_home_present.setOnClickListener(new HomeOnClickLis());
		btn_home_pay = (ImageButton) view.findViewById(R.id.btn_home_pay);
		btn_home_pay.setOnClickListener(new HomeOnClickLis());
		btn_home_gift = (ImageButton) view.findViewById(R.id.btn_home_gift);
		btn_home_gift.setOnClickListener(new HomeOnClickLis());
		home_more = (ImageButton) view.findViewById(R.id.home_more);
		home_more.setOnClickListener(new HomeOnClickLis());

		home_use_flow = (TextView) view.findViewById(R.id.home_use_flow);
		home_use_mcoin = (TextView) view.findViewById(R.id.home_use_mcoin);
		home_info = (AutoTextView) view.findViewById(R.id.home_info);
		home_msg_point = (ImageView) view.findViewById(R.id.home_msg_point);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		tv_message.setOnClickListener(new HomeOnClickLis());
		// httpImpl is created here, so initView must run before getMCoin and getMinfo in
		// onCreateView.
		httpImpl = new MyHttpCilentImpl(mContext);
		initRefreshList();
	}

	private void initRefreshList() {
		home_scrollView.setOnRefreshListener(this);
		// Only pull from the top is enabled, so onPullUpToRefresh never fires and stays empty.
		home_scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	// 初始化广告条
	private void initAD() {
		ad_view = (ImageCycleView) view.findViewById(R.id.ad_view);
		List<Integer> imageIdList = new ArrayList<Integer>();
		imageIdList.add(R.drawable.home_banner1);
		imageIdList.add(R.drawable.home_banner2);
		imageIdList.add(R.drawable.home_banner3);
		ad_view.setImageResources(imageIdList, mAdCycleViewListener);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; a result code of 1 with an "hbBean" extra replaces the
		// message list and restarts the cycle.
		switch (resultCode) {
		case 1:
			if (data != null) {
				User200051Response response = (User200051Response) data
						.getExtras().getSerializable("hbBean");
				hbBean = response.getHb();
				initscroll(hbBean);
			}
			break;

		default:
			break;
		}

	}

	List<User200051Dto> hbBean;

	@Override
	public void onDestroy() {
		// The receiver is unregistered and the pending tick removed before the superclass runs, so
		// neither touches views after the fragment is gone.
		getActivity().unregisterReceiver(mhongbaoZCReceiver1);
		// 停止消息滚动
		handler.removeCallbacks(runnable);

		super.onDestroy();
	}

	/**
	 * 监听点击
	 * 
	 */
	private class HomeOnClickLis implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The exchange, present and pay buttons open the same stock screen and differ only in
			// the flowType extra; both message entries open PullMessageActivity for a result that
			// onActivityResult handles.
			switch (v.getId()) {
			case R.id.btn_home_exchange:
				Intent excIntent = new Intent(getActivity(),
						FlowStockActivity.class);
				Bundle excBundle = new Bundle();
				excBundle.putString("flowType",
						"EXCHANGE");
				excIntent.putExtras(excBundle);
				startActivity(excIntent);
				break;
			case R.id.btn_home_present:

				Intent preIntent = new Intent(getActivity(),
						FlowStockActivity.class);
				Bundle preBundle = new Bundle();
				preBundle
						.putString("flowType", "GIVE");
				preIntent.putExtras(preBundle);
				startActivity(preIntent);
				break;
			case R.id.btn_home_pay:
				Intent payIntent = new Intent(getActivity(),
						FlowStockActivity.class);
				Bundle payBundle = new Bundle();
				payBundle.putString("flowType",
						"SELFCHARGE");
				payIntent.putExtras(payBundle);
				startActivity(payIntent);
				break;
			case R.id.btn_home_gift:
				Intent giftIntent = new Intent(getActivity(),
						MyGiftActivity.class);
				Bundle giftBundle = new Bundle();
				giftBundle.putString("head", head);
				giftIntent.putExtras(giftBundle);
				startActivity(giftIntent);
				break;
			case R.id.home_more:
				Intent moreIntent = new Intent(getActivity(),
						PullMessageActivity.class);
				startActivityForResult(moreIntent, 0);
				break;
			case R.id.tv_message:
				home_msg_point.setVisibility(View.GONE);// 新消息提示去掉
				Intent msgsIntent = new Intent(getActivity(),
						PullMessageActivity.class);
				startActivityForResult(msgsIntent, 0);
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Both requests end the refresh in their callbacks, so the refresh indicator clears as
		// soon as either one finishes.
		getMinfo();
		getMCoin();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	}

}
