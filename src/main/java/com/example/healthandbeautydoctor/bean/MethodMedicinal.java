/*
 * Mutable holder for one picked treatment method, filled through setters and shown by
 * MethodAdapter with its name, hospital, price and number.
 */
package com.example.healthandbeautydoctor.bean;

import java.io.Serializable;

/**
 * 选中的治疗方法：随Intent在开处方页和选治疗方法页之间传递，所以要可序列化
 */
public class MethodMedicinal implements Serializable {
	private String ID; // 治疗方法id
	private String name; // 名称
	private String hospital; // 医院
	private String price; // 价格
	private String number; // 数量
	/**
	 * Reads 0 until setPosition is called, while the String fields stay null until set.
	 */
	private int position; // 在列表里的位置

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
