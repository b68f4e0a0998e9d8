/*
 * Serializable drug entry whose fields are public yet also have getters and setters.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

public class DrugInfoNew implements Serializable{

	public String drug_name;// string 药名
	public String goods_count;//String  用量
	public String goods_num;
	public String goods_usage;// String 用法
	public String remark;// String 备注
	public String unit_price;// String 单价

	/**
	 * The argument order differs from the field order: usage, count, num, name, remark. unit_price
	 * is not taken here and stays null until setUnit_price is called.
	 */
	public DrugInfoNew(String goods_usage, String goods_count, String goods_num, String drug_name, String remark) {
		this.goods_usage = goods_usage;
		this.goods_count = goods_count;
		this.goods_num = goods_num;
		this.drug_name = drug_name;
		this.remark = remark;
	}
	/**
	 * Leaves all six fields null, to be filled through setters or direct field access.
	 */
	public DrugInfoNew() {

	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoods_count() {
		return goods_count;
	}

	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}

	public String getGoods_usage() {
		return goods_usage;
	}

	public void setGoods_usage(String goods_usage) {
		this.goods_usage = goods_usage;
	}

	public String getDrug_name() {
		return drug_name;
	}

	public void setDrug_name(String drug_name) {
		this.drug_name = drug_name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * This pair is the only way unit_price is set; neither constructor assigns it.
	 */
	public String getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}
}
