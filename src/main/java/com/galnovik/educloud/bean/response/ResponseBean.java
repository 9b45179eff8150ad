package com.galnovik.educloud.bean.response;

/**
 * Base of the service replies: status 1 means success, any other value a failure whose message is
 * in info. Both read 0 / null when the reply does not carry them.
 */
public class ResponseBean {
	/**1成功；其他失败*/
	private int status;
	private String info;//返回信息
	
	public int getStatus() {
		return status;
	}
	public String getInfo() {
		return info;
	}
	
}
