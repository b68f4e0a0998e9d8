/*
 * Serializable address record whose fields, including id and default marker, are all strings.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

public class Adress implements Serializable {
	/** 收货人 */
	public String recipient;
	/** 所在地区 */
	public String addr;
	/** 电话 */
	public String phone;
	/** 地址id */
	public String addrId;
	/** 是否默认 */
	public String isDefault;
}
