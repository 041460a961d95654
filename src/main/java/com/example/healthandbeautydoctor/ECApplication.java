/*
 * Process-wide state for the app: onCreate records the running Application for getInstance,
 * initializes DemoHelper and then JPush, and the static fields hold mutable flags and values
 * shared between screens.
 */
package com.example.healthandbeautydoctor;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class ECApplication extends Application {
	public static boolean isVoiceCalling;
	public static String headPath="";// 头像路径
	public static float canBeTake=0;//可提现比例
	public static String isshow="0";//调查问卷显示
	public static final String apikey = "I0Ifw3V0KQpoGmU=".toString();//环信key
	public static int hasMessage=0;//消息数量
	public static boolean isFirst = true;
	private static ECApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment has run.
		instance = this;
		DemoHelper.getInstance().init(this);
		//初始化极光推送
		JPushInterface.init(this);
	}
	public static ECApplication getInstance(){
		return instance;
	}
}
