/*
 * Mutable holder for one picked medicine, filled through setters; every field is a String except
 * the list position, and OnlineAdapter reads name, standard, brand, dosage and number from it.
 */
package com.example.healthandbeautydoctor.bean;

import java.io.Serializable;

/**
 * 选中的药品：随Intent在开处方页和选药页之间传递，所以要可序列化
 */
public class Medicinal implements Serializable {
	private String ID; // 药品id
	private String name; // 药品名称
	private String standard; // 规格
	private String brand; // 品牌
	private String price; // 价格
	private String number; // 数量
	/**
	 * May stay null; OnlineAdapter then leaves the dosage line blank.
	 */
	private String dosage; // 用量
	/**
	 * Unlike the rest this is an int, so it reads 0 until setPosition is called.
	 */
	private int position; // 在药品列表里的位置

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

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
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

	public String getDosage() {
		return dosage;
	}

	public void setDosage(String dosage) {
		this.dosage = dosage;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
