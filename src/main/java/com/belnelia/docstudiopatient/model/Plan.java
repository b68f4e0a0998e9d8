/*
 * Immutable offline schedule: the constructor sets all six fields once and getters read them.
 * SchAdapter shows them. Price and counts stay strings and are parsed only where they are used.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * 线下排班计划 (an offline schedule of a doctor), as read by Http_getOfflineSchList_Event.
 */
public class Plan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String schId;
	private String schDateTime;
	private String address;
	private String price;
	/** places offered */
	private String reserveNum;
	/** places already booked */
	private String hadReserveNum;

	/**
	 * The arguments are all Strings, so swapping any two of them, such as the two counts, still
	 * compiles; keep the order schId, time, address, price, reserveNum, hadReserveNum.
	 */
	public Plan(String schId, String schDateTime, String address, String price,
			String reserveNum, String hadReserveNum) {
		this.schId = schId;
		this.schDateTime = schDateTime;
		this.address = address;
		this.price = price;
		this.reserveNum = reserveNum;
		this.hadReserveNum = hadReserveNum;
	}

	public String getSchId() {
		return schId;
	}

	public String getSchDateTime() {
		return schDateTime;
	}

	public String getAddress() {
		return address;
	}

	public String getPrice() {
		return price;
	}

	public String getReserveNum() {
		return reserveNum;
	}

	public String getHadReserveNum() {
		return hadReserveNum;
	}
}
