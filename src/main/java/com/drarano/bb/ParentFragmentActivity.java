/*
 * Base activity whose onCreate sets up shared helpers: Gson, an HTTP client wrapper, preference
 * access, the screen size (also stored on the application object), a handler for the loading
 * dialog, and a gesture detector fed by touch events. It repeats the fragment's session recovery.
 * getAgainKey clears the stored key and cookies and requests a new key, then goLoginAgain logs in
 * again with the saved credentials encrypted by that key and runs the OneAgain callback. It also
 * shows a custom centred toast and fills in a shared header, with an optional back action.
 */
package com.drarano.bb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.event.BasicUIEvent;
import com.drarano.bb.handler.UICore;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.HttpClientUtil;
import com.drarano.bb.http.MyHttpCilentImpl;
import com.drarano.bb.response.DESKeyResponse;
import com.drarano.bb.response.UserInfoResponse;
import com.drarano.bb.ui.LoginActivity;
import com.drarano.bb.ui.widget.LoadingDialog;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.Utils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class ParentFragmentActivity extends FragmentActivity implements
        View.OnClickListener, BasicUIEvent, View.OnTouchListener {

    protected TextView header_text;
    private Button btn_back;
    /**
     * Message codes read by rtxhandler: LOADING shows the dialog with msg.obj as its text, and
     * DIALOG_CANCLE hides it.
     */
    public final int LOADING = 1;
    public final int DIALOG_CANCLE = 2;
    public static final int receive_msg = 0x100;
    /**
     * Screen width and height in pixels, filled in onCreate and copied to the application object.
     */
    public int CanvasWidth;
    public int CanvasHeight;
    public ProgressDialog dialog;
    public Gson gson;
    public Handler rtxhandler;
    public MyHttpCilentImpl httpImpl;
    private SharedPreferencesUtil sharePre;
    public Context context;
    public GestureDetector mGestureDetector;
    /**
     * Repeats the failed request after a successful re-login; it must be set through
     * setOneAgainLister before goLoginAgain succeeds.
     */
    public ParentFragment.OneAgain oneAgain;
    /**
     * The toast currently shown; showToast cancels it before building the next one, and onDestroy
     * cancels it.
     */
    public Toast toast;

    public void positiveButton() {
    }

    ;

    public void negativeButton() {

    }

    private Boolean isFinish = true;

    public void setIsFinish(Boolean iss) {
        this.isFinish = iss;
    }

    /**
     * Each call cancels any earlier toast and builds a fresh one from R.layout.toast, so messages
     * replace each other instead of queuing. The toast is centred with a 10-pixel vertical offset
     * and a short duration, and the text goes into the layout's TextViewInfo view.
     */
    public void showToast(String text) {
        if (toast == null) {
            toast = new Toast(getApplicationContext());
        } else {
            toast.cancel();
            toast = new Toast(getApplicationContext());
        }

        View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
        // 加载toast布局
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 10);
        // 居中显示
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        TextView tv = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
        tv.setText(text);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toast != null) {
            toast.cancel();
        }
    }


    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        LLBBApplication.getsInstance().addActivity(this);
        getWindow().setBackgroundDrawable(null);
        // The activity serves as its own context, so the helpers built below are tied to this
        // activity.
        this.context = this;
        gson = new Gson();
        httpImpl = new MyHttpCilentImpl(context);
        UICore.getInstance().setContext(context);
        sharePre = SharedPreferencesUtil.getInstance(context);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        CanvasWidth = dm.widthPixels;
        CanvasHeight = dm.heightPixels;

        LLBBApplication.getsInstance().setWidthPixels(CanvasWidth);
        LLBBApplication.getsInstance().setHeightPixels(CanvasHeight);


        // Created in onCreate on the main thread, so messages posted from background work change
        // the dialog on the UI thread.
        rtxhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOADING:
                        // msg.obj is cast straight to String, so senders must put a String or null
                        // there.
                        loading((String) msg.obj);
                        break;
                    case DIALOG_CANCLE:
                        destroyDialog();
                        break;
                }
            }
        };

        // The fling listener only logs and returns the default result, so flings are seen but not
        // consumed. The detector is fed from both onTouch and onTouchEvent.
        mGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                            float velocityX, float velocityY) {
                        Log.w("ddddd", "1111");
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });

    }

    // ------设置失效监听

    public void setOneAgainLister(ParentFragment.OneAgain oneAagin) {
        this.oneAgain = oneAagin;
    }

    public void getAgainKey() {

        // Clearing the stored key and the shared cookie store first means the success handler
        // below captures the cookies of the new key request.
        SharedPreferencesUtil.getInstance(context).setSharedString(
                "SHAREDPREFERENCES_DES_KEY", "");
        Constant.cookieStore = null;

        String param = "{\"code\":\"100001\"}";

        // Request code 100001 fetches the key that goLoginAgain later uses for encryption.
        httpImpl.GetDesKey(param, new AdapterCallBack() {
            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {

                super.onSuccess(t);
                DESKeyResponse response = (DESKeyResponse) t;
                String mc = response.getMc();
                String ms = response.getMs();

                // keep the session cookie of the key request for later calls
                if (Constant.cookieStore == null) {

                    // The cast assumes mHttpUtils wraps a DefaultHttpClient; its cookie store
                    // becomes Constant.cookieStore, and the value of the first cookie named
                    // JSESSIONID is copied into HttpClientUtil.
                    DefaultHttpClient dh = ((DefaultHttpClient) httpImpl.mHttpUtils
                            .getHttpClient());
                    Constant.cookieStore = dh.getCookieStore();
                    List<Cookie> cookies = dh.getCookieStore().getCookies();
                    for (int i = 0; i < cookies.size(); i++) {
                        if ("JSESSIONID".equals(cookies.get(i).getName())) {

                            HttpClientUtil.JSESSIONID = cookies.get(i).getValue();
                            break;
                        }
                    }
                }

                // DELIVRD is the success code: the new key is written to preferences before
                // goLoginAgain reads it back from there. Any other code shows the server message.
                if ("DELIVRD".equals(mc)) {
                    String k = response.getK();
                    SharedPreferencesUtil.getInstance(context)
                            .setSharedString("SHAREDPREFERENCES_DES_KEY",
                                    k);
                    goLoginAgain();
                } else {
                    ToastUtil.showTextToast(context, ms);

                }
            }

            @Override
            public void onFailure(Object t) {

                super.onFailure(t);
                // Hides the loading dialog even when the message is not shown.
                destroyDialog();
                String msg = (String) t;
                // -----登录失效不提示
                if (!msg.contains("0005")) {
                    ToastUtil.showTextToast(context, msg);
                }

            }
        });
    }

    /**
     * The username is split on commas into push tags, so "a,b" gives the ordered set {a, b}. If
     * any part fails LoginActivity.isValidTagAndAlias, the method returns before any login request
     * is sent.
     */
    protected void goLoginAgain() {
        String desKye = SharedPreferencesUtil.getInstance(context)
                .getSharedString("SHAREDPREFERENCES_DES_KEY");
        String username = sharePre.getSharedString("username");
        String userpwd = sharePre.getSharedString("userpwd");
        // An empty username only prints a message; execution still goes on to the split below.
        if (TextUtils.isEmpty(username)) {
            System.out.println("请求接口:100021,请求参数没有TAG");
        }
        String[] sArray = null;
        // ----->支持多tag设置
        sArray = username.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {

            if (!LoginActivity.isValidTagAndAlias(sTagItme)) {
                System.out.println("请求接口:100021,请求参数没有TAG");
                return;
            }
            tagSet.add(sTagItme);
        }
        // Sets the push tags to the username parts and passes no alias.
        JPushInterface.setAliasAndTags(context.getApplicationContext(), null,
                tagSet);

        // Builds the request for code 100021. gson.toJson quotes and escapes each string value,
        // and the username is sent both as uname and as token.
        String param = "{\"code\":\"100021\",\"uname\":" + gson.toJson(username)
                + ",\"upass\":" + gson.toJson(userpwd)
                + ",\"ucode\":\"null\",\"token\":" + gson.toJson(username)
                + ",\"mtype\":\"2\"}";

        // The JSON is encrypted with the key stored by getAgainKey, so this must run after a
        // successful key fetch.
        String eparam = Utils.Encrypt(param, desKye);
        httpImpl.goLogin(eparam, new AdapterCallBack() {

            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {

                super.onSuccess(t);
                UserInfoResponse response = (UserInfoResponse) t;
                String mc = response.getMc();
                String ms = response.getMs();

                // On DELIVRD the whole response is saved as JSON under
                // SHAREDPREFERENCES_USER_INFO, and its discount is passed to the application.
                // After that the pending request runs again through oneAgain.
                if ("DELIVRD".equals(mc)) {

                    String userInfoJson = gson.toJson(response);

                    sharePre.setSharedString(
                            "SHAREDPREFERENCES_USER_INFO",
                            userInfoJson);

                    String discount = response.getDiscount();
                    LLBBApplication.getsInstance().setDiscount(discount);
                    // Unlike the fragment version, this runs without checking whether the activity
                    // is still active.
                    oneAgain.doOneAgain();

                } else {
                    ToastUtil.showTextToast(context, ms);

                }

            }

            @Override
            public void onFailure(Object t) {

                super.onFailure(t);
                // 返回加密key的错误码：0005

                String msg = (String) t;
                // A message containing "0005" fetches a new key, which on success calls
                // goLoginAgain again. The two calls therefore alternate for as long as the server
                // keeps returning that code.
                if (msg.contains("0005")) {
                    getAgainKey();
                } else {
                    ToastUtil.showTextToast(context, msg);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UICore.getInstance().cancelInBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public View getLayoutView(int layout) {
        // Inflates with this activity as context and no parent view, so layout parameters on the
        // XML root are dropped until the view is added to a parent.
        LayoutInflater inflater = LayoutInflater.from(this);

        return inflater.inflate(layout, null);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {

        }
    }

    /**
     * Both dialog methods use the LoadingDialog instance for this activity; rtxhandler reaches
     * them through its message codes.
     */
    public void loading(String msg) {
        LoadingDialog.getsInstance(this).showLoadingDialog(msg);
    }

    public void destroyDialog() {

        LoadingDialog.getsInstance(this).dismissLoadingDialog();

    }

    /**
     * 动态设置头信息
     */
    protected void dynamicSetHelp(String titleName, final Activity activity) {
        // Requires the current layout to contain header_text and btn_back. With a non-null
        // activity, both btn_back and layout_back finish that activity, which need not be this
        // one. With null, the back button is hidden.
        header_text = (TextView) findViewById(R.id.header_text);
        header_text.setText(titleName);
        if (activity != null) {
            btn_back = (Button) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    activity.finish();

                }
            });
            findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        } else {
            btn_back = (Button) findViewById(R.id.btn_back);
            btn_back.setVisibility(View.GONE);
        }
    }

    /**
     * 动态设置头信息 无需返回上一级页面
     */
    protected void dynamicSetHelp(String titleName) {
        // Passing null for the activity hides the back button and sets no back action.
        dynamicSetHelp(titleName, null);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Sends the touch to the gesture detector, then returns the activity's default
        // onTouchEvent result. Because that call goes to super, the detector is not fed the same
        // event a second time.
        mGestureDetector.onTouchEvent(arg1);
        return super.onTouchEvent(arg1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // update the touchscreen's state according the event listen by mDectector.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
