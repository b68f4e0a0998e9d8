/*
 * Serializable service order for a consultation with a doctor, held in public fields, with text
 * and video status labels derived from status. Status is a string code such as "0" or "-1".
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * 服务项目
 */
public class ServiceItem implements Serializable{

	public String orderId;
	public String consultType;
	public int docUserId;
	public int docId;
	public String conId;
	public String portait;
	public String docName;
	public String deptName;
	public String price;
	public String remainingTime;
	public String mobilePhone;
	public String callStarttime;
	public String status;
	public String buyTime;
	public String paytime;
	public String orderStatus;
	
	public ServiceItem(){
		
	}

	/**
	 * Labelled "WaitingPatient" and leaves out price, dept, times and order status.
	 */
	@Override
	public String toString() {
		return "WaitingPatient{" +
				"orderid='" + orderId + '\'' +
				", docName='" + docName + '\'' +
				", mobilePhone='" + mobilePhone + '\'' +
				", docId='" + docId + '\'' +
				", portait='" + portait + '\'' +
				", consultType='" + consultType + '\'' +
				", status='" + status + '\'' +
				", conId='" + conId + '\'' +
				", docUserId='" + docUserId + '\'' +
				", callStarttime='" + callStarttime + '\'' +
				'}';
	}
	
	/**
	 * Text-consultation label. Codes "2" and any unlisted code keep the default "未咨询". A null
	 * status throws, because switch on a String dereferences it.
	 */
	public String toStatusStrForText(){
		String str = "未咨询";
		
		switch (status) {
		case "0":  //未咨询
			str = "当前未咨询";
			break;
		case "1":  //已咨询
			str = "已咨询";
			break;
		case "3":  //申请退款
			str = "用户申请退费";
			break;
		case "4":  //退费中
			str = "退费处理中";
			break;
		case "5":  //结束(订单结束)
			str = "结束";
			break;
		case "6":  //退款结束(退款成功)
			str = "退费结束";
			break;
		}
		return str;
	}
	
	/**
	 * Video label; adds "-1" and "2" to the text mapping. Unlisted codes keep the default "未付款".
	 */
	public String toStatusStrForVideo(){
		String str = "未付款";
		
		
		switch (status) {
		case "-1":  //未付款
			str = "未付款";
			break;
		case "0":  //未叫号
			str = "未呼叫咨询";
			break;
		case "1":  //已呼叫
			str = "已呼叫咨询";
			break;
		case "2":  //网络中断
			str = "网络中断";
			break;	
		case "3":  //申请退款
			str = "用户申请退费";
			break;
		case "4":  //退费中
			str = "退费处理中";
			break;
		case "5":  //结束(订单结束)
			str = "结束";
			break;
		case "6":  //退款结束(退款成功)
			str = "退费结束";
			break;
		}
		return str;
	}

}
