package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * 专家名医。Filled field by field by Http_getDoctorList_Event, Http_getDoctorInfo_Event and
 * Http_collectDocList_Event; it travels between screens as an intent extra.
 * The service arrays run in parallel: index 0 image-text, 1 voice, 2 video, 3 offline.
 */
public class FamousDoc implements Serializable {

	private static final long serialVersionUID = 1L;

	public int docId;
	/** the doctor's user id (chat account) */
	public String docUserId;
	public String docName;
	/** 男 / 女 */
	public String gender;
	public String mobilePhone;
	/** portrait path, relative to the resource server */
	public String portait;
	public String specialist;
	public String synopsis;
	public String deptName;
	public String position;
	/** 科室简介 */
	public String clinicintro;
	/** 医生背景 */
	public String medicalbg;
	/** "true" when the patient has collected this doctor */
	public String isCal;

	public String[] serviceType;
	/** "y" when the service is open */
	public String[] serviceOpen;
	public String[] servicePrice;
	public String[] serviceTime;

	public String getPortait() {
		return portait;
	}

	public String getDocName() {
		return docName;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getPosition() {
		return position;
	}

	public String getSpecialist() {
		return specialist;
	}
}
