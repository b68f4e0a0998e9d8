/*
 * Holder for one message record: sender and receiver ids, content, type, status, send time, a read
 * flag, a phone number and a user name, each with a getter and setter.
 */
package com.belnelia.docstudiopatient.model;

/**消息条目
 */
public class MsgItem {
	private int msgId;
	private int msgsender;
	private int msgreceiver;
	private String msgcontent;
	/**
	 * The upper-case field is reached through getMSGTYPE and setMSGTYPE, which keep the same
	 * spelling.
	 */
	private int MSGTYPE;
	private int msgStatus;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String sendTime;
	/**
	 * Stored as an int, not a boolean; no values are checked here.
	 */
	private int isRead;
	private String mobilePhone;
	private String userName;
	
	public void setMsgId(int MsgId){
		this.msgId=MsgId;
	}
	
	public int getMsgId(){
		return this.msgId;
	}
	
	public void setMsgsender(int MsgSender){
		this.msgsender=MsgSender;
	}
	
	public int getMsgsender(){
		return this.msgsender;
	}
	
	public void setMsgreceiver(int MsgReceiver){
		this.msgreceiver=MsgReceiver;
	}
	
	public int getMsgreceiver(){
		return this.msgreceiver;
	}
	
	public void setMsgcontent(String msgContent){
		this.msgcontent = msgContent;
	}
	
	public String getMsgcontent(){
		return this.msgcontent;
	}
	
	public void setMSGTYPE(int msgType){
		this.MSGTYPE = msgType;
	}
	
	public int getMSGTYPE(){
		return this.MSGTYPE;
	}
	
	public void setMsgStatus(int msgStatus){
		this.msgStatus = msgStatus;
	}
	
	public int getMsgStatus(){
		return this.msgStatus;
	}
	
	public void setSendTime(String sendTime){
		this.sendTime = sendTime;
	}
	
	public String getSendTime(){
		return this.sendTime;
	}
	
	public void setIsRead(int isRead){
		this.isRead = isRead;
	}
	
	public int getIsRead(){
		return this.isRead;
	}
	
	public void setMobilePhone(String mobilePhone){
		this.mobilePhone = mobilePhone;
	}
	
	public String getMobilePhone(){
		return this.mobilePhone;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
	
	public String getUserName(){
		return this.userName;
	}
	
}
