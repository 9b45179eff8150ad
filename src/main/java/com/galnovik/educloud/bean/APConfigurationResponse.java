/*
 * Holds the AP configuration list; unlike most sibling responses, it does not extend ResponseBean.
 */
package com.galnovik.educloud.bean;

import java.util.ArrayList;

public class APConfigurationResponse {
	private ArrayList<APConfigurationBean> aplist;

	public ArrayList<APConfigurationBean> getAplist() {
		return aplist;
	}

	public void setAplist(ArrayList<APConfigurationBean> aplist) {
		this.aplist = aplist;
	}

	
}
