/*
 * Hosts the two-tab main screen, swapping FragmentHome and FragmentMore into frame_layout and
 * recoloring the tab icons and labels to mark the active one. onCreate wires up the tabs and shows
 * the home tab. Each tab click first resets both tabs to the unselected look, then highlights the
 * chosen one. The back key goes through a two-press exit: the first press sets isExit and mHandler
 * clears it two seconds later, while a second press inside that window ends the process.
 */
package com.example.healthandbeautydoctor.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.fragment.FragmentHome;
import com.example.healthandbeautydoctor.fragment.FragmentMore;

import java.util.Calendar;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	// 两个Fragment
	public FragmentHome homeFragment = null;
	/**
	 * Created on the first tap and kept, so switching tabs reuses the same fragment instances.
	 */
	public FragmentMore moreFragment = null;
	/*
	 * 两个界面对应的LinearLayout
	 */
	private LinearLayout homeTable, moreTable;
	private ImageView homeImage, moreImage;
	private TextView homeText, moreText;
	
	//退出定义的变量
	private static final int EXIT_APP = 0;
	/**
	 * True only during the two seconds after a first back press.
	 */
	private boolean isExit = false;
	
	//初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initViews();
		initEvents();
		// 初始化界面，默认显示首页
		setDefaultTab();
	}

	//日期限制方法
	private void setLimit() {
		// Finishes the activity once the current date passes a fixed cutoff; otherwise it only
		// logs the date.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); // 获取年
		int month = c.get(Calendar.MONTH) + 1;// 获取月份，0表示1月份
		int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前天数
		Log.e("时间", year + "年" + month + "月" + day+"日");

		if (year<=2017) {
			if (month<7) {
				Log.e("时间", year + "年" + month + "月" + day+"日");
			}else if (month==7) {
				if (day<18) {
					Log.e("时间", year + "年" + month + "月" + day+"日");
				}else {
					finish();
				}
			}else {
				finish();
			}
		}else{
			finish();
		}
	}

	/**
	 * 为了字体不随系统而变化
	 */
	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every call, so settings such as the user's font
		// scale do not reach this activity's text. The getColor lookups in this class also go
		// through this override.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	//重写onKeyDown方法，用于监控点击
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Returning true for back stops the default finish, so exit() alone decides what happens.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			exit();
			handled=true;
		}else {
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	  private Handler mHandler = new Handler() {  
		    public void handleMessage(android.os.Message msg) {  
		        switch(msg.what) {  
		        case EXIT_APP:  
		            // Runs two seconds after the first press, so a later press starts the
		            // two-press cycle again.
		            isExit = false;  
		            break;  
		        }  
		        super.handleMessage(msg);  
		    }     
		}; 
	   private void exit() {  
		   
	        if(!isExit) {  
	            isExit = true;  
	            Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
	            // 利用handler延迟发送更改状态信息  
	            mHandler.sendEmptyMessageDelayed(EXIT_APP, 2000);  
	        } else {
	        	// Ends the whole process, not just this activity.
	        	System.exit(0);  
	        }  
	    }  

	// 设置默认的主页
	private void setDefaultTab() {
		// Always makes a fresh fragment, so homeFragment is never null by the time a tab is
		// clicked.
		homeFragment=new FragmentHome();
		homeImage.setImageResource(R.drawable.home_powder);
		homeText.setTextColor(getResources().getColor(R.color.powder));
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.replace(R.id.frame_layout, homeFragment);
		transaction.commit();
	}

	// 初始化数据
	private void initViews() {
		homeTable = (LinearLayout) findViewById(R.id.tab_home);
		moreTable = (LinearLayout) findViewById(R.id.tab_more);
		
		homeImage = (ImageView) findViewById(R.id.icon_home);
		moreImage = (ImageView) findViewById(R.id.icon_more);
		
		homeText = (TextView) findViewById(R.id.text_home);
		moreText = (TextView) findViewById(R.id.text_more);
	}
	
	// 点击事件的监听
	private void initEvents() {
		homeTable.setOnClickListener(this);
		moreTable.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		switch (v.getId()) {
		case R.id.tab_home:
			//点击首页
			clear();
			homeImage.setImageResource(R.drawable.home_powder);
			homeText.setTextColor(getResources().getColor(R.color.powder));
			// Replacement is skipped when the fragment is already attached, so tapping the active
			// tab commits an empty transaction and leaves the screen as it is.
			if (homeFragment==null) {
				homeFragment=new FragmentHome();
			}
			if (!homeFragment.isAdded()) {
				transaction.replace(R.id.frame_layout, homeFragment);
			}
			break;
		case R.id.tab_more:
			//点击更多
			clear();
			moreImage.setImageResource(R.drawable.more_powder);
			moreText.setTextColor(getResources().getColor(R.color.powder));
			if (moreFragment==null) {
				moreFragment=new FragmentMore();
			}
			if (!moreFragment.isAdded()) {
				transaction.replace(R.id.frame_layout, moreFragment);
			}
			break;
		default:
			break;
		}
		// Committed on every click, including the default branch where nothing was added.
		transaction.commit();
	}
	
	//清除方法
	private void clear() {
		homeImage.setImageResource(R.drawable.home);
		homeText.setTextColor(Color.DKGRAY);
		
		moreImage.setImageResource(R.drawable.more);
		moreText.setTextColor(Color.DKGRAY);
	}
}
