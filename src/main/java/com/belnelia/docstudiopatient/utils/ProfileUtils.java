package com.belnelia.docstudiopatient.utils;

/**
 * Chat (EaseMob) account names.
 */
public class ProfileUtils {

	/** the doctor's chat name: "kmh_" + id + "_" + phone, as MyDataUtil.getEaseNo builds it */
	public static String getHXDocname(String id, String phone) {
		return MyDataUtil.getEaseNo(id, phone);
	}

	/** the patient's chat name: "kmxda_" + user id + "_" + phone, as MyLoginActivity signs in */
	public static String getHXUsername(String id, String phone) {
		return "kmxda_" + id + "_" + phone;
	}
}
