/*
 * Response carrying a classList of TypeTrackBean entries, the same element type TrackResponse uses
 * for its classList.
 */
package com.galnovik.educloud.bean;

import com.galnovik.educloud.bean.response.ResponseBean;

import java.util.ArrayList;

public class HistoryTypeResponse extends ResponseBean {
	private ArrayList<TypeTrackBean> classList;

	public ArrayList<TypeTrackBean> getClassList() {
		return classList;
	}

	public void setClassList(ArrayList<TypeTrackBean> classList) {
		this.classList = classList;
	}


	
}
