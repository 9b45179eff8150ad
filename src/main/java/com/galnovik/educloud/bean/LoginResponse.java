package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

/**
 * Reply of the sign-in request: the user's openid, nickname and avatar address on top of status
 * and info.
 */
public class LoginResponse extends ResponseBean {
	private String openid;
	private String nickname;//昵称
	private String headimgurl;//头像地址

	public String getOpenid() {
		return openid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}

}
