/*
 * Serializable draft of one diagnosis: patient detail, fees, ids and a prescription list. The
 * constructor seeds that list with two TotalRecipe entries, Chinese medicine at index 0 and
 * Western medicine at index 1. Fees are initialised here, not computed.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TotalDiagnose implements Serializable{
	public String memId = "";
	/**
	 * Defaults to "0", as does diagFee; most other strings default to empty.
	 */
	public String recCate = "0";
	public String briefHis = "";
	public String diagFee = "0";
	public String recipes = "";
	public String method = "";
	public String orderId = "";
	public String docId;
	
	/**
	 * The two drug totals are doubles starting at 0, while totalFee is a string starting empty;
	 * nothing here links them.
	 */
	public double cnDrugFee;  //中药总金额
	public double enDrugFee;  //西药总金额
	public String totalFee;   //总金额
	
	public String orderTime = "";
	public String diagId = "";
	
	public PaintDetail paintDetail = new PaintDetail();
	
	public List<TotalRecipe> totalRecipe = new ArrayList<>();
	public TotalDiagnose(){
		//添加处方
		totalRecipe.add(new TotalRecipe("中药处方"));
		totalRecipe.add(new TotalRecipe("西药处方"));
		
		// Repeats some initializer values and gives docId and totalFee, which have none, an empty
		// string.
		cnDrugFee = 0;
		enDrugFee = 0;
		totalFee = "";
		docId = "";
		orderTime = "";
		diagId = "";
	}
	
	
	
	public List<TotalRecipe> getTotalRecipe() {
		return totalRecipe;
	}



	/**
	 * Replaces the seeded two-entry list wholesale, so code that expects index 0 and 1 depends on
	 * what is passed in.
	 */
	public void setTotalRecipe(List<TotalRecipe> totalRecipe) {
		this.totalRecipe = totalRecipe;
	}



	public PaintDetail getPaintDetail() {
		return paintDetail;
	}



	public void setPaintDetail(PaintDetail paintDetail) {
		this.paintDetail = paintDetail;
	}



	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public String getRecCate() {
		return recCate;
	}

	public void setRecCate(String recCate) {
		this.recCate = recCate;
	}

	public String getBriefHis() {
		return briefHis;
	}

	public void setBriefHis(String briefHis) {
		this.briefHis = briefHis;
	}

	public String getDiagFee() {
		return diagFee;
	}

	public void setDiagFee(String diagFee) {
		this.diagFee = diagFee;
	}

	public String getRecipes() {
		return recipes;
	}

	public void setRecipes(String recipes) {
		this.recipes = recipes;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

}
