/*
 * Lists the gifts from the last three months using service 200101, with a gift count and the
 * summed volume, and reloads the list on a pull from the top. onCreateView reads the "head" extra
 * from the host activity's intent and the "PHONE" preference, then init sends the first request
 * and initRefreshList attaches the adapter. Each success replaces the list, updates the count and
 * total, and toggles the empty-state layout. The inner MyTask downloads image bytes, shows them in
 * the head image view and saves them under a file name built from the phone value.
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

public class PresentGiftFragment extends ParentFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.presentgift_fragment, container, false);

        httpImp = new MyHttpCilentImpl(getActivity());

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_gift);
        list_count = (TextView) view.findViewById(R.id.gift_flow_index);
        gift_all_flow = (TextView) view.findViewById(R.id.gift_all_flow);

        // 用户头像
        circleImageView = (CircleImageView) view.findViewById(R.id.CircleImageView01);

        noLayout = (LinearLayout) view.findViewById(R.id.no_msg);

        Intent intent = getActivity().getIntent();
        // This needs the host activity to have been started with an extras bundle, such as the
        // "head" bundle MyFragment adds when it opens the gift screen.
        head = intent.getExtras().getString("head");

        phone = SharedPreferencesUtil.getInstance(getActivity()).getSharedString("PHONE");
        // The file name used when MyTask saves an image; for example, phone "123" gives
        // "123my.png".
        SDimage = phone + "my.png";

        // init sends the request before initRefreshList creates the adapter that onSuccess later
        // fills.
        init();
        initRefreshList();

        return view;
    }

    /**
     * 设置头像
     */
    private void getImagview() {

        if (Constant.headImg != null) {//imageLoad的网络加载
            ImageLoader.getInstance().displayImage(Constant.headImg, circleImageView);
        }

    }

    /**
     * 设置上下拉刷新控件
     */
    private void initRefreshList() {
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // list_gift is the plain ListView inside the pull-to-refresh wrapper, and the adapter is
        // attached to it.
        list_gift = pullToRefreshListView.getRefreshableView();

        // The adapter starts with the empty lists field; each successful load passes the new list
        // in through setData.
        adapter = new GiftToAdapter(getActivity(), lists, "1");
        list_gift.setAdapter(adapter);

        // Ends the refresh indicator one second after setup, no matter what state the first
        // request is in.
        pullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.onRefreshComplete();
            }
        }, 1000);
    }

    private MyHttpCilentImpl httpImp;
    private PullToRefreshListView pullToRefreshListView;
    private TextView list_count;
    private TextView gift_all_flow;
    private int page = 1;
    private String count;

    private String head;
    private ListView list_gift;
    private String phone;
    private CircleImageView circleImageView;
    private String SDimage;
    private GiftToAdapter adapter;
    private ArrayList<User200101Dto> lists = new ArrayList<>();
    private LinearLayout noLayout;

    /**
     * 初始化显示数据
     */

    private void init() {
        user200101();
    }

    /**
     * 调用200101接口
     */
    private void user200101() {
        String desKye = SharedPreferencesUtil.getInstance(getActivity()).getSharedString("SHAREDPREFERENCES_DES_KEY");
        // The query covers the period from three months before up to now, as formatted by Utils,
        // and the DTO is serialized with Gson before it is encrypted.
        String begin = Utils.formatterBeforeThreeMonth();
        String end = Utils.formatterNow();
        Json200101Dto json200101Dto = new Json200101Dto("200101", "1", begin, end);
        String jsonStr = new Gson().toJson(json200101Dto);
        String eparam = Utils.Encrypt(jsonStr, desKye);
        httpImp.user200101(eparam, new AdapterCallBack() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                pullToRefreshListView.onRefreshComplete();
                double sum = 0;
                User200101Response response = (User200101Response) o;
                // The field is replaced by the response's list, so the count and the adapter data
                // always come from the latest reply.
                lists = response.getHis();
                count = String.valueOf(lists.size());
                list_count.setText(count + "(个)");

                if (!lists.isEmpty()) {
                    for (int i = 0; i < lists.size(); i++) {
                        // Each volume string is parsed as a double and added to the total; for
                        // example "10" and "5.5" give 15.5, shown as "15.5M".
                        sum = sum + Double.valueOf(lists.get(i).getVolume());
                    }
                    // A whole-number total is shown without a decimal part: "10" and "5" give
                    // 15.0, and since 15.0 % 1 == 0 it is shown as "15M".
                    if(sum % 1 == 0){
                        gift_all_flow.setText(((long)sum) + "M");
                    }else {
                        gift_all_flow.setText(sum + "M");
                    }
                    noLayout.setVisibility(View.GONE);

                } else {
                    // An empty list shows "0M" and the no-message layout.
                    gift_all_flow.setText("0M");
                    noLayout.setVisibility(View.VISIBLE);
                }
                if (lists != null) {
                    adapter.setData(lists);
                }
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                pullToRefreshListView.onRefreshComplete();
                String str = (String) o;
                // This uses the same retry scheme as MyFragment: on "MWC:0005" a callback that
                // calls user200101 again is registered, then getAgainKey is called.
                if ("MWC:0005".equals(str)) {
                    setOneAgainLister(new OneAgain() {
                        @Override
                        public void doOneAgain() {
                            user200101();
                        }
                    });
                    getAgainKey();
                } else {
                    // Any other failure shows the no-message layout and a toast of the failure
                    // text.
                    noLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showTextToast(getActivity(), str);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The head image is loaded after super.onResume, and only when Constant.headImg is set.
        getImagview();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        user200101();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * A non-static inner task, so it can use the fragment's circleImageView and SDimage. It
     * downloads the URL passed as the first parameter on a background thread and hands the bytes
     * to onPostExecute.
     */
    class MyTask extends AsyncTask<String, Void, byte[]> {
        private Context context;

        public MyTask(Context context) {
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
                // Only the first parameter is used; any others are ignored.
                URL urlObj = new URL(params[0]);
                HttpURLConnection httpConn = (HttpURLConnection) urlObj.openConnection();
                httpConn.setDoInput(true);
                httpConn.connect();
                // A status other than 200 skips the read and falls through to return null, the
                // same result as an exception.
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    bis = new BufferedInputStream(httpConn.getInputStream());
                    byte[] buffer = new byte[8192];

                    int c = 0;
                    // Reads 8192-byte chunks until read returns -1, and writes only the c bytes
                    // actually read in each chunk.
                    while ((c = bis.read(buffer)) != -1) {
                        baos.write(buffer, 0, c);
                        baos.flush();
                    }

                    return baos.toByteArray();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs on every path, including the early return of the byte
                // array.
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        // doback的结果传给onpost
        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            // A null result from a failed download leaves the image view unchanged and saves
            // nothing; otherwise the bytes are decoded for display and saved to the "drarano"
            // private directory under SDimage.
            if (result != null) {
                Bitmap bm = BitmapFactory.decodeByteArray(result, 0, result.length);
                circleImageView.setImageBitmap(bm);
                SDCardHelper.saveFileToSDCardPrivateDir(result, "drarano", SDimage, context);
            }
        }
    }

}
