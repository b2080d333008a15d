/*
 * Login screen. onCreate binds the views, blanks the stored DES key, prefills the saved user name
 * and password, and fetches a new key unless the "AutoGoLogin" flag is set. A login tap checks the
 * form and the network, then either fetches the key or logs in directly. getDesKey calls request
 * 100001, saves the server's cookie store and JSESSIONID, stores the key and chains into goLogin.
 * goLogin registers push tags from the user name and sends encrypted request 100021. On success it
 * saves credentials and user info and opens MainActivity.
 */
package com.drarano.bb.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.mobclick.android.MobclickAgent;
import com.drarano.bb.LLBBApplication;
import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.response.DESKeyResponse;
import com.drarano.bb.response.UserInfoResponse;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.Utils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 用户登入类
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends ParentFragmentActivity {
	// 登录用户名
	private EditText user_login_name;
	// 登入密码
	private EditText user_login_pass;
	// 忘记密码
	private TextView tView;
	
	/**
	 * Settings button: a long press opens SetIpActivity, while its short click reaches onClick,
	 * which has no case for it.
	 */
	private Button button;
	private CheckBox chb_login_rempwd;
	/**
	 * Hold trimmed field text captured on the login tap and used only by checkForm; goLogin reads
	 * the untrimmed field text instead.
	 */
	private String uname, pwd;
	private String phone;
	/**
	 * Assigned in setListener; the request callbacks write through it, so setListener must run
	 * before any request is sent.
	 */
	private SharedPreferencesUtil sharePre = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// 错误统计
		MobclickAgent.onError(this);
		// initView has to come first, because setListener and the text watcher below use the views
		// it binds.
		initView();
		// 加载监听
		setListener();
		user_login_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// When the user name is emptied, the password is cleared too, so a remembered
				// password does not stay under a blank name.
				if (user_login_name.getText().toString().equals("")) {
					user_login_pass.setText("");
				}
			}
		});
		button.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SetIpActivity.class);
				startActivity(intent);
				// Returning false leaves the long press unconsumed, so releasing the touch can
				// also deliver a normal click, which onClick ignores for this id.
				return false;
			}
		});
		// Runs after setListener has blanked the stored key, so getDesKey fetches a fresh one.
		isFisrt();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// RegActivity and FindPswActivity are both started with request code 0. Only a result code
		// of 0 (the value of RESULT_CANCELED) with a returned intent prefills the phone number and
		// clears the password.
		if(intent!=null && requestCode==0 && resultCode==0){
			// The returned intent must carry extras with a "phone" string.
			String resultPhone = intent.getExtras().getString("phone");
			user_login_name.setText(resultPhone);
			user_login_pass.setText("");
		}
	}

	//判断是不是第一次登录
	private void isFisrt(){
		boolean AutoGoLogin=  SharedPreferencesUtil.getInstance(this).getSharedBoolean("AutoGoLogin");//让是不是注册之后进来，让页面自动加载数据
		// When AutoGoLogin is true, the key fetch and the login it chains to are skipped here;
		// goLogin sets the flag back to false after a successful login.
		if(!AutoGoLogin){
			getDesKey();
		}
	}
	private void setListener() {
		findViewById(R.id.user_login_del).setOnClickListener(this);
		findViewById(R.id.user_login).setOnClickListener(this);
		findViewById(R.id.btn_forgetpwd).setOnClickListener(this);
		findViewById(R.id.user_login_reg).setOnClickListener(this);
		findViewById(R.id.button_setip).setOnClickListener(this);
		sharePre = SharedPreferencesUtil.getInstance(this);
		//设置Key 为空,获取到key 之后再给值
		sharePre.setSharedString("SHAREDPREFERENCES_DES_KEY", "");
		user_login_name.setText(sharePre.getSharedString("username"));
		// The saved password is filled in only when "rempwd" is true; otherwise the field starts
		// empty.
		user_login_pass.setText(sharePre.getSharedBoolean("rempwd") ? sharePre.getSharedString("userpwd") : "");
		chb_login_rempwd.setChecked(sharePre.getSharedBoolean("rempwd"));
	}

	private void initView() {
		// 设置
		button = (Button) findViewById(R.id.button_setip);
		// 用户名
		user_login_name = (EditText) findViewById(R.id.user_login_name);
		// 密码
		user_login_pass = (EditText) findViewById(R.id.user_login_pass);
		// 记住密码
		chb_login_rempwd = (CheckBox) findViewById(R.id.chb_login_rempwd);
	}

	/**
	 * 是否记住密码
	 */
	private void isRember() {
		// The flag comes from a fresh preferences instance but the values come from sharePre, so
		// setListener must have run first.
		boolean isRember = SharedPreferencesUtil.getInstance(this).getSharedBoolean("rempwd");
		if (isRember) {
			user_login_name.setText(sharePre.getSharedString("username"));
			user_login_pass.setText(sharePre.getSharedString("userpwd"));
		} else {
			user_login_name.setText("");
			user_login_pass.setText("");
		}
	}

	// 校验Tag Alias 只能是数字、英文字母、中文、下划线和连字符
		public static boolean isValidTagAndAlias(String s) {
		    Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		    Matcher m = p.matcher(s);
		    return m.matches();
		}

		// 设置TAG、别名
		private void setTag() {
			String tag = user_login_name.getText().toString();	//设置TAG，这里为手机号码
			if (TextUtils.isEmpty(tag)) {
				Toast.makeText(this, "没有TAG", Toast.LENGTH_SHORT).show();
				return;
			}
			// 检查 tag 的有效性
			// ","隔开的多个 转换成Set
			String[] string = tag.split(",");
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItme : string) {
 
	            if (!isValidTagAndAlias(sTagItme)) {
					return;
	             }
	            tagSet.add(sTagItme);
	         }
			// 调用JPush API设置Tag
			JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet);
			//设置Tag成功，用Toast显示信息
			Toast.makeText(this, "TAG成功" + tagSet.toString(), Toast.LENGTH_SHORT).show();
		}	
			

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清除用户名
		case R.id.user_login_del:
			user_login_name.setText("");
			break;
			// 用户登录
		case R.id.user_login: 
			// 用户名 去除前后空格
			uname = user_login_name.getText().toString().trim();
			// 密码 去除前后空格
			pwd = user_login_pass.getText().toString().trim();
			// The key is read before validation; it decides only the branch taken after the form
			// and network checks pass.
			String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
			if (checkForm(uname, pwd)) {
				if(!Utils.isNetworkConnected(this)){
					ToastUtil.showTextToast(this, "网络异常,请检查您的网络连接!");
					break;
				}
				// Only an empty key triggers getDesKey, whose success path calls goLogin, so both
				// branches end in goLogin. A null key goes straight to goLogin.
				if(desKye != null && "".equals(desKye)){
					getDesKey();
				}else{
					goLogin();
				}
			}
			break;
			// 注册
		case R.id.user_login_reg: 
			Intent regIntent = new Intent(this, RegActivity.class);
			startActivityForResult(regIntent, 0);
			break;
		case R.id.btn_forgetpwd:
			Intent findPswIntent = new Intent(this, FindPswActivity.class);
			startActivityForResult(findPswIntent, 0);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取密钥
	 */
	private void getDesKey() {
		String param = "{\"code\":\"100001\"}";
		// Clearing the shared store makes the success callback capture the HTTP client's cookie
		// store again.
		Constant.cookieStore = null;
		httpImpl.GetDesKey(param, new AdapterCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				// 加载动画
				LoginActivity.this.loading("正在登录服务器，请稍等...");
			}

			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				DESKeyResponse response = (DESKeyResponse) o;
				String mc = response.getMc();
				String ms = response.getMs();
				if(Constant.cookieStore==null){
					// The cast assumes httpImpl's client is a DefaultHttpClient. Only the first
					// cookie named JSESSIONID is saved; if there is none, nothing is written.
					DefaultHttpClient dh = (DefaultHttpClient) httpImpl.mHttpUtils.getHttpClient();
					Constant.cookieStore = dh.getCookieStore();
					List<Cookie> cookies = dh.getCookieStore().getCookies();
					String JSESSIONID;
					for (int i = 0; i < cookies.size(); i++) {
						if("JSESSIONID".equals(cookies.get(i).getName())){
						    JSESSIONID = cookies.get(i).getValue();
							sharePre.setSharedString("JSESSIONID",JSESSIONID);
							break;
						}
					}
				}
				// The loading dialog stays open on success; goLogin's callbacks dismiss it once
				// the login reply arrives.
				if ("DELIVRD".equals(mc)) {
					String k = response.getK();
					SharedPreferencesUtil.getInstance(LoginActivity.this).setSharedString("SHAREDPREFERENCES_DES_KEY", k);
					goLogin();
				} else {
					destroyDialog();
					ToastUtil.showTextToast(LoginActivity.this, ms);
				}
			}
			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				destroyDialog();
				String msg = (String) o;
				ToastUtil.showTextToast(LoginActivity.this, msg);
			}
		});
	}
	/**
	 * 去登录
	 */
	protected void goLogin() {
		String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
		/* 获取推送的TAG */
		String tag = user_login_name.getText().toString();	//设置TAG，这里为手机号码
		// An empty name is only logged. "".split(",") gives one empty item, which the pattern
		// accepts, so the tag set becomes {""} and login continues.
		if (TextUtils.isEmpty(tag)) {
			System.out.println("请求接口:100021,请求参数没有TAG");
		}
		// 检查 tag 的有效性
		// ","隔开的多个 转换成Set
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
 
           // One invalid item, such as one with a space or "@", aborts the whole login, not just
           // the tag registration, and leaves only a log line.
           if (!isValidTagAndAlias(sTagItme)) {
        	    System.out.println("请求接口:100021,请求参数没有TAG");
				return;
            }
           tagSet.add(sTagItme);
        }
		// 调用JPush API设置Tag
		JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet);
		System.out.println("请求接口:100021,请求参数"+tagSet.toString());
		
		// gson.toJson quotes and escapes the name, password and tag, so quotes or backslashes in
		// them cannot break the JSON. ucode is the literal text "null".
		String param = "{\"code\":\"100021\",\"uname\":"
				+ gson.toJson(user_login_name.getText().toString()) + ",\"upass\":"
				+ gson.toJson(user_login_pass.getText().toString()) + ",\"ucode\":\"null\",\"token\":"+gson.toJson(tag)+",\"mtype\":\"2\"}";
		String eparam = Utils.Encrypt(param, desKye);
		System.out.println("请求接口:100021,请求参数加密后"+eparam);
		httpImpl.goLogin(eparam, new AdapterCallBack() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				// Dismisses the loading dialog still open from the key request.
				LoginActivity.this.destroyDialog();
				UserInfoResponse response = (UserInfoResponse) o;
				String mc = response.getMc();
				String ms = response.getMs();
				// 转发成功 保存数据true
				if ("DELIVRD".equals(mc)) {
					// 账号和密码
					sharePre.setSharedString("username",user_login_name.getText().toString());
					sharePre.setSharedString("userpwd",user_login_pass.getText().toString());
					// Credentials are saved on every successful login; "rempwd" decides only
					// whether setListener prefills the password next time.
					sharePre.setSharedBoolean("rempwd", chb_login_rempwd.isChecked());
					// The full response is stored as JSON under SHAREDPREFERENCES_USER_INFO.
					String userInfoJson = gson.toJson(response);
					sharePre.setSharedString("SHAREDPREFERENCES_USER_INFO", userInfoJson);
    		            	
					Intent intent = new Intent(getApplicationContext(),MainActivity.class);
					// 分享优惠
					String discount = response.getDiscount();
					// 头像
					String head = response.getHeadImg();
					// The discount is kept on the application object and the avatar in
					// Constant.headImg; both are also passed to MainActivity as extras.
					LLBBApplication.getsInstance().setDiscount(discount);
					Constant.headImg = head;
					Bundle bundle = new Bundle();
					bundle.putString("discount", discount);
					bundle.putString("head", head);
					intent.putExtras(bundle);
					startActivity(intent);
					// Clearing the flag makes the next launch of this screen fetch a key in
					// isFisrt.
					SharedPreferencesUtil.getInstance(LoginActivity.this).setSharedBoolean("AutoGoLogin", false);
					// 登录成功，销毁登录界面
					finish();
				} else {
					ToastUtil.showTextToast(getApplicationContext(), ms);
				}
			}
			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				LoginActivity.this.destroyDialog();
				String msg = (String) o;
				// 如果密钥过时，重新获取密钥，再次登录
				if ("MWC:0005".equals(msg)) {
					LoginActivity.this
							.setOneAgainLister(new ParentFragment.OneAgain() {
								@Override
								public void doOneAgain() {
									LoginActivity.this.goLogin();
								}
							});
					LoginActivity.this.getAgainKey();
				} else {
					ToastUtil.showTextToast(getApplicationContext(), msg);
				}
			}
		});
	}
	/**
	 * 判断表单是否正确
	 * 
	 * @param uname
	 * @param pwd
	 * @return
	 */
	private boolean checkForm(String uname, String pwd) {
		// Checks emptiness only, in order: a name of "138" with an empty password shows the
		// password toast, focuses that field and returns false.
		boolean check = false;
		// 判断用户名是否为空
		if (Utils.isNull(uname)) {
			ToastUtil.showTextToast(getApplicationContext(), "请输入手机号！");
			user_login_name.requestFocus();
		} else if (Utils.isNull(pwd)) {
			// 判断用户密码是否为空
			ToastUtil.showTextToast(getApplicationContext(), "请输入密码！");
			user_login_pass.requestFocus();
		} 
		else {
			check = true;
		}

		return check;
	}
}
