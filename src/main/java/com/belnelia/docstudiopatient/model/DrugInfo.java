/*
 * Serializable drug line whose upper-case fields are each a private string with a plain getter and
 * setter.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

public class DrugInfo implements Serializable {

	private String RECID;
	private String GOODS_NUM;
	private String DRUG_NAME;
	private String UNIT;
	private String QUANTITY;
	private String USAGE;
	private String REMARK;
	private String GOODS_NORMS;
	private String GOODS_ORGIN;

	/**
	 * Six setters (RECID, GOODS_NUM, DRUG_NAME, QUANTITY, USAGE, REMARK) take parameters whose
	 * case differs from the field, so they assign without this; the other three need this.
	 */
	public void setRECID(String rECID) {
		RECID = rECID;
	}

	public String getRECID() {
		return RECID;
	}

	public void setGOODS_NUM(String gOODS_NUM) {
		GOODS_NUM = gOODS_NUM;
	}

	public String getGOODS_NUM() {
		return GOODS_NUM;
	}

	public void setDRUG_NAME(String dRUG_NAME) {
		DRUG_NAME = dRUG_NAME;
	}

	public String getDRUG_NAME() {
		return DRUG_NAME;
	}

	public void setQUANTITY(String qUANTITY) {
		QUANTITY = qUANTITY;
	}
	public String getQUANTITY() {
		return QUANTITY;
	}

	public void setUSAGE(String uSAGE) {
		USAGE = uSAGE;
	}
	public String getUSAGE() {
		return USAGE;
	}
	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
	public String getREMARK() {
		return REMARK;
	}

	public String getGOODS_NORMS() {
		return GOODS_NORMS;
	}

	/**
	 * The parameter has the same name as the field, so this is required; without it the parameter
	 * is assigned to itself and the field stays null.
	 */
	public void setGOODS_NORMS(String GOODS_NORMS) {
		this.GOODS_NORMS = GOODS_NORMS;
	}

	public String getGOODS_ORGIN() {
		return GOODS_ORGIN;
	}

	public void setGOODS_ORGIN(String GOODS_ORGIN) {
		this.GOODS_ORGIN = GOODS_ORGIN;
	}

	public String getUNIT() {
		return UNIT;
	}

	public void setUNIT(String UNIT) {
		this.UNIT = UNIT;
	}
}
