/*
 * Holds one advice record: a history summary, a diagnosis, the advice text, four check-type fields
 * and one free-text type. Each is a private string with a plain getter and setter. Every field
 * starts as null, and nothing checks or links the values, so any mix of the chk fields can be set.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * Serializable, with no serialVersionUID declared.
 */
public class AdviceDetail implements Serializable {

	private String briefHistory; //病情摘要
	private String clinicalDiagnosis;//临床诊断
	private String advice;//检验建议
	private String chkXray;//检查类型（Ｘ线）
	private String chkBlood;//检查类型（血液）
	private String chkTumor;//检查类型（肿瘤）
	private String chkOther;//检查类型（其他）
	private String otherContent;//自定义检查类型
	
	/**
	 * The setters store the value as given, null included, with no trimming or checks.
	 */
	public void setBriefHistory(String briefHistory) {
		this.briefHistory = briefHistory;
	}
	public String getBriefHistory() {
		return briefHistory;
	}
	public void setClinicalDiagnosis(String clinicalDiagnosis) {
		this.clinicalDiagnosis = clinicalDiagnosis;
	}
	public String getClinicalDiagnosis() {
		return clinicalDiagnosis;
	}
	public void setAdvice(String advice) {
		this.advice = advice;
	}
	public String getAdvice() {
		return advice;
	}
	public void setChkXray(String chkXray) {
		this.chkXray = chkXray;
	}
	public String getChkXray() {
		return chkXray;
	}
	public void setChkBlood(String chkBlood) {
		this.chkBlood = chkBlood;
	}
	public String getChkBlood() {
		return chkBlood;
	}
	public void setChkTumor(String chkTumor) {
		this.chkTumor = chkTumor;
	}
	public String getChkTumor() {
		return chkTumor;
	}
	public void setChkOther(String chkOther) {
		this.chkOther = chkOther;
	}
	public String getChkOther() {
		return chkOther;
	}
	public void setOtherContent(String otherContent) {
		this.otherContent = otherContent;
	}
	public String getOtherContent() {
		return otherContent;
	}
	
	
}
