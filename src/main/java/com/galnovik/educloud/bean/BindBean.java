/*
 * Bind status with a user name. isbind is compared against BINDED or NOBINDED and defaults to 0,
 * the NOBINDED value.
 */
package com.galnovik.educloud.bean;

public class BindBean {
	public static final int BINDED=1;
	public static final int NOBINDED=0;
	/**1已绑定；0未绑定*/
	private int isbind;
	private String username;
	public int getIsbind() {
		return isbind;
	}
	public void setIsbind(int isbind) {
		this.isbind = isbind;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	
	
	
}
