/*
 * Collects a patient case record in a form, which can be prefilled from the launching intent, and
 * lets the user attach images from the camera or the gallery, showing up to five of them as
 * previews. Each chosen image is scaled down, recompressed to a JPEG on external storage and
 * uploaded at once, and every path the server returns is appended to backpath. On the finish
 * button, getParams_2 copies the form into member strings, and a background thread posts those
 * strings plus backpath to the case-add endpoint while HomeActivity is opened. The member fields
 * are the state shared by the UI thread, the upload callbacks and that posting thread.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMedicalRecordsActivity extends Activity implements OnClickListener{
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera result from a gallery result.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private LinearLayout back_layout_med;
	//基本信息部分
	private EditText et_cc_name,et_cc_age,et_cc_phone,et_cc_mark,
	et_cc_profession,et_cc_nation,et_jiazu,et_cc_bingcheng,
	et_cc_liaocheng,et_cc_zhiliaoshi,et_cc_zhenduan,et_cc_beizhu,
	et_cc_description;
	private Button btn_medical_finish;
	private RadioButton rb_cc_nan,rb_cc_nv,rb_cc_yihun,rb_cc_weihun,rb_cc_yiyu,rb_cc_weiyu,
	rb_cc_wuxiao,rb_cc_youxiao,rb_cc_xianzhu,rb_cc_quanyu;
	/**
	 * Filled by the posting thread with each element of the response "data" array, keyed by its
	 * index 0, 1, 2 and so on.
	 */
	private HashMap<Integer, JSONObject> content = new HashMap<Integer, JSONObject>();
	private boolean isfirstclick = true;
	private Intent intent,lastIntent;
	/**
	 * Records which tile was tapped, 1 to 5; the tile that actually receives the image is chosen
	 * by filledTiles in onActivityResult.
	 */
	private int flag = 0;
	private ImageView iv_cc_img1,iv_cc_img2,iv_cc_img3,iv_cc_img4,iv_cc_img5;
	/**
	 * Fixed camera output file, so each new capture overwrites the one before it.
	 */
	private String mFilePath;
	private Bitmap bitmap;
	private String from;
	StringBuilder sbuilder = new StringBuilder();
	private FileInputStream is = null;
	/**
	 * Last path read from an upload response; it is also tested after parsing to decide whether
	 * the upload counts as successful.
	 */
	String path;
	int filledTiles = 0;
	List<String> lists = new ArrayList<String>();
	private String name,sex,age,address,phone,mark,
	zhiye,nation,isMarried,isBear,
	description,jiazu,bingcheng,liaocheng,liaoxiao,
	zhiliaoshi,beizhu,zhenduan,doc_id,pathUrl;
	/**
	 * Paths of uploaded images, each followed by a comma, in the order the responses arrive, e.g.
	 * "p1,p2,"; sent as "pic".
	 */
	private StringBuilder backpath = new StringBuilder();
	private SharedPreferences preferences;
	private Editor editor;
	private ProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_medical_records);
		// The views must be looked up before initEvents, which sets listeners and text on them.
		initView();
		intent = getIntent();
		// Read before initEvents, because initEvents branches on this value.
		from = intent.getStringExtra("topage");
		initEvents();

		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		// Null if no "userid" was stored; the value is sent unchanged as doc_id.
		doc_id = preferences.getString("userid", null);
	}

	private void initEvents() {
		// 控件监听部分
		btn_medical_finish.setOnClickListener(this);
		back_layout_med.setOnClickListener(this);
		iv_cc_img1.setOnClickListener(this);
		iv_cc_img2.setOnClickListener(this);
		iv_cc_img3.setOnClickListener(this);
		iv_cc_img4.setOnClickListener(this);
		iv_cc_img5.setOnClickListener(this);
		mFilePath = Environment.getExternalStorageDirectory().getPath();
		mFilePath += "/photo.png";

		// 拿标签
		if (!from.equals("new")) {
			if (from.equals("add") && intent!=null) {
				name = intent.getStringExtra("name");
				et_cc_name.setText(name);
				sex = intent.getStringExtra("sex");
				// "0" checks rb_cc_nv and "1" checks rb_cc_nan, the same codes getParams_2 writes
				// back; any other value leaves both unchecked, so the user must choose before
				// submitting.
				if ("0".equals(sex.trim())) {
					rb_cc_nv.setChecked(true);
				} else if ("1".equals(sex.trim())) {
					rb_cc_nan.setChecked(true);
				}
				age = intent.getStringExtra("age");
				et_cc_age.setText(age);
				phone = intent.getStringExtra("phone");
				et_cc_phone.setText(phone);
				// Splits on the literal "|-|" (escaped for the regex), drops empty and "null"
				// pieces and joins the rest with commas, e.g. "a|-|null|-|b" becomes "a,b".
				String[] s = intent.getStringExtra("u_mark").split("\\|-\\|");
				for (int i = 0; i < s.length; i++) {
					if (s[i] != null && !"null".equals(s[i]) && !"".equals(s[i])) {
						mark = (mark == null ? "" : mark + ",") + s[i];
					}
				}
				// mark is still null only when no usable piece was found.
				if (mark == null) {
					et_cc_mark.setText("\u8bf7\u8f93\u5165\u6807\u7b7e");
					et_cc_mark.setTextColor(getResources().getColor(R.color.gray));
				}
				et_cc_mark.setText(mark);
			}

		}
	}
	private void initView() {
		back_layout_med = (LinearLayout) findViewById(R.id.back_layout_med);
		et_cc_name = (EditText)findViewById(R.id.et_cc_name);
		et_cc_age = (EditText)findViewById(R.id.et_cc_age);
		et_cc_phone = (EditText)findViewById(R.id.et_cc_phone);
		et_cc_mark = (EditText)findViewById(R.id.et_cc_mark);
		et_cc_profession = (EditText)findViewById(R.id.et_cc_profession);
		et_cc_nation = (EditText)findViewById(R.id.et_cc_nation);
		et_cc_description = (EditText)findViewById(R.id.et_cc_description);
		et_jiazu = (EditText)findViewById(R.id.et_jiazu);
		et_cc_bingcheng = (EditText)findViewById(R.id.et_cc_bingcheng);
		et_cc_liaocheng = (EditText)findViewById(R.id.et_cc_liaocheng);
		et_cc_zhiliaoshi = (EditText)findViewById(R.id.et_cc_zhiliaoshi);
		et_cc_beizhu = (EditText)findViewById(R.id.et_cc_beizhu);
		et_cc_zhenduan = (EditText)findViewById(R.id.et_cc_zhenduan);
		btn_medical_finish = (Button)findViewById(R.id.btn_medical_finish);
		rb_cc_nan = (RadioButton)findViewById(R.id.rb_cc_nan);
		rb_cc_nv = (RadioButton)findViewById(R.id.rb_cc_nv);
		rb_cc_yihun = (RadioButton)findViewById(R.id.rb_cc_yihun);
		rb_cc_weihun = (RadioButton)findViewById(R.id.rb_cc_weihun);
		rb_cc_yiyu = (RadioButton)findViewById(R.id.rb_cc_yiyu);
		rb_cc_weiyu = (RadioButton)findViewById(R.id.rb_cc_weiyu);
		rb_cc_wuxiao = (RadioButton)findViewById(R.id.rb_cc_wuxiao);
		rb_cc_youxiao = (RadioButton)findViewById(R.id.rb_cc_youxiao);
		rb_cc_xianzhu = (RadioButton)findViewById(R.id.rb_cc_xianzhu);
		rb_cc_quanyu = (RadioButton)findViewById(R.id.rb_cc_quanyu);
		iv_cc_img1 = (ImageView)findViewById(R.id.iv_cc_img1);
		iv_cc_img2 = (ImageView)findViewById(R.id.iv_cc_img2);
		iv_cc_img3 = (ImageView)findViewById(R.id.iv_cc_img3);
		iv_cc_img4 = (ImageView)findViewById(R.id.iv_cc_img4);
		iv_cc_img5 = (ImageView)findViewById(R.id.iv_cc_img5);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout_med:
			ViewMedicalRecordsActivity.this.finish();
			break;
		case R.id.iv_cc_img1:
			flag = 1 ;
			startHeadDialog();
			break;
		case R.id.iv_cc_img2:
			flag = 2 ;
			startHeadDialog();
			break;
		case R.id.iv_cc_img3:
			flag = 3 ;
			startHeadDialog();
			break;
		case R.id.iv_cc_img4:
			flag = 4 ;
			startHeadDialog();
			break;
		case R.id.iv_cc_img5:
			flag = 5 ;
			startHeadDialog();
			break;
		case R.id.btn_medical_finish:
			// Only the first complete tap is acted on, so repeated taps cannot send the record
			// twice. The form fields must be copied into member fields before the thread starts,
			// because the runnable reads those members and not the views; a required field left
			// empty stops the submit there, and a later tap tries again.
			if (isfirstclick && getParams_2()) {
				isfirstclick = false;
				new Thread(runnable).start();
				Intent intent = new Intent(ViewMedicalRecordsActivity.this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void startHeadDialog() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_headview, null);
		// Stores the launching intent again; it is not read elsewhere in this class.
		lastIntent = getIntent();
		LinearLayout photoImageView = (LinearLayout) layout
				.findViewById(R.id.photo_iv);
		LinearLayout pictureImageView = (LinearLayout) layout
				.findViewById(R.id.picture_iv);
		Builder builder = new Builder(this);
		builder.setView(layout);
		builder.create();
		// show() creates and displays the dialog; the returned instance is kept so each option can
		// dismiss it.
		final AlertDialog dialog2 = builder.show();
		photoImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// startActivityForResult returns at once, so bitmap here still holds the previous
				// image, or null before any; the new image arrives later in onActivityResult.
				takePhoto();
				Intent intent = new Intent();
				intent.putExtra("flag", 0);
				intent.putExtra("takepicture", bitmap);
				setResult(RESULT_OK, intent);
				dialog2.dismiss();
			}
		});
		pictureImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pickPhoto();
				Intent intent = new Intent();
				intent.putExtra("flag", 0);
				intent.putExtra("takepicture", bitmap);
				setResult(RESULT_OK, intent);
				dialog2.dismiss();
			}
		});
	}
	/**
	 * 拍照
	 */
	private void takePhoto() {
		// With no mounted storage the camera is not started and a toast is shown instead.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to mFilePath, which is why the
			// camera branch of onActivityResult reads that file and not the returned intent.
			Uri uri = Uri.fromFile(new File(mFilePath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "\u5185\u5b58\u5361\u4e0d\u5b58\u5728", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 选取一个照片
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The picker returns a content URI, which the gallery branch of onActivityResult turns
		// back into a file path.
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results skip both branches and only reach the superclass call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:

				try {
					is = new FileInputStream(mFilePath);//解析路径所对应的图片

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes each side at a quarter size, e.g. 4000x3000 becomes a 1000x750
					// preview, to keep memory use down.
					options.inSampleSize = 4;//取图片的1/4
					options.inPurgeable = true;
					options.inScaled = true;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;//设置解码的格式

					bitmap = BitmapFactory.decodeStream(is, null, options);

					// The upload re-reads the file on disk through saveBitmap, not this preview
					// bitmap.
					pathUrl = mFilePath;
					// The name comes from the current time to the second, so two images saved in
					// the same second get the same name and the later file replaces the earlier
					// one.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");       
					String picName = sDateFormat.format(new java.util.Date());
					uploadPhoto(saveBitmap(pathUrl,picName));

					// filledTiles counts the filled preview tiles, from 0 to 5. It fills them in order no
					// matter which tile was tapped. After the fifth image no tile changes, but the
					// upload above still happens.
					if(filledTiles<5){
						switch (filledTiles) {
						case 0:
							iv_cc_img1.setImageBitmap(bitmap);
							filledTiles++;
							break;
						case 1:
							iv_cc_img2.setImageBitmap(bitmap);
							filledTiles++;
							break;
						case 2:
							iv_cc_img3.setImageBitmap(bitmap);
							filledTiles++;
							break;
						case 3:
							iv_cc_img4.setImageBitmap(bitmap);
							filledTiles++;
							break;
						case 4:
							iv_cc_img5.setImageBitmap(bitmap);
							filledTiles++;
							break;
						}
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();	
				}finally{
					try {
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				ContentResolver resolver = getContentResolver();

				// The content URI of the picked image.
				Uri originalUri = data.getData(); 
				try {
					// Loads the picked image at full size as the preview.
					bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);

					String[] proj = {MediaStore.Images.Media.DATA};
					//好像是android多媒体数据库的封装接口，具体的看Android文档
					Cursor cursor = managedQuery(originalUri, proj, null, null, null); 
					//按我个人理解 这个是获得用户选择的图片的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					//将光标移至开头 ， 这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					//最后根据索引值获取图片路径
					pathUrl = cursor.getString(column_index);
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");       
					String picName = sDateFormat.format(new java.util.Date());
					uploadPhoto(saveBitmap(pathUrl,picName));

				} catch (IOException e) {
					e.printStackTrace();
				}
				// The same ordered tile filling as in the camera branch; it sits outside the try,
				// so it runs whether or not the read succeeded.
				if(filledTiles<5){
					switch (filledTiles) {
					case 0:
						iv_cc_img1.setImageBitmap(bitmap);
						filledTiles++;
						break;
					case 1:
						iv_cc_img2.setImageBitmap(bitmap);
						filledTiles++;
						break;
					case 2:
						iv_cc_img3.setImageBitmap(bitmap);
						filledTiles++;
						break;
					case 3:
						iv_cc_img4.setImageBitmap(bitmap);
						filledTiles++;
						break;
					case 4:
						iv_cc_img5.setImageBitmap(bitmap);
						filledTiles++;
						break;
					}
				}
				break;
			}
		}
		// Passed on to the superclass for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Produces a JPEG of at most about 200 KB on external storage and returns its path. The file
	 * is decoded near 720x1280, written at quality 100, then rewritten at 90, 80 and so on while
	 * it is too large; once the quality would fall below 11 it is written at 10 and the loop
	 * stops, so the quality never goes below 10.
	 */
	public static String saveBitmap(String bitFile, String bitName) {
		Bitmap bitmap = decodeSampledBitmapFromPath(bitFile,720,1280);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, baos);
		int options = 100;
		// 逐步降低质量，直到图片不超过200KB
		while (baos.toByteArray().length / 1024 > 200) {
			baos.reset();

			options -= 10;
			if(options < 11){
				bitmap.compress(CompressFormat.JPEG, options, baos);
				break ;
			}
			bitmap.compress(CompressFormat.JPEG, options, baos);
		}
		// The folder is created on first use; mkdirs also creates any missing parent folders.
		String mDir = Environment.getExternalStorageDirectory().toString()+File.separator + "dong/image/";
		File dir = new File(mDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(mDir, bitName + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			byte[] bytes = baos.toByteArray();
			out.write(bytes);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even if the write failed, so the caller then uploads a file that
		// may not exist.
		return mDir+bitName + ".jpg";
	}

	private static Bitmap decodeSampledBitmapFromPath(String path,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();

		//		首先设置 inJustDecodeBounds = true 来检测图片的大小
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(path, options);
		//		计算 inSampleSize
		options.inSampleSize = caculateInSampleSize(options, reqWidth, reqHeight);
		//		设置 inJustDecodeBounds = false 并且从文件中加载图片到内存中
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Returns the larger rounded ratio of image size to requested size, or 1 when both sides are
	 * smaller. Example: 3000x4000 against 720x1280 gives round(4.17)=4 and round(3.125)=3, so 4;
	 * 800x600 gives round(1.11)=1 and round(0.47)=0, so 1.
	 */
	private static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;

		// One side at or over the limit is enough to compute the ratios.
		if (width >= reqWidth || height >= reqHeight) {

			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);

			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		return inSampleSize;
	}

	/**
	 * 上传图片
	 * 
	 * @param path
	 */
	public void uploadPhoto(String path) {

		// Wraps the path and hands it on; the request is sent whether or not the file exists.
		File file = new File(path);

		if (file != null) {
			uploadFile(file);
		}
	}
	public void uploadFile(File file) {
		// The action is chosen by the "a=photo_sub" query part appended to the shared base URL.
		String url = domainName.domainName + domainName.controller + "&a=photo_sub";
		// 创建AsyncHttpClient实例
		AsyncHttpClient client = new AsyncHttpClient();
		// 创建请求参数实例
		RequestParams params = new RequestParams();
		// 设置响应超时
		client.setResponseTimeout(10000);
		try {
			// 添加要发送给服务器的参数
			params.put("upfile", file);
			params.put("apikey", domainName.apikey);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This dialog is dismissed when the server reports status "1" with a path, and on failure
		// with the server's message.
		progressDialog = ProgressDialog.show(this, "\u8bf7\u7a0d\u7b49...", "\u56fe\u7247\u6b63\u5728\u4e0a\u4f20...", true);
		// The callbacks below run after this method returns; each later image starts its own
		// request and its own dialog.
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// judge and message are the same fields the posting thread writes, so both
					// kinds of response overwrite them.
					judge = response.getString("status");
					message = response.getString("message");
					JSONArray jsonArray = response.getJSONArray("data");

					JSONObject jsonObject = jsonArray.getJSONObject(0);
					path = jsonObject.getString("path");
					// Only an upload whose response carries a data element with a path adds to
					// backpath; the path is added even when status is not "1".
					backpath.append(path+",");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If parsing threw, judge keeps its earlier value and path may still hold a
				// previous image's path.
				if ("1".equals(judge.trim()) && path!=null) {
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					Toast.makeText(ViewMedicalRecordsActivity.this, message, Toast.LENGTH_SHORT).show();
				}

				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				progressDialog.dismiss();
				// message holds the text of the last parsed response, or "" if there has been
				// none, so this toast may be blank.
				Toast.makeText(ViewMedicalRecordsActivity.this, message, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				progressDialog.dismiss();
				Toast.makeText(ViewMedicalRecordsActivity.this, message, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}


		});
	}

	/**
	 * Each required field (name, sex, age, phone) shows a toast when it is missing, and then
	 * reading stops and false is returned, so the record is not sent. True means all were read.
	 */
	private boolean getParams_2() {
		// Required fields are checked in a fixed order, name, sex, age, phone, so only the first
		// missing one is reported per tap.
		name = et_cc_name.getText().toString();
		if("".equals(name)){
			Toast.makeText(this, "\u59d3\u540d\u5fc5\u586b", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			if(rb_cc_nan.isChecked()){
				sex = "1";
			}else if(rb_cc_nv.isChecked()){
				sex = "0";
			}else{
				Toast.makeText(this, "\u6027\u522b\u5fc5\u9009", Toast.LENGTH_SHORT).show();
				return false;
			}
			age = et_cc_age.getText().toString();
			if("".equals(age)){
				Toast.makeText(this, "\u5e74\u9f84\u5fc5\u586b", Toast.LENGTH_SHORT).show();
				return false;
			}else{
				phone = et_cc_phone.getText().toString();
				if("".equals(phone)){
					Toast.makeText(this, "\u7535\u8bdd\u5fc5\u586b", Toast.LENGTH_SHORT).show();
					return false;
				}else{
					mark = et_cc_mark.getText().toString();
					zhiye = et_cc_profession.getText().toString();
					nation = et_cc_nation.getText().toString();
					// Optional choices left unselected keep their earlier value, null at first.
					if(rb_cc_yihun.isChecked()){
						isMarried = "1";
					}else if(rb_cc_weihun.isChecked()){
						isMarried = "0";
					}
					if(rb_cc_yiyu.isChecked()){
						isBear = "1";
					}else if(rb_cc_weiyu.isChecked()){
						isBear = "0";
					}
					description = et_cc_description.getText().toString();
					jiazu = et_jiazu.getText().toString();
					bingcheng = et_cc_bingcheng.getText().toString();
					liaocheng = et_cc_liaocheng.getText().toString();
					// Result choice is coded "1" to "4" in the order of the buttons checked here.
					if(rb_cc_wuxiao.isChecked()){
						liaoxiao = "1";
					}else if(rb_cc_youxiao.isChecked()){
						liaoxiao = "2";
					}else if(rb_cc_xianzhu.isChecked()){
						liaoxiao = "3";
					}else if(rb_cc_quanyu.isChecked()){
						liaoxiao = "4";
					}
					zhiliaoshi = et_cc_zhiliaoshi.getText().toString();
					beizhu = et_cc_zhiliaoshi.getText().toString();
					zhenduan = et_cc_zhenduan.getText().toString();
				}
			}
		}
		return true;
	}
	/**
	 * Supplies the base URL, controller and API key used by both the upload and the case post.
	 */
	DomainName domainName = new DomainName();
	String judge = "";
	String message = "";
	/**
	 * Posts the fields copied by getParams_2, plus doc_id and backpath, as a UTF-8 form. It runs
	 * off the UI thread because DefaultHttpClient blocks; images whose uploads finish after it
	 * starts are not in "pic".
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=user_case_add_on_user");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", name));
				params.add(new BasicNameValuePair("sex", sex));
				params.add(new BasicNameValuePair("age", age));
				params.add(new BasicNameValuePair("address", address));
				params.add(new BasicNameValuePair("phone", phone));
				params.add(new BasicNameValuePair("u_mark", mark));
				params.add(new BasicNameValuePair("doc_id", doc_id));
				params.add(new BasicNameValuePair("pic", backpath.toString()));
				params.add(new BasicNameValuePair("content", description));
				params.add(new BasicNameValuePair("dc", jiazu));
				params.add(new BasicNameValuePair("effect", liaoxiao));
				params.add(new BasicNameValuePair("ydate", liaocheng));
				params.add(new BasicNameValuePair("sdate", bingcheng));
				params.add(new BasicNameValuePair("treatment_his", zhiliaoshi));
				params.add(new BasicNameValuePair("diagnosis", zhenduan));
				params.add(new BasicNameValuePair("profession", zhiye));
				params.add(new BasicNameValuePair("nation", nation));
				params.add(new BasicNameValuePair("has_marry", isMarried));
				params.add(new BasicNameValuePair("had_childen", isBear));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						params,"UTF-8");
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only an HTTP 200 response is parsed and reported; any other status ends the
				// thread with no message.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String msg = EntityUtils.toString(httpEntity);
					// 解析json
					try {
						JSONObject object = new JSONObject(msg);
						judge = object.getString("status");
						message = object.getString("message");
						JSONArray jsonArray = object.getJSONArray("data");
						// Replaces any earlier entries with the same index; an earlier longer list
						// keeps its extra entries.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							content.put(i, jsonObject);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A background thread has no Looper, and Toast needs one to show. loop() then
					// runs it while the toast shows and quits 10 s later, so the thread ends.
					Looper.prepare();
					if ("1".equals(judge.trim())) {
						Toast.makeText(ViewMedicalRecordsActivity.this, message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ViewMedicalRecordsActivity.this, message, Toast.LENGTH_SHORT).show();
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

}
