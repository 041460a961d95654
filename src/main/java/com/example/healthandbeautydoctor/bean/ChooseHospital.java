/*
 * Holds one cooperating hospital as sixteen strings, all set once by the constructor; only the
 * relation id, hospital id, name, picture and address can be read back.
 */
package com.example.healthandbeautydoctor.bean;

/**
 * Holds the fields of one cooperating hospital, in the order of the server's keys.
 */
public class ChooseHospital {
	private String dfh_id; //合作关系id
	private String id; //医院id
	private String user; //医院名字
	private String picture; //医院图片
	private String pass;
	private String phone;
	private String address; //医院地址
	private String money;
	private String isshow;
	private String discription; //医院介绍
	private String position_x;
	private String position_y;
	private String qrcode;
	private String pcode;
	private String ccode;
	private String acode;

	/**
	 * Every parameter is a String, so callers must pass them in exactly this order; a swapped pair
	 * still compiles and fills the wrong fields.
	 */
	public ChooseHospital(String dfh_id, String id, String user, String picture, String pass,
			String phone, String address, String money, String isshow, String discription,
			String position_x, String position_y, String qrcode, String pcode, String ccode,
			String acode) {
		this.dfh_id = dfh_id;
		this.id = id;
		this.user = user;
		this.picture = picture;
		this.pass = pass;
		this.phone = phone;
		this.address = address;
		this.money = money;
		this.isshow = isshow;
		this.discription = discription;
		this.position_x = position_x;
		this.position_y = position_y;
		this.qrcode = qrcode;
		this.pcode = pcode;
		this.ccode = ccode;
		this.acode = acode;
	}

	public String getDfh_id() {
		return dfh_id;
	}

	public String getId() {
		return id;
	}

	public String getUser() {
		return user;
	}

	public String getPicture() {
		return picture;
	}

	public String getAddress() {
		return address;
	}
}
