package com.example.healthandbeautydoctor.bean;

/**
 * 转诊信实体类。Every field is kept as a String exactly as received. In the list of referrals sent
 * to me the image slots are swapped: patientImg holds the referring doctor's picture and toImg the
 * patient's.
 */
public class Referral {
	/**
	 * patientImg and toImg trade meanings in the list of referrals sent to me, so read them by
	 * which list the object came from.
	 */
	private String patientImg; //患者头像
	private String patientName; //患者姓名
	private String sex; //患者性别 "0"女 "1"男
	private String age; //患者年龄
	private String style; //转诊状态
	private String toImg; //转诊对象头像
	private String toName; //转诊对象名字
	private String time; //转诊时间（秒）
	private String reason; //原因
	/**
	 * Either a target kind ("doc" or "hos") or a referral id, so compare it as text before
	 * treating it as an id.
	 */
	private String flag; //"doc"/"hos"，或转诊id

	/**
	 * Ten String parameters in a row: a swapped argument still compiles and only shows as wrong
	 * text on screen.
	 */
	public Referral(String patientImg, String patientName, String sex, String age, String style,
			String toImg, String toName, String time, String reason, String flag) {
		this.patientImg = patientImg;
		this.patientName = patientName;
		this.sex = sex;
		this.age = age;
		this.style = style;
		this.toImg = toImg;
		this.toName = toName;
		this.time = time;
		this.reason = reason;
		this.flag = flag;
	}

	public String getPatientImg() {
		return patientImg;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getStyle() {
		return style;
	}

	/**
	 * Style is the only field that can change, so a shown row can take a new status without being
	 * rebuilt.
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	public String getToImg() {
		return toImg;
	}

	public String getToName() {
		return toName;
	}

	public String getTime() {
		return time;
	}

	public String getFlag() {
		return flag;
	}
}
