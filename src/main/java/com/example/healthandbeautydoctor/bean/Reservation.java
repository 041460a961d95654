package com.example.healthandbeautydoctor.bean;

/**
 * 预约实体类。Every field is kept as a String exactly as received; time and addtime are Unix
 * seconds.
 */
public class Reservation {
	private String pic; //患者头像
	private String name; //患者姓名
	private String sex; //患者性别 "0"女 "1"男
	private String age; //患者年龄
	private String content; //病情描述
	private String time; //预约时间
	/**
	 * Only these three values are listed; anything else the server sends is kept as it came.
	 */
	private String style; //"0"待处理 "1"已接受 "2"已拒绝
	private String ap_id; //预约id
	private String addtime; //提交时间

	/**
	 * Nine String parameters in a row: pass them in this exact order, since a swap still compiles.
	 */
	public Reservation(String pic, String name, String sex, String age, String content,
			String time, String style, String ap_id, String addtime) {
		this.pic = pic;
		this.name = name;
		this.sex = sex;
		this.age = age;
		this.content = content;
		this.time = time;
		this.style = style;
		this.ap_id = ap_id;
		this.addtime = addtime;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getStyle() {
		return style;
	}

	/**
	 * Style is the only mutable field, so accepting or refusing updates the row in place.
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	public String getAp_id() {
		return ap_id;
	}

	public String getAddtime() {
		return addtime;
	}
}
