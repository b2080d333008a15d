/*
 * Shows the user's profile page: the stored username, a cached coin balance and remaining-flow
 * total, and rows that open the settings, password, gift, FAQ and about screens. onCreateView
 * inflates the layout, creates the HTTP client and the logout dialog, wires the views and
 * pull-to-refresh, then registers a broadcast receiver that onDestroy unregisters. A pull from the
 * top calls user200081, which sends an encrypted request and writes the new coin and summed flow
 * values both to the text views and back to shared preferences under "mbcoin" and "Surplus".
 * Confirming logout fires user100071 and then goLoginActivity, which clears the stored key and
 * opens the login screen.
 */
package com.drarano.bb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.drarano.bb.LLBBApplication;
import com.drarano.bb.ParentFragment;
import com.drarano.bb.R;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.MyHttpCilentImpl;
import com.drarano.bb.response.ResponseJSON;
import com.drarano.bb.response.User200081Response;
import com.drarano.bb.ui.AboutActivity;
import com.drarano.bb.ui.ChangePswActivity;
import com.drarano.bb.ui.FAQActivity;
import com.drarano.bb.ui.LoginActivity;
import com.drarano.bb.ui.MyGiftActivity;
import com.drarano.bb.ui.MySettingActivity;
import com.drarano.bb.ui.widget.CircleImageView;
import com.drarano.bb.ui.widget.MyDialogone;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.ToolLog;
import com.drarano.bb.util.ToolString;
import com.drarano.bb.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The fragment passes itself as the click listener for its rows, the title text and the logout
 * button, so every tap goes through onClick below.
 */
public class MyFragment extends ParentFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
    private View view;
    private Button btn_tuichu;
    private RelativeLayout relative2, relative3, relative1, relative4;
    private CircleImageView circleImageView;
    private String head;
    private MyDialogone myDialogone;
    private SharedPreferencesUtil sp;
    private String phone;
    private String mbcoin;
    private TextView tv_name;
    private TextView mcoin;
    private TextView tv_surplusflow;

    private MyHttpCilentImpl httpImpl;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * yd, dx and lt hold the three strings from the 200081 response; they are parsed as integers
     * and summed into one flow total.
     */
    private String yd;
    private String dx;
    private String lt;
    /**
     * Loaded from the "Surplus" preference when the view is built; the refresh path stores its new
     * total under the same key.
     */
    private int surplus;
    private String urlString = "http://203.0.113.10:8080/psflowservice/upload/581959418750243.jpeg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_fragment, container, false);

        httpImpl = new MyHttpCilentImpl(getActivity());
        // dialogclickListener is a field initializer, so it is already set when the dialog is
        // built here.
        myDialogone = new MyDialogone(getActivity(), dialogclickListener, "你确定要退出吗？");

        // initView must run before initRefreshList, because initRefreshList uses the scroll view
        // that initView looks up.
        initView();

        initRefreshList();

        // The receiver is registered on the host activity, so it must be paired with the
        // unregisterReceiver call in onDestroy.
        regReceiver1();

        return view;
    }

    private void initView() {
        TextView headtextView = (TextView) view.findViewById(R.id.tv_tittle);
        TextView setTextView = (TextView) view.findViewById(R.id.tv_message);
        setTextView.setText("设置");

        headtextView.setText("我");

        phone = SharedPreferencesUtil.getInstance(getActivity())
                .getSharedString("username");

        sp = SharedPreferencesUtil.getInstance(getActivity());

        relative3 = (RelativeLayout) view.findViewById(R.id.relative3);
        relative2 = (RelativeLayout) view.findViewById(R.id.relative2);
        relative1 = (RelativeLayout) view.findViewById(R.id.relative1);
        relative4 = (RelativeLayout) view.findViewById(R.id.relative4);
        tv_name = (TextView) view.findViewById(R.id.textView1);
        btn_tuichu = (Button) view.findViewById(R.id.button);
        circleImageView = (CircleImageView) view
                .findViewById(R.id.image_head);

        mcoin = (TextView) view.findViewById(R.id.home_use_mcoin);
        tv_surplusflow = (TextView) view.findViewById(R.id.home_use_flow);

        tv_name.setText(phone);
        relative2.setOnClickListener(this);
        relative3.setOnClickListener(this);
        relative1.setOnClickListener(this);
        relative4.setOnClickListener(this);
        setTextView.setOnClickListener(this);
        btn_tuichu.setOnClickListener(this);

        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.about_scrollview);

        // Until the first refresh, the page shows the values cached by an earlier run; the cached
        // total gets a plain "M" suffix here, while the refresh path formats it with
        // ToolString.flowFomate.
        mbcoin = sp.getSharedString("mbcoin");
        mcoin.setText(mbcoin + "个");

        surplus = sp.getSharedInt("Surplus");
        tv_surplusflow.setText(surplus + "M");
    }

    /**
     * 设置头像
     */
    private void setHeadImg() {

        // When Constant.headImg is null, nothing is loaded and the image view keeps what it
        // already shows.
        if (Constant.headImg != null) {// imageLoad加载

            ImageLoader.getInstance().displayImage(Constant.headImg, circleImageView);
        }

    }

    /**
     * 200081服务，获取魔币和剩余流量
     */
    private void user200081() {
        // The key is read on every call instead of being cached, so a retry after getAgainKey uses
        // whatever key is stored at that moment.
        String desKye = SharedPreferencesUtil.getInstance(getActivity())
                .getSharedString("SHAREDPREFERENCES_DES_KEY");// des密钥
        // The request body is a fixed JSON object that holds only the service code; it is
        // encrypted before sending.
        String param = "{" +
                "\"code\":\"200081\"" +
                "}";// json字符串
        String eparam = Utils.Encrypt(param, desKye);
        httpImpl.user200081(eparam, new AdapterCallBack() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object o) {
                User200081Response response = (User200081Response) o;

                String mbCoin = response.getMonbi();// 魔币
                mcoin.setText(mbCoin+"个");
                sp.setSharedString("mbcoin", mbCoin);

                yd = response.getUn1();
                dx = response.getUn2();
                lt = response.getUn3();
                // The total is the sum of the three parsed values; for example "100", "50" and
                // "20" give 170, which is stored as "Surplus" and shown through flowFomate.
                int allcount = Integer.valueOf(yd) + Integer.valueOf(dx) + Integer.valueOf(lt);
                sp.setSharedInt("Surplus", allcount);
                tv_surplusflow.setText(ToolString.flowFomate(allcount + ""));

                // The pull-to-refresh indicator is stopped only after the views and preferences
                // have been updated.
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                // The indicator is stopped first on every failure, whether or not a retry follows.
                pullToRefreshScrollView.onRefreshComplete();
                String str = (String) o;
                // The failure value is treated as a String. On "MWC:0005", a callback that calls
                // user200081 again is registered and then getAgainKey is called; any other value
                // is shown as a toast.
                if ("MWC:0005".equals(str)) {
                    setOneAgainLister(new OneAgain() {
                        @Override
                        public void doOneAgain() {
                            user200081();
                        }
                    });
                    getAgainKey();
                } else {
                    ToastUtil.showTextToast(getActivity(), str);
                }
            }
        });
    }

    private void initRefreshList() {
        pullToRefreshScrollView.setOnRefreshListener(this);
        // Only pull-from-start is enabled, which is why onPullUpToRefresh is empty.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void regReceiver1() {
        IntentFilter intentFilter = new IntentFilter();
        // The sender must use this exact action string; onReceive checks it again.
        intentFilter
                .addAction("drarano.bb.broadcast.getYEXXBroadcast");
        // 注册广播
        getActivity().registerReceiver(mhongbaoZCReceiver1, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message:// 设置
                // The settings and gift screens both get the "head" extra; the other rows start
                // their activities without extras.
                Intent intent3 = new Intent(getActivity(), MySettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("head", head);
                intent3.putExtras(bundle);
                startActivity(intent3);
                break;
            case R.id.relative1: // 修改密码
                Intent intent4 = new Intent(getActivity(), ChangePswActivity.class);
                startActivity(intent4);
                break;
            case R.id.relative2: // 我的礼物
                Intent intent2 = new Intent(getActivity(), MyGiftActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("head", head);
                intent2.putExtras(bundle1);
                startActivity(intent2);
                break;
            case R.id.relative3: // 常见问题
                Intent intent = new Intent(getActivity(), FAQActivity.class);
                startActivity(intent);
                break;
            case R.id.relative4:
                Intent intent5 = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent5);
                break;
            case R.id.button: // 退出
                myDialogone.show();
                break;
            default:
                break;
        }
        // The parent's onClick runs after the local switch for every id, including ids this switch
        // ignores.
        super.onClick(v);
    }

    private View.OnClickListener dialogclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // user100071 is called first because it reads the DES key, and goLoginActivity
                // then removes that key; in the reverse order the logout request would be
                // encrypted with a key that had already been removed.
                case R.id.sure:
                    user100071();
                    goLoginActivity();
                    myDialogone.dismiss();
                    break;
                case R.id.cancel:
                    myDialogone.dismiss();
                    break;

            }
        }
    };

    /**
     * Sends the logout request. On success it only logs the returned mc and ms fields, and a
     * failure goes to the default handler; the caller does not wait for either.
     */
    private void user100071() {
        String desKye = SharedPreferencesUtil.getInstance(getActivity())
                .getSharedString("SHAREDPREFERENCES_DES_KEY");// des密钥
        String param = "{" +
                "\"code\":\"100071\"" +
                "}";// json字符串
        String eparam = Utils.Encrypt(param, desKye);
        httpImpl.user100071(eparam, new AdapterCallBack() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                ResponseJSON json = (ResponseJSON) o;
                String mc = json.getMc();
                String ms = json.getMs();
                ToolLog.le(mc + ":" + ms);
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
            }
        });
    }

    /**
     * 调用登录
     */
    public void goLoginActivity() {

        // Resets the remembered tab to 0, removes the DES key and sets the "AutoGoLogin" flag,
        // then closes the activities the application tracks and starts the login screen.
        SharedPreferencesUtil.getInstance(getActivity()).setSharedInt(
                "DEFAULT_CURRENT_TAB", 0);
        SharedPreferencesUtil.getInstance(getActivity()).removeShare(
                "SHAREDPREFERENCES_DES_KEY");

        SharedPreferencesUtil.getInstance(getActivity()).setSharedBoolean(
                "AutoGoLogin", true);
        LLBBApplication.getsInstance().finishAll();

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // 异步加载图片
        setHeadImg();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that regReceiver1 registered on the same activity.
        getActivity().unregisterReceiver(mhongbaoZCReceiver1);
    }

    // 我获取魔币广播
    private BroadcastReceiver mhongbaoZCReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent carries no values that this code reads; the views show whatever is stored
            // under "mbcoin" and "Surplus" when the broadcast arrives, so the sender has to store
            // them before broadcasting.
            if ("drarano.bb.broadcast.getYEXXBroadcast".equals(intent
                    .getAction())) {
                String meb = SharedPreferencesUtil.getInstance(context).getSharedString("mbcoin");
                int flowcount = SharedPreferencesUtil.getInstance(context).getSharedInt("Surplus");
                mcoin.setText(meb + "个");
                tv_surplusflow.setText(flowcount + "M");
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the remembered tab to 0 whenever this fragment's view is torn down.
        SharedPreferencesUtil.getInstance(getActivity()).setSharedInt("DEFAULT_CURRENT_TAB", 0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Each pull-down sends a new 200081 request, and both of its callbacks end the refresh
        // indicator.
        user200081();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
    }
}
