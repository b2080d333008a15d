/*
 * Shows the user's profile and lets the user edit the head image, sex, birthday and address, then
 * submits the edits to the server in encrypted form. onCreate injects the views, then initView
 * fills them from the user-info JSON kept in shared preferences, and the click handler opens a
 * dialog or a child activity for each field. For the head image, the picker or camera result goes
 * through cropping in onActivityResult, and the cropped file is uploaded on a worker thread whose
 * reply reaches mHandler as message 30. The sex code in type and the image URL in Constant.headImg
 * are shared state, read later by user100041 when the profile is saved.
 */
package com.drarano.bb.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.drarano.bb.LLBBApplication;
import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.HttpClientUtil;
import com.drarano.bb.response.ResponseJSON;
import com.drarano.bb.response.UploadHeadImgResponse;
import com.drarano.bb.response.UserInfoResponse;
import com.drarano.bb.ui.widget.CircleImageView;
import com.drarano.bb.util.ImageUtils;
import com.drarano.bb.util.PicturSelectUtils;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;

/**
 * 个人资料管理
 * 
 */
public class MySettingActivity extends ParentFragmentActivity implements
		OnDateChangedListener {
	private String url = "http://upload.example:8080/psflowservice/Upload";
	private String urlString = "http://upload.example:8080/psflowservice/upload/581959418750243.jpeg";

	@ViewInject(R.id.image_head)
	private CircleImageView image_head;

	@ViewInject(R.id.sex)
	private TextView sex;

	@ViewInject(R.id.birthday)
	private TextView birthday;

	@ViewInject(R.id.qqnumber)
	private TextView qqnumber;

	@ViewInject(R.id.phone)
	private TextView phoneNumber;

	@ViewInject(R.id.setting_ok)
	private Button setting_ok;

	/**
	 * Filesystem path of the cropped image, set in onActivityResult and read by the upload thread
	 * started from upPersonal.
	 */
	private String picturePath;

	private Button button1;
	private Button button2;

	private ImageView imageView;

	private TextView sex_man, sex_nv;

	private ImageView sex_close;

	private Button sex_bt;

	String phone;
	private AlertDialog dlg;

	private AlertDialog alertDialog;
	// 生日
	private Calendar c;
	/**
	 * Set by Show and called by tryNotifyDateSet when the birthday dialog is confirmed.
	 */
	private OnDateSetListener mCallBack;

	/**
	 * Bundle keys read back in onRestoreInstanceState to re-init the date picker.
	 */
	private static final String START_YEAR = "start_year";
	private static final String START_MONTH = "start_month";
	private static final String START_DAY = "start_day";
	private DatePicker mDatePicker_start;
	private SharedPreferencesUtil sp;
	private String SDimage;
	private String localString;

	public static final int REQUEST_CODE_CAMERA = 20;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;

	public static final int REQUEST_CODE_PICTURE = 10;

	private AlertDialog sexDialog;
	// 性别
	private String sex_text;

	@ViewInject(R.id.birthLayot)
	private RelativeLayout birthLayot;
	@ViewInject(R.id.addressLayout)
	private RelativeLayout addressLayout;
	@ViewInject(R.id.sexLayout)
	private RelativeLayout sexLayout;
	@ViewInject(R.id.setHeadLayout)
	private RelativeLayout setHeadLayout;

	@ViewInject(R.id.address)
	private TextView address;

	private UserInfoResponse userInfoResponse;

	/**
	 * Sex code sent by user100041: "1" is shown as male and any other value as female.
	 */
	private String type;

	private CheckBox cb_man;

	private CheckBox cb_nv;

	/**
	 * Area selection is started with 0, which routes its result to case 0 in onActivityResult.
	 */
	private int requestCode;

	/**
	 * Built in a field initializer on the activity's thread, so messages posted by the upload
	 * thread are handled here, where views may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case -14:
				// 登陆超时，返回到登陆页面并结束所有Activity
				ToastUtil.showTextToast(LLBBApplication.getsInstance(),
						"登陆超时，请重新登录！");

				// Overwrites the stored session key before all activities are finished and the
				// login screen is opened.
				SharedPreferencesUtil.getInstance(
						LLBBApplication.getsInstance()).setSharedString(
						"SHAREDPREFERENCES_DES_KEY", "");

				LLBBApplication.getsInstance().finishAll();

				Intent intent5 = new Intent(LLBBApplication.getsInstance(),
						LoginActivity.class);
				// The login screen is started from the application context, not an activity, so
				// Android requires a new task.
				intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LLBBApplication.getsInstance().startActivity(intent5);

				break;

			case 1:
				String rtMsg = msg.obj.toString();
				ToastUtil.showTextToast(getApplicationContext(), rtMsg);
				break;

			case 30:

				String result = (String) msg.obj;
				// A null reply from uploadFile means the upload produced no response body.
				if (result == null) {
					ToastUtil.showTextToast(getApplicationContext(), "头像上传失败，请重试...");
					return;
				}
				UploadHeadImgResponse headImgResponse = gson.fromJson(result,
						UploadHeadImgResponse.class);
				String mc = headImgResponse.getMc();
				// Only "DELIVRD" counts as success; the new URL goes into Constant.headImg so the
				// next profile save sends it.
				if ("DELIVRD".equals(mc)) {
					Constant.headImg = headImgResponse.getImageUrl();
					ImageLoader.getInstance().displayImage(
							headImgResponse.getImageUrl(), image_head);
					ToastUtil.showTextToast(getApplicationContext(), "上传成功！");
				} else {
					ToastUtil.showTextToast(getApplicationContext(),
							"上传头像失败，请重试...！");
				}

				break;
			}
		}
	};

	public interface OnDateSetListener {

		void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		dynamicSetHelp("个人资料", this);
		// Must run after setContentView and before initView, which reads the injected TextViews.
		ViewUtils.inject(this);
		initView();
		getImagview();
	}

	private void getImagview() {
		// Shows the head image URL kept from an earlier upload, if any.
		if (Constant.headImg != null) {
			ImageLoader.getInstance().displayImage(Constant.headImg, image_head);

		}
	}

	/**
	 * 初始化控件属性
	 * */
	private void initView() {

		sp = SharedPreferencesUtil.getInstance(getApplicationContext());
		String userInfojson = sp
				.getSharedString("SHAREDPREFERENCES_USER_INFO");
		// The profile comes from the locally stored JSON, not from the server.
		userInfoResponse = gson.fromJson(userInfojson, UserInfoResponse.class);

		phoneNumber.setText(userInfoResponse.getUname());

		birthday.setText(userInfoResponse.getBirthDay());

		type = userInfoResponse.getSex();
		sex.setText("1".equals(type) ? "男" : "女");

		qqnumber.setText(userInfoResponse.getQq());

		address.setText(userInfoResponse.getAddress());
	}

	@Override
	@OnClick({ R.id.setHeadLayout, R.id.addressLayout, R.id.birthLayot,
			R.id.sexLayout, R.id.setting_ok })
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.setHeadLayout:
			showDialog();

			break;

		case R.id.sexLayout:
			sexDialog();
			break;
		case R.id.birthLayot:
			// A fresh Calendar opens the picker on today's date.
			c = Calendar.getInstance();
			Show(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DATE), new OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker startDatePicker,
								int startYear, int startMonthOfYear,
								int startDayOfMonth) {

							// The picker month is zero-based and %d adds no zero padding, so year
							// Y, month index 0, day 5 gives "Y-1-5".
							String textString = String.format("%d-%d-%d",
									startYear, startMonthOfYear + 1,
									startDayOfMonth);

							birthday.setText(textString);
							if (!"".equals(textString)) {
								// The chosen date is also stored under the "SR" preference key.
								sp.setSharedString("SR", textString);
							}

						}
					});

			break;

		case R.id.addressLayout:
			requestCode = 0;
			Intent intent = new Intent(this, SelectAreaActivity.class);
			startActivityForResult(intent, requestCode);

			break;
		case R.id.setting_ok:

			user100041();
			break;
		default:
			break;
		}

		// Every click, handled above or not, also reaches the base class handler.
		super.onClick(v);
	}

	/**
	 * 个人资料修改接口
	 */
	private void user100041() {

		String desKye = SharedPreferencesUtil.getInstance(this)
				.getSharedString("SHAREDPREFERENCES_DES_KEY");

		// The request JSON is built by string concatenation from the current view texts,
		// Constant.headImg and the type code, with nickName sent empty.
		String param = "{\"code\":\"300131\",\"headImg\":\""
				+ Constant.headImg + "\",\"qq\":\"" + qqnumber.getText() + "\",\"birthDay\":\""
				+ birthday.getText() + "\",\"address\":\"" + address.getText()
				+ "\",\"nickName\":\"\",\"sex\":\"" + type + "\"}";

		// Encrypted with the key stored under SHAREDPREFERENCES_DES_KEY, the same entry the
		// timeout branch of mHandler overwrites.
		String eparam = Utils.Encrypt(param, desKye);

		httpImpl.user100041(eparam, new AdapterCallBack() {

			@Override
			public void onStart() {
				super.onStart();

				// The loading dialog opened here is closed by destroyDialog in both onSuccess and
				// onFailure.
				loading("正在提交个人资料，请稍等...");
			}

			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				destroyDialog();

				ResponseJSON json = (ResponseJSON) o;
				String mc = json.getMc();
				String ms = json.getMs();
				// Only "DELIVRD" saves locally and closes the screen; any other code just closes
				// the loading dialog with no message.
				if ("DELIVRD".equals(mc)) {

					userInfoResponse.setQq(qqnumber.getText().toString());
					userInfoResponse.setBirthDay(birthday.getText().toString());
					userInfoResponse.setAddress(address.getText().toString());
					// The sex code is derived again from the label, so it matches type after a sex
					// dialog confirm.
					userInfoResponse.setSex("男".equals(sex.getText().toString()) ? "1"
							: "2");
					String userInfoJson = gson.toJson(userInfoResponse);
					sp.setSharedString("SHAREDPREFERENCES_USER_INFO",
							userInfoJson);

					ToastUtil.showTextToast(context, ms);

					finish();
				}

			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				destroyDialog();
				String str = (String) o;
				// On "MWC:0005" this method is registered as the retry action before getAgainKey
				// is called; any other failure text is shown as a toast.
				if ("MWC:0005".equals(str)) {

					setOneAgainLister(new ParentFragment.OneAgain() {

						@Override
						public void doOneAgain() {

							user100041();
						}
					});

					getAgainKey();

				} else {

					ToastUtil.showTextToast(context, str);
				}

			}

		});

	}

	/* 上传头像 */
	private void upPersonal() {
		loading("正在上传头像");

		// The upload is network I/O, which Android forbids on the main thread, so it runs here and
		// hands its result to mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Waits one second before uploading.
					Thread.sleep(1000);
					try {

						File picture = new File(picturePath);

						if (picture != null) {

							// 上传头像
							String resultStr = HttpClientUtil.uploadFile(
									picture, Constant.File_SERVICE_URL,
									MySettingActivity.this);

							// Message 30 carries the raw reply text, which mHandler parses on the
							// main thread.
							Message msg = new Message();
							msg.what = 30;
							msg.obj = resultStr;
							mHandler.sendMessage(msg);

						}

					} catch (Exception e) {
						// On an exception no message is posted, so no toast appears, but the
						// loading dialog is still closed below.
						e.printStackTrace();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				destroyDialog();

			} // end run
		}).start();

	}

	/* 设置性别dialog */
	private void sexDialog() {

		// Cleared so a choice from an earlier opening of the dialog is not applied again.
		sex_text = null;
		sexDialog = new AlertDialog.Builder(this).create();
		sexDialog.show();
		Window window = sexDialog.getWindow();
		window.setContentView(R.layout.sex_dialog2);
		cb_man = (CheckBox) window.findViewById(R.id.checkBox1);
		cb_nv = (CheckBox) window.findViewById(R.id.checkBox2);
		// Code "2" pre-checks female; anything else pre-checks male.
		if ("2".equals(type)) {
			cb_nv.setChecked(true);
			cb_man.setChecked(false);
		} else {
			cb_man.setChecked(true);
			cb_nv.setChecked(false);
		}
		sex_man = (TextView) window.findViewById(R.id.sex_man);
		sex_nv = (TextView) window.findViewById(R.id.sex_nv);
		sex_close = (ImageView) window.findViewById(R.id.sex_close);

		sex_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				sexDialog.cancel();
			}
		});

		sex_bt = (Button) window.findViewById(R.id.sex_ok);
		sex_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// sex_text stays null until a box changes state in this dialog, so confirming
				// without a change leaves the label and the sex code alone.
				if (sex_text != null) {
					sex.setText(sex_text);
					type = "男".equals(sex_text) ? "1" : "2";
				}
				sexDialog.cancel();

			}
		});
		// Listeners are attached after the initial setChecked calls, so the preset state does not
		// fill sex_text.
		cb_man.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// type follows only when the dialog is confirmed.
				if (cb_man.isChecked()) {
					// Checking one box clears the other; the cleared box's listener sees it
					// unchecked and changes nothing.
					cb_nv.setChecked(false);
					sex_text = sex_man.getText().toString();

				}

			}
		});
		cb_nv.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cb_nv.isChecked()) {
					cb_man.setChecked(false);
					sex_text = sex_nv.getText().toString();
				}

			}
		});

	}

	/* 设置头像dialog */
	private void showDialog() {

		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog);
		button1 = (Button) window.findViewById(R.id.bt_xc);
		button2 = (Button) window.findViewById(R.id.bt_pz);
		ImageView imageclose = (ImageView) window
				.findViewById(R.id.image_close);
		RelativeLayout cacelLayout = (RelativeLayout) window
				.findViewById(R.id.dialog_cancel);

		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens any app that can return an image; the result arrives as
				// PHOTO_REQUEST_GALLERY.
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
				galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});

		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();
				dlg.cancel();

			}
		});
		imageclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dlg.cancel();

			}
		});

		cacelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dlg.cancel();
			}
		});
	}

	/*
	 * 选择出生日期dialog
	 */

	private void Show(int year, int monthOfYear, int dayOfMonth,
			OnDateSetListener callback) {

		// Kept so the confirm button can report the picked date through tryNotifyDateSet.
		this.mCallBack = callback;

		alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.date_picker_dialog);

		mDatePicker_start = (DatePicker) window
				.findViewById(R.id.datePickerStart);
		// The activity itself receives onDateChanged for this picker.
		mDatePicker_start.init(year, monthOfYear, dayOfMonth, this);

		Button quxiaoButton = (Button) window.findViewById(R.id.button1);
		Button quedingButton = (Button) window.findViewById(R.id.button2);

		quxiaoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();

			}
		});

		quedingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only confirm reports the date; cancel and the close image just dismiss the
				// dialog.
				tryNotifyDateSet();
				alertDialog.cancel();

			}
		});
		imageView = (ImageView) window.findViewById(R.id.imageView1);

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog.cancel();

			}
		});

	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		if (view.getId() == R.id.datePickerStart) {
			// Re-inits the picker with the values it reported, keeping this activity as its
			// listener.
			mDatePicker_start.init(year, monthOfYear, dayOfMonth, this);
		}

	}

	public DatePicker getDatePickerStart() {
		return mDatePicker_start;
	}

	/**
	 * Only one picker exists, so both getters return the same one.
	 */
	public DatePicker getDatePickerEnd() {
		return mDatePicker_start;
	}

	public void updateStartDate(int year, int monthOfYear, int dayOfMonth) {
		mDatePicker_start.updateDate(year, monthOfYear, dayOfMonth);
	}

	public void updateEndDate(int year, int monthOfYear, int dayOfMonth) {

	}

	private void tryNotifyDateSet() {
		if (mCallBack != null) {
			// Clearing focus makes the picker commit text typed into its fields before the values
			// are read.
			mDatePicker_start.clearFocus();
			mCallBack.onDateSet(mDatePicker_start,
					mDatePicker_start.getYear(),
					mDatePicker_start.getMonth(),
					mDatePicker_start.getDayOfMonth());

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The picker exists only once the birthday dialog has been opened; a recreated screen has none.
		if (mDatePicker_start == null) {
			return;
		}
		int start_year = savedInstanceState.getInt(START_YEAR);
		int start_month = savedInstanceState.getInt(START_MONTH);
		int start_day = savedInstanceState.getInt(START_DAY);
		mDatePicker_start.init(start_year, start_month, start_day, this);

	}

	/* 拍照请求码 */
	public static final int TAKE_PICTURE = 4;

	/* 调用相机拍照 */
	private void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to this Uri, and onActivityResult reuses it because the
		// camera returns no data Uri.
		PicturSelectUtils.cropImageUri = PicturSelectUtils
				.createImagePathUri(context);
		
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PicturSelectUtils.cropImageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
		case PHOTO_REQUEST_GALLERY:

			// 取消选图或拍照
			if (resultCode != RESULT_OK) {
				break;
			}
			// A gallery pick returns a content Uri in data; a camera shot leaves it empty, so the
			// stored camera Uri is cropped instead.
			if (data != null && data.getData() != null) {
				ImageUtils.PhotoPicker.cropImage(this,
						data.getData());
			}else {
				//拍照
				ImageUtils.PhotoPicker.cropImage(this,
						PicturSelectUtils.cropImageUri);
			}
			
			break;
		//接受裁剪图片的结果
		case ImageUtils.PhotoPicker.REQUEST_CODE_CROP:
			if (resultCode == RESULT_OK && ImageUtils.PhotoPicker.cropImageUri != null) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Looks up the cropped image's file path in the MediaStore DATA column.
				Cursor cursor = getContentResolver().query(
						ImageUtils.PhotoPicker.cropImageUri,
						filePathColumn, null, null,
						null);

				if (cursor != null ) {
					if(cursor.moveToFirst()){
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
					}

					// The decoded bitmap serves only as a check that the file is a readable image
					// before the upload starts.
					Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
					if (bitmap != null) {
						upPersonal();
					}

					cursor.close();
				}
				
			}
			break;
		case 0:
			// 地区选择页面未返回数据（如按返回键）
			if (data == null) {
				break;
			}
			String province = data.getStringExtra("province");

			String city = data.getStringExtra("city");

			// Distinct names are joined, so province "A" and city "B" show "AB"; equal names, as
			// in "A" and "A", show "A" once.
			if (province != null && !province.equals("") && city != null
					&& !city.equals("") && !province.equals(city)) {
				address.setText(province + city);
				sp.setSharedString("province", province);
				sp.setSharedString("city", city);
			} else if (province != null && province.equals(city)) {
				address.setText(province);
				sp.setSharedString("province", province);
				sp.setSharedString("city", city);
			} else {
				address.setText(localString);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
