/*
 * Serializable summary of one advice order: ids, status, doctor name, order and pay times, and
 * total fee. Each is a private string with a getter and setter. Fees and times stay as strings, so
 * callers do any parsing or formatting.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

public class DiagnoseAdvice implements Serializable {

	/**
	 * Set apart from orderId; neither value is derived from the other.
	 */
	private String adviceId;
	private String orderId ; //订单id
	private String orderStatus; //订单状态
	private String docName; //医生名称
	private String orderTime ; //订单时间
	private String totalfee; //总费用
	/**
	 * Has no inline note; like every field here it starts as null until its setter is called.
	 */
	private String payTime;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getDocName() {
		return docName;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setTotalfee(String totalfee) {
		this.totalfee = totalfee;
	}
	public String getTotalfee() {
		return totalfee;
	}
	public void setAdviceId(String adviceId) {
		this.adviceId = adviceId;
	}
	public String getAdviceId() {
		return adviceId;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
}
