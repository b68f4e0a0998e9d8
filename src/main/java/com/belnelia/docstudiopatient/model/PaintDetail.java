/*
 * Serializable profile of one patient: identity, contact, marital and pregnancy status, medical
 * and family history, allergies, group and diagnoses, exposed through getters and setters. Being
 * Serializable lets it travel inside TotalDiagnose, which holds one and is serializable too.
 * toString gives a one-line dump of most fields for logging.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing
 * fields changes it and stops older serialized copies from loading.
 */
public class PaintDetail implements Serializable{

	private String userName;
	private String genDer;
	private String mobilePhone;
	private String maritalStatus;
	/**
	 * Int flag, not a boolean; no values are checked here.
	 */
	private int isPregnant;
	private String briefHistory;
	private String familyHistory;
	private String medicalRecordpath;
	private String portait;
	private String address;
	/**
	 * Stored apart from birthdate; nothing here derives one from the other.
	 */
	private int age;
	private String drugallergies;

	private String groupId;
	private String groupName;

	private String idCard;
	private String birthdate;
	
	/**
	 * Diagnoses are held twice, as raw text and as a list; the two setters are independent and
	 * nothing keeps them in agreement.
	 */
	private String diagnosesDetailList;
	/**
	 * Serializing this object also requires every list element to be serializable.
	 */
	private ArrayList<PaintDiagnosesDetail> diagnosesArrayList;
	
	
	public ArrayList<PaintDiagnosesDetail> getDiagnosesArrayList() {
		return diagnosesArrayList;
	}

	public void setDiagnosesArrayList(
			ArrayList<PaintDiagnosesDetail> diagnosesArrayList) {
		this.diagnosesArrayList = diagnosesArrayList;
	}

	public String getDiagnosesDetailList() {
		return diagnosesDetailList;
	}

	public void setDiagnosesDetailList(String diagnosesDetailList) {
		this.diagnosesDetailList = diagnosesDetailList;
	}

	public void setUserName(String str){
		this.userName=str;
	}
	
	public String getUserName(){
		return this.userName;
	}
	
	public void setGenDer(String str){
		this.genDer=str;
	}
	
	public String getGenDer(){
		return this.genDer;
	}
	
	public void setMobilePhone(String str){
		this.mobilePhone=str;
	}
	
	public String getMobilePhone(){
		return this.mobilePhone;
	}
	
	public void setMaritalStatus(String str){
		this.maritalStatus=str;
	}
	
	public String getMaritalStatus(){
		return this.maritalStatus;
	}
	
	public void setIsPregnant(int i){
		this.isPregnant=i;
	}
	
	public int getIsPregnant(){
		return this.isPregnant;
	}
	
	public void setBriefHistory(String str){
		this.briefHistory=str;
	}
	
	public String getBriefHistory(){
		return this.briefHistory;
	}

	public void setFamilyHistory(String str){
		this.familyHistory=str;
	}
	
	public String getFamilyHistory(){
		return this.familyHistory;
	}
	
	public void setMedicalRecordpath(String str) {
		this.medicalRecordpath = str;
	}
	
	public String getMedicalRecordpath() {
		return this.medicalRecordpath;
	}
	
	public void setPortait(String str){
		this.portait=str;
	}
	
	public String getPortait(){
		return this.portait;
	}
	
	public void setAddress(String str){
		this.address=str;
	}
	
	public String getAddress(){
		return this.address;
	}
	
	public void setAge(int age){
		this.age=age;
	} 
	
	public int getAge(){
		return this.age;
	}

	public void setDrugallergies(String str){
		this.drugallergies=str;
	}
	
	public String getDrugallergies(){
		return this.drugallergies;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Labelled "UserInfo" and leaves out both diagnosis fields; the output includes ID card, phone
	 * and address, so it carries personal data wherever it is logged.
	 */
	@Override
	public String toString() {
		return "UserInfo{" +
				"userName='" + userName + '\'' +
				", genDer='" + genDer + '\'' +
				", mobilePhone='" + mobilePhone + '\'' +
				", maritalStatus='" + maritalStatus + '\'' +
				", isPregnant=" + isPregnant +
				", briefHistory='" + briefHistory + '\'' +
				", familyHistory='" + familyHistory + '\'' +
				", medicalRecordpath='" + medicalRecordpath + '\'' +
				", portait='" + portait + '\'' +
				", address='" + address + '\'' +
				", age=" + age +
				", drugallergies='" + drugallergies + '\'' +
				", idCard='" + idCard + '\'' +
				", birthdate='" + birthdate + '\'' +
				", groupName='" + groupName + '\'' +
				", groupId='" + groupId + '\'' +
				'}';
	}
}
