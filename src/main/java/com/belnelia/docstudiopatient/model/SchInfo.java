/*
 * Serializable bean for one offline booking, holding the order and schedule ids, the doctor, the
 * time, the address, the price and the status. Each field is a String with a getter and a setter,
 * and the class has only the implicit no-argument constructor.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * 我的线下预约 (one booking of an offline schedule), bound by fastjson from the entries of
 * getMyOrder.do. orderStatus is one of unpay, payed, free, cancel.
 */
public class SchInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifies the booking itself, while schId refers to the schedule that was booked.
	 */
	private String orderId;
	private String schId;
	private String docId;
	private String docName;
	private String schDateTime;
	private String address;
	/**
	 * Kept as text, as received; unlike the adapter for Plan, nothing here adds a currency sign.
	 */
	private String price;
	/**
	 * No check is made here; any string, null included, is stored as given.
	 */
	private String orderStatus;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSchId() {
		return schId;
	}

	public void setSchId(String schId) {
		this.schId = schId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getSchDateTime() {
		return schDateTime;
	}

	public void setSchDateTime(String schDateTime) {
		this.schDateTime = schDateTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
