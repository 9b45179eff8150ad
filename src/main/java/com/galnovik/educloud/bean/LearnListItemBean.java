package com.galnovik.educloud.bean;

/**
 * One site of an education list. id is the server's id of a custom entry, kept as text; it may be
 * null for preset entries.
 */
public class LearnListItemBean {
	private String id;
	private String url;
	private String name;
	
	public String getId() {
		return id;
	}
	public String getUrl() {
		return url;
	}
	public String getName() {
		return name;
	}
	
	
}
