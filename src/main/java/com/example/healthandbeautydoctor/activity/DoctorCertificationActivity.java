/*
 * Lets the signed-in user attach up to four certificate photos, one per image slot, upload each
 * one and submit the paths the server returns. Tapping a slot sets `type` (1–4) and opens a
 * camera-or-gallery dialog. onActivityResult decodes the chosen image for display, saveBitmap
 * shrinks it into a JPEG on external storage, and uploadPhoto sends that file to the upload method
 * for the current `type`. Each successful upload stores its returned path and flag, then calls
 * submitCertification, which posts doc_id with every non-empty path collected so far. `type` is
 * read only when the result arrives, so it must be set before the picker starts.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorCertificationActivity extends Activity implements
		OnClickListener {
	LinearLayout backLinearLayout;

	ImageView doctorImageView, occupationImageView, idCardImageView,
			workPermitImageView;
	Button certificationButton;

	public static final String KEY_PHOTO_PATH = "photo_path";

	/** 请求码：拍照 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;

	/** 请求码：选择图片 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	/** 图片路径 */
	private String mFilePath;
	/**
	 * The "user" preferences file; onCreate reads the signed-in id from it under the key "userid".
	 */
	SharedPreferences preferences;
	Editor editor;
	/**
	 * `judge` and `message` are shared by every response handler, so each reply overwrites what
	 * the previous one left; `judge` starts as "" so its first trim() has a value. `doc_id` is
	 * null when no "userid" is stored.
	 */
	String judge = "", message, doc_id;
	private Intent lastIntent;
	/**
	 * Last image decoded in onActivityResult; it fills the tapped slot and is also put into this
	 * activity's result intent by the dialog handlers.
	 */
	Bitmap bitmap ;
	String picPath;
	/**
	 * Slot that the next picked image belongs to: 1 doctor image, 2 occupation image, 3 id card, 4
	 * work permit; it stays at its last value until another slot is tapped.
	 */
	int type = 1;

	/**
	 * The four path fields are each set only by their own upload's success handler, and all are
	 * read by submitCertification; none is cleared afterwards, so a later failed upload leaves an
	 * earlier path in place.
	 */
	String yishiPath;
	String zhiyePath;
	String idcardPath;
	String workPath;
	String pathUrl;
	/**
	 * flag1 to flag4 are null until their slot's upload answers: "1" after a success with a path,
	 * "0" after a network failure. flag5 records the submit call in the same way.
	 */
	String flag1 = null;
	String flag2 = null;
	String flag3 = null;
	String flag4 = null;
	String flag5 = null;

	/**
	 * Held as a field so the finally block in onActivityResult can close the stream that the
	 * camera branch opened.
	 */
	private FileInputStream is = null;
	/**
	 * Each upload and each submit replaces this reference, and every callback dismisses whatever
	 * dialog the field holds when the callback runs.
	 */
	private ProgressDialog progressDialog = null;
	DomainName domainName = new DomainName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_certification);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = preferences.edit();
		doc_id = preferences.getString("userid", null);

		// initView must run first because initEvents attaches listeners to the views it looks up.
		initView();
		initEvents();

	}

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		doctorImageView = (ImageView) findViewById(R.id.certification_doctor_image);
		occupationImageView = (ImageView) findViewById(R.id.certification_occupation_image);
		idCardImageView = (ImageView) findViewById(R.id.certification_id_card_image);
		workPermitImageView = (ImageView) findViewById(R.id.certification_work_permit_image);
		certificationButton = (Button) findViewById(R.id.certification_btn);

	}

	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		certificationButton.setOnClickListener(this);
		doctorImageView.setOnClickListener(this);
		occupationImageView.setOnClickListener(this);
		idCardImageView.setOnClickListener(this);
		workPermitImageView.setOnClickListener(this);
		// One fixed capture path on external storage, so every camera shot overwrites the previous
		// photo.png.
		mFilePath = Environment.getExternalStorageDirectory().getPath();
		mFilePath += "/photo.png";

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_layout:
			intent = new Intent(DoctorCertificationActivity.this,
					HomeActivity.class);
			// 清除最上面的界面,重新加载一个新的Activity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.certification_doctor_image:
			// Recording the slot before the dialog opens is what lets the later activity result
			// and upload route the image to this slot.
			type = 1;
			startHeadDialog();
			break;
		case R.id.certification_occupation_image:
			type = 2;
			startHeadDialog();
			break;
		case R.id.certification_id_card_image:
			type = 3;
			startHeadDialog();
			break;
		case R.id.certification_work_permit_image:
			type = 4;
			startHeadDialog();
			break;
		case R.id.certification_btn:
			// Passes when at least one of the four upload flags is "1". flag5, set by the submit
			// request, is not consulted here.
			if ("1".equals(flag1)||"1".equals(flag2)||"1".equals(flag3)||"1".equals(flag4)) {
				Toast.makeText(DoctorCertificationActivity.this, "上传成功，请等待审核", Toast.LENGTH_LONG).show();
				intent = new Intent(DoctorCertificationActivity.this,
						HomeActivity.class);
				// 清除最上面的界面,重新加载一个新的Activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				Toast.makeText(DoctorCertificationActivity.this, "上传失败，请重新上传", Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 调用选择照片对话框
	 */
	private void startHeadDialog() {

		LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_headview, null);
		lastIntent = getIntent();

		LinearLayout photoImageView = (LinearLayout) linearLayout
				.findViewById(R.id.photo_iv);
		LinearLayout pictureImageView = (LinearLayout) linearLayout
				.findViewById(R.id.picture_iv);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(linearLayout);
		builder.create();
		final AlertDialog dialog = builder.show();

		photoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// takePhoto only launches the camera, so the bitmap put into the result intent is
				// the one from the previous pick (null before the first one).
				takePhoto();
				Intent intent = new Intent();
				intent.putExtra("flag", 0);
				intent.putExtra("takepicture",bitmap);
				setResult(RESULT_OK, intent);
				dialog.dismiss();
			}
		});

		pictureImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickPhoto();
				Intent intent = new Intent();
				intent.putExtra("flag", 0);
				intent.putExtra("takepicture", bitmap);
				setResult(RESULT_OK, intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 拍照获取照片
	 */
	private void takePhoto() {
		// The camera writes the full-size image to mFilePath through EXTRA_OUTPUT, which is why
		// the capture branch of onActivityResult reads that file rather than the returned intent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 执行拍照前，应该先判断SD卡是否存在
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = Uri.fromFile(new File(mFilePath));

			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);

		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	private void pickPhoto() {
		// The gallery returns a content URI in the result intent, which the pick branch of
		// onActivityResult resolves to a file path.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);// 打开相册
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the slot image, `type` and all flags
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				try {

					// 将FileInputStream转换成Bitmap

					is = new FileInputStream(mFilePath);

					BitmapFactory.Options option = new BitmapFactory.Options();

					// Decodes at a quarter of the width and height, one sixteenth of the pixels: a
					// 4000x3000 photo is shown as 1000x750. This bitmap is only for display; the
					// upload re-decodes the file in saveBitmap.
					option.inSampleSize = 4;

					option.inPurgeable = true;

					option.inScaled = true;

					option.inPreferredConfig = Bitmap.Config.ARGB_8888;

					bitmap = BitmapFactory.decodeStream(is, null, option);

					picPath = mFilePath;
					
					// The stamp becomes the saved JPEG's name with one-second resolution; "hh" is
					// the 12-hour field, and two saves with the same stamp write to the same file.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
					String date = sdf.format(new java.util.Date());
					
					
					// Compression and the file write run on the UI thread before the asynchronous
					// upload starts; the upload goes to whichever slot `type` names now.
					uploadPhoto( saveBitmap(picPath,date) );
					
					if(type ==1 ){
						doctorImageView.setImageBitmap(bitmap);
					}else if(type ==2){
						occupationImageView.setImageBitmap(bitmap);
					}else if(type ==3){
						idCardImageView.setImageBitmap(bitmap);
					}else if(type ==4){
						workPermitImageView.setImageBitmap(bitmap);
					}
					

				} catch (FileNotFoundException e) {

					e.printStackTrace();

				} finally {

					try {

						// If opening the file threw, "is" still holds whatever the previous result
						// left there (already closed), or null on the first run.
						if (is != null) is.close();
					} catch (IOException e) {

						e.printStackTrace();

					}

				}

				break;

			case SELECT_PIC_BY_PICK_PHOTO:

				ContentResolver resolver = getContentResolver();

				// 照片的原始资源地址
				Uri originalUri = data.getData();

				try {

					// 使用ContentProvider通过URI获取原始图片

					bitmap = MediaStore.Images.Media.getBitmap(resolver,originalUri);

					// saveBitmap works from a filesystem path, so the content URI is queried for
					// its DATA column to get that path.
					String[] proj = { MediaStore.Images.Media.DATA };

					// managedQuery hands the cursor's lifecycle to the activity.
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);

					// 获得图片路径所在列的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头

					cursor.moveToFirst();
					// 最后根据索引值获取图片路径

					picPath = cursor.getString(column_index);
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
					String date = sdf.format(new java.util.Date());
					
					
					uploadPhoto( saveBitmap(picPath,date) );

				} catch (IOException e) {

					e.printStackTrace();

				}
				// This runs outside the try, so after an IOException the slot shows whatever
				// `bitmap` held before.
				if(type ==1 ){
					doctorImageView.setImageBitmap(bitmap);
				}else if(type ==2){
					occupationImageView.setImageBitmap(bitmap);
				}else if(type ==3){
					idCardImageView.setImageBitmap(bitmap);
				}else if(type ==4){
					workPermitImageView.setImageBitmap(bitmap);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Re-encodes the image at `filepath` into a JPEG of at most 200 KB when possible and returns
	  * the path of the new file. It first compresses at quality 100, then steps down by 10 while
	  * `length / 1024 > 200`. Because of the integer division, anything up to 205,823 bytes
	  * passes. The steps run 90, 80, …, 20, and then 10 as a final attempt that breaks out
	  * whatever its size. A null bitmap leaves the buffer empty, so the loop is skipped and an
	  * empty file is written.
	  */
	 public  static String saveBitmap(String filepath,String fileName) {
	        Bitmap bitmap = decodeSampledBitmapFromPath(filepath, 720, 1280);
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();

	        int options = 100;

	        // A file that does not decode (or no path) leaves baos empty, so an empty file is saved.
	        if (bitmap != null) bitmap.compress(CompressFormat.JPEG, 100, baos);

	        while (baos.toByteArray().length / 1024 > 200) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩

	            baos.reset(); // 重置baos即清空baos

	            options -= 10;// 每次都减少10

	            if (options < 11) {
	                bitmap.compress(CompressFormat.JPEG, options, baos);

	                break;

	            }

	            bitmap.compress(CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中

	        }

	        // The output directory sits under external storage and is created with any missing
	        // parents on first use.
	        String mDir = Environment.getExternalStorageDirectory().toString() + File.separator + "dong/image/";

	        File dir = new File(mDir);
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }

	        File file = new File(mDir, fileName + ".jpg");
	        try {
	            FileOutputStream out = new FileOutputStream(file);
	            out.write(baos.toByteArray());
	            out.flush();
	            out.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        // The path is built from the same pieces as `file` and returned even when the write
	        // above failed.
	        return mDir + fileName + ".jpg";

	    }
	 /**
	  * Decodes in two passes: the first reads only the dimensions (inJustDecodeBounds), the second
	  * decodes with the sample size computed from them. This keeps a large photo from being loaded
	  * whole.
	  */
	 private static Bitmap decodeSampledBitmapFromPath(String path, int width, int height) {
	        // 获取图片的宽高，但并不把图片加载到内存中

	        BitmapFactory.Options options = new BitmapFactory.Options();
	     
	        options.inJustDecodeBounds = true;

	        BitmapFactory.decodeFile(path, options);
	     
	        options.inSampleSize = caculateInSampleSize(options, width, height);

	        options.inJustDecodeBounds = false;
	  
	        return BitmapFactory.decodeFile(path, options);
	    }
	 /**
	  * Returns the larger of the rounded width and height ratios, or 1 if the image is smaller
	  * than the target in both directions. Example with 720x1280: for 3000x4000, round(4.17)=4 and
	  * round(3.125)=3, giving 4. For 800x600, round(1.11)=1 and round(0.47)=0, giving 1. A failed
	  * bounds decode leaves the sizes negative, which also gives 1.
	  */
	 private static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth,

             int reqHeight) {
		 int width = options.outWidth;
	        int height = options.outHeight;
	        int inSampleSize = 1;
	     
	        if (width >= reqWidth || height >= reqHeight) {
	         
	            int widthRadio = Math.round(width * 1.0f / reqWidth);
	          
	            int heightRadio = Math.round(height * 1.0f / reqHeight);
	       
	            inSampleSize = Math.max(widthRadio, heightRadio);
	        }
	        return inSampleSize;
	    }
	/*
	 * 按当前类型上传图片
	 */
	public void uploadPhoto(String filepath){
		// Dispatch depends on `type` at the time the result arrived; a value outside 1–4 uploads
		// nothing.
		File file =new File(filepath );
		if (file != null) {

			if (type ==1) {
				uploadYishiPhoto(file);
			} else if(type ==2){
				uploadZhiyePhoto(file);
			}else if(type ==3){
				uploadIdcardPhoto(file);
			}else if(type ==4){
				uploadWorkPhoto(file);
			}
		}
	}

	/*
	 * 接收图片 上传图片 并且保存图片的路径
	 */
	public String uploadYishiPhoto(File file) {
			

			// Sends a multipart POST with the apikey and the file to the "photo_sub" action. The
			// method returns null at once, and all results arrive through the handler callbacks
			// below.
			String url = domainName.domainName + domainName.controller
					+ "&a=photo_sub";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			client.setResponseTimeout(8 * 1000); // 设置超时
			params.put("apikey", domainName.apikey);
			try {
				
				// If adding the file throws, the exception is only logged and the request is still
				// posted without "upfile".
				params.put("upfile", file);
				Log.d("gxy", "222DoctorCertificationActivity.file:" + file);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The dialog is not cancelable, so only a callback's dismiss closes it.
			progressDialog = ProgressDialog.show(
					DoctorCertificationActivity.this, "请稍等...", "图片正在上传...",
					true);
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					try {
						// getString and getJSONArray throw when a key is missing. The catch then
						// skips the remaining keys, so yishiPath keeps its earlier value.
						judge = response.getString("status");
						message = response.getString("message");
						JSONArray Jarray = response.getJSONArray("data");
						JSONObject obj = Jarray.getJSONObject(0);
						yishiPath = obj.getString("path");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// "judge" keeps the earlier reply's value ("" at first) if this response lacks
					// "status". When status is not "1", or no path came, the progress dialog is
					// dismissed and the slot stays unmarked.
					if ("1".equals(judge.trim())) {

						if (yishiPath != null) {
							progressDialog.dismiss();
							// Each successful upload submits again, sending all paths gathered so
							// far. After the doctor and id card uploads, the second submit carries
							// both yishizigepic and IDcardpic.
							flag1 = "1";
							submitCertification();
						} else {
							progressDialog.dismiss();
							Toast.makeText(DoctorCertificationActivity.this, "获取路径失败，请重试",
									Toast.LENGTH_LONG).show();
						}

					} else {
						progressDialog.dismiss();
					}

					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// A failure turns this slot's flag to "0" even if an earlier upload for the
					// slot had set "1".
					flag1 = "0";
					progressDialog.dismiss();
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

			});

		return null;
		
	}
	/*
	 * 接收图片 上传图片 并且保存图片的路径
	 */
	public String uploadZhiyePhoto(File file) {
			

			// Same request and callback flow as uploadYishiPhoto, but it fills zhiyePath and
			// flag2.
			String url = domainName.domainName + domainName.controller
					+ "&a=photo_sub";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			client.setResponseTimeout(8 * 1000); // 设置超时
			params.put("apikey", domainName.apikey);
			try {
				
				params.put("upfile", file);
			} catch (Exception e) {
				e.printStackTrace();
			}

			progressDialog = ProgressDialog.show(
					DoctorCertificationActivity.this, "请稍等...", "图片正在上传...",
					true);
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					try {
						judge = response.getString("status");
						message = response.getString("message");
						JSONArray Jarray = response.getJSONArray("data");
						JSONObject obj = Jarray.getJSONObject(0);
						zhiyePath = obj.getString("path");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if ("1".equals(judge.trim())) {

						if (zhiyePath != null) {
							progressDialog.dismiss();
							flag2 = "1";
							submitCertification();
						} else {
							progressDialog.dismiss();
							Toast.makeText(DoctorCertificationActivity.this, "获取路径失败，请重试",
									Toast.LENGTH_LONG).show();
						}

					} else {
						progressDialog.dismiss();
					}

					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					flag2 = "0";
					progressDialog.dismiss();
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

			});

		return null;
		
	}
	/*
	 * 接收图片 上传图片 并且保存图片的路径
	 */
	public String uploadIdcardPhoto(File file) {
			

			// Same request and callback flow as uploadYishiPhoto, but it fills idcardPath and
			// flag3.
			String url = domainName.domainName + domainName.controller
					+ "&a=photo_sub";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			client.setResponseTimeout(8 * 1000); // 设置超时
			params.put("apikey", domainName.apikey);
			try {
				
				params.put("upfile", file);
			} catch (Exception e) {
				e.printStackTrace();
			}

			progressDialog = ProgressDialog.show(
					DoctorCertificationActivity.this, "请稍等...", "图片正在上传...",
					true);
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					try {
						judge = response.getString("status");
						message = response.getString("message");
						JSONArray Jarray = response.getJSONArray("data");
						JSONObject obj = Jarray.getJSONObject(0);
						idcardPath = obj.getString("path");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if ("1".equals(judge.trim())) {

						if (idcardPath != null) {
							progressDialog.dismiss();
							flag3 = "1";
							submitCertification();
						} else {
							progressDialog.dismiss();
							Toast.makeText(DoctorCertificationActivity.this, "获取路径失败，请重试",
									Toast.LENGTH_LONG).show();
						}

					} else {
						progressDialog.dismiss();
					}

					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					flag3 = "0";
					progressDialog.dismiss();
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

			});

		return null;
		
	}
	/*
	 * 接收图片 上传图片 并且保存图片的路径
	 */
	public String uploadWorkPhoto(File file) {
			

			// Same request and callback flow as uploadYishiPhoto, but it fills workPath and flag4.
			String url = domainName.domainName + domainName.controller
					+ "&a=photo_sub";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			client.setResponseTimeout(8 * 1000); // 设置超时
			params.put("apikey", domainName.apikey);
			try {
				
				params.put("upfile", file);
			} catch (Exception e) {
				e.printStackTrace();
			}

			progressDialog = ProgressDialog.show(
					DoctorCertificationActivity.this, "请稍等...", "图片正在上传...",
					true);
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					try {
						judge = response.getString("status");
						message = response.getString("message");
						JSONArray Jarray = response.getJSONArray("data");
						JSONObject obj = Jarray.getJSONObject(0);
						workPath = obj.getString("path");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if ("1".equals(judge.trim())) {

						if (workPath != null) {
							progressDialog.dismiss();
							flag4  = "1";
							submitCertification();
						} else {
							progressDialog.dismiss();
							Toast.makeText(DoctorCertificationActivity.this, "获取路径失败，请重试",
									Toast.LENGTH_LONG).show();
						}

					} else {
						progressDialog.dismiss();
					}

					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					flag4 = "0";
					progressDialog.dismiss();
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

			});

		return null;
		
	}
	/*
	 * 提交已上传图片的路径进行资格认证
	 */
	public String submitCertification() {
			

			// Posts to the "zigerenzheng" action with the user id and the picture paths; like the
			// uploads, it returns null before the reply arrives.
			String url = domainName.domainName + domainName.controller
					+ "&a=zigerenzheng";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			client.setResponseTimeout(8 * 1000); // 设置超时
		
			// doc_id comes from the stored "userid" and can be null if none was saved.
			params.put("doc_id", doc_id);
		
			// TextUtils.isEmpty covers both null and "", so only slots that have received a path
			// are sent, under the four server field names below.
			if(!TextUtils.isEmpty(workPath)){
				params.put("workcardpic", workPath);
			}
			if(!TextUtils.isEmpty(zhiyePath)){
				params.put("zhiyezigepic", zhiyePath);
			}
			if(!TextUtils.isEmpty(idcardPath)){
				params.put("IDcardpic", idcardPath);
			}
			if(!TextUtils.isEmpty(yishiPath)){
				params.put("yishizigepic", yishiPath);
			}
			

			// Each upload dismisses its own dialog before calling this, so only this one is open
			// while the submit request runs.
			progressDialog = ProgressDialog.show(
					DoctorCertificationActivity.this, "请稍等...", "图片正在上传...",
					true);
			client.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Log.e("资格认证", response.toString());
					try {
						judge = response.getString("status");
						message = response.getString("message");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The status comes from this reply, or from an earlier reply if this one lacks
					// "status"; only "1" sets flag5, and either way the dialog is dismissed.
					if ("1".equals(judge.trim())) {

						progressDialog.dismiss();
						flag5  = "1";

					} else {
						progressDialog.dismiss();
					}

					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					flag5 = "0";
					progressDialog.dismiss();
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

			});

		return null;
		
	}
	
	
	
}
