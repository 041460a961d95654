/*
 * Immutable row data for PrescriptionDetailsAdapter: name, dosage and count strings set once and
 * only read.
 */
package com.example.healthandbeautydoctor.bean;

/**
 * 处方详情里的一种药：名称、用量、数量
 */
public class MedicalShow {
	private String name;
	private String yongliang;
	private String num;

	public MedicalShow(String name, String yongliang, String num) {
		this.name = name;
		this.yongliang = yongliang;
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public String getYongliang() {
		return yongliang;
	}

	public String getNum() {
		return num;
	}
}
