package com.galnovik.educloud.bean;

/**
 * An education category: its name and the classid used to load its site list.
 */
public class LearnTypeBean {
	private String name;
	private int classid;
	
	public String getName() {
		return name;
	}
	public int getClassid() {
		return classid;
	}
	
	
}
