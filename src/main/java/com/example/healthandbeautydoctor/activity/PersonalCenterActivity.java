/*
 * Shows and edits the signed-in doctor's profile and avatar. onCreate reads the id saved under
 * "userid" in the "user" preferences, loads any cached avatar with Glide, and starts a worker
 * thread that posts to "myinfo". The worker copies the JSON fields into activity fields and sends
 * message 0 so the main-thread handler fills the views. The edit toggle unlocks sex, age and
 * specialty, and finishing it sends them through runnable3. A new avatar from the camera or the
 * gallery is resized into a JPEG by saveBitmap, posted by uploadFile, then registered by setPhoto,
 * which also caches the returned path under "head".
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.DemoHelper;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.shitou.circleImageView.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心模块
 */
public class PersonalCenterActivity extends Activity implements OnClickListener {
	private CircleImageView headImageView;// 头像
	private TextView phoneTextView;// 手机号码
	private TextView actualNameTextView;// 真实姓名
	private Button sexTextView;// 性别
	private TextView levelTextView;// 等级
	private TextView areaTextView;// 地区
	private TextView ofHospitalTextView;// 所属医院
	/**
	 * Server-relative avatar path from the last "photo_sub" upload, such as "./x.jpg". setPhoto()
	 * stores and registers it.
	 */
	String path;
	/**
	 * Reassigned by each request that shows progress, and dismissed when that request's reply is
	 * handled.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * age is kept as text: the load maps a server "null" to "1" and the picker overwrites it.
	 * mFilePath is set in initView and is where the camera writes its image.
	 */
	private String age, mFilePath;
	/**
	 * Status of the most recent reply, written by every request, where "1" means success. It
	 * starts empty so that trim() has a string before any reply arrives.
	 */
	private String judge = "";
	private String name;
	/**
	 * Holds "0" or "1" as the server sends it. "0" is shown as 女 and "1" as 男.
	 */
	private String sex;
	private Button pc_age_text;
	private String level;
	private String area;
	private String ofHospital;
	private String begood;
	/**
	 * Comes from the "userid" preference and is null when none was saved.
	 */
	private String doc_id;
	/**
	 * Avatar path cached under "head". It is only shown when it starts with "./", and its leading
	 * "." is dropped when it is joined to domainName.
	 */
	private String headImgPath;
	private LinearLayout backLinearLayout, ll_personPhoto;
	private TextView tv_edit, tv_begood;
	private EditText et_begood_1;
	/**
	 * True while the sex, age and specialty fields are editable. It flips on each tap of tv_edit.
	 */
	private boolean isEdit = false;
	/**
	 * Local file path of the chosen or captured image, before it is resized.
	 */
	private String pathUrl;
	/**
	 * Stream on the camera output file, closed in onActivityResult's finally block.
	 */
	private FileInputStream is = null;
	private SharedPreferences preferences;
    private String phone;//手机号
	private SharedPreferences.Editor editor;
	// 创建请求接口
	DomainName domainName = new DomainName();
	// 照相的请求码
	private static final int REQUEST_CODE_CAMERA = 1;

	// 相册的请求码
	private static final int REQUEST_CODE_LOCAL = 2;

	// 最后的Intent
	private Intent lastIntent;
	// 照相获取的照片
	private Bitmap bitmap;
	private File cameraFile;

	/**
	 * Built during field initialisation with no Looper argument, so it binds to the main thread's
	 * looper. The workers post here so that only the UI thread touches views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 0 means the profile load finished. what 3 means headImgPath should be cached
			// and then posted by runnable2.
			switch (msg.what) {
			case 0:
				phoneTextView.setText(phone);
				actualNameTextView.setText(name);
				// sex is null when the load stopped before reading it, and a value other than "0"
				// or "1" leaves the label as it was.
				if (null != sex) {
					if (sex.equals("0"))
						sexTextView.setText("女");
					else if (sex.equals("1")) {
						sexTextView.setText("男");
					}
				}
				pc_age_text.setText(age);
				// Only "1", "2" and "3" are mapped to titles. Any other value, or none when the
				// reply broke off before it, leaves the previous text.
				if ("1".equals(level))
					levelTextView.setText("主治医生");
				else if ("2".equals(level))
					levelTextView.setText("副主任医师");
				else if ("3".equals(level))
					levelTextView.setText("主任医师");
				// getString returns a JSON null as the text "null", so that case is shown as a
				// blank field.
				if ("null".equals(area)) {
					areaTextView.setText("");
				} else {
					areaTextView.setText(area);
				}
				if ("null".equals(ofHospital)) {
					ofHospitalTextView.setText("");
				} else {
					ofHospitalTextView.setText(ofHospital);
				}

				// begood is shown as received, and no "null" check is made here.
				tv_begood.setText(begood);

				break;
			case 3:
				// Starts the set_photo request before the path is cached, so the cache and the
				// avatar update happen whatever the server replies.
				new Thread(runnable2).start();

				// 保存头像路径并更新当前用户头像
				editor.putString("head", headImgPath);
				editor.commit();
				// substring(1) drops the "." of a path such as "./a.jpg", giving domainName +
				// "/a.jpg".
				if (null != headImgPath&&headImgPath.length()!=0)
					DemoHelper.getInstance().getUserProfileManager()
							.setCurrentUserAvatar(domainName.domainName+headImgPath.substring(1));
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Loads the profile once from onCreate on a plain thread. It posts doc_id, reads the first
	 * element of "data", and sends message 0 even if parsing threw part way, so fields read before
	 * the exception are shown. A non-200 reply or an I/O error sends no message.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(domainName.domainName
						+ domainName.controller + "&a=myinfo&doc_id=");
				List<NameValuePair> nameValue = new ArrayList<>();
				nameValue
						.add(new BasicNameValuePair("doc_id", doc_id));
				post.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(post);
				Log.d("gxy", "httpResponse:" + httpResponse);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String msg = EntityUtils.toString(httpResponse.getEntity());
					try {
						JSONObject jsonObject = new JSONObject(msg);
						judge = jsonObject.getString("status");
						JSONObject data = (JSONObject) jsonObject
								.getJSONArray("data").get(0);
						phone = data.getString("phone");
						name = data.getString("user");
						sex = data.getString("sex");
						// A server "null" becomes "1" so that startAgeDialog's parseInt gets a
						// number. For example, "null" gives the picker 1 and "35" gives 35.
						age = "null".equals(data.getString("age")) ? "1" : data
								.getString("age");
						level = data.getString("position");
						area = data.getString("address");
						ofHospital = data.getString("hospital");
						begood = data.getString("begoodat");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent whenever the reply was 200, whether or not parsing succeeded.
					handler.sendEmptyMessage(0);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Posts doc_id and headImgPath to "set_photo" synchronously on its own thread, then reports
	 * the status with a toast.
	 */
	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(domainName.domainName
						+ domainName.controller + "&a=set_photo");
				List<NameValuePair> nameValue = new ArrayList<>();
				nameValue.add(new BasicNameValuePair("doc_id", doc_id));
				nameValue.add(new BasicNameValuePair("pic", headImgPath));
				post.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
				progressDialog = ProgressDialog.show(
						PersonalCenterActivity.this, "请稍等...", "正在保存更改内容...",
						true);
				HttpResponse httpResponse = httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String msg = EntityUtils.toString(httpResponse.getEntity());
					try {
						JSONObject jsonObject = new JSONObject(msg);
						judge = jsonObject.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A worker thread needs its own Looper before it can show a Toast. loop() then
					// keeps this thread running to deliver it, until the looper quits 10 s later.
					Looper.prepare();
					// If the reply had no "status", judge still holds the value from an earlier
					// request.
					if ("1".equals(judge.trim())) {
						progressDialog.dismiss();
						Toast.makeText(PersonalCenterActivity.this, "更改成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						progressDialog.dismiss();
						Toast.makeText(PersonalCenterActivity.this, "更改失败", Toast.LENGTH_SHORT)
								.show();
					}

					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sends the edited age, sex and specialty. An age or sex that the profile load did not set
	 * (and the user did not pick) is left out, so the server keeps its own.
	 */
	Runnable runnable3 = new Runnable() {

		@Override
		public void run() {
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost(domainName.domainName
						+ domainName.controller + "&a=set_info");
				List<NameValuePair> nameValue = new ArrayList<>();
				nameValue.add(new BasicNameValuePair("doc_id", doc_id));
				if (null != age) nameValue.add(new BasicNameValuePair("age", age.trim()));
				if (null != sex) nameValue.add(new BasicNameValuePair("sex", sex.trim()));
				// begood is non-null here because onClick copies the edit box into it before
				// starting this thread.
				nameValue.add(new BasicNameValuePair("begoodat", begood.trim()));
				post.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String msg = EntityUtils.toString(httpResponse.getEntity());
					try {
						JSONObject jsonObject = new JSONObject(msg);
						judge = jsonObject.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Looper.prepare();
					if ("1".equals(judge.trim())) {
						// This dismisses the dialog that onClick showed just before starting this
						// thread.
						progressDialog.dismiss();
						Toast.makeText(PersonalCenterActivity.this, "更新成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						progressDialog.dismiss();
						Toast.makeText(PersonalCenterActivity.this, "更新失败", Toast.LENGTH_SHORT)
								.show();
					}
					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		// 获取登录后保存的id
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		doc_id = preferences.getString("userid", null);
		initView();
		initEvents();

		// Started only after initView, because message 0 writes to the views found there.
		new Thread(runnable).start();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);

		headImageView = (CircleImageView) findViewById(R.id.pc_head_image);

		phoneTextView = (TextView) findViewById(R.id.pc_phone_text);

		actualNameTextView = (TextView) findViewById(R.id.pc_actual_name_text);

		sexTextView = (Button) findViewById(R.id.pc_sex_text);

		levelTextView = (TextView) findViewById(R.id.pc_level_text);

		areaTextView = (TextView) findViewById(R.id.pc_area_text);

		ofHospitalTextView = (TextView) findViewById(R.id.pc_of_hospital_text);
		ll_personPhoto = (LinearLayout) findViewById(R.id.ll_personPhoto);
		pc_age_text = (Button) findViewById(R.id.pc_age_text);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_begood = (TextView) findViewById(R.id.tv_begood);
		et_begood_1 = (EditText) findViewById(R.id.et_begood_1);

		// Fixed name, so each camera shot overwrites the previous photo.png before it is resized
		// and copied.
		mFilePath = Environment.getExternalStorageDirectory().getPath();

		mFilePath = mFilePath + "/photo.png";
	}

	/**
	 * 实现事件
	 */
	private void initEvents() {

		backLinearLayout.setOnClickListener(this);
		ll_personPhoto.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		sexTextView.setOnClickListener(this);
		pc_age_text.setOnClickListener(this);
		// Reads the path that setPhoto or message 3 cached on an earlier visit.
		headImgPath = preferences.getString("head", null);
		if(null!=headImgPath&& !headImgPath.equals("")&&headImgPath.startsWith("./")){
			String imgUrl = domainName.domainName+headImgPath.substring(1);//获取完整头像路径
			Glide.with(PersonalCenterActivity.this).load(imgUrl).into(headImageView)	;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回我的界面
		case R.id.back_layout:
			this.finish();
			break;
		// 点击编辑后使一些本不能编辑的信息变为可编辑
		case R.id.tv_edit:
			// The second tap ("完成") locks the fields, copies the edit box into begood and sends
			// age, sex and begood with runnable3. The first tap only unlocks them.
			if (isEdit) {
				isEdit = false;
				tv_edit.setText("编辑");
				sexTextView.setEnabled(false);
				sexTextView.setClickable(false);
				pc_age_text.setEnabled(false);
				pc_age_text.setClickable(false);
				tv_begood.setVisibility(View.VISIBLE);
				et_begood_1.setVisibility(View.GONE);
				// Must run before runnable3 starts, because that thread reads begood.
				begood = et_begood_1.getText().toString();
				tv_begood.setText(begood);
				progressDialog = ProgressDialog.show(
						PersonalCenterActivity.this, "请稍等...", "正在获取更新信息...",
						true);
				new Thread(runnable3).start();

			} else {
				isEdit = true;
				tv_edit.setText("完成");
				sexTextView.setEnabled(true);
				sexTextView.setClickable(true);
				pc_age_text.setEnabled(true);
				pc_age_text.setClickable(true);
				tv_begood.setVisibility(View.GONE);
				et_begood_1.setVisibility(View.VISIBLE);

			}
			break;

		case R.id.ll_personPhoto:
			startHeadDialog();
			break;

		case R.id.pc_sex_text:
			startSexDialog();
			break;

		case R.id.pc_age_text:
			startAgeDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击显示年龄进行选择的对话框
	 */
	private void startAgeDialog() {
		// Reads age with parseInt; an age the profile load did not set (or left empty) keeps the
		// picker at its lowest value.
		LinearLayout pView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.agedialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(pView).create();
		final AlertDialog ad = builder.show();
		NumberPicker np_age_person = (NumberPicker) pView
				.findViewById(R.id.np_age_person);
		Button bt_sure_age = (Button) pView.findViewById(R.id.bt_sure_age);

		// Limits ages to 1 through 120.
		np_age_person.setMaxValue(120);
		np_age_person.setMinValue(1);
		if (null != age && age.length() != 0)
			np_age_person.setValue(Integer.parseInt(age));
		np_age_person.setFormatter(new Formatter() {

			@Override
			public String format(int value) {
				return "" + value;
			}
		});

		np_age_person.setOnValueChangedListener(new OnValueChangeListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// age changes as the wheel turns, before confirmation. Closing the dialog another
				// way keeps the new value but leaves the button text unchanged.
				age = newVal + "";

			}
		});

		bt_sure_age.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shows the value the wheel last reported. If the wheel was not moved, age is
				// unchanged.
				pc_age_text.setText(age);
				ad.dismiss();
			}
		});
	}

	/**
	 * 点击显示性别进行选择的对话框
	 */
	private void startSexDialog() {

		LinearLayout pView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.sexdialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(pView).create();
		final Dialog dialog = builder.show();

		final RadioButton rb_nan_person = (RadioButton) pView
				.findViewById(R.id.rb_nan_person);
		final RadioButton rb_nv_person = (RadioButton) pView
				.findViewById(R.id.rb_nv_person);
		Button btn_sure_person = (Button) pView
				.findViewById(R.id.btn_sure_person);
		Button btn_cancel_person = (Button) pView
				.findViewById(R.id.btn_cancel_person);
		// Any value other than "0", including null, preselects the male button.
		if ("0".equals(sex)) {
			rb_nv_person.setChecked(true);
		} else {
			rb_nan_person.setChecked(true);
		}

		btn_sure_person.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One of the two buttons was checked when the dialog opened, so one of these
				// branches runs.
				if (rb_nan_person.isChecked()) {
					sexTextView.setText("男");
					sex = "1";
					dialog.dismiss();
				} else if (rb_nv_person.isChecked()) {
					sexTextView.setText("女");
					sex = "0";
					dialog.dismiss();
				}
			}
		});
		btn_cancel_person.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Offers the camera or the gallery. Each choice starts the picker, then sets this activity's
	 * result with the current bitmap, which is still the previous image because the new one
	 * arrives later in onActivityResult.
	 */
	private void startHeadDialog() {
		LinearLayout pView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_headview, null);
		lastIntent = getIntent();

		LinearLayout photoImageView = (LinearLayout) pView
				.findViewById(R.id.photo_iv);

		LinearLayout pictureImageView = (LinearLayout) pView
				.findViewById(R.id.picture_iv);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(pView);
		builder.create();
		final AlertDialog dialog = builder.show();

		photoImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 照相
				takePhoto();
				Intent intent = new Intent();
				intent.putExtra("flag", 0);
				intent.putExtra("takepicture", bitmap);
				PersonalCenterActivity.this.setResult(RESULT_OK, intent);
				dialog.dismiss();
			}
		});

		pictureImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 相册选择
				pickPhoto();
				Intent intent = new Intent();
				intent.putExtra("flag", 0);
				intent.putExtra("takepicture", bitmap);
				PersonalCenterActivity.this.setResult(RESULT_OK, intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 照相获取图片
	 */
	private void takePhoto() {
		// The camera is used only when external storage is mounted. EXTRA_OUTPUT makes it write to
		// mFilePath, so the result is read from that file and not from the returned intent.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri u = Uri.fromFile(new File(mFilePath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 点击上传相册选择图片
	 */
	private void pickPhoto() {

		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, and super is called in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// For a gallery pick, the full bitmap is loaded for display, its file path is looked
			// up through the MediaStore DATA column, and a resized copy is saved and uploaded.
			case REQUEST_CODE_LOCAL:
				ContentResolver resolver = getContentResolver();

				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					bitmap = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					String[] proj = { MediaStore.Images.Media.DATA };

					// 好像是android多媒体数据库的封装接口，具体的看Android文档
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					// 按我个人理解 这个是获得用户选择的图片的索引值
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					pathUrl = cursor.getString(column_index);
					// The timestamp is to the second and becomes the file name; saveBitmap adds
					// ".jpg".
					String name = new SimpleDateFormat("yyyyMMddhhmmss")
							.format(new Date());
					uploadPhoto(saveBitmap(pathUrl, name));
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Placed after the catch, so if getBitmap threw, the previous bitmap is shown
				// again.
				headImageView.setImageBitmap(bitmap);
				break;
			case REQUEST_CODE_CAMERA:
				// 照相获取图片
				try {
					is = new FileInputStream(mFilePath);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at a quarter of the width and height for display, for example
					// 4000x3000 becomes 1000x750. The upload uses saveBitmap's own decode of the
					// file.
					options.inSampleSize = 4;
					options.inPurgeable = true;
					options.inScaled = true;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bitmap = BitmapFactory.decodeStream(is, null, options);
					pathUrl = mFilePath;
					String name = new SimpleDateFormat("yyyyMMddhhmmss")
							.format(new Date());
					uploadPhoto(saveBitmap(pathUrl, name));
					headImageView.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						// This runs even when the stream was never opened, and then "is" may be null.
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调整图片大小并保存图片
	 */
	public static String saveBitmap(String path, String name) {

		Bitmap bitmap = decodeSampledBitmapFromPath(path, 720, 1280);

		int quality = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 按质量压缩
		// A file that does not decode (or no path) leaves baos empty, so an empty file is saved.
		if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		while (true) {
			// Integer division means anything up to 205,823 bytes counts as 200 and passes. For
			// example, 250 KB at quality 100 is re-encoded at 90, and at 180 KB the loop stops.
			if (baos.toByteArray().length / 1024 > 200) { // 判断如果图片大于200K,进行压缩
				baos.reset();// 重置baos即清空baos
				quality -= 10;
				// Quality steps 100, 90, ..., 20. The step to 10 is encoded once and the loop then
				// ends whatever the size.
				if (quality < 11) {
					// 按质量压缩
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					break;
				}
				// 这里压缩quality%，把压缩后的数据存放到baos中
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			} else {
				break;
			}
		}
		String mDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "dong/image/";
		File file = new File(mDir);
		if (!file.exists()) {
			// Creates the whole directory chain when it is missing.
			file.mkdirs();
		}
		File mFile = new File(mDir, name + ".jpg");
		FileOutputStream out;
		try {
			out = new FileOutputStream(mFile);

			out.write(baos.toByteArray());

			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Built from mDir and name, not read from the file, so it is the same whether or not the
		// write succeeded.
		return mDir + name + ".jpg";
	}

	/**
	 * The first decode reads only the bounds and allocates no pixels. The second decodes at the
	 * computed sample size.
	 */
	private static Bitmap decodeSampledBitmapFromPath(String path, int width,
			int height) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// 计算inSampleSize
		options.inSampleSize = caculateInSampleSize(options, width, height);

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, options);
	}

	private static int caculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// The result is at least 1. When either side reaches its limit, that side's rounded ratio
		// is at least 1. For example, 3000x4000 gives round(4.17)=4 and round(3.125)=3, so 4 is
		// used, while 600x800 stays at 1.
		if (width >= reqWidth || height >= reqHeight) {
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		return inSampleSize;
	}

	/**
	 * 发送图片到服务器
	 * 
	 * @param path 图片路径
	 */
	public void uploadPhoto(String path) {
		File file = new File(path);
		// new File never yields null, so every path, even one that was not written, reaches
		// uploadFile.
		if (file != null)
			uploadFile(file);
	}

	/**
	 * Second upload step, called after photo_sub returns a path. It caches path under "head"
	 * before posting, so the cache changes even if set_photo fails. On status "1" it points the
	 * current user's avatar at domainName plus path without its first character. It always returns
	 * null.
	 */
	public String setPhoto() {
		String url = null;
		editor.putString("head", path);
		editor.commit();
		url = domainName.domainName + domainName.controller
				+ "&a=set_photo";
        AsyncHttpClient ascHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		// An 8-second response timeout, shared by both asynchronous upload steps.
		ascHttpClient.setResponseTimeout(8000);

		requestParams.put("doc_id", doc_id);
		requestParams.put("pic", path);
		requestParams.put("apikey", domainName.apikey);
		progressDialog = ProgressDialog.show(this, "请稍等...", "图片正在上传...",
				true);
		ascHttpClient.post(url, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							judge = response.getString("status");
							// message is shared with uploadFile, so a failure toast shows the text of
							// the last reply received.
							message = response.getString("message");
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if ("1".equals(judge.trim())) {
							DemoHelper.getInstance().getUserProfileManager()
									.setCurrentUserAvatar(domainName.domainName+path.substring(1));
							progressDialog.dismiss();
							Toast.makeText(PersonalCenterActivity.this,message,Toast.LENGTH_SHORT).show();
						} else {
							progressDialog.dismiss();
						}

						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						progressDialog.dismiss();
						Toast.makeText(PersonalCenterActivity.this,message,Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
		return null;

	}

	/**
	 * Shared by uploadFile and setPhoto, and still null in a failure toast if no reply has set it
	 * yet.
	 */
	String message = null;

	/**
	 * First upload step: posts the image file to "photo_sub". On status "1" with a returned path,
	 * it calls setPhoto(). The return value is always null.
	 */
	public String uploadFile(File file) {
		String url = null;
		url = domainName.domainName + domainName.controller
				+ "&a=photo_sub";
		AsyncHttpClient ascHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		ascHttpClient.setResponseTimeout(8000);
		requestParams.put("apikey", domainName.apikey);

		try {
			// put(String, File) throws when the file does not exist. The error is caught and the
			// request is sent without "upfile".
			requestParams.put("upfile", file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		progressDialog = ProgressDialog.show(this, "请稍等...", "图片正在上传...",
				true);
		ascHttpClient.post(url, requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							judge = response.getString("status");
							Log.d("gxy", "PersonalInfor.File.judge:" + response);
							message = response.getString("message");
							JSONObject jsonObject = response
									.getJSONArray("data").getJSONObject(0);

							// If the reply has no "data", path keeps any value from an earlier
							// upload.
							path = jsonObject.getString("path");
							Log.d("gxy", "PersonalCenter.File.judge:" + path);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if ("1".equals(judge.trim())) {
							if (null != path) {
								
								// Dismissed before setPhoto shows its own progress dialog in the
								// same field.
								progressDialog.dismiss();
								Toast.makeText(PersonalCenterActivity.this,message,Toast.LENGTH_SHORT).show();
								PersonalCenterActivity.this.setPhoto();
							} else {
								progressDialog.dismiss();
							}

						} else {
							progressDialog.dismiss();
						}

						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						progressDialog.dismiss();
						Toast.makeText(PersonalCenterActivity.this,message,Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
		return null;

	}
}
