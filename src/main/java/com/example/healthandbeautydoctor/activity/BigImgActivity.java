/*
 * Shows one server image full-screen: the imgpath extra is appended to the DomainName base
 * address, Glide loads it into the single image view, and a tap on the image closes the screen.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;

//查看大图：imgpath 是服务器上的相对路径，点击图片返回
public class BigImgActivity extends Activity implements View.OnClickListener {
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_img);
		imageView = (ImageView) findViewById(R.id.img);
		// If the extra is absent, getStringExtra returns null, and string concatenation turns it
		// into the text "null".
		Glide.with(this).load(DomainName.domainName + getIntent().getStringExtra("imgpath")).into(imageView);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
