/* Stand-in for the WeChat SDK (not served): base of a request sent through IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();

	/** Whether the request carries what it needs to be sent. */
	public abstract boolean checkArgs();
}
