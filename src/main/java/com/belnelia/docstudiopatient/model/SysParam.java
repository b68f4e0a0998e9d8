/*
 * Public string fields for system parameters such as server addresses and version values.
 */
package com.belnelia.docstudiopatient.model;

/**
 * 系统参数
 */
public class SysParam {
	
	public String anychat_server;
	//测试时使用的服务器
	public String anychat_server_test;
	public String herbsVer;
	public String icdVer;
	public String force_user_android;
}
