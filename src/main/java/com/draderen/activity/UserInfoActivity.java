/*
 * Lets the signed-in user edit nickname, sex, birthday, phone and avatar, starting from the values
 * held in the session, and posts the changes to the server. An avatar passes through a chain of
 * steps: a camera or gallery result, then a crop intent, then the bitmap saved as a PNG on
 * external storage, then an image token request, then a Qiniu upload. The uploaded object's key is
 * kept in headKey and sent with the next update. Server replies arrive through the ISupportVolley
 * callbacks, which branch on the task name. A successful update writes the returned User into the
 * session and closes the screen.
 */
package com.draderen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.talbetra.activity.BaseActivity;
import com.talbetra.adapter.NumericWheelAdapter;
import com.talbetra.net.VolleyRequest;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.FileUtils;
import com.talbetra.util.ISupportVolley;
import com.talbetra.view.WheelView;
import com.talbetra.wgs.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.umeng.analytics.MobclickAgent;
import com.draderen.bean.User;
import com.draderen.contents.TaskName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TreeMap;
import java.util.UUID;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley {
	// 变量
	private UserInfoActivity mActivity;
	/**
	 * The app's one shared queue, so opening this screen again starts no new threads.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * Used for the session avatar load in initView; the default head icon shows while loading, on
	 * a decode failure and when the URI is empty.
	 */
	private DisplayImageOptions options;

	// 变量
	private TextView galleryBtn;
	/**
	 * Bound to the view with id file in initView; clicking it starts camera capture, while
	 * galleryBtn (id carmer) opens the image picker.
	 */
	private TextView cameraBtn;
	// 变量
	private Button cancelBtn;
	private ImageView goBack;
	private EditText nickEdit;
	private RelativeLayout selectHeadView;
	private RelativeLayout selectBirthdayView;

	private CheckBox manBox;
	private CheckBox girlBox;

	private ImageView headIcon;
	private EditText phoneEdit;
	private RelativeLayout birthBtn;
	private TextView birthdayTv;
	private TextView comBtn;

	/**
	 * Sent as userAvatar by updateUser. It stays "" until an upload succeeds in this instance.
	 */
	private String headKey = "";
	/**
	 * Path of the PNG written by savePhotoToSDCard; qiniuUpLoadImage uploads this file, so it is
	 * set before the token request goes out.
	 */
	private String imagePath;
	/**
	 * The cropped bitmap; it is shown in headIcon only after its upload succeeds.
	 */
	private Bitmap headBitmap;

	private TextView birthdaySet;
	private TextView birthdayCancel;

	/**
	 * Sent as the op parameter of the image token request; updateUser declares its own local tag
	 * and does not read this field.
	 */
	private String tag = "1";
	/**
	 * Fixed when the class is initialized, with one random UUID folder per process. It ends in a
	 * separator so a file name can be appended directly.
	 */
	private static String IMAGE_PATH = Environment.getExternalStorageDirectory().toString() + File.separator
			+ "draderen" + File.separator + "images" + File.separator + UUID.randomUUID().toString() + File.separator;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: camera capture uses
	 * PHOTOGRAPH, the gallery pick uses PHOTOZOOM and the crop step uses PHOTORESULT.
	 */
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Equal to Activity.RESULT_CANCELED (0), so a cancelled camera, gallery or crop screen is
	 * ignored.
	 */
	public static final int NONE = 0;
	/**
	 * Set only by the wheel dialog's set button and sent by the verify-phone path; it stays null
	 * until the wheels are confirmed. The save button reads birthdayTv instead.
	 */
	private String birthday;
	// 出生日期滚轮适配器
	private NumericWheelAdapter year_adapter = null;
	private NumericWheelAdapter month_adapter = null;
	private NumericWheelAdapter day_adapter = null;

	/**
	 * Kept in step with the two checkboxes and sent as userSex by updateUser.
	 */
	private String sexTag = "1";// 1.男 2.女
	private UploadManager uploadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		mActivity = this;
		mRequestQueue = VolleyRequest.getSingleQueue(this);
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空时显示的图片
				.showImageForEmptyUri(R.mipmap.head_def_icon)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.mipmap.head_def_icon)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.mipmap.head_def_icon)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片的解码类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		//七牛云配置
		Configuration config = new Configuration.Builder()
        .chunkSize(256 * 1024)  //分片上传时，每片的大小
        .putThreshhold(512 * 1024)  // 启用分片上传阀值
        .connectTimeout(10) // 链接超时，单位秒
        .responseTimeout(60) // 服务器响应超时，单位秒
        .recorder(null)  // recorder分片上传时，已上传片记录器
        .recorder(null, null)  // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
        .zone(Zone.zone0) // 设置区域
        .build();
		 // Created before initView wires up the clicks that can lead to an upload, because
		 // qiniuUpLoadImage uses it directly.
		 uploadManager = new UploadManager(config);

		initView();
	}

	/**
	 * Binds each view, fills the fields from the session, sets up the sex checkboxes and birthday
	 * wheels, and hides both overlays. It needs options to be built already for the avatar load.
	 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		headIcon = (ImageView) findViewById(R.id.me_head);
		headIcon.setOnClickListener(this);
		imageLoader.displayImage(session.getUserAvatar(), headIcon, options);

		nickEdit = (EditText) findViewById(R.id.nick_edit);
		nickEdit.setText(session.getUserName());
		manBox = (CheckBox) findViewById(R.id.man_check);
		manBox.setChecked(true);
		girlBox = (CheckBox) findViewById(R.id.woman_check);
		girlBox.setChecked(false);
		// The checked box is disabled so tapping it again cannot uncheck it. For a session sex
		// other than 1 or 2, the defaults above stay and sexTag remains "1".
		if (session.getUserSex() == 1) {
			manBox.setChecked(true);
			manBox.setEnabled(false);
			girlBox.setEnabled(true);
			girlBox.setChecked(false);
			sexTag = "1";
		} else if (session.getUserSex() == 2) {
			girlBox.setChecked(true);
			manBox.setChecked(false);
			manBox.setEnabled(true);
			girlBox.setEnabled(false);
			sexTag = "2";
		}

		birthBtn = (RelativeLayout) findViewById(R.id.birthday_view);
		birthBtn.setOnClickListener(this);
		birthdayTv = (TextView) findViewById(R.id.birthday);
		birthdayTv.setText(session.getUserBirthday());

		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		phoneEdit.setText(session.getUserPhone());
		// Accounts whose login flag is "normal" cannot edit the phone number.
		if ("normal".equals(session.loginFlag())) {
			phoneEdit.setEnabled(false);

		} else {
			phoneEdit.setEnabled(true);
		}
		// selectHeadView的初始化
		selectHeadView = (RelativeLayout) findViewById(R.id.select_phone_view);
		selectHeadView.setVisibility(View.GONE);
		selectHeadView.setOnClickListener(this);
		comBtn = (TextView) findViewById(R.id.com_btn);
		comBtn.setOnClickListener(this);
		galleryBtn = (TextView) findViewById(R.id.carmer);
		galleryBtn.setOnClickListener(this);
		cameraBtn = (TextView) findViewById(R.id.file);
		cameraBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		// 选择男性的按钮
		manBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the checked event acts: checking one box unchecks and re-enables the other,
				// so the pair behaves like radio buttons. The resulting uncheck event of the other
				// box is ignored.
				if (isChecked) {
					manBox.setEnabled(false);
					girlBox.setEnabled(true);
					girlBox.setChecked(false);
					sexTag = "1";
				}
			}
		});
		girlBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Mirror of the man box listener; it sets sexTag to "2" and disables itself.
				if (isChecked) {
					manBox.setChecked(false);
					sexTag = "2";
					manBox.setEnabled(true);
					girlBox.setEnabled(false);
				}
			}
		});

		// 年
		WheelView year = (WheelView) findViewById(R.id.year);
		year.setLabel(" 年");
		// 月
		WheelView month = (WheelView) findViewById(R.id.month);
		month.setLabel(" 月");
		// 日
		WheelView day = (WheelView) findViewById(R.id.day);
		day.setLabel(" 日");
		// 设置数据
		year_adapter = new NumericWheelAdapter(1955, 2015);
		
		month_adapter = new NumericWheelAdapter( 1, 12);
		day_adapter = new NumericWheelAdapter(1, 31);
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so it is already the index into the 1..12 adapter; March
		// gives 2, which selects the value 3.
		int curMonth = calendar.get(Calendar.MONTH);
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);

		year.setAdapter(year_adapter);
		// The year adapter starts at 1955, so the current year is index curYear - 1955.
		year.setCurrentItem(curYear - 1955);

		month.setAdapter(month_adapter);
		month.setCurrentItem(curMonth);

		day.setAdapter(day_adapter);
		// The day adapter starts at 1, so the 15th is index 14.
		day.setCurrentItem(curDay - 1);

		// Both overlays start hidden and close when their background is tapped.
		selectBirthdayView = (RelativeLayout) findViewById(R.id.select_birthday_view);
		selectBirthdayView.setOnClickListener(this);
		selectBirthdayView.setVisibility(View.GONE);
		birthdayCancel = (TextView) findViewById(R.id.btn_cancel);
		birthdayCancel.setOnClickListener(this);
		birthdaySet = (TextView) findViewById(R.id.btn_set);
		birthdaySet.setOnClickListener(this);

	}

	/**
	 * 获取七牛的上传图片所需的密钥
	 */
	private void getImageToken() {
		// The map stays empty; every parameter, including the session token, goes in the query
		// string. The reply comes back through requestCompleted under GET_IMAGE_TOKEN.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		VolleyRequest
				.JSONRequestPost(
						TaskName.GET_IMAGE_TOKEN,
						mRequestQueue,
						"https://api.service.example/user_info.html"
								+ "?"
								+ "op="
								+ tag
								+ "&token="
								+ token
								+ "&s=1"
								+ "&userId=" + userId,
						ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 更新用户信息
	 */
	private void updateUser(String userId, String userSex, String birthday,
			String userName, String userAvatar, String userPhone, String token) {
		// A TreeMap keeps the keys in sorted order; userAvatar carries headKey, which is "" when
		// no upload succeeded.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", userId);
		map.put("userSex", userSex);
		map.put("birthday", birthday);
		map.put("userName", userName);
		map.put("userAvatar", userAvatar);
		map.put("userPhone", userPhone);
		map.put("token", token);
		// This local value shadows the tag field, so the op sent is always editInfo.
		String tag = "editInfo";
		VolleyRequest
				.StringRequestPost(
						TaskName.UPDATE_USER,
						mRequestQueue,
						"https://api.service.example/user_info.html" + "?" + "op=" + tag
								+ "&s=1", ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 验证手机号码
	 */
	private void verPhone(String phoneNum) {
		// Only the mobile number is sent, in the query. A success reply leads to updateUser in
		// requestCompleted.
		TreeMap<String, String> map = new TreeMap<String, String>();
		VolleyRequest.JSONRequestPost(TaskName.VERIFY_PHONE, mRequestQueue,
				"https://api.service.example/verify_mobile.html" + "?" + "op=verify"
						+ "&mobile=" + phoneNum, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Does nothing; no loading state is shown.
	 */
	@Override
	public void requestStarted(String task_name) {

	}

	/**
	 * Each reply is parsed as JSON with code, message and model fields. A code other than
	 * "success" shows the message and stops that branch. Task names are checked in turn, and only
	 * the matching branch runs.
	 */
	@Override
	public void requestCompleted(String task_name, Object params) {
		// 获取上传令牌之后，上传图片到七牛云
		if (TaskName.GET_IMAGE_TOKEN.equals(task_name)) {
			String code;
			String message;
			String imageToken;
			// 将返回的数据FIID实体
			JSONObject json = JSON.parseObject(params.toString());
			// 在根据需要映射
			code = json.getString("code");
			message = json.getString("message");
			// For this task, model holds the upload token that qiniuUpLoadImage passes to the
			// upload manager.
			imageToken = json.getString("model");

			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				return;
			}
			qiniuUpLoadImage(imageToken);
		}
		
		// 更新用户信息返回之后，处理返回的数据
		if (TaskName.UPDATE_USER.equals(task_name)) {
			String code;
			String message;
			// 将返回的数据FIID实体
			JSONObject json = JSON.parseObject(params.toString());
			// 在根据需要映射
			code = json.getString("code");
			message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				return;
			}
			
			//友盟统计更新信息
			MobclickAgent.onEvent(this, "updateOk");
			
			
			// model holds the saved user as JSON and is mapped onto User.
			String commStr = json.getString("model");
			// 用于构建返回对象的结构体
			User user = JSON.parseObject(commStr, User.class);
			Toast.makeText(mActivity, "修改成功", Toast.LENGTH_LONG).show();

			// The session is updated before finish, so screens that read the session see the new
			// name, avatar and other values.
			session.updateUser(user.getUserId(), user.getUserName(),
					user.getUserSex(), user.getUserBirthday(),
					user.getUserAvatar(), user.getUserScore(),
					user.getUserPhone(), user.isNewPeople());
			// 退出该界面
			mActivity.finish();
		}
		// 验证手机号码返回之后的数据处理
		if (TaskName.VERIFY_PHONE.equals(task_name)) {
			String code;
			String message;
			// 将返回的数据FIID实体
			JSONObject json = JSON.parseObject(params.toString());
			// 在根据需要映射
			code = json.getString("code");
			message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				return;
			} else {
				// 去做更新的操作
				String userId = String.valueOf(session.getUserId());
				String token = session.getToken();
				String nickName = nickEdit.getText().toString().trim();
				String phone = phoneEdit.getText().toString().trim();

				// 获取个人信息再次请求修改个人的接口
				updateUser(userId, sexTag, birthday, nickName, headKey, phone,
						token);
			}

		}
	}

	/**
	 * Does nothing, so a failed request leaves the screen unchanged and shows no message.
	 */
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {

	}

	// 结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;

		// 拍照
		if (requestCode == PHOTOGRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			System.out.println("------------------------"
					+ picture.getPath());

			// The camera wrote its picture to temp.jpg, given as EXTRA_OUTPUT in onClick, so this
			// branch does not need data. That is why it runs before the null check below.
			startPhotoZoom(Uri.fromFile(picture));
		}

		// The gallery and crop results carry their content in data, so neither can go on without
		// it.
		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			// The picked image's URI goes straight to the crop step.
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESULT) {
			// With return-data set by startPhotoZoom, the crop result carries the bitmap under the
			// "data" extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				headBitmap = extras.getParcelable("data");

				// A null path here means no SD card or the file couldn't be created, written or closed.
				imagePath = savePhotoToSDCard(headBitmap);

				if (imagePath == null) {
					Toast.makeText(mActivity, "头像保存失败", Toast.LENGTH_LONG).show();
				} else {
					getImageToken();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {

		// Requests a square 64x64 crop, returned inline.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESULT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onPageStart("UserInfoActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPageEnd("UserInfoActivity");
	}

	/**
	 * One listener serves all clickable views, matched by identity against the fields set in
	 * initView.
	 */
	@Override
	public void onClick(View v) {
		// 关闭的按钮
		if (v == goBack) {
			mActivity.finish();
		}
		// 选择头像的点击事件
		else if (v == headIcon) {
			// umeng统计
			MobclickAgent.onEvent(this, "changeHead");
			// 关闭软键盘
			View view = getWindow().peekDecorView();
			// Hides the soft keyboard so it does not cover the overlay.
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			selectHeadView.setVisibility(View.VISIBLE);
		}
		// 点击空白的地方，让selectHeadView消失
		else if (v == selectHeadView) {
			selectHeadView.setVisibility(View.GONE);
		}

		// 拍照获取相片
		else if (v == cameraBtn) {
			// The full-size photo is written to temp.jpg at the external storage root;
			// onActivityResult reads the same path.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), "temp.jpg")));
			System.out.println("============="
					+ Environment.getExternalStorageDirectory());
			startActivityForResult(intent, PHOTOGRAPH);
		}
		// 取消按钮的点击事件
		else if (v == cancelBtn) {
			MobclickAgent.onEvent(this, "cancelHead");
			selectHeadView.setVisibility(View.GONE);
		}
		// 从相册选择图片
		else if (v == galleryBtn) {
			// The result comes back under PHOTOZOOM and is then sent to the crop step.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTOZOOM);
		}
		// 选择生日
		else if (v == birthBtn) {
			MobclickAgent.onEvent(this, "changeBirthday");
			// 关闭软键盘
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			selectBirthdayView.setVisibility(View.VISIBLE);
		} else if (v == selectBirthdayView) {
			selectBirthdayView.setVisibility(View.GONE);
		} else if (v == birthdayCancel) {
			selectBirthdayView.setVisibility(View.GONE);
		} else if (v == birthdaySet) {
			selectBirthdayView.setVisibility(View.GONE);
			// Month and day below 10 get a leading zero. If the adapters give 1990, 3 and 7,
			// birthday becomes 1990-03-07.
			String y = year_adapter.getValues();
			String m = month_adapter.getValues();
			if (Integer.parseInt(m) < 10) {
				m = "0" + m;
			}
			String d = day_adapter.getValues();
			if (Integer.parseInt(d) < 10) {
				d = "0" + d;
			}
			birthday = y + "-" + m + "-" + d;
			birthdayTv.setText(birthday);
		}

		else if (v == comBtn) {
			
			// Sends the birthday shown in birthdayTv, which is the session value unless the wheels
			// were confirmed. It calls updateUser directly, without the phone verification step.
			MobclickAgent.onEvent(this, "changeUserInfo");
			String userId = String.valueOf(session.getUserId());
			String token = session.getToken();
			String nickName = nickEdit.getText().toString().trim();
			String mbirthday = birthdayTv.getText().toString().trim();
			//直接向服务器请求更行信息
			String phone = phoneEdit.getText().toString().trim();
			updateUser(userId, sexTag, mbirthday, nickName, headKey, phone,
					token);

		}
	}

	/**
	 * 保存到sd卡中
	 * 
	 * @param photoBitmap
	 * @return null[保存失败]
	 */
	private String savePhotoToSDCard(Bitmap photoBitmap) {
		// 判断SDCard是否存在
		if (!FileUtils.isSdcardExist()) {
			return null;
		}
		// Returns the path on success, or null when there is no SD card, when the file cannot be
		// created or opened, or when flush or close throws.
		FileOutputStream fileOutputStream = null;
		// 图片存放的文件

		FileUtils.createDirFile(IMAGE_PATH);
		// 将要存储的图片以文件的形式写到之前创建的文件下 此处以文件名来区分
		String fileName = "head.png";
		// The file name is fixed, so each save overwrites the same head.png in this process's
		// folder.
		String newFilePath = IMAGE_PATH + fileName;
		// 创建该图片文件
		File newFile = FileUtils.createNewFile(newFilePath);
		if (newFile == null) {
			return null;
		}
		try {
			fileOutputStream = new FileOutputStream(newFilePath);
			// PNG is lossless, so the quality value of 100 has no effect.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
					fileOutputStream);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Flushing and closing happen in finally so the stream is released even after an open
			// failure. A close failure also returns null, so no path is returned for a file that
			// may be incomplete.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					return null;
				}
			}
		}
		return newFilePath;
	}

	/**
	 * 上传头像图片到七牛云
	 */

	private void qiniuUpLoadImage(String qnToken) {
		// A random key per upload stores each avatar as a new object rather than replacing an
		// earlier one.
		String key = "avatar" + UUID.randomUUID().toString();
		Log.i("上传文件名",key);
		// 文件路径， 文件名， 上传令牌， 完成事件
		uploadManager.put(imagePath, key, qnToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,
					org.json.JSONObject res) {
				// info.error中包含了错误信息，可打印调试
				Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);

				// A failed upload leaves headKey as it was; a successful one stores the key and
				// shows the cropped bitmap, then reveals the save button.
				if (!info.isOK()) {
					Toast.makeText(mActivity, "头像上传失败", Toast.LENGTH_LONG).show();
					return;
				}
				headKey = key;
				headIcon.setImageBitmap(headBitmap);
				selectHeadView.setVisibility(View.GONE);
				comBtn.setVisibility(View.VISIBLE);

			}
		}, null);
	}

}
