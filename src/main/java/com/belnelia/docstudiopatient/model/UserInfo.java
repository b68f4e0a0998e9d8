/*
 * Holds a patient's profile as plain mutable fields. Each field has a getter and setter that store
 * and return the value as given, with no validation. The class is Serializable, and toString
 * renders all fourteen fields in declaration order.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or renaming fields changes that value, and instances serialized before the change can no longer
 * be read.
 */
public class UserInfo implements Serializable{
	private String userName;
	private String genDer;
	private String mobilePhone;
	private String maritalStatus;
	/**
	 * Kept as an int here, while Http_completeReg_Event sends isPregnant as a String, so callers
	 * must convert between the two forms.
	 */
	private int isPregnant;
	private String briefHistory;
	private String familyHistory;
	private String medicalRecordpath;
	private String portait;
	private String address;
	/**
	 * age and isPregnant are primitives, so when never set they read as 0, which cannot be told
	 * apart from an explicit 0.
	 */
	private int age;
	private String drugallergies;
	private String idCard;
	private String birthdate;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setGenDer(String genDer) {
		this.genDer = genDer;
	}

	public String getGenDer() {
		return genDer;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setIsPregnant(int isPregnant) {
		this.isPregnant = isPregnant;
	}

	public int getIsPregnant() {
		return isPregnant;
	}

	public void setBriefHistory(String briefHistory) {
		this.briefHistory = briefHistory;
	}

	public String getBriefHistory() {
		return briefHistory;
	}

	public void setFamilyHistory(String familyHistory) {
		this.familyHistory = familyHistory;
	}

	public String getFamilyHistory() {
		return familyHistory;
	}

	public void setMedicalRecordpath(String medicalRecordpath) {
		this.medicalRecordpath = medicalRecordpath;
	}

	public String getMedicalRecordpath() {
		return medicalRecordpath;
	}

	public void setPortait(String portait) {
		this.portait = portait;
	}

	public String getPortait() {
		return portait;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAge() {
		return age;
	}

	public void setDrugallergies(String drugallergies) {
		this.drugallergies = drugallergies;
	}

	public String getDrugallergies() {
		return drugallergies;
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

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and int fields are not. A null String prints
		// inside the quotes, for example userName='null'.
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
				'}';
	}
}
